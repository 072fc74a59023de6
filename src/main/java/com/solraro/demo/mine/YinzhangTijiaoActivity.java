/*
 * Lets a seller enter three lines of text for a seal, fetch a server-rendered preview image, and
 * submit the seal. onCreate reads the seller id and any existing seal texts from the launching
 * Intent, attaches SealTextWatcher to the three fields and builds messageHandler, which is where
 * network outcomes become UI changes. requestPreview and saveSeal post the same trimmed form
 * fields with the token header. Their callbacks only store previewData and send a Message whose
 * what code (200, 201, 401, 404 or 500) picks the handler branch. previewShown and the preview
 * icon record whether the image on screen was rendered from the current text, and any edit clears
 * them.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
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
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;

import org.json.JSONObject;

public class YinzhangTijiaoActivity extends AppCompatActivity {

    /**
     * Built in onCreate and used by every HTTP callback of both requests through sendMessage, so
     * requests must not be started before onCreate has run.
     */
    public Handler messageHandler;
    /**
     * Taken from the "sellerId" extra and sent unchanged as a form field with both the preview and
     * the save request.
     */
    public String sellerId;
    public EditText nameEdit;
    public EditText textMiddleEdit;
    public EditText textBelowEdit;
    public ImageView sealImage;
    public TextView previewView;
    public Button submitButton;
    /**
     * Written by the preview request's success callback just before it posts code 200, and read by
     * the handler's 200 branch, which decodes it as Base64 from its first comma onward.
     */
    public String previewData;
    /**
     * Set true only after a preview bitmap has been shown. A second tap on the preview control
     * clears it, and so does any edit, through SealTextWatcher.
     */
    public boolean previewShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinzhang_tijiao);

        //透明状态栏，内容延伸到状态栏下
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The extras pre-fill the form when an existing seal is being changed; a missing or empty
        // textUp means a new seal.
        sellerId = getIntent().getStringExtra("sellerId");
        String textUp = getIntent().getStringExtra("textUp");
        String textMiddle = getIntent().getStringExtra("textMiddle");
        String textBelow = getIntent().getStringExtra("textBelow");

        nameEdit = (EditText) this.findViewById(R.id.et_name);//名称
        textMiddleEdit = (EditText) this.findViewById(R.id.et_hengxiangwen);//印章中间横向文字
        textBelowEdit = (EditText) this.findViewById(R.id.et_xiaxianwen);//印章下部弧形文字
        sealImage = (ImageView) this.findViewById(R.id.iv_img);//印章图片
        previewView = (TextView) this.findViewById(R.id.tv_yulan);//预览按钮

        previewView = (TextView) this.findViewById(R.id.tv_yulan);//预览按钮
        submitButton = (Button) this.findViewById(R.id.btn_tijiao);//提交申请按钮

        //监听编辑框输入内容变化
        nameEdit.addTextChangedListener(new SealTextWatcher());
        textMiddleEdit.addTextChangedListener(new SealTextWatcher());
        textBelowEdit.addTextChangedListener(new SealTextWatcher());

        //是否修改印章
        if (!TextUtils.isEmpty(textUp)) {
            nameEdit.setText(textUp);
            textMiddleEdit.setText(textMiddle);
            textBelowEdit.setText(textBelow);
        }

        // Created without a Looper argument inside onCreate, so it binds to the main thread's
        // looper and handleMessage can touch views even when the HTTP callbacks post from
        // elsewhere.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Every request calls showLoading before sending, and each outcome ends here,
                    // so the loading indicator is hidden first for every code.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            // Code 200 is posted only by the preview request after previewData is
                            // set. The Base64 text is decoded to bytes and then to a bitmap for
                            // the seal image.
                            byte[] head = Base64.decode(previewData.substring(previewData.indexOf(",")), Base64.DEFAULT);
                            Bitmap image = BitmapFactory.decodeByteArray(head, 0, head.length);
                            sealImage.setImageBitmap(image);

                            // Marks the preview as current and switches the preview control's left
                            // icon to the selected drawable.
                            previewShown = true;
                            Drawable drawable1 = getResources().getDrawable(R.drawable.yinzhang_tijiao_select);
                            previewView.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
                            break;

                        case 201:
                            // Code 201 comes only from a successful save, so the screen closes
                            // once the seal is submitted.
                            finish();
                            break;

                        case 401:
                            // Code 401 shows a fixed re-login message, not msg.obj, and starts
                            // LoginActivity without finishing this screen.
                            AppUtils.showToast(YinzhangTijiaoActivity.this, "登录信息已失效，请重新登录");
                            Intent intent = new Intent(YinzhangTijiaoActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;

                        case 404:
                            // Code 404 carries the fixed timeout text sent by both
                            // transport-failure callbacks.
                            AppUtils.showToast(YinzhangTijiaoActivity.this, msg.obj.toString());
                            break;

                        case 500:
                            // Code 500 carries either the server's "message" field or the fixed
                            // timeout text from a callback that threw.
                            AppUtils.showToast(YinzhangTijiaoActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    // Any failure in a branch, such as an undecodable preview string, is only
                    // logged; the loading indicator has already been hidden.
                    e.printStackTrace();
                }
            }
        };

        AppUtils.initLoading(this);
    }

    //点击事件监听
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_yulan://预览
                    // Acts as a toggle. When a preview is showing, it reverts to the placeholder
                    // image and unselected icon without a network call; otherwise it asks the
                    // server for a preview.
                    if (previewShown) {
                        previewShown = false;
                        Drawable drawable1 = getResources().getDrawable(R.drawable.yinzhang_tijiao_unselect);
                        previewView.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
                        sealImage.setImageResource(R.drawable.yinzhang_tijiao_img);
                    } else {
                        requestPreview();
                    }
                    break;

                case R.id.btn_tijiao://提交申请
                    saveSeal();
                    break;

                case R.id.iv_return://返回
                    finish();
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求印章预览
    public final void requestPreview() {
        try {
            AppUtils.showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            // The session token travels as a request header taken from AppUtils.token at call
            // time, so a token cleared or changed later affects only later requests.
            client.addHeader("token", AppUtils.token);
            RequestParams params = new RequestParams();
            params.add("sellerId", sellerId);
            params.add("name", nameEdit.getText().toString().trim());
            params.add("textUp", nameEdit.getText().toString().trim());
            params.add("textMiddle", textMiddleEdit.getText().toString().trim());
            params.add("textBelow", textBelowEdit.getText().toString().trim());
            client.post("https://app.service.example/api/seller/sealPreview", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        Message msg;
                        // The branch follows the body's "code" field, not the HTTP status. optInt
                        // gives 0 when "code" is missing, which lands in the else branch as 500.
                        // For example, {"code":401,"message":"x"} posts what 401 with obj "x".
                        if (response.optInt("code") == 200) {
                            // Stored before the message is sent, so by the time the handler runs
                            // on the main thread it reads this response's image.
                            previewData = response.optString("data");
                            msg = Message.obtain();
                            msg.what = 200;
                            messageHandler.sendMessage(msg);
                        } else if (response.optInt("code") == 401) {
                            String error = response.optString("message");
                            msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = error;
                            messageHandler.sendMessage(msg);
                        } else {
                            String error = response.optString("message");
                            msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = error;
                            messageHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // An exception while reading the response is reported to the user the same
                        // way as a server error, code 500.
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        messageHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }

                @Override

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //提交印章申请
    public final void saveSeal() {
        try {
            AppUtils.showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", AppUtils.token);
            RequestParams params = new RequestParams();
            params.add("sellerId", sellerId);
            params.add("name", nameEdit.getText().toString().trim());
            params.add("textUp", nameEdit.getText().toString().trim());
            params.add("textMiddle", textMiddleEdit.getText().toString().trim());
            params.add("textBelow", textBelowEdit.getText().toString().trim());
            client.post("https://app.service.example/api/seller/saveSeal", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        Message msg;
                        // A server code of 200 is mapped to 201 so the handler closes the screen
                        // instead of trying to decode a preview.
                        if (response.optInt("code") == 200) {
                            msg = Message.obtain();
                            msg.what = 201;
                            messageHandler.sendMessage(msg);
                        } else if (response.optInt("code") == 401) {
                            String error = response.optString("message");
                            msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = error;
                            messageHandler.sendMessage(msg);
                        } else {
                            String error = response.optString("message");
                            msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = error;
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
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Message msg = Message.obtain();
                    msg.what = 404;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //编辑框文字变化监听
    public class SealTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // HttpHelper.isEmpty is applied to each field; one field reported empty is enough to
            // disable submit.
            if (HttpHelper.isEmpty(nameEdit) || HttpHelper.isEmpty(textMiddleEdit) || HttpHelper.isEmpty(textBelowEdit)) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }

            // The preview on screen no longer matches the edited text, so the flag, icon and image
            // are reset. The next tap on the preview control therefore requests a fresh preview.
            previewShown = false;
            Drawable drawable1 = getResources().getDrawable(R.drawable.yinzhang_tijiao_unselect);
            previewView.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
            sealImage.setImageResource(R.drawable.yinzhang_tijiao_img);
        }
    }

}
