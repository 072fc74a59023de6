/*
 * Shows the user's mobile number and lets the user change it. onCreate first takes mobile from the
 * "mobile" intent extra, then builds a main-thread Handler, shows loading and calls loadUserInfo.
 * That method's callbacks store data.mobile and post 200, or post 401, 404 or 500. The handler
 * hides loading, writes mobile into the phone view on 200, toasts on 404 and 500, and opens
 * LoginActivity on 401. The change button starts GenghuanShoujihaoActivity for a result, and
 * onActivityResult reloads the user info on every return.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;

import org.json.JSONObject;

public class PhoneActivity extends AppCompatActivity {

    /**
     * Set in onCreate before loadUserInfo runs; every callback below posts to it.
     */
    public Handler handler;

    /**
     * Starts as the intent extra, or null when it is absent, and is replaced by data.mobile on
     * success. The view is set only in case 200, so the extra alone is never shown.
     */
    public String mobile;

    /**
     * 获取用户信息
     */
    public final void loadUserInfo() {
        AsyncHttpClient client = HttpHelper.createClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://service.example/api/user/user", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The body's code decides the outcome: 200 fills mobile, 401 asks for login,
                    // and anything else, including a missing code read as 0, posts 500 with the
                    // server message.
                    int code = response.optInt("code");
                    if (code == 200) {
                        JSONObject data = response.optJSONObject("data");
                        // optString gives an empty string when the key is missing, so the view is
                        // then cleared.
                        mobile = data.optString("mobile");

                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");
                        Message mag = Message.obtain();
                        mag.what = 401;
                        mag.obj = message;
                        handler.sendMessage(mag);
                    } else {
                        String message = response.optString("message");
                        Message mag = Message.obtain();
                        mag.what = 500;
                        mag.obj = message;
                        handler.sendMessage(mag);
                    }
                } catch (Exception e) {
                    // Parsing exceptions, such as a missing data object, end here as 500 with a
                    // fixed text.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Both failure callbacks post 404 with the same fixed text.
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any return, whatever requestCode or resultCode, so a changed number
        // appears; no loading indicator is shown for this reload.
        loadUserInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        AppUtils.setStatusBar(
                this,
                true,
                R.color.colorWhite);
        // On Lollipop and later the layout extends under a transparent status bar, set after
        // AppUtils.setStatusBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        mobile = getIntent().getStringExtra("mobile");

        // Final local captured by the handler, which updates it on the main thread.
        final TextView phoneView = (TextView) findViewById(R.id.tv_phone);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Runs for every message before the switch.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200: {
                            phoneView.setText(mobile);
                            break;
                        }
                        case 404:
                            AppUtils.showToast(
                                    PhoneActivity.this,

                                    msg.obj.toString());
                            break;
                        case 401: {
                            AppUtils.showToast(
                                    PhoneActivity.this,

                                    "登录信息已失效，请重新登录");
                            Intent intent = new Intent(PhoneActivity.this, LoginActivity.class);
                            // Login starts without a result, so returning from it does not trigger
                            // a reload.
                            startActivity(intent);
                            break;
                        }
                        case 500:
                            AppUtils.showToast(
                                    PhoneActivity.this,

                                    msg.obj.toString());
                            break;
                        // Codes other than those above are ignored.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        AppUtils.showLoading(PhoneActivity.this);
        loadUserInfo();
    }

    public void onclick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.tv_return) {
                finish();
            } else if (id == R.id.btn_genghuan) {
                Intent intent = new Intent(this, GenghuanShoujihaoActivity.class);
                // Request code 3; onActivityResult ignores the code and reloads on any return.
                startActivityForResult(intent, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
