/*
 * Shows the user's available balance along with entries for recharge, transfer and withdrawal.
 * Three string extras decide which entries are hidden. The balance comes from loadMoney, started
 * by autoRefresh; its callbacks store money and rate in fields and post 200, 401, 404 or 500 to
 * handler, which updates the screen. Each entry opens a screen for result, and any returning
 * result makes onActivityResult reload the balance; money and rate are passed on to the transfer
 * and withdrawal screens.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.home.ChongzhiActivity;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONObject;

public class KeyongYueActivity extends AppCompatActivity {

    public RefreshLayout refreshLayout;

    /**
     * Every view change for a balance load goes through this handler; the HTTP callbacks only set
     * fields and post codes.
     */
    public Handler handler;
    /**
     * Balance text shown on screen and passed to the transfer and withdrawal screens; rate is
     * passed only to withdrawal. Both stay null until a load succeeds.
     */
    public String money;
    public String rate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyong_yue);
        AppUtils.setStatusBar(this,  true, R.color.colorWhite);

        // Each flag hides its entry only when its value is exactly "0"; any other value leaves the
        // entry visible.
        String transfer = getIntent().getStringExtra("transfer");
        String recharge = getIntent().getStringExtra("recharge");
        String withdraw = getIntent().getStringExtra("withdraw");

        TextView tvMoney = findViewById(R.id.tv_money);

        ConstraintLayout clChongzhi = findViewById(R.id.cl_chongzhi);
        ImageView line = findViewById(R.id.iv_line);
        ConstraintLayout clZhuanzhang = findViewById(R.id.cl_zhuanzhang);
        ConstraintLayout clTixian = findViewById(R.id.cl_tixian);
        // The divider iv_line is hidden when either recharge or transfer is hidden; the withdrawal
        // flag has no effect on it.
        if (recharge.equals("0")){
            clChongzhi.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        if (transfer.equals("0")){
            clZhuanzhang.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        if (withdraw.equals("0")){
            clTixian.setVisibility(View.GONE);
        }

        NestedScrollView nestedScrollView = findViewById(R.id.ns_scrollview);
        // Kept invisible until the first successful load has filled tv_money.
        nestedScrollView.setVisibility(View.INVISIBLE);
        refreshLayout = findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reloadMoney(KeyongYueActivity.this);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                reloadMoney(KeyongYueActivity.this);

            }
        });
        // Load more is disabled, so loads start from pull-to-refresh, autoRefresh or
        // onActivityResult.
        refreshLayout.setEnableLoadMore(false);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        // Refresh stays enabled after success here, so the user can pull again to
                        // update the balance.
                        case 200:{
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            tvMoney.setText(money);
                            nestedScrollView.setVisibility(View.VISIBLE);
                            break;
                        }
                        // Expired login: the login screen is opened over this one without
                        // finishing it.
                        case 401:{
                            AppUtils.showToast(KeyongYueActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(KeyongYueActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        }

                        // 404 marks a network failure, and 500 marks a server error code or a
                        // parse error; both toast the text carried in msg.obj.
                        case 404: {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(KeyongYueActivity.this, msg.obj.toString());
                            break;
                        }
                        case 500: {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(KeyongYueActivity.this, msg.obj.toString());
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Starts the first balance load after the handler has been assigned.
        refreshLayout.autoRefresh();

    }

    /**
     * Static forwarder used by both refresh listeners.
     */
    public static void reloadMoney(KeyongYueActivity activity) {
        activity.loadMoney();
    }

    /**
     * GETs the balance with the token header. On body code 200 it stores money and rate from data
     * and posts 200; otherwise it posts 401 or 500 with the server message, and network failures
     * post 404.
     */
    public final void loadMoney() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://service.example/api/money", null, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(i, headers, responseString, throwable);

                        Message msg = Message.obtain();
                        msg.what = 404;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                        try {
                            if (jsonObject.optInt("code") == 200) {
                                JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                                // A missing data object throws here and is reported as 500 by the
                                // catch.
                                money = jsonObject1.optString("money");
                                rate = jsonObject1.optString("rate");

                                Message msg = Message.obtain();
                                msg.what = 200;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = null;
                                if (jsonObject.optInt("code") == 401) {
                                    String message = jsonObject.optString("message");
                                    msg = Message.obtain();
                                    msg.what = 401;
                                    msg.obj = message;
                                    handler.sendMessage(msg);
                                }else{
                                    String message = jsonObject.optString("message");
                                    msg = Message.obtain();
                                    msg.what = 500;
                                    msg.obj = message;
                                    handler.sendMessage(msg);
                                }
                            }
                        }catch(Exception e){
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                            handler.sendMessage(msg);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Message msg = Message.obtain();
                        msg.what = 404;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadMoney();

    }

    public void onclick(View v) {
        try {

            // This empty intent is only the result data for the return button; the other cases
            // replace it.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.tv_return:{
                    // Returns result code 3 with the empty intent before finishing.
                    setResult(3, intent);
                    finish();
                    break;
                }
                // Recharge, transfer and withdrawal all use request code 3; onActivityResult does
                // not tell them apart.
                case R.id.cl_chongzhi:{
                    intent = new Intent(this, ChongzhiActivity.class);
                    startActivityForResult(intent, 3);
                    break;
                }
                case R.id.cl_zhuanzhang:{
                    intent = new Intent(this, ZhuanzhangActivity.class);
                    intent.putExtra("money", money);
                    startActivityForResult(intent, 3);
                    break;
                }
                case R.id.cl_tixian:{
                    // Withdrawal receives both the balance and the rate; if no load has succeeded
                    // yet, both extras are null.
                    intent = new Intent(this, TixianActivity.class);
                    intent.putExtra("money", money);
                    intent.putExtra("rate", rate);
                    startActivityForResult(intent, 3);
                    break;
                }
                case R.id.tv_mingxi:{
                    // The details screen is opened without a request code, so coming back from it
                    // does not reload the balance.
                    startActivity(new Intent(this, KeyongMingxiActivity.class));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
