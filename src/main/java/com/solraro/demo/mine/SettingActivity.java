/*
 * Shows the account settings screen: profile details (avatar, phone, real name) and version info
 * loaded over HTTP, entries to the profile, phone, password, about and real-name screens, and a
 * logout button. Both loaders store the parsed fields in this activity and post a code to
 * messageHandler. The handler hides the loading indicator and updates views: 200 profile, 202
 * version check, 201 logout cleanup, 401 re-login, 404 and 500 toasts. A return from a screen
 * started for a result reloads both requests, unless the token is still the one a 401 rejected.
 */
package com.solraro.demo.mine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.HomeActivity;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.PerfectActivity;
import com.solraro.demo.R;
import com.solraro.demo.ShimingYanzhengActivity;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.callbacks.SettingResponseHandler;

import org.json.JSONObject;

public class SettingActivity extends androidx.appcompat.app.AppCompatActivity {

    public Handler messageHandler;
    /**
     * Holds the token in use when a 401 arrived; onActivityResult compares against it to tell
     * whether login produced a new one.
     */
    private String expiredToken;
    public RefreshLayout refreshLayout;
    public ImageView avatarView;
    public TextView phoneText;
    public TextView realNameText;
    public TextView versionText;
    /**
     * Set by loadUserInfo's success callback before it posts 200, and read by the handler from
     * there.
     */
    public String avatarUrl;
    public String realName;
    public String mobile;
    /**
     * Filled by loadAboutInfo before it posts 202 and passed on to AboutActivity; these stay null
     * until that request has succeeded.
     */
    public String androidVersion;
    public String cooperation;
    public String agreementUrl;
    public String downloadUrl;
    public String rateUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // Draws the content under a transparent status bar; setStatusBarColor needs API 21 or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View window = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Intent intent = getIntent();
        String changeMobile = intent.getStringExtra("changeMobile");
        avatarView = findViewById(R.id.ci_face);
        phoneText = findViewById(R.id.tv_phone);
        TextView phoneText2 = findViewById(R.id.tv_phone2);
        realNameText = findViewById(R.id.tv_wanshan);
        versionText = findViewById(R.id.tv_banben);
        ConstraintLayout layout = findViewById(R.id.cl_phone);

        // Writing "0".equals covers a missing extra: null, like any value other than "0", keeps
        // the phone row clickable and shows phoneText, and only "0" disables the row and shows
        // phoneText2 instead.
        if ("0".equals(changeMobile)) {
            layout.setEnabled(false);
            phoneText.setVisibility(View.GONE);
            phoneText2.setVisibility(View.VISIBLE);
        } else {
            layout.setEnabled(true);
            phoneText.setVisibility(View.VISIBLE);
            phoneText2.setVisibility(View.GONE);
        }

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//设置下拉刷新监听器
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshUserInfo(SettingActivity.this);
                loadAboutInfo();
            }
        });
        // Pull-down refresh is switched off right after its listener is set, so while this stays
        // false the gesture doesn't run that listener.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);


        // Built in onCreate on the main thread, so handleMessage runs there and can update views;
        // it must be assigned before the loaders below post to it.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Every message, whatever its code, hides the loading indicator first.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            // Glide shows setting_face until the avatar arrives and crops the
                            // image to a circle.
                            Glide.with(SettingActivity.this).load(avatarUrl).placeholder(R.drawable.setting_face).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
                            phoneText.setText(mobile);
                            phoneText2.setText(mobile);
                            // optString yields "" for a missing realName, so it counts as not
                            // verified; a present name is shown in another color and the text is
                            // disabled.
                            if (TextUtils.isEmpty(realName)) {
                                realNameText.setText("未实名");
                            } else {
                                realNameText.setText(realName);
                                realNameText.setTextColor(getResources().getColor(R.color.colorBlack5));
                                realNameText.setEnabled(false);
                            }
                            break;
                        case 201:
                            AppUtils.showToast(SettingActivity.this, "已退出登录");
                            // Logout clears the token both in memory and in the "solraro"
                            // preferences, so a restart doesn't bring it back, then returns to
                            // home on tab 0.
                            SharedPreferences sp = getSharedPreferences("solraro", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            AppUtils.token = "";
                            editor.putString("token", AppUtils.token);
                            editor.apply();
                            Intent intent = new Intent(SettingActivity.this, HomeActivity.class);
                            startActivity(intent);
                            ((MyApplication) getApplication()).mainTab = 0;
                            finish();
                            break;
                        case 202:
                            // getPackageInfo can throw NameNotFoundException, which lands in the
                            // catch below just as a version parse error does.
                            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                            // Versions compare part by part as whole numbers, so "1.10" counts as
                            // newer than "1.9". A part that isn't a number, such as in "", throws
                            // into the catch below and leaves the text
                            // unchanged.
                            if (AppUtils.compareVersions(androidVersion, info.versionName) > 0) {
                                versionText.setText("有新版本");
                                versionText.setTextColor(getResources().getColor(R.color.colorRed));
                            } else {
                                versionText.setText("已是最新版本");
                                versionText.setTextColor(getResources().getColor(R.color.colorBlack4));
                            }
                            break;
                        case 404:
                            // The loaders' onFailure callbacks post 404 with a fixed timeout text
                            // in obj.
                            AppUtils.showToast(SettingActivity.this, msg.obj.toString());
                            break;
                        case 401:
                            AppUtils.showToast(SettingActivity.this, "登录信息已失效，请重新登录");
                            Intent intent2 = new Intent(SettingActivity.this, LoginActivity.class);
                            // Recording the rejected token lets onActivityResult skip reloading
                            // when login returns without changing it; request code 3 brings that
                            // return back here.
                            expiredToken = AppUtils.token;
                            startActivityForResult(intent2, 3);
                            break;
                        case 500:
                            // A 500 carries either the server's "message" or, after an exception
                            // while handling the reply, the fixed timeout text; a missing message
                            // becomes "" and so an empty toast.
                            AppUtils.showToast(SettingActivity.this, msg.obj.toString());
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The loading indicator is set up before any request; the handler hides it on every reply
        // it handles.
        AppUtils.initLoading(this);
        // Both requests start at once and can reply in any order, and each updates only its own
        // views through its own code.
        loadUserInfo();
        loadAboutInfo();
    }

    /**
     * Avatar, phone and real-name screens start with request code 3, so returning from them
     * triggers a reload; the two password screens and the about screen start plainly and don't.
     * Return sets result 3 with an empty intent.
     */
    public void onclick(View view) {
        try {
            Intent intent = null;
            int id = view.getId();
            if (id == R.id.tv_return) {
                setResult(3, new Intent());
                finish();
            } else if (id == R.id.cl_touxiang) {
                intent = new Intent(this, GerenZiliaoActivity.class);
                startActivityForResult(intent, 3);
            } else if (id == R.id.cl_phone) {
                intent = new Intent(this, PhoneActivity.class);
                startActivityForResult(intent, 3);
            } else if (id == R.id.cl_denglu) {
                intent = new Intent(this, DengluMimaActivity.class);
                startActivity(intent);
            } else if (id == R.id.cl_zhifu) {
                intent = new Intent(this, ResetPasswordActivity.class);
                startActivity(intent);
            } else if (id == R.id.cl_update) {
                intent = new Intent(this, AboutActivity.class);
                // The extras use the key names of the about response, such as
                // "androidDownloadUrl", not the field names.
                intent.putExtra("androidVersion", androidVersion);
                intent.putExtra("cooperation", cooperation);
                intent.putExtra("agreementUrl", agreementUrl);
                intent.putExtra("androidDownloadUrl", downloadUrl);
                intent.putExtra("androidRateUrl", rateUrl);
                startActivity(intent);
            } else if (id == R.id.cl_wanshan) {
                // Uses the same empty test as the handler: with no real name it opens
                // PerfectActivity, otherwise ShimingYanzhengActivity receives the name.
                if (TextUtils.isEmpty(realName)) {
                    intent = new Intent(this, PerfectActivity.class);
                    startActivityForResult(intent, 3);
                } else {
                    intent = new Intent(this, ShimingYanzhengActivity.class);
                    intent.putExtra("realName", realName);
                    startActivityForResult(intent, 3);
                }
            } else if (id == R.id.btn_tuichu) {
                // Logout shows the loading indicator and sends DELETE to the token endpoint with
                // the current token in the "token" header; SettingResponseHandler, given this
                // activity, receives the reply.
                AppUtils.showLoading();
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("token", AppUtils.token);
                client.delete("https://app.service.example/api/login/token", null, new SettingResponseHandler(SettingActivity.this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GETs the user profile with the token header. The body's "code", not the HTTP status, picks
     * the message: 200 stores avatar, mobile and real name and posts 200, 401 posts 401, and
     * anything else posts 500 with the server's message. Both failure overloads post 404 with a
     * timeout text.
     */
    public final void loadUserInfo() {
        AsyncHttpClient client = new AsyncHttpClient();//创建异步请求的客户端对象
        client.addHeader("token", AppUtils.token);
        client.get("https://app.service.example/api/user/user", null, new JsonHttpResponseHandler() {
            // This overload handles a failed response whose body isn't JSON, the one at the end a
            // JSON body; both post the same 404.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                //如果执行成功并且在执行输出内容时没有发生错误
                try {
                    // optInt gives 0 when "code" is missing, which falls through to the 500
                    // branch.
                    int code = response.optInt("code");

                    if (code == 200) {
                        // A missing "data" object makes optJSONObject return null, so the next
                        // line throws and the catch posts 500.
                        JSONObject data = response.optJSONObject("data");
                        // The JSON key is spelled "avator"; it must match the response exactly, or
                        // optString gives "".
                        avatarUrl = data.optString("avator");
                        mobile = data.optString("mobile");
                        realName = data.optString("realName");

                        Message msg = Message.obtain();
                        msg.what = 200;
                        messageHandler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String msgStr = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = msgStr;
                        messageHandler.sendMessage(msg);
                    } else {
                        String msgStr = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = msgStr;
                        messageHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    // Any exception here, including a null body, becomes a 500 with the timeout
                    // text instead of escaping the callback.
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
    }

    /**
     * Works like loadUserInfo but for the about endpoint: success stores the version, cooperation,
     * agreement, download and rate fields, then posts 202 for the version check.
     */
    public final void loadAboutInfo() {
        AsyncHttpClient client = new AsyncHttpClient();//创建异步请求的客户端对象
        client.addHeader("token", AppUtils.token);
        client.get("https://app.service.example/api/index/about", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                //如果执行成功并且在执行输出内容时没有发生错误
                try {
                    int code = response.optInt("code");

                    if (code == 200) {
                        JSONObject data = response.optJSONObject("data");
                        // Only androidVersion is used on this screen, by the 202 branch; the other
                        // four are handed on to AboutActivity.
                        androidVersion = data.optString("androidVersion");
                        cooperation = data.optString("cooperation");
                        agreementUrl = data.optString("agreementUrl");
                        downloadUrl = data.optString("androidDownloadUrl");
                        rateUrl = data.optString("androidRateUrl");

                        Message msg = Message.obtain();
                        msg.what = 202;
                        messageHandler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String msgStr = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = msgStr;
                        messageHandler.sendMessage(msg);
                    } else {
                        String msgStr = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = msgStr;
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
    }

    /**
     * Static entry used by the refresh listener; it only calls loadUserInfo on the given activity.
     */
    public static void refreshUserInfo(SettingActivity context) {
        context.loadUserInfo();
    }

    /**
     * Every return from a screen started here reloads both profile and about info, whatever the
     * request or result code, unless the token is still the one a 401 rejected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from login that brought no new token reloads nothing, which would only
        // open login again.
        if (TextUtils.equals(AppUtils.token, expiredToken)) {
            return;
        }
        loadUserInfo();
        loadAboutInfo();
    }
}
