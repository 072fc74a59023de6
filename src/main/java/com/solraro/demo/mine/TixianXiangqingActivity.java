/*
 * Shows a fixed screen with white status bar styling and three actions. Home opens HomeActivity,
 * sets the application's mainTab to 0 and closes this screen. Return only closes it. The balance
 * button opens KeyongYueActivity and leaves this screen on the back stack.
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

public class TixianXiangqingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_xiangqing);
        //设置状态栏字体颜色
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
    }

    //控件点击事件
    public void onclick(View v){
        try {
            switch (v.getId()) {
                case R.id.btn_home:
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    ((MyApplication) getApplication()).mainTab = 0;
                    finish();
                    break;

                case R.id.tv_return:
                    finish();
                    break;

                case R.id.btn_yue:
                    // Unlike the home action, this screen is not finished, so back from the
                    // balance page returns here.
                    Intent intent1 = new Intent(this, KeyongYueActivity.class);
                    startActivity(intent1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
