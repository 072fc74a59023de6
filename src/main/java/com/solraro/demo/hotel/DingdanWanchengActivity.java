/*
 * Shows the details of one hotel order, identified by the "id" intent extra. On create the content
 * is hidden, and the refresh layout's autoRefresh calls reloadOrder. reloadOrder requests the
 * order with the stored token and copies each field of the response's "data" object into the
 * activity's public string fields. Every outcome becomes a Message whose what is 200, 401, 404 or
 * 500, posted to handler, which ends the refresh animation and then either fills the views or
 * shows a toast. onclick reads the same fields to dial the hotel, open its details or map, or go
 * back to the home screen.
 */
package com.solraro.demo.hotel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.solraro.demo.HomeActivity;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class DingdanWanchengActivity extends AppCompatActivity {

    /**
     * Turns the result codes posted by reloadOrder's callbacks into UI updates; it is created in
     * onCreate before autoRefresh starts the first request.
     */
    public Handler handler;
    public SmartRefreshLayout refreshLayout;
    /**
     * Appended as-is to the request path in reloadOrder; if the extra is absent the StringBuilder
     * appends the text "null".
     */
    public String orderId;
    public String autoCancelTime;
    public String nowTime;
    public String costTotal;
    /**
     * Passed on as the "id" extra when the details button opens JiudianXiangqingActivity.
     */
    public String hotelId;
    public String hotelName;
    public String roomtypeName;
    public String count;
    public String startTime;
    public String leaveTime;
    /**
     * Kept as strings exactly as the server sent them and forwarded unchanged to DituActivity.
     */
    public String longitude;
    public String latitude;
    public String hotelPhone;
    public String tenant;
    public String mobile;
    public String addTime;
    public String sn;
    /**
     * Handed to Glide as the image source for the payment method icon.
     */
    public String payTypeIcon;
    public String payTypeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingdan_wancheng);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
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
        NestedScrollView ns_scrollview = findViewById(R.id.ns_scrollview);
        // Stays hidden until the first 200 message makes it visible, so the empty placeholder
        // views are never shown; later failures leave the visibility as it is.
        ns_scrollview.setVisibility(View.INVISIBLE);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-down and load-more both reload the whole order; load-more is switched off below, so
        // only the pull-down gesture can start it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reloadOrder();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                reloadOrder();
            }
        });
        refreshLayout.setEnableLoadMore(false);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200:
                            // Both animations are finished because the handler cannot tell which
                            // gesture started the reload.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            tv_money.setText(costTotal);
                            tv_name.setText(hotelName);
                            // With roomtypeName "Twin" and count "2" this shows "Twin（2间）", using
                            // full-width parentheses.
                            tv_title.setText(roomtypeName + "（" + count + "间）");
                            // The night count comes from AppUtils.daysBetween on the same raw
                            // start and leave strings that are formatted for display.
                            tv_date.setText(AppUtils.formatDate(startTime) + " — " + AppUtils.formatDate(leaveTime) + "  " + AppUtils.daysBetween(startTime, leaveTime) + "晚");
                            tv_ruzhuren.setText(tenant);
                            tv_phone.setText(mobile);
                            tv_shijian.setText(addTime);
                            tv_dingdanhao.setText(sn);
                            Glide.with(DingdanWanchengActivity.this).load(payTypeIcon).into(iv_fangshi);
                            tv_fangshi.setText(payTypeName);
                            ns_scrollview.setVisibility(View.VISIBLE);
                            break;
                        // 401 here is the "code" field of the response body, not the HTTP status;
                        // the login screen opens on top and this activity is not finished.
                        case 401:
                            AppUtils.showToast(DingdanWanchengActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent loginIntent = new Intent(DingdanWanchengActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                            break;
                        // Sent by both onFailure overloads; obj carries the text to toast.
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DingdanWanchengActivity.this, msg.obj.toString());
                            break;
                        // Sent for any other body code and for exceptions while reading a 200
                        // body.
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DingdanWanchengActivity.this, msg.obj.toString());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Starts the refresh animation and fires the OnRefreshListener, which makes the first
        // reloadOrder call.
        refreshLayout.autoRefresh();
    }

    /**
     * Takes the clicked view and branches on its id; each branch reads fields filled by
     * reloadOrder, so before the first success they are still null.
     */
    public void onclick(View v) {
        try {
            Intent intent;
            switch (v.getId()) {
                //电话
                case R.id.tv_dianhua:
                    // Builds a dialog from dialog_wode_kefu that shows hotelPhone, with cancel and
                    // call buttons.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View view = View.inflate(this, R.layout.dialog_wode_kefu, null);
                    TextView tv_phone = view.findViewById(R.id.tv_phone);
                    tv_phone.setText(hotelPhone);
                    AlertDialog dialog = builder.create();
                    dialog.setView(view);
                    dialog.show();
                    // The buttons are looked up in the same inflated view that was given to the
                    // dialog, so their listeners act on this dialog instance.
                    TextView tv_quxiao = view.findViewById(R.id.tv_quxiao);
                    TextView tv_hujiao = view.findViewById(R.id.tv_hujiao);
                    tv_quxiao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    tv_hujiao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still places the call, so no call permission is used.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + hotelPhone);
                            intent.setData(data);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    break;
                //查看详情
                case R.id.tv_chakan:
                    intent = new Intent(this, JiudianXiangqingActivity.class);
                    intent.putExtra("id", hotelId);
                    startActivity(intent);
                    // This screen is closed after the details screen opens, so Back from details
                    // does not return here.
                    finish();
                    break;
                //查看地址
                case R.id.tv_dizhi:
                    intent = new Intent(this, DituActivity.class);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("latitude", latitude);
                    startActivity(intent);
                    break;
                //我的订单
                case R.id.tv_dingdan:
                    intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    ((MyApplication) getApplication()).mainTab = 1;
                    finish();
                    break;
                //首页
                case R.id.tv_shouye:
                    intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                    ((MyApplication) getApplication()).mainTab = 0;
                    finish();
                    break;
                //返回
                case R.id.tv_return:
                    finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes a GET request for the order; every response path ends by posting exactly one Message
     * to handler, and the UI is changed only in handleMessage.
     */
    public final void reloadOrder() {
        // A new client is created on each call, so overlapping refreshes are separate requests
        // that each post their own message.
        AsyncHttpClient client = new AsyncHttpClient();
        // The shared static token goes in a "token" header.
        client.addHeader("token", AppUtils.token);
        String url = new StringBuilder("https://app.booking.example/api/hotel/order/")
                .append(orderId)
                .toString();
        client.get(url, null, new JsonHttpResponseHandler() {
            /**
             * 失败
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Used when the body cannot be read as a JSON object, as well as for transport
                // errors.
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // optInt returns 0 when "code" is missing or not a number, which falls through
                    // to the 500 branch.
                    int code = response.optInt("code");
                    Message message;
                    if (code == 200) {
                        // optJSONObject returns null when "data" is missing; the next optString
                        // call then throws and the catch block sends 500.
                        JSONObject data = response.optJSONObject("data");
                        // optString returns an empty string for a missing key, so absent fields
                        // show as blank text.
                        autoCancelTime = data.optString("autoCancelTime");
                        nowTime = data.optString("nowTime");
                        costTotal = data.optString("costTotal");
                        hotelId = data.optString("hotelId");
                        hotelName = data.optString("hotelName");
                        roomtypeName = data.optString("roomtypeName");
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

                        // The message is posted only after every field has been assigned, so the
                        // handler always reads a full set from one response.
                        message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else if (code == 401) {
                        // The server message is placed in obj, but the 401 branch of the handler
                        // shows its own fixed text.
                        String errorMsg = response.optString("message");
                        message = Message.obtain();
                        message.what = 401;
                        message.obj = errorMsg;
                        handler.sendMessage(message);
                    } else {
                        String errorMsg = response.optString("message");
                        message = Message.obtain();
                        message.what = 500;
                        message.obj = errorMsg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // A failure while parsing a 200 body is reported as 500 with the same fixed
                    // timeout text as a network failure.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            /**
             * 失败
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Used when a JSON error body comes back with a failing HTTP status; it is handled
                // like the string overload.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }
}
