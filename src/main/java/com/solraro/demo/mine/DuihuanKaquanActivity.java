/*
 * Exchanges points for a coupon. onCreate works out how many coupons can be taken from the
 * "jifen", "score" and "num" extras, shows that number, and disables submitting when it is zero or
 * cannot be computed. onclick can copy that maximum into the count field or call submitExchange.
 * submitExchange shows a loading indicator and sends a PUT with the token, couponId and the typed
 * count. Its callbacks post a code to messageHandler, which hides the loading indicator and on 200
 * opens DuihuanXiangqingActivity and closes this screen.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;

import org.json.JSONObject;

public class DuihuanKaquanActivity extends AppCompatActivity {

    public Handler messageHandler;

    public EditText countEditText;
    /**
     * Integer quotient of jifen by score, capped at num. It stays 0 if parsing fails.
     */
    public long maxCount;

    // 优惠券id
    public String couponId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duihuan_kaquan);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        // 接收字段
        String jifenStr = getIntent().getStringExtra("jifen");
        String scoreStr = getIntent().getStringExtra("score");
        couponId = getIntent().getStringExtra("couponId");
        // Defaults to 0 when the extra is absent, which caps maxCount at 0 and disables the
        // button.
        int num = getIntent().getIntExtra("num", 0);

        TextView jifenTextView = findViewById(R.id.tv_jifen);
        countEditText = findViewById(R.id.et_number);
        TextView countTextView = findViewById(R.id.tv_count);
        Button tijiaoButton = findViewById(R.id.btn_tijiao);

        try {
            // Example: jifen "1050" and score "100" give 10, and num 3 caps it to 3. A null or
            // non-numeric string throws NumberFormatException, and score "0" throws
            // ArithmeticException. Both land in the catch, which disables the button and leaves
            // the labels as the layout set them.
            long jifenLong = Long.parseLong(jifenStr);
            long scoreLong = Long.parseLong(scoreStr);
            maxCount = jifenLong / scoreLong;
            if (maxCount > num) {
                maxCount = num;
            }
            if (maxCount == 0) {
                tijiaoButton.setEnabled(false);
            }

            jifenTextView.setText(jifenStr);
            countTextView.setText("可兑换数量：" + maxCount + "张");
        } catch (Exception e) {
            e.printStackTrace();
            tijiaoButton.setEnabled(false);
        }

        // hideLoading runs first for every code, pairing with the showLoading in submitExchange.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200: {
                            // 优惠券兑换
                            Intent intent = new Intent(DuihuanKaquanActivity.this, DuihuanXiangqingActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        }
                        case 401: {
                            AppUtils.showToast(DuihuanKaquanActivity.this, "登录信息已失效，请重新登录");
                            Intent intent1 = new Intent(DuihuanKaquanActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            break;
                        }
                        case 404: {
                            AppUtils.showToast(DuihuanKaquanActivity.this, msg.obj.toString());
                            break;
                        }
                        case 500: {
                            AppUtils.showToast(DuihuanKaquanActivity.this, msg.obj.toString());
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * The count is the trimmed text of countEditText exactly as typed. The token is attached by
     * HttpHelper.createParams.
     */
    public final void submitExchange() {
        AppUtils.showLoading(this);
        AsyncHttpClient client = HttpHelper.createClient();
        RequestParams requestParams = HttpHelper.createParams(client, "token", AppUtils.token);
        requestParams.add("couponId", couponId); // 优惠券id
        requestParams.add("count", countEditText.getText().toString().trim()); // 优惠券数量

        client.put("https://app.booking.example/api/coupon/trade/score", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Codes other than 200 and 401 send 500 with the server's message.
                    if (response.optInt("code") == 200) {
                        response.optJSONObject("data");

                        Message msg = Message.obtain();
                        msg.what = 200;
                        messageHandler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    } else {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    public void onclick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.tv_return) {
                finish();
            } else if (id == R.id.tv_quanbu) { // 全部
                // Fills in the computed maximum, for example 3 becomes "3", ready for submission.
                countEditText.setText(maxCount + "");
            } else if (id == R.id.btn_tijiao) { // 提交兑换
                submitExchange();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
