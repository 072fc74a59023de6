/*
 * Shows a paged list of deposit records that the user can filter by a date range or by a month. A
 * RecyclerView adapter reads the shared records list directly. loadRecords fetches one page using
 * pageNumber, pageSize, startTime and endTime, fills records, and updates the paging state. It
 * then posts a result code to messageHandler, which refreshes the list, the expense total and the
 * empty-state view on the main thread. Pull-to-refresh, load-more and a date picked in
 * SelectDateActivity all trigger loadRecords, after first setting the paging fields as each case
 * needs.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.entity.BankCard;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepositRecordActivity extends AppCompatActivity {

    /**
     * Page to request next; loadRecords raises it after a page that reports more, and resets it to
     * 1 after the last page.
     */
    public int pageNumber = 1;
    public int pageSize = 20;
    public ArrayList<BankCard> records = new ArrayList<>();
    /**
     * True after a response that reported another page; while it is true the next response is
     * appended instead of replacing the list.
     */
    public Boolean hasNextPage = false;

    public Handler messageHandler;
    public SmartRefreshLayout smartRefreshLayout;
    public RecyclerView rv;

    public TextView tvMonth, tvStart, tvEnd;
    /**
     * Null until a date is picked, so the first load is sent without a chosen range.
     */
    public String startTime, endTime;

    public LinearLayout llDate;
    /**
     * Expense total from the latest successful response, shown by the 200 branch of
     * messageHandler.
     */
    public String totalOut;

    /**
     * Used by load-more; unlike a refresh it leaves pageNumber and hasNextPage untouched, so the
     * next page is appended.
     */
    public static void reload(DepositRecordActivity activity) {
        activity.loadRecords();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_record);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        tvMonth = (TextView) findViewById(R.id.tv_select_month);
        llDate = (LinearLayout) findViewById(R.id.ll_select);
        tvStart = (TextView) findViewById(R.id.tv_select_start);
        tvEnd = (TextView) findViewById(R.id.tv_select_end);
        TextView tvOut = (TextView) findViewById(R.id.tv_zhichu);
        TextView tvIn = (TextView) findViewById(R.id.tv_shouru);
        LinearLayout llNodata = (LinearLayout) findViewById(R.id.ll_no_data);
        rv = (RecyclerView) findViewById(R.id.rv_recyclerview);
        LinearLayoutManager manage = new LinearLayoutManager(this);
        rv.setLayoutManager(manage);
        RecordAdapter adapter = new RecordAdapter();
        rv.setAdapter(adapter);
        NestedScrollView nsScrollview = (NestedScrollView) findViewById(R.id.ns_scrollview);
        // Hidden until the first successful load, when message 200 shows it.
        nsScrollview.setVisibility(View.INVISIBLE);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // reload from the first page
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing hasNextPage makes the next successful response replace the list instead
                // of appending to it.
                pageNumber = 1;
                hasNextPage = false;
                loadRecords();
            }
        });
        // fetch the next page
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                reload(DepositRecordActivity.this);
            }
        });
        // Load-more stays off until a response reports a next page.
        smartRefreshLayout.setEnableLoadMore(false);
        // Created on the main thread so the adapter and views are updated there. Codes: 200
        // loaded, 401 session expired, 404 request failed, 500 server error or unreadable
        // response.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    switch (msg.what){
                        case 200:
                            smartRefreshLayout.finishRefresh(true);
                            smartRefreshLayout.finishLoadMore(true);
                            adapter.notifyDataSetChanged();
                            tvOut.setText("支出：¥" + totalOut);
                            nsScrollview.setVisibility(View.VISIBLE);
                            // Shows the no-data panel when the whole list is empty, e.g. after a
                            // date range with no records.
                            if (records.size() > 0){
                                llNodata.setVisibility(View.GONE);
                            }else{
                                llNodata.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 401:
                            AppUtils.showToast(DepositRecordActivity.this, "登录信息已失效，请重新登录");
                            smartRefreshLayout.finishRefresh(false);
                            smartRefreshLayout.finishLoadMore(false);
                            // Opens the login screen without finishing this one, so it stays on
                            // the back stack.
                            Intent intent401 = new Intent(DepositRecordActivity.this, LoginActivity.class);
                            startActivity(intent401);
                            break;
                        case 404:
                            smartRefreshLayout.finishRefresh(false);
                            smartRefreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DepositRecordActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            smartRefreshLayout.finishRefresh(false);
                            smartRefreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DepositRecordActivity.this, msg.obj.toString());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Called after messageHandler is assigned, so the refresh it starts, which runs onRefresh
        // and then loadRecords, always has a handler to report to.
        smartRefreshLayout.autoRefresh();
    }

    public final void loadRecords() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("page", "" + pageNumber);
        params.add("pageSize", "" + pageSize);
        params.add("startTime", startTime);
        params.add("endTime", endTime);
        client.get("https://app.service.example/api/money/recharge/record",
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.optInt("code") == 200) {
                                // If "data" is missing, the next line throws a
                                // NullPointerException; the catch below reports that as 500.
                                JSONObject data = response.optJSONObject("data");
                                JSONArray rows = data.optJSONArray("list");
                                // A first page or a refresh clears earlier rows; later pages keep
                                // them. E.g. page 1 with 20 rows and hasNextPage true, then page 2
                                // with 5 rows, leaves 25 records.
                                if (!hasNextPage) {
                                    records.clear();
                                }
                                // A missing "list" adds no rows, but the list has already been
                                // cleared on a first page, so the empty-state view appears.
                                if (rows != null) {
                                    for (int i = 0; i < rows.length(); i++) {
                                        JSONObject dataObj = rows.optJSONObject(i);
                                        BankCard card = new BankCard();
                                        card.icon = dataObj.optString("icon");
                                        card.typeName = dataObj.optString("typeName");
                                        card.status = dataObj.optString("status");
                                        card.addTime = dataObj.optString("addTime");
                                        card.money = dataObj.optString("money");
                                        records.add(card);
                                    }
                                }
                                totalOut = data.optString("totalOut");
                                // optBoolean yields false when the field is absent, which is
                                // treated as the last page.
                                Boolean next = data.optBoolean("hasNextPage");
                                hasNextPage = next;
                                if (next) {
                                    pageNumber++;
                                    smartRefreshLayout.setEnableLoadMore(true);
                                } else {
                                    // Resetting to 1 after the last page means a later load-more
                                    // or reload without a refresh starts again from page 1.
                                    pageNumber = 1;
                                    smartRefreshLayout.setEnableLoadMore(false);
                                }
                                Message msg200 = Message.obtain();
                                msg200.what = 200;
                                messageHandler.sendMessage(msg200);
                            } else if (response.optInt("code") == 401) {
                                String message = response.optString("message");
                                Message msg401 = Message.obtain();
                                msg401.what = 401;
                                msg401.obj = message;
                                messageHandler.sendMessage(msg401);
                            } else {
                                String message = response.optString("message");
                                Message msg = Message.obtain();
                                msg.what = 500;
                                msg.obj = message;
                                messageHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                            messageHandler.sendMessage(msg);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                        super.onFailure(statusCode, headers, e, response);
                        Message msg = Message.obtain();
                        msg.what = 404;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                        super.onFailure(statusCode, headers, res, e);
                        Message msg = Message.obtain();
                        msg.what = 404;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        messageHandler.sendMessage(msg);
                    }
                });
    }

    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.ll_select_date:
                    Intent selectIntent = new Intent(DepositRecordActivity.this, SelectDateActivity.class);
                    // Request code 1002 is the one onActivityResult checks for.
                    startActivityForResult(selectIntent, 1002);
                    break;
                case R.id.tv_return:
                    finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            // A "type" of the string "null" means no filter was chosen, so nothing is reloaded.
            if (!data.getStringExtra("type").equals("null")) {
                try {
                    if (data.getStringExtra("type").equals("1")) {
                        // Range mode shows the start and end texts and sends them unchanged as the
                        // query bounds.
                        tvStart.setText(data.getStringExtra("tv_start"));
                        tvEnd.setText(data.getStringExtra("tv_end"));
                        llDate.setVisibility(View.VISIBLE);
                        tvMonth.setVisibility(View.GONE);
                        startTime = data.getStringExtra("tv_start");
                        endTime = data.getStringExtra("tv_end");
                    } else if (data.getStringExtra("type").equals("2")) {
                        tvMonth.setText(data.getStringExtra("tv_month"));
                        tvMonth.setVisibility(View.VISIBLE);
                        llDate.setVisibility(View.GONE);
                        // Month mode turns the month text into its first day by appending "-01".
                        // The end is derived from that string by AppUtils.getMonthEnd.
                        startTime = data.getStringExtra("tv_month") + "-01";
                        endTime = AppUtils.getMonthEnd(startTime);
                    }
                    // Any type other than "null" reaches this point, including ones matching
                    // neither branch, and reloads from page 1 with the list cleared on success.
                    pageNumber = 1;
                    hasNextPage = false;
                    loadRecords();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Has no list of its own; it reads the activity's records, so notifyDataSetChanged in message
     * 200 is what shows new or appended rows.
     */
    public class RecordAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_deposit_record, parent, false);
            return new RecordAdapter.RecordViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecordAdapter.RecordViewHolder vh = (RecordAdapter.RecordViewHolder) holder;
            try {
                BankCard item = records.get(position);
                // Glide loads the record's icon URL into the row image.
                Glide.with(DepositRecordActivity.this).load(item.icon).into(vh.imageView);
                vh.tvTitle.setText(item.typeName);

                // Status "1" is shown in blue and "0", "2" and "3" in red; any other value leaves
                // the text and colour from the holder's previous binding.
                if ("0".equals(item.status)) {
                    vh.tvState.setText("未通过");
                    vh.tvState.setTextColor(getResources().getColor(R.color.colorRed));
                } else if ("1".equals(item.status)) {
                    vh.tvState.setText("已完成");
                    vh.tvState.setTextColor(getResources().getColor(R.color.colorBlue));
                } else if ("2".equals(item.status)) {
                    vh.tvState.setText("待审核");
                    vh.tvState.setTextColor(getResources().getColor(R.color.colorRed));
                } else if ("3".equals(item.status)) {
                    vh.tvState.setText("已驳回");
                    vh.tvState.setTextColor(getResources().getColor(R.color.colorRed));
                }
                vh.tvDate.setText(item.addTime);
                vh.tvMoney.setText(item.money);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Returns the live size of records, so it matches whatever loadRecords last stored.
            return records.size();
        }

        /**
         * Looks up the row views once per inflated row so binding does not search the view tree
         * again.
         */
        public class RecordViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView tvTitle, tvMoney, tvState, tvDate;

            public RecordViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.iv_img);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvMoney = (TextView) itemView.findViewById(R.id.tv_money);
                tvState = (TextView) itemView.findViewById(R.id.tv_state);
                tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            }
        }
    }
}
