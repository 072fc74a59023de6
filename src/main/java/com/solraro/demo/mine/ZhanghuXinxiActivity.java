/*
 * Collects a seller's bank name and account number and adds them to the application details that
 * arrive as Intent extras, then posts everything as one form to the seller-apply endpoint.
 * onCreate copies the extras into fields and wires the views, and onclick checks both bank inputs
 * before calling submitApplication. The HTTP callbacks never touch the UI themselves: they post a
 * Message whose what code (200, 401, 500 or 404) the Handler built in onCreate turns into
 * navigation or a toast. BankCardTextWatcher groups the account number into blocks of four while
 * typing, and submitApplication strips those spaces again.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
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

import org.json.JSONObject;

/**
 * 账户信息页面
 */

public class ZhanghuXinxiActivity extends AppCompatActivity {
    /**
     * These application fields are filled from Intent extras in onCreate and sent as they are by
     * submitApplication, so a missing extra stays null. sellerId is also replaced by the server's
     * value after a successful submit.
     */
    public String sellerId;
    public String contact;
    public String name;
    public String regionIds;
    public String address;
    public String tel;
    public String email;
    public String businessStart;
    public String businessEnd;
    public String businessLicense;
    public EditText bankNameEdit;
    public EditText bankAccountEdit;

    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhanghu_xinxi);
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Extra keys differ from the field names, for example the address text arrives under
        // "dizhi" and the license image address under "url".
        sellerId = getIntent().getStringExtra("sellerId");
        contact = getIntent().getStringExtra("realName");
        name = getIntent().getStringExtra("name");
        regionIds = getIntent().getStringExtra("addressId");
        address = getIntent().getStringExtra("dizhi");
        tel = getIntent().getStringExtra("dianhua");
        email = getIntent().getStringExtra("youxiang");
        businessStart = getIntent().getStringExtra("kaishishijian");
        businessEnd = getIntent().getStringExtra("jieshushijian");
        businessLicense = getIntent().getStringExtra("url");

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        bankNameEdit = (EditText) findViewById(R.id.et_kaihuyinhang);
        bankAccountEdit = (EditText) findViewById(R.id.et_kaihuzhuanghao);
        Button tijiaoBtn = (Button) findViewById(R.id.btn_tijiao);

        tvName.setText(name);

        // 设置银行卡输入格式
        bankNameEdit.addTextChangedListener(new BankCardTextWatcher());
        bankAccountEdit.addTextChangedListener(new BankCardTextWatcher());

        // Created on the thread running onCreate, so messages from the HTTP callbacks are handled
        // there, where the UI can be updated. Every message first hides the loading indicator. A
        // 200 forwards the current sellerId to the review screen and finishes this activity, while
        // a 401 opens login and leaves this activity on the stack.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:// 提交成功
                            Intent intent = new Intent(ZhanghuXinxiActivity.this, ShangjiaShenheActivity.class);
                            intent.putExtra("sellerId", sellerId);
                            startActivity(intent);
                            finish();
                            break;
                        case 401:// 登录过期
                            AppUtils.showToast(ZhanghuXinxiActivity.this, "登录信息已失效，请重新登录");
                            Intent intent1 = new Intent(ZhanghuXinxiActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            break;
                        case 500:// 提交失败
                            // Every sender of 500 and 404 sets msg.obj, so this shows either the
                            // server's message or the fixed timeout text.
                            AppUtils.showToast(ZhanghuXinxiActivity.this, msg.obj.toString());
                            break;
                        case 404:// 请求失败
                            AppUtils.showToast(ZhanghuXinxiActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Sets up the loading indicator that submitApplication shows and the Handler hides.
        AppUtils.initLoading(ZhanghuXinxiActivity.this);
    }

    /**
     * Both inputs are trimmed before the check, so whitespace-only text counts as empty; the bank
     * name is checked first and the request is sent only when both are non-empty.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_tijiao:// 提交
                    if (TextUtils.isEmpty(bankNameEdit.getText().toString().trim())) {
                        AppUtils.showToast(ZhanghuXinxiActivity.this, "请输入开户行");
                    } else if (TextUtils.isEmpty(bankAccountEdit.getText().toString().trim())) {
                        AppUtils.showToast(ZhanghuXinxiActivity.this, "请输入银行开户账号");
                    } else {
                        submitApplication();
                    }
                    break;
                case R.id.iv_return:// 返回
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交申请
     */
    public final void submitApplication() {
        // Sends the token as a request header. sellerId is added only when non-empty, so a first
        // application omits it. The account number loses the spaces added by the watcher, e.g.
        // "6222 0212 3456" is sent as "622202123456", while the bank name is only trimmed.
        try {
            AppUtils.showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", AppUtils.token);
            RequestParams params = new RequestParams();

            if (!TextUtils.isEmpty(sellerId)) {
                params.add("sellerId", sellerId);
            }

            params.add("contact", contact); // 联系人
            params.add("name", name); // 名称
            params.add("regionIds", regionIds); // 地址ID
            params.add("address", address); // 地址
            params.add("tel", tel); // 电话
            params.add("email", email); // 邮箱
            params.add("businessStart", businessStart); // 开始时间
            params.add("businessEend", businessEnd); // 结束时间
            params.add("businessLicense", businessLicense); // 营业执照图片地址
            params.add("bankName", bankNameEdit.getText().toString().trim()); // 开户银行
            params.add("bankAccount", bankAccountEdit.getText().toString().replaceAll(" ", "")); // 开户账号
            client.post("https://app.shop.example/api/seller/apply", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Success is decided by the code field in the JSON body, not the HTTP
                        // status. If "data" is absent, jsonObject is null and the resulting
                        // exception goes to the catch below, which reports it as 500 with the
                        // timeout text.
                        if (response.optInt("code") == 200) {
                            JSONObject jsonObject = response.optJSONObject("data");
                            sellerId = jsonObject.optString("sellerId");
                            Message msg = Message.obtain();
                            msg.what = 200;
                            handler.sendMessage(msg);
                        } else if (response.optInt("code") == 401) {
                            String errorMsg = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = errorMsg;
                            handler.sendMessage(msg);
                        } else {
                            String errorMsg = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = errorMsg;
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
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Both onFailure overloads, for a JSON error body and for a text one, report
                    // the same 404 message whatever the HTTP status was.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于银行卡输入的监听器
     */
    public class BankCardTextWatcher implements TextWatcher {
        /**
         * beforeTextLength and onTextLength compare the field length across one edit. buffer
         * receives the new text in onTextChanged, and konggeNumberB counts spaces before the edit.
         * isChanged marks an edit that needs regrouping and also absorbs the extra pass caused by
         * the watcher's own setText.
         */
        public int beforeTextLength = 0;
        public int onTextLength = 0;
        public boolean isChanged = false;
        public int location = 0;// 记录光标的位置
        public char[] tempChar;
        public StringBuffer buffer = new StringBuffer();
        public int konggeNumberB = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An edit is regrouped only when the length changed, the text is longer than 3
            // characters and isChanged is false. The setText in afterTextChanged re-enters this
            // watcher while isChanged is still true, so that nested call only clears the flag and
            // returns, and the nested afterTextChanged does nothing, which prevents endless
            // recursion.
            onTextLength = bankAccountEdit.length();
            buffer.append(s.toString());
            if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Clears the text kept from the last edit and counts spaces in the old text, e.g.
            // "1234 5678" gives konggeNumberB = 1.
            beforeTextLength = bankAccountEdit.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    konggeNumberB++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChanged) {
                location = bankAccountEdit.getSelectionEnd();
                // Removes every space; index advances only when nothing was deleted, so runs of
                // consecutive spaces are all removed.
                int index = 0;
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                // Inserts a space at positions 4, 9, 14 and 19 of the growing buffer, only where a
                // character already sits there. So "123456789" becomes "1234 5678 9", "1234" gets
                // no trailing space, and digits after the sixteenth stay in one block.
                index = 0;
                int konggeNumberC = 0;
                while (index < buffer.length()) {
                    if (index == 4 || index == 9 || index == 14 || index == 19) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }
                    index++;
                }

                // Moves the cursor right past newly added spaces so it stays after the typed
                // digit. Typing a fifth digit after "1234" gives "1234 5", and the cursor goes
                // from 5 to 6.
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // Keeps the cursor inside the rebuilt text so setSelection gets a valid index.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                bankAccountEdit.setText(str);
                Editable etable = bankAccountEdit.getText();
                Selection.setSelection(etable, location);
                isChanged = false;
            }
        }
    }
}
