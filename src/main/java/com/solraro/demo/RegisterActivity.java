/*
 * Runs phone registration: phone, SMS code and password are required to enable the register
 * button, and the referee field is optional. onCreate requests agreement info, the get-code link
 * posts to an SMS path built from the phone number, and register posts the form. Results arrive as
 * Messages on handler: 201 starts a 60-second resend countdown, 200 calls requestLogin with the
 * same phone and password, and that login's callback posts 202 to save the token and mobile and
 * open HomeActivity a second later, or 500/404 to show a toast.
 */
package com.solraro.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import app.support.AgreementResponseHandler;
import app.support.RegisterResponseHandler;
import app.support.SmsCodeResponseHandler;

import org.json.JSONObject;

/*
注册页面
 */
public class RegisterActivity extends AppCompatActivity {

    public Button registerButton;
    public EditText phoneEdit;
    public EditText codeEdit;
    public EditText passwordEdit;
    public EditText refereeEdit;
    public TextView getCodeView;
    public ImageView hideIcon;
    // 是否显示密码
    public Boolean passwordVisible = false;
    // 网络请求结果的消息处理
    public Handler handler;
    // 协议文章地址
    public String protocolUrl;
    // 手机号
    public String mobile;
    // 验证码倒计时
    private CountDownTimer codeTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // 设置状态栏
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        registerButton = findViewById(R.id.btn_register);

        phoneEdit = findViewById(R.id.et_phone);
        codeEdit = findViewById(R.id.et_code);
        passwordEdit = findViewById(R.id.et_password);
        refereeEdit = findViewById(R.id.et_referee);
        getCodeView = findViewById(R.id.tv_getcode);
        hideIcon = findViewById(R.id.iv_hide);

        // Each of the three fields gets its own watcher, but every watcher checks all three
        // fields.
        phoneEdit.addTextChangedListener(new FormTextWatcher());
        codeEdit.addTextChangedListener(new FormTextWatcher());
        passwordEdit.addTextChangedListener(new FormTextWatcher());

        // Bound to the main thread's looper because it is created in onCreate, so every case can
        // touch views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            // 注册成功，登录获取token
                            loginAfterRegister(RegisterActivity.this);
                            break;
                        case 201:
                            // 验证码发送成功
                            codeTimer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long time) {
                                    getCodeView.setEnabled(false);
                                    getCodeView.setText("重新发送(" + time / 1000 + "s)");
                                    getCodeView.setTextColor(getResources().getColor(R.color.colorBlack4));
                                }

                                @Override
                                public void onFinish() {
                                    getCodeView.setEnabled(true);
                                    getCodeView.setText("获取验证码");
                                    getCodeView.setTextColor(getResources().getColor(R.color.colorBlue));
                                }
                            }.start();
                            break;
                        case 404:
                            AppUtils.showToast(RegisterActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            AppUtils.showToast(RegisterActivity.this, msg.obj.toString());
                            break;
                        case 202:
                            // 成功登陆，本地存储token
                            SharedPreferences sp = getSharedPreferences("solraro", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("token", AppUtils.token);
                            editor.putString("mobile", mobile);
                            editor.apply();
                            AppUtils.showToast(RegisterActivity.this, "您已成功注册示例应用");
                            // 成功登录后跳转至首页
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    ((MyApplication)RegisterActivity.this.getApplication()).mainTab = 0;
                                    finish();
                                }
                            }, 1000);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // 请求协议相关信息
        AppUtils.showLoading(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        String url = "https://app.sampleapi.example/api/reg/agreement";
        // Null params, so the agreement request carries only the token header.
        client.get(url, null, new AgreementResponseHandler(this));
    }

    @Override
    protected void onDestroy() {
        // A timer exists only after a 201 message, so the null check covers screens closed before
        // any code was sent.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }

    /*
    按钮点击事件
     */
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.iv_hide:
                // Each tap toggles between the password and visible-password variations and swaps
                // the icon to match, keeping passwordVisible in step.
                if (passwordVisible) {
                    // 输入类型替换为 textPassword
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    hideIcon.setImageResource(R.drawable.login_hide);
                    passwordVisible = false;
                } else {
                    // 输入类型替换为 textVisiblePassword
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    hideIcon.setImageResource(R.drawable.login_show);
                    passwordVisible = true;
                }
                break;
            case R.id.tv_return:
                // 返回
                finish();
                break;
            case R.id.btn_register:
                // http请求客户端
                AsyncHttpClient client = HttpHelper.createClient();
                // 构造请求参数
                RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
                HttpHelper.addText(phoneEdit, params, "mobile");
                HttpHelper.addText(codeEdit, params, "captcha");
                HttpHelper.addText(passwordEdit, params, "password");
                // The referee is outside the enable check and is added without an emptiness test,
                // so an empty field is sent as an empty string.
                params.add("referee", refereeEdit.getText().toString().trim());
                // The channel value is fixed, so every registration sent from this screen reports
                // ANDROID.
                params.add("channel", "ANDROID");

                // 发起网络请求
                String url = "https://app.sampleapi.example/api/reg/user";
                client.post(url, params, new RegisterResponseHandler(this));
                break;
            case R.id.tv_getcode:
                // With an empty phone field, the tap does nothing and shows no message.
                if (!HttpHelper.isEmpty(phoneEdit)) {
                    // 首先申明客户端
                    AsyncHttpClient client2 = HttpHelper.createClient();
                    // 构造完整路径
                    StringBuilder url2 = HttpHelper.buildUrl(client2, "token", AppUtils.token, "https://app.sampleapi.example/api/sms/");
                    // The trimmed phone and then "/1" are appended to the builder returned by
                    // buildUrl, making the phone number part of the path rather than a parameter.
                    url2.append(phoneEdit.getText().toString().trim());
                    url2.append("/1");
                    client2.post(url2.toString(), null, new SmsCodeResponseHandler(this));
                }
                break;
            case R.id.tv_protocol:
                Intent intent = new Intent(this, XieyiActivity.class);
                intent.putExtra("title", "协议详情");
                intent.putExtra("url", protocolUrl);
                startActivity(intent);
                break;
        }
    }

    /*
    注册成功后，通过用户名、密码获取token
    @param activity 活动
     */
    public static void loginAfterRegister(RegisterActivity activity) {
        activity.requestLogin();
    }

    /*
    请求登录网络接口
     */
    public final void requestLogin() {
        // http请求客户端
        AsyncHttpClient client = HttpHelper.createClient();
        // 构造请求参数
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        HttpHelper.addText(phoneEdit, params, "username");
        params.add("password", passwordEdit.getText().toString().trim());
        // 发起网络请求
        String url = "https://app.sampleapi.example/api/login/token";
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // An HTTP success can still be a login failure; only a body code of 200
                    // counts, and otherwise the body's message is toasted through 500.
                    if (response.optInt("code") == 200) {
                        // 登录成功则存储token
                        JSONObject dataData = response.optJSONObject("data");
                        String token = dataData.optString("token");
                        AppUtils.token = token;
                        // 记录手机号
                        mobile = dataData.optString("mobile");
                        Message message = Message.obtain();
                        message.what = 202;
                        handler.sendMessage(message);
                    } else {
                        // 登录失败，提示信息
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Parsing errors reuse the timeout text, sent under code 500 rather than 404.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header, Throwable e, JSONObject response) {
                super.onFailure(statusCode, header, e, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] header, String res, Throwable e) {
                super.onFailure(statusCode, header, res, e);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    public class FormTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // 判断按钮是否可以点击
            if (!HttpHelper.isEmpty(phoneEdit) && !HttpHelper.isEmpty(codeEdit) && !HttpHelper.isEmpty(passwordEdit)) {
                registerButton.setEnabled(true);
            } else {
                registerButton.setEnabled(false);
            }
        }
    }
}
