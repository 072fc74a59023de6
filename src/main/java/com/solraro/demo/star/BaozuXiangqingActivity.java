/*
 * Shows a group-lease offer's detail screen, built almost entirely from values passed in the
 * starting Intent: a header with rate, term, price and sales progress, plus three lists for room
 * types, group prices and lease terms. The adapters read the activity's fields directly, so
 * onCreate fills every field before it attaches them. The pull-to-refresh and load-more gestures
 * both call refreshRank, which sends an authenticated GET and turns the JSON reply into a numeric
 * Message. The Handler then ends the refresh animation and either redraws the room-type rows,
 * shows a toast, or opens the login screen. Taps on the close, return and agreement views go
 * through onclick.
 */
package com.solraro.demo.star;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.http.support.HttpHelper;
import app.star.ui.BidDetailListener;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.XieyiActivity;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class BaozuXiangqingActivity extends AppCompatActivity {

    public RecyclerView roomTypeList, groupPriceList, discountList;
    public ConstraintLayout dialogLayout;
    /**
     * Parallel lists: index i of each list describes the same room type, and RoomTypeAdapter reads
     * all of them at the same position.
     */
    public ArrayList<String> typeList, marketPriceList, groupPriceValues, countList, daysList, imageList, roomList;
    public TextView titleView, houseNumberView;
    public ImageView titleImage;
    /**
     * money is shown in the header and again as the starting price in the second group-price row.
     */
    public String leaseMode, leaseProfit, leaseMarketTotal, agreementUrl, money;
    public SmartRefreshLayout refreshLayout;
    /**
     * Carries results from the HTTP callbacks to the code that updates views; it is created at the
     * end of onCreate and read by refreshRank.
     */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baozu_xiangqing);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // setStatusBarColor only exists from API 21, so the transparent, draw-behind-status-bar
        // look is applied only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置顶部背景
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        ConstraintLayout clhead = findViewById(R.id.cl_head2);
        boolean flag = AppUtils.hasNotch(this);
        // On devices with a display notch, the header gets 40 extra pixels of top padding so its
        // content clears the cutout.
        if (flag) {
            clhead.setPadding(clhead.getPaddingLeft(), clhead.getPaddingTop() + 40, clhead.getPaddingRight(), clhead.getPaddingBottom());
        }

        // getLongExtra returns the 0 default when a key is absent, and also when the sender stored
        // the value as an int rather than a long.
        Long lilv = getIntent().getLongExtra("yearRate", 0L);
        Long month = getIntent().getLongExtra("month", 0L);                //多少个月
        money = getIntent().getStringExtra("money");
        Long progress = getIntent().getLongExtra("saleCount", 0L);
        Long total = getIntent().getLongExtra("count", 0L);
        agreementUrl = getIntent().getStringExtra("agreementUrl");         //协议链接
        String name = getIntent().getStringExtra("subtitle");              //标题
        String desc = getIntent().getStringExtra("roomTitle");             //房间标题
        leaseMode = getIntent().getStringExtra("leaseMode");
        leaseProfit = getIntent().getStringExtra("leaseProfit");
        leaseMarketTotal = getIntent().getStringExtra("leaseMarketTotal");
        typeList = getIntent().getStringArrayListExtra("typeList");
        marketPriceList = getIntent().getStringArrayListExtra("marketPriceList");
        groupPriceValues = getIntent().getStringArrayListExtra("groupPriceList");
        countList = getIntent().getStringArrayListExtra("countList");
        daysList = getIntent().getStringArrayListExtra("daysList");
        imageList = getIntent().getStringArrayListExtra("imageList");
        roomList = getIntent().getStringArrayListExtra("roomList");

        dialogLayout = findViewById(R.id.cl_dialog);

        TextView nameView = findViewById(R.id.tv_name);
        TextView lilvView = findViewById(R.id.tv_lilv);
        TextView monthView = findViewById(R.id.tv_month);
        TextView moneyView = findViewById(R.id.tv_money);
        ProgressBar progressBar = findViewById(R.id.pb_jindu);
        TextView progressTotal = findViewById(R.id.tv_percent);
        TextView desView = findViewById(R.id.tv_jiudian);
        titleView = findViewById(R.id.tv_xiangqing_title);
        titleImage = findViewById(R.id.iv_xiangqing_img);
        houseNumberView = findViewById(R.id.tv_xiangqing_fanghao);

        // Always two decimals, so a rate of 8 shows as "8.00%" and a progress of 25 as "25.00%".
        DecimalFormat df = new DecimalFormat("0.00");
        nameView.setText(name);
        lilvView.setText(df.format(lilv) + "%");
        monthView.setText(month + "个月");
        moneyView.setText(money + "元");
        // Double arithmetic, so saleCount 30 of count 120 gives 25.0. A count of 0 does not throw;
        // it gives NaN or Infinity instead.
        double rate = progress * 100.0 / total;
        // The cast truncates, so 33.33 sets the bar to 33 while the label still shows "33.33%".
        progressBar.setProgress((int) rate);
        progressTotal.setText(df.format(rate) + "%");
        desView.setText(desc);

        roomTypeList = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        roomTypeList.setLayoutManager(manager);
        // Declared final so the anonymous Handler below can call notifyDataSetChanged on it.
        final RoomTypeAdapter roomTypeAdapter = new RoomTypeAdapter();
        roomTypeList.setAdapter(roomTypeAdapter);

        groupPriceList = findViewById(R.id.rv_recyclerview2);
        LinearLayoutManager manager2 = new LinearLayoutManager(this);
        groupPriceList.setLayoutManager(manager2);
        final GroupPriceAdapter groupPriceAdapter = new GroupPriceAdapter();
        groupPriceList.setAdapter(groupPriceAdapter);

        discountList = findViewById(R.id.rv_recyclerview3);
        LinearLayoutManager manager3 = new LinearLayoutManager(this);
        discountList.setLayoutManager(manager3);
        final DiscountAdapter discountAdapter = new DiscountAdapter();
        discountList.setAdapter(discountAdapter);

        //下拉刷新
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-down and pull-up both send the same request; neither passes a page or offset.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                refreshRank();
            }
        });

        //上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshRank();
            }
        });

        // Both gestures start switched off, so these listeners fire only after one of these flags
        // is enabled.
        refreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能

        // The no-argument Handler binds to the looper of the thread that creates it, which here is
        // the main thread, so handleMessage can update views and adapters.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // msg.what carries a status code chosen in refreshRank: 200 for success, 401
                    // for an expired login, 500 for any other server code or a parse error, and
                    // 404 for a transport failure.
                    switch (msg.what) {
                        // finishRefresh and finishLoadMore are both called because either gesture
                        // could have started the request.
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            roomTypeAdapter.notifyDataSetChanged();
                            break;
                        // Ends the animations as failed and opens the login screen. This activity
                        // stays on the back stack underneath it.
                        case 401:
                            AppUtils.showToast(BaozuXiangqingActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            //跳转到登录页面
                            Intent intentLogin = new Intent(BaozuXiangqingActivity.this, LoginActivity.class);
                            startActivity(intentLogin);
                            break;
                        case 201:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            groupPriceAdapter.notifyDataSetChanged();
                            break;
                        case 202:
                            discountAdapter.notifyDataSetChanged();
                            break;
                        // Both error paths read msg.obj, which refreshRank always sets to a String
                        // for codes 500 and 404.
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(BaozuXiangqingActivity.this,msg.obj.toString());
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(BaozuXiangqingActivity.this,msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Lists one row per entry in typeList, filling five columns from the parallel lists at the
     * same index and striping rows by position.
     */
    public class RoomTypeAdapter extends RecyclerView.Adapter {
        /**
         * Lets code that holds only the adapter, such as the click listener built in
         * onBindViewHolder, reach the enclosing activity.
         */
        public BaozuXiangqingActivity activity = BaozuXiangqingActivity.this;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_baozu_xiangqing, parent, false);
            return new RoomTypeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RoomTypeViewHolder viewHolder = (RoomTypeViewHolder) holder;
            try {
                // If any parallel list is shorter than typeList, the get throws, the catch below
                // swallows it, and that row keeps whatever its earlier fields were set to.
                viewHolder.typeView.setText(typeList.get(position));
                viewHolder.marketPriceView.setText(marketPriceList.get(position) + "元");
                viewHolder.groupPriceView.setText(groupPriceValues.get(position) + "元");
                viewHolder.countView.setText(countList.get(position));
                viewHolder.daysView.setText(daysList.get(position));

                // Odd rows get the grey colour and even rows white, so row 0 is white, row 1 grey,
                // and so on.
                if (position % 2 == 1) {
                    viewHolder.getItemLayout().setBackgroundColor(getResources().getColor(R.color.colorBlack17));
                } else {
                    viewHolder.getItemLayout().setBackgroundColor(getResources().getColor(R.color.colorWhite));
                }

                // setFlags replaces all paint flags rather than adding one, which clears
                // anti-aliasing; the next call turns it back on.
                viewHolder.countView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                //设置下划线抗锯齿
                viewHolder.countView.getPaint().setAntiAlias(true);

                // The listener gets this adapter and the row index, so a tap on the count can be
                // traced back to the matching entries in the parallel lists.
                viewHolder.countView.setOnClickListener(new BidDetailListener(this,position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows typeList alone; the other parallel lists must be at least this
            // long.
            return typeList.size();
        }

        /**
         * Caches the row's container and its five column views, found once per inflated row.
         */
        public class RoomTypeViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout layout;
            public TextView typeView;
            public TextView marketPriceView;
            public TextView groupPriceView;
            public TextView countView;
            public TextView daysView;

            public RoomTypeViewHolder(@NonNull View itemView) {
                super(itemView);
                layout = itemView.findViewById(R.id.ll_item);
                typeView = itemView.findViewById(R.id.tv_item1);
                marketPriceView = itemView.findViewById(R.id.tv_item2);
                groupPriceView = itemView.findViewById(R.id.tv_item3);
                countView = itemView.findViewById(R.id.tv_item4);
                daysView = itemView.findViewById(R.id.tv_item5);
            }

            public LinearLayout getItemLayout() {
                return layout;
            }
        }
    }

    /**
     * Always two rows: the first shows the group total and the second shows the starting package
     * price.
     */
    public class GroupPriceAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_baozu_xiangqing2, parent, false);
            return new GroupPriceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GroupPriceViewHolder viewHolder = (GroupPriceViewHolder) holder;
            try {
                // 接着房型列表的行数交替背景色
                int i = typeList.size() + position;
                if (i % 2 == 1) {
                    viewHolder.getItemLayout().setBackgroundColor(getResources().getColor(R.color.colorBlack17));
                } else {
                    viewHolder.getItemLayout().setBackgroundColor(getResources().getColor(R.color.colorWhite));
                }

                // Row 0 shows leaseMarketTotal; every other row shows money with a "from" suffix,
                // but getItemCount limits this to a single second row.
                if (position == 0) {
                    viewHolder.getNameView().setText("团购总价");
                    viewHolder.getMoneyView().setText(leaseMarketTotal + "元");
                } else {
                    viewHolder.getNameView().setText("团购套餐价格");
                    viewHolder.getMoneyView().setText(money + "元起");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at two rows because both rows come from single string fields, not from a list.
            return 2;
        }

        public class GroupPriceViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout layout;
            public TextView nameView;
            public TextView moneyView;

            public GroupPriceViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_name);
                moneyView = itemView.findViewById(R.id.tv_money);
                layout = itemView.findViewById(R.id.ll_item);
            }

            public LinearLayout getItemLayout() {
                return layout;
            }

            public TextView getNameView() {
                return nameView;
            }

            public TextView getMoneyView() {
                return moneyView;
            }
        }
    }

    /**
     * Always two rows of text: the first pairs a fixed title with leaseMode, the second with
     * leaseProfit.
     */
    public class DiscountAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_baozu_xiangqing3, parent, false);
            return new DiscountViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DiscountViewHolder viewHolder = (DiscountViewHolder) holder;
            try {
                if (position == 0) {
                    viewHolder.getTitleView().setText("酒店团购");
                    viewHolder.getDescView().setText(leaseMode);
                } else {
                    viewHolder.getTitleView().setText("代金券赠送及使用");
                    viewHolder.getDescView().setText(leaseProfit);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        public class DiscountViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView descView;

            public DiscountViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                descView = itemView.findViewById(R.id.tv_desc);
                LinearLayout layout = itemView.findViewById(R.id.ll_item);
            }

            public TextView getTitleView() {
                return titleView;
            }

            public TextView getDescView() {
                return descView;
            }
        }
    }

    /**
     * Routes taps by view id: the close icon hides the overlay, return finishes the activity, and
     * the agreement link opens it in another screen. Ids without a matching case are ignored.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.iv_xiangqing_close:
                    dialogLayout.setVisibility(View.GONE);
                    break;
                case R.id.tv_return:
                    this.finish();
                    break;
                // Passes agreementUrl, which comes from the starting Intent and may be null if
                // that extra was not sent.
                case R.id.tv_xieyi:
                    Intent intent = new Intent(this, XieyiActivity.class);
                    intent.putExtra("title", "协议详情");
                    intent.putExtra("url", agreementUrl);
                    startActivity(intent);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends a fresh GET on each call and reports the outcome only by posting one Message to
     * handler. Nothing is parsed into the lists; a 200 only redraws the room-type rows with the
     * data already held.
     */
    private void refreshRank() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The session token travels in a "token" request header read from AppUtils at call time.
        client.addHeader("token", AppUtils.token);
        client.get("https://server.example/api/user/devote/rank", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // optInt returns 0 when "code" is missing or not numeric. That falls to the
                    // last branch, so a reply with no code is reported as a 500 carrying its
                    // "message" text.
                    int code = response.optInt("code");
                    if (code == 200) {
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        // optString gives an empty string when "message" is absent, so msg.obj is
                        // never null here.
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // A failure while reading the reply is reported like a server error, with a
                    // fixed timeout text for the toast.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The response handler has two onFailure overloads, one for a JSON error body and
                // one for a plain string body. Both post the same 404 message, so the user sees
                // the same toast whichever body arrived.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Covers failures whose body could not be read as JSON, including ones with no
                // response at all.
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }
}
