/*
 * Shows one hotel order loaded by id and runs whatever follow-up its status allows: paying, asking
 * for a refund, reviewing or booking again. Each network request reports back by posting a Message
 * with a numeric what code to the handler built in onCreate, and that handler alone updates views,
 * opens dialogs or starts the next request. Order fields, the product, discount and pay-type
 * lists, and the chosen pay type are activity fields: the request callbacks write them, and the
 * handler, the nested adapters and refreshPasswordDots read them. Bank card payment can chain SMS
 * verification, authorization, contract signing and a mini program launch through handler codes
 * 501, 208, 209, 210 and 211.
 */
package com.solraro.demo.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import androidx.recyclerview.widget.DividerItemDecoration;
import app.order.list.OrderItemSelectListener;
import app.entity.BankCard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.Web4Activity;
import com.solraro.demo.home.ZhifuXiangqing2Activity;
import com.solraro.demo.hotel.JiudianXiangqingActivity;
import com.solraro.demo.mine.FabiaoPingjiaActivity;
import com.solraro.demo.mine.ResetPasswordActivity;
import com.solraro.demo.mine.ShenqingTuikuanActivity;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State lives in public fields rather than locals because the anonymous callbacks, the three
 * nested adapters and refreshPasswordDots all share it. The intent extra "id" must name an order
 * before onCreate's automatic first refresh uses it.
 */
public class OrderDetailActivity extends AppCompatActivity {
    // 验证码倒计时，离开页面时取消
    private CountDownTimer smsTimer;

    /**
     * Pull-to-refresh container whose refresh and load-more callbacks both reload the order. The
     * handler's 200, 401, 404, 500 and 501 branches end its animations, with success only for 200.
     */
    public SmartRefreshLayout refreshLayout;
    public RecyclerView productList;
    public RecyclerView couponList;
    /**
     * Holds one BankCard per loaded order, used as a display row: imageUrl is the room image, name
     * the room type name, amount the room count and type the unit price.
     */
    public ArrayList<BankCard> productItems = new ArrayList<>();
    /**
     * Replaced on each successful fetchPayTypes. Index 0 is preselected when the pay dialog opens
     * and is the row the picker marks as recommended.
     */
    public ArrayList<BankCard> payTypes = new ArrayList<>();
    /**
     * Discount rows rebuilt on every load. In these rows imageUrl carries the label text and name
     * the formatted amount, which is how CouponAdapter reads them.
     */
    public ArrayList<BankCard> couponItems = new ArrayList<>();
    /**
     * Picker dialog listing payTypes; it is kept in a field so its cancel button can close it.
     */
    public Dialog payTypeDialog;

    /**
     * Set from the intent extra "id" in onCreate, then overwritten by the id in each detail
     * response. It is appended to the detail and both pay request paths.
     */
    public String orderId;
    /**
     * Order status code as text. "0" to "6" pick the header texts and what the action button
     * opens. It stays null until the first successful load; onclick's outer catch absorbs the
     * exception that equals then throws.
     */
    public String status;
    public String statusStr;
    /**
     * Together with nowTime, a "yyyy-MM-dd HH:mm:ss" string from the server. Their difference, not
     * the device clock, sets the payment countdown.
     */
    public String autoCancelTime;
    public String nowTime;
    public String hotelId;
    public String hotelName;
    public String image;
    public String roomtypeName;
    /**
     * Room count as text. For roomType "2" the load forces it to "1" before the price math, so the
     * product row also shows x1.
     */
    public String count;
    /**
     * Unit price as text; parsed with parseDouble for the discount math, so an empty or
     * non-numeric value makes the whole load report code 500.
     */
    public String nowPrice;
    public String tenant;
    public String mobile;
    public String startTime;
    public String leaveTime;
    public String sn;
    public String addTime;
    public String payTypeIcon;
    public String payTypeName;
    /**
     * Server total shown as both the total and the paid or refund amount, and sent as money to the
     * pay-type query. payWithPassword replaces it with the paid total before opening the payment
     * detail screen.
     */
    public String costTotal;
    /**
     * For display, "1" shows a check-in range with a night count and any other value shows
     * useTime. For pricing, "2" counts one day and one unit, while any other value uses the nights
     * between startTime and leaveTime.
     */
    public String roomType;
    public String useTime;
    /**
     * An integer percent d gives a discount amount of cost × (100 − d) / 100 and a label of d/10
     * 折; couponDiscount follows the same rule on what remains after this one.
     */
    public int consumeDiscount;
    public int couponDiscount;
    /**
     * Face value of the order's coupon object, reset to 0 on each load and listed only when above
     * 0.
     */
    public double couponValue;
    /**
     * The payment countdown that is running. Each 200 message cancels it before starting a new
     * one, and onDestroy cancels it too.
     */
    private CountDownTimer orderCountDownTimer;

    /**
     * Rebound each time the pay dialog opens, so they always refer to the icon and name views of
     * the most recent pay dialog.
     */
    public ImageView payTypeIconView;
    public TextView payTypeText;
    /**
     * Type code of the selected pay type, parsed as a long once six digits are entered: 3 pays by
     * bank card, 6 submits nothing, and any other number pays with the password.
     */
    public String payType;
    public String verifyCode;
    /**
     * Get-code button of the most recent authorization dialog; the 208 countdown disables it and
     * relabels it each second.
     */
    public TextView codeButton;
    public String bankCardId;
    /**
     * Set by signContract from the response's data string; the 210 branch opens it in
     * Web4Activity.
     */
    public String agreementUrl;
    /**
     * Set by payByBankCard from the response's data string; the 211 branch uses it as the mini
     * program page path.
     */
    public String wxPayData;

    /**
     * Shared by the six-digit keypad and the SMS authorization dialog. Whichever opened last is
     * the one the delayed submit checks and dismisses.
     */
    public Dialog payPasswordDialog;
    /**
     * Digits typed so far on the keypad; reset to empty each time the keypad opens and trimmed by
     * the delete key.
     */
    public String payPassword = "";
    /**
     * The six password boxes are fields because refreshPasswordDots fills them after every key
     * press, outside the click handler that looks them up.
     */
    public EditText pwdBox1;
    public EditText pwdBox2;
    public EditText pwdBox3;
    public EditText pwdBox4;
    public EditText pwdBox5;
    public EditText pwdBox6;

    /**
     * Created in onCreate before the first load; every request callback posts its outcome here, so
     * it must exist before any request starts.
     */
    public Handler handler;
    /**
     * Routes clicks by view id. The action button's target depends on status, matching the label
     * that the 200 branch gives it. Any exception from the branches is caught and printed, so a
     * tap before the first load does nothing visible.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.tv_quzhifu:
                    // Status 4 (refund started) opens refund progress for this order.
                    if (status.equals("4")) {
                        Intent intent = new Intent(this, TuikuanJinduActivity.class);
                        intent.putExtra("id", orderId);
                        startActivity(intent);
                    } else if (status.equals("1")){
                        // Status 1 (paid, not yet used) opens the refund request with the order's
                        // display fields. Request code 1 means onActivityResult closes this screen
                        // when that screen returns.
                        Intent intent = new Intent(this, ShenqingTuikuanActivity.class);
                        intent.putExtra("image", image);
                        intent.putExtra("hotelName", hotelName);
                        intent.putExtra("roomtypeName", roomtypeName);
                        intent.putExtra("count", count);
                        intent.putExtra("startTime", startTime);
                        intent.putExtra("leaveTime", leaveTime);
                        intent.putExtra("sn", sn);
                        intent.putExtra("costTotal", costTotal);
                        intent.putExtra("icon", payTypeIcon);
                        intent.putExtra("payName", payTypeName);
                        intent.putExtra("id", orderId);
                        intent.putExtra("roomType", roomType);
                        intent.putExtra("useTime", useTime);
                        startActivityForResult(intent, 1);
                    } else if (status.equals("2")){
                        // Status 2 (used, not reviewed) opens the review screen, also with request
                        // code 1.
                        Intent intent = new Intent(this, FabiaoPingjiaActivity.class);
                        intent.putExtra("id", orderId);
                        intent.putExtra("image", image);
                        intent.putExtra("hotelName", hotelName);
                        intent.putExtra("roomtypeName", roomtypeName);
                        intent.putExtra("count", count);
                        intent.putExtra("startTime", startTime);
                        intent.putExtra("leaveTime", leaveTime);
                        intent.putExtra("roomType", roomType);
                        intent.putExtra("useTime", useTime);
                        startActivityForResult(intent, 1);
                    } else if (status.equals("3") || status.equals("5") || status.equals("6")){
                        // Statuses 3, 5 and 6 (used, or cancelled) open the hotel page so the room
                        // can be booked again.
                        Intent intent = new Intent(this, JiudianXiangqingActivity.class);
                        intent.putExtra("id", hotelId);
                        startActivity(intent);
                    } else if (status.equals("0")) {
                        // Status 0 (awaiting payment) builds a full-screen pay dialog with the
                        // amount, a preselected pay type, a picker for other types and a pay
                        // button that leads to the password keypad.
                        Dialog dialog = new Dialog(OrderDetailActivity.this, R.style.FullScreenDialog);
                        dialog.show();
                        View inflate = View.inflate(OrderDetailActivity.this, R.layout.dialog_meishi_yuding, null);
                        Display display = this.getWindowManager().getDefaultDisplay();
                        //获取屏幕宽、高用
                        int dialogWidth = display.getWidth();
                        int dialogHeight = display.getHeight();
                        try {
                            // 通过反射读取屏幕实际高度
                            Class<?> c = Class.forName("android.view.Display");
                            Field field = c.getDeclaredField("mTempMetrics");
                            field.setAccessible(true);
                            DisplayMetrics metrics = (DisplayMetrics) field.get(display);
                            // If the reflective read fails, the height from getHeight stays in
                            // use.
                            dialogHeight = metrics.heightPixels;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Stays 0 if the status bar lookup fails, which makes the dialog full
                        // height.
                        int dialogStatusBar = 0;
                        try {
                            // 获取状态栏高度
                            Class<?> c = Class.forName("com.android.internal.R$dimen");
                            Object obj = c.newInstance();
                            Field field = c.getField("status_bar_height");
                            int x = Integer.parseInt(field.get(obj).toString());
                            dialogStatusBar = this.getResources().getDimensionPixelSize(x);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Example: a 1080×2340 display with a 63 px status bar gives a 1080×2277
                        // dialog.
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dialogWidth, dialogHeight- dialogStatusBar);
                        //设置dialog的布局,this为Activity.this,inflate为上一步容器
                        dialog.setContentView(inflate, layoutParams);
                        ImageView close = inflate.findViewById(R.id.iv_close);
                        TextView money = inflate.findViewById(R.id.tv_money);
                        ConstraintLayout typeLayout = inflate.findViewById(R.id.cl_type);
                        payTypeIconView = inflate.findViewById(R.id.iv_fangshi);
                        payTypeText = inflate.findViewById(R.id.tv_fangshi);
                        TextView pay = inflate.findViewById(R.id.tv_zhifu);
                        money.setText(costTotal);
                        // With an empty list the dialog keeps its layout defaults, and payType and
                        // bankCardId keep whatever they held before.
                        if (payTypes.size() > 0) {
                            BankCard payType = payTypes.get(0);
                            Glide.with(this).load(payType.imageUrl).into(payTypeIconView);
                            payTypeText.setText(payType.name);
                            // Preselects the first pay type, the same row the picker marks as
                            // recommended.
                            this.payType = payType.type;
                            bankCardId = payType.bankId;
                        }
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        typeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Second full-screen dialog listing payTypes. Choosing a row is
                                // left to OrderItemSelectListener, which the adapter attaches to
                                // each row.
                                payTypeDialog = new Dialog(OrderDetailActivity.this, R.style.FullScreenDialog);
                                payTypeDialog.show();
                                View inflate = View.inflate(OrderDetailActivity.this, R.layout.dialog_meishi_yuding_paytype, null);
                                Display display = OrderDetailActivity.this.getWindowManager().getDefaultDisplay();
                                //获取屏幕宽、高用
                                int dialogWidth = display.getWidth();
                                int dialogHeight = display.getHeight();
                                try {
                                    // 通过反射读取屏幕实际高度
                                    Class<?> c = Class.forName("android.view.Display");
                                    Field field = c.getDeclaredField("mTempMetrics");
                                    field.setAccessible(true);
                                    DisplayMetrics metrics = (DisplayMetrics) field.get(display);
                                    dialogHeight = metrics.heightPixels;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                int dialogStatusBar = 0;
                                try {
                                    // 获取状态栏高度
                                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                                    Object obj = c.newInstance();
                                    Field field = c.getField("status_bar_height");
                                    int x = Integer.parseInt(field.get(obj).toString());
                                    dialogStatusBar = OrderDetailActivity.this.getResources().getDimensionPixelSize(x);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dialogWidth, dialogHeight- dialogStatusBar);
                                //设置dialog的布局,this为Activity.this,inflate为上一步容器
                                payTypeDialog.setContentView(inflate, layoutParams);
                                TextView cancel = inflate.findViewById(R.id.tv_quxiao);
                                RecyclerView recyclerView = inflate.findViewById(R.id.rv_recyclerview);
                                recyclerView.setLayoutManager(new LinearLayoutManager(OrderDetailActivity.this));
                                recyclerView.addItemDecoration(new DividerItemDecoration(OrderDetailActivity.this, DividerItemDecoration.VERTICAL));
                                // A new adapter is made on every opening, so it reads payTypes as
                                // they are at that moment.
                                PayTypeAdapter payTypeAdapter = new PayTypeAdapter();
                                recyclerView.setAdapter(payTypeAdapter);
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payTypeDialog.dismiss();
                                    }
                                });
                            }
                        });
                        pay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The pay dialog closes and earlier digits are cleared before the
                                // keypad opens. Submission happens in refreshPasswordDots once six
                                // digits are in, not in this handler.
                                dialog.dismiss();
                                payPassword = "";
                                payPasswordDialog = new Dialog(OrderDetailActivity.this, R.style.FullScreenDialog);
                                payPasswordDialog.show();
                                View inflate = View.inflate(OrderDetailActivity.this, R.layout.dialog_password, null);
                                Display display = OrderDetailActivity.this.getWindowManager().getDefaultDisplay();
                                //获取屏幕宽、高用
                                int dialogWidth = display.getWidth();
                                int dialogHeight = display.getHeight();
                                try {
                                    // 通过反射读取屏幕实际高度
                                    Class<?> c = Class.forName("android.view.Display");
                                    Field field = c.getDeclaredField("mTempMetrics");
                                    field.setAccessible(true);
                                    DisplayMetrics metrics = (DisplayMetrics) field.get(display);
                                    dialogHeight = metrics.heightPixels;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                int dialogStatusBar = 0;
                                try {
                                    // 获取状态栏高度
                                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                                    Object obj = c.newInstance();
                                    Field field = c.getField("status_bar_height");
                                    int x = Integer.parseInt(field.get(obj).toString());
                                    dialogStatusBar = OrderDetailActivity.this.getResources().getDimensionPixelSize(x);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dialogWidth, dialogHeight- dialogStatusBar);
                                //设置dialog的布局,this为Activity.this,inflate为上一步容器
                                payPasswordDialog.setContentView(inflate, layoutParams);
                                ImageView close = inflate.findViewById(R.id.iv_close);
                                // Looked up fresh on every opening, because each keypad is a newly
                                // inflated view and refreshPasswordDots writes through these
                                // fields.
                                pwdBox1 = inflate.findViewById(R.id.et_1);
                                pwdBox2 = inflate.findViewById(R.id.et_2);
                                pwdBox3 = inflate.findViewById(R.id.et_3);
                                pwdBox4 = inflate.findViewById(R.id.et_4);
                                pwdBox5 = inflate.findViewById(R.id.et_5);
                                pwdBox6 = inflate.findViewById(R.id.et_6);
                                TextView fogetPwd = inflate.findViewById(R.id.tv_wangjimima);
                                // Keys ll_1 to ll_9 append the digits 1 to 9, ll_11 appends 0,
                                // ll_10 does nothing and ll_12 deletes the last digit.
                                LinearLayout layout1 = inflate.findViewById(R.id.ll_1);
                                LinearLayout layout2 = inflate.findViewById(R.id.ll_2);
                                LinearLayout layout3 = inflate.findViewById(R.id.ll_3);
                                LinearLayout layout4 = inflate.findViewById(R.id.ll_4);
                                LinearLayout layout5 = inflate.findViewById(R.id.ll_5);
                                LinearLayout layout6 = inflate.findViewById(R.id.ll_6);
                                LinearLayout layout7 = inflate.findViewById(R.id.ll_7);
                                LinearLayout layout8 = inflate.findViewById(R.id.ll_8);
                                LinearLayout layout9 = inflate.findViewById(R.id.ll_9);
                                LinearLayout layout10 = inflate.findViewById(R.id.ll_10);
                                LinearLayout layout11 = inflate.findViewById(R.id.ll_11);
                                LinearLayout layout12 = inflate.findViewById(R.id.ll_12);
                                close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payPasswordDialog.dismiss();
                                    }
                                });
                                // Opens password reset on top; the keypad dialog stays open
                                // underneath.
                                fogetPwd.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(OrderDetailActivity.this, ResetPasswordActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                // Each digit key appends and redraws. The string can grow past
                                // six; refreshPasswordDots then leaves the boxes full, and a
                                // submit still pending finds a length other than 6 and does
                                // nothing.
                                layout1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payPassword = payPassword + "1";
                                        refreshPasswordDots();
                                    }
                                });
                                layout2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payPassword = payPassword + "2";
                                        refreshPasswordDots();
                                    }
                                });
                                layout3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payPassword = payPassword + "3";
                                        refreshPasswordDots();
                                    }
                                });
                                layout4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payPassword = payPassword + "4";
                                        refreshPasswordDots();
                                    }
                                });
                                layout5.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payPassword = payPassword + "5";
                                        refreshPasswordDots();
                                    }
                                });
                                layout6.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payPassword = payPassword + "6";
                                        refreshPasswordDots();
                                    }
                                });
                                layout7.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payPassword = payPassword + "7";
                                        refreshPasswordDots();
                                    }
                                });
                                layout8.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payPassword = payPassword + "8";
                                        refreshPasswordDots();
                                    }
                                });
                                layout9.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payPassword = payPassword + "9";
                                        refreshPasswordDots();
                                    }
                                });
                                // 此键点击后不做任何处理
                                layout10.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                layout11.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        payPassword = payPassword + "0";
                                        refreshPasswordDots();
                                    }
                                });
                                // 删除最后一位
                                layout12.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Delete on an empty entry is ignored, so substring never
                                        // receives a negative end.
                                        if (payPassword.length() > 0) {
                                            payPassword = payPassword.substring(0, payPassword.length() - 1);
                                            refreshPasswordDots();
                                        }
                                    }
                                });
                            }
                        });

                    }  else {
                        // Any other status, including null text from a failed field, shows a "not
                        // yet available" toast.
                        AppUtils.showToast(this, "功能尚未开放，敬请期待");
                    }
                    break;
                case R.id.tv_name:
                    // Tapping the hotel name always opens the hotel page, whatever the status.
                    Intent intent = new Intent(this, JiudianXiangqingActivity.class);
                    intent.putExtra("id", hotelId);
                    startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the views, binds the adapters to the shared lists, creates the handler that renders
     * every outcome, and then starts the first load. The handler must be assigned before
     * autoRefresh, because fetchOrderDetail's callbacks post to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        // On API 21 and above, content is laid out under a transparent status bar. On notched
        // screens the header gets 30 px of extra top padding.
        if(Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        ConstraintLayout viewById = findViewById(R.id.cl_head);
        if (AppUtils.hasNotch(this)) {
            viewById.setPadding(viewById.getPaddingLeft(), viewById.getPaddingTop() + 30, viewById.getPaddingRight(), viewById.getPaddingBottom());
        }

        Intent intent = getIntent();
        orderId = intent.getStringExtra("id");

        // These view references are captured by the handler below, so they must stay effectively
        // final locals.
        TextView tvDaizhifu = (TextView)findViewById(R.id.tv_daizhifu);
        TextView shijian = (TextView)findViewById(R.id.tv_shijian);
        TextView tip = (TextView)findViewById(R.id.tv_tip);
        TextView quzhifu = (TextView)findViewById(R.id.tv_quzhifu);
        TextView name = (TextView)findViewById(R.id.tv_name);
        TextView ruzhuren = (TextView)findViewById(R.id.tv_ruzhuren);
        TextView dianhua = (TextView)findViewById(R.id.tv_dianhua);
        TextView shiyongshijian = (TextView)findViewById(R.id.tv_shiyongshijian);
        TextView tv_dingdanbianhao = (TextView)findViewById(R.id.tv_dingdanbianhao);
        TextView xiadanshijian = (TextView)findViewById(R.id.tv_xiadanshijian);
        LinearLayout fangshi = (LinearLayout)findViewById(R.id.ll_fangshi);
        TextView tv_zhifufangshi = (TextView)findViewById(R.id.tv_zhifufangshi);
        ImageView iv_fangshi = (ImageView)findViewById(R.id.iv_fangshi);
        TextView tv_zhifufangshimingcheng = (TextView)findViewById(R.id.tv_fangshi);
        TextView zonge = (TextView)findViewById(R.id.tv_zonge);
        TextView shifujine = (TextView)findViewById(R.id.tv_shifujine);

        productList = (RecyclerView)findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        productList.setLayoutManager(layoutManager);
        // Both adapters read the activity's lists directly. The 200 branch calls
        // notifyDataSetChanged after each load instead of handing them new data.
        ProductAdapter adapter = new ProductAdapter();
        productList.setAdapter(adapter);

        couponList = (RecyclerView)findViewById(R.id.rv_recyclerview3);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        couponList.setLayoutManager(layoutManager2);
        CouponAdapter couponAdapter = new CouponAdapter();
        couponList.setAdapter(couponAdapter);

        NestedScrollView nestedScrollView = (NestedScrollView)findViewById(R.id.ns_scrollview);
        // Kept invisible until the first 200 message, so empty fields never show before data
        // arrives.
        nestedScrollView.setVisibility(View.INVISIBLE);

        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads the whole order; load-more calls the same method but is switched
        // off below.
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
        refreshLayout.setEnableLoadMore(false);

        // Created on the main thread in onCreate, so its messages run there and every view change
        // happens here rather than in HTTP callbacks. 200 renders a load, 201 follows a password
        // payment, 401 asks for login, 404 and 500 toast msg.obj, 501 asks for SMS authorization,
        // 208 starts the code cooldown, 209 signs, 210 opens the contract, 211 launches the mini
        // program.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Pay types are fetched again for the new total. The old countdown is
                    // cancelled before any new one starts, so repeated refreshes never leave two
                    // timers writing the label.
                    if (msg.what == 200) {
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMore(true);
                        fetchPayTypes();
                        if (orderCountDownTimer != null) {
                            orderCountDownTimer.cancel();
                            orderCountDownTimer = null;
                        }
                        if (status.equals("0")) {
                            tvDaizhifu.setText("待支付");
                            shijian.setVisibility(View.VISIBLE);
                            tip.setText("超时后，订单将自动取消");
                            quzhifu.setText("去支付");
                            // Both timestamps are parsed in the same device time zone, so the zone
                            // cancels out of the difference. Example: autoCancelTime 12:30:00 and
                            // nowTime 12:15:00 on the same day give 900000 ms.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date formatDate = simpleDateFormat.parse(autoCancelTime);
                            long startDate = formatDate.getTime();
                            Date nowTimeDate = simpleDateFormat.parse(nowTime);
                            long nowDate = nowTimeDate.getTime();
                            long diff = startDate - nowDate;
                            // Ticks every second. A zero or negative diff makes CountDownTimer
                            // finish at once, and the empty onFinish leaves the label as it was.
                            CountDownTimer countDownTimer = new CountDownTimer(diff, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    // Formatting the remaining milliseconds as a GMT+0 time of day
                                    // turns them into a clock reading; 900000 ms shows as
                                    // 00:15:00.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                                    String str = simpleDateFormat .format(new Date(millisUntilFinished));
                                    shijian.setText(str);
                                }
                                public void onFinish() {

                                }
                            };
                            countDownTimer.start();
                            orderCountDownTimer = countDownTimer;
                        } else if (status.equals("1")) {
                            tvDaizhifu.setText("待消费");
                            shijian.setVisibility(View.INVISIBLE);
                            tip.setText("订单已支付完成，请尽快使用");
                            quzhifu.setText("申请退款");
                        } else if (status.equals("2")) {
                            tvDaizhifu.setText("已消费，待评价");
                            shijian.setVisibility(View.INVISIBLE);
                            tip.setText("订单已消费，来分享下吧");
                            quzhifu.setText("去评价");
                        } else if (status.equals("3")) {
                            tvDaizhifu.setText("已消费");
                            shijian.setVisibility(View.INVISIBLE);
                            tip.setText("感谢您的信任，期待再次光临");
                            quzhifu.setText("再来一单");
                        } else if (status.equals("4")) {
                            tvDaizhifu.setText("已发起退款");
                            shijian.setVisibility(View.INVISIBLE);
                            tip.setText("订单已发起退款，可查看退款进度");
                            quzhifu.setText("退款进度");
                        } else if (status.equals("5") || status.equals("6")) {
                            tvDaizhifu.setText("已取消");
                            shijian.setVisibility(View.INVISIBLE);
                            tip.setText("订单已取消，可重新预订");
                            quzhifu.setText("去预订");
                        }
                        // The server's statusStr is what the header finally shows, replacing the
                        // per-status text set in the branches above.
                        tvDaizhifu.setText(statusStr);
                        name.setText(hotelName);
                        adapter.notifyDataSetChanged();
                        couponAdapter.notifyDataSetChanged();

                        // For roomType "1" the line shows the check-in and leave dates plus the
                        // night count from AppUtils.daysBetween. Other types label the person as
                        // the booker and show useTime.
                        if ("1".equals(roomType)) {
                            ruzhuren.setText("入住人：" + tenant);
                            shiyongshijian.setText("入住时间：" + startTime + "至" + leaveTime + " " + AppUtils.daysBetween(startTime, leaveTime) + "晚");
                        } else {
                            ruzhuren.setText("预订人：" + tenant);
                            shiyongshijian.setText("使用时间：" + useTime);
                        }
                        dianhua.setText("联系电话：" + mobile);
                        tv_dingdanbianhao.setText("订单编号：" + sn);
                        xiadanshijian.setText("下单时间：" + addTime);
                        nestedScrollView.setVisibility(View.VISIBLE);
                        // The pay method row is hidden while the order is unpaid or when no pay
                        // type name came back. For refunds the same row names the account the
                        // money returns to.
                        if (TextUtils.isEmpty(payTypeName) || status.equals("0")) {
                            fangshi.setVisibility(View.GONE);
                        } else {
                            if (status.equals("4")) {
                                tv_zhifufangshi.setText("退回账户：");
                                Glide.with(OrderDetailActivity.this).load(payTypeIcon).into(iv_fangshi);
                                tv_zhifufangshimingcheng.setText(payTypeName);
                            } else {
                                tv_zhifufangshi.setText("支付方式：");
                                Glide.with(OrderDetailActivity.this).load(payTypeIcon).into(iv_fangshi);
                                tv_zhifufangshimingcheng.setText(payTypeName);
                            }

                            fangshi.setVisibility(View.VISIBLE);
                        }
                        zonge.setText(costTotal);
                        // The same costTotal is labelled as the refund amount for status 4 and as
                        // the amount paid otherwise.
                        if (status.equals("4")) {
                            shifujine.setText("退款金额：￥" + costTotal);
                        } else {
                            shifujine.setText("实付金额：￥" + costTotal);
                        }
                    } else if (msg.what == 201) {
                        // 201 follows a password payment that succeeded. It opens the payment
                        // detail screen with the values payWithPassword just stored; request code
                        // 3 means this screen closes when that one returns.
                        Intent intent = new Intent(OrderDetailActivity.this, ZhifuXiangqing2Activity.class);
                        intent.putExtra("costTotal", costTotal);
                        intent.putExtra("sn", sn);
                        intent.putExtra("addTime", addTime);
                        intent.putExtra("payTypeIcon", payTypeIcon);
                        intent.putExtra("payTypeStr", payTypeName);
                        startActivityForResult(intent, 3);
                    }else if (msg.what == 401) {
                        // The server message in msg.obj is not shown here; a fixed re-login toast
                        // is. Login opens on top without closing this screen.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        AppUtils.showToast(OrderDetailActivity.this, "登录信息已失效，请重新登录");
                        Intent intent = new Intent(OrderDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else if (msg.what == 404) {
                        // 404 comes from transport failures, and its message is always the fixed
                        // timeout text.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        AppUtils.showToast(OrderDetailActivity.this, msg.obj.toString());
                    } else  if (msg.what == 500) {
                        // 500 carries either the server's message or the timeout text set when a
                        // response could not be parsed.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        AppUtils.showToast(OrderDetailActivity.this, msg.obj.toString());
                    } else if (msg.what == 501) {
                        // 501 means bank card payment needs authorization first. The SMS dialog is
                        // sized to the raw display, without the reflection and status bar steps
                        // used by the other dialogs.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        payPasswordDialog = new Dialog(OrderDetailActivity.this, R.style.FullScreenDialog);
                        payPasswordDialog.show();
                        View inflate = View.inflate(OrderDetailActivity.this, R.layout.dialog_zhifu, null);
                        Display display = OrderDetailActivity.this.getWindowManager().getDefaultDisplay();
                        //获取屏幕宽、高用
                        int dialogWidth = display.getWidth();
                        int dialogHeight = display.getHeight();
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dialogWidth, dialogHeight);
                        //设置dialog的布局,this为Activity.this,inflate为上一步容器
                        payPasswordDialog.setContentView(inflate, layoutParams);
                        TextView phoneTv = (TextView) inflate.findViewById(R.id.tv_phone);
                        EditText codeTv = (EditText) inflate.findViewById(R.id.et_code);
                        codeButton = (TextView) inflate.findViewById(R.id.tv_getcode);
                        TextView qx = (TextView) inflate.findViewById(R.id.tv_quxiao);
                        TextView sure = (TextView) inflate.findViewById(R.id.tv_queding);
                        // The number shown is the one saved under "mobile" in the "solraro"
                        // preferences, masked for display.
                        SharedPreferences sharedPreferences = OrderDetailActivity.this.getSharedPreferences("solraro", Context.MODE_PRIVATE);
                        String userPhone = sharedPreferences.getString("mobile", "");
                        phoneTv.setText(AppUtils.maskPhone(userPhone));
                        // Sends the SMS request. The button is disabled only after the server
                        // confirms with 208, not on the tap itself.
                        codeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestCertificationSms();
                            }
                        });
                        sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty code keeps the dialog open with a prompt. Otherwise
                                // authorization is requested and the dialog closes at once,
                                // without waiting for the reply.
                                verifyCode = codeTv.getText().toString().trim();
                                if (TextUtils.isEmpty(verifyCode)) {
                                    AppUtils.showToast(OrderDetailActivity.this, "请输入验证码");
                                    return;
                                }
                                authorizeUserCode();
                                payPasswordDialog.dismiss();
                            }
                        });
                        qx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payPasswordDialog.dismiss();
                            }
                        });

                    } else if (msg.what == 208) {
                        // Sixty-second cooldown for the get-code button. Each tick disables it and
                        // shows whole seconds left, so 45300 ms shows as 45s; onFinish enables it
                        // again and restores the label.
                        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                codeButton.setEnabled(false);
                                codeButton.setText("" + millisUntilFinished / 1000 + "s后获取");
                                codeButton.setTextColor(getResources().getColor(R.color.colorBlack4));
                            }
                            public void onFinish() {
                                codeButton.setEnabled(true);
                                codeButton.setText("获取验证码");
                                codeButton.setTextColor(getResources().getColor(R.color.colorBlue));
                            }
                        };
                        countDownTimer.start();
                        // Kept so onDestroy can cancel it. A second 208 starts another timer and
                        // replaces this reference.
                        smsTimer = countDownTimer;
                    } else if (msg.what == 209) {
                        // 209 means authorization succeeded; contract signing follows at once.
                        signContract();
                    } else if (msg.what == 210) {
                        // 210 opens the contract page from signContract with request code 2, so
                        // returning from it closes this screen.
                        Intent intent = new Intent(OrderDetailActivity.this, Web4Activity.class);
                        intent.putExtra("url", agreementUrl);
                        startActivityForResult(intent, 2);
                    } else if (msg.what == 211) {
                        // 拉起微信小程序完成支付
                        IWXAPI wxApi = AppUtils.createWxApi(OrderDetailActivity.this, "YOUR_WX_APP_ID");
                        // The request opens the mini program at the page path stored in wxPayData
                        // by payByBankCard.
                        WXLaunchMiniProgram.Req data = new WXLaunchMiniProgram.Req();
                        data.userName = "YOUR_MINI_PROGRAM_ID";
                        data.path = wxPayData;
                        data.miniprogramType = 0;
                        wxApi.sendReq(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Triggers onRefresh and with it fetchOrderDetail, the first load of the screen.
        refreshLayout.autoRefresh();
    }

    /**
     * Sends a GET to the order endpoint with orderId appended and the shared token header. On code
     * 200 it rebuilds every order field, the single product row and the discount rows, then posts
     * 200. Other outcomes: transport failure posts 404, server code 401 posts 401, any other code
     * or a parse exception posts 500.
     */
    public final void fetchOrderDetail() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        StringBuilder urlBuilder = new StringBuilder("https://app.backend.example/api/hotel/order/");
        urlBuilder.append(orderId);
        String url = urlBuilder.toString();
        client.get(url, null,  new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message message;
                try {
                    if (response.optInt("code") == 200) {
                        JSONObject jsonObject = response.optJSONObject("data");
                        orderId = jsonObject.optString("id");
                        // Both lists are cleared before being rebuilt, so a refresh never
                        // duplicates rows.
                        productItems.clear();
                        couponItems.clear();

                        status = jsonObject.optString("status");
                        statusStr = jsonObject.optString("statusStr");
                        autoCancelTime = jsonObject.optString("autoCancelTime");
                        nowTime = jsonObject.optString("nowTime");
                        hotelId = jsonObject.optString("hotelId");
                        hotelName = jsonObject.optString("hotelName");
                        image = jsonObject.optString("image");
                        roomtypeName = jsonObject.optString("roomtypeName");
                        count = jsonObject.optString("count");
                        nowPrice = jsonObject.optString("nowPrice");
                        BankCard product = new BankCard();
                        product.imageUrl = image;
                        product.name = roomtypeName;
                        product.amount = count;
                        product.type = nowPrice;
                        productItems.add(product);
                        tenant = jsonObject.optString("tenant");
                        mobile = jsonObject.optString("mobile");
                        startTime = jsonObject.optString("startTime");
                        leaveTime = jsonObject.optString("leaveTime");
                        sn = jsonObject.optString("sn");
                        addTime = jsonObject.optString("addTime");
                        payTypeIcon = jsonObject.optString("payTypeIcon");
                        payTypeName = jsonObject.optString("payTypeName");
                        costTotal = jsonObject.optString("costTotal");
                        roomType = jsonObject.optString("roomType");
                        useTime = jsonObject.optString("useTime");
                        consumeDiscount = jsonObject.optInt("consumeDiscount");
                        couponDiscount = jsonObject.optInt("couponDiscount");
                        // Reset before reading, so a coupon from an earlier load does not linger
                        // when the new response has none.
                        couponValue = 0;
                        JSONObject jsonObject1 = jsonObject.optJSONObject("coupon");
                        if (jsonObject1 != null) {
                            couponValue = jsonObject1.optDouble("value");
                        }
                        // US symbols keep a dot as the decimal separator, so the parseDouble calls
                        // on these strings below work in any device locale. HALF_UP rounds 0.125
                        // to 0.13.
                        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                        df.setRoundingMode(RoundingMode.HALF_UP);
                        int day = 0;
                        // roomType "2" counts one day and one unit. Any other type uses the nights
                        // between startTime and leaveTime.
                        if ("2".equals(roomType)) {
                            day = 1;
                            count = "1";
                        } else {
                            day = AppUtils.daysBetween(startTime, leaveTime);
                        }
                        // 依次计算会员卡折扣金额和酒店优惠卡折扣金额
                        double pr = Double.parseDouble(nowPrice);
                        // Example: nowPrice 200, two nights and count 1 give 400.0.
                        Double costTotalPrice = pr *day*Double.parseDouble(count) ;
                        // With consumeDiscount 90: 400 × 10 / 100 = 40.00. With 100 the amount is
                        // 0.00 and no member row is added.
                        String consumePrice = df.format((costTotalPrice - 0)* (100 - consumeDiscount) / 100);
                        // The hotel card applies to what remains after the member discount. With
                        // couponDiscount 95: (400 − 40) × 5 / 100 = 18.00.
                        String coupon = df.format((costTotalPrice - 0 - Double.parseDouble(consumePrice)) *(100 - couponDiscount) / 100);
                        if (Double.parseDouble(consumePrice) > 0){
                            BankCard consume = new BankCard();
                            // Whole tenths drop the decimal: 90 gives "9", 95 gives "9.5".
                            String discount = consumeDiscount %10 == 0 ? consumeDiscount / 10 + "" : consumeDiscount / 10.0 + "";
                            consume.imageUrl = "会员卡" + discount + "折";
                            consume.name = consumePrice;
                            couponItems.add(consume);
                        }
                        if (Double.parseDouble(coupon) > 0){
                            BankCard couponDiscount1 = new BankCard();
                            String discount = couponDiscount %10 == 0 ? couponDiscount / 10 + "" : couponDiscount / 10.0 + "";
                            couponDiscount1.imageUrl = "酒店" + discount + "折优惠卡";
                            couponDiscount1.name = coupon;
                            couponItems.add(couponDiscount1);
                        }
                        // The coupon row shows the coupon's own value, formatted like the other
                        // rows, and is independent of the two percentages.
                        if (couponValue > 0) {
                            BankCard couponValue1 = new BankCard();
                            couponValue1.imageUrl = "使用卡券包";
                            couponValue1.name = df.format(couponValue);
                            couponItems.add(couponValue1);
                        }
                        message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 401;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    } else {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 500;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any exception while parsing, such as a missing data object or a non-numeric
                    // price, ends in the generic 500 message, and none of the rebuilt state is
                    // shown.
                    message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Renders productItems, which holds one row per load, with a rounded image, the room type, the
     * count prefixed by x and the unit price.
     */
    public class ProductAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dingdan_daizhifu, parent, false);
            return new ProductViewHolder(inflate);
        }

        @Override
        public int getItemCount() {
            return productItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProductViewHolder baseViewHolder = (ProductViewHolder)holder;
            try {
                BankCard item = productItems.get(position);
                // RoundedCorners takes a radius in pixels, here 10.
                Glide.with(OrderDetailActivity.this).load(item.imageUrl).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(baseViewHolder.productImage);
                baseViewHolder.productName.setText(item.name);
                baseViewHolder.productNum.setText("x" + item.amount);
                baseViewHolder.productMoney.setText(item.type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            public ImageView productImage;
            public TextView productName;
            public TextView productNum;
            public TextView productMoney;
            public ProductViewHolder(View itemView) {
                super(itemView);
                productImage = (ImageView) itemView.findViewById(R.id.iv_img);
                productName = (TextView) itemView.findViewById(R.id.tv_name);
                productNum = (TextView) itemView.findViewById(R.id.tv_num);
                productMoney = (TextView) itemView.findViewById(R.id.tv_money);
            }
        }
    }

    /**
     * Lists payTypes inside the picker dialog, one row per pay type, each with its icon, name and
     * an optional balance.
     */
    public class PayTypeAdapter extends RecyclerView.Adapter {
        /**
         * Public reference to the hosting activity for code that holds this adapter.
         */
        public OrderDetailActivity activity = OrderDetailActivity.this;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dingdan_xiangqing1, parent, false);
            return new PayTypeViewHolder(inflate);
        }

        @Override
        public int getItemCount() {
            return payTypes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PayTypeViewHolder baseViewHolder = (PayTypeViewHolder)holder;
            try {
                BankCard item = payTypes.get(position);
                Glide.with(OrderDetailActivity.this).load(item.imageUrl).into(baseViewHolder.payTypeIcon);
                baseViewHolder.payTypeName.setText(item.name);
                // The balance is shown only when money is non-empty and is not the literal text
                // "null".
                if (!TextUtils.isEmpty(item.amount) && !item.amount.equals("null")){
                    baseViewHolder.moneyText.setText("(剩余￥" + item.amount + ")");
                } else {
                    baseViewHolder.moneyText.setText("");
                }
                // Row taps go to OrderItemSelectListener, which receives this adapter and the
                // row's BankCard.
                baseViewHolder.itemLayout.setOnClickListener(new OrderItemSelectListener(this, item));
                // The first row is marked as recommended, matching the pay dialog's default
                // selection of index 0.
                if ( position == 0) {
                    baseViewHolder.recommendText.setVisibility(View.VISIBLE);
                } else {
                    baseViewHolder.recommendText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        public class PayTypeViewHolder extends RecyclerView.ViewHolder {
            public ImageView payTypeIcon;
            public TextView payTypeName;
            public TextView moneyText;
            public TextView recommendText;
            public LinearLayout itemLayout;
            public PayTypeViewHolder(View itemView) {
                super(itemView);
                payTypeIcon = (ImageView) itemView.findViewById(R.id.iv_img);
                payTypeName = (TextView) itemView.findViewById(R.id.tv_name);
                moneyText = (TextView) itemView.findViewById(R.id.tv_money);
                recommendText = (TextView) itemView.findViewById(R.id.tv_tuijian);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            }
        }
    }

    /**
     * Renders couponItems as label and amount pairs under the order total.
     */
    public class CouponAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_detail, parent, false);
            return new CouponViewHolder(inflate);
        }

        @Override
        public int getItemCount() {
            return couponItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CouponViewHolder baseViewHolder = (CouponViewHolder)holder;
            try {
                BankCard item = couponItems.get(position);
                // The label text is stored in imageUrl and the amount in name when
                // fetchOrderDetail builds these rows.
                baseViewHolder.couponName.setText(item.imageUrl);
                baseViewHolder.couponMoney.setText(item.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class CouponViewHolder extends RecyclerView.ViewHolder {
            public TextView couponName;
            public TextView couponMoney;
            public CouponViewHolder(View itemView) {
                super(itemView);
                couponName = (TextView) itemView.findViewById(R.id.tv_huiyuanka);
                couponMoney = (TextView) itemView.findViewById(R.id.tv_huiyuanka_money);
                LinearLayout itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            }
        }
    }

    /**
     * Sends a GET for the pay types that apply to this hotel and amount, with the fixed type "2",
     * and replaces payTypes. Success posts no message, so the new list appears only when a dialog
     * next reads it. A 200 reply without a data array leaves the list empty.
     */
    public final void fetchPayTypes() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("type", "2");
        params.add("money", costTotal);
        params.add("id", hotelId);
        String url = "https://app.backend.example/api/hotel/order/payType";
        client.get(url, params,  new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message message;
                try {
                    if (response.optInt("code") == 200) {
                        // Cleared only on code 200, so failures keep the previous list.
                        payTypes.clear();
                        JSONArray JSONArray = response.optJSONArray("data");
                        if (JSONArray != null) {
                            for (int i = 0; i < JSONArray.length(); i++) {
                                JSONObject jsonObject = JSONArray.optJSONObject(i);
                                BankCard payType = new BankCard();
                                payType.imageUrl = jsonObject.optString("imgUrl");
                                payType.name = jsonObject.optString("name");
                                payType.amount = jsonObject.optString("money");
                                payType.type = jsonObject.optString("type");
                                payType.bankId = jsonObject.optString("bankId");
                                payTypes.add(payType);
                            }
                        }
                    } else if (response.optInt("code") == 401) {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 401;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    } else {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 500;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors the length of payPassword onto the six boxes; each filled box shows its position
     * number, not the digit typed. Reaching six digits schedules the submit.
     */
    public void refreshPasswordDots() {
        try {
            // Lengths above six match no case, so the boxes stay as they last were.
            switch (payPassword.length()) {
                case 0:
                    pwdBox1.setText("");
                    pwdBox2.setText("");
                    pwdBox3.setText("");
                    pwdBox4.setText("");
                    pwdBox5.setText("");
                    pwdBox6.setText("");
                    break;
                case 1:
                    pwdBox1.setText("1");
                    pwdBox2.setText("");
                    pwdBox3.setText("");
                    pwdBox4.setText("");
                    pwdBox5.setText("");
                    pwdBox6.setText("");
                    break;
                case 2:
                    pwdBox1.setText("1");
                    pwdBox2.setText("2");
                    pwdBox3.setText("");
                    pwdBox4.setText("");
                    pwdBox5.setText("");
                    pwdBox6.setText("");
                    break;
                case 3:
                    pwdBox1.setText("1");
                    pwdBox2.setText("2");
                    pwdBox3.setText("3");
                    pwdBox4.setText("");
                    pwdBox5.setText("");
                    pwdBox6.setText("");
                    break;
                case 4:
                    pwdBox1.setText("1");
                    pwdBox2.setText("2");
                    pwdBox3.setText("3");
                    pwdBox4.setText("4");
                    pwdBox5.setText("");
                    pwdBox6.setText("");
                    break;
                case 5:
                    pwdBox1.setText("1");
                    pwdBox2.setText("2");
                    pwdBox3.setText("3");
                    pwdBox4.setText("4");
                    pwdBox5.setText("5");
                    pwdBox6.setText("");
                    break;
                case 6:
                    pwdBox1.setText("1");
                    pwdBox2.setText("2");
                    pwdBox3.setText("3");
                    pwdBox4.setText("4");
                    pwdBox5.setText("5");
                    pwdBox6.setText("6");
                    // 输满6位后提交：类型3走银行卡支付，类型6不提交，其余用支付密码支付
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (payPassword.length() != 6 || !payPasswordDialog.isShowing()) return;
                            try {
                                // A null or non-numeric payType makes parseLong throw. The catch
                                // prints it and the dialog still closes without any request.
                                if (Long.parseLong(payType) == 3) {
                                    payByBankCard();
                                } else {
                                    if (Long.parseLong(payType) != 6) {
                                        payWithPassword();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The keypad closes right after the request starts, whatever the
                            // request's outcome.
                            payPasswordDialog.dismiss();
                        }
                    }, 500);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a POST with the pay type and the six digits to the pay endpoint with orderId appended.
     * On code 200 it replaces sn, addTime, the pay icon and name, and costTotal with the paid
     * values, then posts 201.
     */
    public final void payWithPassword() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("type", payType);
        params.add("payPassword", payPassword);
        StringBuilder urlBuilder = new StringBuilder("https://app.backend.example/api/hotel/order/pay/");
        urlBuilder.append(orderId);
        String url = urlBuilder.toString();
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message message;
                try {
                    if (response.optInt("code") == 200) {
                        JSONObject jsonObject = response.optJSONObject("data");
                        sn = jsonObject.optString("sn");
                        addTime = jsonObject.optString("addTime");
                        payTypeIcon = jsonObject.optString("payTypeIcon");
                        payTypeName = jsonObject.optString("payTypeName");
                        costTotal = jsonObject.optString("costTotal");
                        message = Message.obtain();
                        message.what = 201;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 401;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    } else {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 500;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a POST without parameters. On code 200 the data string becomes agreementUrl and 210
     * opens it.
     */
    public final void signContract() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        String url = "https://app.backend.example/api/user/signContract";
        client.post(url, null, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message message;
                try {
                    if (response.optInt("code") == 200) {
                        agreementUrl = response.optString("data");
                        message = Message.obtain();
                        message.what = 210;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 401;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    } else {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 500;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a POST without parameters. Only a 200 reply posts 208 and starts the button cooldown;
     * failures leave the button enabled.
     */
    public final void requestCertificationSms() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        String url = "https://app.backend.example/api/user/sendKaKaCertificationSms";
        client.post(url, null, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message message;
                try {
                    if (response.optInt("code") == 200) {
                        message = Message.obtain();
                        message.what = 208;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 401;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    } else {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 500;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends verifyCode. Codes 200 and 508 both post 209, which starts contract signing.
     */
    public final void authorizeUserCode() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("code", verifyCode);
        String url = "https://app.backend.example/api/user/userAuthorize";
        client.post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message message;
                try {
                    // 508 is treated the same as 200 here, so either reply moves on to signing.
                    if (response.optInt("code") == 200 || response.optInt("code") == 508) {
                        message = Message.obtain();
                        message.what = 209;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 401;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    } else {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 500;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a POST with the pay type, the bank card id and the six digits to the bank card pay
     * endpoint with orderId appended. Code 200 stores the data string and posts 211 to launch the
     * mini program; 501 posts 501 to open SMS authorization; other codes follow the usual 401 and
     * 500 paths.
     */
    public final void payByBankCard() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("type", payType);
        params.add("bankCardId", bankCardId);
        params.add("payPassword", payPassword);
        StringBuilder urlBuilder = new StringBuilder("https://app.backend.example/api/hotel/order/pay3/mini/");
        urlBuilder.append(orderId);
        String url = urlBuilder.toString();
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Message message;
                try {
                    if (response.optInt("code") == 200) {
                        wxPayData = response.optString("data");
                        message = Message.obtain();
                        message.what = 211;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 401;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 501) {
                        // No message text is attached, because the 501 branch opens the
                        // authorization dialog instead of showing a toast.
                        message = Message.obtain();
                        message.what = 501;
                        handler.sendMessage(message);
                    } else {
                        String returnMessage = response.optString("message");
                        message = Message.obtain();
                        message.what = 500;
                        message.obj = returnMessage;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Any return from the refund, review, payment detail or contract screen ends here. Whatever
     * its codes, this screen sets result 1 and closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(1, new Intent());
        finish();
    }

    /**
     * Stops both timers so their ticks no longer write to views once the screen is gone. smsTimer
     * is cancelled but its reference is kept.
     */
    @Override
    protected void onDestroy() {
        if (orderCountDownTimer != null) {
            orderCountDownTimer.cancel();
            orderCountDownTimer = null;
        }
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }
}
