/*
 * Shows the signed-in user's accumulated commission and a paged list of referred partners for one
 * of two tabs, optionally filtered by a start and end date. Loading runs as a chain: a refresh
 * resets paging and calls loadPushMoneyTotal, whose success message 200 shows the total and calls
 * loadPartners, whose message 201 installs the adapter for the current tab. Each HTTP callback
 * stores what it parsed in fields and sends a coded Message to handler, which updates the views.
 * Both partner adapters read the shared partners list, while purchase records and partner detail
 * fill fields of their own.
 */
package com.solraro.demo.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.mine.SelectDateActivity;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import app.entity.BankCard;
import app.home.PartnerDetailListener;
import app.home.PartnerDialogListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HehuorenActivity extends AppCompatActivity {

    public TextView tv_select_month, tv_select_start, tv_select_end;
    public LinearLayout ll_select;
    public TextView tv_zhijie, tv_jianjie;
    public ImageView iv_zhijie_bottom, iv_jianjie_bottom;
    public TextView tv_ticheng;
    public RecyclerView rv_recyclerview;
    public SmartRefreshLayout refreshLayout;
    public Handler handler;
    /**
     * Set in the 401 branch of handler from AppUtils.token just before the login screen opens, so
     * onActivityResult can tell whether login produced a different token.
     */
    private String expiredToken;
    /**
     * Date filter sent as the startTime and endTime parameters of the partner and purchase-record
     * requests; both stay empty strings until a date is picked in SelectDateActivity.
     */
    public String startTime = "", endTime = "";
    public String totalMoney;
    public String totalCount;
    /**
     * partnerPage is the page the next loadPartners call asks for, with partnerPageSize rows each;
     * it advances by one after each reply that reports a further page and returns to 1 after the
     * last.
     */
    public int partnerPage = 1, partnerPageSize = 20;
    /**
     * True while the partner list is part-way through its pages; loadPartners clears partners only
     * when this is false. Example: page 1 replies hasNextPage true, so page becomes 2; a load-more
     * then appends page 2; if that replies false, page drops back to 1 and load-more is disabled.
     */
    public Boolean partnerHasNextPage = false;
    public int tabType = 1;// 1.直接提成；2.间接经销提成
    /**
     * Rows for whichever tab is selected; DirectAdapter and IndirectAdapter both read it directly,
     * and it is changed only inside loadPartners, just before message 201 builds a new adapter.
     */
    public ArrayList<BankCard> partners = new ArrayList();

    /**
     * Id appended to the purchase-record and partner-detail URLs; it has to hold a value before
     * loadPurchaseRecords or loadPartnerDetail runs.
     */
    public String partnerId;
    /**
     * Filled from the detail reply's "distribute" object, while the indirect fields below come
     * from its "indirect" object; message 203 writes both sets into the TextViews that follow.
     */
    public String directBuyTotal;
    public String directPushMoney;
    public String directShareBuyCount;
    public String directShareCount;
    public String indirectBuyTotal;
    public String indirectPushMoney;
    public String indirectShareBuyCount;
    public String indirectShareCount;
    public TextView tv_fenxiao;
    public TextView tv_htfx_num;
    public TextView tv_zhichan_num;
    public TextView tv_zhijie_money;
    public TextView tv_zhichan_money;
    public TextView tv_jianjie_money;
    public TextView tv_jianjie_renshu;
    public TextView tv_zhijie_renshu;
    /**
     * Message 202 calls notifyDataSetChanged on this adapter and show on this dialog, so both need
     * to be set before purchase records are loaded.
     */
    public PurchaseRecordAdapter purchaseRecordAdapter;
    public Dialog purchaseRecordDialog;
    /**
     * Paging for purchase records follows the same rules as partnerPage and partnerHasNextPage,
     * with separate counters so neither list moves the other's page number.
     */
    public int purchaseRecordPage = 1, purchaseRecordPageSize = 20;
    public Boolean purchaseRecordHasNextPage = false;
    public ArrayList<BankCard> purchaseRecords = new ArrayList();
    public boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hehuoren);

        // Colors the status bar through AppUtils; on API 21 and up the lines below then let the
        // layout extend under a transparent status bar while keeping stable insets.
        AppUtils.setStatusBar(HehuorenActivity.this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        tv_select_month = findViewById(R.id.tv_select_month);
        ll_select = findViewById(R.id.ll_select);
        tv_select_start = findViewById(R.id.tv_select_start);
        tv_select_end = findViewById(R.id.tv_select_end);
        tv_zhijie = findViewById(R.id.tv_zhijie);
        tv_jianjie = findViewById(R.id.tv_jianjie);
        iv_zhijie_bottom = findViewById(R.id.iv_zhijie_bottom);
        iv_jianjie_bottom = findViewById(R.id.iv_jianjie_bottom);
        TextView tv_money = findViewById(R.id.tv_money);
        TextView tv_tuijian = findViewById(R.id.tv_tuijian);
        LinearLayout ll_no_data = findViewById(R.id.ll_no_data);
        ImageView iv_zhijie = findViewById(R.id.iv_zhijie);
        ImageView iv_jianjie = findViewById(R.id.iv_jianjie);
        tv_ticheng = findViewById(R.id.tv_ticheng);
        rv_recyclerview = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(HehuorenActivity.this);
        rv_recyclerview.setLayoutManager(layoutManager);

        // An empty DirectAdapter is installed up front so the list has an adapter before the first
        // load; message 201 replaces it on every partner load.
        DirectAdapter adapter = new DirectAdapter();
        rv_recyclerview.setAdapter(adapter);

        NestedScrollView nestedScrollView = findViewById(R.id.ns_scrollview);
        // Kept invisible until message 201 makes it visible, so the page is not shown with blank
        // totals before the first partner list arrives.
        nestedScrollView.setVisibility(View.INVISIBLE);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-to-refresh restarts at page 1 with the has-next flag off, so the
                // loadPartners call reached through message 200 clears the old rows instead of
                // appending to them.
                partnerPage = 1;
                partnerHasNextPage = false;
                loadPushMoneyTotal();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more fetches the next partner page directly, without reloading the total;
                // partnerPage was already advanced by the previous reply.
                loadPartners();
            }
        });
        // Off until a partner reply reports hasNextPage, which loadPartners uses to switch it on
        // or off.
        refreshLayout.setEnableLoadMore(false);


        // Handler created on the thread running onCreate, so messages sent from the HTTP callbacks
        // are handled there. Codes: 200 total loaded, 201 partners loaded, 202 purchase records
        // loaded, 203 partner detail loaded, 401 token rejected, 404 request failed, 500 error
        // code or unreadable reply.
        handler = new Handler() {
            @SuppressLint("SetTextI18n")
            public void handleMessage(Message msg) {
                try {
                    loading = false;
                    switch (msg.what) {
                        case 200:
                            // Both finish calls are made because either a refresh or a load-more
                            // may be the gesture in progress.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);

                            // totalMoney is shown as received with a currency suffix; the heading
                            // is set again from tabType because the tab may have changed while the
                            // request ran.
                            tv_money.setText(totalMoney + "元");
                            if (tabType == 1) {
                                tv_ticheng.setText("累计直接提成");
                            } else if (tabType == 2) {
                                tv_ticheng.setText("累计间接经销提成");
                            }
                            // Chains the partner request after the total, so a refresh or tab
                            // change shows the total first and the list second.
                            loadPartners();
                            break;
                        case 201:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            tv_tuijian.setText("推荐人数：" + totalCount + "人");

                            // A new adapter is created on each load instead of notifying the old
                            // one, which also swaps the row layout when tabType has changed.
                            if (tabType == 1) {
                                DirectAdapter adapter = new DirectAdapter();
                                rv_recyclerview.setAdapter(adapter);
                                tv_ticheng.setText("累计直接提成");
                            } else if (tabType == 2) {
                                IndirectAdapter adapter = new IndirectAdapter();
                                rv_recyclerview.setAdapter(adapter);
                                tv_ticheng.setText("累计间接经销提成");
                            }
                            nestedScrollView.setVisibility(View.VISIBLE);
                            // With no rows, the empty-state block is shown together with the
                            // picture that matches the current tab.
                            if (partners.size() > 0) {
                                ll_no_data.setVisibility(View.GONE);
                            } else {
                                ll_no_data.setVisibility(View.VISIBLE);
                                if (tabType == 1) {
                                    iv_zhijie.setVisibility(View.VISIBLE);
                                    iv_jianjie.setVisibility(View.GONE);
                                } else {
                                    iv_zhijie.setVisibility(View.GONE);
                                    iv_jianjie.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case 202:
                            // An empty result shows a toast instead of opening the dialog.
                            if (purchaseRecords.size() > 0) {
                                purchaseRecordAdapter.notifyDataSetChanged();
                                purchaseRecordDialog.show();
                            } else {
                                AppUtils.showToast(HehuorenActivity.this, "暂无记录");
                            }
                            break;
                        case 203:
                            // Each amount string is parsed and reformatted with exactly two
                            // decimals, e.g. "12.5" parses to 12.5 and prints as "12.50"; text
                            // DecimalFormat cannot parse, such as an empty string, throws
                            // ParseException, which the catch below absorbs, leaving that view and
                            // every later one in this case unchanged.
                            DecimalFormat df = new DecimalFormat("0.00");
                            tv_fenxiao.setText("￥" + df.format(df.parse(indirectBuyTotal)) + "元");
                            tv_htfx_num.setText("￥" + df.format(df.parse(indirectPushMoney)) + "元");
                            // Head counts are shown as received with a person suffix, without
                            // reformatting.
                            tv_zhichan_num.setText(indirectShareCount + "人");
                            tv_jianjie_money.setText(indirectShareBuyCount + "人");

                            tv_zhichan_money.setText("￥" + df.format(df.parse(directBuyTotal)) + "元");
                            tv_zhijie_money.setText("￥" + df.format(df.parse(directPushMoney)) + "元");
                            tv_jianjie_renshu.setText(directShareBuyCount + "人");
                            tv_zhijie_renshu.setText(directShareCount + "人");
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // msg.obj holds the fixed failure text set by the onFailure callbacks.
                            AppUtils.showToast(HehuorenActivity.this, msg.obj.toString());
                            break;
                        case 401:
                            AppUtils.showToast(HehuorenActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent loginIntent = new Intent(HehuorenActivity.this, LoginActivity.class);
                            // The rejected token is remembered before the login screen opens under
                            // request code 2; its result returns through onActivityResult.
                            expiredToken = AppUtils.token;
                            startActivityForResult(loginIntent, 2);
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // msg.obj is either the server's message for a code other than 200 and
                            // 401, or the fixed failure text from a catch while reading the reply.
                            AppUtils.showToast(HehuorenActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    // An exception while updating views is printed and dropped, so the handler
                    // still processes later messages.
                    e.printStackTrace();
                }
            }
        };

        // Starts the first load through the refresh listener; it comes after handler is assigned,
        // because every reply is delivered through handler.
        refreshLayout.autoRefresh();
    }

    /**
     * Click handler switched on view id: back closes the screen, the date row opens
     * SelectDateActivity under request code 1002, and each tab restyles both titles and
     * underlines, sets tabType and reloads.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.ll_select_date:
                    Intent intent = new Intent(HehuorenActivity.this, SelectDateActivity.class);
                    startActivityForResult(intent, 1002);
                    break;
                case R.id.tv_zhijie:
                    tv_zhijie.setTextColor(getResources().getColor(R.color.colorBlue));
                    tv_jianjie.setTextColor(getResources().getColor(R.color.colorBlack5));
                    iv_zhijie_bottom.setVisibility(View.VISIBLE);
                    iv_jianjie_bottom.setVisibility(View.INVISIBLE);
                    tv_ticheng.setText("累计直接提成");
                    tabType = 1;
                    // Paging is reset with the tab so the reload replaces the other tab's rows
                    // instead of appending to them.
                    partnerPage = 1;
                    partnerHasNextPage = false;
                    loadPushMoneyTotal();
                    break;
                case R.id.tv_jianjie:
                    tv_zhijie.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_jianjie.setTextColor(getResources().getColor(R.color.colorBlue));
                    iv_zhijie_bottom.setVisibility(View.INVISIBLE);
                    iv_jianjie_bottom.setVisibility(View.VISIBLE);
                    tv_ticheng.setText("累计间接经销提成");
                    tabType = 2;
                    partnerPage = 1;
                    partnerHasNextPage = false;
                    loadPushMoneyTotal();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The && short-circuits, so data is read only for request code 1002. Every other result,
        // including the login screen started with code 2, goes to the else branch, which reloads
        // unless the token is still the rejected one. A type of "null" means no date was picked
        // and also goes there.
        if (requestCode == 1002 && !data.getStringExtra("type").equals("null")) {
            try {
                // Type "1" is a custom range: both ends are shown in ll_select and sent unchanged
                // as startTime and endTime.
                if (data.getStringExtra("type").equals("1")) {
                    tv_select_start.setText(data.getStringExtra("tv_start"));
                    tv_select_end.setText(data.getStringExtra("tv_end"));

                    ll_select.setVisibility(View.VISIBLE);
                    tv_select_month.setVisibility(View.GONE);

                    startTime = data.getStringExtra("tv_start");
                    endTime = data.getStringExtra("tv_end");
                } else if (data.getStringExtra("type").equals("2")) {
                    tv_select_month.setText(data.getStringExtra("tv_month"));
                    tv_select_month.setVisibility(View.VISIBLE);
                    ll_select.setVisibility(View.GONE);

                    // Type "2" is a single month: "-01" is appended to the month text to form its
                    // first day, and AppUtils.getMonthEnd derives endTime from that start.
                    startTime = data.getStringExtra("tv_month") + "-01";
                    endTime = AppUtils.getMonthEnd(startTime);
                }

                // Any new date filter restarts paging and reloads from the total down.
                partnerPage = 1;
                partnerHasNextPage = false;
                loadPushMoneyTotal();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.equals(AppUtils.token, expiredToken)) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Requests the commission total for tabType with the token and stores data.total in totalMoney
     * before sending 200; a 401 code sends 401, any other code sends 500 with the server message,
     * and transport failures send 404.
     */
    public final void loadPushMoneyTotal() {
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params;

        params = HttpHelper.createParams(client, "token", AppUtils.token);
        // The tab number is sent as the type parameter, turned into text through
        // HttpHelper.newBuilder.
        params.add("type", HttpHelper.newBuilder("").append(tabType).toString());

        client.get("https://shop.example/api/user/pushMoneyTotal", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The outcome is chosen by the code field in the JSON body; the HTTP status
                    // only decides whether onSuccess or onFailure runs.
                    if (response.optInt("code") == 200) {
                        JSONObject json = response.optJSONObject("data");
                        // If data is absent, optJSONObject returns null and this line throws,
                        // which the catch below turns into message 500.
                        totalMoney = json.optString("total");

                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");

                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    } else {
                        String errorMessage = response.optString("message");

                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errorMessage;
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

            // Both onFailure overloads send the same 404; JsonHttpResponseHandler calls one or the
            // other depending on whether the error body was read as a JSON object.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches one page of partners for the current tab and date filter, replaces or extends
     * partners, updates the paging fields and the load-more switch, then sends 201.
     */
    public final void loadPartners() {
        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params;

        params = HttpHelper.createParams(client, "token", AppUtils.token);
        // Adds partnerPage and partnerPageSize to params under the names "page" and "pageSize"
        // through the HttpHelper chain.
        HttpHelper.appendLastParam(HttpHelper.appendParam(HttpHelper.newBuilder(""), partnerPage, params, "page", ""), partnerPageSize, params, "pageSize");
        params.add("startTime", startTime);

        // HttpHelper.buildUrl also receives endTime; tabType is appended to the builder it
        // returns, so each tab requests a different path.
        client.get(HttpHelper.buildUrl(params, "endTime", endTime, "https://shop.example/api/user/partners/").append(tabType).toString(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        // Clearing happens only once a 200 reply has arrived, so a failed request
                        // leaves the previous rows on screen.
                        if (!partnerHasNextPage) {
                            partners.clear();
                        }

                        JSONObject json = response.optJSONObject("data");
                        // totalCount is read from every page's reply, so the referral count stays
                        // current while pages are appended.
                        totalCount = json.optString("totalCount");

                        JSONArray jsonArray = json.optJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.optJSONObject(i);

                                BankCard bankCard = new BankCard();
                                // The server field "avator" is read as spelled; all values are
                                // kept as strings and converted only when a row is bound.
                                bankCard.avatar = item.optString("avator");
                                bankCard.realName = item.optString("realName");
                                bankCard.mobile = item.optString("mobile");
                                bankCard.levelCode = item.optString("levelCode");
                                bankCard.addTime = item.optString("addTime");
                                bankCard.buyTotal = item.optString("buyTotal");
                                bankCard.pushMoney = item.optString("pushMoney");
                                bankCard.shareCount = item.optString("shareCount");

                                bankCard.id = item.optString("id");

                                partners.add(bankCard);
                            }
                        }

                        // optBoolean gives false when hasNextPage is missing, so such a reply is
                        // treated as the last page.
                        partnerHasNextPage = json.optBoolean("hasNextPage");
                        if (partnerHasNextPage) {
                            partnerPage = partnerPage + 1;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            // Returning to page 1 after the last page means the next refresh or
                            // tab change starts from the top, and with the flag now false that
                            // load also clears.
                            partnerPage = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }

                        Message msg = Message.obtain();
                        msg.what = 201;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");

                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    } else {
                        String errorMessage = response.optString("message");

                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errorMessage;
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwables) {
                super.onFailure(statusCode, headers, responseString, throwables);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches a page of purchase records for partnerId within the current date filter into
     * purchaseRecords and sends 202, clearing, appending and paging by the same rules as
     * loadPartners but with its own counters.
     */
    public final void loadPurchaseRecords() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params;

        params = HttpHelper.createParams(client, "token", AppUtils.token);
        HttpHelper.appendLastParam(HttpHelper.appendParam(HttpHelper.newBuilder(""), purchaseRecordPage, params, "page", ""), purchaseRecordPageSize, params, "pageSize");
        params.add("startTime", startTime);

        // partnerId is appended to the builder that HttpHelper.buildUrl returns after it receives
        // endTime.
        client.get(HttpHelper.buildUrl(params, "endTime", endTime, "https://shop.example/api/user/partnerPurchaseRecord/").append(partnerId).toString(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        if (!purchaseRecordHasNextPage) {
                            purchaseRecords.clear();
                        }

                        JSONObject json = response.optJSONObject("data");

                        JSONArray jsonArray = json.optJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.optJSONObject(i);

                                // purchase records reuse the partner bean: month, money, count, addTime
                                BankCard record = new BankCard();
                                // PurchaseRecordAdapter reads the month from avatar, the money
                                // from realName and the add time from levelCode.
                                record.avatar = item.optString("month");
                                record.realName = item.optString("money");
                                record.mobile = item.optString("count");
                                record.levelCode = item.optString("addTime");

                                purchaseRecords.add(record);
                            }
                        }

                        purchaseRecordHasNextPage = json.optBoolean("hasNextPage");
                        if (purchaseRecordHasNextPage) {
                            purchaseRecordPage = purchaseRecordPage + 1;
                            // This toggles the same load-more switch the partner list uses, so
                            // after this reply load-more follows purchase-record paging until the
                            // next partner reply sets it again.
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            purchaseRecordPage = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }

                        Message msg = Message.obtain();
                        msg.what = 202;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");

                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    } else {
                        String errorMessage = response.optString("message");

                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errorMessage;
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Requests the detail for partnerId, with the token passed through HttpHelper.buildUrl and no
     * RequestParams; on code 200 it stores the totals of the "distribute" and "indirect" objects
     * and sends 203.
     */
    public final void loadPartnerDetail() {
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(HttpHelper.buildUrl(client, "token", AppUtils.token, "https://shop.example/api/user/partnerDetail/").append(partnerId).toString(), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        JSONObject json = response.optJSONObject("data");
                        // This also overwrites totalCount, the value message 201 shows as the
                        // referral count.
                        totalCount = json.optString("totalCount");

                        // optJSONObject yields null when "distribute" or "indirect" is missing,
                        // and reading from that null throws, which the catch reports as 500.
                        JSONObject direct = json.optJSONObject("distribute");
                        directBuyTotal = direct.optString("buyTotal");
                        directPushMoney = direct.optString("pushMoney");
                        directShareBuyCount = direct.optString("shareBuyCount");
                        directShareCount = direct.optString("shareCount");

                        JSONObject indirect = json.optJSONObject("indirect");
                        indirectBuyTotal = indirect.optString("buyTotal");
                        indirectPushMoney = indirect.optString("pushMoney");
                        indirectShareBuyCount = indirect.optString("shareBuyCount");
                        indirectShareCount = indirect.optString("shareCount");

                        Message msg = Message.obtain();
                        msg.what = 203;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");

                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    } else {
                        String errorMessage = response.optString("message");

                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errorMessage;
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Binds partners into item_hehuoren rows while tabType is 1, showing buy total, commission and
     * share count, and passes each row's tv_chakan click to PartnerDialogListener with this
     * adapter and that row's bean.
     */
    public class DirectAdapter extends RecyclerView.Adapter<HehuorenActivity.DirectAdapter.DirectViewHolder> {
        public HehuorenActivity activity = HehuorenActivity.this;
        @Override
        public int getItemCount() {
            return partners.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull DirectViewHolder holder, int position) {
            try {
                BankCard bean = partners.get(position);

                Glide.with(HehuorenActivity.this).load(bean.avatar).placeholder(R.drawable.hehuoren_face).into(holder.iv_img);
                // An empty realName leaves the name view with whatever text it already held.
                if (!TextUtils.isEmpty(bean.realName)) {
                    holder.tv_name.setText(bean.realName);
                }
                holder.tv_phone.setText("(" + bean.mobile + ")");
                holder.tv_level.setText(bean.levelCode);
                holder.tv_date.setText(bean.addTime);

                // buyTotal and pushMoney are parsed and shown with two decimals, e.g. "8" becomes
                // "8.00"; an unparsable value throws, is caught below, and the views after it in
                // this row are not set.
                DecimalFormat df = new DecimalFormat("0.00");
                holder.tv_zongyeji.setText(df.format(df.parse(bean.buyTotal)) + "元");
                holder.tv_money.setText(df.format(df.parse(bean.pushMoney)) + "元");
                holder.tv_renshu.setText(bean.shareCount + "人");

                holder.tv_chakan.setOnClickListener(new PartnerDialogListener(this, bean));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public DirectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_hehuoren, parent, false);
            return new DirectViewHolder(view);
        }

        /**
         * Looks up each row's views once when the row is created, so binding does not search the
         * view tree again.
         */
        public class DirectViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv_img;
            public TextView tv_name;
            public TextView tv_phone;
            public TextView tv_level;
            public TextView tv_date;
            public TextView tv_money;
            public TextView tv_renshu;
            public TextView tv_chakan;
            public TextView tv_zongyeji;

            public DirectViewHolder(@NonNull View itemView) {
                super(itemView);
                iv_img = itemView.findViewById(R.id.iv_img);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_phone = itemView.findViewById(R.id.tv_phone);
                tv_level = itemView.findViewById(R.id.tv_level);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_money = itemView.findViewById(R.id.tv_money);
                tv_renshu = itemView.findViewById(R.id.tv_renshu);
                tv_chakan = itemView.findViewById(R.id.tv_chakan);
                tv_zongyeji = itemView.findViewById(R.id.tv_zongyeji);
            }
        }
    }

    /**
     * Binds the same partners list into item_hehuoren2 rows while tabType is 2; unlike
     * DirectAdapter it shows no buy total and sends tv_chakan clicks to PartnerDetailListener.
     */
    public class IndirectAdapter extends RecyclerView.Adapter<IndirectAdapter.IndirectViewHolder> {
        public HehuorenActivity activity = HehuorenActivity.this;
        @Override
        public int getItemCount() {
            return partners.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull IndirectViewHolder holder, int position) {
            try {
                final BankCard bean = partners.get(position);

                Glide.with(HehuorenActivity.this).load(bean.avatar).placeholder(R.drawable.hehuoren_face).into(holder.iv_img);
                if (!TextUtils.isEmpty(bean.realName)) {
                    holder.tv_name.setText(bean.realName);
                }
                holder.tv_phone.setText("(" + bean.mobile + ")");
                holder.tv_level.setText(bean.levelCode);
                holder.tv_date.setText(bean.addTime);
                // Only pushMoney is reformatted to two decimals here; a parse failure is caught
                // and skips the share count and click listener.
                DecimalFormat df = new DecimalFormat("0.00");
                holder.tv_money.setText(df.format(df.parse(bean.pushMoney)) + "元");
                holder.tv_renshu.setText(bean.shareCount + "人");

                holder.tv_chakan.setOnClickListener(new PartnerDetailListener(this, bean));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public IndirectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_hehuoren2, parent, false);
            return new IndirectViewHolder(view);
        }

        public class IndirectViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv_img;
            public TextView tv_name;
            public TextView tv_phone;
            public TextView tv_level;
            public TextView tv_date;
            public TextView tv_money;
            public TextView tv_renshu;
            public TextView tv_chakan;

            public IndirectViewHolder(@NonNull View itemView) {
                super(itemView);
                iv_img = itemView.findViewById(R.id.iv_img);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_phone = itemView.findViewById(R.id.tv_phone);
                tv_level = itemView.findViewById(R.id.tv_level);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_money = itemView.findViewById(R.id.tv_money);
                tv_renshu = itemView.findViewById(R.id.tv_renshu);
                tv_chakan = itemView.findViewById(R.id.tv_chakan);
            }
        }
    }

    /**
     * Binds purchaseRecords into item_hehuoren3 rows for the purchase-record dialog, reading the
     * BankCard fields that loadPurchaseRecords filled.
     */
    public class PurchaseRecordAdapter extends RecyclerView.Adapter<HehuorenActivity.PurchaseRecordAdapter.PurchaseViewHolder> {
        @Override
        public int getItemCount() {
            return purchaseRecords.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull PurchaseViewHolder holder, int position) {
            try {
                BankCard bean = purchaseRecords.get(position);

                holder.tv_month.setText(bean.avatar + "个月");
                DecimalFormat df = new DecimalFormat("0.00");
                // Money is parsed with Double.parseDouble and printed with two decimals, e.g.
                // "99.5" becomes "99.50"; text that is not a number throws NumberFormatException,
                // caught below, leaving the money and date views as they were.
                holder.tv_money.setText(df.format(Double.parseDouble(bean.realName)));
                holder.tv_date.setText(bean.levelCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public PurchaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_hehuoren3, parent, false);
            return new PurchaseViewHolder(view);
        }

        public class PurchaseViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_date;
            public TextView tv_money;
            public TextView tv_month;

            public PurchaseViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_money = itemView.findViewById(R.id.tv_money);
                tv_month = itemView.findViewById(R.id.tv_month);
            }
        }
    }
}
