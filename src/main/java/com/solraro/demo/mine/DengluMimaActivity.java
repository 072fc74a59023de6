/*
 * Lets a signed-in user change their password by confirming a code sent by SMS. onCreate reads the
 * stored mobile number and wires three text watchers that keep the submit button in step with the
 * fields. sendCode and resetPassword fire asynchronous requests whose callbacks never touch views;
 * instead they post a Message with a result code to messageHandler. On the main thread,
 * messageHandler shows toasts, starts the resend countdown or moves on to the next screen.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class DengluMimaActivity extends AppCompatActivity {

    /**
     * Read from the "solraro" preferences in onCreate and defaults to an empty string, in which
     * case a tap on the code label sends no request.
     */
    public String mobile;
    /**
     * Receives every request outcome: 200 means the reset succeeded, 201 means a code was sent,
     * 404 means the request failed, and 500 means the server rejected it or the response could not
     * be handled.
     */
    public Handler messageHandler;

    public EditText etOld, etCode, etNew;
    public Button btnSubmit;
    public TextView tvGetcode;
    /**
     * Created anew each time a code is sent; cancelled in onDestroy so its ticks stop with the
     * screen.
     */
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_denglu_mima);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        SharedPreferences preferences = getSharedPreferences("solraro", Context.MODE_PRIVATE);
        mobile = preferences.getString("mobile", "");
        btnSubmit = (Button) findViewById(R.id.btn_tijiao);
        etOld = (EditText) findViewById(R.id.et_old);
        etCode = (EditText) findViewById(R.id.et_code);
        etNew = (EditText) findViewById(R.id.et_new);
        tvGetcode = (TextView) findViewById(R.id.tv_getcode);
        // Each field gets its own watcher, but every watcher checks all three fields, so an edit
        // in any one of them re-evaluates the button.
        etOld.addTextChangedListener(new ButtonStateWatcher());
        etCode.addTextChangedListener(new ButtonStateWatcher());
        etNew.addTextChangedListener(new ButtonStateWatcher());
        // Built in onCreate on the main thread, so handleMessage runs there and may update views
        // for callbacks that arrive from the HTTP client.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    // Runs for every message code, so the loading indicator is cleared whatever
                    // the outcome.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            // Success of resetPassword opens the detail screen with type 1 and
                            // closes this one so Back does not return to the form.
                            Intent intent = new Intent(DengluMimaActivity.this, ResetXiangqingActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                            finish();
                            break;
                        case 201:
                            // Counts down 60000 ms in 1000 ms ticks; the label shows whole seconds
                            // by integer division, e.g. 59400 ms left gives "59s…", and it stays
                            // disabled until onFinish restores it.
                            timer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    tvGetcode.setEnabled(false);
                                    tvGetcode.setText(millisUntilFinished / 1000 + "s后获取");
                                }

                                @Override
                                public void onFinish() {
                                    tvGetcode.setEnabled(true);
                                    tvGetcode.setText("获取验证码");
                                }
                            };
                            timer.start();
                            // msg.obj here is the server's message string from sendCode's success
                            // branch.
                            AppUtils.showToast(DengluMimaActivity.this, msg.obj.toString());
                            break;
                        case 404:
                            AppUtils.showToast(DengluMimaActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            AppUtils.showToast(DengluMimaActivity.this, msg.obj.toString());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        AppUtils.initLoading(this);
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dispatches taps by view id; any exception is printed and swallowed so a tap never crashes
     * the screen.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_tijiao:
                    resetPassword();
                    break;
                case R.id.tv_getcode:
                    if (!TextUtils.isEmpty(mobile)) {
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
     * Posts to an SMS path built from the stored mobile number with a trailing segment of 3,
     * sending the shared token as a header and no body parameters.
     */
    public final void sendCode() {
        AsyncHttpClient client = new AsyncHttpClient();
        //设置header
        client.addHeader("token", AppUtils.token);
        //执行请求
        client.post("https://app.service.example/api/sms/" + mobile + "/3", null,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // Checks the "code" field of the JSON body, not the HTTP status; only
                            // 200 counts as sent and becomes message 201 so the countdown starts.
                            if (response.optInt("code") == 200) {
                                Message msg = Message.obtain();
                                msg.what = 201;
                                msg.obj = response.optString("message");
                                messageHandler.sendMessage(msg);
                            } else {
                                String message = response.optString("message");
                                Message msg = Message.obtain();
                                msg.what = 500;
                                msg.obj = message;
                                messageHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // Any exception while reading the response is reported as 500 with a
                            // fixed text.
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                            messageHandler.sendMessage(msg);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                        super.onFailure(statusCode, headers, e, response);
                        Message msg = Message.obtain();
                        msg.what = 404;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                        super.onFailure(statusCode, headers, res, e);
                        Message msg = Message.obtain();
                        msg.what = 404;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        messageHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Enables submit only while the code, old password and new password are all non-blank.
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
            // Trimming means a field holding only spaces counts as empty.
            if (!TextUtils.isEmpty(etCode.getText().toString().trim())
                    && !TextUtils.isEmpty(etOld.getText().toString().trim())
                    && !TextUtils.isEmpty(etNew.getText().toString().trim())) {
                btnSubmit.setEnabled(true);
            } else {
                btnSubmit.setEnabled(false);
            }
        }
    }

    /**
     * Sends the trimmed code and passwords with type "1" as a PUT request carrying the same token
     * header as sendCode.
     */
    public final void resetPassword() {
        AsyncHttpClient client = new AsyncHttpClient();
        //设置header
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("captcha", etCode.getText().toString().trim());
        params.add("oldPassword", etOld.getText().toString().trim());
        params.add("newPassword", etNew.getText().toString().trim());
        params.add("type", "1");
        //执行请求
        client.put("https://app.service.example/api/reg/resetPassword", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        // Passed along as msg.obj, though the handler's 200 branch does not read
                        // it.
                        JSONObject object = response.optJSONObject("message");
                        Message msg = Message.obtain();
                        msg.what = 200;
                        msg.obj = object;
                        messageHandler.sendMessage(msg);
                    } else {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                super.onFailure(statusCode, headers, res, e);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }
}
