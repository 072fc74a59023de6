/*
 * Collects a bank card number for the signed-in user and looks it up on the server. onCreate wires
 * the views, requests the user's profile through loadUserInfo and starts a request for accepted
 * banks. Each network callback posts a Message to messageHandler, which runs on the main thread,
 * hides the loading indicator and acts on message.what. Results pass from the callbacks to the
 * handler through the public String fields, so each field is written before its message is sent.
 * CardNumberWatcher regroups the typed digits with spaces and enables the next button, whose click
 * runs submitBankCard.
 */
package com.solraro.demo.mine;

import android.app.Dialog;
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
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.PerfectActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import app.callbacks.BankCardAddResponseHandler;

import org.json.JSONObject;

/// <summary>
/// 银行卡添加
/// </summary>
public class YinhangkaTianjiaActivity extends AppCompatActivity {

    // 控件
    public EditText cardNumberEdit; // 卡号
    public ConstraintLayout dialogLayout; // 选择
    public TextView nextButton; // 确定

    /**
     * These fields are written on the network callbacks and read by messageHandler: realName comes
     * from loadUserInfo, and agreementUrl through tip from submitBankCard's success branch;
     * supportedBank is read by case 202.
     */
    public String realName, supportedBank, agreementUrl, branch, cardType, icon, tip;

    // 消息
    public Handler messageHandler;

    // 创建
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinhangka_tianjia);

        // 状态栏位
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // On API 21 and later the layout is drawn under the status bar and the bar is made
        // transparent, on top of what AppUtils.setStatusBar has set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // 控件
        EditText nameEdit = findViewById(R.id.et_name);
        cardNumberEdit = findViewById(R.id.et_kahao);
        dialogLayout = findViewById(R.id.cl_dialog);
        nextButton = findViewById(R.id.tv_next);
        TextView bankNameText = findViewById(R.id.tv_yinhang);

        // 监听
        cardNumberEdit.addTextChangedListener(new CardNumberWatcher());

        // 消息
        messageHandler = new Handler() {
            // 处理消息
            @Override
            public void handleMessage(Message message) {
                try {
                    // 关闭进度提示
                    AppUtils.hideLoading();

                    // Each case matches a what code posted by a request callback; an unknown code
                    // only hides the loading indicator, and an exception in any case is caught
                    // below and just printed.
                    switch (message.what) {
                        // optString gives an empty string when realName is absent, so a missing or
                        // empty name opens a dialog sized to the default display that asks the
                        // user to complete the profile; otherwise the name is put into the name
                        // field.
                        case 200: // 用户信息
                            // 判断
                            if (TextUtils.isEmpty(realName)) {
                                // 创建对话框
                                Dialog dialog = new Dialog(YinhangkaTianjiaActivity.this, R.style.FullScreenDialog);
                                dialog.show();
                                View view = View.inflate(YinhangkaTianjiaActivity.this,
                                        R.layout.dialog_to_perfect, null);
                                Display display = getWindowManager().getDefaultDisplay();
                                // The content view is set after show with the display's full width
                                // and height, so the dialog's view covers the whole screen.
                                dialog.setContentView(view, new ViewGroup.LayoutParams(display.getWidth(), display.getHeight()));

                                // 监听取消
                                TextView quxiaoButton = view.findViewById(R.id.tv_quxiao);
                                quxiaoButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                        dialog.dismiss();
                                    }
                                });

                                // 监听确定
                                TextView quedingButton = view.findViewById(R.id.tv_queding);
                                quedingButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // 调转
                                        Intent intent = new Intent(YinhangkaTianjiaActivity.this, PerfectActivity.class);
                                        // Request code 3 is never checked on return:
                                        // onActivityResult reloads the profile for any result, so
                                        // this dialog opens again if the name is still empty.
                                        startActivityForResult(intent, 3);

                                        // 取消对话框
                                        dialog.dismiss();
                                    }
                                });
                            }
                            // 显示姓名
                            else {
                                nameEdit.setText(realName);
                            }
                            break;

                        // The five fields were stored by submitBankCard's success branch just
                        // before this message was posted, so the intent carries that response's
                        // values.
                        case 201: // 银行卡信息
                            // 跳转
                            Intent intent = new Intent(YinhangkaTianjiaActivity.this, YinhangkaXinxiActivity.class);
                            intent.putExtra("agreementUrl", agreementUrl);
                            intent.putExtra("branch", branch);
                            intent.putExtra("cardType", cardType);
                            intent.putExtra("icon", icon);
                            intent.putExtra("tip", tip);
                            startActivity(intent);
                            break;

                        case 202: // 支持银行
                            bankNameText.setText("支持银行：" + supportedBank);
                            break;

                        // 未授权
                        case 401:
                            // For code 401 a toast is shown and the login screen is started
                            // without finishing this activity, so it stays underneath.
                            AppUtils.showToast(YinhangkaTianjiaActivity.this, "登录信息已失效，请重新登录");

                            // 重新登录
                            Intent intent204 = new Intent(YinhangkaTianjiaActivity.this, LoginActivity.class);
                            startActivity(intent204);
                            break;

                        // 请求超时
                        case 404:
                            // For messages posted by loadUserInfo and submitBankCard, obj is
                            // always set for 404 and 500: either a fixed text or the server's
                            // message, which optString turns into an empty string when absent, so
                            // toString does not meet null.
                            AppUtils.showToast(YinhangkaTianjiaActivity.this, message.obj.toString());
                            break;

                        // 其他错误
                        case 500:
                            AppUtils.showToast(YinhangkaTianjiaActivity.this, message.obj.toString());
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // 进度提示
        AppUtils.initLoading(this);

        // 用户信息
        loadUserInfo();

        // 加载
        AppUtils.showLoading();
        // 网络请求
        AsyncHttpClient http2 = new AsyncHttpClient(); // 创建异步请求
        http2.addHeader("token", AppUtils.token); // 增加Token内容
        String url2 = "https://app.cardservice.example/api/user/availablebanks"; // 网址
        // The bank-list response is handled by BankCardAddResponseHandler, which receives this
        // activity; the loading indicator shown above stays up until messageHandler handles its
        // next message.
        http2.get(url2, null, new BankCardAddResponseHandler(YinhangkaTianjiaActivity.this));
    }

    // 加载用户信息
    public final void loadUserInfo() {
        // 网络请求
        AsyncHttpClient http = HttpHelper.createClient(); // 创建异步请求
        http.addHeader("token", AppUtils.token); // 增加Token内容
        String url = "https://app.cardservice.example/api/user/user"; // 网址
        // Every outcome becomes exactly one message: 200 after realName is stored, 401 or 500 with
        // the server's message for other codes, 500 with a fixed text if handling throws, and 404
        // from either failure overload.
        http.get(url, null, new JsonHttpResponseHandler() {
            // 返回数据
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // 正常
                    if (response.optInt("code") == 200) {
                        // 解析数据
                        JSONObject dataObject = response.optJSONObject("data");
                        // Without a data object optJSONObject returns null, so this line throws
                        // and the catch below posts a 500 message instead.
                        realName = dataObject.optString("realName");

                        // 消息
                        Message msg = Message.obtain();
                        msg.what = 200;
                        messageHandler.sendMessage(msg);
                    }
                    // 未授权
                    else if (response.optInt("code") == 401) {
                        // 消息
                        String errorMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = errorMsg;
                        messageHandler.sendMessage(msg);
                    }
                    // 其他错误
                    else {
                        // 消息
                        String errorMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errorMsg;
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

            // 返回失败
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // The library calls one failure overload or the other depending on whether the
                // error body parses as JSON; both end in the same 404 message.
                super.onFailure(statusCode, headers, res, t);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            // 返回失败
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    // 提交银行卡信息
    public final void submitBankCard() {
        // 网络请求
        AsyncHttpClient http = HttpHelper.createClient(); // 创建异步请求
        http.addHeader("token", AppUtils.token); // 增加Token内容
        String url = "https://app.cardservice.example/api/user/bank/"; // 网址
        // The spaces that CardNumberWatcher inserts are removed before the digits are joined to
        // the base URL by HttpHelper.concat, e.g. "1234 5678" becomes "12345678".
        String cardNumber = cardNumberEdit.getText().toString().replace(" ", "").trim();
        url = HttpHelper.concat(url, cardNumber);
        http.get(url, null, new JsonHttpResponseHandler() {
            // 返回数据
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // 正常
                    if (response.optInt("code") == 200) {
                        // 解析数据
                        JSONObject dataObject = response.optJSONObject("data");
                        // These are stored before the 201 message is posted, because the handler
                        // reads them when it builds the intent for the next screen.
                        agreementUrl = dataObject.optString("agreementUrl");
                        branch = dataObject.optString("branch");
                        cardType = dataObject.optString("cardType");
                        icon = dataObject.optString("icon");
                        tip = dataObject.optString("tip");

                        // 消息
                        Message msg = Message.obtain();
                        msg.what = 201;
                        messageHandler.sendMessage(msg);
                    }
                    // 未授权
                    else if (response.optInt("code") == 401) {
                        // 消息
                        String errorMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = errorMsg;
                        messageHandler.sendMessage(msg);
                    }
                    // 其他错误
                    else {
                        // 消息
                        String errorMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errorMsg;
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

            // 返回失败
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            // 返回失败
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                super.onFailure(statusCode, headers, e, response);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    // 返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The profile is reloaded whatever the request and result codes are, so returning from
        // PerfectActivity re-runs the realName check of case 200.
        super.onActivityResult(requestCode, resultCode, data);

        // 用户信息
        loadUserInfo();
    }

    // 点击
    public void onclick(View view) {
        try {
            int viewId = view.getId();
            // Other ids do nothing; tv_next can only be clicked while the watcher keeps it
            // enabled, which depends on HttpHelper.isEmpty of the card field.
            switch (viewId) {
                case R.id.tv_return: // 返回
                    finish();
                    break;

                case R.id.tv_queding:
                    dialogLayout.setVisibility(View.INVISIBLE);
                    break;

                case R.id.tv_next:
                    submitBankCard();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /// <summary>
    /// 卡号格式输入
    /// </summary>
    public class CardNumberWatcher implements TextWatcher {
        /**
         * The lengths before and after one edit; if they are equal, the edit is not regrouped.
         */
        public int beforeTextLength = 0;   // 上一次改变前的长度
        public int onTextLength = 0;   // 改变后的长度
        /**
         * Set by onTextChanged and cleared at the end of afterTextChanged; while it is still true
         * it also stops the setText inside afterTextChanged from regrouping a second time.
         */
        public boolean isChanged = false; // 文本是否改变

        public int location = 0;  // 记录光标的位置
        public char[] tempChar;
        /**
         * Holds the new text copied in onTextChanged and is rebuilt in place by afterTextChanged.
         */
        public StringBuffer buffer = new StringBuffer();   // 用于记录输入的字符串
        /**
         * Spaces in the text before the edit, compared later with the spaces after regrouping to
         * move the cursor.
         */
        public int konggeNumberB = 0; // 记录空格的数量

        @Override
        public void beforeTextChanged(CharSequence text, int index1, int index2, int index3) {
            // Runs first for every edit: records the old length, empties buffer and counts the
            // spaces in the old text.
            beforeTextLength = cardNumberEdit.length();

            // 清空buffer
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }

            // 记录上一次空格数量
            konggeNumberB = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == ' ') {
                    konggeNumberB++;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence text, int index1, int index2, int index3) {
            // Regrouping is asked for only when the length changed, is more than three, and
            // isChanged is not set yet. The setText in afterTextChanged fires these callbacks
            // again while isChanged is still true, so this branch clears it and that nested
            // afterTextChanged does not regroup.
            onTextLength = cardNumberEdit.length();

            // 将输入的字符 拷贝进buffer
            buffer.append(text.toString());

            // 判断文本是否已改变过
            if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                isChanged = false;
            } else {
                isChanged = true;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // 判断
            if (isChanged) {
                // The selection end is read from the edited text before any space moves, so it
                // still counts the spaces as they were typed.
                location = cardNumberEdit.getSelectionEnd();
                int index = 0;

                // 去除字符串中空格
                while (index < buffer.length()) {
                    // 去除空格
                    if (buffer.charAt(index) == ' ') {
                        // index is not advanced after a deletion, so adjacent spaces are all
                        // removed one at a time.
                        buffer.deleteCharAt(index);
                    }
                    // 加1
                    else {
                        index++;
                    }
                }

                // 重新插入空格
                int konggeNumberC = 0;  // 记录空格的数量
                // buffer grows by one on each insert, so the loop bound grows too, and testing i
                // at 4, 9, 14 and 19 in the growing string puts a space after every four digits,
                // four spaces at most. E.g. 16 digits: inserts at 4 (length 17), 9 (18) and 14
                // (19), then the loop ends at i 19, giving "1234 5678 9012 3456" with
                // konggeNumberC 3; from the 21st digit on no space is added.
                for (int i = 0; i < buffer.length(); i++) {
                    // 每4位一组
                    if (i == 4 || i == 9 || i == 14 || i == 19) {
                        // 添加空格
                        buffer.insert(i, ' ');

                        // 空格计数
                        konggeNumberC++;
                    }
                }

                // 判断光标所在位置之前的空格数量
                if (konggeNumberC > konggeNumberB) {
                    // 空格变化后的总数量 - 空格变化前的总数量 = 光标所在位置之前的空格数量 + 光标前的位置
                    location += (konggeNumberC - konggeNumberB);
                }

                // 记录加完之后的长度
                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String bufferStr = buffer.toString();

                // 放置错误
                if (location > bufferStr.length()) {
                    // location has already been shifted by any added spaces; this clamp covers
                    // deletions. Typing 5 after "1234": selection end 5, one space added, location
                    // 6, the end of "1234 5". Deleting that 5: text "1234 ", selection end 5, no
                    // spaces after regrouping, so location is clamped from 5 to 4.
                    location = bufferStr.length();
                } else if (location < 0) {
                    location = 0;
                }

                // 放置字符串
                cardNumberEdit.setText(bufferStr);
                // setText resets the cursor, so it is placed again at location; the setText itself
                // re-enters this watcher, and isChanged keeps it from regrouping twice.
                Editable edit = cardNumberEdit.getText();
                Selection.setSelection(edit, location);

                isChanged = false;
            }

            // 设置按钮使能
            nextButton.setEnabled(!HttpHelper.isEmpty(cardNumberEdit));
        }
    }
}
