/*
 * Lets the user request an SMS code for the mobile number passed in the intent, then submit it to
 * bind a bank card. sendCode and bindBankCard each post asynchronously and report to handler by
 * code. 201 starts a 60-second resend countdown, 200 opens YinhangkaActivity and closes this
 * screen, 401 opens login, and 404 or 500 show a toast. Both requests show the loading indicator
 * before sending, and the handler hides it on every message. CaptchaTextWatcher toggles the finish
 * button as the code field changes, and onDestroy cancels any running countdown.
 */
package com.solraro.demo.mine;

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
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;

import org.json.JSONObject;

public class YanzhengShoujiActivity extends AppCompatActivity {

    /**
     * Taken from the "mobile" extra and shown masked. It may be null, in which case tapping
     * get-code sends nothing.
     */
    public String mobile;
    public TextView phoneText;
    public EditText codeInput;
    public TextView getCodeButton;
    public TextView finishButton;
    public ConstraintLayout dialogLayout;
    public Handler handler;
    /**
     * Replaced each time a 201 arrives. It is kept in a field so onDestroy can stop the countdown
     * from touching views after the screen is gone.
     */
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yanzheng_shouji);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        // On Lollipop and later, the layout is drawn under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(options);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The "tip" extra is shown in tv_text4 exactly as passed.
        mobile = getIntent().getStringExtra("mobile");
        String tip = getIntent().getStringExtra("tip");

        phoneText = findViewById(R.id.tv_phone);
        codeInput = findViewById(R.id.et_code);
        getCodeButton = findViewById(R.id.tv_getcode);
        finishButton = findViewById(R.id.tv_finish);
        dialogLayout = findViewById(R.id.cl_dialog);
        TextView text4 = findViewById(R.id.tv_text4);

        phoneText.setText(AppUtils.maskPhone(mobile));
        text4.setText(tip);
        // Ties the finish button's enabled state to whether the code field has text.
        codeInput.addTextChangedListener(new CaptchaTextWatcher());
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Runs before the switch, so the loading indicator shown by either request is
                    // cleared for every code, even ones the switch ignores.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            Intent intent = new Intent(YanzhengShoujiActivity.this, YinhangkaActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        case 201:
                            // Ticks every 1000 ms for 60000 ms and keeps the button disabled
                            // meanwhile. The label uses integer seconds, so 42,700 ms left shows
                            // 42. onFinish re-enables the button and restores its text.
                            timer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    getCodeButton.setEnabled(false);
                                    getCodeButton.setText(millisUntilFinished / 1000 + "s后获取");
                                }

                                @Override
                                public void onFinish() {
                                    getCodeButton.setEnabled(true);
                                    getCodeButton.setText("获取验证码");
                                }
                            };
                            timer.start();
                            break;
                        // The login screen is started on top and this screen stays open.
                        case 401:
                            AppUtils.showToast(YanzhengShoujiActivity.this, "登录信息已失效，请重新登录");
                            Intent intent1 = new Intent(YanzhengShoujiActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            break;
                        // For both 404 and 500, obj holds either the server's message or the fixed
                        // timeout text.
                        case 404:
                            AppUtils.showToast(YanzhengShoujiActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            AppUtils.showToast(YanzhengShoujiActivity.this, msg.obj.toString());
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null if no code was ever sent successfully.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * tv_queding hides the help dialog and tv_shoubudao shows it. A get-code tap is ignored while
     * mobile is null or empty.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_queding:
                    dialogLayout.setVisibility(View.INVISIBLE);
                    break;
                case R.id.tv_shoubudao:
                    dialogLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_getcode:
                    if (!TextUtils.isEmpty(mobile))
                        sendCode();
                    break;
                case R.id.tv_finish:
                    bindBankCard();
                    break;
                case R.id.tv_return:
                    finish();
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts isDefault=true and the trimmed code with the token header. Nothing here checks the
     * code itself, so only the finish button's enabled state keeps an empty code from being sent.
     */
    public final void bindBankCard() {
        AppUtils.showLoading(this);
        AsyncHttpClient asyncHttpClient = HttpHelper.createClient();
        asyncHttpClient.addHeader("token", AppUtils.token);
        String url = "https://app.service.example/api/user/bank";
        RequestParams requestParams = new RequestParams();
        requestParams.add("isDefault", "true");
        requestParams.add("captcha", codeInput.getText().toString().trim());
        asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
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
                try {
                    // Code 200 leads to the bank card screen. 401 leads to login. Any other code,
                    // or a missing code read as 0, is shown as 500 with the server's message.
                    if (response.optInt("code") == 200) {
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");
                        Message message1 = Message.obtain();
                        message1.what = 401;
                        message1.obj = message;
                        handler.sendMessage(message1);
                    } else {
                        String message = response.optString("message");
                        Message message1 = Message.obtain();
                        message1.what = 500;
                        message1.obj = message;
                        handler.sendMessage(message1);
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
     * Shows the loading indicator, then posts with no body. Success is reported as 201, which
     * starts the countdown instead of leaving the screen.
     */
    public final void sendCode() {
        AppUtils.showLoading(this);
        AsyncHttpClient asyncHttpClient = HttpHelper.createClient();
        String urlTemp = "https://app.service.example/api/sms/";
        // adds the token header and builds "<sms url><mobile>/5"
        asyncHttpClient.post(HttpHelper.concat(HttpHelper.buildUrl(asyncHttpClient, "token", AppUtils.token, urlTemp), mobile, "/5"), null, new JsonHttpResponseHandler() {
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
                try {
                    if (response.optInt("code") == 200) {
                        Message message = Message.obtain();
                        message.what = 201;
                        handler.sendMessage(message);
                    } else {
                        String message = response.optString("message");
                        Message message1 = Message.obtain();
                        message1.what = 500;
                        message1.obj = message;
                        handler.sendMessage(message1);
                    }
                } catch (Exception e) {
                    // A parse failure, such as a null response, is shown with the fixed timeout
                    // text.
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
     * Only afterTextChanged acts; the other two callbacks are required by TextWatcher and left
     * empty.
     */
    public class CaptchaTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluated after every edit, so clearing the field disables the finish button
            // again.
            finishButton.setEnabled(!HttpHelper.isEmpty(codeInput));
        }
    }
}
