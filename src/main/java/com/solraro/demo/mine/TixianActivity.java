/*
 * Runs a withdrawal screen: it loads the user's bank cards and balance, checks the typed amount
 * against the balance, asks the server for a fee, collects a six-digit pay password and posts the
 * withdrawal. Each request method here stores what it received in fields and posts a numbered
 * message to one Handler. That handler's switch does the UI work on the main thread, so the
 * message codes are the contract between requests and screen. The steps chain through these codes:
 * 200 loads the balance (203), the withdraw button leads to 211 and submitWithdraw, and a 501
 * reply runs SMS authorization (501, 208, 209) and then contract signing in a web page (210).
 * Fields such as id, fee, payPassword, verifyCode and contractUrl are written by one step and read
 * by a later one, so the steps only work in that order.
 */
package com.solraro.demo.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.Web4Activity;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import com.bumptech.glide.Glide;
import app.entity.BankCard;
import app.callbacks.BankListResponseHandler;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class TixianActivity extends AppCompatActivity {
    // 验证码倒计时，离开页面时取消
    private CountDownTimer smsTimer;

    /**
     * Created in onCreate and so bound to the main thread's Looper. Every request callback in the
     * class reports here by setting what to a code and, for toasts, obj to a text, so any new
     * request should reuse the same codes.
     */
    public Handler handler;

    /**
     * Balance as text, first from the "money" intent extra and then replaced by loadMoneyInfo.
     * AmountTextWatcher runs Double.parseDouble on it at every edit, so it has to hold a plain
     * decimal number for the amount check to work.
     */
    public String money;
    /**
     * Fee percentage text shown with a "%" suffix; it comes from the intent first and later from
     * the money response.
     */
    public String rate;
    /**
     * Optional notice from the money response; case 203 shows the tip row only when this is
     * non-empty.
     */
    public String tip;

    public ImageView bg_img;
    public ImageView icon_img;
    public TextView bank_name;
    public TextView card_type;
    public TextView card_num;

    /**
     * Enabled and disabled only by AmountTextWatcher; clicking it is the start of the fee,
     * password and submit chain.
     */
    public Button btn_tixian;
    /**
     * Id of the card the money goes to. It is set from the first card in case 200 or from a picked
     * card in onActivityResult, and the withdraw click refuses to ask for a fee while it is empty.
     */
    public String id;

    /**
     * Sent by confirmWithdraw together with the code typed in the case-202 dialog.
     */
    public String orderNo;
    /**
     * First of the six one-character password boxes. All six fields are rebound each time case 211
     * inflates a new dialog, and BackspaceKeyListener clears them through these fields.
     */
    public EditText et_code1;

    /**
     * Signing page address taken from the data of a 200 reply to requestContract; case 210 hands
     * it to Web4Activity as the "url" extra.
     */
    public String contractUrl;

    /**
     * Holds only the SMS dialog built in case 501, so onActivityResult can close it on return from
     * the signing page or the card picker. The dialogs of cases 211 and 202 are locals with the
     * same name and are not reachable through this field.
     */
    public Dialog dialog;
    /**
     * Fee text from the data of the calculate reply; case 211 reformats it to two decimals for
     * display.
     */
    public String fee;
    public EditText et_code2;
    public EditText et_code3;
    public EditText et_code4;
    public EditText et_code5;
    public EditText et_code6;
    /**
     * SMS button of the case-501 dialog. It is kept as a field because the countdown that case 208
     * starts disables and relabels it.
     */
    public TextView tv_getcode;
    /**
     * The six password characters joined once the sixth box is filled; submitWithdraw sends it as
     * payPassword.
     */
    public String payPassword;
    /**
     * Trimmed code typed in the 501 or 202 dialog; authorizeUser or confirmWithdraw sends it as
     * "code".
     */
    public String verifyCode;

    public EditText et_money;

    /**
     * Case 200 shows only the first entry and hides the card row when the list is empty; this
     * class never adds to the list itself.
     */
    public ArrayList<BankCard> bankCardsList = new ArrayList<BankCard>();
    /**
     * Balance line, which AmountTextWatcher turns into a red warning when the amount exceeds
     * money.
     */
    public TextView tv_yue;

    /**
     * Extras of the card last picked through onActivityResult; they are kept after being copied
     * into the card views.
     */
    public String background;
    public String icon;
    public String branch;
    public String cardType;
    public String accountNo;

    /**
     * Filters the amount while it is typed and keeps the withdraw button and balance line in step
     * with it. The text fixes run in onTextChanged, and each setText there re-enters this watcher,
     * so afterTextChanged then judges the corrected text.
     */
    public class AmountTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //限制最多输入两位小数
            if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 2 + 1);
                et_money.setText(s);
                et_money.setSelection(s.length());
            }
            //如果首位输入“.”,自动补“0”
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                et_money.setText(s);
                et_money.setSelection(2);
            }
            //如果首位为0，则只能输入小数点
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    et_money.setText(s.subSequence(0, 1));
                    et_money.setSelection(1);
                    return;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field again rather than s, so it sees the text after any fix made in
            // onTextChanged.
            try {
                String amount = et_money.getText().toString().trim();
                if (!TextUtils.isEmpty(amount)) {
                    // The amount is rounded to two places HALF_UP before it is compared. Typing
                    // "0" gives "0.00", which equals 0, so the button is turned off.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    //保留小数点两位，RoundingMode.HALF_UP表示四舍五入
                    decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                    Number number = decimalFormat.parse(amount);
                    String formatStr = decimalFormat.format(number);               //返回格式化的字符串
                    // The button starts enabled, and each later check may only turn it off. This
                    // order means an amount must pass both the zero test and the balance test to
                    // stay enabled.
                    btn_tixian.setEnabled(true);
                    if (Double.parseDouble(formatStr) == 0) {
                        btn_tixian.setEnabled(false);
                    }
                    // Compared against the balance at the time of the edit. With money "100.00",
                    // typing "150" gives 150.00 > 100.0, so the line turns red and the button goes
                    // off; typing "80" restores the normal balance text.
                    if (Double.parseDouble(formatStr) > Double.parseDouble(money)) {
                        tv_yue.setText("金额已超过可提现余额");
                        tv_yue.setTextColor(getResources().getColor(R.color.colorRed));
                        btn_tixian.setEnabled(false);
                    } else {
                        tv_yue.setText("可提现余额:" + money + "元");
                        tv_yue.setTextColor(getResources().getColor(R.color.colorBlack5));
                    }
                } else {
                    // An empty field always disables the button, which is also what the clear in
                    // case 203 relies on.
                    btn_tixian.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads money and rate from the intent, binds the card and amount views, installs the amount
     * watcher and the message handler, then shows the loading indicator and asks for the bank card
     * list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        AppUtils.setStatusBar(TixianActivity.this, true, R.color.colorWhite);

        // If these extras are absent, the rate shows as "null%" and the balance check cannot parse
        // money until loadMoneyInfo replaces it.
        money = getIntent().getStringExtra("money");
        rate = getIntent().getStringExtra("rate");

        // Card row. It is also the click target that opens the card picker, and the handler
        // captures this local to show or hide it in case 200.
        ConstraintLayout cl_add = findViewById(R.id.cl_add);

        bg_img = findViewById(R.id.iv_bg);
        icon_img = findViewById(R.id.iv_img);
        bank_name = findViewById(R.id.tv_title);
        card_type = findViewById(R.id.tv_type);
        card_num = findViewById(R.id.tv_kahao);

        et_money = findViewById(R.id.et_money);
        tv_yue = findViewById(R.id.tv_yue);
        btn_tixian = findViewById(R.id.btn_tixian);
        TextView tv_tip = findViewById(R.id.tv_tip);
        LinearLayout ll_tip = findViewById(R.id.ll_tip);

        TextView tv_baifenbi = findViewById(R.id.tv_baifenbi);
        tv_baifenbi.setText(rate + "%");
        tv_yue.setText(HttpHelper.newBuilder("可提现余额:").append(money).append("元").toString());

        // A single watcher instance serves the field for the life of the screen; programmatic
        // setText calls in cases 203 and tv_quanbutixian also pass through it.
        et_money.addTextChangedListener(new AmountTextWatcher());

        // Every message first hides the loading indicator. An exception inside any case is printed
        // rather than thrown, leaving the screen as it was at that point.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AppUtils.hideLoading();

                    Intent login_intent;

                    switch (msg.what) {
                        // Card list loaded: the balance request starts first, then the first card
                        // is shown and its id becomes the withdrawal target.
                        case 200:
                            refreshMoney(TixianActivity.this);

                            // 填充银行卡信息
                            if (bankCardsList.size() > 0) {
                                BankCard card = bankCardsList.get(0);
                                Glide.with(getApplicationContext()).load(card.background).into(bg_img);
                                Glide.with(getApplicationContext()).load(card.icon).into(icon_img);
                                bank_name.setText(card.branch);
                                card_type.setText(card.cardType);
                                card_num.setText(card.accountNo);
                                id = card.id;
                                // Showing the row only when a card exists lets the user open the
                                // picker; with an empty list id stays unset, and the withdraw
                                // click then only toasts.
                                cl_add.setVisibility(View.VISIBLE);
                            } else {
                                cl_add.setVisibility(View.GONE);
                            }
                            break;
                        // Withdrawal accepted, from either submitWithdraw or confirmWithdraw. The
                        // balance is reloaded, and that reply posts 203, which clears the amount.
                        case 201:
                            AppUtils.showToast(TixianActivity.this, "已提交提现申请");

                            TixianActivity.refreshMoney(TixianActivity.this);
                            break;
                        // Balance loaded: balance and rate are redrawn from the fields. Clearing
                        // the amount re-runs the watcher with empty text, which disables the
                        // button until a new amount is typed.
                        case 203:
                            tv_yue.setText("可提现余额:" + money + "元");
                            tv_baifenbi.setText(rate + "%");
                            et_money.setText("");
                            if (!TextUtils.isEmpty(tip)) {
                                tv_tip.setText(tip);
                                ll_tip.setVisibility(View.VISIBLE);
                            } else {
                                ll_tip.setVisibility(View.GONE);
                            }
                            break;
                        case 208:
                            // SMS sent: a 60-second countdown that ticks every second keeps the
                            // button disabled. With 59999 ms left the label reads "59s后获取" because
                            // the division truncates, and onFinish re-enables the button. The
                            // timer is stored so that onDestroy can cancel it.
                            smsTimer = new CountDownTimer(60000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    tv_getcode.setEnabled(false);
                                    tv_getcode.setText(millisUntilFinished / 1000 + "s后获取");
                                    tv_getcode.setTextColor(getResources().getColor(R.color.colorBlack4));
                                }

                                public void onFinish() {
                                    tv_getcode.setEnabled(true);
                                    tv_getcode.setText("获取验证码");
                                    tv_getcode.setTextColor(getResources().getColor(R.color.colorBlue));
                                }
                            }.start();
                            break;
                        // Authorization passed, so the next step is the signing page request.
                        case 209:
                            // 请求签约
                            signContract(TixianActivity.this);
                            break;
                        // Opens the signing page with request code 2. When it returns,
                        // onActivityResult closes the SMS dialog that is still held in the field.
                        case 210:
                            Intent intent = new Intent(TixianActivity.this, Web4Activity.class);
                            intent.putExtra("url", contractUrl);
                            startActivityForResult(intent, 2);
                            break;
                        // Fee known: a full-screen dialog sized to the display's width and height
                        // shows the amount and fee and collects the six-character pay password.
                        case 211: {
                            //提现密码弹框
                            Dialog dialog = new Dialog(TixianActivity.this,
                                    R.style.FullScreenDialog);
                            //显示对话框
                            dialog.show();
                            View inflate = View.inflate(TixianActivity.this, R.layout.dialog_tixian, null);
                            //将布局设置给Dialog
                            Display display = getWindowManager().getDefaultDisplay();
                            int width = display.getWidth();
                            int height = display.getHeight();
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);

                            dialog.setContentView(inflate, params);
                            TextView tv_money = inflate.findViewById(R.id.tv_money);
                            TextView tv_fee_money = inflate.findViewById(R.id.tv_fee_money);
                            TextView tv_fee = inflate.findViewById(R.id.tv_fee);
                            ImageView imageView = inflate.findViewById(R.id.iv_close);

                            // The watchers and BackspaceKeyListener reach the boxes through these
                            // fields, so they always act on the boxes of the newest dialog.
                            et_code1 = inflate.findViewById(R.id.et_1);
                            et_code2 = inflate.findViewById(R.id.et_2);
                            et_code3 = inflate.findViewById(R.id.et_3);
                            et_code4 = inflate.findViewById(R.id.et_4);
                            et_code5 = inflate.findViewById(R.id.et_5);
                            et_code6 = inflate.findViewById(R.id.et_6);

                            // Both values are shown in "0.00" form with HALF_UP rounding, so an
                            // amount of "88.8" shows "88.80" and a fee of "1.5" shows "￥1.50".
                            DecimalFormat decimalFormat1 = new DecimalFormat("0.00");
                            //保留小数点两位，RoundingMode.HALF_UP表示四舍五入
                            decimalFormat1.setRoundingMode(RoundingMode.HALF_UP);
                            Number amount = decimalFormat1.parse(et_money.getText().toString().trim());
                            String amountStr = decimalFormat1.format(amount);               //返回格式化的字符串
                            tv_money.setText(amountStr);

                            Number feeNum = decimalFormat1.parse(fee);
                            String feeStr = decimalFormat1.format(feeNum);

                            tv_fee_money.setText("￥" + feeStr);

                            // 关闭 dialog
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //关闭对话框
                                    dialog.dismiss();
                                }
                            });

                            // 协同自动下一位输入
                            et_code1.setFocusable(true);
                            // Box 1 takes focus first, and each box moves focus on once it holds
                            // one character. If more than one character arrives, setText keeps the
                            // first, and that setText re-runs the watcher with length 1, which
                            // then moves focus on.
                            et_code1.setFocusableInTouchMode(true);
                            et_code1.requestFocus();
                            et_code1.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (s.length() == 1) {
                                        et_code2.setFocusable(true);
                                        et_code2.requestFocus();
                                    } else if (s.length() > 1) {
                                        et_code1.setText(s.subSequence(0, 1));
                                    }
                                }
                            });


                            // From box 2 on, a box that becomes empty also sends focus back to the
                            // box before it, so deleting walks backwards through the boxes.
                            et_code2.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (s.length() == 1) {
                                        et_code3.setFocusable(true);
                                        et_code3.requestFocus();
                                    } else if (s.length() > 1) {
                                        et_code2.setText(s.subSequence(0, 1));
                                    } else if (TextUtils.isEmpty(s)) {
                                        et_code1.setFocusable(true);
                                        et_code1.requestFocus();
                                    }
                                }
                            });

                            et_code3.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (s.length() == 1) {
                                        et_code4.setFocusable(true);
                                        et_code4.requestFocus();
                                    } else if (s.length() > 1) {
                                        et_code3.setText(s.subSequence(0, 1));
                                    } else if (TextUtils.isEmpty(s)) {
                                        et_code2.setFocusable(true);
                                        et_code2.requestFocus();
                                    }
                                }
                            });

                            et_code4.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (s.length() == 1) {
                                        et_code5.setFocusable(true);
                                        et_code5.requestFocus();
                                    } else if (s.length() > 1) {
                                        et_code4.setText(s.subSequence(0, 1));
                                    } else if (TextUtils.isEmpty(s)) {
                                        et_code3.setFocusable(true);
                                        et_code3.requestFocus();
                                    }
                                }
                            });

                            et_code5.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (s.length() == 1) {
                                        et_code6.setFocusable(true);
                                        et_code6.requestFocus();
                                    } else if (s.length() > 1) {
                                        et_code5.setText(s.subSequence(0, 1));
                                    } else if (TextUtils.isEmpty(s)) {
                                        et_code4.setFocusable(true);
                                        et_code4.requestFocus();
                                    }
                                }
                            });

                            et_code6.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Only the sixth box submits, and only when boxes 1 to 5 are
                                    // all filled. If one of them is still empty, filling box 6
                                    // does nothing further.
                                    if (s.length() == 1) {
                                        if (!HttpHelper.isEmpty(et_code1) && !HttpHelper.isEmpty(et_code2)
                                                && !HttpHelper.isEmpty(et_code3) && !HttpHelper.isEmpty(et_code4)
                                                && !HttpHelper.isEmpty(et_code5)) {
                                            StringBuilder stringBuilder = new StringBuilder();
                                            HttpHelper.appendText(et_code1, stringBuilder);
                                            HttpHelper.appendText(et_code2, stringBuilder);
                                            HttpHelper.appendText(et_code3, stringBuilder);
                                            HttpHelper.appendText(et_code4, stringBuilder);
                                            HttpHelper.appendText(et_code5, stringBuilder);
                                            // Boxes 1 to 5 go through HttpHelper.appendText in
                                            // order, and box 6's text is appended last, giving
                                            // payPassword in box order.
                                            payPassword = stringBuilder.append(et_code6.getText().toString()).toString();
                                            submitWithdraw();
                                            // The dialog closes as soon as the request is sent;
                                            // the reply arrives later as 201, 401, 501, 500 or
                                            // 404.
                                            dialog.dismiss();
                                        }
                                    } else if (s.length() > 1) {
                                        et_code6.setText(s.subSequence(0, 1));
                                    } else if (TextUtils.isEmpty(s)) {
                                        et_code5.setFocusable(true);
                                        et_code5.requestFocus();
                                    }
                                }
                            });

                            //为了控制删除键
                            et_code2.setOnKeyListener(new BackspaceKeyListener());
                            et_code3.setOnKeyListener(new BackspaceKeyListener());
                            et_code4.setOnKeyListener(new BackspaceKeyListener());
                            et_code5.setOnKeyListener(new BackspaceKeyListener());
                            et_code6.setOnKeyListener(new BackspaceKeyListener());
                            break;
                        }
                        // The server asked for SMS authorization (code 501 from submitWithdraw).
                        // The code dialog is stored in the dialog field so that onActivityResult
                        // can close it.
                        case 501: {
                            dialog = new Dialog(TixianActivity.this,
                                    R.style.FullScreenDialog);
                            //显示对话框
                            dialog.show();
                            View inflate1 = View.inflate(TixianActivity.this, R.layout.dialog_zhifu, null);
                            //将布局设置给Dialog
                            Display display1 = getWindowManager().getDefaultDisplay();
                            int width1 = display1.getWidth();
                            int height1 = display1.getHeight();
                            ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(width1, height1);

                            dialog.setContentView(inflate1, params1);

                            TextView tv_phone = inflate1.findViewById(R.id.tv_phone);
                            EditText et_code = inflate1.findViewById(R.id.et_code);
                            // Stored in the field so that the countdown from case 208 can update
                            // this button while the dialog is open.
                            tv_getcode = inflate1.findViewById(R.id.tv_getcode);
                            TextView tv_quxiao = inflate1.findViewById(R.id.tv_quxiao);
                            TextView tv_queding = inflate1.findViewById(R.id.tv_queding);

                            // The phone number comes from the "solraro" preferences. When absent it
                            // is "", and that is passed as is to maskPhone.
                            SharedPreferences sp = getSharedPreferences("solraro", Context.MODE_PRIVATE);
                            String mobile = sp.getString("mobile", "");
                            String s_mobile = AppUtils.maskPhone(mobile);
                            tv_phone.setText(s_mobile);

                            // 重新获取验证码
                            tv_getcode.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sendCertificationSms(TixianActivity.this);
                                }
                            });

                            // 确定 dialog
                            tv_queding.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // An empty code only toasts and keeps the dialog open.
                                    // Otherwise authorizeUser sends it and the dialog closes at
                                    // once; a 200 or 508 reply moves on to signing via 209.
                                    verifyCode = et_code.getText().toString().trim();
                                    if (TextUtils.isEmpty(verifyCode)) {
                                        AppUtils.showToast(TixianActivity.this, "请输入验证码");
                                    } else {
                                        authorizeUser();

                                        dialog.dismiss();
                                    }
                                }
                            });

                            // 关闭 dialog
                            tv_quxiao.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            break;
                        }
                        // Code dialog for confirmWithdraw, which sends orderNo with the typed
                        // code; a 200 reply also ends in 201.
                        case 202: {
                            Dialog dialog = new Dialog(TixianActivity.this,
                                    R.style.FullScreenDialog);
                            //显示对话框
                            dialog.show();
                            View inflate2 = View.inflate(TixianActivity.this, R.layout.dialog_tixian2, null);
                            //将布局设置给Dialog
                            Display display2 = getWindowManager().getDefaultDisplay();
                            int width2 = display2.getWidth();
                            int height2 = display2.getHeight();
                            ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(width2, height2);

                            dialog.setContentView(inflate2, params2);

                            EditText et_code = inflate2.findViewById(R.id.et_code);

                            TextView tv_quxiao1 = inflate2.findViewById(R.id.tv_quxiao);
                            TextView tv_queding1 = inflate2.findViewById(R.id.tv_queding);

                            // 确定 dialog
                            tv_queding1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    verifyCode = et_code.getText().toString().trim();
                                    if (TextUtils.isEmpty(verifyCode)) {
                                        AppUtils.showToast(TixianActivity.this, "请输入验证码");
                                    } else {
                                        confirmWithdraw();
                                        dialog.dismiss();
                                    }
                                }
                            });

                            // 关闭 dialog
                            tv_quxiao1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            break;
                        }
                        // The session has expired: the login screen opens, and this activity is
                        // not finished here.
                        case 401:
                            AppUtils.showToast(TixianActivity.this, "登录信息已失效，请重新登录");

                            // 跳转到登陆
                            login_intent = new Intent(TixianActivity.this,
                                    LoginActivity.class);
                            startActivity(login_intent);
                            break;

                        // A 404 message carries the fixed timeout text posted by an onFailure. A
                        // 500 message carries either the server message or that same text after an
                        // exception in onSuccess.
                        case 404:
                            AppUtils.showToast(TixianActivity.this, msg.obj.toString());
                            break;

                        case 500:
                            AppUtils.showToast(TixianActivity.this, msg.obj.toString());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The indicator stays up until the first message arrives, since every message hides it.
        // refreshToken runs before AppUtils.token is read for the header.
        AppUtils.showLoading(this);
        AppUtils.refreshToken();

        final AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        // The card list is fetched by GET with the token header. BankListResponseHandler receives
        // this activity, and case 200 afterwards reads bankCardsList.
        client.get("https://app.shop.example/api/user/bank", null, new BankListResponseHandler(TixianActivity.this));
    }

    /**
     * These static helpers are used by the handler; each one only calls the matching instance
     * request on the given activity.
     */
    public static void signContract(TixianActivity context) {
        context.requestContract();
    }

    public static void sendCertificationSms(TixianActivity context) {
        context.requestCertificationSms();
    }

    public static void refreshMoney(TixianActivity context) {
        context.loadMoneyInfo();
    }

    /**
     * Click entry for the screen's views, dispatched by view id; any exception is printed.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.tv_quanbutixian:
                    // Fills in the whole balance; the amount watcher then rounds and checks it the
                    // same way as typed text.
                    et_money.setText(money);
                    break;
                case R.id.btn_tixian:
                    // The fee request needs a card id. The amount itself was already checked by
                    // the watcher when it enabled this button.
                    if (!TextUtils.isEmpty(id)) {
                        calculateFee();
                    } else {
                        AppUtils.showToast(TixianActivity.this, "未加载到银行卡信息");
                    }
                    break;
                case R.id.cl_add:
                    // Opens the card picker with request code 3; its reply is read in
                    // onActivityResult.
                    Intent intent = new Intent(TixianActivity.this, YinhangkaActivity.class);
                    intent.putExtra("title", "选择银行卡");
                    startActivityForResult(intent, 3);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches balance, rate and tip. A 200 reply stores the three fields and posts 203; 401 posts
     * 401; any other code posts 500 with the server message. If the data object is missing, the
     * reads throw inside onSuccess, which is reported as 500 with the timeout text.
     */
    public final void loadMoneyInfo() {
        final AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        // GET with the token as a header. The POST requests below build their client and params
        // through HttpHelper instead.
        client.get("https://app.shop.example/api/money", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        money = data.optString("money");
                        rate = data.optString("rate");
                        tip = data.optString("tip");

                        // The fields are written before 203 is posted, so case 203 reads the new
                        // values.
                        Message msg = Message.obtain();
                        msg.what = 203;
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

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);

            }
        });
    }

    // 申请提交
    public final void submitWithdraw() {
        // Posts card id, amount and pay password. A 200 reply posts 201; 401 posts 401; 501 means
        // SMS authorization is needed and opens that dialog; other codes post 500.
        AsyncHttpClient client = HttpHelper.createClient();
        // HttpHelper.createParams is given the client and the token; the params it returns are
        // then extended with the withdrawal fields.
        RequestParams requestParams = HttpHelper.createParams(client, "token", AppUtils.token);
        // id was checked to be non-empty by the withdraw click that started this chain.
        requestParams.add("bankCardId", id);
        HttpHelper.addText(et_money, requestParams, "money");
        requestParams.add("payPassword", payPassword);
        // 提交提现储存记录
        client.post("https://app.shop.example/api/money/withdraw", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        Message msg = Message.obtain();
                        msg.what = 201;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        // Code 501 carries no text, because case 501 opens a dialog instead of a
                        // toast.
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 501) {
                        //请求短信验证码
                        Message msg = Message.obtain();
                        msg.what = 501;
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

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);

            }
        });
    }

    //添加提现记录
    public final void confirmWithdraw() {
        // Posts orderNo with the SMS code. A 200 reply posts 201, the same as a direct withdrawal;
        // 401 posts 401; others post 500.
        AsyncHttpClient client = HttpHelper.createClient();
        RequestParams requestParams = HttpHelper.createParams(client, "token", AppUtils.token);
        requestParams.add("orderNo", orderNo);
        requestParams.add("code", verifyCode);
        client.post("https://app.shop.example/api/money/confirmWithdraw", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        Message msg = Message.obtain();
                        msg.what = 201;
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

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);

            }
        });
    }

    // 请求签约
    public final void requestContract() {
        // Asks for a signing page, sending only the token header and no body. On 200 the address
        // in data is stored in contractUrl before 210 is posted, so case 210 reads it already set.
        AsyncHttpClient client = HttpHelper.createClient();
        client.addHeader("token", AppUtils.token);
        client.post("https://app.shop.example/api/user/signContract", null, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        contractUrl = response.optString("data");

                        Message msg = Message.obtain();
                        msg.what = 210;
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

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);

            }
        });
    }

    // 请求短信验码
    public final void requestCertificationSms() {
        // Asks the server to send the SMS code. Only a 200 reply posts 208 and so starts the
        // countdown.
        AsyncHttpClient client = HttpHelper.createClient();
        client.addHeader("token", AppUtils.token);
        client.post("https://app.shop.example/api/user/sendKaKaCertificationSms", null, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        Message msg = Message.obtain();
                        //短信验证码获取成功，获取验证码显示冷却时间
                        msg.what = 208;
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

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);

            }
        });
    }

    // 提交短信验证码授权
    public final void authorizeUser() {
        // Posts the SMS code typed in the 501 dialog. A 508 reply is treated like 200, and both
        // post 209 to continue to contract signing.
        AsyncHttpClient client = HttpHelper.createClient();
        RequestParams requestParams = HttpHelper.createParams(client, "token", AppUtils.token);
        // 验证码参数
        requestParams.add("code", verifyCode);

        client.post("https://app.shop.example/api/user/userAuthorize", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200 || response.optInt("code") == 508) {
                        Message msg = Message.obtain();
                        msg.what = 209;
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

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);

            }
        });
    }

    // 计算提现手续费
    public final void calculateFee() {
        // Sends the trimmed amount as typed, not its "0.00" form. A 200 or 508 reply stores data
        // as fee and posts 211, which opens the password dialog.
        AsyncHttpClient client = HttpHelper.createClient();
        RequestParams requestParams = HttpHelper.createParams(client, "token", AppUtils.token);
        requestParams.add("money", et_money.getText().toString().trim());
        client.post("https://app.shop.example/api/money/fee/calculate", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200 || response.optInt("code") == 508) {

                        // fee must be stored before 211 is posted, because case 211 parses it
                        // while building the dialog.
                        fee = response.optString("data");

                        Message msg = Message.obtain();
                        msg.what = 211;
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

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);

            }
        });
    }

    /**
     * Handles both the signing page (request 2) and the card picker (request 3). Only resultCode 1
     * is read, whatever the request code, and its extras replace the shown card and id. A null
     * data makes the reads throw, which is printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1) {
            try {
                background = data.getStringExtra("background");
                icon = data.getStringExtra("icon");
                branch = data.getStringExtra("branch");
                cardType = data.getStringExtra("cardType");
                accountNo = data.getStringExtra("accountNo");
                id = data.getStringExtra("id");

                //加载卡芙版图片
                Glide.with(getApplicationContext()).load(background).into(bg_img);
                //加载银行图标
                Glide.with(getApplicationContext()).load(icon).into(icon_img);
                //加载银行名称
                bank_name.setText(branch);
                //加载卡类型
                card_type.setText(cardType);
                //加载卡号
                card_num.setText(accountNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs for every result, closing the SMS dialog if one has ever been built.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Listener to the backspace event of the soft keyboard.
     *
     */
    public class BackspaceKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // On key-up of delete in boxes 2 to 6, all six boxes are cleared and focus returns to
            // box 1. Clearing boxes 2 to 6 fires their watchers, each moving focus one box back,
            // so the final requestFocus on box 1 has to come last to take effect.
            if (event.getAction() == KeyEvent.ACTION_UP
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL) { // 监听到抬起del 键
                et_code1.setText("");
                et_code2.setText("");
                et_code3.setText("");
                et_code4.setText("");
                et_code5.setText("");
                et_code6.setText("");

                et_code1.setFocusable(true);
                et_code1.requestFocus();

                // Returning false leaves the key event unconsumed, so the box still processes the
                // delete itself.
                return false;
            }

            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown last started by case 208, so its ticks stop touching the dialog's
        // button after the screen is gone.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }
}
