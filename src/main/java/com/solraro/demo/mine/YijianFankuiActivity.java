/*
 * Static feedback screen: onCreate sets the layout and a white status bar, and onclick handles
 * only tv_return, which finishes the activity.
 */
package com.solraro.demo.mine;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.solraro.demo.R;

public class YijianFankuiActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yijian_fankui);
        AppUtils.setStatusBar(YijianFankuiActivity.this, true,R.color.colorWhite);
    }

    public void onclick(View v){
        try {
            // Clicks on any other view id fall through the switch and do nothing.
            switch (v.getId()){
                case R.id.tv_return:
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
