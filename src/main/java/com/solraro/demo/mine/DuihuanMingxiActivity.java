/*
 * Shows a paged, pull-to-refresh list of exchange records and the user's score, filtered by a
 * chosen date range or month. Refreshing or picking new dates resets paging and calls loadTrades,
 * while load-more calls it again for the next page. The HTTP callbacks fill the shared items,
 * score, page and hasNextPage fields, then post a status code to handler, which updates the views.
 * TradeAdapter renders items directly, so it is only notified from handler after the callback has
 * finished changing the list.
 */
package com.solraro.demo.mine;

import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuihuanMingxiActivity extends AppCompatActivity
{
    public TextView monthText;
    public LinearLayout selectLayout;
    public TextView startDateText;
    public TextView endDateText;
    /**
     * Empty until a date is picked, so the first load sends empty startTime and endTime values.
     */
    public String startTime = "";
    public String endTime = "";
    public RecyclerView recyclerView;
    public Handler handler;
    public RefreshLayout refreshLayout;
    /**
     * Next page to request: starts at 1, moves up after each response that reports more pages, and
     * goes back to 1 on refresh, on a new date filter or on the last page.
     */
    public int page = 1;
    public int pageSize = 20;
    /**
     * True when the last response reported more pages; the success callback reads it to decide
     * whether to append to items (true) or replace them (false).
     */
    public Boolean hasNextPage = false;
    /**
     * Filled by the HTTP success callback and read by TradeAdapter for both row count and row
     * content.
     */
    public ArrayList<BankCard> items = new ArrayList<>();
    /**
     * Score text from the last successful response, shown when handler receives code 200.
     */
    public String score;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duihuan_mingxi);
        AppUtils.setStatusBar(this,true,R.color.colorWhite);
        monthText = findViewById(R.id.tv_select_month);
        selectLayout = findViewById(R.id.ll_select);
        startDateText = findViewById(R.id.tv_select_start);
        endDateText = findViewById(R.id.tv_select_end);
        final TextView scoreText = findViewById(R.id.tv_jifen);
        final LinearLayout noDataLayout = findViewById(R.id.ll_no_data);
        recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        final DuihuanMingxiActivity.TradeAdapter adapter = new DuihuanMingxiActivity.TradeAdapter();
        recyclerView.setAdapter(adapter);
        final NestedScrollView scrollView = findViewById(R.id.ns_scrollview);
        // Stays hidden until the first successful load makes it visible in the 200 branch.
        scrollView.setVisibility(View.INVISIBLE);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout)
            {
                // Resetting both makes the next successful response clear items and start again
                // from page 1.
                page = 1;
                hasNextPage = false;
                loadTrades();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){
            @Override
            public void onLoadMore(RefreshLayout refreshLayout)
            {
                loadMore();
            }
        });
        // Load-more stays off until a response reports hasNextPage, so the bottom gesture cannot
        // request a page that was not announced.
        refreshLayout.setEnableLoadMore(false);
        // Built without a Looper inside onCreate, so it binds to the main thread's Looper and the
        // messages posted by the HTTP callbacks are handled here on the UI thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                try{
                    // 200 means success, 401 an expired login, 404 a transport failure, and 500 a
                    // server message or a parsing error; each failure code ends refresh and
                    // load-more with false so the spinner stops.
                    switch (msg.what){
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            scoreText.setText("兑换积分："+score);
                            adapter.notifyDataSetChanged();
                            scrollView.setVisibility(View.VISIBLE);
                            // The empty-state view is shown only when no rows remain after the
                            // load.
                            if (items.size()>0){
                                noDataLayout.setVisibility(View.GONE);
                            }else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 201:
                            break;
                        case 401:
                            AppUtils.showToast(DuihuanMingxiActivity.this,"登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // Uses a fixed toast rather than msg.obj, then opens LoginActivity
                            // without finishing this screen.
                            Intent intent = new Intent(DuihuanMingxiActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DuihuanMingxiActivity.this,msg.obj.toString());
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DuihuanMingxiActivity.this,msg.obj.toString());
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // Must run after handler is assigned: autoRefresh triggers onRefresh, and the callbacks of
        // its loadTrades call post to handler.
        refreshLayout.autoRefresh();
    }

    /**
     * Dispatches clicks by view id: tv_return closes the screen and ll_select_date opens the date
     * picker for a result.
     */
    public void onclick(View v)
    {
        try {
            int id = v.getId();
            switch (id) {
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.ll_select_date:
                    Intent intent = new Intent(this,SelectDateActivity.class);

                    // Request code 1002 is what onActivityResult matches to read the chosen range.
                    startActivityForResult(intent,1002);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A type extra equal to the text "null" means nothing was chosen, so the current filter
        // and list stay unchanged; "1" carries an explicit start and end, and "2" carries a month.
        if (requestCode == 1002 && !data.getStringExtra("type").equals("null")) {
            try {
                if (data.getStringExtra("type").equals("1")){
                    startDateText.setText(data.getStringExtra("tv_start"));
                    endDateText.setText(data.getStringExtra("tv_end"));
                    selectLayout.setVisibility(View.VISIBLE);
                    monthText.setVisibility(View.GONE);
                    startTime = data.getStringExtra("tv_start");
                    endTime =  data.getStringExtra("tv_end");
                }else if (data.getStringExtra("type").equals("2")){
                    monthText.setText(data.getStringExtra("tv_month"));
                    monthText.setVisibility(View.VISIBLE);
                    selectLayout.setVisibility(View.GONE);
                    // The month text gets "-01" appended to form its first day, and getMonthEnd
                    // derives the matching end from that string.
                    startTime = data.getStringExtra("tv_month")+"-01";
                    endTime = AppUtils.getMonthEnd(startTime);
                }
                // A new filter restarts paging, so the next response replaces the list instead of
                // appending to it.
                page = 1;
                hasNextPage = false;
                loadTrades();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses loadTrades unchanged; the page counter, already advanced by the previous response,
     * selects the next page.
     */
    private void loadMore()
    {
        loadTrades();
    }

    /**
     * Requests one page using the token, page, pageSize and the current startTime and endTime,
     * then reports the outcome through handler. The call returns at once, so page and hasNextPage
     * are read when the request is built but changed later in the callback.
     */
    public final void loadTrades()
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("token",AppUtils.token);
        params.add("page",page+"");
        params.add("pageSize",pageSize+"");
        params.add("startTime",startTime);
        params.add("endTime",endTime);

        client.get("https://app.example/api/coupon/user/trade", params, new JsonHttpResponseHandler()
        {
            // Both onFailure overloads post 404 with the same timeout text, whatever form the
            // failed body takes.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try{
                    // The code field in the JSON body, not the HTTP status, decides between
                    // success, expired login and other errors.
                    if (response.optInt("code") == 200){
                        // keep already loaded items when appending the next page
                        if (!hasNextPage){
                            items.clear();
                        }
                        JSONObject data = response.optJSONObject("data");
                        score = data.optString("score");
                        JSONArray list = data.optJSONArray("list");
                        // A missing list adds no rows but still reports success, so a first page
                        // without a list shows the empty-state view.
                        if (list != null){
                            for (int i=0;i<list.length();i++){
                                JSONObject data2 = list.optJSONObject(i);
                                BankCard model =new BankCard();
                                model.name = data2.optString("name");
                                model.addTime = data2.optString("addTime");
                                model.value = data2.optString("value");
                                model.icon = data2.optString("icon");
                                items.add(model);
                            }
                        }
                        // optBoolean yields false when the flag is absent, so such a response ends
                        // paging.
                        hasNextPage = data.optBoolean("hasNextPage");
                        if (hasNextPage){
                            // Example: page 1 returns hasNextPage true, so page becomes 2 and
                            // load-more is enabled; page 2 then returns false, so page goes back
                            // to 1 and load-more is disabled.
                            page++;
                            refreshLayout.setEnableLoadMore(true);
                        }else {
                            page = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }
                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    }else if (response.optInt("code") == 401){
                        String messageStr = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = messageStr;
                        handler.sendMessage(msg);
                    }else {
                        String messageStr = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = messageStr;
                        handler.sendMessage(msg);
                    }
                }catch (Exception e){
                    // Reached when parsing throws, for example when the data object is absent; it
                    // is reported as 500 with the same timeout text.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Holds no list of its own: it reads the activity's items, one row per element.
     */
    public class TradeAdapter extends RecyclerView.Adapter<DuihuanMingxiActivity.TradeAdapter.TradeViewHolder>{

        @Override
        public DuihuanMingxiActivity.TradeAdapter.TradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new DuihuanMingxiActivity.TradeAdapter.TradeViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_duihuan_mingxi, parent, false));
        }

        @Override
        public void onBindViewHolder(DuihuanMingxiActivity.TradeAdapter.TradeViewHolder holder, int position)
        {
            try{
                BankCard model = items.get(position);
                Glide.with(DuihuanMingxiActivity.this).load(model.icon).into(holder.icon);
                holder.nameText.setText(model.name);
                // Example: value "15" shows "+15", while "-10" and "0" show as given. A value that
                // is not a whole number makes parseLong throw, and the catch leaves the points and
                // date text of that row as they were.
                if (Long.parseLong(model.value)>0){
                    holder.getPointsView().setText("+"+model.value);
                }else {
                    holder.getPointsView().setText(model.value);
                }
                holder.dateText.setText(model.addTime);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        public class TradeViewHolder extends RecyclerView.ViewHolder
        {
            public ImageView icon;
            public TextView nameText;
            public TextView pointsText;
            public TextView dateText;

            public TradeViewHolder(View view)
            {
                super(view);
                icon = view.findViewById(R.id.iv_img);
                nameText = view.findViewById(R.id.tv_name);
                pointsText = view.findViewById(R.id.tv_jifen);
                dateText = view.findViewById(R.id.tv_date);
            }

            /**
             * Gives access to the points TextView that onBindViewHolder fills with the signed
             * value.
             */
            public TextView getPointsView()
            {
                return pointsText;
            }

        }
    }
}
