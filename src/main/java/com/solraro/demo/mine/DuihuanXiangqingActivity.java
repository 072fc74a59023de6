/*
 * Shows a static exchange-detail screen whose buttons either open HuiyuanJifenActivity or go to
 * HomeActivity with the application's mainTab set to 2.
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

public class DuihuanXiangqingActivity extends AppCompatActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duihuan_xiangqing);
        AppUtils.setStatusBar(this,true,R.color.colorWhite);
    }

    /**
     * Every matched id, including tv_return, which has no other action, breaks out to finish(),
     * while an unmatched id returns early and keeps the screen open.
     */
    public void onclick(View v)
    {
        try {
            int id = v.getId();
            switch (id) {
                case R.id.tv_return:
                    break;
                case R.id.btn_jifen:
                    Intent intent = new Intent(this,HuiyuanJifenActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_goumai:
                    Intent intent2 = new Intent(this, HomeActivity.class);
                    startActivity(intent2);
                    // mainTab is set on the shared MyApplication object after HomeActivity has
                    // been started.
                    MyApplication app = (MyApplication) getApplication();
                    app.mainTab = 2;
                    break;
                default:
                    return;
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
