/*
 * Lists the user's investment records page by page, optionally filtered by a date range or month
 * picked on a separate screen, and shows the total amount. Pulling to refresh resets paging and
 * calls loadRecords, which appends parsed rows to records inside the network callback and posts a
 * status code to handler. The handler then refreshes the adapter, the total and the empty-data
 * view. pageNum and hasNextPage are shared by the refresh listener, loadRecords and
 * onActivityResult, and each row gets an InvestDetailClickListener built from its record.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.InvestDetailClickListener;
import app.entity.BankCard;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvestRecordActivity extends AppCompatActivity{


    /**
     * Filter bounds sent as startTime and endTime; set only in onActivityResult, so they are null
     * until a range or month is chosen.
     */
    public String startDate;
    public String endDate;
    /**
     * Rows asked for per page.
     */
    public int pageSize=20;
    public Handler handler;
    /**
     * Page number requested by the next loadRecords call, starting at 1.
     */
    public int pageNum=1;
    /**
     * False means the next successful response starts a fresh list rather than appending; refresh
     * and a new filter set it back to false.
     */
    public Boolean hasNextPage=false;
    public TextView tv_select_month;
    public LinearLayout ll_select;
    public TextView tv_select_start;
    public TextView tv_select_end;
    /**
     * Total amount text from the last successful response, shown by handler case 200.
     */
    public String total;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Backing list for RecordAdapter; only the success path of loadRecords clears or fills it.
     */
    public ArrayList<BankCard> records = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invest_record);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        tv_select_month = findViewById(R.id.tv_select_month);
        ll_select = findViewById(R.id.ll_select);
        tv_select_start = findViewById(R.id.tv_select_start);
        tv_select_end = findViewById(R.id.tv_select_end);
        TextView tv_total =findViewById(R.id.tv_total);
        LinearLayout ll_no_data = findViewById(R.id.ll_no_data);
        //刷选中没数据
        recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is an inner class that reads records directly, so notifyDataSetChanged in
        // the handler is enough to show new rows.
        RecordAdapter recordAdapter = new RecordAdapter();
        recyclerView.setAdapter(recordAdapter);
        NestedScrollView ns_scrollviews =findViewById(R.id.ns_scrollview);
        // Hidden until the first successful load; handler case 200 shows it.
        ns_scrollviews.setVisibility(View.INVISIBLE);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reset before loading so the response replaces the list instead of appending to
                // it.
                pageNum=1;
                hasNextPage=false;
                loadRecords();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Requests pageNum as left by the last response, which has already advanced it
                // past the loaded page.
                refresh(InvestRecordActivity.this);
            }
        });
        // Off until a response reports hasNextPage.
        refreshLayout.setEnableLoadMore(false);
        // Created in onCreate on the main thread, so view updates happen on the main looper. Codes
        // follow loadRecords: 200 success, 401 expired token, 404 request failure, 500 server
        // message or parse error.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what){
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            tv_total.setText("购买金额：¥"+total+"元");
                            recordAdapter.notifyDataSetChanged();
                            ns_scrollviews.setVisibility(View.VISIBLE);
                            // The list container is shown on each success; the empty view toggles
                            // with the row count, so a filter with no matches shows it.
                            if(records.size()>0){
                                ll_no_data.setVisibility(View.GONE);
                            }else{
                                ll_no_data.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 401:
                            //token过期
                            AppUtils.showToast(InvestRecordActivity.this,"登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent1 = new Intent(InvestRecordActivity.this, LoginActivity.class);
                            // Started with code 2; on return onActivityResult takes its else
                            // branch and autoRefresh reloads from page 1.
                            startActivityForResult(intent1, 2);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // obj is always a String for 404 and 500, set in loadRecords.
                            AppUtils.showToast(InvestRecordActivity.this,msg.obj.toString());
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(InvestRecordActivity.this,msg.obj.toString());
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        refreshLayout.autoRefresh();
    }

    /**
     * Static bridge used by the load-more listener; same as calling loadRecords on the given
     * instance.
     */
    public static void refresh(InvestRecordActivity investRecordActivity) {
        investRecordActivity.loadRecords();
    }


    //下拉刷新数据
    public final void loadRecords() {
        // Requests page pageNum of pageSize rows with the current filter and token; each call uses
        // a new client.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("page", "" + pageNum);
        params.add("pageSize", "" + pageSize);
        params.add("startTime",startDate);
        params.add("endTime",endDate);
        client.get("https://app.service.example/api/bid/user/", params, new JsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";

                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The body carries its own code; only 200 changes records, total and paging.
                    if(response.optInt("code")==200){
                        JSONObject data = response.optJSONObject("data");
                        JSONArray jsonArray = data.optJSONArray("list");
                        // A first page (after refresh or a new filter) replaces the list; later
                        // pages append to it.
                        if(!hasNextPage){
                            //next page 不存在
                            records.clear();

                        }
                        // An absent list adds no rows; on a first page records is then empty and
                        // the handler shows the no-data view.
                        if(jsonArray != null){
                            for(int i = 0 ; i < jsonArray.length() ; i ++){
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                BankCard bankCard = new BankCard();
                                bankCard.id = jsonObject.optString("id");
                                bankCard.name = jsonObject.optString("name");
                                bankCard.addTime = jsonObject.optString("addTime");
                                bankCard.money = jsonObject.optString("money");
                                bankCard.count = jsonObject.optString("count");
                                records.add(bankCard);
                            }
                        }
                        total = data.optString("total");
                        // optBoolean gives false when the key is missing, which ends paging.
                        hasNextPage = data.optBoolean("hasNextPage");
                        // Example: page 1 returns 20 rows with hasNextPage true, so pageNum
                        // becomes 2 and load-more turns on; page 2 returns 5 rows with false,
                        // giving 25 rows, pageNum back to 1 and load-more off.
                        if(hasNextPage){
                            //如果存在下一页
                            pageNum++;
                            refreshLayout.setEnableLoadMore(true);
                        }else{
                            pageNum=1;
                            refreshLayout.setEnableLoadMore(false);
                        }
                        //一切正常
                        Message message = Message.obtain();
                        message.what = 200;

                        handler.sendMessage(message);
                    }else{
                        // 401 carries the server message, though handler case 401 shows a fixed
                        // text instead.
                        if(response.optInt("code")==401){
                            //token过期
                            Message message = Message.obtain();
                            message.what = 401;
                            message.obj = response.optString("message");
                            handler.sendMessage(message);
                        }else{
                            Message message = Message.obtain();
                            message.what = 500;
                            message.obj = response.optString("message");
                            handler.sendMessage(message);
                        }
                    }
                }catch (Exception e){
                    // Any exception while reading the body is reported as 500 with the same fixed
                    // text used for failures.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failure with a JSON body is handled exactly like the text-body failure.
                super.onFailure(statusCode, headers, throwable,errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }
    /**
     * 点击事件
     *
     * @方法名：onclick
     * @参数： @param view
     * @返回值：void
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                // Opens the date picker with request code 1002, which onActivityResult uses to
                // apply the chosen filter.
                case R.id.ll_select_date:
                    Intent intent = new Intent(InvestRecordActivity.this, SelectDateActivity.class);
                    startActivityForResult(intent, 1002);
                    break;
                // Closes the screen; control then falls into default, which does nothing.
                case R.id.tv_return:
                    finish();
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
        //选择时间
        if (requestCode == 1002&&!data.getStringExtra("type").equals("null")) {
            try {
                //month，time为1表示选择时间，为2表示选择月份
                if(data.getStringExtra("type").equals("1")){
                    tv_select_start.setText(data.getStringExtra("tv_start"));
                    tv_select_end.setText(data.getStringExtra("tv_end"));
                    ll_select.setVisibility(View.VISIBLE);
                    tv_select_month.setVisibility(View.GONE);
                    startDate = data.getStringExtra("tv_start");
                    endDate =  data.getStringExtra("tv_end");

                }else if (data.getStringExtra("type").equals("2")){
                    tv_select_month.setText(data.getStringExtra("tv_month"));
                    tv_select_month.setVisibility(View.VISIBLE);
                    ll_select.setVisibility(View.GONE);
                    // Appends "-01" to the month text to form startDate, and endDate is derived
                    // from it by AppUtils.getMonthEnd.
                    startDate = data.getStringExtra("tv_month") +"-01";
                    endDate = AppUtils.getMonthEnd(startDate);
                }

                // Paging is reset so the filtered result replaces the current list; a type other
                // than "1" or "2" still reloads with the previous bounds.
                pageNum=1;
                hasNextPage=false;
                loadRecords();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // autoRefresh triggers the refresh listener, which resets paging and reloads from page
            // 1.
            refreshLayout.autoRefresh();
        }
    }

    public class RecordAdapter extends RecyclerView.Adapter{
        public InvestRecordActivity activity = InvestRecordActivity.this;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invest_record, parent, false);
            RecordViewHolder recordViewHolder = new RecordViewHolder(view);
            return recordViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns RecordViewHolder.
            RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
            try {
                BankCard bankCard = records.get(position);
                recordViewHolder.title.setText(bankCard.name);
                recordViewHolder.date.setText(bankCard.addTime);
                String money  = bankCard.money;
                String count = bankCard.count;
                //金额：单价*数量
                DecimalFormat df = new DecimalFormat("0.00");
                // Here count is parsed as a double and no rounding mode is set, so DecimalFormat's
                // default HALF_EVEN applies: "50" x "3" gives "150.00元". A non-numeric value
                // throws, and the amount is then left blank.
                recordViewHolder.itemLayout.setOnClickListener(new InvestDetailClickListener(this,bankCard));
                // Runs after the click listener is set, so a row whose amount fails to parse still
                // gets its listener.
                recordViewHolder.money.setText(df.format(Double.parseDouble(money)* Double.parseDouble(count))+"元");
            }catch (Exception e){
                recordViewHolder.money.setText("");
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows records, which only changes in loadRecords.
            return records.size();
        }

        /**
         * Looks up the four item views once per inflated row so binding only sets their contents.
         */
        public class RecordViewHolder extends RecyclerView.ViewHolder{
            public TextView title;
            public TextView money;
            public TextView date;
            public ConstraintLayout itemLayout;
            public RecordViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_title);
                money = itemView.findViewById(R.id.tv_money);
                date = itemView.findViewById(R.id.tv_date);
                itemLayout = itemView.findViewById(R.id.cl_item);

            }
        }
    }

}
