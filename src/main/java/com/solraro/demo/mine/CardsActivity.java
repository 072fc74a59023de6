/*
 * Shows a membership card above a paged list of coupons, split into three status tabs. A
 * pull-to-refresh, a tab click or a load-more calls loadCoupons, which sends the current status,
 * page and pageSize. Its response callback fills the shared coupons list and card fields, advances
 * or resets page, and posts a code to handler. The handler then finishes the refresh animation and
 * redraws the card, the empty view and CouponAdapter, or shows a toast or opens the login screen.
 * page and hasNextPage must be reset before a fresh load so the old list is replaced rather than
 * appended to.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.entity.CouponInfo;
import app.callbacks.CardsGoHomeClickListener;
import app.callbacks.GoHotelClickListener;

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

public class CardsActivity extends AppCompatActivity {

    /**
     * Receives codes 200, 401, 404 and 500 from the request callbacks and applies them to the
     * views; it is created in onCreate before the first load starts.
     */
    public Handler handler;
    public RefreshLayout refreshLayout;
    public TextView tabUnused, tabUsed, tabExpired, indicatorUnused, indicatorUsed, indicatorExpired;
    /**
     * status is the tab sent to the server (0, 1 or 2, set in onclick), page is the next page to
     * request, and pageSize is how many items each request asks for.
     */
    public int status = 0, page = 1, pageSize = 20;

    /**
     * While true, a successful response adds to coupons instead of replacing them; it comes from
     * the server's hasNextPage flag and is set back to false before every fresh load.
     */
    public Boolean hasNextPage = false;

    /**
     * Backing list for CouponAdapter, filled in the response callback; the list on screen is only
     * redrawn when the 200 message calls notifyDataSetChanged.
     */
    public ArrayList<CouponInfo> coupons = new ArrayList<>();

    /**
     * Card image URL, card number text and card text color, copied from the response data object
     * on each successful load.
     */
    public String background, cardNumber, cardColor;

    public RecyclerView recyclerView;
    public NestedScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        ImageView image = (ImageView) findViewById(R.id.iv_img);
        TextView tvNumber = (TextView) findViewById(R.id.tv_number);
        ConstraintLayout clCard = (ConstraintLayout) findViewById(R.id.cl_card);

        tabUnused = (TextView) findViewById(R.id.tv_weishiyong);
        tabUsed = (TextView) findViewById(R.id.tv_yishiyong);
        tabExpired = (TextView) findViewById(R.id.tv_yishixiao);

        indicatorUnused = (TextView) findViewById(R.id.tv_weishiyong_bottom);
        indicatorUsed = (TextView) findViewById(R.id.tv_yishiyong_bottom);
        indicatorExpired = (TextView) findViewById(R.id.tv_yishixiao_bottom);

        LinearLayout mNoData = (LinearLayout) findViewById(R.id.ll_no_data);
        scrollView = (NestedScrollView) findViewById(R.id.ns_scrollview);
        // Stays hidden until a 200 message makes it visible, so nothing is shown before the first
        // successful load.
        scrollView.setVisibility(View.INVISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);   //初始化线性布局管理器
        recyclerView.setLayoutManager(linearLayoutManager);     //recyclerview设置布局管理器
        CouponAdapter adapter = new CouponAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        //下拉刷新与加载更多
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // With page at 1 and hasNextPage false, the next successful response clears
                // coupons and the list starts again from the first page.
                page = 1;
                hasNextPage = false;
                loadCoupons();
            }
        });
        // Load more is switched off right after this, and the response callback turns it on only
        // when the server reports another page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Requests the page already advanced by the previous success; hasNextPage is still
                // true, so the new items are appended.
                reload(CardsActivity.this);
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
                            // Both finish calls are made because the same message answers both a
                            // pull-to-refresh and a load-more.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            // optString gives the text null for a JSON null, so that string is
                            // treated like an empty one and the card area is hidden.
                            if (TextUtils.isEmpty(background) || background.equals("null")) {
                                clCard.setVisibility(View.GONE);
                            } else {
                                com.bumptech.glide.Glide.with(CardsActivity.this).load(background).into(image);
                                tvNumber.setText(cardNumber);
                                // If cardColor is not a valid color string, parseColor throws, and
                                // the catch below skips the rest of this case, including the list
                                // update.
                                tvNumber.setTextColor(Color.parseColor(cardColor));
                                clCard.setVisibility(View.VISIBLE);
                            }
                            // An empty result after a success shows the no-data view; the adapter
                            // is still notified below so old rows disappear.
                            if (coupons.size() > 0) {
                                mNoData.setVisibility(View.GONE);
                            } else {
                                mNoData.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // msg.obj carries the fixed timeout text set by the failure callbacks.
                            AppUtils.showToast(CardsActivity.this, msg.obj.toString());
                            break;
                        case 401:
                            AppUtils.showToast(CardsActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // 跳转到登录页面，重新登录
                            Intent intent = new Intent(CardsActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 500:// 请求失败
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // msg.obj holds the server's message field, or the fixed text when
                            // parsing threw.
                            AppUtils.showToast(CardsActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // Fires onRefresh, which starts the first load; it comes after the handler is assigned
        // because every response posts to it.
        refreshLayout.autoRefresh();
    }

    /**
     * Handles the back button and the three tabs. Each tab sets status, resets paging and starts a
     * load, then clears all tab styles and highlights its own; the load's result arrives later
     * through handler.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_return:
                    setResult(3, new Intent());
                    finish();
                    break;
                case R.id.tv_weishiyong:
                    status = 0;
                    page = 1;
                    hasNextPage = false;
                    loadCoupons();
                    resetTabs();
                    tabUnused.setTextColor(getResources().getColor(R.color.colorBlue));
                    indicatorUnused.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_yishiyong:
                    status = 1;
                    page = 1;
                    hasNextPage = false;
                    loadCoupons();
                    resetTabs();
                    tabUsed.setTextColor(getResources().getColor(R.color.colorBlue));
                    indicatorUsed.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_yishixiao:
                    status = 2;
                    page = 1;
                    hasNextPage = false;
                    loadCoupons();
                    resetTabs();
                    tabExpired.setTextColor(getResources().getColor(R.color.colorBlue));
                    indicatorExpired.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Static wrapper used by the load-more listener; it keeps the current status, page and
     * hasNextPage.
     */
    public static void reload(CardsActivity cardsActivity) {
        cardsActivity.loadCoupons();
    }
    //加载优惠券列表
    public final void loadCoupons() {
        // Fetches one page of coupons for the current status. Network failures post 404; a body
        // code of 200 updates the fields and posts 200; 401 posts 401; any other code, or an
        // exception while parsing, posts 500.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("status", "" + status);
        params.add("page", "" + page);
        params.add("pageSize", "" + pageSize);
        client.get("https://app.service.example/api/coupon/user", params, new JsonHttpResponseHandler(){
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
                    Message message = Message.obtain();
                    // The HTTP call itself succeeded, so the outcome is decided by the code field
                    // inside the JSON body.
                    if (response.optInt("code") == 200) {// 请求成功
                        JSONObject data = response.optJSONObject("data");
                        // A missing data object leaves data null. This call then throws, and the
                        // catch posts 500 before the list is cleared.
                        JSONArray list = data.optJSONArray("list");
                        // Example: a fresh load clears the list and adds 20 items, and the server
                        // reports a next page; load-more then asks for page 2 and adds its 20
                        // items to the same list, giving 40.
                        if (!hasNextPage)
                            coupons.clear();
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.optJSONObject(i);
                                CouponInfo info = new CouponInfo();
                                // Values are copied as they arrive: startTime goes into title,
                                // endTime into note and the coupon status into expireTime, and the
                                // adapter reads them back under those names.
                                info.couponId = item.optLong("id");
                                info.prefix = item.optString("name");
                                info.remark = item.optString("remark");
                                info.amount = item.optString("value");
                                info.title = item.optString("startTime");
                                info.note = item.optString("endTime");
                                info.expireTime = item.optLong("status");
                                info.type = item.optLong("type");
                                coupons.add(info);
                            }
                        }

                        background = data.optString("background");//卡背景图
                        cardNumber = data.optString("no");//卡号
                        cardColor = data.optString("color");//卡字体颜色
                        hasNextPage = data.optBoolean("hasNextPage");//是否有下一页
                        // Example: page 1 returns hasNextPage true, so page becomes 2 and load
                        // more is enabled; when a later page returns false, page goes back to 1
                        // and load more is disabled.
                        if (hasNextPage) {// 下一页存在
                            page = page + 1;// 下一页标识
                            refreshLayout.setEnableLoadMore(true);// 可以加载更多
                        } else {// 下一页不存在
                            page = 1;// 下一页标识
                            refreshLayout.setEnableLoadMore(false);// 不可以加载更多
                        }

                        // The code is set only after every field above has been updated; an
                        // exception before this point ends in the catch instead.
                        message.what = 200;
                    }
                    else if (response.optInt("code") == 401) {// 登录信息失效
                        String data = response.optString("message");
                        message.what = 401;
                        message.obj = data;
                    }
                    else {// 请求失败
                        String data = response.optString("message");
                        message.what = 500;
                        message.obj = data;
                    }
                    // One send covers the 200, 401 and 500 branches, since each branch only sets
                    // what and obj.
                    handler.sendMessage(message);
                }
                //解析出现问题
                catch (Exception ex) {
                    // Any exception while parsing, including a missing data object, ends as a 500
                    // with the fixed timeout text.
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

    /**
     * Sets all three tabs back to black text with hidden indicators, so the caller can then
     * highlight just one.
     */
    public final void resetTabs() {
        tabUnused.setTextColor(getResources().getColor(R.color.colorBlack));
        tabUsed.setTextColor(getResources().getColor(R.color.colorBlack));
        tabExpired.setTextColor(getResources().getColor(R.color.colorBlack));
        indicatorUnused.setVisibility(View.INVISIBLE);
        indicatorUsed.setVisibility(View.INVISIBLE);
        indicatorExpired.setVisibility(View.INVISIBLE);
    }

    //适配器
    public class CouponAdapter extends RecyclerView.Adapter {
        /**
         * Reference to the enclosing activity, held by the adapter instance that is passed to the
         * click listeners.
         */
        public CardsActivity activity = CardsActivity.this;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates item_cards with attachToRoot false, because RecyclerView attaches the row
            // itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cards, viewGroup, false);
            CouponViewHolder holder = new CouponViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Reads the shared coupons list by position, so rows match the data only after
            // notifyDataSetChanged has run for the latest change.
            CouponViewHolder holder = (CouponViewHolder) viewHolder;
            try {
                CouponInfo info = coupons.get(position);
                holder.title.setText(info.prefix);
                holder.note.setText(info.remark);
                // Builds the validity line from the start time stored in title and the end time
                // stored in note.
                holder.limitDate.setText("限" + info.title + "至" + info.note + "使用");
                // expireTime holds the coupon status: 0 means unused and shows the use button,
                // while any other value hides it.
                if (info.expireTime == 0) {
                    holder.expiredLabel.setVisibility(View.INVISIBLE);
                    holder.useButton.setVisibility(View.VISIBLE);
                    // Type 3 gets a GoHotelClickListener and every other type gets a
                    // CardsGoHomeClickListener; both are built with this adapter.
                    if (info.type == 3) {
                        holder.useButton.setOnClickListener(new GoHotelClickListener(this));
                    } else {
                        holder.useButton.setOnClickListener(new CardsGoHomeClickListener(this));
                    }
                } else {// 已使用1，已失效2
                    // Status 1 hides the expired label; 2 or any other nonzero value shows it.
                    if (info.expireTime == 1) {
                        holder.expiredLabel.setVisibility(View.INVISIBLE);
                    } else {
                        holder.expiredLabel.setVisibility(View.VISIBLE);
                    }
                    holder.useButton.setVisibility(View.INVISIBLE);
                }
                holder.number.setText(info.amount);
                // Type 2 amounts are shown with the percent label, and every other type with the
                // rmb label.
                if (info.type == 2) {
                    holder.percent.setVisibility(View.VISIBLE);
                    holder.rmb.setVisibility(View.GONE);
                } else {
                    holder.percent.setVisibility(View.GONE);
                    holder.rmb.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return coupons.size();
        }
        //优惠券列表项
        public class CouponViewHolder extends RecyclerView.ViewHolder {
            /**
             * Views of one item_cards row, looked up once per holder so binding a row needs no
             * further lookups.
             */
            public TextView title, note, limitDate, number, percent, rmb, useButton, expiredLabel;
            public  CouponViewHolder(View v) {
                super(v);
                title = (TextView) v.findViewById(R.id.tv_title);
                note = (TextView) v.findViewById(R.id.tv_note);
                limitDate = (TextView) v.findViewById(R.id.tv_limitdate);
                number = (TextView) v.findViewById(R.id.tv_number);
                percent = (TextView) v.findViewById(R.id.tv_percent);
                rmb = (TextView) v.findViewById(R.id.tv_rmb);
                useButton = (TextView) v.findViewById(R.id.tv_qushiyong);
                expiredLabel = (TextView) v.findViewById(R.id.tv_yishixiao);
            }
        }
    }
}
