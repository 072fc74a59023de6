/*
 * Shows a payment result built from the name and money extras: the amount formatted to two
 * decimals, and a payee line made of a fixed prefix and the name. onclick closes the screen from
 * btn_wancheng or tv_return.
 */
package com.solraro.demo.home;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.solraro.demo.R;

import java.text.DecimalFormat;

public class ZhifuXiangqingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhifu_xiangqing);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        String name = getIntent().getStringExtra("name");
        String money = getIntent().getStringExtra("money");
        TextView moneyTextView = findViewById(R.id.tv_money);
        TextView fangTextView = findViewById(R.id.tv_shoukuanfang);
        try {
            // The amount is parsed and reformatted, so 8 shows as 8.00 and 8.5 as 8.50. A null
            // money extra, or one that does not begin with a number, throws here. Both text views
            // are then left unset, because the payee line sits in the same try.
            DecimalFormat decimalFormat= new DecimalFormat("0.00");
            String moneyResult = decimalFormat.format(decimalFormat.parse(money));
            moneyTextView.setText(moneyResult);
            // Java string concatenation turns a missing name into the text null after the prefix.
            fangTextView.setText("收款方"+  name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Either listed id closes the screen; other ids are ignored.
     */
    public void onclick(View view){
        try {
            int id = view.getId();
            switch (id){
                case R.id.btn_wancheng:
                case R.id.tv_return:
                    finish();
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
