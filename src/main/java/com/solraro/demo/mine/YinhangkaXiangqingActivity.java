/*
 * Shows one saved bank card from the values passed in the starting intent and lets the user remove
 * it. tv_jiechu shows the dialog layer, tv_quxiao or a tap on the layer hides it, and tv_queding
 * calls deleteBank. deleteBank sends a DELETE with the token and the card id; each of its
 * callbacks posts one Message to messageHandler. The handler hides the loading indicator and then
 * closes the screen on 200, opens login on 401 or shows the message text on 404 and 500.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;

import org.json.JSONObject;

/// <summary>
/// 银行卡 详情
/// </summary>
public class YinhangkaXiangqingActivity extends AppCompatActivity {

    // 消息
    public Handler messageHandler;

    // 控件
    public ConstraintLayout dialogLayout; // 对话框图层

    // 数据
    public String bankId; // 银行卡编号

    // 创建
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinhangka_xiangqing);

        // 状态栏位
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // 数据
        String agreementUrl = getIntent().getStringExtra("background");
        String agreementUrlIcon = getIntent().getStringExtra("icon");
        String branch = getIntent().getStringExtra("branch");
        String cardType = getIntent().getStringExtra("cardType");
        String accountNo = getIntent().getStringExtra("accountNo");
        String singleLimit = getIntent().getStringExtra("singleLimit");
        String dayLimit = getIntent().getStringExtra("dayLimit");
        // Kept in a field because deleteBank reads it when the user confirms, after onCreate has
        // returned; the background image uses the "background" extra read above.
        bankId = getIntent().getStringExtra("id");

        // 控件
        ImageView bgImage = findViewById(R.id.iv_bg);
        ImageView iconImage = findViewById(R.id.iv_img);
        TextView titleText = findViewById(R.id.tv_title);
        TextView typeText = findViewById(R.id.tv_type);
        TextView accountText = findViewById(R.id.tv_kahao);
        TextView singleText = findViewById(R.id.tv_danbi);
        TextView dayText = findViewById(R.id.tv_meiri);

        // 显示
        com.bumptech.glide.Glide.with(getApplicationContext()).load(agreementUrl).into(bgImage);
        // Glide is given the application context, so these image loads follow the application's
        // lifecycle rather than this activity's.
        com.bumptech.glide.Glide.with(getApplicationContext()).load(agreementUrlIcon).into(iconImage);
        titleText.setText(branch);
        typeText.setText(cardType);
        accountText.setText(accountNo);
        // Both limits are shown as the extras hold them, prefixed with the yuan sign; no number
        // formatting is applied.
        singleText.setText("￥" + singleLimit);
        dayText.setText("￥" + dayLimit);

        // 控件
        dialogLayout = findViewById(R.id.cl_dialog);

        // 点击对话框图层时隐藏
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            // Tapping the layer itself hides it, with the same effect as tv_quxiao.
            @Override
            public void onClick(View view) {
                dialogLayout.setVisibility(View.INVISIBLE);
            }
        });

        // 消息
        messageHandler = new Handler() {
            // 处理消息
            @Override
            public void handleMessage(Message message) {
                try {
                    // 关闭进度提示
                    AppUtils.hideLoading();

                    // No data is read from a success: code 200 alone finishes this screen.
                    switch (message.what) {
                        case 200: // 删除成功
                            finish();
                            break;

                        // 未授权
                        case 401:
                            // The login screen is started without finishing this activity, so the
                            // detail screen stays underneath.
                            AppUtils.showToast(YinhangkaXiangqingActivity.this, "登录信息已失效，请重新登录");

                            // 重新登录
                            Intent intent204 = new Intent(YinhangkaXiangqingActivity.this, LoginActivity.class);
                            startActivity(intent204);
                            break;

                        // 请求超时
                        case 404:
                            // deleteBank always sets obj for 404 and 500, either to a fixed text
                            // or to the server's message, which optString makes an empty string
                            // when absent.
                            AppUtils.showToast(YinhangkaXiangqingActivity.this, message.obj.toString());
                            break;

                        // 其他错误
                        case 500:
                            AppUtils.showToast(YinhangkaXiangqingActivity.this, message.obj.toString());
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // 进度提示
        AppUtils.initLoading(this);
    }

    // 删除银行卡
    public final void deleteBank() {
        // 网络请求
        AsyncHttpClient http = HttpHelper.createClient(); // 创建异步请求
        // The client and the token are passed to HttpHelper.createParams; the card id is added to
        // the same params, so both go with the DELETE.
        RequestParams param = HttpHelper.createParams(http, "token", AppUtils.token); // 增加Token内容
        param.add("id", bankId);
        String url = "https://app.cardservice.example/api/user/bank"; // 网址
        // Each outcome posts one message: 200 for a success code, 401 or 500 with the server's
        // message, 500 with a fixed text if handling throws, and 404 from either failure overload.
        http.delete(url, param, new JsonHttpResponseHandler() {
            // 返回数据
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // 正常
                    if (response.optInt("code") == 200) {
                        // 消息
                        Message msg = Message.obtain();
                        msg.what = 200;
                        messageHandler.sendMessage(msg);
                    }
                    // 未授权
                    else if (response.optInt("code") == 401) {
                        // 消息
                        String errorMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = errorMsg;
                        messageHandler.sendMessage(msg);
                    }
                    // 其他错误
                    else {
                        // 消息
                        String errorMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errorMsg;
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                    ex.printStackTrace();
                }
            }

            // 返回失败
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            // 返回失败
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    // 点击
    public void onclick(View view) {
        try {
            int viewId = view.getId();
            // tv_queding sends the delete at once; the dialog layer stays visible until the 200
            // message finishes the screen or the user hides it.
            switch (viewId) {
                case R.id.tv_return: // 返回
                    finish();
                    break;

                case R.id.tv_jiechu:
                    dialogLayout.setVisibility(View.VISIBLE);
                    break;

                case R.id.tv_quxiao:
                    dialogLayout.setVisibility(View.INVISIBLE);
                    break;

                case R.id.tv_queding:
                    deleteBank();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
