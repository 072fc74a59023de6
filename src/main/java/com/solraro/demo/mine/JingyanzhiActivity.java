/*
 * Shows a user's experience value screen: a header value, a level table, change records loaded in
 * pages, and two rule lists. onCreate connects four RecyclerViews to inner adapters that read the
 * activity's shared lists, then starts a refresh. Each network callback in loadRank, loadRecords,
 * loadLevelTypes and loadLevel fills those lists or the devote field. It then posts a Message to
 * handler, whose what code picks the UI update. Only a successful rank load (200) starts the other
 * three requests, so each pull-to-refresh fills the level table first and the rest after it.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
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

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.entity.BankCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JingyanzhiActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate after the refresh listeners are registered. Every loader posts to it,
     * and its handleMessage is the only place here that calls notifyDataSetChanged or finishes the
     * refresh and load-more animations.
     */
    public Handler handler;

    /**
     * Three tab labels, each paired with an underline view; onclick keeps one label blue with its
     * underline visible and the other two grey with underlines hidden.
     */
    public TextView tabMatch, tabMatchBottom, tabWay, tabWayBottom, tabDetail, tabDetailBottom;

    /**
     * In order: the level table fed by the rank lists, the change records fed by records, the
     * level rules fed by levelItems, and the extra rules fed by moreItems.
     */
    public RecyclerView rankRecycler, recordRecycler,levelRecycler,moreRecycler;

    /**
     * Drives both pull-to-refresh, which runs loadRank and its follow-ups, and swipe-up paging,
     * which runs loadRecords alone.
     */
    public SmartRefreshLayout refreshLayout;
    public LinearLayout firstLayout;
    /**
     * Next records page to request. It starts at 1, is reset to 1 on refresh and when a reply
     * reports no further page, and otherwise goes up by one after each page.
     */
    public int pageNo = 1;
    /**
     * Rows asked for per records page, sent as the pageSize parameter.
     */
    public int pageSize = 20;
    public LinearLayout middleLayout;

    /**
     * Holds the flag from the last records reply. When false, the next loadRecords success clears
     * records before adding rows, so the list is replaced; when true, rows are appended. Refresh
     * sets it to false, so a pull always starts the list over.
     */
    public Boolean hasNextPage = false;
    /**
     * Parallel lists filled in the same loop of loadRank, so index i of each one describes the
     * same level. RankAdapter counts rows by rankNames and reads the other two at the same
     * position.
     */
    public ArrayList<String> rankNames = new ArrayList<>();
    public ArrayList<String> rankValues = new ArrayList<>();
    public ArrayList<String> rankDiscounts = new ArrayList<>();

    /**
     * Change record rows. BankCard serves only as a plain holder here: title, date, value and icon
     * come from sourceName, addTime, value and icon.
     */
    public ArrayList<BankCard> records = new ArrayList<>();
    /**
     * Both lists are rebuilt together by loadLevelTypes from itemList and moreList, with item1,
     * item2 and item3 mapped to title, date and value.
     */
    public ArrayList<BankCard> levelItems = new ArrayList<>();
    public ArrayList<BankCard> moreItems = new ArrayList<>();

    /**
     * Current experience value text. It is seeded from the "devote" intent extra so the header has
     * a value at once, then replaced by loadLevel and shown again when handler receives 203.
     */
    public String devote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingyanzhi);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // On API 21 and above the layout extends under a transparent status bar;
        // AppUtils.setStatusBar above runs on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // getStringExtra returns null when the extra is absent, so the header stays blank until
        // loadLevel succeeds.
        devote = getIntent().getStringExtra("devote");
        TextView tvValue = findViewById(R.id.tv_value);
        tvValue.setText(devote);//获取并赋值给头部

        tabMatch = (TextView) findViewById(R.id.tv_duizhaobiao);
        tabMatchBottom = (TextView) findViewById(R.id.tv_duizhaobiao_bottom);
        tabWay = (TextView) findViewById(R.id.tv_fangshi);
        tabWayBottom = (TextView) findViewById(R.id.tv_fangshi_bottom);
        tabDetail = (TextView) findViewById(R.id.tv_mingxi);
        tabDetailBottom = (TextView) findViewById(R.id.tv_mingxi_bottom);

        middleLayout = findViewById(R.id.ll_middle);
        firstLayout = findViewById(R.id.ll_first);
        rankRecycler = (RecyclerView) this.findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        rankRecycler.setLayoutManager(layoutManager1);
        // The adapters are local variables that are never reassigned, which lets the anonymous
        // handler below capture them and call notifyDataSetChanged.
        RankAdapter rankAdapter = new RankAdapter();
        rankRecycler.setAdapter(rankAdapter);//等级

        recordRecycler = (RecyclerView) this.findViewById(R.id.rv_recyclerview2);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        recordRecycler.setLayoutManager(layoutManager2);
        RecordAdapter recordAdapter = new RecordAdapter();
        recordRecycler.setAdapter(recordAdapter);//记录

        levelRecycler = (RecyclerView) this.findViewById(R.id.rv_recyclerview3);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);
        levelRecycler.setLayoutManager(layoutManager3);
        LevelAdapter levelAdapter = new LevelAdapter();
        levelRecycler.setAdapter(levelAdapter);//经验值规则

        moreRecycler = (RecyclerView) this.findViewById(R.id.rv_recyclerview4);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(this);
        moreRecycler.setLayoutManager(layoutManager4);
        MoreAdapter moreAdapter = new MoreAdapter();
        moreRecycler.setAdapter(moreAdapter);//更多规则

        NestedScrollView nestedScrollView = (NestedScrollView) this.findViewById(R.id.ns_scrollview);
        // The content stays hidden until the first successful rank reply (case 200) makes it
        // visible, so the empty lists are not shown while the first load runs.
        nestedScrollView.setVisibility(View.INVISIBLE);

        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull restarts paging. With pageNo back at 1 and hasNextPage false, the records
                // load that follows a successful rank load replaces the list instead of appending
                // to it.
                pageNo = 1;
                hasNextPage = false;
                loadRank();
            }
        });
        // Load more fetches only the next records page; it is enabled only after a records reply
        // says another page exists.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadRecords();
            }
        });
        // Stays disabled until loadRecords sees hasNextPage true, so a swipe up cannot request a
        // page before the first one has loaded.
        refreshLayout.setEnableLoadMore(false);
        // Codes 404, 401 and 500 are the failure paths. They stop both animations as unsuccessful
        // and toast msg.obj, except 401, which shows its own message and opens LoginActivity.
        // Codes 200 to 203 are the success results of loadRank, loadRecords, loadLevelTypes and
        // loadLevel, in that order. Any exception thrown inside is printed and dropped.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {

                                //加载失败
                        case 404: {
                            // Finishing with false lets the layout be pulled again after a failed
                            // request.
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // msg.obj is a String on every path that posts 404 or 500: either the
                            // fixed text or the server's message field, which optString turns into
                            // an empty string when it is missing.
                            String error = msg.obj.toString();
                            AppUtils.showToast(JingyanzhiActivity.this, error);
                        }
                        break;

                                //token过期
                        case 401: {
                            // This path ignores msg.obj. finish is not called, so this activity
                            // stays in the back stack beneath LoginActivity.
                            AppUtils.showToast(JingyanzhiActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(JingyanzhiActivity.this, LoginActivity.class);//去登录
                            startActivity(intent);
                        }
                        break;

                                //服务器报错
                        case 500: {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            String error = msg.obj.toString();
                            AppUtils.showToast(JingyanzhiActivity.this,error);
                        }
                        break;

                        //经验值
                        case 200:{
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            // The rank lists were already rebuilt in loadRank's callback. The
                            // three follow-up requests start only here, so they run after a
                            // successful rank load and not after a failed one.
                            rankAdapter.notifyDataSetChanged();
                            nestedScrollView.setVisibility(View.VISIBLE);
                            // This call relies on the refresh having just reset pageNo and
                            // hasNextPage, so it fetches page 1 and replaces records.
                            loadRecords();
                            loadLevelTypes();
                            loadLevel();

                        }
                        break;

                        //经验值变更记录
                        case 201:{
                            // This case serves both the first page after a refresh and every
                            // load-more page, so both animations are stopped.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            recordAdapter.notifyDataSetChanged();
                        }
                        break;

                        //经验值变更规则
                        case 202:{
                            // One reply rebuilt both rule lists, so both adapters are refreshed
                            // together. The animations are left alone because case 200 already
                            // finished them.
                            levelAdapter.notifyDataSetChanged();
                            moreAdapter.notifyDataSetChanged();
                        }
                        break;

                        //显示经验值
                        case 203:{
                            // devote was already replaced in loadLevel's callback before this
                            // message was posted.
                            tvValue.setText(devote);
                        }
                        break;


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Called only after handler is assigned, because the refresh it starts runs loadRank, and
        // loadRank's callbacks post to handler.
        refreshLayout.autoRefresh();

    }


    /**
     * 下拉刷新获取经验值等级
     */
    public final void loadRank(){
        // A new client is built for each call, with the shared AppUtils.token as the token header.
        // Both onFailure overloads post 404 with fixed text. A reply whose code field is 200 posts
        // 200, code 401 posts 401, and any other code posts 500 with the server's message.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("token", AppUtils.token);//加请求头
        asyncHttpClient.get("https://app.service.example/api/user/devote/rank", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The HTTP call itself succeeded, so the outcome is chosen by the JSON code
                    // field. optInt yields 0 when the field is missing, which falls through to the
                    // 500 branch.
                    if (response.optInt("code") == 200) {
                        // The three lists are cleared together so they stay the same length. A
                        // missing data array leaves them empty and still posts 200, which gives an
                        // empty table.
                        rankNames.clear();
                        rankValues.clear();
                        rankDiscounts.clear();
                        JSONArray dataArray = response.optJSONArray("data");
                        if (dataArray != null) {
                            for (int index = 0; index < dataArray.length(); index++) {
                                // optJSONObject returns null for an element that is not an object,
                                // and the next line then throws. The catch posts 500, and the
                                // lists keep only the rows read so far, still of equal length.
                                JSONObject dataObj = dataArray.optJSONObject(index);
                                rankNames.add(dataObj.optString("name"));
                                rankValues.add(dataObj.optString("value"));
                                rankDiscounts.add(dataObj.optString("consumeDiscount"));
                            }
                        }

                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else  if (response.optInt("code") == 401) {
                        String error = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    } else {
                        String error = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                }catch (Exception e){
                    // Any JSON access failure lands here and is reported as 500 with the fixed
                    // text instead of a server message.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                // Whichever failure overload the library picks for the body it received, the
                // result is the same 404 with the same fixed text.
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 分页获取经验值变更记录
     */
    public final void loadRecords() {

            // Reply handling follows loadRank, posting 201 on success, and this callback also
            // updates pageNo and hasNextPage. For example, with pageSize 20 and a first reply
            // whose hasNextPage is true, records holds 20 rows, pageNo becomes 2 and load more is
            // enabled, so the next swipe up appends page 2.
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.addHeader("token", AppUtils.token);//加请求头
            RequestParams requestParams = new RequestParams();
            requestParams.add("page", "" + pageNo);
            requestParams.add("pageSize", "" + pageSize);
            requestParams.add("startTime", "");
            requestParams.add("endTime", "");
            asyncHttpClient.get("https://app.service.example/api/user/devote", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response.optInt("code") == 200) {
                            // hasNextPage still holds the previous reply's flag at this point. It
                            // is false after a refresh or after the last page, so the list is
                            // replaced, and true while paging, so rows are appended.
                            if (!hasNextPage) {
                                records.clear();
                            }
                            // optJSONObject gives null when there is no data object; the next line
                            // then throws, and the catch posts 500.
                            JSONObject dataObj = response.optJSONObject("data");
                            JSONArray array = dataObj.optJSONArray("list");
                            if (array != null) {
                                for (int index = 0; index < array.length(); index++) {
                                    JSONObject obj = array.optJSONObject(index);
                                    BankCard card = new BankCard();
                                    card.title =obj.optString("sourceName");
                                    card.date = obj.optString("addTime");
                                    card.value = obj.optString("value");
                                    card.icon = obj.optString("icon");
                                    records.add(card);
                                }
                            }

                            // optBoolean defaults to false when the flag is missing, which ends
                            // paging.
                            hasNextPage = dataObj.optBoolean("hasNextPage");
                            if (hasNextPage) {
                                pageNo += 1;
                                refreshLayout.setEnableLoadMore(true);
                            } else {
                                // Resetting to 1 means a later loadRecords call, run while
                                // hasNextPage is false, asks for the first page and replaces the
                                // list.
                                pageNo = 1;
                                refreshLayout.setEnableLoadMore(false);
                            }

                            Message msg = Message.obtain();
                            msg.what = 201;
                            handler.sendMessage(msg);

                        } else if (response.optInt("code") == 401) {
                            String error = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = error;
                            handler.sendMessage(msg);
                        } else {
                            String error = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = error;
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
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                }
            });
        }

        /**
         * 经验值变更规则
         */
        public final void loadLevelTypes(){
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.addHeader("token", AppUtils.token);//加请求头
            asyncHttpClient.get("https://app.service.example/api/user/devote/gettype", null, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Uses the same code-field dispatch as loadRank and posts 202 on success.
                        if (response.optInt("code") == 200) {
                            JSONObject dataObj = response.optJSONObject("data");
                            JSONArray itemListArray = dataObj.optJSONArray("itemList");
                            // Both lists are rebuilt from the same response. A missing "data"
                            // object throws above, before they are cleared, and posts 500.
                            levelItems.clear();
                            moreItems.clear();
                            if (itemListArray != null) {
                                for (int index = 0; index < itemListArray.length(); index++) {
                                    JSONObject dataObj2 = itemListArray.optJSONObject(index);
                                    BankCard card = new BankCard();
                                    card.title =dataObj2.optString("item1");
                                    card.date = dataObj2.optString("item2");
                                    card.value = dataObj2.optString("item3");
                                    levelItems.add(card);
                                }
                            }

                            // Reaching this line means data existed. A missing moreList only
                            // leaves moreItems empty, while levelItems keeps the rows just read.
                            JSONArray moreListArray = dataObj.optJSONArray("moreList");
                            if (moreListArray != null) {
                                for (int index = 0; index < moreListArray.length(); index++) {
                                    JSONObject dataObj2 = moreListArray.optJSONObject(index);
                                    BankCard card = new BankCard();
                                    card.title =dataObj2.optString("item1");
                                    card.date = dataObj2.optString("item2");
                                    card.value = dataObj2.optString("item3");
                                    moreItems.add(card);
                                }
                            }

                            // One message covers both lists.
                            Message msg = Message.obtain();
                            msg.what = 202;
                            handler.sendMessage(msg);
                        } else if (response.optInt("code") == 401) {
                            String error = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = error;
                            handler.sendMessage(msg);
                        } else {
                            String error = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = error;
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
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                }
            });
        }

        /**
         * Handles clicks for the three tabs and the return control, chosen by view id. Each tab
         * case makes its own label blue and the other two colorBlack5, and shows only its own
         * underline. It also shows only its own section: firstLayout, middleLayout or
         * recordRecycler. Finally it disables itself, so the selected tab ignores clicks until
         * another tab is picked. Ids not listed fall through the switch and do nothing.
         */
        public void onclick(View view){
        try{
            switch (view.getId()){
                case R.id.tv_duizhaobiao:{
                    tabMatch.setTextColor(getResources().getColor(R.color.colorBlue));
                    tabWay.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tabDetail.setTextColor(getResources().getColor(R.color.colorBlack5));

                    tabMatchBottom.setVisibility(View.VISIBLE);
                    tabWayBottom.setVisibility(View.INVISIBLE);
                    tabDetailBottom.setVisibility(View.INVISIBLE);

                    firstLayout.setVisibility(View.VISIBLE);
                    middleLayout.setVisibility(View.GONE);
                    recordRecycler.setVisibility(View.GONE);

                    tabMatch.setEnabled(false);
                    tabWay.setEnabled(true);
                    tabDetail.setEnabled(true);
                }break;

                case R.id.tv_fangshi:{
                    tabMatch.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tabWay.setTextColor(getResources().getColor(R.color.colorBlue));
                    tabDetail.setTextColor(getResources().getColor(R.color.colorBlack5));

                    tabMatchBottom.setVisibility(View.INVISIBLE);
                    tabWayBottom.setVisibility(View.VISIBLE);
                    tabDetailBottom.setVisibility(View.INVISIBLE);

                    firstLayout.setVisibility(View.GONE);
                    middleLayout.setVisibility(View.VISIBLE);
                    recordRecycler.setVisibility(View.GONE);

                    tabMatch.setEnabled(true);
                    tabWay.setEnabled(false);
                    tabDetail.setEnabled(true);
                }break;

                case R.id.tv_mingxi:{
                    tabMatch.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tabWay.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tabDetail.setTextColor(getResources().getColor(R.color.colorBlue));

                    tabMatchBottom.setVisibility(View.INVISIBLE);
                    tabWayBottom.setVisibility(View.INVISIBLE);
                    tabDetailBottom.setVisibility(View.VISIBLE);

                    firstLayout.setVisibility(View.GONE);
                    middleLayout.setVisibility(View.GONE);
                    recordRecycler.setVisibility(View.VISIBLE);

                    tabMatch.setEnabled(true);
                    tabWay.setEnabled(true);
                    tabDetail.setEnabled(false);
                }break;
                // Returns result code 3 with an empty Intent to the caller, then closes the
                // activity.
                case R.id.tv_return:{
                    setResult(3,new Intent());
                    finish();
                }break;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 经验值等级对照表
     */
    public class RankAdapter extends RecyclerView.Adapter {

        /**
         * The row count follows rankNames; the other two lists have the same length because
         * loadRank fills all three for each element.
         */
        @Override
        public int getItemCount() {
            return rankNames.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemVIew = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jingyanzhi, parent, false);
            return new RankHolder(itemVIew);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rankHolder, int position) {
            RankHolder holder = (RankHolder) rankHolder;
            try {
                // Even rows get colorBlack17 and odd rows white, so position 0 is shaded, 1 is
                // white and 2 is shaded. Both branches set a color because holders are recycled
                // between positions.
                if(position%2 == 0){
                    holder.getItemLayout().setBackgroundColor(getResources().getColor(R.color.colorBlack17));
                }else{
                    holder.getItemLayout().setBackgroundColor(getResources().getColor(R.color.colorWhite));
                }
                holder.level.setText(rankNames.get(position));
                holder.exp.setText(rankValues.get(position));
                // getRankDiscounts returns the rankDiscounts list itself, so this reads the same
                // data loadRank filled.
                holder.discount.setText(getRankDiscounts().get(position));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds the three text views and the row container from item_jingyanzhi, so binding does
         * not search the view tree again.
         */
        public class RankHolder extends RecyclerView.ViewHolder {

            public TextView level;
            public TextView exp;
            public TextView discount;

            public ConstraintLayout itemLayout;

            public RankHolder(View rankView) {
                super(rankView);
                level = rankView.findViewById(R.id.tv_dengji);
                exp = rankView.findViewById(R.id.tv_jingyanzhi);
                discount = rankView.findViewById(R.id.tv_zhekou);

                itemLayout = rankView.findViewById(R.id.cl_item);
            }

            public  ConstraintLayout getItemLayout() {
                return itemLayout;
            }


        }

    }

    /**
     * 经验值变更记录
     */

    public class RecordAdapter extends RecyclerView.Adapter {
        /**
         * Change record rows from records. card.icon is passed to Glide together with holder.image.
         */
        @Override
        public int getItemCount() {
            return records.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jingyanzhi2, parent, false);
            return new RecordHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recordHolder, int position) {
            RecordHolder holder = (RecordHolder) recordHolder;
            try {
                BankCard card = records.get(position);
                holder.title.setText(card.title);
                holder.date.setText(card.date);
                String value = card.value;
                // The icon is loaded before the value is parsed, so the image is set even when the
                // value text fails to parse.
                Glide.with(JingyanzhiActivity.this).load(card.icon).into(holder.image);
                // The value must parse as a long. "-5" is shown as it is, in red, while "12"
                // becomes "+12" and "0" becomes "+0", both in colorBlack5. An empty or non-numeric
                // value throws NumberFormatException, which is caught below and leaves the value
                // view with whatever text and color the recycled holder had.
                if (Long.parseLong(value) < 0) {
                    holder.value.setText(card.value);
                    holder.value.setTextColor(Color.RED);
                } else {
                    holder.value.setText("+"+card.value);
                    holder.value.setTextColor(getResources().getColor(R.color.colorBlack5));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class RecordHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView date;
            public TextView value;
            public ImageView image;
            public RecordHolder(View recordView) {
                super(recordView);
                title = (TextView) recordView.findViewById(R.id.tv_title);
                date = (TextView) recordView.findViewById(R.id.tv_date);
                value = (TextView) recordView.findViewById(R.id.tv_value);
                image = (ImageView) recordView.findViewById(R.id.iv_img);
            }
        }


    }

    /**
     * 经验值规则
     */

    public class LevelAdapter extends RecyclerView.Adapter {



        @Override
        public int getItemCount() {
            return levelItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jingyanzhi3, parent, false);
            return new LevelHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recordHolder, int position) {
            LevelHolder holder = (LevelHolder) recordHolder;
            try {
                BankCard card = levelItems.get(position);
                // Uses the same shading rule as RankAdapter: even positions are colorBlack17 and
                // odd positions white.
                if(position%2 == 0){
                    holder.getItemLayout().setBackgroundColor(getResources().getColor(R.color.colorBlack17));
                }else {
                    holder.getItemLayout().setBackgroundColor(getResources().getColor(R.color.colorWhite));
                }
                // The three columns are item1, item2 and item3 from an itemList entry, stored in
                // title, date and value.
                holder.level.setText(card.title);
                holder.exp.setText(card.date);
                holder.discount.setText(card.value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class LevelHolder extends RecyclerView.ViewHolder {
            public TextView level;
            public TextView exp;
            public TextView discount;

            public ConstraintLayout itemLayout;
            public LevelHolder(View recordView) {
                super(recordView);
                level = (TextView) recordView.findViewById(R.id.tv_dengji);
                exp = (TextView) recordView.findViewById(R.id.tv_jingyanzhi);
                discount = (TextView) recordView.findViewById(R.id.tv_zhekou);
                itemLayout = recordView.findViewById(R.id.cl_item);
            }

            public  ConstraintLayout getItemLayout() {
                return itemLayout;
            }
        }


    }

    /**
     * 经验值更多规则
     */

    public class MoreAdapter extends RecyclerView.Adapter {

        /**
         * Rows follow moreItems, which loadLevelTypes rebuilds together with levelItems.
         */
        @Override
        public int getItemCount() {
            return moreItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jingyanzhi4, parent, false);
            return new MoreHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recordHolder, int position) {
            MoreHolder holder = (MoreHolder) recordHolder;
            try {
                BankCard card = moreItems.get(position);
                // card.title, from item1, is passed to Glide with holder.image. card.date, from
                // item2, is the text shown in the title view.
                Glide.with(JingyanzhiActivity.this).load(card.title).into(holder.image);
                holder.title.setText(card.date);
                // value holds item3 from the moreList entry.
                holder.value.setText(card.value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class MoreHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public ImageView image;
            public TextView value;
            public MoreHolder(View recordView) {
                super(recordView);
                title = (TextView) recordView.findViewById(R.id.tv_title);
                image = (ImageView) recordView.findViewById(R.id.iv_img);
                value = (TextView) recordView.findViewById(R.id.tv_value);
            }
        }


    }

    /**
     * 获取当前经验值
     */
    public final void loadLevel(){
        // Requests the current value, stores data.devote into the devote field, then posts 203 so
        // handler rewrites the header. It uses the same code-field dispatch and failure codes as
        // loadRank.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("token", AppUtils.token);//加请求头
        asyncHttpClient.get("https://app.service.example/api/user/level", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        // Without a data object the next line throws, and the catch posts 500,
                        // leaving devote and the header unchanged.
                        JSONObject data = response.optJSONObject("data");
                        devote = data.optString("devote");

                        Message msg = Message.obtain();
                        msg.what = 203;
                        handler.sendMessage(msg);

                    }else if (response.optInt("code") == 401) {
                        String error = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    } else {
                        String error = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = error;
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Used by RankAdapter. It returns the list itself, not a copy, so rows rebuilt by loadRank are
     * seen through it.
     */
    public ArrayList<String> getRankDiscounts() {
        return rankDiscounts;
    }
}
