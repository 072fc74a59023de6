/*
 * Sends an SMS code for a password reset and passes the entered code on. onCreate reads the stored
 * mobile number, shows it masked, adds a watcher that enables submit only while the code field has
 * text, and builds a main-thread Handler. Tapping the get-code view calls sendSmsCode; its
 * callbacks post 201 with the server message, or 404 or 500. On 201 a 60-second countdown starts
 * and keeps that view disabled. Submit hands the trimmed code to SetPasswordActivity with isReset
 * true and finishes, and onDestroy cancels any running countdown.
 */
package com.solraro.demo.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.R;
import com.solraro.demo.star.SetPasswordActivity;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;

import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity {
    // 验证码倒计时，离开页面时取消
    private CountDownTimer smsTimer;

    /**
     * Read from the "solraro" preferences in onCreate. It defaults to "", and then no SMS code can
     * be requested.
     */
    public String mobile;
    /**
     * Bound in onCreate; the watcher and the handler read these, so they must be set before any
     * text change or message.
     */
    public EditText codeInput;
    public Button submitButton;
    public TextView sendCodeView;

    /**
     * Created in onCreate on the main thread; sendSmsCode's callbacks post to it.
     */
    public Handler handler;

    /**
     * 验证码变化监听
     */
    public class CodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Checked after every edit, so clearing the field disables submit again;
            // HttpHelper.isEmpty decides what counts as empty.
            submitButton.setEnabled(!HttpHelper.isEmpty(codeInput));
        }
    }

    /**
     * 发送短信验证码
     */
    public final void sendSmsCode() {
        // The handler hides this indicator on every outcome.
        AppUtils.showLoading(
                ResetPasswordActivity.this);
        AsyncHttpClient client = HttpHelper.createClient();
        client.post(
                HttpHelper.concat(HttpHelper.buildUrl(client, "token", AppUtils.token, "https://service.example/api/sms/"), mobile, "/3"), null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            int code = response.optInt("code");
                            // Only 200 counts as sent. There is no 401 branch, so an expired login
                            // appears as a 500 toast with the server's message.
                            if (code == 200) {
                                Message msg = Message.obtain();
                                msg.what = 201;
                                // The server's message travels in msg.obj and is toasted in case
                                // 201.
                                msg.obj = response.optString("message");
                                handler.sendMessage(msg);
                            } else {
                                String message = response.optString("message");
                                Message msg = Message.obtain();
                                msg.what = 500;
                                msg.obj = message;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // Parsing exceptions post 500 with a fixed text.
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                            handler.sendMessage(msg);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Both failure callbacks post 404 with the same fixed text.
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
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        AppUtils.setStatusBar(
                ResetPasswordActivity.this,
                true,
                R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Private preferences file "solraro". An absent "mobile" key gives "".
        SharedPreferences sharedPreferences = getSharedPreferences("solraro", Context.MODE_PRIVATE);
        mobile = sharedPreferences.getString("mobile", "");

        TextView mobileView = findViewById(R.id.tv_phone);
        // Only the masked form from AppUtils.maskPhone is displayed; the raw number is kept in
        // mobile for the request.
        mobileView.setText(AppUtils.maskPhone(mobile));

        submitButton = (Button) findViewById(R.id.btn_tijiao);

        codeInput = (EditText) findViewById(R.id.et_code);
        sendCodeView = (TextView) findViewById(R.id.tv_getcode);

        // Added after submitButton and codeInput are bound, because afterTextChanged reads both.
        // Until the first edit, the button keeps its state from the layout.
        codeInput.addTextChangedListener(new CodeTextWatcher());

        handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        // Opens ResetXiangqingActivity with type 2, which changes its text, and
                        // closes this screen.
                        case 200: {
                            Intent intent = new Intent(
                                    ResetPasswordActivity.this, ResetXiangqingActivity.class
                            );
                            intent.putExtra("type", 2);
                            startActivity(intent);
                            finish();
                            break;
                        }
                        case 201: {
                            // The timer lasts 60 000 ms and ticks every 1 000 ms. Each tick shows
                            // the whole seconds left, so 59 400 ms becomes "59s后获取". A new 201
                            // replaces smsTimer.
                            smsTimer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long l) {
                                    // Disabling on every tick keeps taps from requesting another
                                    // code during the countdown.
                                    sendCodeView.setEnabled(false);
                                    sendCodeView.setText((l / 1000) + "s后获取");
                                }

                                @Override
                                public void onFinish() {
                                    // At the end the view is enabled again and its label restored.
                                    sendCodeView.setEnabled(true);
                                    sendCodeView.setText("获取验证码");
                                }
                            }.start();
                            AppUtils.showToast(
                                    ResetPasswordActivity.this,

                                    msg.obj.toString());
                            break;
                        }
                        case 404:
                            AppUtils.showToast(
                                    ResetPasswordActivity.this,

                                    msg.obj.toString());
                            break;
                        case 500:
                            AppUtils.showToast(
                                    ResetPasswordActivity.this,

                                    msg.obj.toString());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    public void onclick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.tv_return) {
                finish();
            } else if (id == R.id.btn_tijiao) {
                // No request is made here; the trimmed code goes on as the captcha extra, and this
                // screen closes.
                Intent intent = new Intent(ResetPasswordActivity.this, SetPasswordActivity.class);
                intent.putExtra("isReset", true);
                intent.putExtra("captcha", codeInput.getText().toString().trim());
                startActivity(intent);
                finish();
            } else if (id == R.id.tv_getcode) {
                // An empty stored mobile blocks the request, so the tap does nothing.
                if (!TextUtils.isEmpty(mobile)) sendSmsCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks from touching views after destroy; smsTimer is null when no code was
        // sent.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }
}
