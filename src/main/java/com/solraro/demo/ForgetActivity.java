/*
 * sendCode and resetPassword each send a request through a ReplyHandler, which turns the reply
 * into a message code for messageHandler. That handler, built on the main thread in onCreate,
 * updates the screen. ButtonStateWatcher keeps submit enabled only while all three fields hold
 * text. Reply 201 starts a countdown that locks the code link, and onDestroy cancels it.
 */
package com.solraro.demo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.mine.ResetXiangqingActivity;

import app.support.EnvelopeResponseHandler;

import org.json.JSONObject;

/**
 * 忘记登录密码: the login-password screen for a user who is not logged in. It works like
 * DengluMimaActivity (SMS code of type 3, then PUT /api/reg/resetPassword with type 1), but the
 * phone number is typed in instead of read from the preferences, and there is no old password.
 * Codes: 200 password changed, 201 code sent, 404 request failed, 500 server message in obj.
 */
public class ForgetActivity extends AppCompatActivity {
    // 验证码倒计时，离开页面时取消
    private CountDownTimer smsTimer;

    /**
     * Built in onCreate and read by ReplyHandler at each post, so it is the single target for the
     * replies to both requests.
     */
    public Handler messageHandler;

    public EditText etPhone, etCode, etNew;
    public Button btnSubmit;
    public TextView tvGetcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        btnSubmit = (Button) findViewById(R.id.btn_tijiao);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etNew = (EditText) findViewById(R.id.et_new);
        tvGetcode = (TextView) findViewById(R.id.tv_getcode);
        // Each field gets its own watcher, and each watcher rechecks all three fields, so an edit
        // to any one of them updates the button.
        etPhone.addTextChangedListener(new ButtonStateWatcher());
        etCode.addTextChangedListener(new ButtonStateWatcher());
        etNew.addTextChangedListener(new ButtonStateWatcher());
        // Created without a Looper, so it is tied to the thread running onCreate, the main thread,
        // and the messages from the HTTP callbacks are handled there.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    // AppUtils.hideLoading runs for every code before the switch, whichever
                    // request replied.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            Intent intent = new Intent(ForgetActivity.this, ResetXiangqingActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                            finish();
                            break;
                        case 201:
                            // Each 201 replaces smsTimer with a new 60 s timer ticking every
                            // second; onDestroy cancels the one it holds.
                            smsTimer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    tvGetcode.setEnabled(false);
                                    // Integer division drops the fraction: with 45300 ms left the
                                    // label shows "45s后获取".
                                    tvGetcode.setText(millisUntilFinished / 1000 + "s后获取");
                                }

                                @Override
                                public void onFinish() {
                                    tvGetcode.setEnabled(true);
                                    tvGetcode.setText("获取验证码");
                                }
                            }.start();
                            break;
                        case 404:
                        case 500:
                            // From ReplyHandler, obj is a String for both codes (an absent server
                            // message gives an empty one), so toString does not throw.
                            AppUtils.showToast(ForgetActivity.this, msg.obj.toString());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // A failure while handling a message is only logged; the screen stays as it
                    // is.
                    e.printStackTrace();
                }
            }
        };
        AppUtils.initLoading(this);
    }

    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_tijiao:
                    // The fields are not checked here; ButtonStateWatcher is what keeps submit
                    // disabled until all three have text.
                    AppUtils.showLoading();
                    resetPassword();
                    break;
                case R.id.tv_getcode:
                    // The code is requested only for a non-empty number.
                    if (!TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                        sendCode();
                    }
                    break;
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
     * Enables submit only while the phone, code and new password all hold non-blank text.
     */
    public class ButtonStateWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed text is tested, so a field of only spaces counts as empty: a code of "  "
            // keeps submit disabled.
            btnSubmit.setEnabled(!TextUtils.isEmpty(etPhone.getText().toString().trim())
                    && !TextUtils.isEmpty(etCode.getText().toString().trim())
                    && !TextUtils.isEmpty(etNew.getText().toString().trim()));
        }
    }

    /**
     * POST /api/sms/{phone}/3, the code type DengluMimaActivity and ResetPasswordActivity use for
     * passwords. Success posts 201, which starts the 60 s countdown.
     */
    public final void sendCode() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        // Passing 201 routes a successful send to the countdown case instead of the 200 case that
        // leaves the screen.
        client.post("https://app.service.example/api/sms/" + etPhone.getText().toString().trim() + "/3", null,
                new ReplyHandler(201));
    }

    /**
     * PUT /api/reg/resetPassword with type 1 (login password), as DengluMimaActivity sends it, with
     * the typed number as "mobile" in place of the old password.
     */
    public final void resetPassword() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("mobile", etPhone.getText().toString().trim());
        params.add("captcha", etCode.getText().toString().trim());
        params.add("newPassword", etNew.getText().toString().trim());
        params.add("type", "1");
        // Success here is posted as 200, which opens ResetXiangqingActivity and closes this
        // screen.
        client.put("https://app.service.example/api/reg/resetPassword", params, new ReplyHandler(200));
    }

    /** Body code 200 posts the given success code; 401 counts as any other code (500). */
    public class ReplyHandler extends EnvelopeResponseHandler {
        /**
         * One class serves both requests; this value alone tells their success cases apart.
         */
        public final int successCode;

        public ReplyHandler(int successCode) {
            // false makes a body code of 401 post 500 with the server message, which the 500 case
            // shows as a toast.
            super(false);
            this.successCode = successCode;
        }

        @Override
        protected Handler handler() {
            return messageHandler;
        }

        @Override
        protected int ok(JSONObject response) {
            return successCode;
        }
    }

    @Override
    protected void onDestroy() {
        // Null until the first 201; cancelling stops the timer from updating tvGetcode after the
        // screen is gone.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }
}
