/*
 * Shows a paged list of referred friends with a friend count, optionally filtered by a date range.
 * fetchReferees sends the token, page, page size and range as a GET request. It parses the JSON
 * reply into arrayList, updates pageNum, hasNextPage and the load-more switch, then posts a result
 * code to messageHandler. The handler finishes the refresh or load-more animation, redraws through
 * TuijianAdapter and toggles the empty view, or it shows a toast and opens login. Pull-to-refresh,
 * load-more and a date picked in SelectDateActivity all end in fetchReferees, and they share
 * pageNum and hasNextPage as the paging cursor.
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
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.entity.BankCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TuijianActivity extends AppCompatActivity {

    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    public TextView tv_month, tv_start, tv_end;
    public LinearLayout ll_select;

    /**
     * Date range sent with every request; both stay empty until a range or month is picked in
     * onActivityResult.
     */
    public String startTime = "", endTime = "";

    /**
     * Paging cursor: pageNum is the next page to request. It is reset to 1 on refresh, on a new
     * date range and when the server reports no next page.
     */
    public int pageNum = 1;
    public int pageSize = 20;
    /**
     * False means the next successful reply replaces arrayList instead of appending to it; each
     * successful reply overwrites it with its own hasNextPage.
     */
    public Boolean hasNextPage = false;

    /**
     * Rows bound by TuijianAdapter; fetchReferees' success path is the only place that fills or
     * clears it.
     */
    public ArrayList<BankCard> arrayList = new ArrayList<>();

    /**
     * Friend count string from the latest successful reply, shown when the handler receives code
     * 200.
     */
    public String relationCount;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tuijian);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout flags let content draw behind the status bar, which is made transparent;
            // this applies only on API 21 and above, where setStatusBarColor exists.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        tv_month = findViewById(R.id.tv_select_month);
        ll_select = findViewById(R.id.ll_select);
        tv_start = findViewById(R.id.tv_select_start);
        tv_end = findViewById(R.id.tv_select_end);

        TextView tv_renshu = findViewById(R.id.tv_renshu);

        LinearLayout ll_no_data = findViewById(R.id.ll_no_data);

        NestedScrollView scrollView = findViewById(R.id.ns_scrollview);
        // Kept invisible until the first code-200 message, so the empty layout does not show while
        // the first page loads.
        scrollView.setVisibility(View.INVISIBLE);

        recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(TuijianActivity.this);
        recyclerView.setLayoutManager(layoutManager);

        TuijianAdapter adapter = new TuijianAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        // A pull resets the cursor so that the reply replaces the list, starting again from page
        // 1.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNum = 1;
                hasNextPage = false;
                fetchReferees();
            }
        });
        // Load-more requests pageNum as the previous reply left it, already advanced, and appends
        // because hasNextPage is still true.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore(TuijianActivity.this);
            }
        });
        // Stays off until a reply reports hasNextPage true.
        refreshLayout.setEnableLoadMore(false);

        // Receives result codes posted by the HTTP callbacks: 200 success, 401 expired session,
        // 404 request failure, 500 server error code or unparsable reply. The 200, 401, 404 and
        // 500 branches all end the refresh and load-more indicators, marking them successful only
        // on 200; 201 and any other code do nothing.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                try {
                    switch (msg.what) {

                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);

                            // Label is rebuilt from relationCount on every success, so it reflects
                            // the latest reply, not the sum of all loaded pages.
                            tv_renshu.setText("好友人数：" + relationCount + "人");

                            adapter.notifyDataSetChanged();

                            scrollView.setVisibility(View.VISIBLE);

                            // Empty view depends on the list size after the reply, e.g. a date
                            // range with no friends shows it.
                            if (arrayList.size() > 0) {
                                ll_no_data.setVisibility(View.GONE);
                            } else {
                                ll_no_data.setVisibility(View.VISIBLE);
                            }

                            break;

                        case 401:
                            // Shows a fixed expiry text; the server message carried in msg.obj is
                            // not used here.
                            AppUtils.showToast(TuijianActivity.this, "登录信息已失效，请重新登录");

                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            Intent intent1 = new Intent(TuijianActivity.this, LoginActivity.class);
                            startActivity(intent1);

                            break;

                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            // msg.obj here is the fixed timeout text set in onFailure.
                            AppUtils.showToast(TuijianActivity.this, msg.obj.toString());

                            break;

                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            // msg.obj is the server's message, or the fixed timeout text when
                            // parsing threw.
                            AppUtils.showToast(TuijianActivity.this, msg.obj.toString());

                            break;

                        case 201:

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
     * Assigned in onCreate before autoRefresh starts the first request, because every response
     * callback posts to it.
     */
    public Handler messageHandler;

    /// 加载更多
    public static void loadMore(TuijianActivity ta) {
        /// 请求加载更多数据
        ta.fetchReferees();
    }

    /**
     * Builds and sends one page request. The reply path reads pageNum and hasNextPage as they are
     * when the reply arrives, not when the request was sent.
     */
    public final void fetchReferees() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("token", AppUtils.token);

        StringBuilder temp = new StringBuilder();
        // The empty appends only render the int in decimal, e.g. pageNum 2 is sent as "2".
        params.add("page", temp.append("").append(pageNum).append("").toString());
        temp = new StringBuilder();
        params.add("pageSize", temp.append("").append(pageSize).toString());

        params.add("startTime", startTime);
        params.add("endTime", endTime);

        // Both onFailure overloads post 404 with the same fixed text, whether the error body
        // parsed as JSON or arrived as a string.
        client.get("https://app.example/api/user/referee", params, new JsonHttpResponseHandler() {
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

                    // Only a body code of 200 counts as success; the HTTP status is not checked
                    // here.
                    if (code == 200) {   ///请求成功

                        JSONObject data = response.optJSONObject("data");

                        relationCount = data.optString("relationCount");

                        // Worked sequence: refresh sets pageNum 1 and hasNextPage false, so page 1
                        // replaces the list. If that reply reports hasNextPage true, pageNum
                        // becomes 2, and the next load-more appends page 2 without clearing.
                        if (!hasNextPage) {
                            arrayList.clear();
                        }

                        JSONArray list = data.optJSONArray("list");

                        if (list != null) {

                            for (int j = 0; j < list.length(); j++) {

                                JSONObject item = list.optJSONObject(j);

                                BankCard item_bean = new BankCard();

                                // Avatar URL is read from the "avator" key.
                                item_bean.avatar = item.optString("avator");
                                item_bean.realName = item.optString("realName");
                                item_bean.mobile = item.optString("mobile");
                                item_bean.addTime = item.optString("addTime");

                                arrayList.add(item_bean);
                            }
                        }

                        /// 解析更多
                        hasNextPage = data.optBoolean("hasNextPage");

                        // With more pages, the cursor moves forward now, so load-more needs no
                        // bookkeeping of its own. Otherwise it goes back to 1 and load-more is
                        // switched off; a missing hasNextPage reads as false.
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

                        // The list and cursor are already updated at this point; all view work
                        // waits for the handler.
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


                    // Any exception while parsing, such as a missing data object, is reported as
                    // code 500 with the fixed timeout text.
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
     * Binds arrayList rows into item_tuijian views. It reads arrayList directly on each call, so
     * it stays in step only because the handler calls notifyDataSetChanged after each reply.
     */
    public class TuijianAdapter extends RecyclerView.Adapter<TuijianActivity.TuijianAdapter.TuijianHolder> {

        /**
         * Caches the avatar and the three text views of one row.
         */
        public class TuijianHolder extends RecyclerView.ViewHolder {

            public ImageView COL_avatar;

            public TextView COL_name, COL_mobile, COL_date;

            public TuijianHolder(View itemView) {
                super(itemView);
                COL_avatar = itemView.findViewById(R.id.iv_img);
                COL_name = itemView.findViewById(R.id.tv_name);
                COL_mobile = itemView.findViewById(R.id.tv_phone);
                COL_date = itemView.findViewById(R.id.tv_date);
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @NonNull
        @Override
        public TuijianActivity.TuijianAdapter.TuijianHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tuijian, parent, false);

            TuijianActivity.TuijianAdapter.TuijianHolder holder = new TuijianActivity.TuijianAdapter.TuijianHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull TuijianActivity.TuijianAdapter.TuijianHolder holder, int position) {

            try {
                // Loads the avatar through Glide with a placeholder and a circular crop; an
                // exception skips the rest of this row's binding and is only logged.
                BankCard bean = arrayList.get(position);

                ((RequestBuilder) Glide.with(TuijianActivity.this)
                        .load(bean.avatar)
                        .placeholder(R.drawable.tuijian_touxiang))
                        .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                        .into(holder.COL_avatar);  /// 加载网络图片

                holder.COL_name.setText(bean.realName);
                holder.COL_mobile.setText(bean.mobile);
                holder.COL_date.setText(bean.addTime);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Click handler: the return view closes the screen, and the date selector opens
     * SelectDateActivity with request code 1002, which onActivityResult matches.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {

                case R.id.tv_return:
                    finish();
                    break;

                case R.id.ll_select_date:
                    startActivityForResult(new Intent(TuijianActivity.this, SelectDateActivity.class), 1002);

                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on request 1002 with a type other than the string "null"; type "1" carries an
        // explicit start and end, type "2" a whole month.
        if ((requestCode == 1002) && (!data.getStringExtra("type").equals("null"))) {

            try {

                if (data.getStringExtra("type").equals("1")) {
                    tv_start.setText(data.getStringExtra("tv_start"));
                    tv_end.setText(data.getStringExtra("tv_end"));
                    ll_select.setVisibility(View.VISIBLE);
                    tv_month.setVisibility(View.GONE);

                    startTime = data.getStringExtra("tv_start");
                    endTime = data.getStringExtra("tv_end");

                } else if (data.getStringExtra("type").equals("2")) {

                    tv_month.setText(data.getStringExtra("tv_month"));
                    tv_month.setVisibility(View.VISIBLE);
                    ll_select.setVisibility(View.GONE);

                    // A month string such as "YYYY-MM" becomes the start "YYYY-MM-01", and
                    // AppUtils.getMonthEnd computes the end from it.
                    startTime = data.getStringExtra("tv_month") + "-01";
                    endTime = AppUtils.getMonthEnd(startTime);

                }

                // A new filter restarts paging so the reply replaces the list; fetchReferees is
                // called directly, without the pull animation.
                pageNum = 1;
                hasNextPage = false;

                fetchReferees();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
