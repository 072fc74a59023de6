/*
 * Shows the user's consumption balance figures and links to the detail list and the hotel screen.
 * Opening the screen triggers a refresh, which calls requestBalance through the static refresh
 * helper. The response callback stores four strings from the JSON data object in fields and posts
 * a status code to handler, which writes them into text views and ends the refresh animation.
 * Errors go through the same handler codes as the detail screen: 401 opens login, 404 and 500 show
 * a toast.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.hotel.HotelActivity;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONObject;

public class XiaofeiYueActivity extends AppCompatActivity {
    /**
     * The four amount fields are filled from investFree, investUsed, invest and investBack, and
     * are read by the handler on a 200 message.
     */
    public String freeAmount; // 可用余额
    public String usedAmount;  // 已消费金额
    public String totalAmount; // 总投资
    public String returnedAmount;  // 已返投资额
    public RefreshLayout refreshLayout;
    public Handler handler; // 请求消息回调


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaofei_yue);

        AppUtils.setStatusBar(XiaofeiYueActivity.this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = this.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            this.getWindow().setStatusBarColor(0);
        }

        final TextView moneyView = (TextView) findViewById(R.id.tv_money);
        final TextView yixiaofeiView = (TextView) findViewById(R.id.tv_yixiaofeiright);
        final TextView zongjineView = (TextView) findViewById(R.id.tv_zongjineright);
        final TextView yifantouzieView = (TextView) findViewById(R.id.tv_yifantouzieright);
        final NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.ns_scrollview);
        // Stays hidden until the first successful response, after which it remains visible.
        scrollView.setVisibility(View.INVISIBLE);    // 默认设置隐藏，有数据再显示

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(XiaofeiYueActivity.this);
            }
        });

        // Registered, but load-more is disabled just below and never enabled here, so only
        // pull-to-refresh reaches the request.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refresh(XiaofeiYueActivity.this);
            }
        });

        refreshLayout.setEnableLoadMore(false); // 禁止刷新加载更多


        // Uses the same status codes as requestBalance posts: 200, 401, 404 and 500.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);

                            // 数据刷新
                            moneyView.setText(freeAmount);
                            // The available amount is shown bare and the other three with a 元
                            // suffix; a missing key shows an empty string, or "元" alone.
                            yixiaofeiView.setText(usedAmount + "元");
                            zongjineView.setText(totalAmount + "元");
                            yifantouzieView.setText(returnedAmount + "元");

                            scrollView.setVisibility(View.VISIBLE);
                            break;

                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            // For 404 and 500, obj always holds a String message set by the
                            // sender.
                            AppUtils.showToast(XiaofeiYueActivity.this, msg.obj.toString());
                            break;

                        case 401:
                            AppUtils.showToast(XiaofeiYueActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            // Opens login without finishing this screen, so it stays in the back
                            // stack.
                            Intent intent = new Intent(XiaofeiYueActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;

                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            AppUtils.showToast(XiaofeiYueActivity.this, msg.obj.toString());
                            break;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // Fires the refresh listener, so the first request goes through the same path as a manual
        // pull.
        refreshLayout.autoRefresh();    // 主动执行下拉刷新

    }

    /**
     * Dispatches clicks by view id: tv_mingxi opens the detail list and keeps this screen, while
     * btn_quxiaofei opens HotelActivity and finishes this screen.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    // Returns result code 3 with an empty intent to whichever screen started this
                    // one for a result.
                    setResult(3, new Intent());
                    finish();
                    break;

                case R.id.btn_quxiaofei:
                    Intent intentHotel = new Intent(XiaofeiYueActivity.this, HotelActivity.class);
                    startActivity(intentHotel);
                    finish();
                    break;

                case R.id.tv_mingxi:
                    Intent intent = new Intent(XiaofeiYueActivity.this, XiaofeiMingxiActivity.class);
                    startActivity(intent);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 查询消费余额
    public final void requestBalance() {
        // A new client is built per call, with the session token sent as a header.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);

        String url = "https://api.example/api/consume/balance";
        // No query parameters are sent; the server identifies the user from the token header.
        client.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Success is judged by the code field in the JSON body, not by the HTTP
                    // status.
                    if (response.optInt("code") == 200) {  // 200成功
                        // 解析json
                        JSONObject data = response.optJSONObject("data");
                        // optString yields an empty string for a missing key; a missing data
                        // object throws and is reported as a 500 below.
                        freeAmount = data.optString("investFree");
                        usedAmount = data.optString("investUsed");
                        totalAmount = data.optString("invest");
                        returnedAmount = data.optString("investBack");

                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);

                    } else if (response.optInt("code") == 401) {
                        String msg = response.optString("message");

                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);

                    } else {
                        String msg = response.optString("message");

                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }

                } catch (Exception e) {
                    // Any exception while parsing is reported as a 500 with a fixed message, so
                    // the refresh animation still ends.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both overloads post the same 404 message; which one runs depends on whether the
                // error body parsed as JSON.
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    // 刷新
    public static void refresh(XiaofeiYueActivity activity) {
        // Static wrapper shared by both refresh listeners; it calls requestBalance on the given
        // instance.
        activity.requestBalance();
    }

}
