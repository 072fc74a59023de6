/*
 * Static screen for the second review stage: it shows its layout under a transparent status bar on
 * API 21 and later, and its back button closes it.
 */
package com.solraro.demo.mine;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.solraro.demo.R;

public class ShangjiaShenhe2Activity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shangjia_shenhe2);
        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Only the return button id is handled. Finishing returns to the screen that launched this
     * one, and the list screen reloads on any return.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_return:
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
