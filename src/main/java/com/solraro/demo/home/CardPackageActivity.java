/*
 * Shows the user's coupons in a paged, pull-to-refresh list and marks each one usable or not
 * against an order amount and month count supplied by the caller. loadCoupons requests one page
 * using the current status, type, page and pageSize. Its network callback fills coupons, updates
 * the paging state and posts a result code to handler. handleMessage ends the refresh or load-more
 * animation, redraws the list, shows an error toast, or opens the login screen on 401.
 * Pull-to-refresh resets to page one before loading, while load-more simply requests the next
 * page. onCreate assigns handler before calling autoRefresh, because every callback path posts to
 * it.
 */
package com.solraro.demo.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.entity.CouponInfo;
import app.home.CouponSelectListener;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
卡包
 */

public class CardPackageActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    /**
     * Sent as the status query parameter; nothing in this class changes it from 0.
     */
    public int status = 0;
    public String couponType;
    public String amount;
    /**
     * Compared against each coupon's minMonths when a row is bound.
     */
    public long month; //月卡数

    /**
     * page is the next page to request. A refresh resets it to 1, and so does a response that
     * reports no further pages.
     */
    public int page = 1, pageSize = 20;
    /**
     * False makes the next successful response replace the list; true makes it append. It is set
     * from each successful response.
     */
    public Boolean hasNextPage = false;
    /**
     * Filled inside the network callback and read by the adapter; the adapter is told about
     * changes only when handler receives message 200.
     */
    public ArrayList<CouponInfo> coupons = new ArrayList<>();

    /**
     * Turns network results into UI updates; the codes are 200 for success, 401 for an expired
     * login, 500 for a server error or parse failure, and 404 for an HTTP failure.
     */
    public Handler handler;

    /**
     * Each call produces exactly one handler message. A code of 200 gives 200, a code of 401 gives
     * 401, any other code gives 500 with the server's message, an exception while parsing gives
     * 500, and either HTTP failure overload gives 404.
     */
    public final void loadCoupons() {
        String url = "https://app.example/api/coupon/user";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("token", AppUtils.token);
        params.add("status", status + "");
        params.add("type", couponType);
        params.add("page", page + "");
        params.add("pageSize", pageSize+ "");
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        // If "data" is missing, this line throws a NullPointerException, which the
                        // catch below reports as 500.
                        JSONArray list = data.optJSONArray("list");
                        // The list is cleared only after a code 200 with data arrives, so a failed
                        // reload keeps the old rows on screen.
                        if(!hasNextPage){
                            coupons.clear();
                        }
                        // A missing list adds no rows, but paging state is still updated from
                        // hasNextPage.
                        if(list != null){
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject info = list.optJSONObject(i);
                                CouponInfo couponInfo = new CouponInfo();
                                // JSON "startTime" and "endTime" are stored in title and note,
                                // which the adapter shows as the validity range, and "status" is
                                // stored in expireTime. moneyLower falls back to "0" when the key
                                // is absent, so the adapter's numeric parse still has a number.
                                couponInfo.couponId = info.optLong("id");
                                couponInfo.prefix = info.optString("name");
                                couponInfo.remark = info.optString("remark");
                                couponInfo.amount = info.optString("value");
                                couponInfo.title = info.optString("startTime");
                                couponInfo.note = info.optString("endTime");
                                couponInfo.expireTime = info.optLong("status");
                                couponInfo.type = info.optLong("type");
                                couponInfo.minAmount= info.optString("moneyLower", "0");
                                couponInfo.minMonths = info.optInt("monthLower");
                                coupons.add(couponInfo);
                            }
                        }

                        // For example, a first page with hasNextPage true sets page to 2 and
                        // enables load-more. A last page sets page back to 1 and disables
                        // load-more, and because hasNextPage is then false, the next load clears
                        // the list.
                        hasNextPage = data.optBoolean("hasNextPage");
                        if(hasNextPage) {
                            page += 1;
                            refreshLayout.setEnableLoadMore(true);
                        }else{
                            page = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }

                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else {
                        // The server message is attached, but the handler's 401 case shows its own
                        // fixed text instead.
                        if (response.optInt("code") == 401) {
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
                    }
                } catch (Exception e) {
                    // Any parse exception is reported with the same fixed text that the HTTP
                    // failures use.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            // One overload receives JSON error bodies and the other non-JSON bodies. Both post 404
            // whatever the HTTP status code was.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_package);
        AppUtils.setStatusBar(CardPackageActivity.this, true, R.color.colorWhite);

        //设置状态栏背景为透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Parsed with Double.parseDouble on every bind, so it must be a numeric string. Without
        // the extra the order amount counts as 0.
        amount = getIntent().hasExtra("jine") ? getIntent().getStringExtra("jine") : "0";
        // With the default of 0, any coupon with a minMonths above 0 is shown as not usable.
        month = getIntent().getLongExtra("month",0);
        // Sent as the type query parameter on every page request.
        couponType = getIntent().getStringExtra("type");

        recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter reads coupons directly, so it only needs notifyDataSetChanged after each
        // successful load.
        CouponAdapter couponAdapter = new CouponAdapter();
        recyclerView.setAdapter(couponAdapter);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Clearing hasNextPage here makes the next successful response drop the old rows before
        // adding page one.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                page = 1;
                hasNextPage = false;
                loadCoupons();
            }
        });
        // Requests the page that the previous successful load already advanced to.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadCoupons();
            }
        });
        // Stays disabled until a response reports hasNextPage.
        refreshLayout.setEnableLoadMore(false);

        // The no-argument constructor binds to this thread's looper, the main thread here, so
        // handleMessage updates views on the UI thread.
        handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    switch (msg.what){
                        // Both finish calls are made because the message does not say whether a
                        // refresh or a load-more started the request.
                        case 200:
                            refreshLayout.finishRefresh(true);  //刷新成功
                            refreshLayout.finishLoadMore(true);
                            couponAdapter.notifyDataSetChanged();
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(CardPackageActivity.this,msg.obj.toString());
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(CardPackageActivity.this,msg.obj.toString());
                            break;
                        // The login screen opens on top of this one, which stays in the back
                        // stack.
                        case 401:
                            AppUtils.showToast(CardPackageActivity.this,"登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            //跳转到登录页面
                            Intent intent = new Intent(CardPackageActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs the refresh animation and calls onRefresh, which starts the first load.
        refreshLayout.autoRefresh();
    }

    /**
     * tv_bushiyong closes the screen with result code 11 and an empty intent. tv_return closes it
     * without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()){
                case R.id.tv_bushiyong:
                    Intent intent = new Intent();
                    setResult(11, intent);
                    finish();
                    break;
                case R.id.tv_return:
                    finish();
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds coupons rows to item_card_package views and reads the activity's amount and month
     * fields to decide whether each row can be used.
     */
    public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * Gives code holding this adapter a reference to the enclosing activity.
         */
        public CardPackageActivity activity = CardPackageActivity.this;
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_package,parent,false);
            return new CouponViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CouponViewHolder cardHolder = (CouponViewHolder) holder;
            CouponInfo info = coupons.get(position);
            cardHolder.title.setText(info.prefix);
            cardHolder.note.setText(info.remark);
            // The date line is built from the startTime and endTime strings that the loader stored
            // in title and note.
            String date = "限" + info.title + "至" + info.note + "使用";
            cardHolder.limitDate.setText(date);
            cardHolder.number.setText(info.amount);

            // 判断哪种类型
            long couponType = info.type;
            // Type 2 shows the percent sign and hides the currency mark; any other type, including
            // 0 when the key was missing, does the reverse.
            if(couponType == 2){
                cardHolder.getPercent().setVisibility(View.VISIBLE);
                cardHolder.getRmb().setVisibility(View.GONE);
            }else{
                cardHolder.getPercent().setVisibility(View.GONE);
                cardHolder.getRmb().setVisibility(View.VISIBLE);
            }

            // 判断 去使用 按钮 是否可以点击
            if(Double.parseDouble(info.minAmount) > Double.parseDouble(amount)|| info.minMonths > month){   // 小于才可用
                // Both branches set the state explicitly because holders are recycled, and a
                // disabled state from an earlier row would otherwise carry over.
                cardHolder.getGoUse().setEnabled(false);
            }else{
                cardHolder.getGoUse().setEnabled(true);
            }

            // The whole item gets a click listener whatever goUse's enabled state is; the listener
            // receives this adapter and the row's CouponInfo.
            cardHolder.itemLayout.setOnClickListener(new CouponSelectListener(this, info));
        }

        @Override
        public int getItemCount() {
            return coupons.size();
        }

        /**
         * Looks up every row view once when the holder is created, so binding only sets text and
         * visibility.
         */
        public class CouponViewHolder extends RecyclerView.ViewHolder {
            public TextView title, note, limitDate, number, rmb, percent, goUse;
            public ConstraintLayout itemLayout;

            public CouponViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_title);
                note = itemView.findViewById(R.id.tv_note);
                limitDate = itemView.findViewById(R.id.tv_limitdate);
                number  = itemView.findViewById(R.id.tv_number);
                rmb = itemView.findViewById(R.id.tv_rmb);
                percent = itemView.findViewById(R.id.tv_percent);
                goUse = itemView.findViewById(R.id.tv_qushiyong);
                itemLayout = itemView.findViewById(R.id.cl_item);
            }

            public TextView getPercent() {
                return percent;
            }

            public TextView getRmb() {
                return rmb;
            }

            public TextView getGoUse() {
                return goUse;
            }
        }
    }
}
