/*
 * Shows the refund progress and order summary for one hotel order whose id arrives in the
 * launching intent under "id". onCreate wires the pull-to-refresh layout and a main-thread
 * Handler, then calls autoRefresh. That starts refresh(), which fetches the order with
 * AsyncHttpClient, copies the JSON into the public fields and posts a message whose what is 200,
 * 401, 404 or 500. The Handler turns those codes into UI: on 200 it fills the views and a
 * three-step progress display, and otherwise it marks the refresh as failed and shows a toast.
 * onclick reads the same fields to build the refund breakdown dialog and to open hotel details.
 */
package com.solraro.demo.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import common.base.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.HomeActivity;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;
import com.solraro.demo.hotel.JiudianXiangqingActivity;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class YifaqiTuikuanActivity extends AppCompatActivity {
    /**
     * Shared between onCreate's listeners and the handler, which calls finishRefresh and
     * finishLoadMore on every outcome so whichever indicator is running stops.
     */
    public SmartRefreshLayout refreshLayout;
    public Handler handler;
    /**
     * The String fields from here through cancelTip are overwritten by each successful response in
     * refresh() and read later by the handler and onclick; before the first success they are null.
     */
    public String sn;
    public String autoCancelTime;
    public String nowTime;
    public String costTotal;
    public String hotelId;
    public String hotelName;
    public String roomTypeName;
    public String count2;
    public String startTime;
    public String leaveTime;
    public String longitude;
    public String latitude;
    public String hotelPhone;
    public String tenant;
    public String mobile;
    public String addTime;
    public String payTypeIcon;
    public String payTypeName;
    public String tips;
    public String image;
    /**
     * Refund progress step from hotelOrderRefund: 0 shows only the first step, 1 also reveals the
     * second, and 2 reveals all three; it stays at its default 0 until a response arrives.
     */
    public int status;
    public String addTime2;
    public String passTime;
    public String backTime;
    /**
     * After refresh() reformats them, apply, fee and refund hold two-decimal strings, e.g. "12.5"
     * becomes "12.50".
     */
    public String apply;
    public String fee;
    public String refund;
    public String cancelTip;
    public String orderId1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yifaqi_tuikuan);
        AppUtils.setStatusBar(YifaqiTuikuanActivity.this, true,R.color.colorWhite);
        orderId1 = getIntent().getStringExtra("id");
        boolean isTrue = getIntent().getBooleanExtra("isTrue", false);

        TextView tuikuan1 = (TextView) findViewById(R.id.tv_tuikuan);
        TextView chulijindu2 = (TextView) findViewById(R.id.tv_blue2);
        TextView chulijindu3 = (TextView) findViewById(R.id.tv_blue3);

        ImageView iv_blue12 = (ImageView) findViewById(R.id.iv_blue12);
        ImageView iv_blue23 = (ImageView) findViewById(R.id.iv_blue23);
        TextView tuikuanTime2 = (TextView) findViewById(R.id.tv_date1);
        ConstraintLayout cl_item21 = (ConstraintLayout) findViewById(R.id.cl_item21);
        ConstraintLayout cl_item22 = (ConstraintLayout) findViewById(R.id.cl_item22);
        TextView tuikuanTime3 = (TextView) findViewById(R.id.tv_date2);
        ConstraintLayout cl_item31 = (ConstraintLayout) findViewById(R.id.cl_item31);
        ConstraintLayout cl_item32 = (ConstraintLayout) findViewById(R.id.cl_item32);
        TextView tuikuanTime4 = (TextView) findViewById(R.id.tv_date3);
        TextView tuikuanTime5 = (TextView) findViewById(R.id.tv_typeName);
        ImageView img = (ImageView) findViewById(R.id.iv_img);
        TextView nazwa = (TextView) findViewById(R.id.tv_name);
        TextView opis = (TextView) findViewById(R.id.tv_title);
        TextView dateTxt = (TextView) findViewById(R.id.tv_date);
        TextView orderId = (TextView) findViewById(R.id.tv_dingdanhao);
        TextView cena = (TextView) findViewById(R.id.tv_money);
        ImageView method_icon = (ImageView) findViewById(R.id.iv_fangshi);
        TextView method_name = (TextView) findViewById(R.id.tv_fangshi);
        NestedScrollView scrollview = (NestedScrollView) findViewById(R.id.ns_scrollview);
        // Hidden until the first 200 message fills the views, so empty placeholders are not shown;
        // INVISIBLE keeps its layout space reserved.
        scrollview.setVisibility(View.INVISIBLE);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // both listeners reload the order details
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        // Load-more is switched off, so pull-down and autoRefresh are what reach refresh(), even
        // though the load-more listener stays registered.
        refreshLayout.setEnableLoadMore(false);
        // Created on the main thread in onCreate, so handleMessage runs there; the HTTP callbacks
        // in refresh() post messages to it instead of touching views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Codes: 200 is success, 401 is expired login, 404 is a network failure from
                    // either onFailure overload, and 500 is a server error code or a parse
                    // failure.
                    switch (msg.what) {
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);

                            tuikuanTime2.setText(addTime2);
                            // Progress is cumulative, e.g. status 2 passes both checks and shows
                            // steps two and three with passTime and backTime, while status 0 shows
                            // only addTime2 in step one.
                            if (status >= 1) {
                                chulijindu2.setVisibility(View.VISIBLE);
                                iv_blue12.setVisibility(View.VISIBLE);
                                cl_item21.setVisibility(View.INVISIBLE);
                                cl_item22.setVisibility(View.VISIBLE);
                                tuikuanTime3.setText(passTime);
                                if (status == 2) {
                                    chulijindu3.setVisibility(View.VISIBLE);
                                    iv_blue23.setVisibility(View.VISIBLE);
                                    cl_item31.setVisibility(View.INVISIBLE);
                                    cl_item32.setVisibility(View.VISIBLE);
                                    tuikuanTime4.setText(backTime);
                                    // The final step's text names the payment channel from
                                    // payTypeName.
                                    tuikuanTime5.setText("您的退款金额已转入" + payTypeName + "账户");
                                }
                            }
                            // Hotel image with its corners rounded by 10 pixels through Glide's
                            // RoundedCorners transform.
                            Glide.with(YifaqiTuikuanActivity.this).load(image).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(img);

                            cena.setText(refund);
                            nazwa.setText(hotelName);
                            // Room type followed by the room count in full-width parentheses.
                            opis.setText(roomTypeName + "（" + count2 + "间）");
                            // Check-in and leave dates formatted by AppUtils, followed by the
                            // night count from AppUtils.daysBetween.
                            dateTxt.setText(AppUtils.formatDate(startTime) + " — " + AppUtils.formatDate(leaveTime) + "  " +
                                    AppUtils.daysBetween(startTime, leaveTime) + "晚");
                            orderId.setText(sn);
                            Glide.with(YifaqiTuikuanActivity.this).load(payTypeIcon).into(method_icon);
                            method_name.setText(payTypeName);

                            // Revealed only on success; a failure leaves it as the last success
                            // left it.
                            scrollview.setVisibility(View.VISIBLE);
                            break;
                        // Expired login: show a toast, mark the refresh as failed and open
                        // LoginActivity, while this screen stays on the back stack.
                        case 401:
                            AppUtils.showToast(YifaqiTuikuanActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intentLogin = new Intent(YifaqiTuikuanActivity.this, LoginActivity.class);
                            startActivity(intentLogin);
                            break;
                        // For 404 and 500, msg.obj becomes the toast text; refresh() sets it to a
                        // String in every message with these codes.
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            String message2 = msg.obj.toString();
                            AppUtils.showToast(YifaqiTuikuanActivity.this, message2);
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            String message1 = msg.obj.toString();
                            AppUtils.showToast(YifaqiTuikuanActivity.this, message1);
                            break;
                        default:
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Must come after handler is assigned, because the refresh it starts ends in
        // handler.sendMessage.
        refreshLayout.autoRefresh();
    }

    /**
     * Issues one GET for the order and reports the outcome only through handler messages; it does
     * not touch views itself.
     */
    private void refresh() {
        AsyncHttpClient client = new AsyncHttpClient();
        String token = AppUtils.token;
        // AppUtils.token is passed to HttpHelper.buildUrl with the base path, and the order id
        // from the intent is appended to form the request URL.
        String url = HttpHelper.buildUrl(client, "token", token, "https://app.example/api/hotel/order/").append(orderId1).toString();
        // Null params: the whole request is carried by the URL.
        client.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The HTTP call succeeded, but the body's own code field decides the outcome:
                    // 200 parses the order, 401 forces a re-login, and anything else is reported
                    // as 500 with the server message.
                    if (response.optInt("code") == 200) {
                        //解析网络请求
                        JSONObject data = response.optJSONObject("data");
                        autoCancelTime = data.optString("autoCancelTime");
                        nowTime = data.optString("nowTime");
                        costTotal = data.optString("costTotal");
                        hotelId = data.optString("hotelId");
                        hotelName = data.optString("hotelName");
                        roomTypeName = data.optString("roomtypeName");
                        count2 = data.optString("count");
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
                        // Refund details sit in a nested hotelOrderRefund object, and its status
                        // drives the progress steps.
                        JSONObject refundInfo = data.optJSONObject("hotelOrderRefund");
                        status = refundInfo.optInt("status");
                        addTime2 = refundInfo.optString("addTime");
                        passTime = refundInfo.optString("passTime");
                        backTime = refundInfo.optString("backTime");
                        apply = refundInfo.optString("apply");
                        fee = refundInfo.optString("fee");
                        refund = refundInfo.optString("refund");
                        cancelTip = refundInfo.optString("cancelTip");
                        DecimalFormat df;//格式化小数
                        df = new DecimalFormat("0.00");
                        // Parsing and then formatting normalises each amount to two decimals, e.g.
                        // "30" becomes "30.00"; text with no leading number throws and lands in
                        // the catch below as a 500.
                        apply = df.format(df.parse(apply));
                        fee = df.format(df.parse(fee));
                        refund = df.format(df.parse(refund));

                        // Sent only after every field is assigned, so the handler reads a complete
                        // set of values.
                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    } else {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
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
        });
    }


    /**
     * Dispatches on the clicked view's id; exceptions are logged and ignored.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.tv_shouye:
                    Intent intent = new Intent(YifaqiTuikuanActivity.this, HomeActivity.class);
                    startActivity(intent);
                    // Sets the application's mainTab to 0 after starting HomeActivity, then closes
                    // this screen.
                    MyApplication application = (MyApplication) getApplication();
                    application.mainTab = 0;

                    finish();
                    break;
                case R.id.cl_money:
                    // Refund breakdown dialog, filled from apply, fee, refund and cancelTip as
                    // stored by the last successful refresh.
                    final Dialog dialog = new Dialog(YifaqiTuikuanActivity.this, R.style.FullScreenDialog);
                    dialog.show();
                    View view = View.inflate(YifaqiTuikuanActivity.this, R.layout.dialog_tuikuan, null);
                    WindowManager wm = YifaqiTuikuanActivity.this.getWindowManager();
                    int width = wm.getDefaultDisplay().getWidth();
                    int height = wm.getDefaultDisplay().getHeight();
                    // The dialog content is sized to the full display width and height.
                    dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
                    TextView quxiao_date = (TextView) view.findViewById(R.id.tv_apply);
                    TextView yuqi = (TextView) view.findViewById(R.id.tv_fee);
                    TextView shitui = (TextView) view.findViewById(R.id.tv_refund);
                    TextView shuoming = (TextView) view.findViewById(R.id.tv_cancelTip);
                    ConstraintLayout cl_cl_dialog = (ConstraintLayout) view.findViewById(R.id.cl_dialog);
                    quxiao_date.setText("应退金额：¥" + apply + "元");
                    yuqi.setText("逾期房费：¥" + fee + "元");
                    shitui.setText("实退金额：¥" + refund + "元");
                    shuoming.setText(cancelTip);

                    // Tapping the cl_dialog container dismisses the dialog.
                    cl_cl_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    break;
                case R.id.tv_yuding:
                    // Opens hotel details for the hotelId from the last response, then closes this
                    // screen.
                    Intent intent2 = new Intent(YifaqiTuikuanActivity.this, JiudianXiangqingActivity.class);
                    intent2.putExtra("id", hotelId);
                    startActivity(intent2);
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
