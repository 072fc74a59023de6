/*
 * Shows the user's voucher balance and totals, then whether resale is offered. A refresh calls
 * loadVoucher, whose success stores four amounts and posts 200. The handler fills the text views,
 * then calls loadResellState, whose success posts 201 to show or hide the resale controls. Both
 * requests report failures through the same 401, 404 and 500 messages. The resale screen is opened
 * for a result, and any return from it reloads the balance.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONObject;

public class DaijinquanActivity extends AppCompatActivity {

    /**
     * Receives 200 and 201 from the two successful requests, and 401, 404 and 500 from failures in
     * either of them.
     */
    public Handler handler;
    public RefreshLayout refreshLayout;
    /**
     * Written by the request callbacks and read by the handler when its message arrives; resell
     * holds the resale flag as text.
     */
    public String canUse, today, resellTotal, total, resell;

    /**
     * Static helper used by both refresh listeners; it reloads only the voucher, and the resale
     * state follows from the 200 message.
     */
    public static void reload(DaijinquanActivity activity) {
        activity.loadVoucher();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daijinquan);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        TextView money = (TextView) findViewById(R.id.tv_money);
        TextView todayright = (TextView) findViewById(R.id.tv_todayright);
        TextView yizhuanright = (TextView) findViewById(R.id.tv_yizhuanright);
        TextView leijiright = (TextView) findViewById(R.id.tv_leijiright);
        Button btnQuzhuanmai = (Button) findViewById(R.id.btn_quzhuanmai);
        ConstraintLayout clYizhuanmai = (ConstraintLayout) findViewById(R.id.cl_yizhuanmai);
        ConstraintLayout clZhuyi = (ConstraintLayout) findViewById(R.id.cl_zhuyi);
        NestedScrollView nsScrollView = (NestedScrollView) findViewById(R.id.ns_scrollview);
        // Kept hidden until the first 200 message shows it.
        nsScrollView.setVisibility(View.INVISIBLE);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        //下拉刷新与加载更多
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
               reload(DaijinquanActivity.this);
            }
        });
        // Load more is turned off right after this and never turned on in this class, so in
        // practice only pull-to-refresh and autoRefresh call reload.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                reload(DaijinquanActivity.this);
            }
        });
        //上拉加载不可用
        refreshLayout.setEnableLoadMore(false);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200:// 请求成功
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            // loadVoucher stores these fields before it posts 200, so the handler
                            // shows the values from the latest response.
                            money.setText(canUse);
                            todayright.setText(today);
                            yizhuanright.setText(resellTotal);
                            leijiright.setText(total);
                            nsScrollView.setVisibility(View.VISIBLE);
                            // The resale check is chained here, so it runs only after a successful
                            // voucher load.
                            DaijinquanActivity.this.loadResellState();
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DaijinquanActivity.this, msg.obj.toString());
                            break;
                        case 401:
                            AppUtils.showToast(DaijinquanActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // 跳转到登录页面，重新登录
                            Intent intent = new Intent(DaijinquanActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 500:// 请求失败
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DaijinquanActivity.this, msg.obj.toString());
                            break;
                        case 201:
                            // A resell value of "0" hides the resale button, panel and notice; any
                            // other value shows all three.
                            if ("0".equals(resell)) {
                                btnQuzhuanmai.setVisibility(View.GONE);
                                clYizhuanmai.setVisibility(View.GONE);
                                clZhuyi.setVisibility(View.GONE);
                            } else {
                                btnQuzhuanmai.setVisibility(View.VISIBLE);
                                clYizhuanmai.setVisibility(View.VISIBLE);
                                clZhuyi.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        refreshLayout.autoRefresh();
    }

    /**
     * Handles the back button, the details screen and the resale button.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_return:
                    setResult(3, new Intent());
                    finish();
                    break;
                case R.id.tv_mingxi:
                    startActivity(new Intent(this, DaijinquanMingxiActivity.class));
                    break;
                case R.id.btn_quzhuanmai:
                    Intent intent = new Intent(this, DaijinquanZhuanmaiActivity.class);
                    // Passes the current balance text to the resale screen; request code 3 makes
                    // onActivityResult run when that screen closes.
                    intent.putExtra("canUse", canUse);
                    startActivityForResult(intent, 3);
                    break;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //查询是否转卖
    public final void loadResellState() {
        // Fetches the resale flag. A body code of 200 stores resell and posts 201, while failures
        // post the same codes as loadVoucher but with the user-info text instead of the timeout
        // text.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://app.service.example/api/index/show", null, new JsonHttpResponseHandler(){
            //请求失败
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "用户信息获取失败，请稍后再试";
                handler.sendMessage(message);
            }
            //请求成功
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {// 请求成功
                        JSONObject data = response.optJSONObject("data");
                        // A missing data object makes this line throw, and the catch posts 500.
                        resell = data.optString("resell");//是否可转卖

                        Message message = Message.obtain();
                        message.what = 201;
                        handler.sendMessage(message);
                    }
                    else {
                        Message message;
                        if (response.optInt("code") == 401) {// 登录信息失效
                            String data = response.optString("message");
                            message = Message.obtain();
                            message.what = 401;
                            message.obj = data;
                        }
                        else {// 请求失败，
                            String data = response.optString("message");
                            message = Message.obtain();
                            message.what = 500;
                            message.obj = data;
                        }
                        handler.sendMessage(message);
                    }
                }
                //解析出现问题
                catch (Exception ex) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "用户信息获取失败，请稍后再试";
                    handler.sendMessage(message);
                    ex.printStackTrace();
                }
            }
            //请求失败
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "用户信息获取失败，请稍后再试";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the balance figures. The callback stores them and posts 200, or posts 401, 404 or
     * 500 in the same way as loadResellState.
     */
    public final void loadVoucher() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://app.service.example/api/voucher", null, new JsonHttpResponseHandler(){
            //请求失败
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            //请求成功
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {// 请求成功
                        JSONObject data = response.optJSONObject("data");
                        // If data is missing, this line throws and the catch posts 500, and the
                        // earlier values stay on screen.
                        canUse = data.optString("canUse");//余额
                        today = data.optString("today");//今日入账
                        resellTotal = data.optString("resellTotal");//已转卖
                        total = data.optString("total");//累计入账

                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    }
                    else {
                        Message message;
                        if (response.optInt("code") == 401) {// 登录信息失效
                            String data = response.optString("message");
                            message = Message.obtain();
                            message.what = 401;
                            message.obj = data;
                        }
                        else {// 请求失败，
                            String data = response.optString("message");
                            message = Message.obtain();
                            message.what = 500;
                            message.obj = data;
                        }
                        handler.sendMessage(message);
                    }
                }
                //解析出现问题
                catch (Exception ex) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    ex.printStackTrace();
                }
            }
            //请求失败
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, including a cancelled return, so the balance is
        // fetched again whenever the resale screen closes.
        loadVoucher();
    }
}
