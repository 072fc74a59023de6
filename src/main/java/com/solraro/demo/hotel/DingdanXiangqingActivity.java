/*
 * Shows one hotel order loaded by the id in the starting Intent, counts down to its automatic
 * cancellation, breaks the price into discount rows and takes payment through a six-digit pad.
 * Each request method reports back by posting a Message to the one Handler, whose what code picks
 * the next UI step: 200 renders the order and then loads pay channels, 201 picks the first
 * channel, and 202, 203 and 211 carry on a finished payment. A 501 pay answer opens an SMS check
 * whose chain runs sendKaKaSms, submitVerifyCode and signContract. Public fields carry data
 * between callbacks, handler and adapters, so each response is stored before its message is sent.
 */
package com.solraro.demo.hotel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solraro.demo.HomeActivity;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;
import com.solraro.demo.Web4Activity;
import com.solraro.demo.Web5Activity;
import com.solraro.demo.mine.ResetPasswordActivity;
import com.solraro.demo.mine.YinhangkaTianjiaActivity;

import cz.msebera.android.httpclient.Header;

import androidx.recyclerview.widget.DividerItemDecoration;
import app.hotel.callbacks.OrderDetailClickListener;
import app.entity.BankCard;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are written by the request callbacks just before each handler message and read by the
 * handler, the pay methods and both adapters, so a field holds whatever the last response set
 * until the next one replaces it.
 */
public class DingdanXiangqingActivity extends AppCompatActivity {
    // 验证码倒计时，离开页面时取消
    private CountDownTimer smsTimer;
    public ImageView payIcon;
    public TextView payNameText;
    /**
     * The six digit views take the countdown's HH:mm:ss text without its colons: the first two
     * hold hours, the middle two minutes and the last two seconds.
     */
    public TextView countdownDigit1;
    public TextView countdownDigit2;
    public TextView countdownDigit3;
    public TextView countdownDigit4;
    public TextView countdownDigit5;
    public TextView countdownDigit6;
    public SmartRefreshLayout refreshLayout;
    /**
     * Kept so that a new detail response can cancel the running countdown before starting another,
     * and so onDestroy can stop it.
     */
    private CountDownTimer orderCountDownTimer;

    /**
     * Read once in onCreate from the orderId extra and appended to the detail URL and to every pay
     * URL; a missing extra leaves it null, which Java string concatenation turns into the text
     * null inside those URLs.
     */
    public String orderId;
    /**
     * Both this and nowTime come from the server as yyyy-MM-dd HH:mm:ss text; the countdown uses
     * their difference, so the phone's own clock plays no part in the time left.
     */
    public String autoCancelTime;
    public String nowTime;
    /**
     * Shown as sent in the cost view and passed as the money parameter when loading pay channels.
     */
    public String costTotal;
    public String hotelId;
    public String hotelName;
    public String roomTypeName;
    /**
     * Text form of the count key, used only in the title; roomNum below reads the same key as an
     * int for the price arithmetic.
     */
    public String roomCount;
    public String startTime;
    public String leaveTime;
    public String longitude;
    public String latitude;
    public String hotelPhone;
    public String tenant;
    public String mobile;
    public String addTime;
    public String orderSn;
    /**
     * Starts at 1 and is replaced by optInt on the count key, which gives 0 when the key is
     * missing and then makes the computed total 0.
     */
    public int roomNum = 1;
    public String marketPrice;
    /**
     * Per-room nightly price as text; the 200 branch parses it with Double.parseDouble, so empty
     * or non-numeric text throws there and the handler shows the timeout toast instead of the
     * page.
     */
    public String nowPrice;
    public int consumeDiscount = 100;  // 消费折扣
    public int couponDiscount = 100;  // 酒店专用优惠券折扣
    /**
     * Starts as 0.00 and keeps its earlier value when a response carries no coupon object; the 200
     * branch parses it as a double and prints it unchanged in the voucher row.
     */
    public String couponValue = "0.00";
    /**
     * Cleared and refilled by each successful channel response; the adapter reads it by position
     * and entry 0 becomes the default channel.
     */
    public ArrayList<BankCard> payChannels = new ArrayList<>();
    /**
     * Numeric text taken from the chosen channel; it stays null until channels load, and the pad's
     * delayed run refuses to pay while it is empty.
     */
    public String payType;
    /**
     * Digits typed on the pad, emptied each time the pad opens and sent as payPassword by all
     * three pay requests.
     */
    public String passwordInput = "";
    /**
     * Set from data.id of a successful pay answer and handed to the completion screen; it is also
     * sent as id when loading channels and is null until a payment has gone through.
     */
    public String createdOrderId;
    /**
     * Starts as 0 and is replaced by the bankId of the first loaded channel; pay2 and pay3/mini
     * send it, the plain pay request does not.
     */
    public String bankCardId = "0";
    /**
     * Holds two kinds of value: the base64 PNG text from pay2, later wrapped into an HTML page,
     * and the page address from signContract; whichever response came last wins.
     */
    public String qrCodeData;
    public String miniProgramPath;
    /**
     * Days between startTime and leaveTime, set in the 200 branch; it is the row count of
     * NightAdapter, so the night list is empty until the first detail load.
     */
    public int nightCount;
    public RecyclerView nightList;
    public RecyclerView payChannelList;
    public TextView getCodeButton;
    /**
     * One field for two dialogs: the password pad and the verification dialog each store
     * themselves here on opening, and the delayed pay run and onActivityResult act on whichever
     * was opened last.
     */
    public Dialog passwordDialog;
    /**
     * The six boxes of the password pad, looked up again each time the pad opens;
     * updatePasswordBoxes writes them.
     */
    public EditText passwordBox1, passwordBox2, passwordBox3, passwordBox4, passwordBox5, passwordBox6;
    /**
     * Overlay shown by tv_chakan and hidden again by tv_queding through onclick.
     */
    public ConstraintLayout dialogLayout;
    /**
     * Channel overlay shown by cl_fangshi and hidden again by tv_quxiao through onclick.
     */
    public ConstraintLayout cardDialogLayout;
    /**
     * Created in onCreate on the main thread, so its messages are handled there; every request
     * method ends by sending it a Message with a what code.
     */
    public Handler handler;
    /**
     * Trimmed text from the verification dialog's code box, sent as the code parameter by
     * submitVerifyCode.
     */
    public String verifyCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingdan_xiangqing);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");

        dialogLayout = findViewById(R.id.cl_dialog);
        cardDialogLayout = findViewById(R.id.cl_dialog1);
        TextView nameText = findViewById(R.id.tv_name);  // name
        TextView titleText = findViewById(R.id.tv_title);  // 房间类型，间数
        TextView dateRangeText = findViewById(R.id.tv_date);  // 入住～离店日期，晚数
        TextView costText = findViewById(R.id.tv_cards);  // 消费金额
        countdownDigit1 = findViewById(R.id.tv_1);
        countdownDigit2 = findViewById(R.id.tv_2);
        countdownDigit3 = findViewById(R.id.tv_3);
        countdownDigit4 = findViewById(R.id.tv_4);
        countdownDigit5 = findViewById(R.id.tv_5);
        countdownDigit6 = findViewById(R.id.tv_6);
        TextView priceText = findViewById(R.id.tv_money);  // 价格*晚数*间数
        TextView totalText = findViewById(R.id.tv_total);  // 共xx晚xx间  共￥
        TextView couponPatternText = findViewById(R.id.tv_youhui);  // 优惠券支付样式1
        TextView couponPatternText2 = findViewById(R.id.tv_youhui2);  // 优惠券支付样式2
        TextView discountText = findViewById(R.id.tv_zhekou);  // 会员卡折扣
        TextView couponText = findViewById(R.id.tv_youhuika);  // 酒店专用优惠券
        TextView consumeText = findViewById(R.id.tv_xiaofeiquan);  // 消费券
        TextView consumeText2 = findViewById(R.id.tv_xiaofeiquan2);  // 消费券
        TextView discountText2 = findViewById(R.id.tv_huiyuanka);  // 会员卡折扣文字
        TextView couponText2 = findViewById(R.id.tv_jiudian);  // 酒店专用优惠券文字
        payIcon = findViewById(R.id.iv_fangshi);  // 支付方式图标
        payNameText = findViewById(R.id.tv_fangshi);  // 支付方式文字
        nightList = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager nightLayoutManager = new LinearLayoutManager(this);
        nightList.setLayoutManager(nightLayoutManager);
        // The night adapter reads nightCount, startTime, roomNum and nowPrice straight from the
        // activity, so it only needs notifyDataSetChanged once the 200 branch has set them.
        NightAdapter nightAdapter = new NightAdapter();
        nightList.setAdapter(nightAdapter);
        payChannelList = findViewById(R.id.rv_recyclerview1);
        LinearLayoutManager payChannelLayoutManager = new LinearLayoutManager(this);
        payChannelList.setLayoutManager(payChannelLayoutManager);
        payChannelList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));  // 添加分割线
        // The channel adapter reads payChannels directly; the 201 branch calls
        // notifyDataSetChanged on this same instance after the list is refilled.
        OrderDetailOwner payChannelAdapter = new OrderDetailOwner();
        payChannelList.setAdapter(payChannelAdapter);
        NestedScrollView nestedScrollView = findViewById(R.id.ns_scrollview);
        // Kept invisible until the 200 branch has written every view, so the page never shows
        // half-filled fields; a failed load leaves it hidden.
        nestedScrollView.setVisibility(View.INVISIBLE);

        refreshLayout = findViewById(R.id.refreshLayout);
        // A pull reloads the order; a successful reload then reloads channels from the 200 branch
        // and restarts the countdown.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                fetchOrderDetail();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                fetchOrderDetail();
            }
        });
        // 禁用上拉加载功能
        refreshLayout.setEnableLoadMore(false);

        // Created without a looper argument on the main thread, so it runs there; request
        // callbacks post here instead of touching views, and the what code picks the branch: 2xx
        // codes move the flow forward, while 401, 404, 500 and 501 handle failures or the extra
        // verification step.
        handler = new Handler(){
            @Override
            public void handleMessage(final Message msg) {
                // Loading is hidden first for every code. Any exception in a branch is printed and
                // that branch stops at the failing step; only the 200 branch also shows a message.
                try {
                    AppUtils.hideLoading();
                    // Shows a fixed message instead of the server's, marks the refresh as failed
                    // and opens login; this screen is not finished, so it is still there when the
                    // user comes back.
                    if (msg.what == 401) {  // 登录信息失效

                        AppUtils.showToast(DingdanXiangqingActivity.this, "登录信息已失效，请重新登录");
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        // 跳转到登录界面
                        Intent intent = new Intent(DingdanXiangqingActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else if (msg.what == 404) {
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);

                        String message = msg.obj.toString();
                        AppUtils.showToast(DingdanXiangqingActivity.this, message);
                    } else if (msg.what == 500) {
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);

                        String message = msg.obj.toString();
                        AppUtils.showToast(DingdanXiangqingActivity.this, message);
                    } else if (msg.what == 200) {
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMore(true);

                        // 获取支付方式
                        fetchPayChannels();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Each 200 message builds a new timer, so cancelling the previous one
                        // first keeps two timers from writing the same digits after a pull
                        // refresh.
                        if (orderCountDownTimer != null) {
                            orderCountDownTimer.cancel();
                        }
                        // Duration is the server's cancel time minus the server's current time,
                        // ticking every 1000 ms; a gap of twenty minutes and thirty-four seconds
                        // gives 1,234,000 ms. Malformed text makes parse throw and the catch shows
                        // the timeout toast. A duration of zero or less makes start call onFinish
                        // at once, so the digits keep their layout values.
                        CountDownTimer countDownTimer = new CountDownTimer(dateFormat.parse(autoCancelTime).getTime() - dateFormat.parse(nowTime).getTime(), 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                SimpleDateFormat timerFormat = new SimpleDateFormat("HH:mm:ss");
                                // Formatting a duration as a Date in GMT+0 prints elapsed hours,
                                // minutes and seconds; in a local zone such as GMT+8 the hour
                                // would be off by eight. 1,234,000 ms gives 00:20:34. HH is hour
                                // of day, so a gap of 24 hours or more wraps, and 25 hours prints
                                // as 01.
                                timerFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                                String timerText = timerFormat.format(new Date(millisUntilFinished));
                                // Indexes 0, 1, 3, 4, 6 and 7 skip the colons at 2 and 5; for
                                // 00:20:34 the six views read 0, 0, 2, 0, 3, 4.
                                countdownDigit1.setText(timerText.substring(0, 1));
                                countdownDigit2.setText(timerText.substring(1, 2));
                                countdownDigit3.setText(timerText.substring(3, 4));
                                countdownDigit4.setText(timerText.substring(4, 5));
                                countdownDigit5.setText(timerText.substring(6, 7));
                                countdownDigit6.setText(timerText.substring(7, 8));
                            }

                            // Nothing resets the digits at the end; the last tick's values stay on
                            // screen.
                            @Override
                            public void onFinish() {
                            }
                        };
                        countDownTimer.start();
                        orderCountDownTimer = countDownTimer;

                        costText.setText(costTotal);
                        nameText.setText(hotelName);
                        titleText.setText(roomTypeName + "（" + roomCount + "间）");
                        dateRangeText.setText(AppUtils.formatDate(startTime) + " — " + AppUtils.formatDate(leaveTime) + "  " + AppUtils.daysBetween(startTime, leaveTime) + "晚");
                        // Recomputed from the same two dates as the text above; it drives both the
                        // night list's row count and the price multiplication.
                        nightCount = AppUtils.daysBetween(startTime, leaveTime);
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                        // Worked example: nowPrice 200.00, two nights and one room give 400.0;
                        // consumeDiscount 90 then gives a member discount of 400 × 10 / 100 =
                        // 40.00, and couponDiscount 95 takes (400 − 40) × 5 / 100 = 18.00 more.
                        double totalPrice = Double.parseDouble(nowPrice) * (double)nightCount * (double)roomNum;
                        double couponOffset = 0;
                        // Discounts are whole percentages of the price still paid, so 100 means no
                        // discount and 0 means all of it; because optInt gives 0 for a missing
                        // key, a response without consumeDiscount makes this row equal the whole
                        // total.
                        double discountPrice = (totalPrice - couponOffset) * (100 - consumeDiscount) / 100.0;
                        String consumeAmount = decimalFormat.format(discountPrice);
                        // Rounded to two decimals and parsed back so the value subtracted in the
                        // next step is exactly the one printed in the member row.
                        discountPrice = Double.parseDouble(consumeAmount);
                        // The hotel discount applies to what remains after the member discount, so
                        // the two percentages compound rather than add.
                        double discountPrice2 = (totalPrice - couponOffset - discountPrice) * (100 - couponDiscount) / 100.0;
                        String couponAmount = decimalFormat.format(discountPrice2);
                        discountPrice2 = Double.parseDouble(couponAmount);
                        String priceTextValue = decimalFormat.format(totalPrice);
                        priceText.setText(priceTextValue);
                        // For the example above this reads 2晚1间  共￥400.00; the total line shows
                        // the amount before any discount.
                        totalText.setText(nightCount + "晚" + roomNum + "间  共￥" + decimalFormat.format(totalPrice));
                        // With couponOffset set to 0 just above, this check is false and both
                        // voucher-deduction views are hidden.
                        if (couponOffset > 0) {
                            // 显示优惠券抵扣一行
                            couponPatternText.setText("-￥" + decimalFormat.format(couponOffset));
                            couponPatternText.setVisibility(View.VISIBLE);
                            couponPatternText2.setVisibility(View.VISIBLE);
                        } else {
                            couponPatternText.setVisibility(View.GONE);
                            couponPatternText2.setVisibility(View.GONE);
                        }
                        if (discountPrice > 0) {
                            // 显示消费折扣抵扣一行
                            if (consumeDiscount % 10 == 0) {
                                discountText2.setText("会员卡" + (consumeDiscount / 10) + "折");
                            } else {
                                discountText2.setText("会员卡" + (consumeDiscount / 10.0) + "折");
                            }
                            discountText.setText("-￥" + consumeAmount);
                            discountText2.setVisibility(View.VISIBLE);
                            discountText.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏消费折扣抵扣一行
                            discountText2.setVisibility(View.GONE);
                            discountText.setVisibility(View.GONE);
                        }
                        if (discountPrice2 > 0) {
                            // 显示酒店专用优惠券折扣抵扣一行
                            if (couponDiscount % 10 == 0) {
                                couponText2.setText("酒店" + (couponDiscount / 10) + "折优惠卡");
                            } else {
                                couponText2.setText("酒店" + (couponDiscount / 10.0) + "折优惠卡");
                            }
                            couponText.setText("-￥" + couponAmount);
                            couponText2.setVisibility(View.VISIBLE);
                            couponText.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏酒店专用优惠券折扣抵扣一行
                            couponText2.setVisibility(View.GONE);
                            couponText.setVisibility(View.GONE);
                        }
                        // couponValue is parsed only for this comparison; the row prints the
                        // server's text as it came, so 5 shows as -￥5 rather than -￥5.00.
                        if (Double.parseDouble(couponValue) > 0) {
                            // 显示消费券抵扣一行
                            consumeText.setText("-￥" + couponValue);
                            consumeText.setVisibility(View.VISIBLE);
                            consumeText2.setVisibility(View.VISIBLE);
                        } else {
                            consumeText.setVisibility(View.GONE);
                            consumeText2.setVisibility(View.GONE);
                        }

                        // Must come after nightCount is set above, because the adapter's item
                        // count is that field.
                        nightAdapter.notifyDataSetChanged();
                        nestedScrollView.setVisibility(View.VISIBLE);
                    } else if (msg.what == 201) {
                        // With an empty list the previous payType and bankCardId stay as they
                        // were, and the adapter shows no rows.
                        if (payChannels.size() > 0) {
                            // 设置默认支付方式
                            BankCard defaultChannel = payChannels.get(0);
                            // Glide loads the first channel's image asynchronously into the
                            // summary icon beside its name.
                            com.bumptech.glide.Glide.with(DingdanXiangqingActivity.this).load(defaultChannel.imgUrl).into(payIcon);
                            payNameText.setText(defaultChannel.name);
                            payType = defaultChannel.type;
                            bankCardId = defaultChannel.bankId;
                        }
                        payChannelAdapter.notifyDataSetChanged();
                    } else if (msg.what == 202) {
                        // 直接支付
                        Intent intent2 = new Intent(DingdanXiangqingActivity.this, DingdanWanchengActivity.class);
                        intent2.putExtra("id", createdOrderId);
                        startActivity(intent2);
                        // 关闭界面
                        finish();
                    } else if (msg.what == 203) {
                        // 显示支付二维码
                        Intent intent2 = new Intent(DingdanXiangqingActivity.this, Web5Activity.class);
                        // The base64 PNG text from pay2 is wrapped in a centred HTML body as a
                        // data URI, so Web5Activity receives page markup under the url extra
                        // rather than an address.
                        intent2.putExtra("url", "<body style='text-align:center'><img src='data:image/png;base64," + qrCodeData + "'/></body>");
                        intent2.putExtra("title", "支付二维码");
                        startActivityForResult(intent2, 4);
                        // 关闭界面
                        finish();
                    } else if (msg.what == 208) {
                        // Disables the get-code button for 60 seconds and updates its label each
                        // second, so no new code can be asked for until onFinish enables it again;
                        // the timer is kept in smsTimer so onDestroy can cancel it.
                        smsTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                getCodeButton.setEnabled(false);
                                getCodeButton.setText(millisUntilFinished / 1000 + "s后获取");
                                getCodeButton.setTextColor(getResources().getColor(R.color.colorBlack4));
                            }

                            @Override
                            public void onFinish() {
                                getCodeButton.setEnabled(true);
                                getCodeButton.setText("获取验证码");
                                getCodeButton.setTextColor(getResources().getColor(R.color.colorBlue));
                            }
                        }.start();
                    } else if (msg.what == 209) {
                        // 209 follows an accepted verification code; requesting the contract is
                        // the next step of that chain.
                        signContract();
                    } else if (msg.what == 210) {
                        // 进入签署合同界面
                        Intent intent = new Intent(DingdanXiangqingActivity.this, Web4Activity.class);
                        // Here qrCodeData holds signContract's answer, passed to Web4Activity as
                        // its url; request code 2 brings control back to onActivityResult, which
                        // reloads channels.
                        intent.putExtra("url", qrCodeData);
                        startActivityForResult(intent, 2);
                    } else if (msg.what == 211) {
                        // 启动微信小程序支付
                        com.tencent.mm.opensdk.openapi.IWXAPI wxApi = (com.tencent.mm.opensdk.openapi.IWXAPI)(AppUtils.createWxApi(DingdanXiangqingActivity.this, "YOUR_WECHAT_APP_ID"));
                        com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram.Req req = new com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_MINI_PROGRAM_ID";  // 微信小程序的原始ID
                        req.path = miniProgramPath;  // 拉起的小程序页面路径
                        req.miniprogramType = 0;
                        wxApi.sendReq(req);
                    } else if (msg.what == 501) {
                        // 501 comes from pay2 or pay3/mini when their answer code is 501; this
                        // branch opens a full-window dialog that requests an SMS code and submits
                        // it.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);

                        // 显示实名认证验证码输入对话框
                        passwordDialog = new Dialog(DingdanXiangqingActivity.this, R.style.FullScreenDialog);
                        passwordDialog.show();
                        final View dialogView = View.inflate(DingdanXiangqingActivity.this, R.layout.dialog_zhifu, null);
                        Display display1 = getWindowManager().getDefaultDisplay();
                        // The display's width and height become the dialog's content size, so the
                        // verification layout covers the whole screen.
                        int windowWidth = display1.getWidth();
                        int windowHeight = display1.getHeight();
                        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(windowWidth, windowHeight);
                        passwordDialog.setContentView(dialogView, layoutParams1);

                        TextView phoneText = dialogView.findViewById(R.id.tv_phone);
                        final EditText codeEdit = dialogView.findViewById(R.id.et_code);
                        getCodeButton = dialogView.findViewById(R.id.tv_getcode);
                        TextView cancelText = dialogView.findViewById(R.id.tv_quxiao);
                        TextView confirmText = dialogView.findViewById(R.id.tv_queding);
                        // The phone shown comes from the "solraro" preferences, not from the mobile
                        // field of this order.
                        SharedPreferences sharedPreferences = getSharedPreferences("solraro", MODE_PRIVATE);
                        String phone = sharedPreferences.getString("mobile", "");
                        phone = AppUtils.maskPhone(phone);
                        phoneText.setText(phone);
                        getCodeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendKaKaSms();
                            }
                        });
                        // An empty code only shows a toast and keeps the dialog open; otherwise
                        // the request starts and the dialog closes without waiting, and the answer
                        // arrives later as 209, 401, 404 or 500.
                        confirmText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                verifyCode = codeEdit.getText().toString().trim();
                                if (TextUtils.isEmpty(verifyCode)) {
                                    AppUtils.showToast(DingdanXiangqingActivity.this, "请输入验证码");
                                } else {
                                    submitVerifyCode();
                                    passwordDialog.dismiss();
                                }
                            }
                        });
                        cancelText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                passwordDialog.dismiss();
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (msg.what == 200) {
                        AppUtils.showToast(DingdanXiangqingActivity.this, "哎呀，请求超时啦，稍后再试试吧");
                    }
                }
            }
        };

        // autoRefresh fires onRefresh, which calls fetchOrderDetail; the loading indicator shown
        // here is hidden by the handler when any answer arrives.
        AppUtils.showLoading(this);
        refreshLayout.autoRefresh();
    }

    /**
     * Loads the order with GET on the detail URL, sending the shared token as a header. Code 200
     * stores the fields, then posts 200; code 401 posts 401; other codes post 500 with the
     * server's message. Exceptions while reading, such as a missing data object, post 500 with the
     * timeout text, and transport failures post 404.
     */
    public final void fetchOrderDetail() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("token", AppUtils.token);
        String url = "https://app.hotelservice.example/api/hotel/order/" + orderId;
        asyncHttpClient.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        autoCancelTime = data.optString("autoCancelTime");
                        nowTime = data.optString("nowTime");
                        costTotal = data.optString("costTotal");
                        hotelId = data.optString("hotelId");
                        hotelName = data.optString("hotelName");
                        // The server's key is spelled roomtypeName with a lower-case t.
                        roomTypeName = data.optString("roomtypeName");
                        roomCount = data.optString("count");
                        startTime = data.optString("startTime");
                        leaveTime = data.optString("leaveTime");
                        longitude = data.optString("longitude");
                        latitude = data.optString("latitude");
                        hotelPhone = data.optString("hotelPhone");
                        tenant = data.optString("tenant");
                        mobile = data.optString("mobile");
                        addTime = data.optString("addTime");
                        orderSn = data.optString("sn");
                        roomNum = data.optInt("count");
                        marketPrice = data.optString("marketPrice");
                        nowPrice = data.optString("nowPrice");
                        consumeDiscount = data.optInt("consumeDiscount");
                        couponDiscount = data.optInt("couponDiscount");
                        // Only a present coupon object overwrites couponValue; a coupon without a
                        // value key yields an empty string, and parsing that in the 200 branch
                        // throws, ending the render with the timeout toast.
                        JSONObject coupon = data.optJSONObject("coupon");
                        if (coupon != null) {
                            couponValue = coupon.optString("value");
                        }

                        Message resultMsg = Message.obtain();
                        resultMsg.what = 200;
                        handler.sendMessage(resultMsg);
                    } else {  // 失败
                        if (response.optInt("code") == 401) {  // 登录信息失效
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 401;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        } else {  // 提交失败
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 500;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        }
                    }
                } catch (Exception ex) {
                    Message resultMsg = Message.obtain();
                    resultMsg.what = 500;
                    resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(resultMsg);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }
        });
    }

    /**
     * Loads pay channels with GET, passing type 2, the order total as money and createdOrderId as
     * id. Code 200 replaces payChannels and posts 201; other codes and failures map to 401, 500
     * and 404 as in fetchOrderDetail. It runs after each successful order load and after each
     * return from another screen.
     */
    public final void fetchPayChannels() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("token", AppUtils.token);
        String url = "https://app.hotelservice.example/api/hotel/order/payType";
        RequestParams requestParams = new RequestParams();
        requestParams.add("type", "2");
        requestParams.add("money", costTotal);  //金额
        requestParams.add("id", createdOrderId);  //订单id
        asyncHttpClient.get(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        // Clearing first makes each load replace the list instead of appending to
                        // it.
                        payChannels.clear();
                        JSONArray data = response.optJSONArray("data");
                        // A missing data array leaves the list empty and still posts 201.
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.optJSONObject(i);
                                BankCard bankCard = new BankCard();
                                bankCard.imgUrl = object.optString("imgUrl");
                                bankCard.name = object.optString("name");
                                bankCard.money = object.optString("money");
                                bankCard.type = object.optString("type");
                                bankCard.bankId = object.optString("bankId");
                                payChannels.add(bankCard);
                            }
                        }

                        Message resultMsg = Message.obtain();
                        resultMsg.what = 201;
                        handler.sendMessage(resultMsg);
                    } else {  // 失败
                        if (response.optInt("code") == 401) {  // 登录信息失效
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 401;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        } else {  // 提交失败
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 500;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        }
                    }
                } catch (Exception ex) {
                    Message resultMsg = Message.obtain();
                    resultMsg.what = 500;
                    resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(resultMsg);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }
        });
    }

    /**
     * Adapter for the pay channel list, reading payChannels by position; each row shows icon, name
     * and any remaining balance, and the first row carries the recommendation tag.
     */
    public class OrderDetailOwner extends RecyclerView.Adapter {
        public DingdanXiangqingActivity activity = DingdanXiangqingActivity.this;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dingdan_xiangqing1, parent, false);
            return new PayChannelHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PayChannelHolder holder = (PayChannelHolder)viewHolder;
            try {
                final BankCard bankCard = payChannels.get(position);
                com.bumptech.glide.Glide.with(DingdanXiangqingActivity.this).load(bankCard.imgUrl).into(holder.payIconView);
                holder.payNameView.setText(bankCard.name);
                // The balance shows only for non-empty text other than the literal null, which
                // optString returns for a JSON null; money 120.50 prints (剩余￥120.50).
                if (!TextUtils.isEmpty(bankCard.money) && !bankCard.money.equals("null")) {
                    holder.payPriceView.setText("(剩余￥" + bankCard.money + ")");
                } else {
                    holder.payPriceView.setText("");
                }
                holder.payItemLayout.setOnClickListener(new OrderDetailClickListener(this, bankCard));
                if (position == 0) {  // 第一个，推荐的支付方式
                    holder.payTipView.setVisibility(View.VISIBLE);
                } else {
                    // Both branches set the tag because holders are recycled: a holder first bound
                    // at position 0 can be reused further down. INVISIBLE keeps the tag's space,
                    // so rows stay aligned.
                    holder.payTipView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
                // A row whose binding throws is printed and left partly filled.
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return payChannels.size();
        }

        public class PayChannelHolder extends RecyclerView.ViewHolder {
            public ImageView payIconView;
            public TextView payNameView;
            public TextView payPriceView;
            public TextView payTipView;
            public LinearLayout payItemLayout;

            public PayChannelHolder(View itemView) {
                super(itemView);
                payIconView = itemView.findViewById(R.id.iv_img);
                payNameView = itemView.findViewById(R.id.tv_name);
                payPriceView = itemView.findViewById(R.id.tv_money);
                payTipView = itemView.findViewById(R.id.tv_tuijian);
                payItemLayout = itemView.findViewById(R.id.ll_item);
            }
        }
    }

    /**
     * Adapter with one row per night: its count is nightCount, and each row is dated from
     * startTime plus the row index and priced as rooms times nightly price.
     */
    public class NightAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tijiao_dingdan, parent, false);
            return new NightHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            NightHolder holder = (NightHolder)viewHolder;
            try {
                // Row 0 carries the check-in date, row 1 the next day and so on, so two nights
                // list the check-in day and the day after.
                holder.nightDateView.setText(AppUtils.addDays(startTime, position));
                // One room at 200.00 prints 1x  ￥200.00.
                holder.nightPriceView.setText(roomNum + "x  ￥" + nowPrice);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return nightCount;
        }

        public class NightHolder extends RecyclerView.ViewHolder {
            public TextView nightDateView;
            public TextView nightPriceView;

            public NightHolder(View itemView) {
                super(itemView);
                nightDateView = itemView.findViewById(R.id.tv_date);
                nightPriceView = itemView.findViewById(R.id.tv_jiage);
            }
        }
    }

    /**
     * Click handler shared by several views and chosen by view id: it shows and hides the two
     * overlay layouts, opens the add-card screen, confirms leaving and builds the password pad.
     * Any exception is printed and the click does nothing more.
     */
    public void onclick(View view) {
        try {
            AlertDialog.Builder builder;
            int windowWidth;
            int windowHeight;
            View dialogView;
            Display display1;
            Intent intent;
            switch (view.getId()) {
                case R.id.cl_fangshi:
                    cardDialogLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_chakan:
                    dialogLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_addbank:
                    // Started for result with code 3; onActivityResult reloads the channel list on
                    // return so a newly added card can appear.
                    intent = new Intent(this, YinhangkaTianjiaActivity.class);
                    startActivityForResult(intent, 3);
                    break;
                // Asks before leaving an unpaid order: the positive button opens the home screen
                // with mainTab set to 1 on the application and finishes this screen; the negative
                // one only closes the dialog.
                case R.id.tv_return:
                    // 显示确认对话框
                    builder = new AlertDialog.Builder(this);
                    builder.setMessage("您的订单尚未支付，确定放弃支付吗");
                    builder.setPositiveButton("查看订单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(DingdanXiangqingActivity.this, HomeActivity.class);
                            startActivity(intent);
                            ((MyApplication)getApplication()).mainTab = 1;
                            finish();
                        }
                    });
                    builder.setNegativeButton("继续支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    builder.show();
                    break;
                case R.id.tv_zhifu:
                    // Each pad starts with an empty entry so digits from an earlier opening don't
                    // count.
                    passwordInput = "";
                    passwordDialog = new Dialog(this, R.style.FullScreenDialog);
                    passwordDialog.show();
                    dialogView = View.inflate(this, R.layout.dialog_password, null);
                    display1 = getWindowManager().getDefaultDisplay();
                    windowWidth = display1.getWidth();
                    windowHeight = display1.getHeight();
                    // Reads the height from the Display's mTempMetrics by reflection; if any step
                    // throws, the height from getHeight is kept.
                    try {
                        Class<?> c = Class.forName("android.view.Display");
                        Field field = c.getDeclaredField("mTempMetrics");
                        field.setAccessible(true);
                        DisplayMetrics dm = (DisplayMetrics)field.get(display1);
                        windowHeight = dm.heightPixels;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Subtracts the status bar height looked up through the internal dimen
                        // class; if this throws, the height stays as it was and the dialog also
                        // covers the status bar area.
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object obj = c.newInstance();
                        Field field1 = c.getField("status_bar_height");
                        int x = Integer.parseInt(field1.get(obj).toString());
                        windowHeight -= getResources().getDimensionPixelSize(x);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(windowWidth, windowHeight);
                    passwordDialog.setContentView(dialogView, layoutParams1);
                    ImageView closeButton = dialogView.findViewById(R.id.iv_close);
                    passwordBox1 = dialogView.findViewById(R.id.et_1);
                    passwordBox2 = dialogView.findViewById(R.id.et_2);
                    passwordBox3 = dialogView.findViewById(R.id.et_3);
                    passwordBox4 = dialogView.findViewById(R.id.et_4);
                    passwordBox5 = dialogView.findViewById(R.id.et_5);
                    passwordBox6 = dialogView.findViewById(R.id.et_6);
                    TextView passwordResetButton = dialogView.findViewById(R.id.tv_wangjimima);
                    LinearLayout digitKey1 = dialogView.findViewById(R.id.ll_1);
                    LinearLayout digitKey2 = dialogView.findViewById(R.id.ll_2);
                    LinearLayout digitKey3 = dialogView.findViewById(R.id.ll_3);
                    LinearLayout digitKey4 = dialogView.findViewById(R.id.ll_4);
                    LinearLayout digitKey5 = dialogView.findViewById(R.id.ll_5);
                    LinearLayout digitKey6 = dialogView.findViewById(R.id.ll_6);
                    LinearLayout digitKey7 = dialogView.findViewById(R.id.ll_7);
                    LinearLayout digitKey8 = dialogView.findViewById(R.id.ll_8);
                    LinearLayout digitKey9 = dialogView.findViewById(R.id.ll_9);
                    LinearLayout digitKey10 = dialogView.findViewById(R.id.ll_10);
                    LinearLayout digitKey11 = dialogView.findViewById(R.id.ll_11);
                    LinearLayout backspaceKey = dialogView.findViewById(R.id.ll_12);

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            passwordDialog.dismiss();
                        }
                    });
                    passwordResetButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(DingdanXiangqingActivity.this, ResetPasswordActivity.class);
                            startActivity(intent);
                        }
                    });
                    // Each digit key appends one character and refreshes the boxes; there is no
                    // cap, so a seventh digit makes the length 7, which no box case handles and
                    // the pay run ignores.
                    digitKey1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            passwordInput += "1";
                            updatePasswordBoxes();
                        }
                    });
                    digitKey2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            passwordInput += "2";
                            updatePasswordBoxes();
                        }
                    });
                    digitKey3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            passwordInput += "3";
                            updatePasswordBoxes();
                        }
                    });
                    digitKey4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            passwordInput += "4";
                            updatePasswordBoxes();
                        }
                    });
                    digitKey5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            passwordInput += "5";
                            updatePasswordBoxes();
                        }
                    });
                    digitKey6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            passwordInput += "6";
                            updatePasswordBoxes();
                        }
                    });
                    digitKey7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            passwordInput += "7";
                            updatePasswordBoxes();
                        }
                    });
                    digitKey8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            passwordInput += "8";
                            updatePasswordBoxes();
                        }
                    });
                    digitKey9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            passwordInput += "9";
                            updatePasswordBoxes();
                        }
                    });
                    // This key's listener is empty, so pressing it changes nothing.
                    digitKey10.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    // The eleventh key enters 0.
                    digitKey11.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            passwordInput += "0";
                            updatePasswordBoxes();
                        }
                    });
                    // Backspace removes the last digit and does nothing on an empty entry; going
                    // from 6 to 5 stops a pending pay run, and going from 7 back to 6 posts a new
                    // one.
                    backspaceKey.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (passwordInput.length() > 0) {
                                passwordInput = passwordInput.substring(0, passwordInput.length() - 1);
                                updatePasswordBoxes();
                            }
                        }
                    });
                    break;
                case R.id.tv_quxiao:
                    cardDialogLayout.setVisibility(View.INVISIBLE);
                    break;
                case R.id.tv_queding:
                    dialogLayout.setVisibility(View.INVISIBLE);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 更新密码输入框数字显示
    public void updatePasswordBoxes() {
        // Shows progress, not digits: for length n the first n boxes get the fixed characters 1 to
        // n, so the typed password never appears. Length 6 also posts the delayed pay run; lengths
        // above 6 match no case and change nothing.
        switch (passwordInput.length()) {
            case 0:
                passwordBox1.setText("");
                passwordBox2.setText("");
                passwordBox3.setText("");
                passwordBox4.setText("");
                passwordBox5.setText("");
                passwordBox6.setText("");
                break;
            case 1:
                passwordBox1.setText("1");
                passwordBox2.setText("");
                passwordBox3.setText("");
                passwordBox4.setText("");
                passwordBox5.setText("");
                passwordBox6.setText("");
                break;
            case 2:
                passwordBox1.setText("1");
                passwordBox2.setText("2");
                passwordBox3.setText("");
                passwordBox4.setText("");
                passwordBox5.setText("");
                passwordBox6.setText("");
                break;
            case 3:
                passwordBox1.setText("1");
                passwordBox2.setText("2");
                passwordBox3.setText("3");
                passwordBox4.setText("");
                passwordBox5.setText("");
                passwordBox6.setText("");
                break;
            case 4:
                passwordBox1.setText("1");
                passwordBox2.setText("2");
                passwordBox3.setText("3");
                passwordBox4.setText("4");
                passwordBox5.setText("");
                passwordBox6.setText("");
                break;
            case 5:
                passwordBox1.setText("1");
                passwordBox2.setText("2");
                passwordBox3.setText("3");
                passwordBox4.setText("4");
                passwordBox5.setText("5");
                passwordBox6.setText("");
                break;
            case 6:
                passwordBox1.setText("1");
                passwordBox2.setText("2");
                passwordBox3.setText("3");
                passwordBox4.setText("4");
                passwordBox5.setText("5");
                passwordBox6.setText("6");

                // Payment starts only when the length reaches exactly six. The 500 ms delay leaves
                // the sixth box visible before the request is sent and the dialog closes;
                // passwordInput is read when the runnable runs, not when it was posted, and a run
                // that finds it changed or the dialog closed does nothing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (passwordInput.length() != 6 || !passwordDialog.isShowing()) return;
                        // payType must be a numeric string; it is set from the first channel when
                        // channels load. 3 uses the pay3/mini endpoint, 6 uses pay2, which answers
                        // with QR image data, and anything else uses pay. A missing payType closes
                        // the dialog without paying; a non-numeric one throws NumberFormatException.
                        if (TextUtils.isEmpty(payType)) {
                            AppUtils.showToast(DingdanXiangqingActivity.this, "请选择支付方式");
                            passwordDialog.dismiss();
                            return;
                        }
                        if (Long.parseLong(payType) == 3) {  // 微信小程序支付
                            payByMiniProgram();
                        } else if (Long.parseLong(payType) == 6) {  // 获取支付二维码
                            payByBankCard();
                        } else {  // 其他支付方式
                            payByType();
                        }
                        passwordDialog.dismiss();
                    }
                }, 500);
                break;
        }
    }

    /**
     * Every return from a started activity reloads channels, including returns from the add-card
     * and contract screens. A result code of 4 finishes this screen, and any open dialog is
     * closed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 刷新支付方式
        fetchPayChannels();
        if (resultCode == 4) {
            finish();
        }

        // 关闭密码输入对话框
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        if (orderCountDownTimer != null) {
            orderCountDownTimer.cancel();
        }
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Pays through the pay endpoint with the chosen type and the six-digit password. Code 200
     * stores data.id in createdOrderId and posts 202 to open the completion screen; code 401 posts
     * 401, other codes and read errors post 500, and transport failures post 404.
     */
    public final void payByType() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("token", AppUtils.token);
        RequestParams requestParams = new RequestParams();
        requestParams.add("type", payType);
        requestParams.add("payPassword", passwordInput);
        String url = "https://app.hotelservice.example/api/hotel/order/pay" + "/" + orderId;
        asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        createdOrderId = data.optString("id");
                        Message resultMsg = Message.obtain();
                        resultMsg.what = 202;
                        handler.sendMessage(resultMsg);
                    } else {  // 失败
                        if (response.optInt("code") == 401) {  // 登录信息失效
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 401;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        } else {  // 提交失败
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 500;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        }
                    }
                } catch (Exception ex) {
                    Message resultMsg = Message.obtain();
                    resultMsg.what = 500;
                    resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(resultMsg);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }
        });
    }

    /**
     * Pays through pay2 with type, bankCardId and password; the pad calls it when payType is 6.
     * Success stores the data text, the base64 PNG, in qrCodeData and posts 203; code 501 posts
     * 501 with no message to open the verification dialog; other outcomes map as in payByType.
     */
    public final void payByBankCard() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("token", AppUtils.token);
        RequestParams requestParams = new RequestParams();
        requestParams.add("type", payType);
        requestParams.add("bankCardId", bankCardId);
        requestParams.add("payPassword", passwordInput);
        String url = "https://app.hotelservice.example/api/hotel/order/pay2" + "/" + orderId;
        asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        qrCodeData = response.optString("data");
                        Message resultMsg = Message.obtain();
                        resultMsg.what = 203;
                        handler.sendMessage(resultMsg);
                    } else {  // 失败
                        if (response.optInt("code") == 401) {  // 登录信息失效
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 401;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        } else if (response.optInt("code") == 501) {  // 未实名认证
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 501;
                            handler.sendMessage(resultMsg);
                        } else {  // 提交失败
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 500;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        }
                    }
                } catch (Exception ex) {
                    Message resultMsg = Message.obtain();
                    resultMsg.what = 500;
                    resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(resultMsg);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }
        });
    }

    /**
     * Requests a contract with a POST and no parameters once verification is accepted. Success
     * stores data in qrCodeData and posts 210, which opens it in Web4Activity; other outcomes post
     * 401, 500 or 404.
     */
    public final void signContract() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("token", AppUtils.token);
        String url = "https://app.hotelservice.example/api/user/signContract";
        asyncHttpClient.post(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        qrCodeData = response.optString("data");
                        Message resultMsg = Message.obtain();
                        resultMsg.what = 210;
                        handler.sendMessage(resultMsg);
                    } else {  // 失败
                        if (response.optInt("code") == 401) {  // 登录信息失效
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 401;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        } else {  // 提交失败
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 500;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        }
                    }
                } catch (Exception ex) {
                    Message resultMsg = Message.obtain();
                    resultMsg.what = 500;
                    resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(resultMsg);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }
        });
    }

    /**
     * Asks the server to send the verification SMS; success posts 208, which starts the 60-second
     * lock on the get-code button. On any failure no 208 is posted, so the button stays enabled
     * for another try.
     */
    public final void sendKaKaSms() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("token", AppUtils.token);
        String url = "https://app.hotelservice.example/api/user/sendKaKaCertificationSms";
        asyncHttpClient.post(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        Message resultMsg = Message.obtain();
                        resultMsg.what = 208;
                        handler.sendMessage(resultMsg);
                    } else {  // 失败
                        if (response.optInt("code") == 401) {  // 登录信息失效
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 401;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        } else {  // 提交失败
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 500;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        }
                    }
                } catch (Exception ex) {
                    Message resultMsg = Message.obtain();
                    resultMsg.what = 500;
                    resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(resultMsg);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }
        });
    }

    /**
     * Posts verifyCode as code. Both 200 and 508 count as accepted and post 209, which calls
     * signContract; other answers map to 401, 500 and 404 as in the other requests.
     */
    public final void submitVerifyCode() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("token", AppUtils.token);
        String url = "https://app.hotelservice.example/api/user/userAuthorize";
        RequestParams requestParams = new RequestParams();
        requestParams.add("code", verifyCode);
        asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200 || response.optInt("code") == 508) {
                        Message resultMsg = Message.obtain();
                        resultMsg.what = 209;
                        handler.sendMessage(resultMsg);
                    } else {  // 失败
                        if (response.optInt("code") == 401) {  // 登录信息失效
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 401;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        } else {  // 提交失败
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 500;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        }
                    }
                } catch (Exception ex) {
                    Message resultMsg = Message.obtain();
                    resultMsg.what = 500;
                    resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(resultMsg);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }
        });
    }

    /**
     * Pays through pay3/mini, which the pad calls when payType is 3, with the same parameters as
     * payByBankCard. Success stores the data text in miniProgramPath and posts 211 to launch the
     * mini program; 501 opens the verification dialog; other outcomes map to 401, 500 and 404.
     */
    public final void payByMiniProgram() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("token", AppUtils.token);
        RequestParams requestParams = new RequestParams();
        requestParams.add("type", payType);
        requestParams.add("bankCardId", bankCardId);
        requestParams.add("payPassword", passwordInput);
        String url = "https://app.hotelservice.example/api/hotel/order/pay3/mini" + "/" + orderId;
        asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        miniProgramPath = response.optString("data");
                        Message resultMsg = Message.obtain();
                        resultMsg.what = 211;
                        handler.sendMessage(resultMsg);
                    } else {  // 失败
                        if (response.optInt("code") == 401) {  // 登录信息失效
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 401;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        } else if (response.optInt("code") == 501) {  // 未实名认证
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 501;
                            handler.sendMessage(resultMsg);
                        } else {  // 提交失败
                            String message = response.optString("message");
                            Message resultMsg = Message.obtain();
                            resultMsg.what = 500;
                            resultMsg.obj = message;
                            handler.sendMessage(resultMsg);
                        }
                    }
                } catch (Exception ex) {
                    Message resultMsg = Message.obtain();
                    resultMsg.what = 500;
                    resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(resultMsg);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message resultMsg = Message.obtain();
                resultMsg.what = 404;
                resultMsg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(resultMsg);
            }
        });
    }
}
