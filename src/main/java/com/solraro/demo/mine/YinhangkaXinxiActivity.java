/*
 * Shows the card icon, bank name and card type passed in the launching intent, takes a phone
 * number and an agreement tick, and asks the server to verify the card for that number. The next
 * button is enabled only while the trimmed phone text is non-empty and the agreement flag is set.
 * Both the text watcher and a tap on the protocol text recompute that rule. Tapping next starts an
 * asynchronous GET whose callbacks post a status code to the handler built in onCreate, and the
 * handler decides what the screen does next.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;

import org.json.JSONObject;

/**
 * 绑定银行卡   输入手机号
 */
public class YinhangkaXinxiActivity extends AppCompatActivity {

    /**
     * Starts false and is flipped by each tap on the protocol text, so typing a number alone never
     * enables next until the user has ticked the agreement.
     */
    public Boolean agreed = false;
    public EditText phoneInput;
    public TextView nextButton;
    public TextView protocolText;
    public Handler handler;
    /**
     * Read from the launching intent and only passed on to the phone verification screen after a
     * successful check; it is null if the extra is absent.
     */
    public String tip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinhangka_xinxi);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // From API 21 on, lets the layout draw under a transparent status bar while keeping stable
        // insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Any extra that is missing comes back as null.
        Intent intent = getIntent();
        String agreementUrl = intent.getStringExtra("agreementUrl");
        String bankName = intent.getStringExtra("branch");
        String cardType = intent.getStringExtra("cardType");
        String imgUrl = intent.getStringExtra("icon");
        tip = intent.getStringExtra("tip");

        ImageView iconimg = findViewById(R.id.iv_icon);
        TextView bankNameText = findViewById(R.id.tv_name);
        TextView cardTypeText = findViewById(R.id.tv_type);
        phoneInput = findViewById(R.id.et_phone);
        protocolText = findViewById(R.id.tv_protocol);
        nextButton = findViewById(R.id.tv_next);

        // Glide is bound to the application context, so this load is not tied to this activity's
        // lifecycle.
        com.bumptech.glide.Glide.with(getApplicationContext()).load(imgUrl).into(iconimg);
        bankNameText.setText(bankName);
        cardTypeText.setText(cardType);

        // 监听手机号输入框
        phoneInput.addTextChangedListener(new PhoneTextWatcher());
        // 验证银行卡信息
        handler = new Handler() {
            // Runs on the main thread, whose looper the no-argument Handler picked up in onCreate,
            // so it may update views and start activities. It hides the loading indicator for
            // every code. Codes 404 and 500 toast msg.obj. Code 401 opens login without finishing
            // this screen, and 200 opens phone verification.
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    AppUtils.hideLoading();
                    switch (msg.what) {

                        case 404:
                        case 500:
                            AppUtils.showToast(YinhangkaXinxiActivity.this, msg.obj.toString());
                            break;

                        case 401:
                            AppUtils.showToast(YinhangkaXinxiActivity.this, "登录信息已失效，请重新登录");
                            Intent intent = new Intent(YinhangkaXinxiActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;

                        case 200:
                            intent = new Intent(YinhangkaXinxiActivity.this, YanzhengShoujiActivity.class);
                            intent.putExtra("tip", tip);
                            // The field is read when the message is handled, so the number passed
                            // on is the current text, which may differ from the one used in the
                            // request.
                            intent.putExtra("mobile", phoneInput.getText().toString().trim());
                            startActivity(intent);
                            break;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // Prepares the loading indicator that the handler hides on every reply.
        AppUtils.initLoading(this);
    }

    /**
     * Dispatches by view id. Any id not listed does nothing, and exceptions are only logged.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    finish();
                    break;

                case R.id.tv_protocol:
                    if(agreed) {
                        Drawable unselect = getResources().getDrawable(R.drawable.yinhangkaxinxi_unselect);
                        protocolText.setCompoundDrawablesWithIntrinsicBounds(unselect,null,null,null);
                        agreed = false;
                    }else {
                        Drawable select = getResources().getDrawable(R.drawable.yinhangkaxinxi_select);
                        protocolText.setCompoundDrawablesWithIntrinsicBounds(select,null,null,null);
                        agreed = true;
                    }
                    // Same rule as in PhoneTextWatcher. For example, text of two spaces trims to
                    // empty, so next stays disabled even when agreed is true.
                    if(!TextUtils.isEmpty(phoneInput.getText().toString().trim()) && agreed){
                        nextButton.setEnabled(true);
                    }else {
                        nextButton.setEnabled(false);
                    }
                    break;

                case R.id.tv_next:
                    verifyBankCard();
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Builds the request with the token and appends the trimmed phone number to the path, then
     * sends a GET with no parameters. Each outcome posts exactly one message: body code 200 gives
     * 200, body code 401 gives 401, any other body code gives 500 with the server message, an
     * exception while handling gives 500, and an HTTP or network failure gives 404 with fixed
     * text.
     */
    public final void verifyBankCard() {
        AsyncHttpClient client = HttpHelper.createClient();
        StringBuilder url = HttpHelper.buildUrl(client, "token", AppUtils.token,
                "https://app.yunhomehome.com/api/user/bank/verify/");
        url.append(phoneInput.getText().toString().trim());

        client.get(url.toString(), null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    // optInt returns 0 when code is missing or not a number, so such a reply falls
                    // through to the 500 branch.
                    if(response.optInt("code")==200) {

                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);

                    } else if(response.optInt("code") == 401) {

                        // The message is attached, but the handler's 401 case shows its own fixed
                        // text instead.
                        String string = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = string;
                        handler.sendMessage(msg);

                    } else {

                        String string = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = string;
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

            // Both failure overloads post the same 404 message, whichever form the error body
            // took.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);

            }

        });

    }

    /**
     * Re-checks next's enabled state after every edit; the other two callbacks are left empty.
     */
    public class PhoneTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!TextUtils.isEmpty(phoneInput.getText().toString().trim()) && agreed){
                nextButton.setEnabled(true);
            }else {
                nextButton.setEnabled(false);
            }
        }

    }

}
