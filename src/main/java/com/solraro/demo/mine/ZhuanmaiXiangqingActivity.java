/*
 * Shows the detail rows of one voucher, picked by the "id" Intent extra, as a vertical list of
 * key/value pairs. onCreate binds a RecyclerView to the items list, builds a Handler on its own
 * thread and starts one GET request, passing this activity to ZhuanmaiXiangqingResponseHandler.
 * The adapter reads items on every bind, but the list is redrawn only when the Handler receives
 * code 200. Codes 401, 500 and 404 lead to the login screen or a toast instead.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ZhuanmaiXiangqingResponseHandler;
import app.entity.BankCard;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.solraro.demo.HomeActivity;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;

import app.net.http.support.HttpHelper;

import java.util.ArrayList;

/**
 * 转卖详情
 */

public class ZhuanmaiXiangqingActivity extends AppCompatActivity {
    /**
     * Read by the adapter at every bind. It starts empty, so no rows show until it is filled and
     * code 200 is handled.
     */
    public ArrayList<BankCard> items = new ArrayList<BankCard>();
    public RecyclerView recyclerView;
    public String voucherId;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuanmai_xiangqing);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        voucherId = getIntent().getStringExtra("id");

        recyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        VoucherAdapter voucherAdapter = new VoucherAdapter();
        recyclerView.setAdapter(voucherAdapter);

        // This screen has no loading indicator to hide. A 401 opens login without finishing this
        // activity.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200:// 刷新列表
                            voucherAdapter.notifyDataSetChanged();
                            break;
                        case 401:// 登录过期
                            AppUtils.showToast(ZhuanmaiXiangqingActivity.this, "登录信息已失效，请重新登录");
                            Intent intent_login = new Intent(ZhuanmaiXiangqingActivity.this, LoginActivity.class);
                            startActivity(intent_login);
                            break;
                        case 500:// 请求失败
                            AppUtils.showToast(ZhuanmaiXiangqingActivity.this, msg.obj.toString());
                            break;
                        case 404:// 请求失败
                            AppUtils.showToast(ZhuanmaiXiangqingActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        AsyncHttpClient client = new AsyncHttpClient();
        // The voucher id is appended to the builder returned by HttpHelper.buildUrl, which also
        // receives the client, the header name and the token.
        String url = HttpHelper.buildUrl(client, "token", AppUtils.token, "https://app.shop.example/api/voucher/detail/")
                .append(voucherId)
                .toString();
        // The detail request is sent once each time the activity is created; the response handler
        // receives this activity so it can reach items and handler.
        client.get(url, null, new ZhuanmaiXiangqingResponseHandler(ZhuanmaiXiangqingActivity.this));
    }

    /**
     * btn_home has no break, so after opening the home screen and setting mainTab to 0 it falls
     * through to finish(), like return and done.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_yue:// 我的余额
                    Intent intent = new Intent(ZhuanmaiXiangqingActivity.this, DaijinquanActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_home:// 首页
                    Intent intent_1 = new Intent(ZhuanmaiXiangqingActivity.this, HomeActivity.class);
                    startActivity(intent_1);
                    ((MyApplication) getApplication()).mainTab = 0;
                case R.id.tv_return:// 返回
                case R.id.tv_wancheng:// 完成
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class VoucherAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_keyong_xiangqing, parent, false);
            VoucherItemHolder holder = new VoucherItemHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Each row shows one BankCard's key on the left and its value on the right. If binding
            // throws, the error is printed and a recycled holder keeps its previous text.
            VoucherItemHolder holder = (VoucherItemHolder) viewHolder;
            try {
                BankCard bankCard = items.get(position);
                holder.leftText.setText(bankCard.key);
                holder.rightText.setText(bankCard.value);
                holder.leftText.setTextColor(getResources().getColor(R.color.colorBlack5));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Follows items.size() on every call, so rows added to items appear only after
            // notifyDataSetChanged.
            return items.size();
        }

        public class VoucherItemHolder extends RecyclerView.ViewHolder {
            private TextView leftText;
            public TextView rightText;

            /**
             * Looks up the two text views once per holder, so binding does not search the view
             * tree again.
             */
            public VoucherItemHolder(View view) {
                super(view);
                this.leftText = (TextView) view.findViewById(R.id.tv_text_left);
                this.rightText = (TextView) view.findViewById(R.id.tv_text_right);
            }
        }
    }
}
