/*
 * Shows the detail of one voucher record. On create it reads the record id and an optional type
 * from the launching intent, then starts a pull-to-refresh that calls loadDetail, which fetches
 * the record with the saved token. The HTTP callbacks change no views: they store the icon, name,
 * amount and key/value rows in fields and post a status code (200, 401, 404 or 500) to
 * messageHandler. The handler then fills the header, notifies DetailAdapter and reveals the
 * content. Types "15" and "16" switch the title, the tip and the row label colour.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.HomeActivity;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.entity.BankCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyongXiangqingActivity extends AppCompatActivity {

    /**
     * Receives the status codes posted by loadDetail's callbacks and performs every view update
     * for them; it is assigned before autoRefresh so it exists when the first response is posted.
     */
    public Handler messageHandler;

    public RefreshLayout refreshLayout;

    /**
     * Key/value rows read directly by DetailAdapter; BankCard serves here only as a holder of key
     * and value. The list is cleared and refilled on each successful load.
     */
    public ArrayList<BankCard> items = new ArrayList<>();
    public RecyclerView recyclerView;

    public String type; // 15,16可转卖 无标记就是普通详情页面
    public String voucherId;
    /**
     * Header values copied from the response's data object; money stays a string and is parsed
     * only when it is displayed.
     */
    public String iconUrl;
    public String typeName;
    public String money;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyong_xiangqing);
        AppUtils.setStatusBar(this,  true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The "type" extra is optional: without it the plain bill detail is shown.
        type = getIntent().getStringExtra("type");
        // The record id is appended to the request path in loadDetail.
        voucherId = getIntent().getStringExtra("id");
        // When true the finish button is shown; otherwise it is made invisible rather than gone,
        // so the layout keeps its space.
        boolean isFinish = getIntent().getBooleanExtra("isFinish", false);

        TextView tvFinish = findViewById(R.id.tv_wancheng);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvTips = findViewById(R.id.tv_tip);

        if (isFinish){
            tvFinish.setVisibility(View.VISIBLE);
        }else{
            tvFinish.setVisibility(View.INVISIBLE);
        }

        if ("15".equals(type) || "16".equals(type)) {
            // 可转卖
            tvTitle.setText("转卖详情");
            tvTips.setVisibility(View.VISIBLE);
        }else{
            tvTitle.setText("账单详情");
            tvTips.setVisibility(View.INVISIBLE);
        }

        ImageView ivType = findViewById(R.id.iv_type);
        TextView tvType = findViewById(R.id.tv_type);
        TextView tvMoney = findViewById(R.id.tv_money);
        ConstraintLayout clContent = findViewById(R.id.cl_content);
        // Hidden until a successful response has filled the header, so empty placeholders are not
        // shown.
        clContent.setVisibility(View.INVISIBLE);

        recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        DetailAdapter adapter = new DetailAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reloadDetail(KeyongXiangqingActivity.this);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                reloadDetail(KeyongXiangqingActivity.this);
            }
        });
        // Load more stays disabled, so in practice only the refresh listener starts requests; both
        // listeners go through reloadDetail.
        refreshLayout.setEnableLoadMore(false);

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200:
                        {
                            // Both finish calls are made because either gesture may have started
                            // the request. Refresh is then switched off, so the detail is loaded
                            // only once while this screen is open.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            refreshLayout.setEnableRefresh(false);

                            ((RequestBuilder) Glide.with(KeyongXiangqingActivity.this).load(iconUrl).placeholder(R.drawable.keyongyuexiangqi_zhuanzhang)).into(ivType);
                            tvType.setText(typeName);

                            String strForMoney;
                            // Positive amounts get a plus sign, e.g. "12.50" becomes "+12.50",
                            // while "-3" and "0" are shown unchanged. A non-numeric money makes
                            // parseDouble throw; the catch below absorbs it, so the adapter is not
                            // notified and clContent stays hidden.
                            if (Double.parseDouble(money) > 0){
                                strForMoney = "+" + money;
                            }else{
                                strForMoney =  money;
                            }

                            tvMoney.setText(strForMoney);

                            adapter.notifyDataSetChanged();
                            clContent.setVisibility(View.VISIBLE);

                            break;
                        }
                        // Status 201 is accepted but changes nothing on screen.
                        case 201:
                        {
                            break;
                        }
                        // The server reported an expired login: the request is marked failed and
                        // the login screen is opened on top of this one, which is not finished.
                        case 401:
                        {
                            AppUtils.showToast(KeyongXiangqingActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(KeyongXiangqingActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        }

                        // 404 comes from either network-failure callback, and 500 from a body code
                        // other than 200 or 401 or from a parse error; both show msg.obj as the
                        // toast text.
                        case 404:
                        {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(KeyongXiangqingActivity.this, msg.obj.toString());
                            break;
                        }
                        case 500:
                        {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(KeyongXiangqingActivity.this, msg.obj.toString());
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Triggers onRefresh once the handler exists, which starts the first load.
        refreshLayout.autoRefresh();

    }

    /**
     * Static entry point used by both refresh listeners; it only forwards to loadDetail on the
     * given activity.
     */
    public static void reloadDetail(KeyongXiangqingActivity activity) {
        activity.loadDetail();
    }

    /**
     * Sends a GET with the token header for the current voucherId and turns each outcome into one
     * message for messageHandler. The response fields are written here and read later when the
     * handler runs.
     */
    public final void loadDetail() {
        AsyncHttpClient client = new AsyncHttpClient();

        client.addHeader("token", AppUtils.token);
        String strUrl = "https://service.example/api/voucher/detail/" + voucherId;
        client.get( strUrl , null, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(i, headers, responseString, throwable);
                        Message msg = Message.obtain();
                        msg.what = 404;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                        try {
                            // Only code 200 inside the JSON body counts as success; the HTTP
                            // status passed to this callback is not checked.
                            if (jsonObject.optInt("code") == 200) {
                                // If data is missing, the next line throws and the catch turns
                                // that into a 500 message.
                                JSONObject data = jsonObject.optJSONObject("data");

                                iconUrl = data.optString("icon");
                                typeName = data.optString("typeName");
                                money = data.optString("money");

                                // Cleared before refilling so that a repeated load does not append
                                // duplicate rows; a missing list leaves the table empty.
                                items.clear();
                                JSONArray list = data.optJSONArray("list");
                                if (list != null) {
                                    for (int n = 0; n < list.length(); n++) {
                                        JSONObject itemObject = list.optJSONObject(n);
                                        BankCard bankCard = new BankCard();
                                        bankCard.key = itemObject.optString("key");
                                        bankCard.value = itemObject.optString("value");

                                        items.add(bankCard);
                                    }
                                }

                                Message msg = Message.obtain();
                                msg.what = 200;
                                messageHandler.sendMessage(msg);
                            } else {

                                // Any other body code becomes either 401 or 500 and carries the
                                // server's message text; only the 500 path uses that text for its
                                // toast.
                                Message msg = null;
                                if (jsonObject.optInt("code") == 401) {
                                    String message = jsonObject.optString("message");
                                    msg = Message.obtain();
                                    msg.what = 401;
                                    msg.obj = message;
                                    messageHandler.sendMessage(msg);
                                }else{
                                    String message = jsonObject.optString("message");
                                    msg = Message.obtain();
                                    msg.what = 500;
                                    msg.obj = message;
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        }catch(Exception e){
                            // Exceptions while reading the body are reported as 500 with the
                            // generic retry text.
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                            messageHandler.sendMessage(msg);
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
                }
        );
    }

    /**
     * Click handler for the layout's buttons, selected by view id.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                // Opens the home screen and then sets the application's mainTab to 3. With no
                // break, control continues into the return case, so this activity also finishes.
                case R.id.tv_wancheng: {
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    MyApplication myApp = (MyApplication) getApplication();
                    myApp.mainTab = 3;
                }
                case R.id.tv_return: {
                    finish();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the activity's items list to rows. It keeps no copy of its own, so
     * notifyDataSetChanged must follow any change to items.
     */
    public class DetailAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DetailViewHolder viewHolder = (DetailViewHolder) holder;
            try {
                BankCard bankCard = items.get(position);
                viewHolder.leftText.setText(bankCard.key);
                viewHolder.rightText.setText(bankCard.value);
                // Rows of resale records (type 15 or 16) get colorBlack5 labels and all others get
                // colorBlack4; the type is read through getType on every bind.
                if ("15".equals(getType(KeyongXiangqingActivity.this)) || "16".equals(getType(KeyongXiangqingActivity.this))){
                    viewHolder.leftText.setTextColor(getResources().getColor(R.color.colorBlack5));
                }else{
                    viewHolder.leftText.setTextColor(getResources().getColor(R.color.colorBlack4));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_keyong_xiangqing, viewGroup, false);
            return new DetailViewHolder(view);
        }

        public class DetailViewHolder extends RecyclerView.ViewHolder {

            public TextView leftText;
            public TextView rightText;

            public DetailViewHolder(View view) {
                super(view);
                leftText = view.findViewById(R.id.tv_text_left);
                rightText = view.findViewById(R.id.tv_text_right);
            }
        }
    }

    /**
     * Static accessor for the activity's type; returns null when the launching intent had no
     * "type" extra.
     */
    public static String getType(KeyongXiangqingActivity activity){
        return activity.type;
    }

}
