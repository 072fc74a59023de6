/*
 * Lets the user request a code for a phone number and then submit that number with the code to the
 * server. Every network callback turns its result into a Message code (201, 200, 401, 404 or 500)
 * and sends it to handler. The handler hides the loading indicator and reacts on the main thread.
 * The submit button is enabled only while both fields hold text. A successful code request starts
 * a 60 s countdown on the get-code label, and a successful submit moves on to
 * GenghuanXiangqingActivity. handler is assigned in onCreate, so it exists before any click can
 * start a request.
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

public class GenghuanShoujihaoActivity extends AppCompatActivity {

    /**
     * Receives the result codes sent by the request callbacks: 201 means a code was sent, 200
     * means the submit succeeded, 401 means the login is invalid, and 404 and 500 carry a toast
     * text in msg.obj.
     */
    public Handler handler;

    public EditText et_phone, et_code;
    public TextView tv_getcode;
    public Button btn_tijiao;

    /**
     * Holds the most recently started countdown so that onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genghuan_shoujihao);
        AppUtils.setStatusBar(GenghuanShoujihaoActivity.this, true, R.color.colorWhite);
        // 内容延伸到透明状态栏下
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        tv_getcode = findViewById(R.id.tv_getcode);
        btn_tijiao = findViewById(R.id.btn_tijiao);

        // Each field gets its own watcher, and each watcher checks both fields, so editing either
        // one updates the button.
        et_phone.addTextChangedListener(new FormTextWatcher());
        et_code.addTextChangedListener(new FormTextWatcher());

        // A Handler built without a Looper binds to the looper of the current thread, which is the
        // main thread in onCreate, so the view changes below run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Runs for every message and pairs with the showLoading call made before each
                    // request.
                    AppUtils.hideLoading();

                    switch (msg.what) {
                        case 201:
                            // Counts 60000 ms in 1000 ms ticks; with 45300 ms left, 45300 / 1000 =
                            // 45 and the label reads "45s后获取".
                            countDownTimer = new CountDownTimer(1000 * 60, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Keeps the label unclickable for the whole countdown so that
                                    // no second code request can start.
                                    tv_getcode.setEnabled(false);
                                    tv_getcode.setText(millisUntilFinished / 1000 + "s后获取");
                                }

                                @Override
                                public void onFinish() {
                                    // Restores the label's tap target and its original "获取验证码"
                                    // text once the 60 s are over.
                                    tv_getcode.setEnabled(true);
                                    tv_getcode.setText("获取验证码");
                                }
                            }.start();
                            break;
                        case 200:
                            // Calling finish after startActivity removes this screen from the back
                            // stack.
                            Intent TJsuccess = new Intent(GenghuanShoujihaoActivity.this, GenghuanXiangqingActivity.class);
                            startActivity(TJsuccess);
                            finish();
                            break;
                        case 404:
                            AppUtils.showToast(GenghuanShoujihaoActivity.this, msg.obj.toString());
                            break;
                        case 401:
                            AppUtils.showToast(GenghuanShoujihaoActivity.this, "登录信息已失效，请重新登录");
                            // This case opens the login screen without finishing this one, so this
                            // activity stays on the back stack.
                            Intent loginagain = new Intent(GenghuanShoujihaoActivity.this, LoginActivity.class);
                            startActivity(loginagain);
                            break;
                        case 500:
                            AppUtils.showToast(GenghuanShoujihaoActivity.this, msg.obj.toString());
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
        // Cancelling stops later ticks from writing to the label after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * Drives the enabled state of btn_tijiao from the contents of both input fields.
     */
    public class FormTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Runs after every edit, so the button state always follows the current text of both
         * fields.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // 提交按钮是否可以点击
            btn_tijiao.setEnabled(!HttpHelper.isEmpty(et_phone) && !HttpHelper.isEmpty(et_code));
        }
    }


    /**
     * Dispatches clicks by view id, and any exception is only logged.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.tv_getcode:
                    // When the trimmed phone is empty, a tap does nothing: no loading is shown and
                    // no request is sent.
                    if (!TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                        getCode();
                    }
                    break;
                case R.id.btn_tijiao:
                    // There is no field check here because btn_tijiao is enabled only while both
                    // fields are non-empty.
                    changePhone();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows loading, then sends a PUT carrying the token parameter built by
     * HttpHelper.createParams together with the trimmed code. A body code of 200 becomes message
     * 200, 401 becomes 401, and any other code becomes 500 carrying the body's message. Both
     * onFailure overloads send 404 with a fixed timeout text.
     */
    public final void changePhone() {
        AppUtils.showLoading(GenghuanShoujihaoActivity.this);
        AsyncHttpClient client = HttpHelper.createClient();
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        params.add("captcha", et_code.getText().toString().trim());
        // The trimmed phone becomes the last path segment, so an input of " 123 " puts
        // "/mobile/123" in the URL.
        client.put("https://app.service.example/api/user/mobile/" + et_phone.getText().toString().trim(), params, new JsonHttpResponseHandler() {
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
                    // The branch follows the JSON "code" field, not the HTTP status. A missing
                    // field makes optInt return 0, which falls through to the 500 branch.
                    if (response.optInt("code") == 200) {
                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String errormsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = errormsg;
                        handler.sendMessage(msg);
                    } else {
                        String errormsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errormsg;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // A parsing exception is still reported to the user as a 500 toast, so the
                    // loading indicator is hidden either way.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Sends a POST to a URL that HttpHelper.buildUrl builds with the token, then appends the
     * trimmed phone and "/4". A body code of 200 is reported as 201 so the handler starts the
     * countdown instead of moving to the next screen. This method has no 401 branch, so a 401 body
     * code shows up as a 500 toast.
     */
    public final void getCode() {
        AppUtils.showLoading(GenghuanShoujihaoActivity.this);
        AsyncHttpClient client = HttpHelper.createClient();
        String url = HttpHelper.buildUrl(client, "token", AppUtils.token, "https://app.service.example/api/sms/")
                .append(et_phone.getText().toString().trim())
                .append("/4")
                .toString();
        // The params are null because every value is already carried in the URL.
        client.post(url, null, new JsonHttpResponseHandler() {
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
                    // Any body code other than 200 leaves the label enabled, so the user can ask
                    // again at once.
                    if (response.optInt("code") == 200) {
                        Message msg = Message.obtain();
                        msg.what = 201;
                        handler.sendMessage(msg);
                    } else {
                        String errormsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errormsg;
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

}
