/*
 * Shows a paged list of money detail entries with income and expense totals, fetched from an HTTP
 * API. Pull-to-refresh and load-more both call loadDetail. Its async callbacks post status codes
 * (200, 401, 404 or 500) to a Handler, which updates the views. The shared fields page,
 * hasNextPage, typeFilter, startTime and endTime decide what each request asks for, and whether
 * the results replace detailList or extend it. A second list renders typeNames in a panel that
 * onclick toggles, and a date picked in SelectDateActivity returns through onActivityResult and
 * restarts paging from page 1.
 */
package com.solraro.demo.mine;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.KeyongMingxiResponseHandler;
import app.callbacks.KeyongMingxiSelectClickListener;
import app.callbacks.KeyongXiangqingClickListener;
import app.entity.BankCard;
import app.net.http.support.HttpHelper;
import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyongMingxiActivity extends AppCompatActivity {

    public RefreshLayout refreshLayout;
    public Handler handler;
    public RecyclerView recyclerView, typeRecyclerView;
    public TypeAdapter typeAdapter;
    public TextView tvAll, monthText, startText, endText;
    /**
     * Totals are kept as the raw strings from the response's totalIn and totalOut fields and
     * printed unchanged after each successful load.
     */
    public String totalIn,totalOut;
    //类型
    public int selectedTypeIndex = 0;
    public LinearLayout selectDateLayout;
    public ConstraintLayout contentLayout;
    public ImageView arrowImage;
    /**
     * Sent as startTime and endTime on every detail request; both stay empty until a date is
     * picked.
     */
    public String startTime = "",endTime ="";
    /**
     * Handed to HttpHelper as the type value of each detail request.
     */
    public int typeFilter = 99;
    /**
     * page is the next page to fetch: it moves forward after a response that reports more data and
     * goes back to 1 otherwise, with pageSize rows asked for each time.
     */
    public int page = 1, pageSize = 20;
    /**
     * Also acts as the append flag: when it is false at success time the list is cleared first, so
     * a refresh or a new date replaces the rows, while load-more after a page with more data
     * appends to them.
     */
    public Boolean hasNextPage = false;
    /**
     * Backing list for DetailAdapter; the HTTP success callback fills it, and it is drawn once
     * message 200 arrives.
     */
    public ArrayList<BankCard> detailList = new ArrayList<BankCard>();
    public ArrayList<Integer> indexList = new ArrayList<Integer>();
    public ArrayList<String> typeNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyong_mingxi);
        //设置状态栏颜色
        AppUtils.setStatusBar(this,true,R.color.colorWhite);
        monthText = findViewById(R.id.tv_select_month);
        selectDateLayout = findViewById(R.id.ll_select);
        startText = findViewById(R.id.tv_select_start);
        endText = findViewById(R.id.tv_select_end);
        contentLayout= findViewById(R.id.cl_content2);
        arrowImage=findViewById(R.id.iv_sanjiao);
        final TextView tvZhichu = findViewById(R.id.tv_zhichu);
        final TextView tvShouru = findViewById(R.id.tv_shouru);
        final LinearLayout llEmptyView = findViewById(R.id.ll_no_data);
        final NestedScrollView nsScrollView = findViewById(R.id.ns_scrollview);
        // Kept hidden until case 200 reveals it, so nothing is shown before the first data
        // arrives.
        nsScrollView.setVisibility(View.INVISIBLE);
        tvAll = findViewById(R.id.tv_quanbu);
        recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(KeyongMingxiActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        final DetailAdapter detailAdapter = new DetailAdapter();
        recyclerView.setAdapter(detailAdapter);
        typeRecyclerView = findViewById(R.id.rv_recyclerview2);
        LinearLayoutManager layoutManage2 = new LinearLayoutManager(KeyongMingxiActivity.this);
        typeRecyclerView.setLayoutManager(layoutManage2);
        typeAdapter = new TypeAdapter();
        typeRecyclerView.setAdapter(typeAdapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reset paging before loading, so the success callback clears detailList and
                // fetches page 1 again.
                page = 1;
                hasNextPage = false;
                loadDetail();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Continues from the page stored by the previous success without resetting it, so
                // the results are appended.
                reload(KeyongMingxiActivity.this);
            }
        });
        // Load-more stays off until a response reports hasNextPage.
        refreshLayout.setEnableLoadMore(false);
        // Created on the thread running onCreate, so handleMessage runs there and can touch the
        // views. It must exist before autoRefresh below, because the load callbacks post to it.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    switch (msg.what) {
                        // Success stops both indicators, prints the totals, redraws both lists and
                        // reveals the content; the empty view shows only when detailList has no
                        // rows.
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            tvZhichu.setText("支出：¥" + totalOut);
                            tvShouru.setText("收入：¥" + totalIn);
                            detailAdapter.notifyDataSetChanged();
                            typeAdapter.notifyDataSetChanged();
                            nsScrollView.setVisibility(View.VISIBLE);
                            if (detailList.size() > 0) {
                                llEmptyView.setVisibility(View.GONE);
                            } else {
                                llEmptyView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // 201 only redraws the type list; loadDetail never sends this code.
                        case 201:
                            typeAdapter.notifyDataSetChanged();
                            break;
                        // Token rejected: a toast appears, both indicators stop as failed, and
                        // LoginActivity opens while this activity stays in the back stack.
                        case 401:
                            AppUtils.showToast(KeyongMingxiActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(KeyongMingxiActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        // 404 and 500 carry the text to toast in msg.obj, and both stop the
                        // indicators as failed.
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(KeyongMingxiActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(KeyongMingxiActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // Fires onRefresh, and through it the first loadDetail for page 1.
        refreshLayout.autoRefresh();
        //查询类型
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://app.server.example/api/money/detail/type", null, new KeyongMingxiResponseHandler(this));
    }

    /**
     * Static entry point used by the load-more listener; it calls loadDetail with the paging state
     * unchanged.
     */
    public static void reload(KeyongMingxiActivity activity) {
        activity.loadDetail();
    }

    //加载可用明细列表
    public final void loadDetail() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Builds one GET for the page held in page. The token goes through
        // HttpHelper.createParams, and typeFilter, page and pageSize are handed to HttpHelper with
        // the keys type, page and pageSize.
        RequestParams tparam = HttpHelper.createParams(client, "token", AppUtils.token);
        HttpHelper.appendLastParam(HttpHelper.appendParam(HttpHelper.appendParam(HttpHelper.newBuilder(""), typeFilter, tparam, "type", ""), page, tparam, "page", ""), pageSize,
                tparam, "pageSize");
        // Empty strings are sent while no date range is chosen.
        tparam.add("startTime", startTime);
        tparam.add("endTime", endTime);
        client.get("https://app.server.example/api/money/detail", tparam, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport failure with a text body; it is reported as 404 with a fixed timeout
                // message, whatever the status.
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The body's own code field decides the outcome, not the HTTP status: 200
                    // means data, 401 means the login expired, and anything else forwards the
                    // server message as 500.
                    if (response.optInt("code") == 200) {
                        // Cleared only on a fresh load; after a page that reported more data, the
                        // new rows are appended.
                        if (hasNextPage == false) {
                            detailList.clear();
                        }
                        // A missing data object leaves result null and throws, which lands in the
                        // catch below as a 500.
                        JSONObject result = response.optJSONObject("data");
                        totalIn = result.optString("totalIn");
                        totalOut = result.optString("totalOut");
                        JSONArray arr = result.optJSONArray("list");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.optJSONObject(i);
                                BankCard item = new BankCard();
                                item.icon = obj.optString("icon");
                                item.typeName = obj.optString("typeName");
                                // A row's balance comes from the current field.
                                item.balance = obj.optString("current");
                                item.addTime= obj.optString("addTime");
                                item.money= obj.optString("money");
                                item.id= obj.optString("id");
                                detailList.add(item);
                            }
                        }
                        // Example: page 1 returns hasNextPage true, so page becomes 2 and
                        // load-more turns on. If page 2 then returns false, page goes back to 1
                        // and load-more turns off.
                        hasNextPage = result.optBoolean("hasNextPage");
                        if (hasNextPage) {
                            page += 1;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            page = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }
                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String msgStr = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = msgStr;
                        handler.sendMessage(msg);
                    } else {
                        String msgStr = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = msgStr;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // Any parse or mapping error is reported as 500 with the fixed timeout text.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failure with a JSON error body; it sends the same 404 message as the text
                // variant.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    //选择日期
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of request 1002 are handled; a type of the literal text "null" leaves the
        // filters and list alone.
        if (requestCode == 1002 && !data.getStringExtra("type").equals("null")) {
            try {
                // Type "1" is an explicit range: the start and end labels show, the month label
                // hides, and both strings are sent unchanged.
                if (data.getStringExtra("type").equals("1")) {
                    startText.setText(data.getStringExtra("tv_start"));
                    endText.setText(data.getStringExtra("tv_end"));
                    selectDateLayout.setVisibility(View.VISIBLE);
                    monthText.setVisibility(View.GONE);
                    //开始结束日期赋值
                    startTime=data.getStringExtra("tv_start");
                    endTime=data.getStringExtra("tv_end");
                } else if (data.getStringExtra("type").equals("2")) {
                    // Type "2" is a whole month: a month string M becomes startTime "M-01", and
                    // endTime is whatever AppUtils.getMonthEnd returns for it.
                    monthText.setText(data.getStringExtra("tv_month"));
                    monthText.setVisibility(View.VISIBLE);
                    selectDateLayout.setVisibility(View.GONE);
                    startTime=data.getStringExtra("tv_month")+"-01";
                    endTime=AppUtils.getMonthEnd(startTime);
                }
                // Paging is reset for any handled type, so the new window replaces the list from
                // page 1.
                page = 1;
                hasNextPage = false;
                loadDetail();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The clicked view's id picks the action; ids without a case do nothing.
     */
    public void onclick(View view) {
        try {
            ObjectAnimator animator;
            switch (view.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.cl_content2:
                    // Tapping the panel hides it and turns the arrow from 180 to 360 degrees,
                    // which looks the same as 0 and is ready for the next open.
                    contentLayout.setVisibility(View.INVISIBLE);
                    animator = ObjectAnimator.ofFloat(arrowImage, "rotation", 180, 360).setDuration(200);
                    animator.start();
                    break;
                case R.id.tv_quanbu:
                    // The label and the arrow both open the panel and rotate the arrow from 0 to
                    // 180 degrees over 200 ms.
                    contentLayout.setVisibility(View.VISIBLE);
                    animator = ObjectAnimator.ofFloat(arrowImage, "rotation", 0, 180).setDuration(200);
                    animator.start();
                    break;
                case R.id.iv_sanjiao:
                    contentLayout.setVisibility(View.VISIBLE);
                    animator = ObjectAnimator.ofFloat(arrowImage, "rotation", 0, 180).setDuration(200);
                    animator.start();
                    break;
                case R.id.ll_select_date:
                    // The picked date returns to onActivityResult under request code 1002.
                    startActivityForResult(new Intent(this, SelectDateActivity.class), 1002);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Renders detailList rows; each row's click goes to KeyongXiangqingClickListener, which is
     * given this adapter and the row's item.
     */
    public class DetailAdapter extends RecyclerView.Adapter {
        public KeyongMingxiActivity activity = KeyongMingxiActivity.this;
        @Override
        public int getItemCount() {
            return detailList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = HttpHelper.inflate(parent, R.layout.item_keyong_mingxi, parent, false);
            return new DetailAdapter.DetailViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DetailViewHolder viewHolder = (DetailViewHolder) holder;
            try {
                BankCard item = detailList.get(position);
                ConstraintLayout tCl= viewHolder.itemLayout;
                tCl.setOnClickListener(new KeyongXiangqingClickListener(this,item));
                //加载图标
                Glide.with(KeyongMingxiActivity.this).load(item.icon).into(viewHolder.iconImage);
                viewHolder.titleText.setText(item.typeName);
                viewHolder.balanceText.setText("余额：" + item.balance);
                viewHolder.dateText.setText(item.addTime);
                // A plus sign marks positive amounts: "12.5" shows as "+12.5", while "-3" and "0"
                // show unchanged. A non-numeric money value throws and is caught below.
                if(Double.parseDouble(item.money)>0){
                    viewHolder.moneyText.setText("+"+item.money);
                }else{
                    viewHolder.moneyText.setText(item.money);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public class DetailViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText, moneyText, dateText, balanceText;
            public ConstraintLayout itemLayout;
            public ImageView iconImage;

            public DetailViewHolder(@NonNull View itemView) {
                super(itemView);
                //定义项目中的控件
                titleText = itemView.findViewById(R.id.tv_title);
                moneyText = itemView.findViewById(R.id.tv_money);
                iconImage = itemView.findViewById(R.id.iv_img);
                dateText = itemView.findViewById(R.id.tv_date);
                balanceText = itemView.findViewById(R.id.tv_yue);
                itemLayout = itemView.findViewById(R.id.cl_item);
            }
        }
    }

    /**
     * Lists typeNames; each title's click goes to KeyongMingxiSelectClickListener, which is given
     * this adapter and the row position.
     */
    public class TypeAdapter extends RecyclerView.Adapter {
        public KeyongMingxiActivity activity = KeyongMingxiActivity.this;
        public PopupWindow popup = new PopupWindow(KeyongMingxiActivity.this);
        @Override
        public int getItemCount() {
            return typeNames.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = HttpHelper.inflate(parent, R.layout.item_keyong_mingxi2, parent, false);
            return new TypeAdapter.TypeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TypeViewHolder viewHolder = (TypeViewHolder) holder;
            viewHolder.titleText.setText(typeNames.get(position));
            // The colour is set in both branches because holders are recycled and would otherwise
            // keep an earlier row's colour.
            if (position == selectedTypeIndex) {
                viewHolder.titleText.setTextColor(getResources().getColor(R.color.colorBlue));
            } else {
                viewHolder.titleText.setTextColor(getResources().getColor(R.color.colorBlack5));
            }
            viewHolder.titleText.setOnClickListener(new KeyongMingxiSelectClickListener(this,position));
        }

        public class TypeViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;

            public TypeViewHolder(@NonNull View itemView) {
                super(itemView);
                //定义项目中的控件
                titleText = itemView.findViewById(R.id.tv_title);
            }
        }
    }
}
