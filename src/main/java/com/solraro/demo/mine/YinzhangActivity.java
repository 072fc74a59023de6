/*
 * Loads the seal for the sellerId taken from the launching intent and shows either a seal card
 * (image, name, creation date) or an empty-state view. loadSeal shows the loading indicator and
 * starts an asynchronous GET. Its callback stores the reply in this activity's fields and then
 * posts a code to the handler, which renders from those fields, so the fields must be written
 * before the message is sent. The create and edit buttons open the submission screen for a result,
 * and any return triggers a reload.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONObject;

/**
 * 我的页面
 * 印章管理
 */
public class YinzhangActivity extends AppCompatActivity {

    /**
     * Read once in onCreate; appended to the request path and forwarded to the submission screen.
     */
    public String sellerId;
    /**
     * Image data as sent by the server. It is null when a 200 reply carries no data object.
     */
    public String seal;
    /**
     * The handler treats a null or empty name as "no seal" and shows the empty state.
     */
    public String name;
    public String addTime;
    /**
     * This and the next two strings are not displayed here; they are only forwarded to the
     * submission screen when editing.
     */
    public String textUp;
    public String textMiddle;
    public String textBelow;
    public Handler handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinzhang);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Intent intent = getIntent();
        sellerId = intent.getStringExtra("sellerId");

        // These locals are captured by the handler's anonymous class, which switches between the
        // card and the empty view.
        ConstraintLayout constraintLayout = findViewById(R.id.cl_yinzhang);
        ImageView iv_img = findViewById(R.id.iv_img);
        TextView tv_name = findViewById(R.id.tv_name);
        TextView tv_date = findViewById(R.id.tv_date);
        LinearLayout ll_no_data = findViewById(R.id.ll_no_data);
        final SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        // Both gestures route through refresh, which simply calls loadSeal again.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(YinzhangActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refresh(YinzhangActivity.this);
            }
        });
        // Both gestures are switched off, so neither listener fires unless they are re-enabled.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);

        // 请求印章信息
        handler = new Handler() {
            // Runs on the main thread and hides the loading indicator first for every code. Codes
            // 404 and 500 toast msg.obj, 401 opens login without finishing this screen, and 200
            // renders from the fields set by the network callback.
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {

                    AppUtils.hideLoading();
                    switch (msg.what) {

                        case 404:
                        case 500:
                            AppUtils.showToast(YinzhangActivity.this, msg.obj.toString());
                            break;

                        case 401:
                            AppUtils.showToast(YinzhangActivity.this, "登录信息已失效，请重新登录");
                            Intent intent = new Intent(YinzhangActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;

                        case 200:
                            // TextUtils.isEmpty covers both cases: null, when the reply had no
                            // data object, and "", when optString found no name key.
                            if(TextUtils.isEmpty(name)) {
                                constraintLayout.setVisibility(View.GONE);
                                ll_no_data.setVisibility(View.VISIBLE);
                            }else {
                                constraintLayout.setVisibility(View.VISIBLE);
                                ll_no_data.setVisibility(View.GONE);

                                //decode
                                int i = seal.indexOf(",");
                                // Drops the text up to and including the first comma of seal, if
                                // any. A decode error is caught below, after the
                                // card has already been made visible.
                                String substring = seal.substring(i + 1);
                                // DEFAULT flags accept line breaks in the encoded text.
                                byte[] decode = Base64.decode(substring, Base64.DEFAULT);
                                //bitmap
                                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                                // decodeByteArray returns null for bytes that are not an image,
                                // which leaves the ImageView empty rather than throwing.
                                iv_img.setImageBitmap(bitmap);
                                //name
                                tv_name.setText(name);
                                //date
                                tv_date.setText("创建日期："+addTime);
                            }
                            break;

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // Must run before loadSeal, because loadSeal calls showLoading right away.
        AppUtils.initLoading(this);
        loadSeal();

    }

    /**
     * Static entry used by the refresh listeners; reloads the given activity's seal.
     */
    public static void refresh(YinzhangActivity yinzhangActivity) {
        yinzhangActivity.loadSeal();
    }

    /**
     * Sends the token as a header with an empty parameter set and the sellerId in the path. On
     * success it copies the data fields into this activity before posting 200. A 401 or any other
     * body code becomes 401 or 500 with the server message, and an HTTP failure becomes 404.
     * Exceptions thrown while starting the request are only logged, and the indicator shown here
     * is then not hidden.
     */
    public final void loadSeal() {
        try {
            AppUtils.showLoading();

            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", AppUtils.token);
            RequestParams params = new RequestParams();
            client.get("https://app.yunhomehome.com/api/seller/seal/" + sellerId, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        // A missing code makes optInt return 0, which lands in the 500 branch.
                        if(response.optInt("code")==200) {
                            //success
                            JSONObject data = response.optJSONObject("data");
                            // Clearing every field when data is absent makes the handler show the
                            // empty state instead of a seal from an earlier load.
                            if(data!=null) {
                                seal = data.optString("seal");
                                name = data.optString("name");
                                addTime = data.optString("addTime");
                                textUp = data.optString("textUp");
                                textMiddle = data.optString("textMiddle");
                                textBelow = data.optString("textBelow");
                            }else {
                                seal = null;
                                name = null;
                                addTime = null;
                                textUp = null;
                                textMiddle = null;
                                textBelow = null;
                            }
                            Message msg = Message.obtain();
                            msg.what = 200;
                            handler.sendMessage(msg);

                        } else if(response.optInt("code") == 401) {
                            // Attached for symmetry, but the handler's 401 case shows its own
                            // fixed text.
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

                        // Reached if reading the reply or posting throws; reported as 500 with a
                        // fixed text.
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

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Reloads after any return from an activity started for a result, whatever the request or
     * result code. For example, a cancelled create screen (request 3, RESULT_CANCELED) still
     * triggers a fresh GET.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadSeal();
    }

    /**
     * Dispatches by view id. Create and edit both start the submission screen with request code 3,
     * which is not checked on return.
     */
    public void onclick(View view) {
        try {
            Intent intent = null;

             switch (view.getId()) {
                 case R.id.iv_return:
                     finish();
                     break;

                 case R.id.tv_quchuangjian:
                     // Create passes only the seller id, so the submission screen opens without
                     // existing texts.
                     intent = new Intent(this, YinzhangTijiaoActivity.class);
                     intent.putExtra("sellerId", sellerId);
                     startActivityForResult(intent, 3);
                     break;

                 case R.id.tv_quxiugai:
                     // Edit also passes the current three texts, which are null if no seal data
                     // has been loaded.
                     intent = new Intent(this, YinzhangTijiaoActivity.class);
                     intent.putExtra("sellerId", sellerId);
                     intent.putExtra("textUp", textUp);
                     intent.putExtra("textMiddle", textMiddle);
                     intent.putExtra("textBelow", textBelow);
                     startActivityForResult(intent, 3);
                     break;

             }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

}
