/*
 * Displays a paged list of score records fetched over HTTP, with pull-to-refresh, load-more and an
 * optional date filter. fetchScores sends the request using the shared paging and date fields. Its
 * callbacks update items, currentPage and hasNextPage, then post a Message whose what is 200, 404,
 * 500 or 401 to handler, which does every UI update. The list is reset by the refresh listener and
 * by a date result from SelectDateActivity, while load-more appends to it. The handler is created
 * before autoRefresh starts the first fetch, because the callbacks send to it.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import app.net.http.support.HttpHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JifenMingxiActivity extends AppCompatActivity {

    /**
     * Built in onCreate; receives the outcome codes posted by the fetchScores callbacks.
     */
    public Handler handler;
    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    /**
     * Start and end dates sent with every request; they stay empty until a date is chosen in
     * onActivityResult.
     */
    public String startTime = "";
    public String endTime = "";
    /**
     * The page requested next. It is advanced after a response that has a next page and reset to 1
     * after the last page, on refresh and on a new date filter.
     */
    public int currentPage = 1;
    public int pageSize = 20;
    /**
     * Also controls appending: while false, the next successful response clears items before
     * adding, so the list is replaced instead of extended.
     */
    public Boolean hasNextPage = false;
    /**
     * Shared by the response callback, which fills it, and MingxiAdapter, which reads it directly.
     */
    public ArrayList<BankCard> items = new ArrayList<BankCard>();
    /**
     * Taken from data.total of the latest successful response and shown in the header on code 200.
     */
    public String total;
    public TextView tv_select_month, tv_select_start, tv_select_end;
    public LinearLayout ll_select;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen_mingxi);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // 设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        tv_select_month = (TextView) findViewById(R.id.tv_select_month);
        ll_select = (LinearLayout) findViewById(R.id.ll_select);
        tv_select_start = (TextView) findViewById(R.id.tv_select_start);
        tv_select_end = (TextView) findViewById(R.id.tv_select_end);
        TextView tv_jifen = (TextView) findViewById(R.id.tv_jifen);
        LinearLayout ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        NestedScrollView ns_scrollview = (NestedScrollView) findViewById(R.id.ns_scrollview);
        // The list area stays hidden until the first code 200 message makes it visible.
        ns_scrollview.setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        //创建默认的线性LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        MingxiAdapter myAdapter = new MingxiAdapter();
        recyclerView.setAdapter(myAdapter);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts from page 1 with hasNextPage false, so the response replaces
                // the current items.
                currentPage = 1;
                hasNextPage = false;
                fetchScores();
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more leaves currentPage and hasNextPage unchanged, so the response is
                // appended to items.
                fetchScores();
            }
        });
        // Load-more stays off until a response reports hasNextPage true.
        refreshLayout.setEnableLoadMore(false);
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                try {
                    switch (message.what) {
                        // On success both indicators finish, the header and list are updated, and
                        // the empty-state view is shown only when items is empty.
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            tv_jifen.setText("会员积分：" + total);
                            myAdapter.notifyDataSetChanged();
                            ns_scrollview.setVisibility(View.VISIBLE);
                            if (items.size() > 0) {
                                ll_no_data.setVisibility(View.GONE);
                            } else {
                                ll_no_data.setVisibility(View.VISIBLE);
                            }
                            break;
                        // 404 and 500 are handled the same way: both indicators finish as failed
                        // and message.obj is toasted.
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(JifenMingxiActivity.this, message.obj.toString());
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(JifenMingxiActivity.this, message.obj.toString());
                            break;
                        // The toast uses fixed text rather than message.obj. LoginActivity is
                        // started on top, and this activity is not finished.
                        case 401:
                            AppUtils.showToast(JifenMingxiActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(JifenMingxiActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        // Triggers onRefresh, which performs the first fetch.
        refreshLayout.autoRefresh();
    }

    /**
     * Issues a GET for the page in currentPage and turns every outcome into one handler message. A
     * body code of 200 gives 200, a body code of 401 gives 401, any other body code or an
     * exception while parsing gives 500, and either transport failure gives 404.
     */
    public final void fetchScores() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        // currentPage and pageSize are passed to HttpHelper together with the params under the
        // keys "page" and "pageSize".
        HttpHelper.appendLastParam(HttpHelper.appendParam(HttpHelper.newBuilder(""), currentPage, params, "page", ""), pageSize, params, "pageSize");
        params.add("startTime", startTime);
        params.add("endTime", endTime);
        client.get("https://app.example/api/user/score/", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, java.lang.String responseString, java.lang.Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, org.json.JSONObject response) {
                Message message;
                try {
                    // The body's "code" field decides the outcome, not the HTTP status.
                    if (response.optInt("code") == 200) {
                        // Trace: a refresh sets hasNextPage false, so items are cleared and up to
                        // 20 rows are added; if the response says hasNextPage true, currentPage
                        // becomes 2, and the next load-more appends without clearing.
                        if (!hasNextPage) {
                            items.clear();
                        }
                        // If "data" is absent, json is null and the next line throws; the catch
                        // below then reports 500.
                        JSONObject json = response.optJSONObject("data");

                        total = json.optString("total");
                        JSONArray jsonArray = json.optJSONArray("list");
                        // A missing "list" adds nothing, but the response still counts as success.
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsons = jsonArray.optJSONObject(i);
                                BankCard data = new BankCard();
                                data.icon = jsons.optString("icon");
                                data.sourceName = jsons.optString("sourceName");
                                data.value = jsons.optString("value");
                                data.addTime = jsons.optString("addTime");
                                items.add(data);
                            }
                        }
                        // optBoolean yields false when the key is missing, which ends paging.
                        hasNextPage = json.optBoolean("hasNextPage");
                        if (hasNextPage) {
                            currentPage++;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            // After the last page the counter goes back to 1, and load-more is
                            // turned off.
                            currentPage = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }
                        message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        message = Message.obtain();
                        message.what = 401;
                        // The server message is attached, but the 401 handler shows its own fixed
                        // text instead.
                        message.obj = response.optString("message");
                        handler.sendMessage(message);
                    } else {
                        message = Message.obtain();
                        message.what = 500;
                        message.obj = response.optString("message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, java.lang.Throwable throwable, org.json.JSONObject errorResponse) {
                // Failure with a JSON body is reported the same way as the text-body failure.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });

    }


    /**
     * The back view finishes the activity, and the date row opens SelectDateActivity under request
     * code 1002, whose result onActivityResult reads.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_return: {
                    finish();
                    break;
                }
                case R.id.ll_select_date:
                    Intent intent = new Intent(this, SelectDateActivity.class);
                    startActivityForResult(intent, 1002);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //选择日期结果接收
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For request 1002, the returned intent must be non-null and carry a "type" extra, because
        // equals is called on it outside the try. A type equal to the string "null" leaves the
        // filter unchanged.
        if (requestCode == 1002) {
            if (!intent.getStringExtra("type").equals("null")) {
                try {
                    // Type "1" uses the returned start and end directly and shows the range row in
                    // place of the month label.
                    if (intent.getStringExtra("type").equals("1")) {
                        tv_select_start.setText(intent.getStringExtra("tv_start"));
                        tv_select_end.setText(intent.getStringExtra("tv_end"));
                        ll_select.setVisibility(View.VISIBLE);
                        tv_select_month.setVisibility(View.GONE);
                        startTime = intent.getStringExtra("tv_start");
                        endTime = intent.getStringExtra("tv_end");
                    } else if (intent.getStringExtra("type").equals("2")) {
                        // Type "2" shows the month label instead of the range row.
                        tv_select_month.setText(intent.getStringExtra("tv_month"));
                        tv_select_month.setVisibility(View.VISIBLE);
                        ll_select.setVisibility(View.GONE);
                        // A "YYYY-MM" month becomes "YYYY-MM-01", and the end date is derived from
                        // that day by AppUtils.getMonthEnd.
                        startTime = intent.getStringExtra("tv_month") + "-01";
                        endTime = AppUtils.getMonthEnd(startTime);
                    }
                    // Any other non-"null" type also reaches this point, so the fetch runs with
                    // the existing dates. Paging is reset so the filtered results replace the
                    // list.
                    currentPage = 1;
                    hasNextPage = false;
                    fetchScores();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Binds each BankCard in items to an item_jifen_mingxi row; the item count always equals
     * items.size().
     */
    public class MingxiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View itemView = HttpHelper.inflate(parent, R.layout.item_jifen_mingxi, parent, false);
            MingxiViewHolder vh = new MingxiViewHolder(itemView);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MingxiViewHolder itemViewHolder = (MingxiViewHolder) holder;
            try {
                // Glide loads the icon URL, and the placeholder drawable shows until it arrives;
                // the cast to RequestBuilder allows into() to be called on the result.
                BankCard item = items.get(position);
                ((RequestBuilder) Glide.with(JifenMingxiActivity.this)
                        .load(item.icon)
                        .placeholder(R.drawable.jifenmingxi_qiandao))
                        .into(itemViewHolder.iconView);
                itemViewHolder.nameText.setText(item.sourceName);
                // Positive values get a "+" prefix, so "5" becomes "+5", while "-3" and "0" show
                // unchanged. A value that is not a whole number makes parseLong throw, which skips
                // the rest of this row's binding, including the date.
                if (Long.parseLong(item.value) > 0) {
                    itemViewHolder.jifenText.setText("+" + item.value);
                } else {
                    itemViewHolder.jifenText.setText(item.value);
                }
                itemViewHolder.dateText.setText(item.addTime);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return items.size();
        }

        // Provide a reference to the views for each data item
        public class MingxiViewHolder extends RecyclerView.ViewHolder {
            /**
             * Row views looked up once per holder so that binding does not search the view tree
             * again.
             */
            public ImageView iconView;
            public TextView nameText, jifenText, dateText;

            public MingxiViewHolder(View view) {
                super(view);
                iconView = (ImageView) view.findViewById(R.id.iv_img);
                nameText = (TextView) view.findViewById(R.id.tv_name);
                jifenText = (TextView) view.findViewById(R.id.tv_jifen);
                dateText = (TextView) view.findViewById(R.id.tv_date);
            }
        }
    }
}
