/*
 * Collects a cardholder's name, ID number, bank card number and bank phone, requests an SMS code
 * for that phone, and posts the card details to the server. Both request callbacks turn the JSON
 * reply into a numbered Message, and messageHandler then does the resulting UI step: a toast, the
 * 60-second resend countdown, the six-box code dialog, or a move to the login or password screen.
 * BankCardTextWatcher groups the card number into blocks of four and enables the submit button
 * once all five fields hold text. In the code dialog, per-box watchers and CodeDeleteKeyListener
 * move focus between one-character boxes, and confirming assembles verifyCode before calling
 * submitBankCard.
 */
package com.solraro.demo.star;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONObject;

/*
 *  新增储蓄卡页面
 */
public class XinzengChuxukaActivity extends AppCompatActivity {

    /**
     * The login number, shown masked in the code dialog's phone label.
     */
    public String mobile;
    /**
     * Maps each status code to one UI step. Codes 401, 404 and 500 come from the request
     * callbacks; 200 starts the countdown, 201 builds the code dialog and 202 opens the password
     * screen. It is assigned in onCreate, so a callback must not post to it before that.
     */
    public Handler messageHandler;
    public EditText realNameInput, idCardInput, bankCardInput, bankPhoneInput, bankCodeInput;
    public TextView getCodeView;
    public Button submitButton;
    /**
     * The six one-character boxes of the code dialog. They are null until case 201 builds the
     * dialog, are reassigned each time it does, and are read by CodeDeleteKeyListener.
     */
    public EditText codeBox1, codeBox2, codeBox3, codeBox4, codeBox5, codeBox6;
    /**
     * The six dialog boxes' text joined in box order, set when the dialog's confirm label is
     * tapped.
     */
    public String verifyCode;
    /**
     * The running resend countdown. It is kept so that a new countdown can cancel the old one and
     * onDestroy can stop it.
     */
    private CountDownTimer smsTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xinzeng_chuxuka);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        // This is the login number saved in the "solraro" preferences, or an empty string when none
        // is stored.
        mobile = getSharedPreferences("solraro", Context.MODE_PRIVATE).getString("mobile", "");
        // Each of the five inputs below gets its own BankCardTextWatcher instance, so the per-edit
        // lengths, buffer and space count are never shared between fields.
        realNameInput = findViewById(R.id.et_name);
        idCardInput = findViewById(R.id.et_idcard);
        bankCardInput = findViewById(R.id.et_bank_number);
        bankPhoneInput = findViewById(R.id.et_bank_phone);
        bankCodeInput = findViewById(R.id.et_code);
        getCodeView = findViewById(R.id.tv_getcode);
        submitButton = findViewById(R.id.btn_tijiao);
        realNameInput.addTextChangedListener(new BankCardTextWatcher());
        idCardInput.addTextChangedListener(new BankCardTextWatcher());
        bankCardInput.addTextChangedListener(new BankCardTextWatcher());
        bankPhoneInput.addTextChangedListener(new BankCardTextWatcher());
        bankCodeInput.addTextChangedListener(new BankCardTextWatcher());

        //消息体处理
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The loading indicator is hidden for every message, including codes that no
                    // case of the switch matches.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        // The token is no longer valid, so the handler shows a toast and opens the
                        // login screen. No finish() is called here, so this form stays underneath
                        // it.
                        case 401:
                            AppUtils.showToast(XinzengChuxukaActivity.this, "登录信息已失效，请重新登录");
                            Intent intent = new Intent(XinzengChuxukaActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        // 404 is posted by the transport failure callbacks, and 500 by any other
                        // reply code or by a reply that threw while being read. Both cases call
                        // msg.obj.toString(), so these messages must carry a string.
                        case 404:
                            AppUtils.showToast(XinzengChuxukaActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            AppUtils.showToast(XinzengChuxukaActivity.this, msg.obj.toString());
                            break;
                        case 200:
                            //开启60s倒计时
                            if (smsTimer != null) {
                                smsTimer.cancel();
                            }
                            // The countdown runs 60000 ms in 1000 ms ticks. l / 1000 is integer
                            // division, so with 59400 ms left the label reads "59s后获取".
                            smsTimer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long l) {
                                    // The label stays disabled while the countdown runs, which
                                    // blocks a second code request. onFinish re-enables it and
                                    // restores the "get code" text.
                                    getCodeView.setEnabled(false);
                                    getCodeView.setText(l / 1000 + "s后获取");
                                }

                                @Override
                                public void onFinish() {
                                    getCodeView.setEnabled(true);
                                    getCodeView.setText("获取验证码");
                                }
                            }.start();

                            break;
                        case 201:
                            //弹出验证码对话框
                            final Dialog dialog = new Dialog(XinzengChuxukaActivity.this, R.style.FullScreenDialog);
                            dialog.show();
                            View view = View.inflate(XinzengChuxukaActivity.this, R.layout.dialog_xinzeng_chuxuka, null);
                            WindowManager m1 = getWindowManager();
                            // The dialog's content view is sized to the default display's width
                            // and height in pixels.
                            Display d1 = m1.getDefaultDisplay();
                            int phoneWidth1 = d1.getWidth();
                            int phoneHeight1 = d1.getHeight();
                            dialog.setContentView(view, new ViewGroup.LayoutParams(phoneWidth1, phoneHeight1));
                            codeBox1 = (EditText) view.findViewById(R.id.et_1);
                            codeBox2 = (EditText) view.findViewById(R.id.et_2);
                            codeBox3 = (EditText) view.findViewById(R.id.et_3);
                            codeBox4 = (EditText) view.findViewById(R.id.et_4);
                            codeBox5 = (EditText) view.findViewById(R.id.et_5);
                            codeBox6 = (EditText) view.findViewById(R.id.et_6);
                            final TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
                            final TextView tv_queren = (TextView) view.findViewById(R.id.tv_queren);
                            //显示手机号
                            tv_phone.setText(AppUtils.maskPhone(mobile));
                            // Each box's watcher keeps the box to one character and moves focus.
                            // Exactly one character moves focus to the next box. More than one is
                            // cut to the first, and that setText runs the watcher again with
                            // length 1, which then advances. Example: pasting "73" into box one
                            // leaves "7", drops the "3" and focuses box two.
                            codeBox1.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (s.length() == 1) {
                                        codeBox2.setFocusable(true);
                                        codeBox2.requestFocus();
                                    } else if (s.length() > 1) {
                                        codeBox1.setText(s.subSequence(0, 1));
                                    }
                                }
                            });
                            codeBox2.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (s.length() == 1) {
                                        codeBox3.setFocusable(true);
                                        codeBox3.requestFocus();
                                    } else if (s.length() > 1) {
                                        codeBox2.setText(s.subSequence(0, 1));
                                    } else {
                                        // When a box is emptied, focus moves back to the previous
                                        // box. Box one has no such branch because no box comes
                                        // before it.
                                        if (TextUtils.isEmpty(s)) {
                                            codeBox1.setFocusable(true);
                                            codeBox1.requestFocus();
                                        }
                                    }
                                }
                            });
                            codeBox3.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (s.length() == 1) {
                                        codeBox4.setFocusable(true);
                                        codeBox4.requestFocus();
                                    } else if (s.length() > 1) {
                                        codeBox3.setText(s.subSequence(0, 1));
                                    } else {
                                        if (TextUtils.isEmpty(s)) {
                                            codeBox2.setFocusable(true);
                                            codeBox2.requestFocus();
                                        }
                                    }
                                }
                            });
                            codeBox4.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (s.length() == 1) {
                                        codeBox5.setFocusable(true);
                                        codeBox5.requestFocus();
                                    } else if (s.length() > 1) {
                                        codeBox4.setText(s.subSequence(0, 1));
                                    } else {
                                        if (TextUtils.isEmpty(s)) {
                                            codeBox3.setFocusable(true);
                                            codeBox3.requestFocus();
                                        }
                                    }
                                }
                            });
                            codeBox5.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (s.length() == 1) {
                                        codeBox6.setFocusable(true);
                                        codeBox6.requestFocus();
                                    } else if (s.length() > 1) {
                                        codeBox5.setText(s.subSequence(0, 1));
                                    } else {
                                        if (TextUtils.isEmpty(s)) {
                                            codeBox4.setFocusable(true);
                                            codeBox4.requestFocus();
                                        }
                                    }
                                }
                            });
                            codeBox6.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // The last box has no next box, so a single character just
                                    // stays where it is.
                                    if (s.length() > 1) {
                                        codeBox6.setText(s.subSequence(0, 1));
                                    } else {
                                        if (TextUtils.isEmpty(s)) {
                                            codeBox5.setFocusable(true);
                                            codeBox5.requestFocus();
                                        }
                                    }
                                }
                            });
                            //确认按钮绑定事件
                            tv_queren.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The code is built in box order, so boxes holding 1 to 6 give
                                    // "123456". It is stored in verifyCode before submitBankCard
                                    // runs, and the dialog closes as soon as the request is
                                    // queued, not when the reply arrives.
                                    if (!HttpHelper.isEmpty(codeBox1) && !HttpHelper.isEmpty(codeBox2) && !HttpHelper.isEmpty(codeBox3) && !HttpHelper.isEmpty(codeBox4) && !HttpHelper.isEmpty(codeBox5)) {
                                        StringBuilder code = new StringBuilder();
                                        HttpHelper.appendText(codeBox1, code);
                                        HttpHelper.appendText(codeBox2, code);
                                        HttpHelper.appendText(codeBox3, code);
                                        HttpHelper.appendText(codeBox4, code);
                                        HttpHelper.appendText(codeBox5, code);
                                        code.append(codeBox6.getText().toString());
                                        verifyCode = code.toString();

                                        //提交新增储蓄卡
                                        submitBankCard();
                                        dialog.dismiss();
                                    }
                                }
                            });
                            //验证码box删除按钮事件绑定
                            codeBox2.setOnKeyListener(new CodeDeleteKeyListener());
                            codeBox3.setOnKeyListener(new CodeDeleteKeyListener());
                            codeBox4.setOnKeyListener(new CodeDeleteKeyListener());
                            codeBox5.setOnKeyListener(new CodeDeleteKeyListener());
                            codeBox6.setOnKeyListener(new CodeDeleteKeyListener());
                            break;
                        case 202:
                            //设置交易密码
                            Intent intent1 = new Intent(XinzengChuxukaActivity.this, SetPasswordActivity.class);
                            startActivity(intent1);
                            finish();
                            break;
                    }
                } catch (Exception ex) {
                    // Any exception while handling a message is printed and dropped, which leaves
                    // the UI in whatever state it had reached.
                    ex.printStackTrace();
                }
            }
        };

        AppUtils.initLoading(XinzengChuxukaActivity.this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops pending ticks from writing to getCodeView after the activity
        // is destroyed.
        if (smsTimer != null) {
            smsTimer.cancel();
            smsTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Dispatches on the clicked view's id. The get-code branch sends a request only when the bank
     * phone is exactly 11 characters after trimming; a 10-digit entry gets a toast instead.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_tijiao:
                    //提交卡信息
                    submitBankCard();
                    break;
                case R.id.tv_getcode:
                    //发送验证码
                    if (bankPhoneInput.getText().toString().trim().length() == 11) {
                        requestSmsCode();
                    } else {
                        AppUtils.showToast(XinzengChuxukaActivity.this, "请输入正确的手机号码");
                    }
                    break;
                case R.id.tv_return:
                    finish();
                    break;
            }
        } catch (
                Exception ex) {
            ex.printStackTrace();
        }
    }

    //发送验证码
    public final void requestSmsCode() {
        // Sends the session token and the trimmed bank phone. The reply's JSON "code" decides the
        // message: 200 starts the countdown, 401 forces a new login, and anything else posts the
        // server's message as 500. A missing "code" is read by optInt as 0, so it also lands in
        // that last branch.
        AsyncHttpClient request = HttpHelper.createClient();
        RequestParams params = HttpHelper.createParams(request, "token", AppUtils.token);
        params.add("mobile", bankPhoneInput.getText().toString().trim());
        //发送验证码接口
        request.post("https://api.service.example/api/user/sendBankPhoneSms", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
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
                } catch (Exception ex) {
                    // If reading the reply throws, a generic timeout text is posted as 500, so the
                    // handler still has a string to show.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both onFailure overloads are overridden because JsonHttpResponseHandler calls
                // one or the other depending on whether the error body parsed as JSON. Each posts
                // 404 with the same text.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    //提交卡信息
    public final void submitBankCard() {
        // Posts the token, name, ID number, card number, bank phone and the form's SMS code field.
        // Spaces are removed from the card number so the grouping added by BankCardTextWatcher is
        // not sent: "1234 5678 9012" becomes "123456789012".
        AsyncHttpClient request = HttpHelper.createClient();
        RequestParams params = HttpHelper.createParams(request, "token", AppUtils.token);
        HttpHelper.addText(realNameInput, params, "realName");
        HttpHelper.addText(idCardInput, params, "idcard");
        params.add("bankCardNo", bankCardInput.getText().toString().replaceAll(" ", ""));
        HttpHelper.addText(bankPhoneInput, params, "bankMobile");
        params.add("bankMobileCode", bankCodeInput.getText().toString().trim());
        request.post("https://api.service.example/api/user/certificationAndBank", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Success is posted as 202, not 200, so the handler opens the password screen
                    // instead of starting the SMS countdown.
                    if (response.optInt("code") == 200) {
                        Message msg = Message.obtain();
                        msg.what = 202;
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
                } catch (Exception ex) {
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                    ex.printStackTrace();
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

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    //银行卡号输入格式化
    public class BankCardTextWatcher implements TextWatcher {
        /**
         * Per-edit state. lengthBefore and lengthAfter hold the card field's length around the
         * change, buffer holds the new text, spaceCount counts the spaces in the old text, and
         * formatPending marks an edit that afterTextChanged must reformat.
         */
        public int lengthBefore = 0, lengthAfter = 0;
        public boolean formatPending = false;
        public int cursorPosition = 0;
        public StringBuffer buffer = new StringBuffer();
        public char[] formattedChars;
        public int spaceCount = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Clears the previous edit's buffer and counts the spaces in the text before the
            // change, so afterTextChanged can tell how many spaces formatting newly added.
            lengthBefore = bankCardInput.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            spaceCount = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    spaceCount++;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lengthAfter = bankCardInput.length();
            buffer.append(s.toString());
            // A reformat happens only when the length changed and is now 4 or more. The
            // !formatPending term matters: afterTextChanged calls setText while formatPending is
            // still true, which runs these callbacks again. Here the term makes the expression
            // false, so the nested pass skips formatting and the recursion ends.
            formatPending = lengthAfter != lengthBefore && lengthAfter > 3 && !formatPending;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (formatPending) {
                cursorPosition = bankCardInput.getSelectionEnd();
                // First every space is stripped; the index does not advance after a delete because
                // the next character shifts into that slot. Then one space is inserted at index 4,
                // 9, 14 and 19 of the growing buffer, which gives blocks of four: "12345678"
                // becomes "1234 5678".
                int index = 0;
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') buffer.deleteCharAt(index);
                    else index++;
                }
                index = 0;
                int spaceAddedCount = 0;
                while (index < buffer.length()) {
                    if (index == 4 || index == 9 || index == 14 || index == 19) {
                        buffer.insert(index, ' ');
                        spaceAddedCount++;
                    }
                    index++;
                }
                // The cursor moves right by the number of newly added spaces. Typing a fifth digit
                // after "1234" gives buffer "12345" with spaceCount 0 and one space added, so the
                // cursor goes from 5 to 6, just after the "5" in "1234 5". Deletions never move it
                // left.
                if (spaceAddedCount > spaceCount) {
                    cursorPosition += (spaceAddedCount - spaceCount);
                }

                formattedChars = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), formattedChars, 0);
                String formatted = buffer.toString();
                // The cursor is clamped to 0..length so that setSelection gets a valid position
                // for the rewritten text.
                if (cursorPosition > formatted.length()) {
                    cursorPosition = formatted.length();
                } else if (cursorPosition < 0) {
                    cursorPosition = 0;
                }
                bankCardInput.setText(formatted);
                Selection.setSelection(bankCardInput.getText(), cursorPosition);
                // formatPending is reset only here, after setText and the nested callbacks it
                // triggers have run.
                formatPending = false;
            }

            //判断控件是否被写入值，如果被写入值，那么将按钮设置为可点，否则不可点击
            if (HttpHelper.isEmpty(realNameInput) || HttpHelper.isEmpty(idCardInput) || HttpHelper.isEmpty(bankCardInput) || HttpHelper.isEmpty(bankPhoneInput) || HttpHelper.isEmpty(bankCodeInput)) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    //验证码删除按钮监听
    public class CodeDeleteKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Reacts only to the release of the delete key and returns false, so the box still
            // handles the key event itself.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    codeBox1.setText("");
                    codeBox2.setText("");
                    codeBox3.setText("");
                    codeBox4.setText("");
                    codeBox5.setText("");
                    codeBox6.setText("");
                    // Clearing the boxes fires their watchers, which move focus backward along the
                    // way. Requesting focus on box one last leaves the cursor there whatever those
                    // watchers did.
                    codeBox1.setFocusable(true);
                    codeBox1.requestFocus();
                }
            }
            return false;
        }
    }
}
