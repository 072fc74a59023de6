/*
 * Lets the user turn part of a voucher balance into a payout to a bank card, charging a fee the
 * server computes. onCreate wires the views and a main-thread Handler, then fires three requests:
 * loadVoucher for the spendable amount, loadBankCards for the card list, and calculateFee for the
 * fee rate and free count. Each HTTP callback only stores fields and posts a Message, and
 * handleMessage does all UI work by its what code. Submitting calls calculateFee again, and its
 * 203 reply opens a confirmation dialog. That leads to a six-digit keypad, whose delayed runnable
 * calls submitWithdraw, whose 202 reply opens the order screen. Returning from that screen clears
 * the amount and reloads all three values.
 */
package com.solraro.demo.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import com.bumptech.glide.Glide;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.entity.BankCard;
import app.callbacks.SelectTransferItemClickListener;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaijinquanZhuanmaiActivity extends AppCompatActivity {
    /**
     * The only reference to the open dialog; each new dialog overwrites it, so every later
     * dismiss() call, including the delayed submit, closes whichever dialog was stored last.
     */
    public Dialog dialog;
    public TextView bankNameText;//所选银行卡的文本控件
    public ImageView bankIcon;//所选银行卡的图标
    public EditText moneyInput;//转卖金额的输入框
    /**
     * Starts as the "canUse" intent extra and is replaced by loadVoucher's reply; the amount
     * watcher parses it as a double, so it must hold a numeric string for the limit check to run.
     */
    public String canUseAmount; //可转卖代金券
    /**
     * Set to the first card's id on each 200 message and sent as bankCardId by submitWithdraw.
     */
    public String bankCardId;//当前转卖银行卡的id
    /**
     * Cleared and refilled only by the loadBankCards callback; handleMessage's 200 case and
     * TransferDialogAdapter both read it directly.
     */
    public ArrayList<BankCard> bankCards = new ArrayList<>();//银行卡集合
    /**
     * Created in onCreate with no Looper argument, so it binds to the main thread's looper; every
     * network callback reports here through a what code rather than touching views itself.
     */
    public Handler handler;
    /**
     * Gates the submit button in afterTextChanged, and decides whether tapping ll_bank opens the
     * card picker or leaves for the add-card screen.
     */
    public boolean hasBankCard = false;//是否有银行卡
    /**
     * feeRate, serviceFee and freeWithdrawCount are filled only by a code-200 calculateFee reply;
     * feeRate and the count are shown as raw strings, and serviceFee is parsed as a number in the
     * confirmation dialog.
     */
    public String feeRate;//代金券转卖手续费率
    public String serviceFee;//代金券转卖手续费
    public String freeWithdrawCount;//本月还能免费转卖几次
    /**
     * The six password boxes are assigned only when the keypad dialog is built, so
     * refreshPasswordBoxes can run only after that dialog exists.
     */
    public EditText payPasswordBox1;
    public EditText payPasswordBox2;
    public EditText payPasswordBox3;
    public EditText payPasswordBox4;
    public EditText payPasswordBox5;
    public EditText payPasswordBox6;
    /**
     * The "data" string of a successful submitWithdraw reply, passed as the "id" extra to
     * ZhuanmaiXiangqingActivity.
     */
    public String withdrawId;//转卖订单id
    /**
     * Digits typed on the keypad, appended one at a time; reset to empty each time the keypad
     * dialog opens.
     */
    public String payPassword="";
    /**
     * The delayed submit scheduled by refreshPasswordBoxes, kept so a newer six-digit entry can
     * cancel it before it runs.
     */
    private Runnable pendingSubmit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daijinquan_zhuanmai);
        // Draws the layout under a transparent status bar on API 21 and up, so the top of the
        // layout sits beneath the bar.
        AppUtils.setStatusBar(DaijinquanZhuanmaiActivity.this,true,R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上版本
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//Activity全屏显示，但是状态栏不会被隐藏覆盖，状态栏依然可见，Activity顶端布局部分会被状态遮住
            getWindow().setStatusBarColor(Color.TRANSPARENT);//设置状态栏颜色
        }
        // Shown until loadVoucher replies with a fresh value through message 201.
        canUseAmount=getIntent().getStringExtra("canUse");
        moneyInput = findViewById(R.id.et_money);
        TextView canUse=findViewById(R.id.tv_canuse);
        Button tijiao = findViewById(R.id.btn_tijiao);
        bankIcon = findViewById(R.id.iv_icon);
        bankNameText = findViewById(R.id.tv_yinhangka);
        TextView percentText = findViewById(R.id.tv_percent);//转卖费率的文本框
        TextView countText = findViewById(R.id.tv_count);//本月还可免费转卖几次的文本框
        LinearLayout bank=findViewById(R.id.ll_bank);
        TextView tishi=findViewById(R.id.tv_tishi);

        // Changes made by setText inside onTextChanged re-enter this watcher, so afterTextChanged
        // also runs on the corrected text.
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String money = moneyInput.getText().toString().trim();
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                    // "0." parses to 0.0, so a lone zero with a dot keeps the button off. Any
                    // parse exception falls to the catch below and leaves the button as it was.
                    if (TextUtils.isEmpty(money) || Double.parseDouble(money) == 0 || !hasBankCard) {
                        tijiao.setEnabled(false);
                        return;
                    }
                    //金额可用
                    money = decimalFormat.format(decimalFormat.parse(money));
                    // Enabled first and disabled again just below when over the limit, so the
                    // final state reflects the limit check.
                    tijiao.setEnabled(true);

                    // Numeric comparison on doubles, so "100.00" against "100" counts as within
                    // the limit.
                    if(Double.parseDouble(money)>Double.parseDouble(canUseAmount)){
                        canUse.setText("金额已超过可转卖金额");
                        canUse.setTextColor(getResources().getColor(R.color.colorRed));
                        tijiao.setEnabled(false);
                    }else {
                        canUse.setText("可转卖代金券："+canUseAmount+"元");
                        canUse.setTextColor(getResources().getColor(R.color.colorBlack5));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the dot. For "12.345", the dot is at 2 and 6 − 1
                // − 2 = 3 > 2, so the text becomes subSequence(0, 5) = "12.34" with the cursor at
                // the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        moneyInput.setText(s);
                        moneyInput.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot, so the value never starts
                // with a dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyInput.setText(s);
                    moneyInput.setSelection(2);
                }

                // A leading zero may only be followed by a dot. "05" or "00" is cut back to "0"
                // and the second digit is dropped, while "0.5" passes.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyInput.setText(s.subSequence(0, 1));
                        moneyInput.setSelection(1);
                        return;
                    }
                }

            }
        });
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    AppUtils.hideLoading();
                    // 401 opens LoginActivity but does not finish this screen.
                    if (msg.what == 401) {
                        AppUtils.showToast(DaijinquanZhuanmaiActivity.this, "登录信息已失效，请重新登录");
                        Intent intent = new Intent(DaijinquanZhuanmaiActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else if (msg.what == 500) {
                        AppUtils.showToast(DaijinquanZhuanmaiActivity.this, msg.obj.toString());
                    } else if (msg.what == 404) {
                        AppUtils.showToast(DaijinquanZhuanmaiActivity.this, msg.obj.toString());

                    } else if (msg.what == 200) {//银行卡加载成功
                        // The first card becomes the default selection. The label is branch +
                        // cardType + the part of accountNo after its last '*': "6222****1234"
                        // shows "1234". With no '*', lastIndexOf gives −1, so the whole number is
                        // shown.
                        if(bankCards.size()>0){
                            BankCard bankCard=bankCards.get(0);
                            bankCardId=bankCard.id;
                            String name=bankCard.branch+bankCard.cardType+"（"+bankCard.accountNo.substring(bankCard.accountNo.lastIndexOf("*")+1)+"）";
                            bankNameText.setText(name);
                            bankNameText.setTextColor(getResources().getColor(R.color.colorBlack5));
                            Glide.with(DaijinquanZhuanmaiActivity.this).load(bankCard.icon).into(bankIcon);
                            bankIcon.setVisibility(View.VISIBLE);
                            hasBankCard=true;
                            tishi.setVisibility(View.GONE);
                        }else {
                            bankNameText.setText("");
                            bankNameText.setTextColor(getResources().getColor(R.color.colorRed));
                            bankIcon.setVisibility(View.INVISIBLE);
                            hasBankCard=false;
                            tishi.setVisibility(View.VISIBLE);
                        }

                    }else if(msg.what==201){
                        // Refreshes the label text with the newly loaded amount.
                        canUse.setText("可转卖代金券："+canUseAmount+"元");
                    }else if(msg.what==202){
                        // Request code 3 makes this screen's onActivityResult run when the order
                        // screen returns, which resets the amount and reloads everything.
                        Intent intent=new Intent(DaijinquanZhuanmaiActivity.this,ZhuanmaiXiangqingActivity.class);
                        intent.putExtra("id",withdrawId);
                        startActivityForResult(intent,3);
                    }else if(msg.what==203){
                        // calculateFee replies here from two paths, with the amount it sent in
                        // obj. For zero (at startup, or after onActivityResult clears the input)
                        // or an amount no longer in the box, only the fee rate and free-count
                        // labels are updated. For the amount in the box (the submit button) the
                        // confirmation dialog opens instead.
                        String money = moneyInput.getText().toString().trim();
                        if(TextUtils.isEmpty(money) || "0".equals(msg.obj) || !money.equals(msg.obj)){
                            percentText.setText("代金券金额（收取转卖平台费"+feeRate+"）");
                            countText.setText("本月免费剩余转卖次数："+freeWithdrawCount+"次");
                        }else {
                            // The confirmation dialog fills the width and the screen height minus
                            // the status bar, both measured below.
                            dialog = new Dialog(DaijinquanZhuanmaiActivity.this, R.style.FullScreenDialog);
                            dialog.show();
                            View view = View.inflate(DaijinquanZhuanmaiActivity.this, R.layout.dialog_daijinquan_zhuanmai2, null);
                            Display display = getWindowManager().getDefaultDisplay();
                            // getWidth and getHeight are the fallback sizes used when the
                            // reflective reads below throw.
                            int screenWidth = display.getWidth();
                            int screenHeight = display.getHeight();

                            try {
                                //通过反射读取屏幕的真实高度
                                Field field = Class.forName("android.view.Display").getDeclaredField("mTempMetrics");
                                field.setAccessible(true);
                                DisplayMetrics metrics = (DisplayMetrics) field.get(display);
                                // On success this height replaces getHeight's value; on any
                                // exception the catch keeps the earlier one.
                                screenHeight = metrics.heightPixels;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Stays 0 if the dimension lookup fails, and the dialog then takes the
                            // whole measured height.
                            int statusBarHeight2 = 0;
                            int resourceId = 0;
                            try {
                                //通过反射获取状态栏高度
                                Class<?> c = Class.forName("com.android.internal.R$dimen");
                                Object o = c.newInstance();
                                Field field = c.getField("status_bar_height");
                                // The static field's value is a resource id, read as text and
                                // parsed, then turned into pixels below.
                                resourceId = Integer.parseInt(field.get(o).toString());
                                statusBarHeight2 = getResources().getDimensionPixelSize(resourceId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // For example, a height of 2340 px with a 72 px status bar gives a
                            // 2268 px tall dialog.
                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, screenHeight - statusBarHeight2);
                            dialog.setContentView(view, layoutParams);

                            ImageView close = view.findViewById(R.id.iv_close);
                            TextView money2 = view.findViewById(R.id.tv_money);
                            TextView daijinquan = view.findViewById(R.id.tv_daijinquan);
                            TextView pingtaifei = view.findViewById(R.id.tv_pingtaifei);
                            Button zhuanmai = view.findViewById(R.id.btn_zhuanmai);

                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                            //金额可用
                            String money3 = moneyInput.getText().toString().trim();
                            // The payout shown is amount minus serviceFee, formatted to two
                            // decimals HALF_UP: 100 − 0.6 gives 99.4, shown as "99.40", which also
                            // hides any double rounding residue.
                            money2.setText(decimalFormat.format(Double.parseDouble(money3) - Double.parseDouble(serviceFee)));
                            // parse then format normalises the display, so "5" shows as "5.00" and
                            // a fee of "0.6" as "0.60".
                            daijinquan.setText(decimalFormat.format(decimalFormat.parse(money3)));
                            pingtaifei.setText(decimalFormat.format(decimalFormat.parse(serviceFee)));

                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            // Confirming closes this dialog, empties payPassword, and builds the
                            // keypad dialog with the same full-screen sizing.
                            zhuanmai.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    payPassword="";
                                    // From here on the dialog field points at the keypad dialog,
                                    // which the close button and the delayed submit both dismiss.
                                    dialog = new Dialog(DaijinquanZhuanmaiActivity.this, R.style.FullScreenDialog);
                                    dialog.show();
                                    View view = View.inflate(DaijinquanZhuanmaiActivity.this, R.layout.dialog_password, null);
                                    Display display = getWindowManager().getDefaultDisplay();
                                    int screenWidth = display.getWidth();
                                    int screenHeight = display.getHeight();

                                    try {
                                        //通过反射读取屏幕的真实高度
                                        Field field = Class.forName("android.view.Display").getDeclaredField("mTempMetrics");
                                        field.setAccessible(true);
                                        DisplayMetrics metrics = (DisplayMetrics) field.get(display);
                                        screenHeight = metrics.heightPixels;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    int statusBarHeight2 = 0;
                                    int resourceId = 0;
                                    try {
                                        //通过反射获取状态栏高度
                                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                                        Object o = c.newInstance();
                                        Field field = c.getField("status_bar_height");
                                        resourceId = Integer.parseInt(field.get(o).toString());
                                        statusBarHeight2 = getResources().getDimensionPixelSize(resourceId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, screenHeight - statusBarHeight2);
                                    dialog.setContentView(view, layoutParams);

                                    ImageView close = view.findViewById(R.id.iv_close);
                                    // Assigned here before any keypad click can call
                                    // refreshPasswordBoxes, which writes to these boxes.
                                    payPasswordBox1 = view.findViewById(R.id.et_1);
                                    payPasswordBox2 = view.findViewById(R.id.et_2);
                                    payPasswordBox3 = view.findViewById(R.id.et_3);
                                    payPasswordBox4 = view.findViewById(R.id.et_4);
                                    payPasswordBox5 = view.findViewById(R.id.et_5);
                                    payPasswordBox6 = view.findViewById(R.id.et_6);
                                    TextView wangjimima=view.findViewById(R.id.tv_wangjimima);
                                    LinearLayout ll1 = view.findViewById(R.id.ll_1);
                                    LinearLayout ll2 = view.findViewById(R.id.ll_2);
                                    LinearLayout ll3 = view.findViewById(R.id.ll_3);
                                    LinearLayout ll4 = view.findViewById(R.id.ll_4);
                                    LinearLayout ll5 = view.findViewById(R.id.ll_5);
                                    LinearLayout ll6 = view.findViewById(R.id.ll_6);
                                    LinearLayout ll7 = view.findViewById(R.id.ll_7);
                                    LinearLayout ll8 = view.findViewById(R.id.ll_8);
                                    LinearLayout ll9 = view.findViewById(R.id.ll_9);
                                    LinearLayout ll10 = view.findViewById(R.id.ll_10);
                                    LinearLayout ll11 = view.findViewById(R.id.ll_11);
                                    LinearLayout ll12 = view.findViewById(R.id.ll_12);


                                    close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });

                                    // Opens ResetPasswordActivity on top while the keypad dialog
                                    // stays open.
                                    wangjimima.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //点击进入忘记提现密码的页面
                                            Intent intent=new Intent(DaijinquanZhuanmaiActivity.this, ResetPasswordActivity.class);
                                            startActivity(intent);
                                        }
                                    });

                                    // ll1 to ll9 append their digit and ll11 appends "0". Each
                                    // then redraws the boxes, and the sixth digit schedules the
                                    // submit.
                                    ll1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            payPassword += "1";
                                            refreshPasswordBoxes();
                                        }
                                    });
                                    ll2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            payPassword += "2";
                                            refreshPasswordBoxes();
                                        }
                                    });
                                    ll3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            payPassword += "3";
                                            refreshPasswordBoxes();
                                        }
                                    });
                                    ll4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            payPassword += "4";
                                            refreshPasswordBoxes();
                                        }
                                    });
                                    ll5.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            payPassword += "5";
                                            refreshPasswordBoxes();
                                        }
                                    });
                                    ll6.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            payPassword += "6";
                                            refreshPasswordBoxes();
                                        }
                                    });
                                    ll7.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            payPassword += "7";
                                            refreshPasswordBoxes();
                                        }
                                    });
                                    ll8.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            payPassword += "8";
                                            refreshPasswordBoxes();
                                        }
                                    });
                                    ll9.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            payPassword += "9";
                                            refreshPasswordBoxes();
                                        }
                                    });
                                    ll10.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                    ll11.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            payPassword += "0";
                                            refreshPasswordBoxes();
                                        }
                                    });
                                    // Removes the last digit and redraws; it does nothing when
                                    // nothing has been typed.
                                    ll12.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (payPassword.length() > 0) {
                                                payPassword = payPassword.substring(0, payPassword.length() - 1);
                                                refreshPasswordBoxes();
                                            }
                                        }
                                    });
                                }
                            });
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A single spinner covers all three startup requests; handleMessage hides it on the first
        // reply of any kind.
        AppUtils.showLoading(this);
        // The three requests run concurrently and may reply in any order; each what code updates
        // only its own part of the screen.
        loadVoucher();
        loadBankCards();
        // At startup the box is empty, so the amount sent is "0" and the 203 reply only fills the
        // fee-rate and free-count labels.
        calculateFee();
    }
    /**
     * Dispatches clicks by view id; any exception thrown while handling a click is printed and the
     * click does nothing further.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    // Returns result code 3 with an empty Intent before closing.
                    setResult(3, new Intent());
                    finish();
                    break;
                case R.id.tv_mingxi:
                    //跳转到代金券明细页面
                    Intent intent2=new Intent(DaijinquanZhuanmaiActivity.this,DaijinquanMingxiActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.ll_bank:
                    // With cards loaded, opens a full-screen picker of bankCards, sized like the
                    // other dialogs. Without cards, it opens the add-card screen and finishes this
                    // one, so the amount typed here is lost.
                    if (hasBankCard) {
                        dialog = new Dialog(DaijinquanZhuanmaiActivity.this, R.style.FullScreenDialog);
                        dialog.show();
                        View view2 = View.inflate(DaijinquanZhuanmaiActivity.this, R.layout.dialog_daijinquan_zhuanmai, null);
                        Display display = getWindowManager().getDefaultDisplay();
                        int screenWidth = display.getWidth();
                        int screenHeight = display.getHeight();

                        try {
                            //通过反射读取屏幕的真实高度
                            Field field = Class.forName("android.view.Display").getDeclaredField("mTempMetrics");
                            field.setAccessible(true);
                            DisplayMetrics metrics = (DisplayMetrics) field.get(display);
                            screenHeight = metrics.heightPixels;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int statusBarHeight2 = 0;
                        int resourceId = 0;
                        try {
                            //通过反射获取状态栏高度
                            Class<?> c = Class.forName("com.android.internal.R$dimen");
                            Object o = c.newInstance();
                            Field field = c.getField("status_bar_height");
                            resourceId = Integer.parseInt(field.get(o).toString());
                            statusBarHeight2 = getResources().getDimensionPixelSize(resourceId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, screenHeight - statusBarHeight2);
                        dialog.setContentView(view2, layoutParams);

                        ImageView close = view2.findViewById(R.id.iv_close);
                        RecyclerView recyclerView = view2.findViewById(R.id.rv_recyclerview);
                        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(DaijinquanZhuanmaiActivity.this);
                        recyclerView.addItemDecoration(new DividerItemDecoration(DaijinquanZhuanmaiActivity.this, DividerItemDecoration.VERTICAL));
                        recyclerView.setLayoutManager(linearLayoutManager);
                        // The adapter reads bankCards directly, so the picker shows the list from
                        // the most recent loadBankCards reply.
                        TransferDialogAdapter adapter=new TransferDialogAdapter();
                        recyclerView.setAdapter(adapter);

                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        Intent intent = new Intent(this, YinhangkaTianjiaActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case R.id.tv_quanbutixian:
                    // Filling the box with the full amount runs the watcher, which enables submit
                    // if a card is loaded and the amount is nonzero.
                    moneyInput.setText(canUseAmount);
                    break;
                case R.id.btn_tijiao:
                    // Submitting only asks for the fee. The confirmation dialog appears from the
                    // 203 reply, and only if the box still holds the amount that was sent.
                    calculateFee();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each filled box shows its position number, "1" to "6", not the digit typed, so the screen
     * shows how many digits are entered but not which. Past six, the default case leaves the boxes
     * as they are.
     */
    public void refreshPasswordBoxes() {
        switch (payPassword.length()) {
            case 0:
                payPasswordBox1.setText("");
                payPasswordBox2.setText("");
                payPasswordBox3.setText("");
                payPasswordBox4.setText("");
                payPasswordBox5.setText("");
                payPasswordBox6.setText("");
                break;
            case 1:
                payPasswordBox1.setText("1");
                payPasswordBox2.setText("");
                payPasswordBox3.setText("");
                payPasswordBox4.setText("");
                payPasswordBox5.setText("");
                payPasswordBox6.setText("");
                break;
            case 2:
                payPasswordBox1.setText("1");
                payPasswordBox2.setText("2");
                payPasswordBox3.setText("");
                payPasswordBox4.setText("");
                payPasswordBox5.setText("");
                payPasswordBox6.setText("");
                break;
            case 3:
                payPasswordBox1.setText("1");
                payPasswordBox2.setText("2");
                payPasswordBox3.setText("3");
                payPasswordBox4.setText("");
                payPasswordBox5.setText("");
                payPasswordBox6.setText("");
                break;
            case 4:
                payPasswordBox1.setText("1");
                payPasswordBox2.setText("2");
                payPasswordBox3.setText("3");
                payPasswordBox4.setText("4");
                payPasswordBox5.setText("");
                payPasswordBox6.setText("");
                break;
            case 5:
                payPasswordBox1.setText("1");
                payPasswordBox2.setText("2");
                payPasswordBox3.setText("3");
                payPasswordBox4.setText("4");
                payPasswordBox5.setText("5");
                payPasswordBox6.setText("");
                break;
            case 6:
                payPasswordBox1.setText("1");
                payPasswordBox2.setText("2");
                payPasswordBox3.setText("3");
                payPasswordBox4.setText("4");
                payPasswordBox5.setText("5");
                payPasswordBox6.setText("6");
                // Only this case schedules the submit, replacing any earlier pending one, and it
                // sends the six digits held at this moment. The 500 ms delay lets the sixth box
                // show before the dialog closes. Longer entries fall to default and change
                // nothing on screen.
                final String enteredPassword = payPassword;
                if (pendingSubmit != null) {
                    // Drops a submit still waiting from an earlier time the length reached six, so
                    // one password entry never sends twice.
                    handler.removeCallbacks(pendingSubmit);
                }
                pendingSubmit = new Runnable() {
                    @Override
                    public void run() {
                        // Restores the six captured digits in case more were appended or deleted
                        // during the delay.
                        payPassword = enteredPassword;
                        submitWithdraw();
                        dialog.dismiss();
                    }
                };
                handler.postDelayed(pendingSubmit, 500);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        moneyInput.setText("");
        loadVoucher();
        loadBankCards();
        calculateFee();
    }

    //加载可用代金券
    public final void loadVoucher() {
        AsyncHttpClient client = HttpHelper.createClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://app.shopping.example/api/voucher", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                try {
                    if (responseObject.optInt("code") == 200) {
                        JSONObject data =responseObject.optJSONObject("data");
                        canUseAmount=data.optString("canUse");
                        Message message = Message.obtain();
                        message.what = 201;
                        handler.sendMessage(message);
                    } else {
                        if (responseObject.optInt("code") == 401) {
                            String message = responseObject.optString("message");
                            Message errMesage = Message.obtain();
                            errMesage.what = 401;
                            errMesage.obj = message;
                            handler.sendMessage(errMesage);
                        } else {
                            String message = responseObject.optString("message");
                            Message errMesage = Message.obtain();
                            errMesage.what = 500;
                            errMesage.obj = message;
                            handler.sendMessage(errMesage);
                        }
                    }
                } catch (Exception e) {
                    Message errMesage = Message.obtain();
                    errMesage.what = 500;
                    errMesage.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(errMesage);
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

    //加载银行卡列表
    public final void loadBankCards() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://app.shopping.example/api/user/bank", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                try {
                    if (responseObject.optInt("code") == 200) {
                        // Clears before refilling, so the list always matches the latest
                        // successful reply; a missing data array leaves it empty and still posts
                        // 200.
                        bankCards.clear();
                        JSONArray jsonArray =responseObject.optJSONArray("data");
                        if(jsonArray!=null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                BankCard bankCard = new BankCard();
                                bankCard.background = jsonObject.optString("background");
                                bankCard.icon = jsonObject.optString("icon");
                                bankCard.branch = jsonObject.optString("branch");
                                bankCard.cardType = jsonObject.optString("cardType");
                                bankCard.accountNo = jsonObject.optString("accountNo");
                                bankCard.singleLimit=jsonObject.optString("singleLimit");
                                bankCard.dayLimit=jsonObject.optString("dayLimit");
                                // Fields are read with optString, so missing keys become empty
                                // strings rather than throwing.
                                bankCard.id=jsonObject.optString("id");
                                bankCards.add(bankCard);
                            }
                        }
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else {
                        if (responseObject.optInt("code") == 401) {
                            String message = responseObject.optString("message");
                            Message errMesage = Message.obtain();
                            errMesage.what = 401;
                            errMesage.obj = message;
                            handler.sendMessage(errMesage);
                        } else {
                            String message = responseObject.optString("message");
                            Message errMesage = Message.obtain();
                            errMesage.what = 500;
                            errMesage.obj = message;
                            handler.sendMessage(errMesage);
                        }
                    }
                } catch (Exception e) {
                    Message errMesage = Message.obtain();
                    errMesage.what = 500;
                    errMesage.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(errMesage);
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

    //计算手续费的接口
    public final void calculateFee(){
        AsyncHttpClient client = HttpHelper.createClient();
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        // Sends "0" when HttpHelper.isEmpty reports the box blank.
        String money = HttpHelper.isEmpty(moneyInput) ? "0" : moneyInput.getText().toString().trim();
        params.add("money", money);
        client.post("https://app.shopping.example/api/money/fee/v2/calculate", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message =Message.obtain();
                message.what=404;
                message.obj="哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                try {
                    int code = responseObject.optInt("code");
                    if (code == 200) {
                        JSONObject jsonObject =responseObject.optJSONObject("data");
                        feeRate=jsonObject.optString("rate");
                        freeWithdrawCount=jsonObject.optString("count");
                        serviceFee=jsonObject.optString("fee");
                        Message message =Message.obtain();
                        message.what=203;
                        message.obj=money;
                        handler.sendMessage(message);
                    } else {
                        if(responseObject.optInt("code")== 401){
                            String message2=responseObject.optString("message");
                            Message message =Message.obtain();
                            message.what=401;
                            message.obj=message2;
                            handler.sendMessage(message);
                        }else{
                            String message2=responseObject.optString("message");
                            Message message =Message.obtain();
                            message.what=500;
                            message.obj=message2;
                            handler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {

                    Message message =Message.obtain();
                    message.what=500;
                    message.obj="哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message =Message.obtain();
                message.what=404;
                message.obj="哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    //提交转卖申请
    public final void submitWithdraw(){
        AsyncHttpClient client = HttpHelper.createClient();
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        HttpHelper.addText(moneyInput, params, "money");
        params.add("payPassword", payPassword);
        params.add("bankCardId", bankCardId);
        client.post("https://app.shopping.example/api/money/withdraw", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message =Message.obtain();
                message.what=404;
                message.obj="哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseObject) {
                try {
                    int code = responseObject.optInt("code");
                    if (code == 200) {
                        withdrawId =responseObject.optString("data");
                        Message message =Message.obtain();
                        message.what=202;
                        handler.sendMessage(message);
                    } else {
                        if(responseObject.optInt("code")== 401){
                            String message2=responseObject.optString("message");
                            Message message =Message.obtain();
                            message.what=401;
                            message.obj=message2;
                            handler.sendMessage(message);
                        }else{
                            String message2=responseObject.optString("message");
                            Message message =Message.obtain();
                            message.what=500;
                            message.obj=message2;
                            handler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Message message =Message.obtain();
                    message.what=500;
                    message.obj="哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message =Message.obtain();
                message.what=404;
                message.obj="哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    //银行卡列表适配器
    public class TransferDialogAdapter extends RecyclerView.Adapter {
        public DaijinquanZhuanmaiActivity activity = DaijinquanZhuanmaiActivity.this;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_daijinquan_zhuanmai, parent, false);
            return new BankCardViewHolder(view);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
            try {
                BankCard bankCard=bankCards.get(position);
                String name=bankCard.branch+bankCard.cardType+"（"+bankCard.accountNo.substring(bankCard.accountNo.lastIndexOf("*")+1)+"）";
                bankCardViewHolder.nameText.setText(name);
                Glide.with(DaijinquanZhuanmaiActivity.this).load(bankCard.icon).into(bankCardViewHolder.iconImage);
                // Row clicks go to SelectTransferItemClickListener, which receives this adapter,
                // the card and its built label.
                bankCardViewHolder.itemLayout.setOnClickListener(new SelectTransferItemClickListener(this,bankCard,name));
            } catch (Exception e) {
                // A card whose fields make the label throw leaves that row unbound instead of
                // failing the whole list.
                e.printStackTrace();
            }
        }
        @Override
        public int getItemCount() {
            // Reads the live list, so the count follows whatever loadBankCards last stored.
            return bankCards.size();
        }

        /**
         * Looks up the icon, name and clickable row container once per created row, for reuse in
         * onBindViewHolder.
         */
        public class BankCardViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconImage;//银行的图标
            public TextView nameText;//银行名称的文本控件
            public LinearLayout itemLayout;
            public BankCardViewHolder(@NonNull View itemView) {
                super(itemView);
                iconImage = itemView.findViewById(R.id.iv_img);
                nameText = itemView.findViewById(R.id.tv_name);
                itemLayout=itemView.findViewById(R.id.ll_item);
            }
        }
    }
}
