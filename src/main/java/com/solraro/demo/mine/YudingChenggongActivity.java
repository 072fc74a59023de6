/*
 * Shows the details of one hotel order, chosen by the "id" intent extra, and offers actions on it.
 * onCreate binds the views, hides the content and starts a refresh. The refresh listener calls
 * loadOrder, whose HTTP callbacks copy the order JSON into the string fields and post exactly one
 * status code (200, 401, 404 or 500) to the handler. The handler either fills the views or ends
 * the refresh with a toast or the login screen. onclick later reads the same fields to open the
 * hotel page, the map, a dial dialog or the refund request screen.
 */
package com.solraro.demo.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import common.base.util.AppUtils;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.hotel.DituActivity;
import com.solraro.demo.hotel.JiudianXiangqingActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class YudingChenggongActivity extends AppCompatActivity {

    /**
     * Both refresh and load-more states are finished on every handler outcome, so the spinner
     * stops whether the request succeeds or not.
     */
    public SmartRefreshLayout refreshLayout;
    /**
     * Assigned in onCreate before autoRefresh is called, so it is already set when loadOrder's
     * callbacks post to it.
     */
    public Handler handler;
    /**
     * orderId comes from the intent; the rest stay null until the first successful load, so
     * onclick actions used before then pass null extras.
     */
    public String orderId,image,autoCancelTime,nowTime,costTotal,hotelId,hotelName,roomTypeName,count,startTime,leaveTime,longitude,latitude,hotelPhone, tenant,mobile,addTime,sn,payTypeIcon,payTypeName, tips;

    /**
     * Fetches the order from the order endpoint using orderId as the last path segment. Every
     * outcome, whether transport failure, server status code or parse exception, becomes one
     * Message with a code and, except for success, a text in obj.
     */
    public final void loadOrder() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // the order request is authorised by the login token
        asyncHttpClient.addHeader("token", AppUtils.token);
        asyncHttpClient.get("https://app.booking.example/api/hotel/order/" + orderId, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                // Transport failures are always reported as 404, whatever the real HTTP status,
                // and the handler shows obj as a toast.
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Checks the "code" field in the JSON body, not the HTTP status; optInt gives
                    // 0 when the field is missing, which falls through to the 500 branch.
                    if (response.optInt("code") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        // optString returns an empty string for a missing key, so an absent field
                        // shows as blank text rather than null.
                        autoCancelTime = data.optString("autoCancelTime");
                        nowTime = data.optString("nowTime");
                        costTotal = data.optString("costTotal");
                        hotelId = data.optString("hotelId");
                        hotelName = data.optString("hotelName");
                        roomTypeName = data.optString("roomtypeName");
                        count = data.optString("count");
                        startTime = data.optString("startTime");
                        leaveTime = data.optString("leaveTime");
                        longitude = data.optString("longitude");
                        latitude = data.optString("latitude");
                        hotelPhone = data.optString("hotelPhone");
                        tenant = data.optString("tenant");
                        mobile = data.optString("mobile");
                        addTime = data.optString("addTime");
                        sn = data.optString("sn");
                        payTypeIcon = data.optString("payTypeIcon");
                        payTypeName = data.optString("payTypeName");
                        tips = data.optString("tips");
                        image = data.optString("image");

                        // The success message carries no payload; the handler reads the fields
                        // assigned above, so they must be set before the message is sent.
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);

                    } else if (response.optInt("code") == 401) {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else {
                        // optString yields an empty string when "message" is absent, so the 500
                        // toast may be blank.
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }

                } catch (Exception e) {

                    // Reached, for example, when "data" is missing: optJSONObject returns null,
                    // the first optString throws NullPointerException, and the failure is reported
                    // as 500 with the timeout text.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuding_chenggong);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // Read before autoRefresh at the end of onCreate, so the first request already has the
        // order id.
        orderId = getIntent().getStringExtra("id");

        TextView tv_money = findViewById(R.id.tv_money);
        TextView tv_name = findViewById(R.id.tv_name);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_date = findViewById(R.id.tv_date);
        TextView tv_ruzhuren = findViewById(R.id.tv_ruzhuren);
        TextView tv_phone = findViewById(R.id.tv_phone);
        TextView tv_shijian = findViewById(R.id.tv_shijian);
        TextView tv_dingdanhao = findViewById(R.id.tv_dingdanhao);
        ImageView iv_fangshi = findViewById(R.id.iv_fangshi);
        TextView tv_fangshi = findViewById(R.id.tv_fangshi);
        TextView tv_tip = findViewById(R.id.tv_tip);

        NestedScrollView ns_scrollview = findViewById(R.id.ns_scrollview);
        // Kept hidden until the first successful load makes it visible, so empty placeholder views
        // are never shown.
        ns_scrollview.setVisibility(View.INVISIBLE);

        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadOrder();
            }
        });
        // Load-more is registered but disabled below, so in practice only pull-to-refresh and
        // autoRefresh call loadOrder.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadOrder();
            }
        });
        refreshLayout.setEnableLoadMore(false);

        // Created on the main thread inside onCreate, so the no-argument Handler uses the main
        // looper and can touch views. The captured view locals are effectively final for that
        // reason.
        handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    switch (msg.what){
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);

                            tv_money.setText(costTotal);
                            tv_name.setText(hotelName);
                            // For roomTypeName "Deluxe" and count "2" this shows "Deluxe（2间）".
                            tv_title.setText(roomTypeName + "（" + count + "间）");

                            // Shows both formatted dates joined by a dash, followed by the night
                            // count that AppUtils.daysBetween computes from the raw start and
                            // leave strings.
                            tv_date.setText(AppUtils.formatDate(startTime) + " — " + AppUtils.formatDate(leaveTime) + "  " + AppUtils.daysBetween(startTime, leaveTime) + "晚");
                            tv_ruzhuren.setText(tenant);
                            tv_phone.setText(mobile);
                            tv_shijian.setText(addTime);
                            tv_dingdanhao.setText(sn);
                            // Glide ties the icon load to this activity's lifecycle.
                            Glide.with(YudingChenggongActivity.this).load(payTypeIcon).into(iv_fangshi);

                            tv_fangshi.setText(payTypeName);
                            tv_tip.setText(tips);

                            ns_scrollview.setVisibility(View.VISIBLE);

                            break;
                        case 401:
                            AppUtils.showToast(YudingChenggongActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // Opens the login screen without finishing this activity, so going
                            // back returns here.
                            Intent it = new Intent(YudingChenggongActivity.this, LoginActivity.class);
                            startActivity(it);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // Every 404 and 500 sender sets obj, so toString does not meet a null
                            // here.
                            AppUtils.showToast(YudingChenggongActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(YudingChenggongActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Shows the refresh animation and fires onRefresh, which calls loadOrder. It must come
        // after the handler assignment above.
        refreshLayout.autoRefresh();
    }

    /**
     * Dispatches clicks by view id. Every branch reads fields filled by loadOrder, and any
     * exception is caught and printed instead of crashing.
     */
    public void onclick(View view){
        try {
            switch (view.getId()) {
                case R.id.tv_chakan:
                case R.id.tv_yuding:
                    Intent intent1 = new Intent(this, JiudianXiangqingActivity.class);
                    // The hotel id from the order is passed under the "id" key.
                    intent1.putExtra("id", hotelId);
                    startActivity(intent1);

                case R.id.tv_return:
                    finish();
                    break;
                case R.id.tv_dizhi:
                    Intent intent = new Intent(this, DituActivity.class);
                    // Coordinates are passed as the raw strings received from the server.
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("latitude", latitude);
                    startActivity(intent);
                    break;
                case R.id.tv_dianhua:
                    // Builds a dial dialog from a custom layout. Its buttons are looked up on the
                    // inflated view and wired after show, and the listeners capture the local
                    // dialog to dismiss it.
                    AlertDialog.Builder bd = new AlertDialog.Builder(this);
                    View vv = View.inflate(this, R.layout.dialog_wode_kefu, null);

                    TextView tv_phone = vv.findViewById(R.id.tv_phone);
                    tv_phone.setText(hotelPhone);

                    AlertDialog dialog = bd.create();
                    dialog.setView(vv);
                    dialog.show();

                    TextView tv_quxiao = vv.findViewById(R.id.tv_quxiao);
                    TextView tv_hujiao = vv.findViewById(R.id.tv_hujiao);
                    tv_quxiao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    tv_hujiao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_DIAL only opens the dialer with the number filled in; it does
                            // not place the call.
                            Intent intent1 = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + hotelPhone);
                            intent1.setData(data);
                            startActivity(intent1);
                            dialog.dismiss();
                        }
                    });
                    break;
                case R.id.tv_quxiao:
                    // Asks for confirmation first. Only the positive button moves on, and the
                    // negative button simply lets the dialog close.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("您确定要取消预订吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Hands the order summary and orderId to the refund request screen,
                            // then finishes this activity so back does not return to it.
                            Intent intent1 = new Intent(YudingChenggongActivity.this, ShenqingTuikuanActivity.class);
                            intent1.putExtra("image", image);
                            intent1.putExtra("hotelName", hotelName);
                            intent1.putExtra("roomtypeName", roomTypeName);
                            intent1.putExtra("count", count);
                            intent1.putExtra("startTime", startTime);
                            intent1.putExtra("leaveTime", leaveTime);
                            intent1.putExtra("sn", sn);
                            intent1.putExtra("costTotal", costTotal);
                            intent1.putExtra("icon", payTypeIcon);
                            intent1.putExtra("payName", payTypeName);
                            intent1.putExtra("id", orderId);
                            startActivity(intent1);
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                    break;

            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
