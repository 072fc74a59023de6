/*
 * Shows one exchange item whose details all arrive as Intent extras, and lets the user pass it on
 * to DuihuanKaquanActivity. onCreate reads the extras, computes how many units remain, and fills
 * the header, the progress line and the content area. onclick works from the fields that onCreate
 * stored, so it relies on onCreate having run first. Three tab views share a single content
 * TextView, and the selected tab decides which of the stored texts it shows.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.solraro.demo.R;

public class JifenDuihuanActivity extends AppCompatActivity {
    /**
     * Tab labels, their underline views and the shared content view; only onclick changes them
     * after onCreate.
     */
    public TextView tv_content, tv_shuoming, tv_xuzhi, tv_bangzhu,
            tv_shuoming_bottom, tv_xuzhi_bottom, tv_bangzhu_bottom;
    /**
     * Extras kept for onclick: the three tab texts, plus the values forwarded when the exchange
     * button is pressed.
     */
    public String jifen, score, manualText, noticeText, helpText, couponId;
    public int remainCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen_duihuan);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        String name = getIntent().getStringExtra("name");
        String value = getIntent().getStringExtra("value");
        String number = getIntent().getStringExtra("tradeCount");
        String total = getIntent().getStringExtra("count");
        score = getIntent().getStringExtra("score");
        manualText = getIntent().getStringExtra("manual");
        noticeText = getIntent().getStringExtra("notice");
        helpText = getIntent().getStringExtra("help");
        couponId = getIntent().getStringExtra("couponId");
        // An absent "type" extra defaults to 2, so the percent unit is used.
        int type = getIntent().getIntExtra("type", 2);
        jifen = getIntent().getStringExtra("jifen");
        // Both count extras must be decimal integer strings, or parseInt throws and onCreate stops
        // here; for example, count "100" and tradeCount "30" give remainCount 70.
        remainCount = Integer.parseInt(total) - Integer.parseInt(number);
        //findviewbyid
        TextView tv_number = (TextView) findViewById(R.id.tv_number);
        TextView tv_danwei = (TextView) findViewById(R.id.tv_danwei);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_jifen = (TextView) findViewById(R.id.tv_jifen);
        TextView tv_progress = (TextView) findViewById(R.id.tv_progress);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_shuoming = (TextView) findViewById(R.id.tv_shuoming);
        tv_xuzhi = (TextView) findViewById(R.id.tv_xuzhi);
        tv_bangzhu = (TextView) findViewById(R.id.tv_bangzhu);
        tv_shuoming_bottom = (TextView) findViewById(R.id.tv_shuoming_bottom);
        tv_xuzhi_bottom = (TextView) findViewById(R.id.tv_xuzhi_bottom);
        tv_bangzhu_bottom = (TextView) findViewById(R.id.tv_bangzhu_bottom);
        tv_number.setText(value);
        // Types 1 and 3 produce the same unit and title. Any other type leaves the unit and title
        // views with their layout text, while tv_number still shows the value.
        if (type == 1) {
            tv_danwei.setText("元");
            tv_title.setText(name + value + "元");
        } else if (type == 2) {
            tv_danwei.setText("%");
            tv_title.setText(name + value + "%");
        } else if (type == 3) {
            tv_danwei.setText("元");
            tv_title.setText(name + value + "元");
        }
        tv_jifen.setText(score);
        // Html.fromHtml renders the exchanged count in colour #019df2, followed by "/" and the
        // total.
        tv_progress.setText(Html.fromHtml("已兑换<font color=\"#019df2\">" + number + "</font>/" + total + "张"));
        // The first tab's text is shown at start so the content matches the tab that is styled as
        // selected in the layout.
        tv_content.setText(manualText);
    }

    /**
     * Handles clicks for the exchange button, the back view and the three tabs; any exception is
     * printed and the click is ignored.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_quduihuan:
                    //去兑换
                    Intent intent = new Intent(this, DuihuanKaquanActivity.class);
                    // remainCount is sent as an int under "num", while the other extras are
                    // forwarded as strings.
                    intent.putExtra("jifen", jifen);
                    intent.putExtra("score", score);
                    intent.putExtra("couponId", couponId);
                    intent.putExtra("num", remainCount);
                    startActivity(intent);
                    break;
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.tv_shuoming:
                    //使用说明
                    tv_shuoming.setTextColor(getResources().getColor(R.color.colorBlue));
                    tv_xuzhi.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_bangzhu.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_shuoming_bottom.setVisibility(View.VISIBLE);
                    tv_xuzhi_bottom.setVisibility(View.INVISIBLE);
                    tv_bangzhu_bottom.setVisibility(View.INVISIBLE);
                    tv_content.setText(manualText);
                    break;
                case R.id.tv_xuzhi:
                    //适用注意
                    tv_shuoming.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_xuzhi.setTextColor(getResources().getColor(R.color.colorBlue));
                    tv_bangzhu.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_shuoming_bottom.setVisibility(View.INVISIBLE);
                    tv_xuzhi_bottom.setVisibility(View.VISIBLE);
                    tv_bangzhu_bottom.setVisibility(View.INVISIBLE);
                    tv_content.setText(noticeText);
                    break;
                case R.id.tv_bangzhu:
                    //帮助中心
                    tv_shuoming.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_xuzhi.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_bangzhu.setTextColor(getResources().getColor(R.color.colorBlue));
                    tv_shuoming_bottom.setVisibility(View.INVISIBLE);
                    tv_xuzhi_bottom.setVisibility(View.INVISIBLE);
                    tv_bangzhu_bottom.setVisibility(View.VISIBLE);
                    tv_content.setText(helpText);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
