package com.solraro.demo.mine;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.solraro.demo.R;

/**
 * Offline recharge ("线下充值") screen, opened from the recharge screen's tip. The sources say
 * nothing about what an offline deposit asks for or where it is sent, so the screen only shows its
 * title and goes back.
 */
public class DepositActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
    }

    public void onclick(View view) {
        try {
            if (view.getId() == R.id.tv_return) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
