/*
 * Shows the user's points balance and a paged list of coupons that points can be exchanged for,
 * with three tabs that pick the coupon type. A pull-to-refresh resets paging and starts two HTTP
 * GETs: loadTradeList fetches one page of the list and loadSignInfo fetches the sign state and the
 * score. Their asynchronous callbacks write shared fields (items, page, hasNextPage, score) and
 * post numeric codes to a main-thread Handler, which redraws views, shows toasts or opens
 * LoginActivity. Tab clicks and any returning activity result reset paging before reloading.
 * CouponAdapter reads items and couponType directly to render the rows.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import app.callbacks.OpenPointsExchangeClickListener;
import app.entity.BankCard;
import common.base.util.AppUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

//积分&优惠券
public class HuiyuanJifenActivity extends AppCompatActivity {
    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public Handler handler;

    public TextView wealthCouponTab;  //财富券
    public TextView cashCouponTab;   //现金券
    public TextView consumeCouponTab;  //消费券

    public TextView wealthCouponLine;
    public TextView cashCouponLine;
    public TextView consumeCouponLine;

    public int couponType = 2;  //1=现金券   2=财富券   3=消费券
    /**
     * Holds the 1-based number of the next page to request; refresh, tab clicks and
     * onActivityResult set it back to 1 before loading.
     */
    public int page = 1;
    public int pageSize = 20;
    /**
     * Also acts as the append flag for the next list response: false makes it replace items, true
     * makes it add to them.
     */
    public Boolean hasNextPage = false;
    /**
     * Written only in the list success callback and read by CouponAdapter; the handler's 201
     * message tells the adapter to redraw after a change.
     */
    public ArrayList<BankCard> items = new ArrayList<>();

    public String score;  //积分
    public String scoreCode;
    public boolean signedToday;
    /**
     * Guards against starting LoginActivity more than once while this screen waits for the user to
     * log in again.
     */
    private boolean loginOpened;
    /**
     * Counts loadTradeList calls so a success callback can tell whether a newer list request has
     * been sent since its own.
     */
    private int tradeRequestSeq;
    //加载兑换列表
    public static void refreshTradeList(HuiyuanJifenActivity context){
        // Load-more goes through here, and the page it requests was already advanced by the
        // previous list response.
        context.loadTradeList();
    }
    /**
     * Views, adapter and listeners are set up first, and autoRefresh is called last, after the
     * Handler is assigned, because the request callbacks post to handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huiyuan_jifen);

        AppUtils.setStatusBar(this,true,R.color.colorWhite);

        // Declared final because the anonymous Handler captures it to show the score.
        final TextView scoreView = (TextView) findViewById(R.id.tv_jifen);
        wealthCouponTab = (TextView) findViewById(R.id.tv_caifuquan);
        cashCouponTab = (TextView) findViewById(R.id.tv_xianjinquan);
        consumeCouponTab = (TextView) findViewById(R.id.tv_xiaofeiquan);
        wealthCouponLine = (TextView) findViewById(R.id.tv_caifuquan_bottom);
        cashCouponLine = (TextView) findViewById(R.id.tv_xianjinquan_bottom);
        consumeCouponLine = (TextView) findViewById(R.id.tv_xiaofeiquan_bottom);

        final NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.ns_scrollview);
        scrollView.setVisibility(View.INVISIBLE);

        //设置适配器
        recyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Also captured by the Handler, which calls notifyDataSetChanged on it when the list
        // changes.
        final CouponAdapter adapter = new CouponAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting both values makes the next list response clear items instead of
                // appending. The sign request's 200 message is what ends the refresh indicator.
                page = 1;
                hasNextPage = false;
                loadTradeList();
                loadSignInfo();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshTradeList(HuiyuanJifenActivity.this);
            }
        });
        // Load-more stays off until a list response reports hasNextPage.
        refreshLayout.setEnableLoadMore(false);

        //初始化Handler
        handler = new Handler(){
            // The no-argument Handler binds to the Looper of the thread running onCreate, the main
            // thread. Network callbacks therefore reach the views only through messages: 201 list
            // loaded, 200 sign info loaded, 404 request failure, 500 server error or parse
            // failure, 401 expired login.
            @Override
            public void handleMessage(Message msg) {
                try{
                    switch (msg.what){
                        case 201:
                            // 201 redraws the list and ends load-more. Of the two requests, only
                            // loadSignInfo sends 200, so the score and the hidden scroll view
                            // appear only after the sign request succeeds.
                            adapter.notifyDataSetChanged();
                            refreshLayout.finishLoadMore(true);
                            break;
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            scoreView.setText(score);
                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // Here msg.obj is either the server's "message" field, which optString
                            // turns into an empty string when it is absent, or the fixed timeout
                            // text.
                            AppUtils.showToast(HuiyuanJifenActivity.this,msg.obj.toString());
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(HuiyuanJifenActivity.this,msg.obj.toString());
                            break;
                        case 401:
                            // The 401 branch shows its own fixed text and ignores the server
                            // message in msg.obj.
                            AppUtils.showToast(HuiyuanJifenActivity.this,"登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // Both requests can return 401 from one refresh, giving two messages.
                            // The first starts LoginActivity and sets the flag, and the second
                            // only shows the toast.
                            if(!loginOpened){
                                loginOpened = true;
                                Intent intent = new Intent(HuiyuanJifenActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                            break;
                        default:
                            break;
                    }
                }
                catch (Exception e){
                    // An exception while updating views is only printed, so later messages are
                    // still handled.
                    e.printStackTrace();
                }
            }
        };

        //触发首次刷新
        refreshLayout.autoRefresh();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag when the screen comes back lets a later 401 open the login screen
        // again.
        loginOpened = false;
    }
    //获取兑换列表
    public final void loadTradeList(){
        // Sends the current couponType, page and pageSize, plus the token that
        // HttpHelper.createParams adds from AppUtils.token.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        params.add("type", "" + couponType);
        params.add("page", "" + page);
        params.add("pageSize", "" + pageSize);
        // For example, a tab click sends request 4 while request 3 is still in flight. When 3
        // succeeds, 3 != 4, so its page is dropped and cannot overwrite the newer tab's items.
        final int requestSeq = ++tradeRequestSeq;
        client.get("https://backend.example/api/coupon/trade/score", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This overload covers failures whose body is not JSON, and the one below covers a
                // JSON error body. Both post 404 with the same timeout text.
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if(requestSeq != tradeRequestSeq){
                    return;
                }
                try{
                    // The status checked is the "code" field in the JSON body, not the HTTP
                    // status.
                    if(response.optInt("code") == 200){
                        JSONObject data = response.optJSONObject("data");
                        // A missing "data" object throws a NullPointerException on this line, and
                        // the catch below then posts a 500.
                        JSONArray list = data.optJSONArray("list");
                        // After a reset to the first page, the old rows are dropped. A load-more
                        // keeps the true value from the previous response, so its page is
                        // appended.
                        if(hasNextPage == false){
                            items.clear();
                        }
                        if(list != null){
                            for(int i = 0; i < list.length(); i++){
                                // Missing fields become empty strings through optString, so a row
                                // with no tradeCount and a count of 5 shows "完成/5".
                                JSONObject item = list.optJSONObject(i);
                                BankCard bankCard = new BankCard();
                                bankCard.name = item.optString("name");
                                bankCard.value = item.optString("value");
                                bankCard.tradeCount = item.optString("tradeCount");
                                bankCard.count = item.optString("count");
                                bankCard.score = item.optString("score");
                                bankCard.manual = item.optString("manual");
                                bankCard.notice = item.optString("notice");
                                bankCard.help = item.optString("help");
                                bankCard.couponId = item.optString("couponId");

                                items.add(bankCard);
                            }
                        }
                        // A missing flag reads as false, which ends paging.
                        hasNextPage = data.optBoolean("hasNextPage");
                        if(hasNextPage == true){
                            page +=1;
                            refreshLayout.setEnableLoadMore(true);
                        }
                        else{
                            // page always holds the next page to request. For example, page 1
                            // returns hasNextPage = true, so page becomes 2 and the next load-more
                            // asks for page 2. On the last page it goes back to 1, and setEnableLoadMore is only
                            // passed true while the server reports more pages.
                            page = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }

                        Message message = Message.obtain();
                        message.what = 201;
                        handler.sendMessage(message);
                    }
                    else if(response.optInt("code") == 401){
                        // The server signals an expired login in the body code, and it is routed
                        // to the same 401 handling as the sign request.
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                    else{
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
                catch (Exception e){
                    // Any parse or null failure in this response is reported as a 500 with the
                    // timeout text, so the refresh and load-more indicators still end.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Dispatches by view id. Each of the three tab branches highlights its own tab and underline,
     * dims the other two, and then reloads.
     */
    public void onclick(View v){
        try{
            switch (v.getId()){
                case R.id.tv_return:
                    // Result code 3 with an empty Intent goes back to whichever activity started
                    // this one.
                    this.setResult(3,new Intent());
                    finish();
                    break;
                case R.id.tv_mingxi:
                    startActivity(new Intent(HuiyuanJifenActivity.this,DuihuanMingxiActivity.class));
                    break;
                case R.id.tv_caifuquan:
                    wealthCouponTab.setTextColor(getResources().getColor(R.color.colorBlue));
                    wealthCouponLine.setVisibility(View.VISIBLE);
                    cashCouponTab.setTextColor(getResources().getColor(R.color.colorBlack5));
                    cashCouponLine.setVisibility(View.INVISIBLE);
                    consumeCouponTab.setTextColor(getResources().getColor(R.color.colorBlack5));
                    consumeCouponLine.setVisibility(View.INVISIBLE);

                    // Resetting paging before the request makes the response replace the rows of
                    // the previous tab, and the new tab's request number makes any older in-flight
                    // list response be ignored.
                    couponType = 2;
                    page = 1;
                    hasNextPage = false;
                    loadTradeList();
                    break;
                case R.id.tv_xianjinquan:
                    wealthCouponTab.setTextColor(getResources().getColor(R.color.colorBlack5));
                    wealthCouponLine.setVisibility(View.INVISIBLE);
                    cashCouponTab.setTextColor(getResources().getColor(R.color.colorBlue));
                    cashCouponLine.setVisibility(View.VISIBLE);
                    consumeCouponTab.setTextColor(getResources().getColor(R.color.colorBlack5));
                    consumeCouponLine.setVisibility(View.INVISIBLE);

                    couponType = 1;
                    page = 1;
                    hasNextPage = false;
                    loadTradeList();
                    break;
                case R.id.tv_xiaofeiquan:
                    wealthCouponTab.setTextColor(getResources().getColor(R.color.colorBlack5));
                    wealthCouponLine.setVisibility(View.INVISIBLE);
                    cashCouponTab.setTextColor(getResources().getColor(R.color.colorBlack5));
                    cashCouponLine.setVisibility(View.INVISIBLE);
                    consumeCouponTab.setTextColor(getResources().getColor(R.color.colorBlue));
                    consumeCouponLine.setVisibility(View.VISIBLE);

                    couponType = 3;
                    page = 1;
                    hasNextPage = false;
                    loadTradeList();
                    break;
                default:
                    break;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both requests are reloaded for any result, whatever the request or result code, so a
        // completed exchange shows the new list and score.
        super.onActivityResult(requestCode, resultCode, data);
        //刷新兑换列表
        page = 1;
        hasNextPage = false;
        loadTradeList();
        //刷新积分&签到
        loadSignInfo();
    }
    //获取签到信息&积分
    public final void loadSignInfo(){
        // Fetches the sign state and points for the current month, and stores them in fields
        // before posting 200 so the handler can read score.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams param = HttpHelper.createParams(client, "token", AppUtils.token);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so the raw value 2 is sent as 3, joined to the year with a
        // hyphen and no zero padding.
        param.add("date",calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1));
        client.get("https://backend.example/api/user/sign",param,new JsonHttpResponseHandler(){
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
                try{
                    if(response.optInt("code") == 200){
                        JSONObject data = response.optJSONObject("data");
                        // signedToday and scoreCode are kept in fields, and only score is shown by
                        // the handler.
                        signedToday = data.optBoolean("signed");
                        score = data.optString("score");
                        scoreCode = data.optString("scoreCode");

                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    }
                    else if(response.optInt("code") == 401){
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                    else{
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
                catch (Exception e){
                    // Unlike the list request, a parse failure here is only printed and posts no
                    // message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    // RecyclerView Adapter
    public class CouponAdapter extends RecyclerView.Adapter{
        /**
         * Public reference to the enclosing activity, reachable from anything that is handed the
         * adapter.
         */
        public HuiyuanJifenActivity activity = HuiyuanJifenActivity.this;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_huiyuan_jifen, parent, false);
            CouponViewHolder holder = new CouponViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CouponViewHolder couponViewHolder = (CouponViewHolder)holder;
            try{
                BankCard card = items.get(position);
                // The row layout follows the activity's current couponType, not a type stored on
                // the item. Type 1 shows the value in 元 and the point price in red, type 2 shows a
                // percent value, and type 3 shows 元. Types 2 and 3 both show tradeCount/count
                // progress.
                if(couponType == 1){
                    couponViewHolder.iconView.setImageResource(R.drawable.huiyuanjifen_xianjinquan);
                    couponViewHolder.titleView.setText(card.name + card.value + "元");
                    couponViewHolder.progressView.setText(card.score + "积分");
                    couponViewHolder.progressView.setTextColor(getResources().getColor(R.color.colorRed));

                }
                else if(couponType == 2){
                    couponViewHolder.iconView.setImageResource(R.drawable.huiyuanjifen_caifuquan);
                    couponViewHolder.titleView.setText(card.name + card.value + "%");
                    couponViewHolder.progressView.setText("完成" + card.tradeCount + "/" + card.count);
                    couponViewHolder.progressView.setTextColor(getResources().getColor(R.color.colorBlack4));
                }
                else if (couponType == 3){
                    couponViewHolder.iconView.setImageResource(R.drawable.huiyuanjifen_xiaofeiquan);
                    couponViewHolder.titleView.setText(card.name + card.value + "元");
                    couponViewHolder.progressView.setText("完成" + card.tradeCount + "/" + card.count);
                    couponViewHolder.progressView.setTextColor(getResources().getColor(R.color.colorBlack4));
                }

                // A new listener is attached on each bind, built from this adapter and the row's
                // own BankCard, so a recycled view always acts on the item it currently shows.
                couponViewHolder.exchangeButton.setOnClickListener(new OpenPointsExchangeClickListener(this,card));

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Caches the row's title, progress text, icon and the clickable area with id cl_item, so
         * binding skips repeated findViewById calls.
         */
        public class CouponViewHolder extends RecyclerView.ViewHolder{
            public TextView titleView;
            public TextView progressView;
            public ImageView iconView;
            public ConstraintLayout exchangeButton;
            public CouponViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView)itemView.findViewById(R.id.tv_title);
                progressView = (TextView)itemView.findViewById(R.id.tv_progress);
                iconView = (ImageView)itemView.findViewById(R.id.iv_img);
                TextView text = (TextView)itemView.findViewById(R.id.tv_quduihuan);

                exchangeButton = (ConstraintLayout)itemView.findViewById(R.id.cl_item);
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows items directly, so the adapter must be notified after each change
            // the list callback makes.
            return items.size();
        }
    }
}
