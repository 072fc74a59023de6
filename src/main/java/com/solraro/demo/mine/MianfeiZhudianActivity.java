/*
 * Shows the free-stay invite campaign and lets the user move on to its second screen. onCreate
 * builds a Handler on the main thread, shows a loading indicator and calls loadInviteInfo. That
 * method's HTTP callbacks store the parsed fields in this activity and post a numbered Message to
 * the handler. The handler hides loading and acts on msg.what: 201 fills the count, time and
 * rolling hotel views, 200 opens MianfeiZhudian2Activity, 202 opens it or first calls claimCoupon
 * depending on canProceed, 401 starts LoginActivity for a result, and 404 or 500 toast msg.obj.
 * The handler must exist before any request, because every callback posts to it.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import app.callbacks.MianfeiZhudianResponseHandler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.SwitchTextView;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 免费住店
 */
public class MianfeiZhudianActivity extends AppCompatActivity {

    /**
     * Set in onCreate before the first request; all callbacks of loadInviteInfo and claimCoupon
     * post their outcome here.
     */
    public Handler handler;
    /**
     * Token held when case 401 opens login, so onActivityResult can tell whether login changed it;
     * null until the first 401.
     */
    private String expiredToken;

    /**
     * Bound in onCreate and written only by the handler's case 201.
     */
    public TextView peopleCountView, inviteCountView;

    /**
     * Written by loadInviteInfo from data's standard, success and during keys before 201 is
     * posted, and read in case 201. A missing key gives an empty string, so the view then shows
     * only its fixed text.
     */
    public String peopleCount, inviteSuccessCount, activityTime;
    /**
     * Each successful call to loadInviteInfo refills this list, which is then handed to the rolling
     * text view.
     */
    public ArrayList<String> hotelList = new ArrayList<>();
    public boolean canProceed; // 是否可以进入到第2个界面，true-可以，false-不可以

    /**
     * 拉取邀请信息
     */
    public final void loadInviteInfo() {
        // Each call builds a fresh client and sends the login token as a header.
        AsyncHttpClient client = HttpHelper.createClient();
        client.addHeader("token", AppUtils.token);
        // GET with no parameters; the outcome arrives on the callbacks below, never as a return
        // value.
        client.get("https://service.example/api/activity/invite/info", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only the body's code decides the outcome: 200 is success, 401 is expired
                    // login, and anything else becomes 500. A missing code reads as 0 through
                    // optInt, so it also becomes 500.
                    int code = response.optInt("code");
                    if (code == 200) {
                        // A missing data object makes the next line throw, and the catch below
                        // turns that into code 500.
                        JSONObject data = response.optJSONObject("data");
                        peopleCount = data.optString("standard");
                        inviteSuccessCount = data.optString("success");
                        activityTime = data.optString("during");
                        // Cleared before refilling, so a reload after login replaces the entries
                        // instead of appending duplicates.
                        hotelList.clear();
                        JSONArray hotels = data.optJSONArray("hotels");
                        // Without a hotels array the list stays empty, and the rolling view gets
                        // an empty list.
                        if (null != hotels) {
                            for (int i = 0; i < hotels.length(); i++) {
                                // getJSONObject throws for a non-object element, which also ends
                                // in code 500.
                                JSONObject object = hotels.getJSONObject(i);
                                // Joins item1 and item2 with a full-width colon; for A and B the
                                // line is "A：B".
                                hotelList.add(object.optString("item1") + "：" + object.optString("item2"));
                            }
                        }
                        // Posted only after all fields and the list are written, so case 201 reads
                        // complete data.
                        Message mag = Message.obtain();
                        mag.what = 201;
                        handler.sendMessage(mag);
                    } else if (response.optInt("code") == 401) {
                        // The server text goes in msg.obj, but case 401 shows its own fixed login
                        // message.
                        String message = response.optString("message");
                        Message mag = Message.obtain();
                        mag.what = 401;
                        mag.obj = message;
                        handler.sendMessage(mag);
                    } else {
                        String message = response.optString("message");
                        Message mag = Message.obtain();
                        mag.what = 500;
                        mag.obj = message;
                        handler.sendMessage(mag);
                    }
                } catch (Exception e) {
                    // Any exception while parsing is reported as 500 with a fixed text.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Both failure callbacks, for a non-JSON body or a JSON error body, post 404 with
                // the same fixed text.
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 领取优惠券
     */
    public final void claimCoupon() {
        // PUT with no parameters; the code mapping matches loadInviteInfo, but success reads no
        // data and posts 200, which opens the second screen.
        AsyncHttpClient client = HttpHelper.createClient();
        client.addHeader("token", AppUtils.token);
        client.put("https://service.example/api/coupon/issue/2", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Same rule as loadInviteInfo: 200 succeeds, 401 asks for login, and any other
                    // code, including a missing one, gives a 500 toast.
                    int code = response.optInt("code");
                    if (code == 200) {
                        Message mag = Message.obtain();
                        mag.what = 200;
                        handler.sendMessage(mag);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");
                        Message mag = Message.obtain();
                        mag.what = 401;
                        mag.obj = message;
                        handler.sendMessage(mag);
                    } else {
                        String message = response.optString("message");
                        Message mag = Message.obtain();
                        mag.what = 500;
                        mag.obj = message;
                        handler.sendMessage(mag);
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
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Both failure callbacks post 404 with the fixed text.
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from login that brought no new token reloads nothing, which would only
        // open login again.
        if (TextUtils.equals(AppUtils.token, expiredToken)) {
            return;
        }
        // Otherwise it reloads after any result, whatever requestCode or resultCode, so the counts
        // refresh after the login screen opened by case 401.
        loadInviteInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mianfei_zhudian);
        AppUtils.setStatusBar(
                this,
                true,
                R.color.colorWhite);

        // timeView and switchTextView stay local; the handler's anonymous class captures them, so
        // they must stay effectively final.
        TextView timeView = (TextView) findViewById(R.id.tv_limit_time);
        peopleCountView = (TextView) findViewById(R.id.tv_renshu);
        inviteCountView = (TextView) findViewById(R.id.tv_yiyaoqingrenshu);
        SwitchTextView switchTextView = (SwitchTextView) findViewById(R.id.stv_texts);

        // Created on the main thread in onCreate, so handleMessage runs there and may touch views.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    // Every message hides the loading indicator first, whichever branch follows.
                    AppUtils.hideLoading();
                    Intent intent;
                    switch (msg.what) {
                        case 200:
                            intent = new Intent(MianfeiZhudianActivity.this, MianfeiZhudian2Activity.class);
                            startActivity(intent);
                            break;
                        case 201: {
                            // With standard "10" and success "3", the views read "10人" and
                            // "您已成功邀请3人".
                            peopleCountView.setText(peopleCount + "人");
                            inviteCountView.setText("您已成功邀请" + inviteSuccessCount + "人");
                            timeView.setText("活动时间：" + activityTime);
                            // The same list instance is passed on each 201.
                            switchTextView.startRolling(hotelList);
                            break;
                        }
                        case 202:
                            // When true, the second screen opens at once; when false, the coupon
                            // is claimed first, and its 200 reply opens the screen.
                            if (canProceed) {
                                intent = new Intent(MianfeiZhudianActivity.this, MianfeiZhudian2Activity.class);
                                startActivity(intent);
                            } else
                                claimCoupon();
                            break;
                        case 404:
                            AppUtils.showToast(
                                    MianfeiZhudianActivity.this,

                                    msg.obj.toString());
                            break;
                        case 401: {
                            AppUtils.showToast(
                                    MianfeiZhudianActivity.this,

                                    "登录信息已失效，请重新登录");
                            intent = new Intent(MianfeiZhudianActivity.this, LoginActivity.class);
                            // Stored before login starts, so onActivityResult skips the reload
                            // when login returns with the same token.
                            expiredToken = AppUtils.token;
                            // Started for a result with request code 3, so the return reaches
                            // onActivityResult.
                            startActivityForResult(intent, 3);
                            break;
                        }
                        case 500:
                            AppUtils.showToast(
                                    MianfeiZhudianActivity.this,

                                    msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    // A failure inside any branch is printed and dropped, so the screen stays as
                    // it was.
                    e.printStackTrace();
                }
            }
        };

        // Shown before the first request; the handler hides it on whatever reply comes.
        AppUtils.showLoading(
                MianfeiZhudianActivity.this);
        loadInviteInfo();
    }

    /**
     * Click handler bound from the layout: return closes the screen, and tv_lijiduihuan sends the
     * exchange request.
     */
    public void onclick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.tv_return) {
                finish();
            } else if (id == R.id.tv_lijiduihuan) {
                AppUtils.showLoading();
                // A plain AsyncHttpClient, not HttpHelper.createClient; the token is still added
                // as a header.
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("token", AppUtils.token);
                // The reply goes to MianfeiZhudianResponseHandler, built with this activity, not
                // to the inline callbacks above.
                client.get("https://service.example/api/coupon/issue/user/2", null, new MianfeiZhudianResponseHandler(MianfeiZhudianActivity.this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
