/*
 * Signs a user in from a phone number and password, with the login button enabled only while both
 * fields hold non-blank text. onCreate binds the views, prefills both fields from the "solraro"
 * preferences when a phone number was saved, and builds handler. onclick handles taps on the
 * password toggle, the remember option, the links and the login button, which posts the
 * credentials with a LoginResponseHandler given this activity. handler acts on message codes: on
 * 200 it saves the token, the mobile number and either the credentials or blank values, returns
 * result 3 and finishes; on 404 or 500 it shows msg.obj as a toast.
 */
package com.solraro.demo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import app.net.http.support.HttpHelper;
import app.support.LoginResponseHandler;

/**
 * 登录页面
 */
public class LoginActivity extends AppCompatActivity {

    public EditText phoneInput;
    public EditText passwordInput;
    public Button loginButton;
    public TextView rememberCheck;
    public ImageView passwordToggle;
    /**
     * Tracks whether the password is shown as plain text; it starts hidden and only the iv_hide
     * branch of onclick flips it.
     */
    public Boolean passwordVisible = false;
    /**
     * Decides, when a 200 message arrives, whether the credentials are saved; onCreate sets it
     * true when it finds a saved phone, and tv_remenber toggles it.
     */
    public Boolean rememberPassword = false;

    /**
     * No code in this class assigns it, so whatever it holds when a 200 message arrives is what
     * gets stored as "mobile".
     */
    public String mobile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        phoneInput = findViewById(R.id.et_phone);
        passwordInput = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
        rememberCheck = findViewById(R.id.tv_remenber);
        passwordToggle = findViewById(R.id.iv_hide);

        // 监听手机号或密码输入状态
        phoneInput.addTextChangedListener(new InputWatcher());
        // The watchers are attached before the prefill below, so the setText calls there fire them
        // and enable the button when both saved values are non-blank.
        passwordInput.addTextChangedListener(new InputWatcher());

        // 记住密码
        SharedPreferences sp = getSharedPreferences("solraro", MODE_PRIVATE);
        // A non-empty saved phone is the only marker that remembering was on, because a 200
        // message without remembering stores an empty phone.
        if (!sp.getString("phone", "").equals("")) {
            phoneInput.setText(sp.getString("phone", ""));
            // The saved password is Base64 text; decoding it and building a String with the
            // default charset reverses the encoding done on a 200 message.
            String code = new String(Base64.decode(sp.getString("password", "").getBytes(), Base64.DEFAULT));
            passwordInput.setText(code);
            rememberPassword = true;
            // Shows the checked icon so the option matches rememberPassword being true.
            rememberCheck.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_check), null, null, null);
        }

        // The no-argument Handler binds to the Looper of the thread running onCreate, the main
        // thread, so the UI calls in handleMessage are allowed.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    // The loading indicator is hidden for every message code, including codes the
                    // switch ignores.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            SharedPreferences.Editor editor = getSharedPreferences("solraro", MODE_PRIVATE).edit();
                            String password;
                            // Trimmed text is saved, so leading or trailing spaces typed in either
                            // field are not kept.
                            if (rememberPassword) {
                                editor.putString("phone", phoneInput.getText().toString().trim());
                                password = Base64.encodeToString(passwordInput.getText().toString().trim().getBytes(), Base64.DEFAULT);
                            } else {
                                // Storing an empty phone, rather than removing the key, makes
                                // onCreate skip the prefill on the next launch.
                                editor.putString("phone", "");
                                password = Base64.encodeToString("".getBytes(), Base64.DEFAULT);
                            }
                            // 存储用户数据
                            editor.putString("password", password);
                            // Whatever AppUtils.token holds at this moment is what gets stored as
                            // "token".
                            editor.putString("token", AppUtils.token);
                            editor.putString("mobile", mobile);
                            editor.apply();

                            AppUtils.showToast(LoginActivity.this, "登录成功");
                            Intent intent = new Intent();
                            // The caller receives result code 3 with an empty Intent before this
                            // activity closes.
                            setResult(3, intent);

                            finish();
                            break;
                        case 404:
                            // msg.obj has to be non-null here; a null makes toString throw, and
                            // the catch below only prints it.
                            AppUtils.showToast(LoginActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            AppUtils.showToast(LoginActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    // Any exception is printed and dropped, so the activity stays open and no
                    // preferences are written if the failure comes before apply.
                    e.printStackTrace();
                }
            }
        };

        AppUtils.initLoading(this);
    }


    /**
     * Dispatches on the tapped view's id, and each case uses only the views bound in onCreate.
     */
    @SuppressLint("NonConstantResourceId")
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.iv_hide:
                // 切换密码显示状态
                if (passwordVisible) {
                    // The password variation masks the characters; the visible-password variation
                    // in the other branch shows them.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setImageResource(R.drawable.login_hide);
                    passwordVisible = false;
                } else {

                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordToggle.setImageResource(R.drawable.login_show);
                    passwordVisible = true;
                }
                break;
            case R.id.tv_remenber:
                // 切换记住密码选项
                if (rememberPassword) {
                    rememberPassword = false;
                    rememberCheck.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_uncheck), null, null, null);
                } else {
                    rememberPassword = true;
                    rememberCheck.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.login_check), null, null, null);
                }
                break;
            case R.id.tv_forget:
                // 跳转忘记密码界面
                Intent intent1 = new Intent(this, ForgetActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_register:
                // 跳转注册界面
                Intent intent2 = new Intent(this, RegisterActivity.class);
                // Request code 3 is passed, but onActivityResult looks only at resultCode.
                startActivityForResult(intent2, 3);
                break;
            case R.id.btn_login:
                // 登录
                AsyncHttpClient client = HttpHelper.createClient();
                RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
                HttpHelper.addText(phoneInput, params, "username");
                // The password is trimmed before it is sent, the same way it is trimmed when it is
                // saved after a success.
                params.add("password", passwordInput.getText().toString().trim());

                // The response handler is given this activity, which is the only link from the
                // request back to this screen.
                client.post("https://service.example/api/login/token", params, new LoginResponseHandler(this));
                break;
            case R.id.tv_return:
                // 跳转首页
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                ((MyApplication) getApplication()).mainTab=0;
                // Closes the login screen after starting HomeActivity and resetting the mainTab
                // field shared through MyApplication to 0.
                finish();
                break;
        }
    }

    /**
     * 页面跳转返回时，响应
     *
     * @param requestCode 请求代码码
     * @param resultCode  响应代码
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回结果为1时弹出提示框
        if (resultCode == 1) {
            // Only resultCode 1 opens the dialog, whatever the requestCode was, so any activity
            // started for a result that returns 1 brings it up.
            Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
            // The dialog is shown before its content is set; the content view then takes the full
            // display width and height.
            dialog.show();
            View view = View.inflate(this, R.layout.dialog_login, null);
            Display display = getWindowManager().getDefaultDisplay();
            // getWidth and getHeight give the display size in pixels, which becomes the dialog
            // content's layout size.
            int width = display.getWidth();
            int height = display.getHeight();
            dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
            ImageView confirm = view.findViewById(R.id.iv_qurenzheng);
            ImageView cancel = view.findViewById(R.id.iv_quxiao);

            // Confirm opens PerfectActivity and closes the dialog, while cancel only closes it.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转完善信息
                    Intent intent1 = new Intent(LoginActivity.this, PerfectActivity.class);
                    startActivity(intent1);
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Assigned in onCreate and null before that.
     */
    public Handler handler;

    /**
     * 输入框监听
     */
    public class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables the button only when both trimmed fields are non-empty; for example, a
            // password of three spaces trims to empty and keeps the button disabled.
            if (!TextUtils.isEmpty(phoneInput.getText().toString().trim()) && !TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    }
}
