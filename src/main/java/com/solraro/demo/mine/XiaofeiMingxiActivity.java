/*
 * Shows a paged list of account entries from the server, filtered by a date range picked on
 * another screen. A pull-to-refresh, including the automatic one on open, or a new range resets
 * page to 1 and hasNextPage to false, then calls requestDetail. Its response callback parses the
 * entries into items, updates the paging fields and posts a status code to handler, which updates
 * the views and ends the refresh or load-more animation. Load-more calls requestDetail without
 * resetting, so it relies on the page number the previous response left. The adapter reads items
 * directly, so items, page and hasNextPage are shared between the network callback and the UI.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

import app.entity.BankCard;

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

public class XiaofeiMingxiActivity extends AppCompatActivity {
    public TextView selectMonthView;    // 选择月区间
    public LinearLayout selectLayout;   // 选择时间段布局
    public TextView startDateView;  // 选择开始时间
    public TextView endDateView;    // 选择结束时间
    public RecyclerView recyclerView;   // 消费明细recyclerView
    public String totalIn; // 总收入
    public String totalOut;    // 总支出
    public RefreshLayout refreshLayout;    // 刷新加载控件
    public Handler handler; // 请求消息回调
    public String startTime = "";   // 开始时间
    public String endTime = "";    // 结束时间
    /**
     * Sent unchanged as the type parameter of every request; nothing in this class changes it.
     */
    public int type = 99; // 请求的明细类型
    /**
     * One-based page number sent with each request: it is advanced after a response that reports
     * more data, and set back to 1 on refresh, on a new range, or when the last page arrives.
     */
    public int page = 1;
    public int pageSize = 20;
    /**
     * Also decides whether a response replaces or extends the list: if it is false when the
     * response arrives, items is cleared first.
     */
    public Boolean hasNextPage = false;    // 当前请求是否还有更多数据
    /**
     * Shared with MingxiAdapter, which reads it by position, so it is only changed in the response
     * callback before the 200 message triggers notifyDataSetChanged.
     */
    public ArrayList<BankCard> items = new ArrayList<>();  // 消费明细列表


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaofei_mingxi);

        AppUtils.setStatusBar(XiaofeiMingxiActivity.this, true, R.color.colorWhite);
        // On API 21 and later, content is drawn under the status bar and the bar colour is set to
        // 0, which is fully transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = this.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            this.getWindow().setStatusBarColor(0);
        }

        selectMonthView = (TextView) findViewById(R.id.tv_select_month);
        selectLayout = (LinearLayout) findViewById(R.id.ll_select);
        startDateView = (TextView) findViewById(R.id.tv_select_start);
        endDateView = (TextView) findViewById(R.id.tv_select_end);

        TextView expenseView = (TextView) findViewById(R.id.tv_zhichu);
        final LinearLayout noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);  // 无数据
        final NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.ns_scrollview);
        scrollView.setVisibility(View.INVISIBLE);    // 默认设置隐藏，有数据再显示

        // 消费明细列表
        recyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        final MingxiAdapter adapter = new MingxiAdapter();
        recyclerView.setAdapter(adapter);

        // 刷新加载控件
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Resetting both paging fields before the request makes the response clear items, so a
        // refresh always shows page 1 only.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                hasNextPage = false;    // 默认无下一页，请求成功后再刷新
                requestDetail();
            }
        });

        // Does not reset paging: page already points at the next page because the previous
        // response advanced it.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refresh(XiaofeiMingxiActivity.this);
            }
        });

        // Load-more stays off until a response reports hasNextPage, and it is switched back off on
        // the last page.
        refreshLayout.setEnableLoadMore(false); // 禁止刷新加载更多

        // 请求消息回调
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Codes come from requestDetail: 200 success, 401 session expired, 404
                    // transport failure, 500 server error or a parse exception; 201 is accepted
                    // but does nothing.
                    switch (msg.what) {
                        case 200:
                            // Both are finished because the request may have come from either a
                            // refresh or a load-more.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);

                            expenseView.setText("支出：¥" + totalOut);
                            adapter.notifyDataSetChanged();

                            // The list area stays hidden until the first 200 arrives and is never
                            // hidden again; the no-data layout covers the empty case.
                            scrollView.setVisibility(View.VISIBLE);

                            if (items.size() > 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            break;

                        case 201:
                            break;

                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            // For 404 and 500, obj always holds a String message set by the
                            // sender.
                            AppUtils.showToast(XiaofeiMingxiActivity.this, msg.obj.toString());
                            break;

                        case 401:
                            AppUtils.showToast(XiaofeiMingxiActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            // Opens the login screen without finishing this one, so it stays in
                            // the back stack.
                            Intent intent = new Intent(XiaofeiMingxiActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;

                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            AppUtils.showToast(XiaofeiMingxiActivity.this, msg.obj.toString());
                            break;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // Triggers the refresh listener, so the first load goes through the same reset-and-request
        // path as a manual pull.
        refreshLayout.autoRefresh();    // 主动执行下拉刷新
    }

    /**
     * Dispatches clicks by view id: tv_return closes the screen, ll_select_date opens
     * SelectDateActivity under request code 1002, whose result onActivityResult reads.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    finish();
                    break;

                case R.id.ll_select_date:
                    Intent intent = new Intent(XiaofeiMingxiActivity.this, SelectDateActivity.class);
                    startActivityForResult(intent, 1002);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result carries a type extra: "1" means a start–end range in tv_start and tv_end, "2"
        // means a whole month in tv_month, and the text "null" means nothing was chosen.
        if (requestCode == 1002) {  // 选择时间返回
            if (!data.getStringExtra("type").equals("null")) {
                try {
                    if (data.getStringExtra("type").equals("1")) {
                        startDateView.setText(data.getStringExtra("tv_start"));
                        endDateView.setText(data.getStringExtra("tv_end"));
                        selectLayout.setVisibility(View.VISIBLE);
                        selectMonthView.setVisibility(View.GONE);

                        startTime = data.getStringExtra("tv_start");
                        endTime = data.getStringExtra("tv_end");

                    } else if (data.getStringExtra("type").equals("2")) {
                        selectMonthView.setText(data.getStringExtra("tv_month"));
                        selectMonthView.setVisibility(View.VISIBLE);
                        selectLayout.setVisibility(View.GONE);

                        // Appending "-01" turns the month into its first day, and
                        // AppUtils.getMonthEnd derives the end of the range from that day.
                        startTime = data.getStringExtra("tv_month") + "-01";
                        endTime = AppUtils.getMonthEnd(startTime);
                    }

                    // Same reset as a pull-to-refresh, so results for the new range replace the
                    // old list instead of being appended.
                    page = 1;
                    hasNextPage = false;
                    requestDetail();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 请求消费明细
    public final void requestDetail() {
        // A new client is built per call, with the session token sent as a header.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("type", "" + type);
        params.add("page", "" + page);
        params.add("pageSize", "" + pageSize);
        // Both are empty strings until a range is picked, and are then sent with empty values.
        params.add("startTime", startTime);
        params.add("endTime", endTime);

        String url = "https://api.example/api/consume/detail";
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Success is judged by the code field in the JSON body, not by the HTTP
                    // status.
                    if (response.optInt("code") == 200) {  // 200成功
                        // hasNextPage here still holds the value from before this response, set
                        // either by the previous response or by a reset.
                        if (!hasNextPage) {  // hasNextPage==false，说明需要清空列表再刷新，不可追加
                            items.clear();
                        }

                        // 解析json
                        JSONObject data = response.optJSONObject("data");
                        // If data is absent, this line throws and the catch below reports a 500
                        // with the timeout message.
                        totalIn = data.optString("totalIn");
                        totalOut = data.optString("totalOut");

                        JSONArray list = data.optJSONArray("list");
                        // A missing list adds no entries, but the totals and paging below are
                        // still updated.
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject listObject = list.optJSONObject(i);

                                BankCard item = new BankCard();
                                // optString returns an empty string for a missing key, so every
                                // BankCard field is non-null.
                                item.icon = listObject.optString("icon");
                                item.typeName = listObject.optString("typeName");
                                item.current = listObject.optString("current");
                                item.addTime = listObject.optString("addTime");
                                item.money = listObject.optString("money");
                                item.id = listObject.optString("id");

                                items.add(item);
                            }
                        }

                        // Example: page 1 returns hasNextPage true, so page becomes 2 and
                        // load-more turns on; page 2 returns false, so page goes back to 1,
                        // load-more turns off, and the next response clears the list.
                        hasNextPage = data.optBoolean("hasNextPage");
                        if (hasNextPage) {
                            page++;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            page = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }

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
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Which overload runs depends on whether the error body parsed as JSON; both post
                // the same 404 message.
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

    // 刷新列表
    public static void refresh(XiaofeiMingxiActivity activity) {
        // Static wrapper used by the load-more listener; it just calls requestDetail on the given
        // instance.
        activity.requestDetail();
    }

    // 消费明细列表
    public class MingxiAdapter extends RecyclerView.Adapter<MingxiAdapter.ItemViewHolder> {
        /**
         * Inner class, so it binds straight from the activity's items list and uses the activity
         * as the Glide context.
         */
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xiaofei_mingxi, parent, false);
            return new ItemViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            try {
                // Every field is the raw string from the JSON, with missing keys already empty.
                BankCard itemBean = items.get(position);

                com.bumptech.glide.Glide.with(XiaofeiMingxiActivity.this).load(itemBean.icon).into(holder.iconView);
                holder.titleView.setText(itemBean.typeName);
                holder.balanceView.setText("余额：" + itemBean.current);
                holder.dateView.setText(itemBean.addTime);

                // Positive amounts get an explicit "+". Negative ones already carry "-", and zero
                // is shown as it is. A value that does not parse as a number throws, and the
                // amount text then stays as the raw value set just below.
                holder.moneyView.setText(itemBean.money);
                if (Double.parseDouble(itemBean.money) > 0) {
                    holder.moneyView.setText("+" + itemBean.money);
                } else {
                    holder.moneyView.setText(itemBean.money);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Matches items.size(), so the adapter must be notified after each change to items.
            return items.size();
        }

        /**
         * Looks up the five row views once per inflated row, for reuse in onBindViewHolder.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;   // 标题
            public TextView moneyView; // 支出金额
            public ImageView iconView;   // 支出图标
            public TextView dateView;   // 日期
            public TextView balanceView; // 余额

            public ItemViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                moneyView = (TextView) itemView.findViewById(R.id.tv_money);
                iconView = (ImageView) itemView.findViewById(R.id.iv_img);
                dateView = (TextView) itemView.findViewById(R.id.tv_date);
                balanceView = (TextView) itemView.findViewById(R.id.tv_yue);
                ConstraintLayout layout = (ConstraintLayout) itemView.findViewById(R.id.cl_item);

            }

        }

    }

}
