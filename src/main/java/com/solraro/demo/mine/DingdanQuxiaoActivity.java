/*
 * Loads one hotel order by id from the server, shows its details, and offers actions on the hotel
 * it belongs to. onCreate hides the content, makes both refresh callbacks call reload, and ends
 * with autoRefresh, which makes the first request. requestOrder's HTTP callbacks copy the order
 * into public fields and post a code (200, 401, 404 or 500) to messageHandler. The handler stops
 * the refresh indicator and, on 200, writes the fields into the views. onclick reads hotelId,
 * hotelPhone, longitude and latitude from the same fields, so these stay null until a 200 response
 * has been stored.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import common.base.util.AppUtils;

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
import com.solraro.demo.hotel.DituActivity;
import com.solraro.demo.hotel.JiudianXiangqingActivity;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;

import org.json.JSONObject;

public class DingdanQuxiaoActivity extends AppCompatActivity {

    /*
    * 订单id
    * */
    public String orderId;

    /**
     * Kept as a field because the handler must end its refresh and load-more states after each
     * response.
     */
    public SmartRefreshLayout refreshLayout;
    /**
     * Created in onCreate before autoRefresh starts the first request, because every response
     * callback posts to it. Built with the no-argument constructor, it runs on the thread that
     * created it, here the one running onCreate.
     */
    public Handler messageHandler;

    // 订单信息
    public String autoCancelTime;
    /**
     * The following fields are filled only by the code-200 branch of requestOrder. optString gives
     * an empty string for any missing key.
     */
    public String nowTime;
    public String costTotal;
    public String hotelId;
    public String hotelName;
    public String roomtypeName;
    public String count;
    public String startTime;
    public String leaveTime;
    public String longitude;
    public String latitude;
    public String hotelPhone;
    public String tenant;
    public String mobile;
    public String addTime;
    public String sn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingdan_quxiao);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        // 接收订单id
        orderId = getIntent().getStringExtra("id");

        TextView tvMoney = findViewById(R.id.tv_money);
        TextView tvName = findViewById(R.id.tv_name);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvDate = findViewById(R.id.tv_date);
        TextView tvRuzhuren = findViewById(R.id.tv_ruzhuren);
        TextView tvPhone = findViewById(R.id.tv_phone);
        TextView tvShijian = findViewById(R.id.tv_shijian);
        TextView tvDingdanhao = findViewById(R.id.tv_dingdanhao);

        NestedScrollView nsScrollView = findViewById(R.id.ns_scrollview);
        // Hidden until the first successful response so empty labels are never shown. INVISIBLE
        // keeps the layout's space reserved.
        nsScrollView.setVisibility(View.INVISIBLE);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reload(DingdanQuxiaoActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                reload(DingdanQuxiaoActivity.this);
            }
        });
        // With load-more disabled, only pull-to-refresh and autoRefresh reach reload. The
        // load-more listener fires only if this is enabled again.
        refreshLayout.setEnableLoadMore(false);

        // Every case except 200 ends both refresh and load-more with a failure flag so the
        // indicator stops. 401 shows a toast and opens LoginActivity on top without finishing this
        // screen.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200: {
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);

                            tvMoney.setText(costTotal);
                            tvName.setText(hotelName);
                            // For example, roomtypeName "Deluxe" and count "2" give "Deluxe（2间）".
                            tvTitle.setText(roomtypeName+"（" +count + "间）");
                            // Shows both dates formatted, then the night count from
                            // AppUtils.daysBetween, followed by "晚".
                            tvDate.setText(AppUtils.formatDate(startTime) + " — " + AppUtils.formatDate(leaveTime)+ "  " +
                                    AppUtils.daysBetween(startTime, leaveTime) + "晚");
                            tvRuzhuren.setText(tenant);
                            tvPhone.setText(mobile);
                            tvShijian.setText(addTime);
                            tvDingdanhao.setText(sn);

                            nsScrollView.setVisibility(View.VISIBLE);

                            break;
                        }
                        // 404 and 500 are handled the same way: a toast of the text carried in
                        // msg.obj.
                        case 404: {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DingdanQuxiaoActivity.this, msg.obj.toString());
                            break;
                        }
                        case 500: {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DingdanQuxiaoActivity.this, msg.obj.toString());
                            break;
                        }
                        case 401: {
                            AppUtils.showToast(DingdanQuxiaoActivity.this, "登录信息已失效，请重新登录");

                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            Intent intent1 = new Intent(DingdanQuxiaoActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Starts the refresh indicator, which calls the OnRefreshListener above and so makes the
        // first request.
        refreshLayout.autoRefresh();

    }

    /**
     * Forwards to the given instance's requestOrder. Both refresh listeners use it.
     */
    public static void reload(DingdanQuxiaoActivity dingdanQuxiaoActivity) {
        dingdanQuxiaoActivity.requestOrder();
    }

    /**
     * Builds the URL through HttpHelper.buildUrl with the token, then appends orderId. For
     * example, orderId "57" is added directly after the order path. It sends a GET with no extra
     * parameters.
     */
    public final void requestOrder() {
        AsyncHttpClient client = new AsyncHttpClient();
        StringBuilder urlBuilder = HttpHelper.buildUrl(client, "token", AppUtils.token,
                "https://app.booking.example/api/hotel/order/");
        urlBuilder.append(orderId);
        String url = urlBuilder.toString();
        client.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // This checks the business code inside the JSON body, not the HTTP status.
                    // optInt returns 0 when "code" is absent, which falls to the else branch and
                    // posts 500.
                    if (response.optInt("code") == 200) {
                        // If "data" is missing, optJSONObject returns null. The first optString
                        // call then throws, and the catch below posts 500 with the fixed text. The
                        // fields are assigned before the 200 message is sent, so the handler reads
                        // the new values.
                        JSONObject dataObj = response.optJSONObject("data");

                        autoCancelTime = dataObj.optString("autoCancelTime");
                        nowTime = dataObj.optString("nowTime");
                        costTotal = dataObj.optString("costTotal");
                        hotelId = dataObj.optString("hotelId");
                        hotelName = dataObj.optString("hotelName");
                        roomtypeName = dataObj.optString("roomtypeName");
                        count = dataObj.optString("count");
                        startTime = dataObj.optString("startTime");
                        leaveTime = dataObj.optString("leaveTime");
                        longitude = dataObj.optString("longitude");
                        latitude = dataObj.optString("latitude");
                        hotelPhone = dataObj.optString("hotelPhone");
                        tenant = dataObj.optString("tenant");
                        mobile = dataObj.optString("mobile");
                        addTime = dataObj.optString("addTime");
                        sn = dataObj.optString("sn");

                        Message msg = Message.obtain();
                        msg.what = 200;
                        messageHandler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    } else {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Dispatches by view id. Unknown ids fall through the switch, and any exception is printed
     * instead of thrown.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_return: {
                    finish();
                    break;
                }
                case R.id.tv_chakan:
                // Both ids open the hotel details screen for hotelId and then close this order
                // screen.
                case R.id.tv_yuding: {
                    Intent intent = new Intent(this, JiudianXiangqingActivity.class);
                    intent.putExtra("id", hotelId);
                    startActivity(intent);
                    finish();
                    break;
                }
                // Shows hotelPhone in a dialog whose 呼叫 button opens the dialler and whose cancel
                // button only dismisses.
                case R.id.tv_dianhua: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View layoutView = View.inflate(this, R.layout.dialog_wode_kefu, null);
                    TextView tv_phone = layoutView.findViewById(R.id.tv_phone);
                    tv_phone.setText(hotelPhone);
                    AlertDialog dialog = builder.create();
                    dialog.setView(layoutView);
                    dialog.show();

                    TextView tvQx = layoutView.findViewById(R.id.tv_quxiao);
                    TextView tvHj = layoutView.findViewById(R.id.tv_hujiao);
                    tvQx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    tvHj.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "tel:" followed by hotelPhone. ACTION_DIAL only fills in the number
                            // and does not call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse(HttpHelper.newBuilder("tel:").append(hotelPhone).toString());
                            intent.setData(data);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    break;
                }
                case R.id.tv_dizhi: {
                    // The coordinates are passed as the strings received from the server.
                    Intent intent = new Intent(this, DituActivity.class);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("latitude", latitude);
                    startActivity(intent);
                    break;
                }
                // mainTab is set on the application object after startActivity has been called.
                // The new activity only starts once this click handler returns, so the value is
                // already in place by then.
                case R.id.tv_shouye: {
                    startActivity(new Intent(this, HomeActivity.class));
                    ((MyApplication) getApplication()).mainTab = 0;
                    finish();
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
