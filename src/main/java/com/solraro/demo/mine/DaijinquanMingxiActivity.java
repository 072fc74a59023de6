/*
 * Shows a paged list of voucher detail records loaded from a server, with expense and income
 * totals, a date filter and a type dropdown. onCreate wires two RecyclerViews and a
 * SmartRefreshLayout, then autoRefresh starts the first loadRecords. The HTTP callbacks fill
 * shared fields (records, totals, page, hasNextPage, types, typeNames) and post a Message. The
 * Handler then does most of the view updates on the thread that created it. A successful record
 * load (what 200) chains into loadTypes, and its success (201) refreshes the dropdown; the date
 * picker result (request 1002) resets paging and reloads.
 */
package com.solraro.demo.mine;

import android.animation.ObjectAnimator;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import app.callbacks.DropdownItemClickListener;
import app.callbacks.OpenCouponDetailClickListener;
import app.entity.BankCard;

import common.base.util.AppUtils;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaijinquanMingxiActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    /**
     * 1-based page number sent to the server. It advances after a response that reports
     * hasNextPage, and is reset to 1 otherwise, on pull-to-refresh and when the date filter
     * changes.
     */
    public int page = 1;
    public int pageSize = 20;
    /**
     * Read by the next successful response to decide whether it replaces records (false) or
     * appends to them (true).
     */
    public Boolean hasNextPage = false;
    /**
     * Backing list shared with CouponListAdapter; only loadRecords' success callback changes it.
     */
    public ArrayList<BankCard> records = new ArrayList<>();

    public ConstraintLayout cl_content;
    public RecyclerView rv_recyclerview2;
    public TextView tv_quanbu, tv_start, tv_end, tv_month;
    public ImageView iv_sanjiao;
    public LinearLayout ll_select;
    /**
     * Index into typeNames that the dropdown draws in blue; it starts at 0, so the first row is
     * highlighted until something changes it.
     */
    public int clicked = 0;
    /**
     * startTime and endTime stay null until the date picker returns; loadRecords sends whatever
     * they hold.
     */
    public String totalOut, totalIn, startTime, endTime;
    /**
     * Sent unchanged as the "type" request parameter until something assigns it.
     */
    public int type = 99;
    /**
     * types and typeNames are filled in parallel by loadTypes, but typeNames gets one extra
     * trailing entry. Index i pairs the two lists only while i < types.size().
     */
    public ArrayList<Integer> types = new ArrayList<>();
    public ArrayList<String> typeNames = new ArrayList<>();

    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
     * looper and every message is handled there.
     */
    public Handler handler ;
    public CouponDropdownAdapter dropdownAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daijinquan_mingxi);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        // On API 21 and up, the layout extends behind the status bar and the bar is made
        // transparent, after AppUtils has set its color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }


        tv_month = findViewById(R.id.tv_select_month);
        ll_select = findViewById(R.id.ll_select);
        tv_start = findViewById(R.id.tv_select_start);
        tv_end = findViewById(R.id.tv_select_end);
        // Kept as locals, because only the Handler's anonymous class below uses them.
        TextView tv_expense = findViewById(R.id.tv_zhichu); //支出
        TextView tv_income = findViewById(R.id.tv_shouru); //收入
        LinearLayout ll_nodata = findViewById(R.id.ll_no_data);

        cl_content = findViewById(R.id.cl_content2);
        iv_sanjiao = findViewById(R.id.iv_sanjiao);
        tv_quanbu = findViewById(R.id.tv_quanbu);
        recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Final so the Handler can call notifyDataSetChanged on it after each successful load.
        final CouponListAdapter myAdapter = new CouponListAdapter();
        recyclerView.setAdapter(myAdapter);

        rv_recyclerview2 = findViewById(R.id.rv_recyclerview2);
        LinearLayoutManager dropdownLayoutManager = new LinearLayoutManager(this);
        rv_recyclerview2.setLayoutManager(dropdownLayoutManager);
        dropdownAdapter = new CouponDropdownAdapter();
        rv_recyclerview2.setAdapter(dropdownAdapter);

        final NestedScrollView ns_content = findViewById(R.id.ns_scrollview);
        // Content stays hidden until the first successful load; case 200 makes it visible.
        ns_content.setVisibility(View.INVISIBLE);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh resets paging, so the response replaces records instead of
                // appending to them.
                page = 1;
                hasNextPage = false;
                loadRecords();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps page and hasNextPage as the previous response left them, so the
                // next page is appended.
                loadRecords();
            }
        });

        // Load-more stays off until a response reports hasNextPage.
        refreshLayout.setEnableLoadMore(false);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200: //刷新列表
                            // Both animations are ended, because this message does not say whether
                            // a refresh or a load-more started the request.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            myAdapter.notifyDataSetChanged();
                            tv_expense.setText("支出：¥" + totalOut);
                            tv_income.setText("收入：¥" + totalIn);
                            ns_content.setVisibility(View.VISIBLE);

                            if(records.size() > 0){
                                ll_nodata.setVisibility(View.GONE);
                            }else{
                                ll_nodata.setVisibility(View.VISIBLE);
                            }

                            // Every successful record load also refetches the type list.
                            loadTypes();
                            break;
                        case 201://刷新类型列表
                            dropdownAdapter.notifyDataSetChanged();
                            break;
                        // Ends both animations as failed and opens LoginActivity. This activity is
                        // not finished, so it stays on the stack.
                        case 401:
                            AppUtils.showToast(DaijinquanMingxiActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(DaijinquanMingxiActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        // Transport failures (404) and server or parse errors (500) share this
                        // path. msg.obj holds either the server's message or a fixed text.
                        case 404:
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DaijinquanMingxiActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // autoRefresh fires the onRefresh listener above, which makes the first request.
        refreshLayout.autoRefresh();

    }

    //重新加载明细
    public static void startLoadRecords(DaijinquanMingxiActivity activity) {
        activity.loadRecords();
    }

    //刷新页面
    public final void loadRecords() {
        // A new client is made for each call, and the auth token is read from AppUtils.token at
        // that moment.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("page", "" + page);        //接口页码
        params.add("pageSize", "" + pageSize);     //接口每页条数
        params.add("startTime", startTime);
        params.add("endTime", endTime);
        params.add("type", "" + type);
        client.get("https://app.example/api/voucher/detail", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The outcome is chosen by the body's "code" field, not by the HTTP status.
                    if (response.optInt("code") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        // If "data" is absent, data is null, this call throws, and the catch below
                        // reports it as a 500.
                        JSONArray jsonArray = data.optJSONArray("list");
                        // 解析json数据
                        if (!hasNextPage) {
                            records.clear();
                        }
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.optJSONObject(i);
                                // Each item is copied field by field as strings. optString yields
                                // an empty string for any missing key.
                                BankCard mi = new BankCard();
                                mi.icon = jo.optString("icon");
                                mi.typeName = jo.optString("typeName");
                                mi.current = jo.optString("current");
                                mi.addTime = jo.optString("addTime");
                                mi.money = jo.optString("money");
                                mi.type = jo.optString("type");
                                mi.id = jo.optString("id");
                                records.add(mi);
                            }
                        }

                        // The totals are overwritten by every page, so the latest response wins.
                        totalIn = data.optString("totalIn");
                        totalOut = data.optString("totalOut");

                        // 解析 hasNextPage
                        hasNextPage = data.optBoolean("hasNextPage");
                        if (hasNextPage) {
                            page += 1;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            page = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }

                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    } else {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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

    //拉取类型列表
    public final void  loadTypes(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        // The type list is requested with no parameters, so it does not depend on the date or type
        // filter.
        client.get("https://app.example/api/voucher/detail/type", null, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    if (response.optInt("code") == 200){
                        //解析数据
                        types.clear();
                        typeNames.clear();
                        JSONArray jsonArray = response.optJSONArray("data");
                        if (jsonArray != null){
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject jo = jsonArray.optJSONObject(i);
                                types.add(jo.optInt("type"));
                                typeNames.add(jo.optString("name"));
                            }
                        }
                        // This label is added to typeNames only, so the dropdown shows
                        // types.size() + 1 rows, and its last row has no matching entry in types.
                        typeNames.add("取消");
                        Message message = Message.obtain();
                        message.what = 201;
                        handler.sendMessage(message);
                    }else if(response.optInt("code") == 401){
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }else{
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                }catch (Exception e){
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1002 from the date picker is handled. A "type" extra of the literal string
        // "null" means nothing was chosen, "1" a start and end range, and "2" a single month.
        if (requestCode == 1002 && !data.getStringExtra("type").equals("null")) {
            try{
                if(data.getStringExtra("type").equals("1")){
                    tv_start.setText(data.getStringExtra("tv_start"));
                    tv_end.setText(data.getStringExtra("tv_end"));
                    ll_select.setVisibility(View.VISIBLE);
                    tv_month.setVisibility(View.GONE);
                    startTime = data.getStringExtra("tv_start");
                    endTime = data.getStringExtra("tv_end");
                }else if(data.getStringExtra("type").equals("2")){
                    tv_month.setText(data.getStringExtra("tv_month"));
                    tv_month.setVisibility(View.VISIBLE);
                    ll_select.setVisibility(View.GONE);
                    // The month text gets "-01" appended to form its first day, and
                    // AppUtils.getMonthEnd derives endTime from that start.
                    startTime = data.getStringExtra("tv_month") + "-01";
                    endTime = AppUtils.getMonthEnd(startTime);
                }
                // Paging is reset after a filter change, so the response replaces the list instead
                // of appending to it.
                page = 1;
                hasNextPage = false;
                loadRecords();

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void onclick(View view) {
        try {
            Intent intent;
            // Dispatches on the id of the tapped view; ids without a case are ignored.
            switch (view.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                // Tapping the overlay closes the dropdown and turns the arrow from 180 to 360
                // degrees. 360 looks the same as 0, so the arrow is back in its closed position,
                // ready for the 0 to 180 turn on the next open.
                case R.id.cl_content2:
                    cl_content.setVisibility(View.INVISIBLE);
                    ObjectAnimator.ofFloat(iv_sanjiao, "rotation", new float[]{180.0F, 360.0F}).setDuration(200).start();
                    break;
                // The label and the arrow both open the dropdown with the same 0 to 180 degree
                // turn.
                case R.id.tv_quanbu:
                    cl_content.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(iv_sanjiao, "rotation", new float[]{0.0F, 180.0F}).setDuration(200).start();
                    break;
                case R.id.iv_sanjiao:
                    cl_content.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(iv_sanjiao, "rotation", new float[]{0.0F, 180.0F}).setDuration(200).start();
                    break;
                case R.id.ll_select_date:
                    // Request code 1002 is the one onActivityResult checks.
                    intent = new Intent(this, SelectDateActivity.class);
                    startActivityForResult(intent, 1002);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //明细列表
    public class CouponListAdapter extends RecyclerView.Adapter {
        public DaijinquanMingxiActivity activity = DaijinquanMingxiActivity.this;
        public class CouponHolder extends RecyclerView.ViewHolder {

            public ImageView img_icon;
            public TextView tv_title, tv_balance, tv_date;
            private TextView tv_money;
            public ConstraintLayout cl_item;

            public CouponHolder(View itemView) {
                super(itemView);
                img_icon = itemView.findViewById(R.id.iv_img);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_money = itemView.findViewById(R.id.tv_money);
                tv_balance = itemView.findViewById(R.id.tv_yue);
                tv_date = itemView.findViewById(R.id.tv_date);
                cl_item = itemView.findViewById(R.id.cl_item);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daijinquan_mingxi, parent, false);
            return new CouponHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CouponHolder holder = (CouponHolder) viewHolder;
            try{
                // position comes from getItemCount, which is records.size(), so it stays in range
                // while records is unchanged between notify and bind.
                BankCard mi = records.get(position);
                com.bumptech.glide.Glide.with(DaijinquanMingxiActivity.this).load(mi.icon).into(holder.img_icon);
                holder.tv_title.setText(mi.typeName);
                holder.tv_balance.setText("余额"+mi.current);
                holder.tv_date.setText(mi.addTime);
                // Positive amounts get a "+" prefix: "5" shows as "+5", while "-5" and "0" show as
                // given. A money value that does not parse throws and is caught, so that row's
                // amount and click listener are left as they were.
                if(Double.parseDouble(mi.money) > 0){
                    holder.tv_money.setText("+" + mi.money);
                }else{
                    holder.tv_money.setText(mi.money);
                }
                // A new listener is set on every bind, carrying this adapter and the bound record.
                holder.cl_item.setOnClickListener(new OpenCouponDetailClickListener(this, mi));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

    }

    //类型下拉列表
    public class CouponDropdownAdapter extends RecyclerView.Adapter {
        public DaijinquanMingxiActivity activity = DaijinquanMingxiActivity.this;
        public class DropdownHolder extends RecyclerView.ViewHolder {

            public TextView tv_title;

            public DropdownHolder(View itemView) {
                super(itemView);
                tv_title = itemView.findViewById(R.id.tv_title);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_keyong_mingxi2, parent, false);
            return new DropdownHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            DropdownHolder holder = (DropdownHolder) viewHolder;
            holder.tv_title.setText(typeNames.get(position));
            // Only the row at index clicked is blue; all others use the second color.
            if(position == clicked){
                holder.tv_title.setTextColor(getResources().getColor(R.color.colorBlue));
            }else{
                holder.tv_title.setTextColor(getResources().getColor(R.color.colorBlack5));
            }
            // The listener gets this adapter and the row position, so a position beyond types'
            // last index refers to the extra last row.
            holder.tv_title.setOnClickListener(new DropdownItemClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            // Counts typeNames, which is one longer than types after a successful loadTypes.
            return typeNames.size();
        }

    }

}
