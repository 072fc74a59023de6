/*
 * Shows a paged list of orders filtered by a status tab, with pull-to-refresh, load-more, per-row
 * countdowns and a login panel. Tab clicks, pull-to-refresh, returning from a started screen and
 * becoming visible all reset pageNum and hasNextPage and then call loadOrders; load-more calls it
 * without a reset, so that page is appended. loadOrders turns each JSON page into BankCard objects
 * in orders and reports the outcome as a Message to uiHandler, which ends the refresh animation
 * and switches between the list, the no-data panel, the login panel and a toast. OrderAdapter
 * binds orders to rows, and countdownTimers lets list replacement, rebinding and view destruction
 * cancel running countdowns.
 */
package app.order.list;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;
import app.entity.BankCard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the five tabs and the login button; each tab click restyles
 * the tabs, sets statusFilter and reloads from page 1.
 */
public class OrderListFragment extends Fragment implements View.OnClickListener {
    /**
     * Created in onCreateView. loadOrders reports each outcome by posting a Message here: what is
     * 200 for a loaded page, 401 to show the login panel, and 404 or 500 for a toast of
     * message.obj.
     */
    public Handler uiHandler;
    public TextView tabAll;
    public TextView tabUnpaid;
    public TextView tabUnused;
    public TextView tabReview;
    public TextView tabRefund;
    public TextView tabAllIndicator;
    public TextView tabUnpaidIndicator;
    public TextView tabUnusedIndicator;
    public TextView tabReviewIndicator;
    public TextView tabRefundIndicator;
    public RecyclerView orderList;
    public RefreshLayout refreshLayout;
    /**
     * The first time the tab becomes visible, refreshLayout.autoRefresh() is called. Every later visibility
     * reloads page 1 directly.
     */
    public boolean firstLoad=true;
    /**
     * Page number sent with the next request. It is incremented after a page that reports
     * hasNextPage, and set back to 1 after the last page or on any reset.
     */
    public int pageNum=1;
    public int pageSize=20;
    /**
     * Each loadOrders call increments this, so only the newest request's success is applied.
     */
    private int requestSerial=0;
    /**
     * Sent as the status parameter; the default equals the value that a click on tabAll sets.
     */
    public String statusFilter="99";
    /**
     * Besides keeping the server's last answer, this decides whether the next successful page
     * replaces orders (false) or is appended (true). Every reset sets it to false together with
     * pageNum=1.
     */
    public Boolean hasNextPage=false;
    public ArrayList<BankCard> orders=new ArrayList<BankCard>();// 订单
    /**
     * Holds the countdowns started for unpaid rows. They are cancelled and dropped when the list
     * is replaced, when their row is bound again, or when the view is destroyed.
     */
    public ArrayList<CountDownTimer> countdownTimers=new ArrayList<CountDownTimer>();

    /**
     * Returns all five tabs to the unselected look: 14dip text in colorBlack5 with hidden
     * indicators. A click handler then only has to enlarge and recolor the chosen tab and reveal
     * its indicator.
     */
    public final void resetTabs() {
        this.tabAll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) 14);
        this.tabUnpaid.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) 14);
        this.tabUnused.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) 14);
        this.tabReview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) 14);
        this.tabRefund.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) 14);
        this.tabAll.setTextColor(getResources().getColor(R.color.colorBlack5));
        this.tabUnpaid.setTextColor(getResources().getColor(R.color.colorBlack5));
        this.tabUnused.setTextColor(getResources().getColor(R.color.colorBlack5));
        this.tabReview.setTextColor(getResources().getColor(R.color.colorBlack5));
        this.tabRefund.setTextColor(getResources().getColor(R.color.colorBlack5));
        this.tabAllIndicator.setVisibility(View.INVISIBLE);
        this.tabUnpaidIndicator.setVisibility(View.INVISIBLE);
        this.tabUnusedIndicator.setVisibility(View.INVISIBLE);
        this.tabReviewIndicator.setVisibility(View.INVISIBLE);
        this.tabRefundIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Requests page pageNum of pageSize orders for statusFilter and sends the shared token as a
     * header. Callers set pageNum and hasNextPage first: a reset passes 1 and false, while
     * load-more relies on the values left by the previous success.
     */
    public final void loadOrders() {
        final int serial=++requestSerial;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("page", "" + pageNum);
        params.add("pageSize", "" + pageSize);
        params.add("status",statusFilter);
        httpClient.get("https://app.service.example/api/order", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A response older than the latest request is dropped. For example, tab A's
                // request gets serial 1 and a tab B click then makes requestSerial 2; when A's
                // success arrives late it returns here and cannot mix its rows into B's list.
                if (serial!=requestSerial) return;
                try {
                    if(response.optInt("code")==200){
                        // hasNextPage still holds the previous answer at this point. False means
                        // this is a first page, so the old rows are removed and their countdowns
                        // are cancelled before countdownTimers is emptied, because once a timer is
                        // dropped from that list nothing can stop it.
                        if (hasNextPage==false){
                            orders.clear();
                            // 清除倒计时器
                            for(int i=0;i<countdownTimers.size();i++){
                                CountDownTimer thisCountdownTimer=countdownTimers.get(i);
                                thisCountdownTimer.cancel();
                            }
                            countdownTimers.clear();
                        }
                        JSONObject pageObject=response.optJSONObject("data");
                        JSONArray orderList=pageObject.optJSONArray("list");
                        // A missing list adds no rows but still updates paging and posts 200, so a
                        // first page without a list shows the no-data panel.
                        if (orderList != null) { for (int i=0;i<orderList.length();i++){
                            JSONObject json = orderList.optJSONObject(i);
                            // Every field is read with optString, so an absent key becomes an
                            // empty string rather than null, and the equals checks in
                            // onBindViewHolder can run on it.
                            BankCard order=new BankCard();
                            order.orderId=json.optString("orderId");
                            order.sellerName=json.optString("sellerName");
                            order.status=json.optString("status");
                            order.goodsName=json.optString("goodsName");
                            order.startTime=json.optString("startTime");
                            order.leaveTime=json.optString("leaveTime");
                            order.costTotal=json.optString("costTotal");
                            order.image=json.optString("image");                // 封面图
                            order.autoCancelTime=json.optString("autoCancelTime");
                            order.nowTime=json.optString("nowTime");
                            order.count=json.optString("count");
                            order.statusStr=json.optString("statusStr");
                            order.icon=json.optString("icon");                  // 分类图标
                            order.orderType=json.optString("orderType");
                            order.addTime=json.optString("addTime");
                            order.category=json.optString("category");
                            order.roomType=json.optString("roomType");          // 房间类型
                            order.useTime=json.optString("useTime");
                            orders.add(order);
                        }}
                        // Paging trace: page 1 with hasNextPage true sets pageNum to 2 and enables
                        // load-more. Page 2 with hasNextPage false sets pageNum back to 1 and
                        // disables load-more.
                        hasNextPage=pageObject.optBoolean("hasNextPage");
                        if (hasNextPage){
                            pageNum++;
                            refreshLayout.setEnableLoadMore(true);
                        }else{
                            pageNum=1;
                            refreshLayout.setEnableLoadMore(false);
                        }
                        // The adapter is refreshed in uiHandler's 200 branch, only after orders
                        // has been fully rebuilt here.
                        Message message=Message.obtain();
                        message.what=200;
                        uiHandler.sendMessage(message);
                    }else{
                        // A 401 code in the body switches to the login panel. Any other code shows
                        // the server's message as a toast through the 500 branch.
                        if (response.optInt("code")==401){
                            String messageStr=response.optString("message");
                            Message message=Message.obtain();
                            message.what=401;
                            message.obj=messageStr;
                            uiHandler.sendMessage(message);
                        }else{
                            String messageStr=response.optString("message");
                            Message message=Message.obtain();
                            message.what=500;
                            message.obj=messageStr;
                            uiHandler.sendMessage(message);
                        }
                    }
                }catch (Exception e){
                    // A parse exception, such as a missing data object, can leave orders cleared
                    // or partly filled. The adapter is refreshed at once, and a 500 message with
                    // the fixed text is posted so the refresh indicators stop.
                    OrderListFragment.this.orderList.getAdapter().notifyDataSetChanged();
                    Message message=Message.obtain();
                    message.what=500;
                    message.obj="哎呀，请求超时啦，稍后再试试吧";
                    uiHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 重新加载订单数据
        pageNum=1;
        hasNextPage=false;
        loadOrders();
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_daipingjia:
                {
                    this.resetTabs();
                    this.tabReview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) 16);
                    this.tabReview.setTextColor(getResources().getColor(R.color.colorBlue));
                    this.tabReviewIndicator.setVisibility(View.VISIBLE);
                    statusFilter="2";
                    pageNum=1;
                    hasNextPage=false;
                }
                break;
                case R.id.tv_daixiaofei:
                {
                    this.resetTabs();
                    this.tabUnused.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) 16);
                    this.tabUnused.setTextColor(getResources().getColor(R.color.colorBlue));
                    this.tabUnusedIndicator.setVisibility(View.VISIBLE);
                    statusFilter="1";
                    pageNum=1;
                    hasNextPage=false;
                }
                break;
                case R.id.tv_daizhifu:
                {
                    this.resetTabs();
                    this.tabUnpaid.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) 16);
                    this.tabUnpaid.setTextColor(getResources().getColor(R.color.colorBlue));
                    this.tabUnpaidIndicator.setVisibility(View.VISIBLE);
                    statusFilter="0";
                    pageNum=1;
                    hasNextPage=false;
                }
                break;
                case R.id.tv_tuikuan:
                {
                    this.resetTabs();
                    this.tabRefund.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) 16);
                    this.tabRefund.setTextColor(getResources().getColor(R.color.colorBlue));
                    this.tabRefundIndicator.setVisibility(View.VISIBLE);
                    statusFilter="4";
                    pageNum=1;
                    hasNextPage=false;
                }
                break;
                case R.id.tv_quanbu:
                {
                    this.resetTabs();
                    this.tabAll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) 16);
                    this.tabAll.setTextColor(getResources().getColor(R.color.colorBlue));
                    this.tabAllIndicator.setVisibility(View.VISIBLE);
                    statusFilter="99";
                    pageNum=1;
                    hasNextPage=false;
                }
                break;
                case R.id.tv_login:
                {
                    // 登录
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // Request code 3 brings the user back through onActivityResult, which reloads
                    // the list once LoginActivity finishes.
                    startActivityForResult(intent,3);
                }
                return;
                default:
                    return;
            }
            loadOrders();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_fragment, container, false);
        ViewGroup headLayout = (ConstraintLayout) view.findViewById(R.id.cl_head);
        // On a display with a notch, the header's top padding grows by 30 pixels (setPadding takes
        // pixels).
        if (AppUtils.hasNotch(getActivity())) headLayout.setPadding(headLayout.getPaddingLeft(), headLayout.getPaddingTop() + 30, headLayout.getPaddingRight(), headLayout.getPaddingBottom());
        ViewGroup loginLayout = (ConstraintLayout) view.findViewById(R.id.cl_login);
        ViewGroup noDataLayout=(ConstraintLayout)view.findViewById(R.id.cl_no_data);
        TextView loginButton = (TextView) view.findViewById(R.id.tv_login);
        this.tabAll = (TextView) view.findViewById(R.id.tv_quanbu);
        this.tabUnpaid = (TextView) view.findViewById(R.id.tv_daizhifu);
        this.tabUnused = (TextView) view.findViewById(R.id.tv_daixiaofei);
        this.tabReview = (TextView) view.findViewById(R.id.tv_daipingjia);
        this.tabRefund = (TextView) view.findViewById(R.id.tv_tuikuan);
        this.tabAllIndicator = (TextView) view.findViewById(R.id.tv_quanbu_bottom);
        this.tabUnpaidIndicator = (TextView) view.findViewById(R.id.tv_daizhifu_bottom);
        this.tabUnusedIndicator = (TextView) view.findViewById(R.id.tv_daixiaofei_bottom);
        this.tabReviewIndicator = (TextView) view.findViewById(R.id.tv_daipingjia_bottom);
        this.tabRefundIndicator = (TextView) view.findViewById(R.id.tv_tuikuan_bottom);
        loginButton.setOnClickListener(this);
        this.tabAll.setOnClickListener(this);
        this.tabUnpaid.setOnClickListener(this);
        this.tabUnused.setOnClickListener(this);
        this.tabReview.setOnClickListener(this);
        this.tabRefund.setOnClickListener(this);
        // onClick has no case for loginLayout's id, so its clicks reach default and do nothing;
        // only loginButton opens LoginActivity.
        loginLayout.setOnClickListener(this);
        this.orderList = (RecyclerView) view.findViewById(R.id.rv_recyclerview);
        // 使用一个线性的布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        this.orderList.setLayoutManager(linearLayoutManager);
        // 创建适配器并写定到控件上
        OrderAdapter adapter = new OrderAdapter();
        this.orderList.setAdapter(adapter);
        NestedScrollView scrollLayout = (NestedScrollView) view.findViewById(R.id.ns_scrollview);
        // The scroll area stays hidden until the first 200 message makes it visible.
        scrollLayout.setVisibility(View.INVISIBLE);
        // 刷新控件
        this.refreshLayout=(RefreshLayout) view.findViewById(R.id.refreshLayout);
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {   //refresh
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh resets paging, so the next success replaces the list.
                pageNum=1;
                hasNextPage=false;
                loadOrders();
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() { //加载更多
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps pageNum and hasNextPage as the last success left them, so the
                // next page is appended.
                OrderListFragment.loadMoreOrders(OrderListFragment.this);
            }
        });
        // Load-more stays off until a response reports hasNextPage.
        this.refreshLayout.setEnableLoadMore(false);    // 默认没有下一页
        // 初始化主线程handler，用来处理异步操作中的ui更新问题
        uiHandler = new Handler() {
            // This handler is built with the no-argument constructor, so it runs on the looper of
            // the thread that calls onCreateView, and the view changes below happen there. Every
            // branch ends both the refresh and the load-more animation, and only 200 reports
            // success.
            @Override
            public void handleMessage(@NonNull Message message) {
                try {
                    switch(message.what){
                        case 200:{
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            // If orders is empty after a success, the no-data panel is shown
                            // instead of an empty list.
                            if (orders.size()>0){
                                noDataLayout.setVisibility(View.GONE);
                            }else{
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            // A success also hides the login panel, so a list that loads after
                            // login replaces the panel that a 401 showed.
                            loginLayout.setVisibility(View.GONE);
                            scrollLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                        case 401:{
                            // 显示登录板块
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // The login panel replaces the list and stays until a later 200
                            // message hides it.
                            loginLayout.setVisibility(View.VISIBLE);
                            scrollLayout.setVisibility(View.GONE);
                        }
                        break;
                        case 404:{
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // 404 comes from a network failure and 500 from an error code or a
                            // parse failure; both branches toast message.obj in the same way.
                            AppUtils.showToast(getContext(), message.obj.toString());
                        }
                        break;
                        case 500:{
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(getContext(), message.obj.toString());
                        }
                        break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && firstLoad==true) {
            //加载数据
            this.refreshLayout.autoRefresh();
            firstLoad=false;
        }
        else if (isVisibleToUser && firstLoad==false) {
            // 重新加载订单数据
            pageNum=1;
            hasNextPage=false;
            loadOrders();
        }
    }

    @Override
    public void onDestroyView() {
        // Pending countdowns are cancelled before the view goes away, because each one keeps
        // ticking and writing into a row view of the destroyed list.
        for(int i=0;i<countdownTimers.size();i++){
            countdownTimers.get(i).cancel();
        }
        countdownTimers.clear();
        super.onDestroyView();
    }

    /**
     * Static entry point for the load-more listener. It adds nothing to loadOrders, and appending
     * depends on hasNextPage still being true from the last page.
     */
    public static void loadMoreOrders(OrderListFragment fragment){fragment.loadOrders();}

    // 订单列表适配控件
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
        /**
         * Lets OrderItemClickListener and OrderCountdownTimer reach the fragment, to start
         * activities for a result and to read color resources.
         */
        public final OrderListFragment fragment = OrderListFragment.this;

        @Override
        public int getItemCount() {
            return orders.size();
        }

        @Override
        public void onBindViewHolder(@NonNull OrderViewHolder holder, final int position) {
            try {
                BankCard item=orders.get(position);
                // A recycled holder may still own the countdown of the order it showed before.
                // That timer is cancelled and removed from countdownTimers before the new order is
                // bound, so the old order's countdown does not overwrite this row's state text.
                if (holder.countdownTimer!=null){
                    holder.countdownTimer.cancel();
                    countdownTimers.remove(holder.countdownTimer);
                    holder.countdownTimer=null;
                }
                // 列表点击事件
                holder.itemLayout.setOnClickListener(new OrderItemClickListener(this,item));
                Glide.with(getActivity()).load(item.icon).into(holder.iconView);
                holder.nameText.setText(item.sellerName);
                // Rows with orderType "1" and roomType "2" show goodsName and useTime. Rows with
                // orderType "1" and any other roomType append count in full-width parentheses and
                // show startTime - leaveTime; for example, count "2" gives goodsName（2间）. Other
                // orderTypes show addTime.
                if (item.orderType.equals("1")){
                    if (item.roomType.equals("2")){
                        holder.titleText.setText(item.goodsName);
                        holder.dateText.setText(item.useTime);
                    }else{
                        holder.titleText.setText(item.goodsName+"（"+item.count+"间"+"）");
                        holder.dateText.setText(item.startTime+" - "+item.leaveTime);
                    }
                }else{
                    holder.titleText.setText(item.goodsName);
                    holder.dateText.setText(item.addTime);
                }
                holder.cardsText.setText(item.costTotal);
                // Glide loads the cover image with 10-pixel rounded corners, applied as a bitmap
                // transform.
                Glide.with(getActivity()).load(item.image).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(holder.imageView);
                // Rows with status "0" get a live countdown instead of a fixed state text;
                // OrderCountdownTimer writes statusStr plus the remaining time on each tick.
                if (item.status.equals("0")){
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Remaining time is taken from the server's nowTime, not the device clock.
                    // Both strings are parsed with the same pattern, so an autoCancelTime 15
                    // minutes after nowTime gives 900000 ms. A string that does not match the
                    // pattern throws; the catch below logs it and no timer starts.
                    Long timeDifference=simpleDateFormat.parse(item.autoCancelTime).getTime()-simpleDateFormat.parse(item.nowTime).getTime();
                    // Ticks every 1000 ms. The timer is recorded in countdownTimers for bulk
                    // cancellation and on the holder for cancellation on rebind.
                    CountDownTimer timer=new OrderCountdownTimer(this,timeDifference,1000,holder,item);
                    countdownTimers.add(timer);
                    holder.countdownTimer=timer;
                    timer.start();
                }else if (item.status.equals("1")){
                    holder.stateText.setText(item.statusStr);
                    holder.stateText.setTextColor(getResources().getColor(R.color.colorBlue));
                }else if (item.status.equals("2")){
                    holder.stateText.setText(item.statusStr);
                    holder.stateText.setTextColor(getResources().getColor(R.color.colorBlue));
                }else if (item.status.equals("3")){
                    // Statuses "3" to "6" use colorBlack5 instead of blue. Any other status value
                    // leaves stateText as the previous binding set it.
                    holder.stateText.setText(item.statusStr);
                    holder.stateText.setTextColor(getResources().getColor(R.color.colorBlack5));
                }else if (item.status.equals("4")){
                    holder.stateText.setText(item.statusStr);
                    holder.stateText.setTextColor(getResources().getColor(R.color.colorBlack5));
                }else if (item.status.equals("5")){
                    holder.stateText.setText(item.statusStr);
                    holder.stateText.setTextColor(getResources().getColor(R.color.colorBlack5));
                }else if (item.status.equals("6")){
                    holder.stateText.setText(item.statusStr);
                    holder.stateText.setTextColor(getResources().getColor(R.color.colorBlack5));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public OrderAdapter.OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 实例化展示的Item
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wode_dingdan, parent, false);
            return new OrderAdapter.OrderViewHolder(view);
        }

        /**
         * Caches one row's views, looked up once in the constructor, together with the countdown
         * currently attached to the row.
         */
        public class OrderViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout itemLayout;
            public TextView nameText;
            public TextView stateText;
            public ImageView imageView;
            public TextView titleText;
            public TextView dateText;
            public TextView cardsText;
            public ImageView iconView;
            /**
             * Null when the row has no running countdown. onBindViewHolder sets it for status "0"
             * rows and clears it on rebind.
             */
            public CountDownTimer countdownTimer;

            public OrderViewHolder(@NonNull View itemView) {
                super(itemView);
                this.itemLayout=(ConstraintLayout)itemView.findViewById(R.id.cl_item);
                this.nameText=(TextView)itemView.findViewById(R.id.tv_name);
                this.stateText=(TextView)itemView.findViewById(R.id.tv_state);
                this.imageView=(ImageView)itemView.findViewById(R.id.iv_img);
                this.titleText=(TextView)itemView.findViewById(R.id.tv_title);
                this.dateText=(TextView)itemView.findViewById(R.id.tv_date);
                this.cardsText=(TextView)itemView.findViewById(R.id.tv_cards);
                this.iconView=(ImageView)itemView.findViewById(R.id.iv_icon);
            }
        }
    }
}
