/*
 * Shows the user's coupons as a paged list and marks each card as usable or not from its status.
 * fetchCoupons sends the token, status, page and page size as a GET request. It parses the reply
 * into cards, advances or resets pageNum and the load-more switch, then posts a code to
 * messageHandler. The handler finishes the refresh indicators, toggles the empty view and redraws
 * CardsAdapter. Refresh resets pageNum and hasNextPage before fetching, while load-more fetches
 * with the cursor the last reply left; a usable card's button gets a click listener chosen by its
 * type.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.callbacks.HomeNavigateClickListener;
import app.callbacks.WeishiyongGoHomeClickListener;
import app.entity.CouponInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeishiyongCardsActivity extends AppCompatActivity {

    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public NestedScrollView scrollView;

    /**
     * Rows for CardsAdapter; a first-page reply replaces them and later pages append to them.
     */
    public ArrayList<CouponInfo> cards = new ArrayList<>();

    /**
     * Sent as the status query parameter; no code in this class changes it from 0.
     */
    public int status = 0;
    /**
     * pageNum is the next page to ask for; hasNextPage false makes the next successful reply clear
     * cards first.
     */
    public int pageNum = 1;
    public int pageSize = 20;
    public Boolean hasNextPage = false;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weishiyong_cards);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        LinearLayout ll_no_data = findViewById(R.id.ll_no_data);

        recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(WeishiyongCardsActivity.this);
        recyclerView.setLayoutManager(layoutManager);

        CardsAdapter adapter = new CardsAdapter();
        recyclerView.setAdapter(adapter);

        scrollView = findViewById(R.id.ns_scrollview);
        // Hidden until the first code-200 message, so the empty state does not flash during the
        // first load.
        scrollView.setVisibility(View.INVISIBLE);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Resetting both fields makes the reply replace cards, starting from page 1.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                pageNum = 1;
                hasNextPage = false;
                fetchCoupons();
            }
        });
        // By the time load-more is possible, the previous reply has already moved pageNum to the
        // next page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore(WeishiyongCardsActivity.this);
            }
        });
        // Enabled only after a reply reports hasNextPage true.
        refreshLayout.setEnableLoadMore(false);

        // Turns response codes into UI: 200 success, 401 expired session leading to login, 404
        // request failure, 500 server error or parse failure. The 200, 401, 404 and 500 branches
        // finish both indicators, marking them successful only on 200.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                try {
                    switch (msg.what) {

                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);

                            // Empty view follows the list size after the reply, e.g. zero coupons
                            // on page 1 shows it.
                            if (cards.size() > 0) {
                                ll_no_data.setVisibility(View.GONE);
                            } else {
                                ll_no_data.setVisibility(View.VISIBLE);
                            }

                            adapter.notifyDataSetChanged();

                            scrollView.setVisibility(View.VISIBLE);
                            break;

                        case 401:
                            // A fixed expiry text is shown; the server message in msg.obj is not
                            // used.
                            AppUtils.showToast(WeishiyongCardsActivity.this, "登录信息已失效，请重新登录");

                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            Intent intent1 = new Intent(WeishiyongCardsActivity.this, LoginActivity.class);
                            startActivity(intent1);

                            break;

                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            AppUtils.showToast(WeishiyongCardsActivity.this, msg.obj.toString());

                            break;

                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            AppUtils.showToast(WeishiyongCardsActivity.this, msg.obj.toString());

                            break;

                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // 先刷新
        refreshLayout.autoRefresh();
    }

    /**
     * Assigned in onCreate before autoRefresh, because every HTTP callback posts to it.
     */
    public Handler messageHandler;

    /// 加载更多
    public static void loadMore(WeishiyongCardsActivity wa) {
        /// 请求加载更多数据
        wa.fetchCoupons();
    }

    /**
     * Reads pageNum and hasNextPage again when the reply arrives, so the cursor at that moment
     * decides whether cards is cleared.
     */
    public final void fetchCoupons() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("token", AppUtils.token);

        StringBuilder temp = new StringBuilder();
        // The empty appends only turn the ints into decimal strings, e.g. status 0 is sent as "0"
        // and pageNum 3 as "3".
        params.add("status", temp.append("").append(status).append("").toString());
        temp = new StringBuilder();
        params.add("page", temp.append("").append(pageNum).append("").toString());
        temp = new StringBuilder();
        params.add("pageSize", temp.append("").append(pageSize).toString());


        // Both onFailure overloads report 404 with the same fixed text.
        client.get("https://app.example/api/coupon/user", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    int code = response.optInt("code");

                    if (code == 200) {   ///请求成功

                        JSONObject data = response.optJSONObject("data");

                        // Clears only for a first-page reply that has a data object.
                        if (!hasNextPage && data != null) {
                            cards.clear();
                        }

                        JSONArray list = data.optJSONArray("list");

                        if (list != null) {

                            for (int j = 0; j < list.length(); j++) {

                                JSONObject item = list.optJSONObject(j);

                                CouponInfo item_bean = new CouponInfo();

                                // JSON keys map onto CouponInfo fields as they stand: startTime
                                // goes into title, endTime into note and status into expireTime,
                                // and the adapter reads them back in that sense.
                                item_bean.couponId = item.optLong("id");
                                item_bean.prefix = item.optString("name");
                                item_bean.remark = item.optString("remark");
                                item_bean.amount = item.optString("value");
                                item_bean.title = item.optString("startTime");
                                item_bean.note = item.optString("endTime");
                                item_bean.expireTime = item.optLong("status");
                                item_bean.type = item.optLong("type");

                                cards.add(item_bean);
                            }
                        }

                        /// 解析更多
                        hasNextPage = data.optBoolean("hasNextPage");

                        // Example with three pages: page 1 sets pageNum to 2 and enables
                        // load-more; page 3 reports false, so pageNum returns to 1 and load-more
                        // is switched off.
                        if (hasNextPage) {
                            /// 列表加1
                            pageNum++;
                            /// 开启打开更多
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            /// 关闭加载更多
                            pageNum = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }

                        // The list and cursor are updated before this message; the view work waits
                        // for the handler.
                        Message message = Message.obtain();
                        message.what = 200;
                        messageHandler.sendMessage(message);

                    } else if (code == 401) {   /// session过期

                        String msg = response.optString("message");

                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        messageHandler.sendMessage(message);

                    } else { ///请求失败

                        String msg = response.optString("message");

                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        messageHandler.sendMessage(message);
                    }

                } catch (Exception ex) {


                    // Parse exceptions, such as a null data object, are reported as 500 with the
                    // fixed timeout text.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(message);

                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }

        });

    }

    /**
     * Binds cards into item_cards rows. It reads cards directly on each call, so it relies on the
     * handler calling notifyDataSetChanged after each change.
     */
    public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardHolder> {
        /**
         * Public reference to the enclosing activity, reachable from anything handed this adapter,
         * such as the click listeners below.
         */
        public WeishiyongCardsActivity activity = WeishiyongCardsActivity.this;

        /**
         * Holds the eight text views of one coupon card; useTv and yishixiaoTv are shown or hidden
         * according to the card's status.
         */
        public class CardHolder extends RecyclerView.ViewHolder {

            public TextView titleTv;
            public TextView noteTv;

            public TextView limitDateTv;

            public TextView numberTv;

            public TextView rmbTv;

            public TextView percentTv;

            public TextView useTv;

            public TextView yishixiaoTv;

            public CardHolder(View itemView) {
                super(itemView);

                titleTv = itemView.findViewById(R.id.tv_title);
                noteTv = itemView.findViewById(R.id.tv_note);
                limitDateTv = itemView.findViewById(R.id.tv_limitdate);
                numberTv = itemView.findViewById(R.id.tv_number);
                rmbTv = itemView.findViewById(R.id.tv_rmb);
                percentTv = itemView.findViewById(R.id.tv_percent);
                useTv = itemView.findViewById(R.id.tv_qushiyong);
                yishixiaoTv = itemView.findViewById(R.id.tv_yishixiao);
            }

        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        @NonNull
        @Override
        public CardsAdapter.CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cards, parent, false);

            CardsAdapter.CardHolder holder = new CardsAdapter.CardHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull CardsAdapter.CardHolder holder, int position) {

            CouponInfo bean = cards.get(position);

            holder.titleTv.setText(bean.prefix);

            holder.noteTv.setText(bean.remark);

            // Validity line wraps the start time (title) and end time (note) in fixed text.
            holder.limitDateTv.setText("限" + bean.title + "至" + bean.note + "使用");

            // expireTime holds the coupon status. Status 0 shows useTv: type 3 gets
            // HomeNavigateClickListener and any other type WeishiyongGoHomeClickListener. Any
            // other status hides useTv, and yishixiaoTv appears for every status except 0 and 1.
            if (bean.expireTime == 0) {

                holder.useTv.setVisibility(View.VISIBLE);
                holder.yishixiaoTv.setVisibility(View.INVISIBLE);

                if (bean.type == 3) {

                    // The listener is built with the adapter, not the activity.
                    holder.useTv.setOnClickListener(new HomeNavigateClickListener(this));

                } else {

                    holder.useTv.setOnClickListener(new WeishiyongGoHomeClickListener(this));
                }

            } else {

                if (bean.expireTime == 1) {
                    holder.yishixiaoTv.setVisibility(View.INVISIBLE);
                } else {
                    holder.yishixiaoTv.setVisibility(View.VISIBLE);
                }

                holder.useTv.setVisibility(View.INVISIBLE);

            }

            holder.numberTv.setText(bean.amount);

            // Type 2 shows percentTv and hides rmbTv; every other type does the reverse.
            if (bean.type == 2) {

                holder.percentTv.setVisibility(View.VISIBLE);
                holder.rmbTv.setVisibility(View.GONE);
            } else {
                holder.percentTv.setVisibility(View.GONE);
                holder.rmbTv.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Only the return view is handled; it closes the screen.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {

                case R.id.tv_return:
                    finish();
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
