/*
 * Shows a paged list of the user's coupons whose status is 2 inside a pull-to-refresh layout.
 * autoRefresh at the end of onCreate fires onRefresh, which resets paging and calls loadCoupons;
 * load-more also calls loadCoupons. The HTTP callback fills the shared coupons list and updates
 * page and hasNextPage, then posts a code to messageHandler. The handler ends the refresh or
 * load-more animation, shows either the list or the empty view, and notifies CardsAdapter, which
 * reads coupons directly when binding rows.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.entity.CouponInfo;
import app.callbacks.YishixiaoCardsFirstHomeClickListener;
import app.callbacks.YishixiaoCardsSecondHomeClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YishixiaoCardsActivity extends AppCompatActivity {
    public Handler messageHandler;
    public RecyclerView recyclerView;
    public NestedScrollView scrollView;

    public RefreshLayout refreshLayout;
    /**
     * Sent as the "status" request parameter; nothing in this class changes it from 2.
     */
    public int status = 2;     //优惠券状态
    /**
     * The next page to request. It is reset to 1 on pull-to-refresh and when a response reports no
     * further page, and advanced by one when a response reports another page.
     */
    public int page = 1;
    public int pageSize = 20;
    /**
     * Doubles as the append/replace switch. When it is false as a response arrives, the list is
     * cleared before the new items are added. A refresh sets it to false so page 1 replaces the
     * list, and a response with more pages leaves it true so the next load appends.
     */
    public Boolean hasNextPage = false; //是否还有下一页
    /**
     * Filled by the HTTP callback and read by CardsAdapter; the adapter is told about changes only
     * when the handler's 200 branch calls notifyDataSetChanged.
     */
    public ArrayList<CouponInfo> coupons = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yishixiao_cards);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        LinearLayout llNodata = findViewById(R.id.ll_no_data);

        //列表开始
        recyclerView = (RecyclerView) this.findViewById(R.id.rv_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        CardsAdapter adapter = new CardsAdapter();
        recyclerView.setAdapter(adapter);
        //滚动视图开始
        scrollView = (NestedScrollView) this.findViewById(R.id.ns_scrollview);
        // Hidden until the first successful load, so an empty list is not shown before any data
        // has arrived.
        scrollView.setVisibility(View.INVISIBLE);
        //滚动视图结束

        refreshLayout = (RefreshLayout) this.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 1 and clears hasNextPage so the response
                // replaces the list rather than appending to it.
                page = 1;
                hasNextPage = false;
                loadCoupons();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadCoupons();
            }
        });
        // Load-more stays off until a response reports another page.
        refreshLayout.setEnableLoadMore(false);

        // Bound to the main looper because it is created in onCreate, so list and refresh-layout
        // updates run on the UI thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200:
                            // The class does not track whether a refresh or a load-more started
                            // the request, so both are finished on every outcome.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            if (coupons.size() > 0) {
                                llNodata.setVisibility(View.GONE);
                            } else {
                                llNodata.setVisibility(View.VISIBLE);
                            }

                            adapter.notifyDataSetChanged();
                            scrollView.setVisibility(View.VISIBLE);
                            break;

                        case 401:
                            AppUtils.showToast(YishixiaoCardsActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // On an expired session the re-login screen is opened while this one
                            // stays in the back stack.
                            Intent intent = new Intent(YishixiaoCardsActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;

                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(YishixiaoCardsActivity.this, msg.obj.toString());
                            break;

                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(YishixiaoCardsActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Called only after messageHandler exists, because the first load's callback posts to it.
        refreshLayout.autoRefresh();
    }

    //点击事件监听
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_return://返回
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 内部类
    public class CardsAdapter extends RecyclerView.Adapter {
        /**
         * The use-button listeners are constructed with this adapter, and this field gives code
         * holding the adapter a reference to the outer activity.
         */
        public YishixiaoCardsActivity activity = YishixiaoCardsActivity.this;
        @Override
        public int getItemCount() {
            return coupons.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CardViewHolder myViewHolder = (CardViewHolder) viewHolder;

            CouponInfo coupon = coupons.get(position);
            myViewHolder.titleView.setText(coupon.prefix);
            myViewHolder.noteView.setText(coupon.remark);
            // Builds the validity line from startTime, stored in title, and endTime, stored in
            // note. With start "A" and end "B" it reads 限A至B使用.
            myViewHolder.limitDateView.setText(HttpHelper.newBuilder("限").append(coupon.title).append("至").append(coupon.note).append("使用").toString());
            // expireTime holds the server's "status" field. Status 0 shows the use button and
            // hides the sold-out label, and the button's listener depends on whether the type is
            // 3. Status 1 hides both labels. Any other status shows only the sold-out label. Both
            // views get a visibility in every branch, so a recycled row cannot keep its previous
            // state.
            if (coupon.expireTime == 0) {
                myViewHolder.useView.setVisibility(View.VISIBLE);
                myViewHolder.soldOutView.setVisibility(View.INVISIBLE);
                if(coupon.type == 3) {
                    myViewHolder.useView.setOnClickListener(new YishixiaoCardsFirstHomeClickListener(this));
                } else {
                    myViewHolder.useView.setOnClickListener(new YishixiaoCardsSecondHomeClickListener(this));
                }
            } else {
                if (coupon.expireTime == 1) {
                    myViewHolder.soldOutView.setVisibility(View.INVISIBLE);
                } else {
                    myViewHolder.soldOutView.setVisibility(View.VISIBLE);
                }
                myViewHolder.useView.setVisibility(View.INVISIBLE);
            }
            myViewHolder.numberView.setText(coupon.amount);
            // Type 2 shows the percent sign after the amount; every other type shows the currency
            // sign instead.
            if (coupon.type == 2) {
                myViewHolder.percentView.setVisibility(View.VISIBLE);
                myViewHolder.rmbView.setVisibility(View.GONE);
            } else {
                myViewHolder.percentView.setVisibility(View.GONE);
                myViewHolder.rmbView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // 创建一个View，采用自定义的ViewHolder
            View view = HttpHelper.inflate(viewGroup, R.layout.item_cards, viewGroup, false);
            return new CardViewHolder(view);
        }

        /**
         * Looks up the row's views once when the holder is created, so binding only sets text and
         * visibility.
         */
        public class CardViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView noteView;
            public TextView limitDateView;
            public TextView rmbView;
            public TextView numberView;
            public TextView percentView;
            public TextView useView;
            public TextView soldOutView;

            public CardViewHolder(View v) {
                super(v);
                titleView = (TextView) v.findViewById(R.id.tv_title);
                noteView = (TextView) v.findViewById(R.id.tv_note);
                limitDateView = (TextView) v.findViewById(R.id.tv_limitdate);
                numberView = (TextView) v.findViewById(R.id.tv_number);
                rmbView = (TextView) v.findViewById(R.id.tv_rmb);
                percentView = (TextView) v.findViewById(R.id.tv_percent);
                useView = (TextView) v.findViewById(R.id.tv_qushiyong);
                soldOutView = (TextView) v.findViewById(R.id.tv_yishixiao);
            }
        }
    }


    //请求优惠券信息
    public final void loadCoupons() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The token is handed to HttpHelper.createParams together with the client, and the
        // returned params object is the one sent with the GET.
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);

        StringBuilder url = HttpHelper.newBuilder("");
        url = HttpHelper.appendParam(url, status, params, "status", "");
        url = HttpHelper.appendParam(url, page, params, "page", "");
        url = url.append(pageSize);
        params.add("pageSize", url.toString());

        client.get("https://app.service.example/api/coupon/user", params, new JsonHttpResponseHandler() {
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
                    Message msg;
                    if (response.optInt("code") == 200) {
                        // A missing "data" object makes the next line throw; the catch below
                        // reports that as code 500.
                        JSONObject data = response.optJSONObject("data");
                        JSONArray couponArray = data.optJSONArray("list");
                        // hasNextPage still holds the previous response's value, or false after a
                        // refresh. This decides whether the page replaces or extends the list.
                        if (!hasNextPage) {
                            coupons.clear();
                        }
                        // A missing "list" adds nothing, so after a cleared refresh the handler
                        // shows the empty view.
                        if (couponArray != null) {
                            for (int i = 0; i < couponArray.length(); i++) {
                                JSONObject obj = couponArray.optJSONObject(i);
                                CouponInfo coupon = new CouponInfo();

                                coupon.couponId = obj.optLong("id"); // 优惠券Id
                                coupon.prefix = obj.optString("name"); // 名称
                                coupon.remark = obj.optString("remark"); // 备注
                                coupon.amount = obj.optString("value"); // 优惠数值
                                coupon.title = obj.optString("startTime"); // 限制开始
                                coupon.note = obj.optString("endTime"); // 限制结束
                                // The server's status and type become expireTime and type, which
                                // drive the row's labels, currency sign and click listener in
                                // onBindViewHolder.
                                coupon.expireTime = obj.optLong("status"); // 优惠券状态
                                coupon.type = obj.optLong("type"); // 优惠券类型

                                coupons.add(coupon);
                            }
                        }

                        // For example, if page 1 returns hasNextPage true, page becomes 2 and
                        // load-more is enabled. If page 2 then returns false, page goes back to 1
                        // and load-more is disabled.
                        hasNextPage = data.optBoolean("hasNextPage");
                        if (hasNextPage) {
                            page++;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            page = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }

                        msg = Message.obtain();
                        msg.what = 200;
                        messageHandler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String error = response.optString("message");
                        msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = error;
                        messageHandler.sendMessage(msg);
                    } else {
                        String error = response.optString("message");
                        msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = error;
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception while parsing is reported as code 500 with the timeout text,
                    // which stops the refresh animation.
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
        });
    }
}
