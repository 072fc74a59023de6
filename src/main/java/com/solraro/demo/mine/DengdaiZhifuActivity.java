/*
 * Shows one unpaid hotel order with a live countdown to its automatic cancellation, and lets the
 * user pay, cancel, view the hotel, open a map or dial the hotel. Refreshing calls loadOrder,
 * which copies the order JSON into the public String fields and posts code 200 to the shared
 * Handler; deleteBooking posts 201 after a cancel request. The Handler is the only place that
 * touches the views, so both requests report through Message codes: 200 and 201 for success, 401
 * for an expired login, 500 for a server error or a bad reply, 404 for a transport failure. The
 * screen stays invisible until the first 200 arrives.
 */
package com.solraro.demo.mine;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.hotel.DingdanXiangqingActivity;
import com.solraro.demo.hotel.DituActivity;
import com.solraro.demo.hotel.JiudianXiangqingActivity;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class DengdaiZhifuActivity extends AppCompatActivity {

    /**
     * Six single-digit views together show the remaining time as HH:mm:ss, one character each,
     * filled by the timer's onTick.
     */
    public TextView hourTens,//小时 十位
            hourOnes,//小时 个位
            minuteTens,//分钟 十位
            minuteOnes,//分钟 个位
            secondTens,//秒 十位
            secondOnes;//秒 个位

    public SmartRefreshLayout refreshLayout;
    public String orderId;
    /**
     * Raw strings copied by loadOrder from the response keys of the same names; case 200 puts them
     * on screen and onclick reads hotelId, longitude, latitude and hotelPhone. A key missing from
     * the response becomes an empty string, since optString returns "" when a key is absent.
     */
    public String autoCancelTime,
            nowTime,
            costTotal,
            hotelId,
            hotelName,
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
            sn;
    public Handler handler;
    /**
     * Set from the boolean "data" of the cancel reply; case 201 only leaves this screen when it is
     * true.
     */
    public boolean canCancel = false;
    /**
     * Only one timer may run at a time: case 200 cancels the previous one before starting a new
     * one, and onDestroy cancels it so that onTick stops writing to views after the activity is
     * gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dengdai_zhifu);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // The order id is used both in the request paths and in the extras passed on to the
        // payment and cancel screens.
        orderId = getIntent().getStringExtra("id");
        hourTens = findViewById(R.id.tv_1);
        hourOnes = findViewById(R.id.tv_2);
        minuteTens = findViewById(R.id.tv_3);
        minuteOnes = findViewById(R.id.tv_4);
        secondTens = findViewById(R.id.tv_5);
        secondOnes = findViewById(R.id.tv_6);
        TextView moneyText = findViewById(R.id.tv_money);
        TextView nameText = findViewById(R.id.tv_name);
        TextView titleText = findViewById(R.id.tv_title);
        TextView dateText = findViewById(R.id.tv_date);
        TextView guestText = findViewById(R.id.tv_ruzhuren);
        TextView phoneText = findViewById(R.id.tv_phone);
        TextView timeText = findViewById(R.id.tv_shijian);
        TextView orderIdText = findViewById(R.id.tv_dingdanhao);

        NestedScrollView scrollView = findViewById(R.id.ns_scrollview);
        // Hidden until a successful load, so no empty or placeholder fields show while the first
        // request is in flight.
        scrollView.setVisibility(View.INVISIBLE);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadOrder();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadOrder();
            }
        });
        // With load-more off, pull-to-refresh is the only gesture that reloads the order.
        refreshLayout.setEnableLoadMore(false);

        // The no-argument constructor binds the Handler to the looper of the thread running
        // onCreate, the main thread, so handleMessage may update views even though the HTTP
        // callbacks post from elsewhere. The local TextViews above are captured by this anonymous
        // class.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                try {
                    switch (message.what) {
                        case 200:
                            // The refresh spinner is stopped before parsing the dates, so it ends
                            // even if the parse below throws.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);

                            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormatTime =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Remaining milliseconds from the server's own clock rather than the
                            // device's. For two times on the same day, 12:30:00 and 12:00:00, this
                            // is 1,800,000. An empty or malformed string makes parse throw; the
                            // outer catch only prints it, so the scroll view stays hidden.
                            long countDown = simpleDateFormatTime.parse(autoCancelTime).getTime() - simpleDateFormatTime.parse(nowTime).getTime();
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            countDownTimer = new CountDownTimer(countDown, 1000) {  //第一个参数表示总时间，第二个参数表示间隔时间（一般为1000，表示每隔一秒回调一次onTick()方法）
                                public void onTick(long millisUntilFinished) { //每隔countDownInterval毫秒会回调一次onTick()方法
                                    // Formatting the remaining milliseconds as a Date in GMT+0
                                    // reads them as a duration: 3,725,000 ms becomes "01:02:05",
                                    // giving the digits 0, 1, 0, 2, 0, 5. HH wraps every 24 hours,
                                    // so 25 hours shows as "01:00:00".
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                                    String timeDifference = simpleDateFormat.format(new Date(millisUntilFinished));
                                    // The fixed offsets skip the colons at index 2 and 5 of the
                                    // eight-character "HH:mm:ss" string.
                                    hourTens.setText(timeDifference.substring(0, 1));
                                    hourOnes.setText(timeDifference.substring(1, 2));
                                    minuteTens.setText(timeDifference.substring(3, 4));
                                    minuteOnes.setText(timeDifference.substring(4, 5));
                                    secondTens.setText(timeDifference.substring(6, 7));
                                    secondOnes.setText(timeDifference.substring(7, 8));
                                }

                                public void onFinish() {//倒计时完成后调用的方法
                                }
                            };
                            countDownTimer.start();
                            moneyText.setText(costTotal);
                            nameText.setText(hotelName);
                            String title = roomtypeName + "（" + count + "间）";
                            titleText.setText(title);
                            // Check-in and check-out, joined by an em dash, followed by the number
                            // of nights from AppUtils.daysBetween.
                            String date = AppUtils.formatDate(startTime) + " " + '\u2014' + " " + AppUtils.formatDate(leaveTime) + "  " + AppUtils.daysBetween(startTime, leaveTime) + "晚";
                            dateText.setText(date);
                            guestText.setText(tenant);
                            phoneText.setText(mobile);
                            timeText.setText(addTime);
                            orderIdText.setText(sn);

                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        case 201:
                            // A 200 reply whose data is false changes nothing on screen; only true
                            // opens the cancel screen with this order id and closes this one.
                            if (canCancel) {
                                Intent intent = new Intent(DengdaiZhifuActivity.this, DingdanQuxiaoActivity.class);
                                intent.putExtra("id", orderId);
                                startActivity(intent);
                                finish();
                            }
                            break;
                        // The 401 case leaves this activity open behind the login screen.
                        case 401:
                            AppUtils.showToast(DengdaiZhifuActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(DengdaiZhifuActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        // 404 comes from transport failures and 500 from server errors or
                        // exceptions while reading a reply; both carry the text to show in
                        // message.obj.
                        case 404:
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DengdaiZhifuActivity.this, message.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    // Any exception in a case is swallowed here, so the screen simply stays in its
                    // current state.
                    e.printStackTrace();
                }
            }
        };

        // The first load happens through the refresh listener, so the spinner shows while the
        // order is fetched.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dispatches on the clicked view's id. Leaving for the hotel page or for payment finishes this
     * screen, while the map and the phone dialog keep it.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                //返回键
                case R.id.tv_return:
                    finish();
                    break;
                //去往酒店详情
                case R.id.tv_chakan:
                    Intent intent = new Intent(this, JiudianXiangqingActivity.class);
                    intent.putExtra("id", hotelId);
                    startActivity(intent);
                    finish();
                    break;
                //去往支付
                case R.id.tv_quzhifu:
                    Intent intent2 = new Intent(this, DingdanXiangqingActivity.class);
                    // Passed under the key "orderId", not the "id" key this screen itself reads.
                    intent2.putExtra("orderId", orderId);
                    startActivity(intent2);
                    finish();
                    break;
                //取消订单
                case R.id.tv_quxiaodingdan:
                    // Cancellation is confirmed first; only the positive button sends the DELETE,
                    // and the negative one just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("您确定要取消订单吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            deleteBooking();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                        }
                    });
                    builder.show();
                    break;
                //点击地址
                case R.id.tv_dizhi:
                    Intent intent3 = new Intent(this, DituActivity.class);
                    // Coordinates are passed as the raw strings from the order, not as numbers.
                    intent3.putExtra("longitude", longitude);
                    intent3.putExtra("latitude", latitude);
                    startActivity(intent3);
                    break;
                //点击电话
                case R.id.tv_dianhua:
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                    View view2 = View.inflate(this, R.layout.dialog_wode_kefu, null);
                    TextView textView1 = view2.findViewById(R.id.tv_phone);
                    textView1.setText(hotelPhone);
                    // Built without buttons; the custom layout's own cancel and call views close
                    // it. Their listeners capture the final dialog so they can dismiss it.
                    final AlertDialog dialog = builder2.create();

                    dialog.setView(view2);
                    dialog.show();
                    TextView textView2 = view2.findViewById(R.id.tv_quxiao);
                    TextView textView3 = view2.findViewById(R.id.tv_hujiao);

                    textView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    textView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still places the call.
                            Intent intent5 = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + hotelPhone);
                            intent5.setData(data);
                            startActivity(intent5);
                            dialog.dismiss();
                        }
                    });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new client is made on each call, and the token header from AppUtils authorises the GET for
     * this order id. Each outcome becomes one Message to the Handler, so the fields are written on
     * the callback's thread and read only after code 200 is handled.
     */
    public final void loadOrder() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("token", AppUtils.token);
        String url = "https://app.booking.example/api/hotel/order/" + orderId;
        httpClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i,Header[] headers,JSONObject jsonObject) {
                try {
                    // The HTTP status can be success while the body's own "code" reports an error;
                    // only body code 200 fills the fields.
                    if (jsonObject.optInt("code") == 200) {
                        // If "data" is missing this is null, the next line throws, and the catch
                        // below reports code 500 instead.
                        JSONObject data = jsonObject.optJSONObject("data");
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
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else if (jsonObject.optInt("code") == 401) {
                        String msg= jsonObject.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else {
                        String msg = jsonObject.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // A parsing or field error is shown with the same text as a network timeout.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i,Header[] headers,String s,Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int i,Header[] headers,Throwable throwable,JSONObject jsonObject) {
                super.onFailure(i, headers, throwable, jsonObject);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends a DELETE for the booking with the same token header and the same Message codes as
     * loadOrder, except that success posts 201.
     */
    public final void deleteBooking() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("token", AppUtils.token);
        String url = "https://app.booking.example/api/hotel/book/" + orderId;
        httpClient.delete(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i,Header[] headers,JSONObject jsonObject) {
                try {
                    if (jsonObject.optInt("code") == 200) {
                        // optBoolean yields false when "data" is missing or is not a boolean, so
                        // only an explicit true lets case 201 leave the screen.
                        canCancel = jsonObject.optBoolean("data");
                        Message message = Message.obtain();
                        message.what = 201;
                        handler.sendMessage(message);
                    } else if (jsonObject.optInt("code") == 401) {
                        String msg = jsonObject.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else {
                        String msg = jsonObject.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any exception in the success branch is shown with the same text as a network
                    // timeout.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i,Header[] headers,String s,Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int i,Header[] headers,Throwable throwable,JSONObject jsonObject) {
                super.onFailure(i, headers, throwable, jsonObject);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }
}
