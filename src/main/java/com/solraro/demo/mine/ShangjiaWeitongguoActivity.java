/*
 * Shows the remark text passed in the launching Intent and offers two actions: apply again by
 * opening ShangjiaRuzhuActivity, or close the screen.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.solraro.demo.R;

public class ShangjiaWeitongguoActivity extends AppCompatActivity {


    /**
     * Held only so they can be forwarded unchanged to ShangjiaRuzhuActivity.
     */
    public String sellerId;
    public String realName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shangjia_weitongguo);
        AppUtils.setStatusBar(this,true,R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        String remark = getIntent().getStringExtra("remark");
        sellerId = getIntent().getStringExtra("sellerId");
        realName = getIntent().getStringExtra("realName");

        TextView tvContent = findViewById(R.id.tv_content);
        // A missing remark extra gives null, which setText shows as empty text.
        tvContent.setText(remark);
    }

    /**
     * btn_shenqing forwards both stored extras and finishes this screen, so Back from the next
     * screen skips it; tv_return just closes.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_shenqing:
                    Intent intent = new Intent(this, ShangjiaRuzhuActivity.class);
                    intent.putExtra("sellerId", sellerId);
                    intent.putExtra("realName", realName);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.tv_return:
                    finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
