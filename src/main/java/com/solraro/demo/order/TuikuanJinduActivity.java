/*
 * Shows the refund progress of one order as up to three steps, filled from a JSON order fetch.
 * onCreate reads the order id and seller flag from the launching Intent, wires the pull-to-refresh
 * layout, builds a Handler and then starts a refresh. The refresh runs loadSellerOrder when
 * isSeller is set and loadOrder otherwise. Both loaders copy response values into the public
 * fields and post a Message coded 200, 401, 404 or 500 to the Handler, which ends the refresh
 * animation and then either fills the step views or shows a toast. The fields are the only channel
 * between the callbacks and the Handler, so they are written before the 200 message is sent.
 */
package com.solraro.demo.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class TuikuanJinduActivity extends AppCompatActivity {


    /**
     * Created in onCreate on the main thread, so messages posted from the HTTP callbacks are
     * handled there; both loaders post to it and rely on it being assigned before their responses
     * arrive.
     */
    public Handler handler;
    /**
     * Its refresh callback starts each load, and every message the handler processes ends the
     * refresh and load-more state with success or failure.
     */
    public SmartRefreshLayout refreshLayout;


    /**
     * Order and refund values kept as strings from the last successful response. loadOrder sets
     * all of them, while loadSellerOrder sets only payTypeName and the refund status, times and
     * amount, so the others keep earlier values in seller mode.
     */
    public String autoCancelTime,
            nowTime,
            costTotal,
            hotelId,hotelName,
            roomtypeName,
            count,
            startTime,
            leaveTime,
            longitude,
            latitude,
            hotelPhone,
            tenant,
            mobile,
            addTime,
            sn,
            payTypeIcon,
            payTypeName,
            tips,
            image,
            refundAddTime,
            refundPassTime,
            refundBackTime,
            refundApply,
            refundFee,
            refundAmount,
            cancelTip,orderId;

    /**
     * Refund step reached: 0 shows only the first step, 1 adds the second, and 2 adds the third
     * plus the pay-type line. It keeps its previous value when a response has no refund object.
     */
    public int refundStatus;


    /**
     * Read from the launching Intent and checked on every refresh to pick the seller endpoint.
     */
    public boolean isSeller=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuikuan_jindu);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // From API 21 the layout is drawn behind a transparent status bar, which is why the header
        // needs extra top padding on notched screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ConstraintLayout cl_head = this.findViewById(R.id.cl_head);
        // Push the header below the notch
        if (AppUtils.hasNotch(this)) {
            // Adds 30 pixels to the existing top padding and keeps the other three sides
            // unchanged.
            cl_head.setPadding(cl_head.getPaddingLeft(), cl_head.getPaddingTop() + 30, cl_head.getPaddingRight(), cl_head.getPaddingBottom());
        }

        // Both loaders append this id to their request URL.
        this.orderId =getIntent().getStringExtra("id");
        this.isSeller =getIntent().getBooleanExtra("isSeller",false);


        TextView tv_blue2=findViewById(R.id.tv_blue2);

        TextView tv_blue3=findViewById(R.id.tv_blue3);

        ImageView iv_blue12=findViewById(R.id.iv_blue12);
        ImageView iv_blue23=findViewById(R.id.iv_blue23);


        TextView tv_date1=findViewById(R.id.tv_date1);

        ConstraintLayout cl_item21=findViewById(R.id.cl_item21);
        ConstraintLayout cl_item22=findViewById(R.id.cl_item22);

        TextView tv_date2=findViewById(R.id.tv_date2);


        ConstraintLayout cl_item31=findViewById(R.id.cl_item31);
        ConstraintLayout cl_item32=findViewById(R.id.cl_item32);

        TextView tv_date3=findViewById(R.id.tv_date3);

        TextView tv_typeName=findViewById(R.id.tv_typeName);

        NestedScrollView ns_scrollview=findViewById(R.id.ns_scrollview);

        // Hidden until the first 200 message arrives, so a load that never succeeds keeps the
        // content hidden.
        ns_scrollview.setVisibility(View.INVISIBLE);


        refreshLayout=findViewById(R.id.refreshLayout);


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Seller mode uses the seller detail endpoint; otherwise the static wrapper runs
                // loadOrder.
                if(isSeller){
                    loadSellerOrder();
                }else {
                    refreshOrder(TuikuanJinduActivity.this);
                }
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Always runs the buyer load. Load more is switched off right below, so the
                // gesture does not reach this listener while that setting stays off.
                refreshOrder(TuikuanJinduActivity.this);
            }
        });

        refreshLayout.setEnableLoadMore(false);

         // 200: show refund progress, 401: login expired, 404/500: show the error text
         handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    switch (msg.what) {
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // msg.obj holds either the server's message or the fixed timeout text
                            // set by the loaders.
                            AppUtils.showToast(TuikuanJinduActivity.this, msg.obj.toString());
                            break;
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            tv_date1.setText(refundAddTime);
                            // For refundStatus 1, step 2 becomes visible, cl_item21 is swapped for
                            // cl_item22 and tv_date2 gets refundPassTime, while step 3 stays as
                            // laid out. Values above 2 act like 1 because the inner check is an
                            // equality test.
                            if(refundStatus>=1){
                                tv_blue2.setVisibility(View.VISIBLE);
                                iv_blue12.setVisibility(View.VISIBLE);
                                cl_item21.setVisibility(View.INVISIBLE);
                                cl_item22.setVisibility(View.VISIBLE);
                                tv_date2.setText(refundPassTime);
                                if(refundStatus==2){
                                    tv_blue3.setVisibility(View.VISIBLE);
                                    iv_blue23.setVisibility(View.VISIBLE);
                                    cl_item31.setVisibility(View.INVISIBLE);
                                    cl_item32.setVisibility(View.VISIBLE);
                                    tv_date3.setText(refundBackTime);
                                    // payTypeName is read by loadOrder ("payTypeName") or loadSellerOrder ("payTypeStr").
                                    tv_typeName.setText("您的退款金额已转入"+payTypeName+"账户");
                                }
                            }
                            ns_scrollview.setVisibility(View.VISIBLE);
                            break;
                        case 401:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(TuikuanJinduActivity.this, "登录信息已失效，请重新登录");
                            // Opens the login screen on top of this one; this activity is not
                            // finished, so it stays in the back stack.
                            Intent intent = new Intent(TuikuanJinduActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(TuikuanJinduActivity.this,msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    // An exception stops the switch at that point, so views already changed in
                    // this message stay changed.
                    e.printStackTrace();
                }
            }
        };

        // Fires the refresh listener, which performs the first load. The handler is assigned
        // above, so the first response has a target.
        refreshLayout.autoRefresh();
    }
    /**
     * Static wrapper that runs loadOrder on the given activity. The refresh listener uses it for
     * buyers, and the load-more listener uses it in every mode.
     */
    public static void refreshOrder(TuikuanJinduActivity tuikuanJinduActivity){
        tuikuanJinduActivity.loadOrder();
    }


    /**
     * Routes clicks by view id. tv_return closes the activity, other ids do nothing, and
     * exceptions are only printed.
     */
    public void onclick(View view)
    {
        try{
            switch (view.getId()){
                case R.id.tv_return:
                    finish();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the seller's view of the order. On success the pay type and the refund fields are updated.
     */
    public final void loadSellerOrder(){
        // A new client is built for each request, so nothing is shared between loads.
        AsyncHttpClient client = new AsyncHttpClient();
        String url="https://app.booking.example/api/seller/order/detail/";
        // Here the token goes into the request parameters through HttpHelper.createParams, and the
        // URL is the base plus orderId.
        RequestParams params = HttpHelper.createParams(client, "token",AppUtils.token);
        client.get(HttpHelper.newBuilder(url).append(orderId).toString(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The body's code field, not the HTTP status, decides the outcome. 200 stores
                    // fields and posts 200, 401 forwards the server message as 401, and any other
                    // code forwards it as 500.
                    if(response.optInt("code")==200){
                        JSONObject jsonObject = response.optJSONObject("data");
                        payTypeName=jsonObject.optString("payTypeStr");
                        JSONObject jsonRefund=jsonObject.optJSONObject("orderRefund");

                        // Without an orderRefund object the refund fields keep earlier values, and
                        // the 200 message still redraws the steps from them.
                        if(jsonRefund!=null){
                            refundStatus=jsonRefund.optInt("status");
                            refundAddTime=jsonRefund.optString("addTime");
                            refundPassTime=jsonRefund.optString("passTime");
                            refundBackTime=jsonRefund.optString("backTime");
                            // Stored as received, without the two-decimal formatting that
                            // loadOrder applies.
                            refundAmount=jsonRefund.optString("refund");
                        }
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    }else if(response.optInt("code")==401){
                        String msg=response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj =msg;
                        handler.sendMessage(message);
                    }else {

                        String msg=response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj =msg;
                        handler.sendMessage(message);

                    }
                } catch (Exception e) {
                    // Any exception while reading the body, such as a missing data object, is
                    // reported as a 500 with the fixed timeout text.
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

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The library calls this overload when the failure body is not a JSON object, such
                // as a network error or plain text. It is handled the same way, as 404.
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }
    public final void loadOrder() {

        AsyncHttpClient client = new AsyncHttpClient();
        String url="https://app.booking.example/api/hotel/order/";
        // Here the token is built into the URL through HttpHelper.buildUrl, and the params
        // argument is null; the order id follows the token.
        client.get(HttpHelper.buildUrl(client,"token", AppUtils.token, url).append(orderId).toString(),null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.optInt("code")==200){
                        JSONObject jsonObject = response.optJSONObject("data");
                        autoCancelTime=jsonObject.optString("autoCancelTime");
                        nowTime=jsonObject.optString("nowTime");
                        costTotal=jsonObject.optString("costTotal");
                        hotelId=jsonObject.optString("hotelId");
                        hotelName=jsonObject.optString("hotelName");
                        roomtypeName=jsonObject.optString("roomtypeName");
                        count=jsonObject.optString("count");
                        startTime=jsonObject.optString("startTime");
                        leaveTime=jsonObject.optString("leaveTime");
                        longitude=jsonObject.optString("longitude");
                        latitude=jsonObject.optString("latitude");
                        hotelPhone=jsonObject.optString("hotelPhone");
                        tenant=jsonObject.optString("tenant");
                        mobile=jsonObject.optString("mobile");
                        addTime=jsonObject.optString("addTime");
                        sn=jsonObject.optString("sn");
                        payTypeIcon=jsonObject.optString("payTypeIcon");
                        payTypeName=jsonObject.optString("payTypeName");
                        tips=jsonObject.optString("tips");
                        image=jsonObject.optString("image");

                        // The buyer endpoint nests the refund under a different key from the
                        // seller one and also carries the apply, fee and cancel-tip fields.
                        JSONObject jsonRefund=jsonObject.optJSONObject("hotelOrderRefund");

                        if(jsonRefund!=null){
                            refundStatus=jsonRefund.optInt("status");
                            refundAddTime=jsonRefund.optString("addTime");
                            refundPassTime=jsonRefund.optString("passTime");
                            refundBackTime=jsonRefund.optString("backTime");

                            refundApply=jsonRefund.optString("apply");
                            refundFee=jsonRefund.optString("fee");
                            refundAmount=jsonRefund.optString("refund");
                            cancelTip=jsonRefund.optString("cancelTip");

                            // Each amount is parsed and reformatted with two decimals, so "12.5"
                            // becomes "12.50" and "3" becomes "3.00". Text that cannot be parsed
                            // throws ParseException, which the catch below reports as 500.
                            DecimalFormat format = new DecimalFormat("0.00");
                            refundApply=format.format(format.parse(refundApply));
                            refundFee=format.format(format.parse(refundFee));
                            refundAmount=format.format(format.parse(refundAmount));
                        }
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    }else if(response.optInt("code")==401){
                        String msg=response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj =msg;
                        handler.sendMessage(message);
                    }else {
                        String msg=response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj =msg;
                        handler.sendMessage(message);

                    }
                } catch (Exception e) {
                    // Parse errors and missing objects both end here and are reported as a 500
                    // with the fixed timeout text.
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

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures with a non-JSON body or no response are handled the same way, as 404.
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }
}
