/*
 * Shows a payment detail screen filled from intent extras: the cost total reformatted to two
 * decimals, the order number, the time, the payment type text and a payment type icon loaded with
 * Glide. onclick closes the screen from either btn_wancheng or tv_return.
 */
package com.solraro.demo.home;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.bumptech.glide.Glide;
import com.solraro.demo.R;

import java.text.DecimalFormat;

public class ZhifuXiangqing2Activity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhifu_xiangqing2);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // Draws the content behind a transparent status bar. The status bar color call needs API
        // 21.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        String costTotal = getIntent().getStringExtra("costTotal");
        String sn = getIntent().getStringExtra("sn");
        String addTime = getIntent().getStringExtra("addTime");
        String payTypeIcon = getIntent().getStringExtra("payTypeIcon");
        String payTypeStr = getIntent().getStringExtra("payTypeStr");
        TextView moneyTextView = findViewById(R.id.tv_money);
        TextView dingdanView = findViewById(R.id.tv_dingdanbianhao2);
        TextView shijianView = findViewById(R.id.tv_xiadanshijian2);
        ImageView fangshiiconView = findViewById(R.id.iv_fangshi);
        TextView fangshiTextView = findViewById(R.id.tv_fangshi);
        try {
            // Parsing and then formatting gives the amount two decimals, so 12.5 becomes 12.50 and
            // 7 becomes 7.00. A null costTotal, or one that does not begin with a number, throws
            // here. All fields share this try block, so none of them is then filled.
            DecimalFormat decimalFormat= new DecimalFormat("0.00");
            String moneyResult = decimalFormat.format(decimalFormat.parse(costTotal));
            moneyTextView.setText(moneyResult);
            dingdanView.setText(sn);
            shijianView.setText(addTime);
            // Glide loads the icon from the payTypeIcon extra into the image view, with the
            // request tied to this activity's lifecycle.
            Glide.with(this).load(payTypeIcon).into(fangshiiconView);
            fangshiTextView.setText(payTypeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * btn_wancheng and tv_return both fall through to finish; any other id does nothing.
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
