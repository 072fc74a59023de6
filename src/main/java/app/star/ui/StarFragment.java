/*
 * Shows a paged list of bids fetched from the server and sends the four header buttons to other
 * screens. Pull-to-refresh resets paging and starts three separate requests (bid list, strategy
 * link, broadcast), while load-more fetches only the next bid page. Network callbacks report back
 * by posting a Message whose what code is read on the UI thread by the Handler built in
 * onCreateView. That Handler ends the refresh indicators, redraws the adapter or opens dialogs and
 * activities. The fields page, hasNextPage and bidItems are shared by the request callbacks and
 * the adapter. onCreateView must run before any loader, because the loaders use refreshLayout and
 * handler.
 */
package app.star.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.PerfectActivity;
import com.solraro.demo.R;
import com.solraro.demo.XieyiActivity;
import com.solraro.demo.home.HehuorenActivity;
import com.solraro.demo.home.ZhifuActivity;
import com.solraro.demo.mine.GuanyuWomenActivity;
import com.solraro.demo.mine.InvestRecordActivity;

import cz.msebera.android.httpclient.Header;

import app.entity.MerchantInfo;
import common.base.util.AppUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one method handles all four header buttons.
 */
public class StarFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    /**
     * Tells the first visibility, which triggers a full animated refresh, apart from later visits,
     * which reload only the first bid page.
     */
    public boolean firstLoad = true;
    /**
     * Sent unchanged as the status query parameter of every bid list request.
     */
    public int status = 99;
    /**
     * Next page to request. It advances after a reply that reports more pages, and returns to 1 on
     * refresh, on revisit and after the last page.
     */
    public int page = 1;
    public int pageSize = 20;
    /**
     * Backing list of the adapter; it is cleared when a first page arrives and appended to on
     * later pages.
     */
    public ArrayList<MerchantInfo> bidItems = new ArrayList<>();
    /**
     * Holds the value from the previous bid list reply. While it is true, the next reply is
     * appended instead of replacing the list, so the refresh paths set it to false first.
     */
    public Boolean hasNextPage = false;

    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    /**
     * Created in onCreateView on the main thread, so messages posted from HTTP callbacks are
     * handled on the UI thread.
     */
    public Handler handler;
    /**
     * Link returned by loadStrategy and passed to the guide screen; it stays null until that
     * request succeeds.
     */
    public String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.star_fragment, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);

        // On screens with a notch, the title gets 30 extra pixels of top padding.
        if (AppUtils.hasNotch(getActivity())) {
            titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop() + 30, titleView.getPaddingRight(), titleView.getPaddingBottom());
        }

        TextView gonglueBtn = (TextView) view.findViewById(R.id.tv_gonglue);
        TextView hehuorenBtn = (TextView) view.findViewById(R.id.tv_hehuoren);
        TextView jiluBtn = (TextView) view.findViewById(R.id.tv_jilu);
        TextView guanyuBtn = (TextView) view.findViewById(R.id.tv_guanyuwomen);

        gonglueBtn.setOnClickListener(this);
        hehuorenBtn.setOnClickListener(this);
        jiluBtn.setOnClickListener(this);
        guanyuBtn.setOnClickListener(this);

        // Vertical list; the adapter reads bidItems directly, so no data is handed to it here.
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        // 设置适配器
        BidAdapter adapter = new BidAdapter();
        this.recyclerView.setAdapter(adapter);

        this.scrollView = (NestedScrollView) view.findViewById(R.id.ns_scrollview);
        // Kept invisible until the first successful bid list reply (code 200) reveals it.
        this.scrollView.setVisibility(View.INVISIBLE);
        this.refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh restarts paging at page 1 and reloads the strategy link and the
        // broadcast along with the list.
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1; // 重置到第一页
                hasNextPage = false;
                loadBidList();
                loadStrategy();
                loadBroadcast();
            }
        });
        // Load-more reuses the page that the previous reply advanced, so it fetches the following
        // page.
        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadBidList();
            }
        });
        // Load-more stays off until a reply reports hasNextPage.
        this.refreshLayout.setEnableLoadMore(false);

        handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    // Codes handled: 200 means success, 202 and 203 open screens, and 401, 404 and
                    // 500 end both indicators as failed.
                    switch (msg.what){
                        // The callback has already updated bidItems; this case ends the refresh
                        // and load-more indicators as successful and redraws the rows.
                        case 200:{
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            adapter.notifyDataSetChanged();
                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 202:{
                            // The dialog is shown before its content is set, and its content view
                            // is then sized to the full display width and height.
                            final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
                            dialog.show();
                            View viewDialog = View.inflate(getActivity(), R.layout.dialog_star_fragment, null);

                            WindowManager m = getActivity().getWindowManager();
                            Display d = m.getDefaultDisplay();
                            int wid = d.getWidth();
                            int hgt = d.getHeight();
                            dialog.setContentView(viewDialog, new ViewGroup.LayoutParams(wid, hgt));
                            TextView quxiao = (TextView) viewDialog.findViewById(R.id.tv_quxiao);
                            TextView queding = (TextView) viewDialog.findViewById(R.id.tv_queding);

                            quxiao.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            // Confirm opens PerfectActivity and closes the dialog; cancel only
                            // closes it.
                            queding.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), PerfectActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            break;
                        }
                        // Opens ZhifuActivity with whatever selection values the fragment fields
                        // hold at this moment; the amount field travels under the key jine.
                        case 203:{
                            Intent intent = new Intent(getActivity(), ZhifuActivity.class);
                            intent.putExtra("jine", amount);
                            intent.putExtra("id", bidId);

                            intent.putExtra("couponDiscount", couponDiscount);
                            intent.putExtra("icon", icon);
                            intent.putExtra("yearRate", yearRate);
                            intent.putExtra("month", month);
                            intent.putExtra("money", money);
                            intent.putExtra("saleCount", saleCount);
                            intent.putExtra("count", count);
                            intent.putExtra("agreementUrl", agreementUrl);
                            intent.putExtra("subtitle", subtitle);
                            intent.putExtra("roomTitle", roomTitle);
                            intent.putExtra("leaseMode", leaseMode);
                            intent.putExtra("leaseProfit", leaseProfit);
                            intent.putExtra("leaseMarketTotal", leaseMarketTotal);
                            intent.putStringArrayListExtra("typeList", typeList);
                            intent.putStringArrayListExtra("marketPriceList", marketPriceList);
                            intent.putStringArrayListExtra("groupPriceList", groupPriceList);
                            intent.putStringArrayListExtra("countList", countList);
                            intent.putStringArrayListExtra("daysList", daysList);
                            intent.putStringArrayListExtra("imageList", imageList);
                            intent.putStringArrayListExtra("roomList", roomList);

                            startActivity(intent);
                            break;
                        }
                        // Login has expired: the user is told, both indicators end as failed, and
                        // the login screen opens.
                        case 401:{
                            AppUtils.showToast(getActivity(),"登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            break;
                        }
                        // Network failure path; msg.obj carries the text to show.
                        case 404:{
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(getContext(), msg.obj.toString());
                            break;
                        }
                        // Server-reported error or a parsing exception; msg.obj carries the server
                        // message or the fallback text.
                        case 500:{
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(getContext(), msg.obj.toString());
                            break;
                        }
                    }
                }catch(Exception e){
                    // Any exception while handling a message is only logged, and the screen stays
                    // as it was.
                    e.printStackTrace();
                }
            }
        };
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && firstLoad == true){
            refreshLayout.autoRefresh();
            firstLoad = false;
        }else if(isVisibleToUser && firstLoad == false){
            // Setting hasNextPage to false makes the next reply replace bidItems instead of
            // appending to it.
            page = 1; // 重置到第一页
            hasNextPage = false;
            loadBidList();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.tv_gonglue:{
                intent = new Intent(getActivity(), XieyiActivity.class);
                intent.putExtra("title", "团购攻略");
                // url comes from loadStrategy and is null if that request has not succeeded yet.
                intent.putExtra("url", url);
                break;
            }
            case R.id.tv_hehuoren:{
                intent = new Intent(getActivity(), HehuorenActivity.class);
                break;
            }
            case R.id.tv_jilu:{
                intent = new Intent(getActivity(), InvestRecordActivity.class);
                break;
            }
            case R.id.tv_guanyuwomen:{
                intent = new Intent(getActivity(), GuanyuWomenActivity.class);
                break;
            }
            default:{
                return;
            }
        }
        startActivity(intent);
    }


    /**
     * These values are forwarded unchanged as intent extras when message 203 opens ZhifuActivity,
     * under keys equal to the field names.
     */
    public ArrayList<String> typeList;
    public ArrayList<String> marketPriceList;
    public ArrayList<String> groupPriceList;
    public ArrayList<String> countList;
    public ArrayList<String> daysList;
    public ArrayList<String> imageList;
    public ArrayList<String> roomList;

    public String amount;
    public String bidId;
    public String couponDiscount;

    public String icon;
    public Long yearRate;
    public Long month;
    public String money;
    public Long saleCount;
    public Long count;
    public String agreementUrl;
    public String subtitle;
    public String roomTitle;
    public String leaseMode;
    public String leaseProfit;
    public String leaseMarketTotal;



    /**
     * Requests one page of bids with the login token and turns the reply into bidItems plus a
     * handler message. The paging state is updated before message 200 is posted.
     */
    public final void loadBidList() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The login token goes in a header on every request in this class.
        client.addHeader("token", AppUtils.token);
        RequestParams requestParams = new RequestParams();
        requestParams.add("status", "" + status);
        requestParams.add("page", "" + page);
        requestParams.add("pageSize", "" + pageSize);

        // 发送请求
        client.get("https://api.rental.example/api/bid/list/", requestParams, new JsonHttpResponseHandler() {
            // A reply with code 200 rebuilds or extends bidItems, and any other code posts 500
            // with the server's message. An exception while parsing, such as a missing data
            // object, posts 500 with the fallback text.
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // hasNextPage still holds the previous reply's value. False means this is
                        // a first page, so old items are dropped; true means this page is
                        // appended.
                        if (!hasNextPage) {
                            bidItems.clear();
                        }
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray dataList = data.optJSONArray("list");
                        // A missing list adds nothing, but the paging state below is still
                        // updated.
                        if (dataList != null) {
                            for (int i1 = 0; i1 < dataList.length(); i1++) {
                                JSONObject jsonBid = dataList.optJSONObject(i1);
                                MerchantInfo bidInfo = new MerchantInfo();
                                bidInfo.id = jsonBid.optLong("id");
                                bidInfo.name = jsonBid.optString("name");
                                bidInfo.money = jsonBid.optString("money");
                                bidInfo.month = jsonBid.optLong("month");
                                bidInfo.yearRate = jsonBid.optLong("yearRate");
                                bidInfo.count = jsonBid.optLong("count");
                                bidInfo.saleCount = jsonBid.optLong("saleCount");
                                jsonBid.optLong("status");
                                jsonBid.optString("color");
                                jsonBid.optString("image");
                                jsonBid.optString("plusIcon");
                                jsonBid.optString("subtractIcon");
                                jsonBid.optString("tip");
                                bidInfo.couponDiscount = jsonBid.optString("couponDiscount");
                                bidInfo.icon = jsonBid.optString("icon");
                                bidInfo.agreementUrl = jsonBid.optString("agreementUrl");
                                bidInfo.subtitle = jsonBid.optString("subtitle");
                                bidInfo.roomTitle = jsonBid.optString("roomTitle");
                                bidInfo.leaseMode = jsonBid.optString("leaseMode");
                                bidInfo.leaseProfit = jsonBid.optString("leaseProfit");
                                bidInfo.leaseMarketTotal = jsonBid.optString("leaseMarketTotal");

                                // Each room entry adds one string to each of the seven lists, so
                                // index i in every list belongs to the i-th room, and missing keys
                                // become empty strings. Without roomVoList, these list fields keep
                                // whatever the new MerchantInfo starts with.
                                JSONArray roomVoList = jsonBid.optJSONArray("roomVoList");
                                if(roomVoList != null) {
                                    ArrayList<String> typeList = new ArrayList<String>();
                                    ArrayList<String> marketPriceList = new ArrayList<String>();
                                    ArrayList<String> groupPriceList = new ArrayList<String>();
                                    ArrayList<String> countList = new ArrayList<String>();
                                    ArrayList<String> daysList = new ArrayList<String>();
                                    ArrayList<String> imageList = new ArrayList<String>();
                                    ArrayList<String> roomList = new ArrayList<String>();
                                    for(int index = 0; index < roomVoList.length(); ++index){
                                        JSONObject item = roomVoList.optJSONObject(index);
                                        typeList.add(item.optString("type"));
                                        marketPriceList.add(item.optString("marketPrice"));
                                        groupPriceList.add(item.optString("groupPrice"));
                                        countList.add(item.optString("count"));
                                        daysList.add(item.optString("days"));
                                        imageList.add(item.optString("image"));
                                        roomList.add(item.optString("room"));
                                    }
                                    bidInfo.typeList = typeList;
                                    bidInfo.marketPriceList = marketPriceList;
                                    bidInfo.groupPriceList = groupPriceList;
                                    bidInfo.countList = countList;
                                    bidInfo.daysList = daysList;
                                    bidInfo.imageList = imageList;
                                    bidInfo.roomList = roomList;
                                }
                                bidItems.add(bidInfo);
                            }
                        }

                        // Example with pageSize 20: page 1 replies hasNextPage true, so page
                        // becomes 2 and load-more turns on. Load-more then fetches page 2, which
                        // is appended; if that reply says false, page goes back to 1 and load-more
                        // turns off.
                        hasNextPage = data.optBoolean("hasNextPage");
                        if (hasNextPage) {
                            ++page;
                            refreshLayout.setEnableLoadMore(true); // 开启加载更多
                        } else {
                            page = 1; // 重置到第一页
                            refreshLayout.setEnableLoadMore(false);// 关闭加载更多
                        }
                        // Posted last, so the handler sees the finished list and paging state when
                        // it redraws.
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    }else {
                        String message = jsonObject.optString("message");
                        Message newMessage = Message.obtain();
                        newMessage.what = 500;
                        newMessage.obj = message;
                        handler.sendMessage(newMessage);
                    }
                } catch (Exception e) {
                    // Parsing errors are reported as 500 with the fallback text rather than the
                    // server message.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            // Both failure overloads, for plain-text and JSON bodies, post 404 with the same
            // fallback text, so the indicators end as failed.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject jsonObject) {
                super.onFailure(statusCode, headers, t, jsonObject);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Fetches the guide link into url. Success posts no message, so it leaves the refresh
     * indicator alone; errors post 500 or 404 as the list loader does.
     */
    public final void loadStrategy(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://api.rental.example/api/bid/strategy",null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // Only the data string is kept from the reply.
                        url = jsonObject.optString("data");
                    }else{
                        String message = jsonObject.optString("message");
                        Message newMessage = Message.obtain();
                        newMessage.what = 500;
                        newMessage.obj = message;
                        handler.sendMessage(newMessage);
                    }
                }catch (Exception e){
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject jsonObject) {
                super.onFailure(statusCode, headers, t, jsonObject);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the broadcast text into broadcast and posts code 201 on success; errors post 500 or
     * 404 as the other loaders do.
     */
    public final void loadBroadcast(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://api.rental.example/api/bid/list/broadcast",null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // A missing data object makes this line throw, which falls through to the
                        // 500 fallback.
                        broadcast = data.optString("broadcast");
                        Message message = Message.obtain();
                        message.what = 201;
                        handler.sendMessage(message);
                    }else{
                        String message = jsonObject.optString("message");
                        Message newMessage = Message.obtain();
                        newMessage.what = 500;
                        newMessage.obj = message;
                        handler.sendMessage(newMessage);
                    }

                }catch (Exception e){
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject jsonObject) {
                super.onFailure(statusCode, headers, t, jsonObject);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    public String broadcast;
    /**
     * Renders bidItems, so the row count and bindings follow the list as loadBidList last changed
     * it; message 200 triggers the redraw.
     */
    public class BidAdapter extends RecyclerView.Adapter<BidAdapter.BidViewHolder> {
        /**
         * Gives click listeners that receive the adapter access to the enclosing fragment.
         */
        public StarFragment fragment = StarFragment.this;
        @NonNull
        @Override
        public BidViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_star_fragment3, parent, false);
            return new BidViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BidViewHolder holder, int position) {
            try {
                // A failure while binding one row is logged and can leave that row partly filled.
                MerchantInfo bidInfo = bidItems.get(position);
                holder.nameView.setText(bidInfo.name);

                // Two decimals with half-up rounding; a yearRate of 8 shows as 8.00%.
                DecimalFormat df = new DecimalFormat("0.00");  // 保留两位小数
                df.setRoundingMode(RoundingMode.HALF_UP);      // 四舍五入模式
                holder.rateView.setText(df.format(bidInfo.yearRate) + "%");
                holder.monthView.setText(bidInfo.month + "个月");

                // 已售份数占总份数的百分比
                double percent = bidInfo.count > 0 ? bidInfo.saleCount * 100.0 / bidInfo.count : 0;
                // The sold share is a percentage, set to 0 when count is 0 so nothing is divided
                // by zero. For 37 sold of 50 it is 74.0, so the bar shows 74 and the text 74.00%;
                // for 1 of 3 the bar shows 33 (the cast truncates) and the text 33.33%.
                holder.progressBar.setProgress((int) percent);
                holder.percentView.setText(df.format(percent) + "%");
                holder.moneyView.setText(bidInfo.money + "元");
                // New listeners are attached on every bind so that a recycled holder points at the
                // item it now shows.
                holder.detailButton.setOnClickListener(new DetailClickListener(this, bidInfo));
                holder.buyButton.setOnClickListener(new BuyClickListener(this, bidInfo));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public int getItemCount() {
            return bidItems.size();
        }
        /**
         * Looks up each row view once when the holder is created, so binding only sets values.
         */
        public class BidViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView detailButton;
            public TextView rateView;
            public TextView monthView;
            public TextView buyButton;
            public ProgressBar progressBar;
            public TextView percentView;
            public TextView moneyView;

            public BidViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                detailButton = (TextView) itemView.findViewById(R.id.tv_chakan);
                rateView = (TextView) itemView.findViewById(R.id.tv_lilv);
                monthView = (TextView) itemView.findViewById(R.id.tv_month);
                buyButton = (TextView) itemView.findViewById(R.id.tv_goumai);
                progressBar = (ProgressBar) itemView.findViewById(R.id.pb_jindu);
                TextView tvjindu = (TextView) itemView.findViewById(R.id.tv_jindu);
                percentView = (TextView) itemView.findViewById(R.id.tv_percent);
                moneyView = (TextView) itemView.findViewById(R.id.tv_money);
                ConstraintLayout constraintLayout = (ConstraintLayout) itemView.findViewById(R.id.cl_item);
            }
        }
    }

    /**
     * Without a token, shows a full-screen dialog offering the login screen. With a token,
     * requests the current user and passes the reply to UserInfoHandler.
     */
    public void checkLogin(){
        // An empty token means the user is not logged in.
        if (AppUtils.token.length() < 1) {
            final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
            dialog.show();
            View viewDialog = View.inflate(getActivity(), R.layout.dialog_to_login, null);

            WindowManager m = getActivity().getWindowManager();
            Display d = m.getDefaultDisplay();
            int wid = d.getWidth();
            int hgt = d.getHeight();
            // Sized to the full display so the dialog layout covers the screen.
            dialog.setContentView(viewDialog, new ViewGroup.LayoutParams(wid, hgt));
            TextView quxiao = (TextView) viewDialog.findViewById(R.id.tv_quxiao);
            TextView queding = (TextView) viewDialog.findViewById(R.id.tv_queding);

            quxiao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Confirm opens LoginActivity and dismisses the dialog; cancel only dismisses it.
            queding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                    dialog.dismiss();
                }
            });
        }else {
            // The token is sent as a header, as the loaders send it.
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", AppUtils.token);
            client.get("https://api.rental.example/api/user/user", null, new UserInfoHandler(this));
        }
    }

}
