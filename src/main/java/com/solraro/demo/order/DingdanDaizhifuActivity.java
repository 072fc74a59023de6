/*
 * Shows one seller-side order's detail and lets the user act on it according to the order's status
 * code. On create, the screen wires its views and a Handler, then auto-refreshes, which calls
 * loadOrderDetail. The HTTP response is copied into the activity's public fields and goodsList,
 * and only a message code (200, 401, 404 or 500) is posted to the Handler. The Handler then fills
 * every view from those fields, starts a countdown for unpaid orders, and shows toasts or opens
 * login on failure. Clicks on the action button read the same fields, so they depend on at least
 * one successful load.
 */
package com.solraro.demo.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.home.MeishiXiangqingActivity;

import common.base.util.AppUtils;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.entity.BankCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are written by the network callback in loadOrderDetail and read by the Handler,
 * the adapter and onclick. They stay null until the first successful load.
 */
public class DingdanDaizhifuActivity extends AppCompatActivity {
    /**
     * Created in onCreate before autoRefresh, so it already exists when the first response posts
     * its message.
     */
    public Handler handler;
    public SmartRefreshLayout refreshLayout;

    public RecyclerView recyclerView;
    /**
     * Holds the rows shown by GoodsAdapter. It is cleared and refilled on each successful load,
     * and the adapter is told about the change only in the Handler's 200 case.
     */
    public ArrayList<BankCard> goodsList = new ArrayList<BankCard>();

    public String orderId;
    /**
     * The server's order status code. The Handler and onclick branch on "0" to "6"; any other
     * value keeps the labels already shown.
     */
    public String status;
    public String statusStr;
    /**
     * Both times are parsed with the pattern yyyy-MM-dd HH:mm:ss to get the unpaid countdown
     * length. Using the server's nowTime means the device clock plays no part.
     */
    public String autoCancelTime;
    public String nowTime;

    public String sellerId;
    public String sellerName;


    public String sn;
    public String addTime;
    public String payName;
    public String payIcon;
    public String moneyTotal;
    public String discountAmount;
    public String costTotal;
    /**
     * Only set while a status "0" order is shown. It is cancelled before each redraw and in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * Handles the back button, the seller name and the action button. Any exception is printed and
     * swallowed, so a click before the first load (status still null) simply does nothing.
     */
    public void onclick(View view) {
        Intent intent;
        try {
            switch (view.getId()){
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.tv_name:
                    intent=new Intent(DingdanDaizhifuActivity.this,MeishiXiangqingActivity.class);
                    intent.putExtra("sellerId",sellerId);
                    startActivity(intent);
                    break;
                case R.id.tv_quzhifu:
                    // Which screen opens depends on the last loaded status. For "4" it opens the
                    // refund progress screen. For "1" it opens a refund request for the first
                    // goods item. For "3", "5" and "6" it opens the seller page again. Every other
                    // status, including "2", only shows a not-yet-available toast. Status "0"
                    // never gets here because the Handler disables the button.
                    if(status.equals("4")){
                        intent=new Intent(DingdanDaizhifuActivity.this,TuikuanJinduActivity.class);
                        intent.putExtra("id",orderId);
                        intent.putExtra("isSeller",true);
                        startActivity(intent);
                    }else if(status.equals("1")){
                        intent=new Intent(DingdanDaizhifuActivity.this,ShenqingTuikuan2Activity.class);
                        // Only the first goods row is passed on. With an empty goodsList, get(0)
                        // throws, the catch swallows it, and nothing opens.
                        intent.putExtra("image",goodsList.get(0).image);
                        intent.putExtra("hotelName",sellerName);
                        intent.putExtra("roomtypeName",goodsList.get(0).name);
                        intent.putExtra("addTime",addTime);
                        intent.putExtra("sn",sn);
                        intent.putExtra("costTotal",costTotal);
                        intent.putExtra("icon",payIcon);
                        intent.putExtra("payName",payName);
                        intent.putExtra("id",orderId);
                        // Request code 1; onActivityResult closes this screen when that request
                        // returns.
                        startActivityForResult(intent,1);
                    }else if(status.equals("3")||status.equals("5")||status.equals("6")){
                        intent=new Intent(DingdanDaizhifuActivity.this, MeishiXiangqingActivity.class);
                        intent.putExtra("sellerId",sellerId);
                        startActivity(intent);
                    }else {
                        AppUtils.showToast(DingdanDaizhifuActivity.this, "功能尚未开放，敬请期待");
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it reads the enclosing activity's goodsList directly instead of holding
     * its own copy.
     */
    public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder> {
        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dingdan_daizhifu, parent, false);
            return new GoodsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GoodsViewHolder holder, int position) {
            try {
                BankCard mInfo=goodsList.get(position);
                // Loads the item image with Glide, cropped to corners of radius 10. An exception
                // while binding leaves that row partly filled rather than crashing the list.
                Glide.with(DingdanDaizhifuActivity.this).load(mInfo.image).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(holder.imageView);
                holder.nameView.setText(mInfo.name);
                // The count is shown with an x prefix, e.g. count "2" displays as "x2".
                holder.countView.setText("x"+mInfo.count);
                holder.priceView.setText(mInfo.price);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return goodsList.size();
        }

        public class GoodsViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView nameView;
            public TextView countView;
            public TextView priceView;

            public GoodsViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_img);
                nameView = itemView.findViewById(R.id.tv_name);
                countView = itemView.findViewById(R.id.tv_num);
                priceView = itemView.findViewById(R.id.tv_money);
            }
        }
    }

    /**
     * Both refresh listeners call this helper, which only delegates to loadOrderDetail on the
     * given activity.
     */
    public static void refreshOrder(DingdanDaizhifuActivity context){
        context.loadOrderDetail();
    }
    /**
     * Fetches the order by orderId with the login token in a token header. Results are never
     * applied to views here; every outcome is turned into a Handler message, and the Handler does
     * the rendering.
     */
    public final void loadOrderDetail() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        client.addHeader("token", AppUtils.token);
        client.get("https://app.orderdemo.example/api/seller/order/detail/" + orderId, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The code field inside the JSON body decides the outcome, not the HTTP
                    // status. 200 stores the data, 401 triggers re-login, and any other code is
                    // shown as the server's message.
                    if (response.optInt("code") == 200) {
                        // If data is missing, responseData is null and the next line throws. The
                        // catch then posts a 500 message with the timeout text.
                        JSONObject responseData = response.optJSONObject("data");
                        // optString returns an empty string for absent keys, so missing fields
                        // show as blank text rather than null.
                        orderId = responseData.optString("id");
                        // Cleared before re-adding so a pull-to-refresh does not append duplicate
                        // rows.
                        goodsList.clear();
                        status = responseData.optString("status");
                        statusStr = responseData.optString("statusStr");
                        autoCancelTime=responseData.optString("autoCancelTime");
                        nowTime=responseData.optString("nowTime");
                        sellerId = responseData.optString("sellerId");
                        sellerName = responseData.optString("sellerName");
                        JSONArray jsonArray = responseData.optJSONArray("goodsList");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // A null entry in the array makes optJSONObject return null. The
                                // next read then throws and the whole response is reported through
                                // the catch as a 500.
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                BankCard mInfo=new BankCard();
                                mInfo.image=jsonObject.optString("image");
                                mInfo.name = jsonObject.optString("name");
                                mInfo.count = jsonObject.optString("count");
                                mInfo.price = jsonObject.optString("price");
                                goodsList.add(mInfo);
                            }
                        }
                        sn = responseData.optString("sn");
                        addTime = responseData.optString("addTime");
                        payIcon = responseData.optString("payTypeIcon");
                        payName = responseData.optString("payTypeStr");
                        moneyTotal = responseData.optString("moneyTotal");
                        discountAmount = responseData.optString("discountAmount");
                        costTotal = responseData.optString("costTotal");
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    }else if (response.optInt("code") == 401) {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what=401;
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
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            // Both failure overloads, for a text body and for a JSON body, post code 404. The
            // Handler shows it like 500, but the text is always the fixed timeout string.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(1,new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its onTick no longer writes to the time view after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingdan_daizhifu);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // On Lollipop and newer, content is laid out under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        ConstraintLayout clHead = findViewById(R.id.cl_head);
        // On notched devices, 30 extra pixels of top padding push the header below the cutout.
        if (AppUtils.hasNotch(this)) {
            clHead.setPadding(clHead.getPaddingLeft(), clHead.getPaddingTop() + 30, clHead.getPaddingRight(), clHead.getPaddingBottom());
        }

        // The order id from the caller is the only input needed before the first request;
        // everything else comes from the response.
        orderId = getIntent().getStringExtra("id");
        TextView statusView=findViewById(R.id.tv_daizhifu);
        TextView timeView=findViewById(R.id.tv_shijian);
        TextView tipView=findViewById(R.id.tv_tip);
        TextView quzhifu=findViewById(R.id.tv_quzhifu);
        TextView nameView=findViewById(R.id.tv_name);
        TextView snView=findViewById(R.id.tv_dingdanbianhao);
        TextView addTimeView=findViewById(R.id.tv_xiadanshijian);
        TextView payNameLable=findViewById(R.id.tv_zhifufangshi);
        ImageView iconView=findViewById(R.id.iv_fangshi);
        TextView payNameView=findViewById(R.id.tv_fangshi);
        TextView totalView=findViewById(R.id.tv_zonge);
        TextView discountView=findViewById(R.id.tv_youhui);
        TextView costView=findViewById(R.id.tv_shifujine);

        recyclerView = findViewById(R.id.rv_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(DingdanDaizhifuActivity.this));
        GoodsAdapter adapter = new DingdanDaizhifuActivity.GoodsAdapter();
        recyclerView.setAdapter(adapter);

        NestedScrollView nestedScrollView=findViewById(R.id.ns_scrollview);
        // Hidden until the first successful load, so empty placeholders are never shown.
        nestedScrollView.setVisibility(View.INVISIBLE);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshOrder(DingdanDaizhifuActivity.this);
            }
        });
        // Load-more is wired to the same reload, but it is switched off just below, so only
        // pull-to-refresh and autoRefresh trigger it.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshOrder(DingdanDaizhifuActivity.this);
            }
        });
        refreshLayout.setEnableLoadMore(false);
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                try {
                    // Both finishRefresh and finishLoadMore are called in every case, so the
                    // spinner stops whichever gesture started the request.
                    switch (message.what) {
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            // Cancelling any previous timer first keeps two countdowns from
                            // writing to the same view after a refresh.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            // Re-enabled on every redraw; only the status "0" branch turns it back
                            // off.
                            quzhifu.setEnabled(true);
                            if (status.equals("0")){
                                statusView.setText("待支付");
                                timeView.setVisibility(View.VISIBLE);
                                tipView.setText("超时后，订单将自动取消");
                                quzhifu.setText("去支付");

                                // An unpaid order cannot be acted on from this screen, so the
                                // button stays disabled while the countdown runs.
                                quzhifu.setEnabled(false);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                long from = sdf.parse(autoCancelTime).getTime();
                                long to = sdf.parse(nowTime).getTime();
                                // Example: an autoCancelTime of 12:15:00 with a nowTime of
                                // 12:00:00 gives 900000 ms. The first tick then shows about
                                // 00:14:59. A parse failure throws into the outer catch, which
                                // leaves the rest of the views unfilled.
                                long remainingMillis = from-to;
                                // Ticks once per second. onFinish is empty, so when time runs out
                                // the last shown value stays until the next refresh.
                                countDownTimer = new CountDownTimer(remainingMillis, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Remaining milliseconds shown as a clock, so format in GMT to avoid a time zone offset
                                        SimpleDateFormat forge = new SimpleDateFormat("HH:mm:ss");

                                        // Because the Date is built from a duration, HH only
                                        // covers the hour part modulo 24; 25 hours left would
                                        // display as 01.
                                        forge.setTimeZone(TimeZone.getTimeZone("GMT+0"));

                                        Date date = new Date(millisUntilFinished);

                                        timeView.setText(forge.format(date));
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                }.start();
                            }else if (status.equals("1")){
                                statusView.setText("待消费");
                                timeView.setVisibility(View.INVISIBLE);
                                tipView.setText("订单已支付完成，请尽快使用");
                                quzhifu.setText("申请退款");
                            }else if (status.equals("2")){
                                statusView.setText("已消费，待评价");
                                timeView.setVisibility(View.INVISIBLE);
                                tipView.setText("订单已消费，来分享下吧");
                                quzhifu.setText("去评价");
                            }else if (status.equals("3")){
                                statusView.setText("已消费");
                                timeView.setVisibility(View.INVISIBLE);
                                tipView.setText("感谢您的信任，期待再次光临");
                                quzhifu.setText("再来一单");
                            }else if (status.equals("4")){
                                statusView.setText("已发起退款");
                                timeView.setVisibility(View.INVISIBLE);
                                tipView.setText("订单已发起退款，可查看退款进度");
                                quzhifu.setText("退款进度");
                            }else if (status.equals("5")){
                                statusView.setText("已取消");
                                timeView.setVisibility(View.INVISIBLE);
                                tipView.setText("订单已取消，可重新预订");
                                quzhifu.setText("去预订");
                            }else if (status.equals("6")){
                                statusView.setText("已取消");
                                timeView.setVisibility(View.INVISIBLE);
                                tipView.setText("订单已取消，可重新预订");
                                quzhifu.setText("去预订");
                            }
                            // The server's statusStr is what finally appears, replacing the label
                            // set in the branch above; those branches still set the time, tip and
                            // button.
                            statusView.setText(statusStr);

                            nameView.setText(sellerName);
                            adapter.notifyDataSetChanged();
                            snView.setText("订单编号："+sn);
                            addTimeView.setText("下单时间："+addTime);
                            nestedScrollView.setVisibility(View.VISIBLE);
                            // Payment details are hidden when no payment name came back or the
                            // order is unpaid.
                            if (TextUtils.isEmpty(payName) || status.equals("0")){
                                payNameLable.setVisibility(View.GONE);
                                iconView.setVisibility(View.GONE);
                                payNameView.setVisibility(View.GONE);
                            }else {
                                // A status "4" order labels the same icon and name as the account
                                // the refund goes back to; other statuses label them as the
                                // payment method.
                                if (status.equals("4")) {
                                    payNameLable.setText("退回账户：");
                                    Glide.with(DingdanDaizhifuActivity.this).load(payIcon).into(iconView);
                                    payNameView.setText(payName);
                                    payNameLable.setVisibility(View.VISIBLE);
                                    iconView.setVisibility(View.VISIBLE);
                                }else {
                                    payNameLable.setText("支付方式：");
                                    Glide.with(DingdanDaizhifuActivity.this).load(payIcon).into(iconView);
                                    payNameView.setText(payName);
                                    payNameLable.setVisibility(View.VISIBLE);
                                    iconView.setVisibility(View.VISIBLE);
                                }
                                payNameView.setVisibility(View.VISIBLE);
                            }

                            totalView.setText(moneyTotal);
                            discountView.setText(discountAmount);
                            // The final amount is labelled as a refund amount for status "4" and
                            // as the amount paid otherwise. The currency sign is prefixed to
                            // costTotal as received.
                            if (status.equals("4")) {
                                costView.setText("退款金额：￥" + costTotal);
                            }else {
                                costView.setText("实付金额：￥" + costTotal);
                            }



                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DingdanDaizhifuActivity.this, message.obj.toString());
                            break;
                        case 401:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // A 401 shows a fixed expired-login toast instead of the server
                            // message, then opens the login screen without closing this one.
                            AppUtils.showToast(DingdanDaizhifuActivity.this, "登录信息已失效，请重新登录");
                            Intent intent1 = new Intent(DingdanDaizhifuActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DingdanDaizhifuActivity.this, message.obj.toString());
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Triggers the refresh listener, which performs the first load. This must come after the
        // Handler is assigned, because the response posts to it.
        refreshLayout.autoRefresh();
    }
}
