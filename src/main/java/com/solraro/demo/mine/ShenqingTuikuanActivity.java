/*
 * Shows a booking's order summary from Intent extras and lets the user apply for a refund with a
 * written reason. onCreate fills the views, creates a Handler that every network callback reports
 * to by Message.what code, shows a loading indicator and sends a GET to the confirm endpoint for
 * orderId with RefundApplyResponseHandler. submitRefund PUTs the reason to the same path. A
 * success reply opens the refund progress screen for a result, and onActivityResult then closes
 * this screen. refundAmount, overdueFee, actualRefund and cancelTip feed the amount breakdown
 * dialog opened from cl_money.
 */
package com.solraro.demo.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.order.TuikuanJinduActivity;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.callbacks.RefundApplyResponseHandler;

import org.json.JSONObject;

public class ShenqingTuikuanActivity extends AppCompatActivity {
    /**
     * Built in onCreate on the main thread, so handleMessage runs there and may update views.
     * Callbacks send codes instead of touching views directly.
     */
    public Handler handler;
    /**
     * Nothing in this class assigns refundAmount, overdueFee, actualRefund or cancelTip. They are
     * public and read by case 200 and by the breakdown dialog.
     */
    public String refundAmount,overdueFee,actualRefund,cancelTip,orderId,costTotal;
    public EditText reasonInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenqing_tuikuan);
        //设置状态栏字体颜色
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        //状态栏透明，布局延伸到状态栏下
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        String image = getIntent().getStringExtra("image");
        String hotelName = getIntent().getStringExtra("hotelName");
        String roomtypeName = getIntent().getStringExtra("roomtypeName");
        String count = getIntent().getStringExtra("count");
        String startTime = getIntent().getStringExtra("startTime");
        String leaveTime = getIntent().getStringExtra("leaveTime");
        String sn = getIntent().getStringExtra("sn");
        // Kept as fields because orderId is needed later by submitRefund and the progress screen.
        costTotal = getIntent().getStringExtra("costTotal");
        String icon = getIntent().getStringExtra("icon");
        String payName = getIntent().getStringExtra("payName");
        orderId = getIntent().getStringExtra("id");
        String roomType = getIntent().getStringExtra("roomType");
        String useTime = getIntent().getStringExtra("useTime");

        ImageView ivImg = (ImageView) findViewById(R.id.iv_img);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvDate = (TextView) findViewById(R.id.tv_date);
        TextView tvDingdanhao = (TextView) findViewById(R.id.tv_dingdanhao);
        TextView tvMoney = (TextView) findViewById(R.id.tv_money);
        ImageView ivFangshi = (ImageView) findViewById(R.id.iv_fangshi);
        TextView tvFangshi = (TextView) findViewById(R.id.tv_fangshi);
        reasonInput = (EditText) findViewById(R.id.et_content);

        // One try covers all view filling. An exception in any step, such as date formatting,
        // skips the remaining setText calls instead of crashing.
        try {
            //加载圆角图片
            Glide
                    .with(this)
                    .load(image)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(ivImg);
            tvName.setText(hotelName);
            // A roomType of "2" shows useTime and no room count. Otherwise the title becomes e.g.
            // "name（2间）" and the date becomes "start — end  N晚", with N taken from
            // AppUtils.daysBetween.
            if ("2".equals(roomType)){
                tvTitle.setText(roomtypeName);
                tvDate.setText(useTime);
            }else {
                tvTitle.setText(roomtypeName + "（"+count+"间"+"）");
                tvDate.setText(AppUtils.formatDate(startTime)+" — "+ AppUtils.formatDate(leaveTime)+"  "+ AppUtils.daysBetween(startTime,leaveTime) + "晚");
            }
            tvDingdanhao.setText(sn);
            tvMoney.setText(costTotal);
            //加载支付方式图标
            Glide.with(this)
                    .load(icon)
                    .into(ivFangshi);
            tvFangshi.setText(payName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Every message hides the loading indicator first, which balances the
                    // showLoading call made before the confirm request.
                    AppUtils.hideLoading();

                    switch (msg.what) {

                        // Code 200 replaces the paid total in tvMoney with actualRefund.
                        // submitRefund never sends 200; it sends 201, 401, 404 and 500.
                        case 200:
                            tvMoney.setText(actualRefund);
                            break;

                        // submitRefund sends 201 when the server code is 200. Request code 1 makes
                        // onActivityResult close this screen when the progress screen returns.
                        case 201:
                            //跳转至进度页
                            Intent intent5 = new Intent(ShenqingTuikuanActivity.this, TuikuanJinduActivity.class);
                            intent5.putExtra("id", orderId);
                            startActivityForResult(intent5, 1);
                            break;

                        case 500:
                            // msg.obj must be non-null here. A null would throw inside the try and
                            // be printed, with no toast shown.
                            AppUtils.showToast(ShenqingTuikuanActivity.this, msg.obj.toString());
                            break;
                        // The server message is shown and login opened, but this screen stays on
                        // the back stack.
                        case 401:
                            AppUtils.showToast(ShenqingTuikuanActivity.this, msg.obj.toString());
                            Intent intent = new Intent(ShenqingTuikuanActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 404:
                            AppUtils.showToast(ShenqingTuikuanActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // initLoading must run before showLoading, since it binds the indicator to this activity.
        AppUtils.initLoading(this);
        AppUtils.showLoading();

        //确认退款金额
        AsyncHttpClient client = new AsyncHttpClient();
        // orderId is appended to the builder that HttpHelper returns, giving the confirm path for
        // this order.
        StringBuilder stringBuilder = HttpHelper.buildUrl(client, "token", AppUtils.token, "https://app.stayservice.example/api/hotel/book/confirm/");
        stringBuilder.append(orderId);
        String url = stringBuilder.toString();
        // Passes no request params, so the GET carries only what buildUrl set up.
        client.get(url, null, new RefundApplyResponseHandler(this));
    }

    //申请退款
    public final void submitRefund() {
        // The reason is trimmed the same way as the empty check in onclick, so only non-blank text
        // is submitted from there.
        AsyncHttpClient client = HttpHelper.createClient();
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        params.add("reason", reasonInput.getText().toString().trim());

        // Both onFailure overloads, one for plain-text and one for JSON error bodies, post 404
        // with the same timeout message whatever the real status was.
        client.put("https://app.stayservice.example/api/hotel/book/confirm/" + orderId, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                super.onFailure(statusCode, headers, t, res);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                try {
                    // optInt returns 0 when "code" is missing, so such a reply falls to the else
                    // branch and is shown as 500 with its message.
                    if (res.optInt("code") == 200) {
                        Message msg = Message.obtain();
                        msg.what = 201;
                        handler.sendMessage(msg);

                    } else if (res.optInt("code") == 401) {
                        // optString gives "" rather than null when "message" is absent, so the
                        // handler's toString call cannot fail here.
                        String message = res.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        handler.sendMessage(msg);

                    } else {
                        String message = res.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply is reported as a 500 with the fixed
                    // timeout text.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen for any returning result. In this class only the progress screen is
        // started for a result.
        finish();
    }

    //控件点击事件
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_return:
                    finish();
                    break;

                case R.id.tv_tijiao:
                    // Empty or whitespace-only text shows an alert, and its button dismisses it
                    // without submitting.
                    if (TextUtils.isEmpty(reasonInput.getText().toString().trim())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("哎呀，需要填写原因才能申请退款哦");
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    } else {
                        submitRefund();
                    }
                    break;

                case R.id.cl_money:
                    // The dialog is shown before its content is set, then sized to the display's
                    // full width and height.
                    final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
                    dialog.show();
                    View inflate = View.inflate(this, R.layout.dialog_tuikuan, null);
                    Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
                    int width = d.getWidth();
                    int height = d.getHeight();
                    dialog.setContentView(inflate, new ViewGroup.LayoutParams(width, height));
                    TextView tvApply = (TextView) inflate.findViewById(R.id.tv_apply);
                    TextView tvFee = (TextView) inflate.findViewById(R.id.tv_fee);
                    TextView tvRefund = (TextView) inflate.findViewById(R.id.tv_refund);
                    TextView tvCancelTip = (TextView) inflate.findViewById(R.id.tv_cancelTip);
                    ConstraintLayout clDialog = (ConstraintLayout) inflate.findViewById(R.id.cl_dialog);

                    // Each amount is inserted between "¥" and "元", e.g. 120.00 becomes
                    // "应退金额：¥120.00元".
                    tvApply.setText("应退金额：¥" + refundAmount + "元");
                    tvFee.setText("逾期费用：¥" + overdueFee + "元");
                    tvRefund.setText("实退金额：¥" + actualRefund + "元");
                    tvCancelTip.setText(cancelTip);

                    // Tapping the dialog's root layout closes it.
                    clDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
