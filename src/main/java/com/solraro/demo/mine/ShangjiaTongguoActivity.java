/*
 * Collects a signature, a seal and agreement consent for a seller, then submits the signature.
 * Each network call runs asynchronously with the stored token and reports back by posting a
 * Message to one main-thread Handler. That handler closes the loading indicator and acts on the
 * code: 200 seal loaded, 201 submission done, 202 agreement bytes ready, 401 session expired, 404
 * and 500 error toasts. Progress lives in the public flags signed, sealCreated and agreed, and
 * submitSign is only called from the submit button once all three are true. The seal is fetched
 * again whenever a launched screen returns with any result code other than 2.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.home.QianmingActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ShangjiaTongguoActivity extends AppCompatActivity {

    public String sellerId;
    public TextView agreeView;
    /**
     * Toggled by tv_tongyi and forced true by tv_xieyi; the submit check needs it to be true.
     */
    public boolean agreed = false;
    /**
     * Agreement bytes cached by loadAgreement; once this is set, tv_xieyi opens the viewer without
     * making a new request.
     */
    public byte[] pdfBytes;
    public Handler handler;
    /**
     * Signature string taken from a result Intent with resultCode 2, then posted by submitSign.
     */
    public String sign;
    public TextView signText;
    public boolean signed = false;
    /**
     * Defaults to false when the extra is absent, which makes the screen show the failure icon and
     * texts.
     */
    public boolean isTongguo = false;
    public TextView sealText;
    /**
     * Set only by the 200 case when sealName is non-empty, and never reset to false in this class.
     */
    public boolean sealCreated = false;
    public String seal;
    /**
     * Overwritten on each successful loadSeal; optString yields an empty string for a missing key,
     * so null is stored only when the data object itself is absent.
     */
    public String sealName;
    public String addTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shangjia_tongguo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        sellerId = getIntent().getStringExtra("sellerId");
        isTongguo = getIntent().getBooleanExtra("isTongguo", false);

        ImageView ivIcon = findViewById(R.id.iv_icon);
        TextView tvState = findViewById(R.id.tv_state);
        TextView tvTip = findViewById(R.id.tv_tip);
        agreeView = findViewById(R.id.tv_tongyi);
        signText = findViewById(R.id.tv_quqianming);
        sealText = findViewById(R.id.tv_quchuangjian);
        Button tijiao = findViewById(R.id.btn_tijiao);

        // Only the failure state changes these views; when isTongguo is true, the layout's own
        // content stays.
        if (!isTongguo) {
            ivIcon.setImageResource(R.drawable.shangjiaweitongguo_icon);
            tvState.setText("商家入驻失败");
            tvTip.setText("平台商家入驻协议未通过，请重新确认\n" +
                    "提交，成功入驻可获取商家后台及二维码");
        }

        // Built in onCreate, so it runs on the main looper and the network callbacks' messages are
        // handled on the UI thread; hideLoading runs first for every code, matching the
        // showLoading that each request makes.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AppUtils.hideLoading();
                    Intent intent;
                    switch (msg.what) {
                        case 200:
                            //用于获取印章的结果处理
                            if (!TextUtils.isEmpty(sealName)) {
                                sealText.setText(sealName);
                                sealText.setTextColor(getResources().getColor(R.color.colorBlack5));
                                sealCreated = true;
                                onSealCreated();
                            }
                            break;
                        case 201:
                            //用于提交的结果处理
                            finish();
                            break;
                        case 202:
                            // pdfBytes was stored by loadAgreement just before it sent this code.
                            intent = new Intent(ShangjiaTongguoActivity.this, ShangjiaXieyiActivity.class);
                            intent.putExtra("pdf", pdfBytes);
                            startActivity(intent);
                            break;
                        case 401:
                            AppUtils.showToast(ShangjiaTongguoActivity.this, "登录信息已失效，请重新登录");
                            intent = new Intent(ShangjiaTongguoActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 404:
                        case 500:
                            // Every sender of 404 or 500 in this class sets obj; the server's
                            // message arrives through optString, so a missing message key gives an
                            // empty toast rather than a crash.
                            AppUtils.showToast(ShangjiaTongguoActivity.this, msg.obj.toString());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Called before loadSeal, which shows the loading indicator as its first step.
        AppUtils.initLoading(this);
        loadSeal();
    }

    public final void onSealCreated() {

    }

    /**
     * Fetches the seal for sellerId and turns the outcome into Messages. JSON code 200 becomes
     * 200, code 401 becomes 401 with the server's message, and any other code becomes 500 with
     * that message. Transport failures send 404 and a parsing exception sends 500, each with the
     * fixed timeout text.
     */
    public final void loadSeal() {
        try {
            AppUtils.showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", AppUtils.token);
            RequestParams params = new RequestParams();
            String url = "https://app.merchant.example/api/seller/seal/" + sellerId;
            client.get(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Both onFailure overloads are overridden because the JSON handler reports a
                    // failure through one or the other, depending on whether the error body parsed
                    // as JSON.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Message message = Message.obtain();
                    message.what = 404;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A missing code reads as 0 and falls through to the 500 branch.
                        int code = response.optInt("code");
                        if (code == 200) {
                            JSONObject dataObject = response.optJSONObject("data");
                            if (dataObject != null) {
                                seal = dataObject.optString("seal");
                                sealName = dataObject.optString("name");
                                addTime = dataObject.optString("addTime");
                            } else {
                                // Clearing the fields stops a previous seal from outliving a
                                // response without data; the handler then treats the result as no
                                // seal.
                                seal = null;
                                sealName = null;
                                addTime = null;
                            }

                            Message msg = Message.obtain();
                            msg.what = 200;
                            handler.sendMessage(msg);
                        } else if (response.optInt("code") == 401) {
                            String error = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = error;
                            handler.sendMessage(msg);
                        } else {
                            String error = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = error;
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
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Message message = Message.obtain();
                    message.what = 404;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the agreement preview as raw bytes, with sellerId as a query parameter. A non-null
     * body delivered to onSuccess is cached in pdfBytes and followed by 202, whatever its content.
     * A null body or a transport failure sends 404 with the timeout text.
     */
    public final void loadAgreement() {
        try {
            AppUtils.showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", AppUtils.token);
            RequestParams params = new RequestParams();
            params.add("sellerId", sellerId);
            String url = "https://app.merchant.example/api/seller/agreementPreview";
            client.get(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    Message message = Message.obtain();
                    message.what = 404;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    if (responseBody != null) {
                        pdfBytes = responseBody;
                        Message msg = Message.obtain();
                        msg.what = 202;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 404;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        handler.sendMessage(msg);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onclick(View v) {
        try {
            Intent intent = null;
            switch (v.getId()) {
                // Flips agreed and swaps the left drawable between the unselected and selected
                // icons.
                case R.id.tv_tongyi:
                    if (agreed) {
                        agreed = false;
                        agreeView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.zhifu_unselect), null, null, null);
                    } else {
                        agreed = true;
                        agreeView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.zhifu_select), null, null, null);
                    }
                    break;
                case R.id.tv_xieyi:
                    // Opening the agreement counts as agreeing, even if the box was unchecked
                    // before.
                    agreed = true;
                    agreeView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.zhifu_select), null, null, null);
                    if (pdfBytes == null) {
                        loadAgreement();
                    } else {
                        intent = new Intent(this, ShangjiaXieyiActivity.class);
                        intent.putExtra("pdf", pdfBytes);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_quqianming:
                    intent = new Intent(this, QianmingActivity.class);
                    // Both launches use request code 3, so onActivityResult tells them apart only
                    // by resultCode.
                    startActivityForResult(intent, 3);
                    break;
                case R.id.tv_quchuangjian:
                    intent = new Intent(this, YinzhangActivity.class);
                    intent.putExtra("sellerId", sellerId);
                    startActivityForResult(intent, 3);
                    break;
                case R.id.btn_tijiao:
                    // Checks stop at the first unmet condition, so only one toast appears, in this
                    // order: signature, then seal, then agreement.
                    if (!signed) {
                        AppUtils.showToast(this, "请签名确认");
                    } else if (!sealCreated) {
                        AppUtils.showToast(this, "请创建电子印章");
                    } else if (!agreed) {
                        AppUtils.showToast(this, "请同意平台商家入驻协议");
                    } else {
                        submitSign();
                    }
                    break;
                case R.id.iv_return:
                    finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 2 is taken as a returned signature, and data must then be non-null. Any other
        // result, including a cancelled signature screen or a return from the seal screen, calls
        // loadSeal to pick up a newly created seal.
        if (resultCode == 2) {
            sign = data.getStringExtra("sign");
            signText.setText("已签名");
            signText.setTextColor(getResources().getColor(R.color.colorBlack5));
            signed = true;
        }else {
            loadSeal();
        }
    }

    /**
     * POSTs sellerId and the signature as form parameters. JSON code 200 maps to message 201, so
     * the handler closes the screen; 401, other codes and failures map the same way as in
     * loadSeal.
     */
    public final void submitSign() {
        try {
            AppUtils.showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", AppUtils.token);
            RequestParams params = new RequestParams();
            params.add("sellerId", sellerId);
            params.add("sign", sign);
            String url = "https://app.merchant.example/api/seller/saveSign";
            client.post(url, params, new JsonHttpResponseHandler() {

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
                            Message msg = Message.obtain();
                            msg.what = 201;
                            handler.sendMessage(msg);
                        } else if (response.optInt("code") == 401) {
                            String error = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = error;
                            handler.sendMessage(msg);
                        } else {
                            String error = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = error;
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
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Message message = Message.obtain();
                    message.what = 404;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
