/*
 * Collects a name and an ID-card number, enables the next button only while both trimmed fields
 * are non-empty, and on click sends them with a token header in a GET request. Results come back
 * as Messages on handler: 200 opens ZhifuMimaActivity with both values and closes this screen, 404
 * and 500 toast the message text, and 401 toasts and opens LoginActivity. onActivityResult closes
 * the screen unless the result code is 1.
 */
package com.solraro.demo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import app.support.PerfectInfoResponseHandler;

/*
完善个人信息
 */
public class PerfectActivity extends AppCompatActivity {

    /**
     * These fields are read by ButtonEnableWatcher, by the click request and again by the 200
     * case, and each read trims the text.
     */
    public EditText nameEdit;
    public EditText idCardEdit;
    public Button nextButton;
    // 网络请求结果的消息处理
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect);

        // 设置状态栏
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // From Lollipop on, the content is laid out behind a transparent status bar; the stable
        // flag keeps insets fixed as system bars show or hide.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        nameEdit = findViewById(R.id.et_name);
        idCardEdit = findViewById(R.id.et_idcard);
        nextButton = findViewById(R.id.btn_next);
        // Each field gets its own watcher, but every watcher checks both fields, so an edit to
        // either one re-evaluates the button.
        nameEdit.addTextChangedListener(new ButtonEnableWatcher());
        idCardEdit.addTextChangedListener(new ButtonEnableWatcher());

        // Created without a Looper argument, the Handler binds to the thread running onCreate, the
        // main thread, so handleMessage can update views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Loading is hidden for every message, including codes the switch ignores.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            // 提交成功
                            Intent intent = new Intent(PerfectActivity.this, ZhifuMimaActivity.class);
                            // The extras are read from the fields when the message arrives, not
                            // from the values captured at request time.
                            intent.putExtra("name", nameEdit.getText().toString().trim());
                            intent.putExtra("idcard", idCardEdit.getText().toString().trim());
                            // Request code 3 marks this launch; onActivityResult does not check
                            // it.
                            startActivityForResult(intent, 3);
                            finish();
                            break;
                        case 404:
                            // msg.obj must be non-null here; a null throws and is caught below.
                            AppUtils.showToast(PerfectActivity.this, msg.obj.toString());
                            break;
                        case 500:
                            AppUtils.showToast(PerfectActivity.this, msg.obj.toString());
                            break;
                        case 401:
                            AppUtils.showToast(PerfectActivity.this, "登录信息已失效，请重新登录");
                            Intent intent2 = new Intent(PerfectActivity.this, LoginActivity.class);
                            startActivity(intent2);
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while handling is printed and that message is dropped.
                    e.printStackTrace();
                }
            }
        };
    }

    /*
    按钮点击事件
     */
    public void onclick(View view) {
        switch (view.getId()) {
            case R.id.tv_return:
                // 返回
                finish();
                break;
            case R.id.btn_next:
                try {
                    // 显示加载框
                    AppUtils.showLoading(this);
                    // 隐藏软键盘
                    AppUtils.hideKeyboard();
                    // 请求参数
                    AsyncHttpClient client = new AsyncHttpClient();
                    // The token is whatever AppUtils.token holds at click time, sent as a header
                    // rather than as a parameter.
                    client.addHeader("token", AppUtils.token);
                    RequestParams params = new RequestParams();
                    params.add("realName", nameEdit.getText().toString().trim());
                    params.add("idcard", idCardEdit.getText().toString().trim());
                    // 发起请求
                    String url = "https://app.sampleapi.example/api/reg/user";
                    // The call returns at once; the response handler receives this activity, and
                    // loading stays up until handler processes a message.
                    client.get(url, params, new PerfectInfoResponseHandler(PerfectActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public class ButtonEnableWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // With name "Li" and ID "   ", the ID trims to empty and the button is disabled, so
            // spaces alone never count as input.
            if(!TextUtils.isEmpty(nameEdit.getText().toString().trim()) &&
                    !TextUtils.isEmpty(idCardEdit.getText().toString().trim())) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other code, including RESULT_CANCELED (0) or RESULT_OK (-1), closes this screen as
        // well.
        if(resultCode != 1) {
            finish();
        }
    }
}
