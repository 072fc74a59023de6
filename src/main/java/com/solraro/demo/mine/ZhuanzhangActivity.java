/*
 * Lets the user send money to a phone number from the balance passed in the starting intent's
 * "money" extra. onCreate requests the contact list, and text watchers keep the amount to two
 * decimals and enable submit only for a valid amount within balance. Submitting opens a
 * full-screen keypad dialog that builds a six-digit payPassword and posts the transfer. The
 * transfer callbacks update no views themselves; they send a Message whose what code (200, 201,
 * 401, 404, 500) the handler built in onCreate turns into UI actions. payPassword, transferId and
 * contactPhones are shared between the callbacks, the keypad and the handler, and each must be set
 * before the matching message is handled.
 */
package com.solraro.demo.mine;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import app.callbacks.ZhuanzhangResponseHandler;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class ZhuanzhangActivity extends AppCompatActivity {

    // 最大可转账余额
    public String balance;
    // 手机号输入框
    public AutoCompleteTextView phoneInput;
    // 金额输入框
    public EditText moneyInput;
    // 可转账余额显示
    public TextView balanceText;
    // 提交按钮
    public Button submitButton;

    // 交易密码弹窗
    public Dialog passwordDialog;
    // 交易密码输入框
    public EditText passwordBox1, passwordBox2, passwordBox3, passwordBox4, passwordBox5, passwordBox6;
    // 记录密码字符串
    public String payPassword = "";
    // 记录转账id
    public String transferId;

    // 联系人列表
    public ArrayList<String> contactPhones = new ArrayList<>();

    /**
     * Assigned in onCreate before the contact request is sent. Built with the no-argument
     * constructor on the thread running onCreate, so its cases run on the main thread where views
     * may be touched.
     */
    public Handler handler;

    /**
     * Reads the balance and wires one watcher class to both inputs. It then builds the message
     * handler and, last, shows a loading indicator and requests the contact list with the stored
     * token as a header.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zhuanzhang);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        // 可转账余额
        balance = getIntent().getStringExtra("money");

        phoneInput = findViewById(R.id.actv_phone);
        moneyInput = findViewById(R.id.et_money);
        balanceText = findViewById(R.id.tv_money);
        submitButton = findViewById(R.id.btn_tijiao);

        // 显示可用余额
        balanceText.setText(HttpHelper.newBuilder("可转账余额:").append(balance).append("元").toString());
        // 监听输入框变化
        phoneInput.addTextChangedListener(new AmountTextWatcher());
        // The phone field gets a watcher as well, so that editing the phone also re-evaluates the
        // submit button; onTextChanged filters it out by reference.
        moneyInput.addTextChangedListener(new AmountTextWatcher());

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                try {

                    // Hidden for every message code, including codes the switch does not handle,
                    // so the loading indicator shown in onCreate closes on the first message.
                    AppUtils.hideLoading();

                    switch (msg.what) {

                        // 转账成功，跳转转账详情页
                        case 201:

                            // transferId was stored by submitTransfer before message 201 was sent.
                            // The detail screen receives it with isFinish set, and this screen
                            // then finishes.
                            Intent intent = new Intent(ZhuanzhangActivity.this, KeyongXiangqingActivity.class);
                            intent.putExtra("id", transferId);
                            intent.putExtra("isFinish", true);
                            startActivity(intent);
                            finish();

                            break;

                        // 登录信息已失效，请重新登录
                        case 401:

                            AppUtils.showToast(ZhuanzhangActivity.this, "登录信息已失效，请重新登录");

                            // Login is opened on top without calling finish, so this screen stays
                            // in the back stack.
                            Intent intent401 = new Intent(ZhuanzhangActivity.this, LoginActivity.class);
                            startActivity(intent401);

                            break;

                        // 获取联系人列表
                        case 200:

                            // Copies contactPhones as it is when message 200 arrives; entries
                            // added to the list later do not reach this adapter.
                            String[] contactsArray = new String[contactPhones.size()];
                            contactPhones.toArray(contactsArray);

                            // 初始化适配器
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                                    ZhuanzhangActivity.this, android.R.layout.simple_dropdown_item_1line, contactsArray);

                            phoneInput.setAdapter(arrayAdapter);
                            // The drop-down is capped at 350 pixels and opens after one typed
                            // character; the focus listener below also opens it with no text
                            // typed.
                            phoneInput.setDropDownHeight(350);
                            phoneInput.setThreshold(1);

                            // 设置焦点变化时显示下拉列表
                            phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean b) {
                                    // The cast holds only because this listener is attached to
                                    // phoneInput.
                                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) view;
                                    // 输入框获取焦点时展开下拉列表
                                    if (b)
                                        autoCompleteTextView.showDropDown();
                                }
                            });

                            break;

                        // 请求失败
                        case 404:

                            // Codes 404 and 500 both carry their text in msg.obj. 404 comes from
                            // transport failures; 500 comes from a failure reported by the server
                            // or from an unreadable success body.
                            AppUtils.showToast(ZhuanzhangActivity.this, msg.obj.toString());

                            break;

                        // 请求转账失败，自定义错误提示
                        case 500:

                            AppUtils.showToast(ZhuanzhangActivity.this, msg.obj.toString());

                            break;

                    }

                } catch (Exception e) {
                    // Any exception inside a case, such as a null msg.obj, is printed and the
                    // message is dropped.
                    e.printStackTrace();
                }

            }

        };

        AppUtils.showLoading(ZhuanzhangActivity.this);

        // 调用联系人列表接口
        AsyncHttpClient client = new AsyncHttpClient();

        // 添加请求头
        client.addHeader("token", AppUtils.token);

        // 发送请求
        client.get("https://service.example/api/money/transfer/contact", null, new ZhuanzhangResponseHandler(this));

    }

    /**
     * @检测输入框变化
     */
    public class AmountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Normalizes the amount while it is typed: at most two decimals, a lone dot becomes "0.",
         * and a leading zero may only be followed by a dot. Each setText here fires this watcher
         * again with the new text.
         */
        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            // Reference comparison: for the phone field s is a different Editable, so only the
            // money field is normalized.
            if (s != moneyInput.getText()) return;

            if (s.toString().contains(".")) {
                // Example: "12.345" has length 6 and its dot at index 2, so 6-1-2=3 digits follow
                // the dot. It is cut to subSequence(0,5) = "12.34" and the cursor is moved to the
                // end.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                    moneyInput.setText(s);
                    moneyInput.setSelection(s.length());
                }
            }

            // Example: a text of just "." becomes "0.", with the cursor placed at index 2, after
            // the dot.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                moneyInput.setText(s);
                moneyInput.setSelection(2);
            }

            // Example: "05" starts with 0 and its second character is not a dot, so the field is
            // reduced to "0"; "0.5" passes unchanged.
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    moneyInput.setText(s.subSequence(0, 1));
                    moneyInput.setSelection(1);
                    return;
                }
            }

        }

        /**
         * Runs for both fields, so a change to either one recomputes whether submit is enabled and
         * whether the over-balance warning shows.
         */
        @Override
        public void afterTextChanged(Editable editable) {

            try {

                String amountString = moneyInput.getText().toString().trim();

                DecimalFormat decimalFormat= new DecimalFormat("0.00");
                decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                // Round-trips the text through the "0.00" pattern with HALF_UP, so "3.5" gives
                // "3.50". An empty or non-numeric text makes parse throw, and the catch leaves the
                // button and label as they were.
                String amount = decimalFormat.format(decimalFormat.parse(amountString));

                // Enabled only for a non-blank phone and a non-blank amount that is not zero after
                // rounding, so "0.00" keeps the button disabled.
                if (!TextUtils.isEmpty(phoneInput.getText().toString().trim())
                        && !TextUtils.isEmpty(moneyInput.getText().toString().trim())
                        && Double.parseDouble(amount) != 0)
                    submitButton.setEnabled(true);
                else
                    submitButton.setEnabled(false);

                // Checked after the enable step, so an amount above balance disables the button
                // even when the step above enabled it. Example: balance "100" and amount "100.01"
                // show the red warning. A null balance throws here and is caught.
                if (Double.parseDouble(amount) > Double.parseDouble(balance)) {

                    balanceText.setText("金额已超过可转账余额");
                    balanceText.setTextColor(getResources().getColor(R.color.colorRed));
                    submitButton.setEnabled(false);

                } else {

                    balanceText.setText("可转账余额:" + balance + "元");
                    balanceText.setTextColor(getResources().getColor(R.color.colorBlack5));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * @转账输入密码逻辑
     */
    public void refreshPasswordBoxes() {

        // Fills one box per entered digit with its position number, not the digit pressed. A
        // length above 6 matches no case and leaves the boxes as they are.
        switch (payPassword.length()) {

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

                // 提交转账接口
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked because a digit may be deleted or the dialog closed during
                        // the 500 ms delay. If a sixth digit is deleted and retyped in that time,
                        // two runnables are queued: the first submits and dismisses, and the
                        // second finds the dialog hidden and returns.
                        if (payPassword.length() != 6 || !passwordDialog.isShowing()) return;
                        // 提交转账并关闭弹窗
                        submitTransfer();
                        // submitTransfer only starts the request, so the dialog closes before any
                        // response arrives.
                        passwordDialog.dismiss();
                    }
                }, 500);

                break;

        }

    }

    /**
     * @提交转账
     */
    public final void submitTransfer() {

        // Sends the trimmed recipient phone, the money field and the typed password. Each outcome
        // is reported to the handler as a Message, and no view is updated here.
        AsyncHttpClient client = HttpHelper.createClient();

        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);

        params.add("toPhone", phoneInput.getText().toString().trim());
        HttpHelper.addText(moneyInput, params, "money");
        params.add("payPassword", payPassword);

        client.post("https://service.example/api/money/transfer", params, new JsonHttpResponseHandler() {

            // Both onFailure overloads send code 404 with the same text, whether the error body
            // came as plain text or as JSON.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                super.onFailure(statusCode, headers, responseString, throwable);

                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Server code 200 becomes message 201, server code 401 becomes 401, and any other
                // code becomes 500 carrying the server's message. optInt returns 0 when the code
                // is missing, which falls into the 500 branch.
                try {

                    // 转账成功
                    if (response.optInt("code") == 200) {

                        // 记录转账ID，供详情页使用
                        JSONObject data = response.optJSONObject("data");
                        // Stored before 201 is sent because the handler reads transferId when it
                        // builds the detail intent. A missing data object throws here, and the
                        // catch turns it into a 500 message.
                        transferId = data.optString("id");

                        Message message = Message.obtain();
                        message.what = 201;
                        handler.sendMessage(message);

                    }

                    // 登录信息失效
                    else if (response.optInt("code") == 401) {

                        String data = response.optString("message");

                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = data;
                        handler.sendMessage(message);

                    }

                    // 转账失败
                    else {

                        String data = response.optString("message");

                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = data;
                        handler.sendMessage(message);

                    }

                } catch (Exception e) {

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

    /**
     * @所有点击逻辑
     */
    public void onclick(View v) {

        try {

            switch (v.getId()) {

                // 返回
                case R.id.tv_return:

                    finish();

                    break;

                // 全部金额转账
                case R.id.tv_quanbuzhuanzhang:

                    // Puts the full balance into the field; the watchers then normalize and
                    // validate it like typed text.
                    moneyInput.setText(balance);

                    break;

                // 确认转账，输入交易密码
                case R.id.btn_tijiao:

                    // Cleared on every open so that digits from an earlier dialog are not carried
                    // over; each click also builds a new dialog and new box views for
                    // refreshPasswordBoxes.
                    payPassword = "";

                    passwordDialog = new Dialog(ZhuanzhangActivity.this, R.style.FullScreenDialog);
                    // Shown before its content is set; the size used below comes from the display.
                    passwordDialog.show();

                    View view = View.inflate(ZhuanzhangActivity.this, R.layout.dialog_password, null);

                    // 获取手机窗口大小
                    Display display = getWindowManager().getDefaultDisplay();
                    // Width and height in pixels from the deprecated getters. The height is
                    // replaced by the hidden mTempMetrics value when reflection succeeds and kept
                    // when it throws.
                    int s = display.getWidth();
                    int n = display.getHeight();

                    try {

                        Class c = Class.forName("android.view.Display");
                        //noinspection JavaReflectionMemberAccess
                        Field field = c.getDeclaredField("mTempMetrics");
                        field.setAccessible(true);
                        DisplayMetrics displayMetrics = (DisplayMetrics) field.get(display);
                        n = displayMetrics.heightPixels;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Stays 0 when reading the internal status_bar_height resource fails, which
                    // gives the dialog the full height.
                    int statusBarHeight = 0;
                    try {
                        Class<?> clz = Class.forName("com.android.internal.R$dimen");
                        Object obj;
                        //noinspection ConstantConditions
                        obj = clz.newInstance();
                        Field field = clz.getField("status_bar_height");
                        int temp = Integer.parseInt(field.get(obj).toString());
                        statusBarHeight = getResources().getDimensionPixelSize(temp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Example: a 1080x2340 display with a 63 px status bar gives a 1080x2277
                    // dialog.
                    final ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(s, n - statusBarHeight);

                    passwordDialog.setContentView(view, dialogParams);

                    ImageView iv_close = view.findViewById(R.id.iv_close);
                    passwordBox1 = view.findViewById(R.id.et_1);
                    passwordBox2 = view.findViewById(R.id.et_2);
                    passwordBox3 = view.findViewById(R.id.et_3);
                    passwordBox4 = view.findViewById(R.id.et_4);
                    passwordBox5 = view.findViewById(R.id.et_5);
                    passwordBox6 = view.findViewById(R.id.et_6);
                    TextView tv_wangjimima = view.findViewById(R.id.tv_wangjimima);
                    LinearLayout ll_1 = view.findViewById(R.id.ll_1);
                    LinearLayout ll_2 = view.findViewById(R.id.ll_2);
                    LinearLayout ll_3 = view.findViewById(R.id.ll_3);
                    LinearLayout ll_4 = view.findViewById(R.id.ll_4);
                    LinearLayout ll_5 = view.findViewById(R.id.ll_5);
                    LinearLayout ll_6 = view.findViewById(R.id.ll_6);
                    LinearLayout ll_7 = view.findViewById(R.id.ll_7);
                    LinearLayout ll_8 = view.findViewById(R.id.ll_8);
                    LinearLayout ll_9 = view.findViewById(R.id.ll_9);
                    LinearLayout ll_10 = view.findViewById(R.id.ll_10);
                    LinearLayout ll_11 = view.findViewById(R.id.ll_11);
                    LinearLayout ll_12 = view.findViewById(R.id.ll_12);

                    // 关闭弹窗
                    iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // After a dismiss, a pending submit runnable finds isShowing false and
                            // returns without submitting.
                            passwordDialog.dismiss();
                        }
                    });

                    // 忘记密码
                    tv_wangjimima.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens password reset on top while the dialog stays open.
                            Intent intent = new Intent(ZhuanzhangActivity.this, ResetPasswordActivity.class);
                            startActivity(intent);
                        }
                    });

                    // 输入密码逻辑
                    ll_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each digit key appends one character and redraws the boxes. Nothing
                            // here caps the length; refreshPasswordBoxes reacts only when the
                            // length is exactly six.
                            payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "1");
                            refreshPasswordBoxes();
                        }
                    });

                    ll_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "2");
                            refreshPasswordBoxes();
                        }
                    });

                    ll_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "3");
                            refreshPasswordBoxes();
                        }
                    });

                    ll_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "4");
                            refreshPasswordBoxes();
                        }
                    });

                    ll_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "5");
                            refreshPasswordBoxes();
                        }
                    });

                    ll_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "6");
                            refreshPasswordBoxes();
                        }
                    });

                    ll_7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "7");
                            refreshPasswordBoxes();
                        }
                    });

                    ll_8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "8");
                            refreshPasswordBoxes();
                        }
                    });

                    ll_9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "9");
                            refreshPasswordBoxes();
                        }
                    });

                    ll_10.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    ll_11.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "0");
                            refreshPasswordBoxes();
                        }
                    });

                    ll_12.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The delete key does nothing on empty input. Otherwise it drops the
                            // last digit, which also stops a pending submit that has not yet run,
                            // since the length is then no longer 6.
                            if (payPassword.length() > 0) {
                                payPassword = payPassword.substring(0, payPassword.length() - 1);
                                refreshPasswordBoxes();
                            }

                        }
                    });

                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
