/*
 * Confirms a six-character payment password: the user types it again into six one-character
 * fields, and the result is compared with the "password" extra. Each field's TextWatcher keeps at
 * most one character, moves focus forward on input and back when emptied, and the sixth one
 * assembles and checks the entry. A mismatch shows a dialog and finishes with result code 1; a
 * match sends name, ID number and password to the server in submitRegistration. Server outcomes
 * return as Messages to resultHandler, which hides the loading indicator and navigates by code.
 */
package com.solraro.demo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.mine.ResetXiangqingActivity;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;

import org.json.JSONObject;

public class ZhifuMima2Activity extends AppCompatActivity {
    /**
     * The six fields in entry order; the watchers and the delete listener reach each other through
     * these fields, so all six are looked up in onCreate before any listener can fire.
     */
    public EditText pinInput1,pinInput2,pinInput3,pinInput4,pinInput5,pinInput6;
    /**
     * Copied from the launching Intent in onCreate; payPassword is both the value the second entry
     * must match and the value submitted, and if the extra is missing it is null, so no entry can
     * match.
     */
    public String payPassword, realName,idCard;
    /**
     * Created in onCreate; submitRegistration's callbacks report to it with Messages whose what
     * field carries the outcome code.
     */
    public Handler resultHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhifu_mima2);
        AppUtils.setStatusBar(ZhifuMima2Activity.this, true, R.color.colorWhite) ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ZhifuMima2Activity.this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            ZhifuMima2Activity.this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        payPassword=getIntent().getStringExtra("password");
        realName=getIntent().getStringExtra("name");
        idCard=getIntent().getStringExtra("idcard");
        pinInput1 = (EditText) findViewById(R.id.et_1);
        pinInput2 = (EditText) findViewById(R.id.et_2);
        pinInput3 = (EditText) findViewById(R.id.et_3);
        pinInput4 = (EditText) findViewById(R.id.et_4);
        pinInput5 = (EditText) findViewById(R.id.et_5);
        pinInput6 = (EditText) findViewById(R.id.et_6);
        pinInput1.setFocusable(true);
        pinInput1.setFocusableInTouchMode(true);
        // Focus starts on the first field so typing begins there.
        pinInput1.requestFocus();
        pinInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // If a keystroke or paste leaves more than one character, setText with the first
            // character re-runs this watcher with length 1, which then advances focus; the first
            // field has no empty branch because there is no earlier field to return to.
            @Override
            public void afterTextChanged(Editable s) {
                //结束后，判断一号控件内容是否为空，如果非空则让焦点移向二号
                if (s.length() == 1) {
                    //获取焦点
                    pinInput2.setFocusable(true);
                    pinInput2.requestFocus();
                }else if(s.length()>1){
                    pinInput1.setText(s.subSequence(0,1));
                }
            }
        });

        pinInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //结束后，判断二号控件是否为空，如果非空则让焦点移向三号或空让焦点移向一号
                if (s.length() == 1) {
                    pinInput3.setFocusable(true);
                    pinInput3.requestFocus();
                }else if(s.length()>1){
                    // With 5 already in field 2, typing 8 gives 58, which is cut back to 5; the
                    // follow-up callback with length 1 moves focus to field 3, so the extra
                    // character is dropped rather than carried forward.
                    pinInput2.setText(s.subSequence(0,1));
                }else if (TextUtils.isEmpty(s)){
                    pinInput1.setFocusable(true);
                    pinInput1.requestFocus();
                }
            }
        });
        pinInput3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //结束后，判断三号控件是否为空，如果非空则让焦点移向四号或空让焦点移向二号
                if (s.length() == 1) {
                    pinInput4.setFocusable(true);
                    pinInput4.requestFocus();
                }else if(s.length()>1){
                    pinInput3.setText(s.subSequence(0,1));
                }else if (TextUtils.isEmpty(s)){
                    pinInput2.setFocusable(true);
                    pinInput2.requestFocus();
                }
            }
        });
        pinInput4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //结束后，判断四号控件是否为空，如果非空则让焦点移向五号或空让焦点移向三号
                if (s.length() == 1) {
                    pinInput5.setFocusable(true);
                    pinInput5.requestFocus();
                }else if(s.length()>1){
                    pinInput4.setText(s.subSequence(0,1));
                }else if (TextUtils.isEmpty(s)){
                    pinInput3.setFocusable(true);
                    pinInput3.requestFocus();
                }
            }
        });
        pinInput5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //结束后，判断五号控件是否为空，如果非空则让焦点移向六号或空让焦点移四号
                if (s.length() == 1) {
                    pinInput6.setFocusable(true);
                    pinInput6.requestFocus();
                }else if(s.length()>1){
                    pinInput5.setText(s.subSequence(0,1));
                }else if (TextUtils.isEmpty(s)){
                    pinInput4.setFocusable(true);
                    pinInput4.requestFocus();
                }
            }
        });
        pinInput6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //结束后，判断六号控件是否为空，如果非空则拼接所有控件内容并与传入的密码比较
                if (s.length() == 1) {
                    // Builds the entry from all six fields in order, with the sixth appended
                    // directly; equals is exact and case-sensitive, so only the identical string
                    // reaches the submit branch.
                    StringBuilder stringBuilder = new StringBuilder();
                    HttpHelper.appendText(pinInput1, stringBuilder);
                    HttpHelper.appendText(pinInput2, stringBuilder);
                    HttpHelper.appendText(pinInput3, stringBuilder);
                    HttpHelper.appendText(pinInput4, stringBuilder);
                    HttpHelper.appendText(pinInput5, stringBuilder);
                    stringBuilder = stringBuilder.append(pinInput6.getText().toString());
                    if (!stringBuilder.toString().equals(payPassword)) {
                        // 提示两次密码不一致
                        final Dialog dialog = new Dialog(ZhifuMima2Activity.this, R.style.FullScreenDialog);
                        dialog.show();
                        @SuppressLint("InflateParams") View view1 = View.inflate(ZhifuMima2Activity.this, R.layout.dialog_set_password2, null);
                        WindowManager manager = getWindowManager();
                        Display display = manager.getDefaultDisplay();
                        int width = display.getWidth();
                        int height = display.getHeight();
                        dialog.setContentView(view1, new ViewGroup.LayoutParams(width, height));
                        TextView queding = view1.findViewById(R.id.tv_queren);
                        queding.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent=new Intent();
                                setResult(1,intent);
                                finish();
                            }
                        });
                    }else {
                        // The last field becomes unfocusable before the request starts, so it
                        // takes no more input while the upload runs.
                        pinInput6.setFocusable(false);
                        submitRegistration();
                    }
                } else if(s.length()>1){
                    // The truncation re-runs this watcher with length 1, so an over-long last
                    // field also leads to the comparison.
                    pinInput6.setText(s.subSequence(0,1));
                }else if (TextUtils.isEmpty(s)){
                    pinInput5.setFocusable(true);
                    pinInput5.requestFocus();
                }
            }
        });

        //控件的删除操作监听
        ClearOnDeleteKeyListener clearOnDeleteKeyListener = new ClearOnDeleteKeyListener();
        // One shared listener on fields 2 to 6; field 1 keeps only its default delete handling.
        pinInput2.setOnKeyListener(clearOnDeleteKeyListener);
        pinInput3.setOnKeyListener(clearOnDeleteKeyListener);
        pinInput4.setOnKeyListener(clearOnDeleteKeyListener);
        pinInput5.setOnKeyListener(clearOnDeleteKeyListener);
        pinInput6.setOnKeyListener(clearOnDeleteKeyListener);

        // Bound to the looper of the thread that runs onCreate, so toasts and navigation triggered
        // by network callbacks happen there. Every message first hides the loading indicator. Code
        // 200 opens ShimingYanzhengActivity and finishes; 500 shows the server text and opens
        // PerfectActivity; 404 only shows a toast; 401 shows a toast and opens LoginActivity
        // without finishing this screen.
        resultHandler=new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200://进行实名认证
                            Intent intent=new Intent(ZhifuMima2Activity.this, ShimingYanzhengActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        case 201:
                            Intent intent1=new Intent(ZhifuMima2Activity.this, ResetXiangqingActivity.class);
                            intent1.putExtra("type",2);
                            startActivity(intent1);
                            finish();
                            break;
                        case 500:
                            // msg.obj holds either the server's message text or the fixed retry
                            // text from the exception path.
                            AppUtils.showToast(ZhifuMima2Activity.this, msg.obj.toString());
                            Intent intent2=new Intent(ZhifuMima2Activity.this, PerfectActivity.class);
                            startActivity(intent2);
                            finish();
                            break;
                        case 404:
                            AppUtils.showToast(ZhifuMima2Activity.this, msg.obj.toString());
                            break;
                        case 401://登录信息失效，重新登录
                            AppUtils.showToast(ZhifuMima2Activity.this, "登录信息已失效，请重新登录");
                            Intent intent3=new Intent(ZhifuMima2Activity.this, LoginActivity.class);
                            startActivity(intent3);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Prepares the loading indicator at the end of onCreate, before any user input can lead
        // submitRegistration to call showLoading.
        AppUtils.initLoading(ZhifuMima2Activity.this);

    }

    /**
     * Return button: finishes with result code 2 and an empty Intent, distinct from the mismatch
     * code 1.
     */
    public void onclick(View view){
        try {
            switch (view.getId()){
                case R.id.tv_return:
                    Intent intent=new Intent();
                    setResult(2,intent);
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wipes the whole entry and restarts at field 1 when the delete key is released in fields 2 to
     * 6.
     */
    public class ClearOnDeleteKeyListener implements View.OnKeyListener
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // The down event was passed on by returning false, so the field has already applied
            // it. Clearing each field fires its watcher, whose empty branch moves focus back one
            // field; the explicit request on field 1 runs last, so focus ends there. Returning
            // false leaves the event unconsumed.
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
                {
                    //删除时：清空所有输入框并获得焦点
                    pinInput1.setText("");
                    pinInput2.setText("");
                    pinInput3.setText("");
                    pinInput4.setText("");
                    pinInput5.setText("");
                    pinInput6.setText("");
                    pinInput1.setFocusable(true);
                    pinInput1.requestFocus();
                }
            }
            return false;
        }
    }


    /**
     * Sends the confirmed password, realName and idCard as form parameters in an HTTP PUT, with
     * AppUtils.token in a token header. Each callback path posts one Message to resultHandler
     * instead of touching views. JSON code 200 maps to 200 with the message object attached, 401
     * maps to 401, and any other code maps to 500 with the server's message text. A parsing
     * exception maps to 500 and either failure overload maps to 404, both with a fixed retry text.
     */
    public final void submitRegistration() {
        try {
            AppUtils.showLoading();
            String url = "https://app.example/api/reg/user";
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", AppUtils.token);
            RequestParams params = new RequestParams();
            params.add("realName", realName);
            params.add("idcard", idCard);
            params.add("payPassword", payPassword);
            client.put(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // optInt gives 0 when code is absent, which falls through to the 500
                        // branch.
                        if (response.optInt("code")==200){
                            JSONObject user=response.optJSONObject("message");
                            Message message= Message.obtain();
                            message.what=200;
                            message.obj=user;
                            resultHandler.sendMessage(message);
                        }else if (response.optInt("code")==401){
                            String resp = response.optString("message");
                            Message message= Message.obtain();
                            message.what=401;
                            message.obj=resp;
                            resultHandler.sendMessage(message);
                        }
                        else {
                            String msg = response.optString("message");
                            Message message= Message.obtain();
                            message.what=500;
                            message.obj=msg;
                            resultHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        Message message=Message.obtain();
                        message.what=500;
                        message.obj="哎呀，请求超时啦，稍后再试试吧";
                        resultHandler.sendMessage(message);
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Message message=Message.obtain();
                    // Both failure overloads send 404, so the handler only shows a toast and the
                    // user stays on this screen.
                    message.what=404;
                    message.obj="哎呀，请求超时啦，稍后再试试吧";
                    resultHandler.sendMessage(message);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Message message=Message.obtain();
                    message.what=404;
                    message.obj="哎呀，请求超时啦，稍后再试试吧";
                    resultHandler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
