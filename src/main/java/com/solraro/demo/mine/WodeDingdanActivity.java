/*
 * Shows the signed-in user's hotel orders in a paged list with pull-to-refresh. Each page is
 * fetched with a token header, and each JSON item becomes a BankCard row. loadOrders fills the
 * shared orders list and the paging fields, then posts a code (200, 401, 404 or 500) to the
 * handler built in onCreate. That handler ends the refresh or load-more animation, toggles the
 * empty view and redraws the adapter. Rows with status "0" run a countdown timer, and every
 * started timer is kept in countdownTimers so all can be cancelled when the list is replaced or
 * the screen is destroyed. onCreate must run before any load, because it creates the handler and
 * refreshLayout that the callbacks use.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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

import common.base.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.callbacks.OrderCountdownTimer;
import app.callbacks.OrderStatusClickListener;
import app.entity.BankCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WodeDingdanActivity extends AppCompatActivity {

    /**
     * Pull-to-refresh container: loadOrders switches its load-more option from the server's
     * hasNextPage flag, and the handler ends its animations.
     */
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public Handler handler;
    /**
     * Next page to request, starting at 1. It goes up by one after each page that reports more
     * pages and returns to 1 once the last page arrives; three pages load as 1, 2, 3 and leave it
     * at 1.
     */
    public int pageIndex = 1;
    public int pageSize = 20;
    /**
     * Whether the previous response reported another page. When false, the next successful
     * response replaces orders instead of appending to it, so refresh and onActivityResult set it
     * to false before loading.
     */
    public Boolean hasNextPage = false;
    /**
     * Rows shown by OrderListAdapter; loadOrders is the only place that fills or clears it.
     */
    public ArrayList<BankCard> orders = new ArrayList<>();
    /**
     * Every countdown timer started by onBindViewHolder, kept so they can all be cancelled
     * together when orders are replaced or the activity is destroyed.
     */
    public ArrayList<CountDownTimer> countdownTimers = new ArrayList<>();

    //订单列表
    public final void loadOrders() {
        //开始网络请求
        AsyncHttpClient client = new AsyncHttpClient();
        // The stored token goes in a header on each request; results reach the screen only through
        // handler messages, so the handler must already exist.
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        // Page and size are sent as string query parameters, e.g. page=2 and pageSize=20 on the
        // first load-more.
        params.add("page", "" + pageIndex);
        params.add("pageSize", "" + pageSize);
        String url = "https://backend.example/api/hotel/order";
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The code field in the body, not the HTTP status, picks the branch; a missing
                    // code reads as 0 and falls to the generic error branch.
                    int code = response.optInt("code");
                    if (code == 200) {
                        // A fresh load (first page, refresh or return from another screen) drops
                        // old rows and cancels their timers before adding the new page, so timers
                        // for discarded rows stop; a load-more appends instead.
                        if (hasNextPage == false) {
                            orders.clear();
                            for (int idx = 0; idx < countdownTimers.size(); idx++) {
                                CountDownTimer timer = countdownTimers.get(idx);
                                timer.cancel();
                            }
                            countdownTimers.clear();
                        }
                        //成功
                        JSONObject dataObj = response.optJSONObject("data");
                        // If the response has no data object, dataObj is null and this line
                        // throws, which the catch below reports as a 500 message.
                        JSONArray list = dataObj.optJSONArray("list");
                        if (list != null) {
                            for (int idx = 0; idx < list.length(); idx++) {
                                JSONObject object = list.optJSONObject(idx);
                                // Each item is copied field by field into a BankCard; optString
                                // returns an empty string for absent keys, so missing fields do
                                // not throw or leave nulls. The room type comes from the key
                                // roomtypeName.
                                BankCard order = new BankCard();
                                order.id = object.optString("id");
                                order.hotelName = object.optString("hotelName");
                                order.status = object.optString("status");
                                order.roomTypeName = object.optString("roomtypeName");
                                order.startTime = object.optString("startTime");
                                order.leaveTime = object.optString("leaveTime");
                                order.costTotal = object.optString("costTotal");
                                order.image = object.optString("image");
                                order.autoCancelTime = object.optString("autoCancelTime");
                                order.nowTime = object.optString("nowTime");
                                order.count = object.optString("count");
                                order.statusStr = object.optString("statusStr");
                                orders.add(order);
                            }
                        }
                        //是否还有下一页
                        hasNextPage = dataObj.optBoolean("hasNextPage");
                        // The flag drives both paging and the load-more switch: with more pages
                        // the index moves on and load-more is enabled; otherwise the index resets
                        // to 1 and load-more is turned off.
                        if (hasNextPage) {
                            pageIndex += 1;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            pageIndex = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }
                        // Success is signalled with what=200 and no payload; the handler reads
                        // orders directly.
                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else if (code == 401) {
                        // Code 401 forwards the server message, but the handler shows its own
                        // fixed text and opens LoginActivity.
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else {
                        // Any other server code becomes what=500 with the server's message, which
                        // the handler shows as a toast.
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Parsing failures, such as a missing data object, are reported as 500 with a
                    // fixed message instead of the server's.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This overload and the next both post what=404 with the same fixed message, so
                // any failed request stops the running animation and shows a toast.
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);

            }
        });
    }

    // 页面重新加载
    public static void reload(WodeDingdanActivity activity) {
        // Used as the load-more action. It does not reset paging, so it fetches pageIndex as the
        // last response left it and the rows are appended.
        activity.loadOrders();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from any started activity, whatever the request or result code, reloads from
        // page 1 and replaces the list.
        super.onActivityResult(requestCode, resultCode, data);
        pageIndex = 1;
        hasNextPage = false;
        loadOrders();
    }

    @Override
    protected void onDestroy() {
        // Cancels every running row timer before the activity is torn down.
        for (int idx = 0; idx < countdownTimers.size(); idx++) {
            countdownTimers.get(idx).cancel();
        }
        countdownTimers.clear();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wode_dingdan);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // ll_no_data is captured by the handler below and shown when orders is empty.
        LinearLayout ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        recyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // This single adapter instance is also used by the handler, which calls
        // notifyDataSetChanged on it.
        OrderListAdapter adapter = new OrderListAdapter();
        recyclerView.setAdapter(adapter);
        NestedScrollView ns_scrollview = (NestedScrollView) findViewById(R.id.ns_scrollview);
        // The scroll view stays hidden until the first successful load makes it visible.
        ns_scrollview.setVisibility(View.INVISIBLE);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh resets paging so that the response replaces the list from page
                // 1.
                pageIndex = 1;
                hasNextPage = false;
                loadOrders();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                reload(WodeDingdanActivity.this);
            }
        });
        // Load-more starts disabled and is enabled only by a response reporting hasNextPage.
        refreshLayout.setEnableLoadMore(false);

        // Created on the thread running onCreate, this handler receives every load result. Each
        // branch finishes both refresh and load-more, so whichever animation started the request
        // stops.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            // The empty view shows when no orders are loaded and hides otherwise.
                            if (orders.size() > 0) {
                                ll_no_data.setVisibility(View.GONE);
                            } else {
                                ll_no_data.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            ns_scrollview.setVisibility(View.VISIBLE);
                            break;
                        case 401:
                            AppUtils.showToast(WodeDingdanActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(WodeDingdanActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // For 404 and 500, msg.obj is always a string set by loadOrders.
                            AppUtils.showToast(WodeDingdanActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(WodeDingdanActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Fires the refresh listener, so the first page loads as soon as the screen opens.
        refreshLayout.autoRefresh();
    }

    //adapter
    public class OrderListAdapter extends RecyclerView.Adapter {
        public WodeDingdanActivity activity = WodeDingdanActivity.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates one order row without attaching it; RecyclerView adds it to the parent
            // itself.
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wode_dingdan, parent, false);
            return new OrderViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OrderViewHolder vh = (OrderViewHolder) holder;
            // A recycled holder may still run a timer from its previous row. Cancelling and
            // unregistering it first keeps at most one timer per holder.
            if (vh.countdownTimer != null) {
                vh.countdownTimer.cancel();
                countdownTimers.remove(vh.countdownTimer);
                vh.countdownTimer = null;
            }
            try {
                BankCard order = orders.get(position);
                vh.nameText.setText(order.hotelName);
                // Room type and count go inside full-width parentheses with a fixed suffix, e.g.
                // "Twin" and "2" give "Twin（2间）".
                String titleString = order.roomTypeName + "（" + order.count + "间）";
                vh.titleText.setText(titleString);
                String dateString = order.startTime + " - " + order.leaveTime;
                vh.dateText.setText(dateString);
                vh.cardsText.setText(order.costTotal);
                // Loads the order image with corners rounded by 10 pixels.
                Glide.with(WodeDingdanActivity.this).load(order.image).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(vh.image);
                if (order.status.equals("0")) {
                    //倒计时至自动取消时间
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Both times use the same pattern, and the countdown is their difference, so
                    // the device clock plays no part: 12:30:00 minus 12:00:00 gives 1800000 ms,
                    // ticking every 1000 ms. A parse failure jumps to the catch and leaves the
                    // rest of the row, including its click listener, unbound.
                    Date cancelDate = sdf.parse(order.autoCancelTime);
                    Date nowDate = sdf.parse(order.nowTime);
                    long offsetMills = cancelDate.getTime() - nowDate.getTime();
                    OrderCountdownTimer timer = new OrderCountdownTimer(this, offsetMills, 1000L, vh, order);
                    // A new timer starts on every bind of a status-"0" row, including rebinds
                    // after scrolling. The holder keeps it so the next bind of that row cancels
                    // it, and loadOrders cancels all timers when it replaces the list.
                    vh.countdownTimer = timer;
                    countdownTimers.add(timer);
                    timer.start();
                } else if (order.status.equals("1")) {
                    // Statuses 1 to 6 show the server's status text; only status 2 is blue. A
                    // status outside 0–6 leaves stateText as the holder last had it.
                    vh.stateText.setText(order.statusStr);
                    vh.stateText.setTextColor(getResources().getColor(R.color.colorBlack5));
                } else if (order.status.equals("2")) {
                    vh.stateText.setText(order.statusStr);
                    vh.stateText.setTextColor(getResources().getColor(R.color.colorBlue));
                } else if (order.status.equals("3")) {
                    vh.stateText.setText(order.statusStr);
                    vh.stateText.setTextColor(getResources().getColor(R.color.colorBlack5));
                } else if (order.status.equals("4")) {
                    vh.stateText.setText(order.statusStr);
                    vh.stateText.setTextColor(getResources().getColor(R.color.colorBlack5));
                } else if (order.status.equals("5")) {
                    vh.stateText.setText(order.statusStr);
                    vh.stateText.setTextColor(getResources().getColor(R.color.colorBlack5));
                } else if (order.status.equals("6")) {
                    vh.stateText.setText(order.statusStr);
                    vh.stateText.setTextColor(getResources().getColor(R.color.colorBlack5));
                }

                // Each bind gives the row a new listener holding this adapter and the row's
                // current order.
                vh.cl_item.setOnClickListener(new OrderStatusClickListener(this, order));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows orders, so notifyDataSetChanged after each load shows the
            // appended or replaced rows.
            return orders.size();
        }

        public class OrderViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout cl_item;
            public TextView nameText;
            public TextView stateText;
            public ImageView image;
            public TextView titleText;
            public TextView dateText;
            public TextView cardsText;
            /**
             * Timer currently driving this row, or null; only onBindViewHolder sets or clears it.
             */
            public CountDownTimer countdownTimer;

            public OrderViewHolder(View itemView) {
                super(itemView);
                cl_item = (ConstraintLayout) itemView.findViewById(R.id.cl_item);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                stateText = (TextView) itemView.findViewById(R.id.tv_state);
                image = (ImageView) itemView.findViewById(R.id.iv_img);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
                dateText = (TextView) itemView.findViewById(R.id.tv_date);
                cardsText = (TextView) itemView.findViewById(R.id.tv_cards);

            }
        }
    }

    /**
     * Handles clicks for views wired in the layout. The return button sets result code 3 with an
     * empty intent before finishing.
     */
    public void onclick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.tv_return) {
                Intent intent = new Intent();
                setResult(3, intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
