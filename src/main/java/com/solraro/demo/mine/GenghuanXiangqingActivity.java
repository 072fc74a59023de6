/*
 * Sends a DELETE to the login-token endpoint two seconds after the screen opens, or at once when
 * the return view is tapped, and shows loading in the meantime. The response callbacks send
 * Message codes to handler. On 200 the handler shows an "已退出登录" toast, opens LoginActivity and
 * finishes this screen. On 401, 404 or 500 it only shows a toast (and 401 also opens
 * LoginActivity) while the screen stays open.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;

import org.json.JSONObject;

public class GenghuanXiangqingActivity extends AppCompatActivity {

    /**
     * Receives the request results and also queues the delayed logout runnable.
     */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genghuan_xiangqing);
        AppUtils.setStatusBar(GenghuanXiangqingActivity.this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Handles the same codes as the other screen except 201, because only one request is made
        // from here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Pairs with the showLoading call in onCreate, which covers both the
                    // two-second wait and the request.
                    AppUtils.hideLoading();

                    switch (msg.what) {
                        case 200:
                            AppUtils.showToast(GenghuanXiangqingActivity.this, "已退出登录");
                            Intent logout = new Intent(GenghuanXiangqingActivity.this, LoginActivity.class);
                            startActivity(logout);
                            finish();
                            break;
                        case 404:
                            AppUtils.showToast(GenghuanXiangqingActivity.this, msg.obj.toString());
                            break;
                        case 401:
                            AppUtils.showToast(GenghuanXiangqingActivity.this, "登录信息已失效，请重新登录");
                            Intent loginagain = new Intent(GenghuanXiangqingActivity.this, LoginActivity.class);
                            startActivity(loginagain);
                            // The login screen is opened without finish, so this screen remains on
                            // the back stack.
                            break;
                        case 500:
                            AppUtils.showToast(GenghuanXiangqingActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Loading is shown before the delay, so the indicator stays up until a response message
        // arrives.
        AppUtils.showLoading(GenghuanXiangqingActivity.this);
        // 两秒后自动退出登录
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable is posted to handler, so logout starts on the main thread and can
                // be removed from the queue before it runs.
                logout();
            }
        }, 2000);
    }


    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    // Removing all callbacks cancels the pending delayed logout before logging out
                    // directly. This call also discards any result messages still waiting in the
                    // queue.
                    handler.removeCallbacksAndMessages(null);
                    logout();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes the token as a request header, not as a parameter, and sends no body. The body code
     * is mapped the same way as changePhone in GenghuanShoujihaoActivity: 200, 401 and any other
     * code go to 200, 401 and 500, and both onFailure overloads send 404 with a fixed text.
     */
    public final void logout() {
        AsyncHttpClient client = HttpHelper.createClient();
        client.addHeader("token", AppUtils.token);
        client.delete("https://app.service.example/api/login/token", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only a JSON "code" of exactly 200 leads to the toast, the login screen and
                    // finish; a missing code is read as 0 and reported as 500.
                    if (response.optInt("code") == 200) {
                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String errormsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = errormsg;
                        handler.sendMessage(msg);
                    } else {
                        String errormsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errormsg;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

}
