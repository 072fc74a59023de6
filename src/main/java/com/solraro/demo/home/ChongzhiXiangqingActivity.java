/*
 * Detail screen whose buttons route the user onward. The return button closes it, btn_yue opens
 * KeyongYueActivity on top of it, and btn_goumai opens HomeActivity, sets the shared application's
 * mainTab to 2 and closes this screen.
 */
package com.solraro.demo.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.solraro.demo.HomeActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;
import com.solraro.demo.mine.KeyongYueActivity;

public class ChongzhiXiangqingActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi_xiangqing);
        AppUtils.setStatusBar(ChongzhiXiangqingActivity.this, true, R.color.colorWhite);
    }

    public void onclick(View view){
        try {
            switch (view.getId()){
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.btn_yue:
                    startActivity(new Intent(ChongzhiXiangqingActivity.this, KeyongYueActivity.class));
                    break;
                case R.id.btn_goumai:
                    // Setting mainTab after startActivity still comes before the new activity is
                    // created, because the launch is processed after this click handler returns on
                    // the main thread.
                    startActivity(new Intent(ChongzhiXiangqingActivity.this, HomeActivity.class));
                    ((MyApplication)getApplication()).mainTab = 2;
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
