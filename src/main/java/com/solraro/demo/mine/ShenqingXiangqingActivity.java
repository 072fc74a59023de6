/*
 * Shows a fixed screen with white status bar styling. The click handler either closes the screen
 * or goes home. Going home sets the application's mainTab to 0 right after startActivity, which
 * still runs before HomeActivity is created, because the new activity starts only after this
 * handler returns.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.solraro.demo.HomeActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;

public class ShenqingXiangqingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenqing_xiangqing);
        //设置状态栏字体颜色
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
    }

    //控件点击事件
    public void onclick(View v){
        try {
            switch (v.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.btn_shouye:
                    // Finishing here removes this screen, so pressing back from home does not
                    // return to it.
                    startActivity(new Intent(this, HomeActivity.class));
                    ((MyApplication) getApplication()).mainTab = 0;
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
