/*
 * Shows a hotel order's refund request screen. onCreate fills the order summary from Intent extras
 * and, with a loading indicator up, fetches refund confirmation for the order id through
 * RefundApplyResponseHandler. The user enters a reason and submits it, which PUTs it to the same
 * confirm path. Each network callback reports back only by posting a numbered Message to the
 * shared handler, which updates views, shows toasts or opens the next screen on the main thread. A
 * successful submit opens the refund progress screen, and whatever that screen returns closes this
 * one.
 */
package com.solraro.demo.order;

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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import common.base.util.AppUtils;
import app.net.http.support.HttpHelper;
import app.order.list.RefundApplyResponseHandler;

import org.json.JSONObject;

public class ShenqingTuikuan2Activity extends AppCompatActivity {
    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
     * looper; the HTTP callbacks post codes to it and never touch views directly. Codes used: 200
     * shows actualRefund, 201 submit accepted, 401 login required, 404 request failed, 500 server
     * or parse error.
     */
    public Handler handler;
    public String orderId;
    public EditText reasonInput;
    /**
     * Refund breakdown read by the detail dialog and, for actualRefund, by message 200; these
     * public fields are not assigned anywhere in this class, so they stay null until set from
     * outside it.
     */
    public String refundAmount;
    public String lateFee;
    public String actualRefund;
    public String cancelTip;
    /**
     * Amount paid, from the costTotal extra, shown in the amount view until message 200 replaces
     * it with actualRefund.
     */
    public String costTotal;
    // True from a refund submit until its result other than success comes back.
    private boolean submitting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenqing_tuikuan2);
        //设置沉浸式
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        String img = getIntent().getStringExtra("image");
        String hotelName = getIntent().getStringExtra("hotelName");
        String roomtypeName = getIntent().getStringExtra("roomtypeName");
        String addTime = getIntent().getStringExtra("addTime");
        String sn = getIntent().getStringExtra("sn");
        costTotal = getIntent().getStringExtra("costTotal");
        String icon = getIntent().getStringExtra("icon");
        String payName = getIntent().getStringExtra("payName");
        //订单id
        orderId = getIntent().getStringExtra("id");

        ImageView ivImage = findViewById(R.id.iv_img);
        TextView tvName = findViewById(R.id.tv_name);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvDate = findViewById(R.id.tv_date);
        TextView tvSn = findViewById(R.id.tv_dingdanhao);
        TextView tvCostTotal = findViewById(R.id.tv_money);
        ImageView ivPayicon = findViewById(R.id.iv_fangshi);
        TextView tvPayname = findViewById(R.id.tv_fangshi);
        reasonInput = findViewById(R.id.et_content);

        // Any exception while binding the extras is logged and skipped so the screen still opens.
        try {
            Glide.with(this).load(img).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(ivImage);
            tvName.setText(hotelName);
            tvTitle.setText(roomtypeName);
            tvDate.setText(addTime);
            tvSn.setText(sn);
            tvCostTotal.setText(costTotal);
            Glide.with(this).load(icon).into(ivPayicon);
            tvPayname.setText(payName);
        }catch (Exception e){
            e.printStackTrace();
        }

        handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    // Codes 200 and 201 leave the submit lock alone; any other code releases it so
                    // the user can retry. After 201 it stays set, so a second tap cannot send
                    // another PUT before this screen finishes.
                    if (msg.what != 200 && msg.what != 201) {
                        submitting = false;
                    }
                    // Every message marks the end of a request, so the loading indicator is hidden
                    // for each code.
                    AppUtils.hideLoading();
                    switch (msg.what){
                        //请求成功
                        case 200:
                            tvCostTotal.setText(actualRefund);
                            break;
                        //提交退款成功
                        case 201:
                            Intent intent = new Intent(ShenqingTuikuan2Activity.this, TuikuanJinduActivity.class);
                            intent.putExtra("id",orderId);
                            intent.putExtra("isSeller",true);
                            // Request code 1 makes onActivityResult run when the progress screen
                            // returns, and that callback closes this activity.
                            startActivityForResult(intent,1);
                            break;
                        //请求失败
                        case 404:
                            AppUtils.showToast(ShenqingTuikuan2Activity.this, msg.obj.toString());
                            break;
                        //请求出错
                        case 500:
                            AppUtils.showToast(ShenqingTuikuan2Activity.this, msg.obj.toString());
                            break;
                        case 401:
                            AppUtils.showToast(ShenqingTuikuan2Activity.this, msg.obj.toString());
                            // Token rejected: the server message is shown, then the login screen
                            // opens on top; this activity stays on the back stack.
                            Intent intent2 = new Intent(ShenqingTuikuan2Activity.this, LoginActivity.class);
                            startActivity(intent2);
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        // Loading is initialised against this activity before it is shown; the handler hides it
        // when any result message arrives.
        AppUtils.initLoading(this);
        AppUtils.showLoading();
        //申请退款-确认信息
        AsyncHttpClient client = new AsyncHttpClient();
        // The token is added through HttpHelper.buildUrl and the order id is appended to the
        // confirm path, e.g. id 57 gives .../confirm/57; this activity is handed to the response
        // handler.
        String url = HttpHelper.buildUrl(client, "token", AppUtils.token, "https://app.hotel.example/api/seller/book/confirm/").append(orderId).toString();
        client.get(url, null, new RefundApplyResponseHandler(ShenqingTuikuan2Activity.this));
    }

    /**
     * 申请退款
     */
    public final void submitRefund() {
        // Sends the trimmed reason with a PUT to the same confirm path the GET used, with the
        // token in the form parameters rather than the URL. The caller sets submitting first, and
        // the handler clears it on any failure code.
        AsyncHttpClient client = HttpHelper.createClient();
        String url = "https://app.hotel.example/api/seller/book/confirm/" + orderId;
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        params.add("reason",reasonInput.getText().toString().trim());
        client.put(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The code field in the JSON body decides the outcome, not the HTTP status.
                    // optInt gives 0 when code is missing, which falls to the 500 branch with the
                    // empty string that optString returns.
                    int code = response.optInt("code");
                    if(code == 200){
                        //成功
                        Message message = Message.obtain();
                        message.what = 201;
                        handler.sendMessage(message);
                    }else if(code == 401){
                        String errorMsg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = errorMsg;
                        handler.sendMessage(message);
                    }else{
                        //请求出错
                        String errorMsg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = errorMsg;
                        handler.sendMessage(message);
                    }
                }catch (Exception e){
                    //请求出错
                    Message message = Message.obtain();
                    // Anything thrown while reading the body is reported as 500 with a fixed
                    // timeout message.
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Transport failures with a JSON body here and with a plain-text body below both
                // map to 404 with the same fixed message, so the user sees no difference between
                // them.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on any request code and any result, so returning from the progress screen also
        // removes this screen.
        finish();
    }

    public void onclick(View view) {
        try {
            switch (view.getId()){
                //提交
                case R.id.tv_tijiao:
                    // Trimmed, so a reason of only spaces counts as empty and shows the prompt
                    // instead of sending a request.
                    String reason = reasonInput.getText().toString().trim();
                    if(TextUtils.isEmpty(reason)){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShenqingTuikuan2Activity.this);
                        builder.setMessage("哎呀，需要填写原因才能申请退款哦");
                        // The listener is empty; the dialog's button dismisses the dialog on its
                        // own.
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }else if(!submitting){
                        submitting = true;
                        submitRefund();
                    }
                    break;
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.cl_money:
                    //显示退款明细弹窗
                    final Dialog dialog = new Dialog(ShenqingTuikuan2Activity.this, R.style.FullScreenDialog);
                    dialog.show();
                    View dialogView = View.inflate(ShenqingTuikuan2Activity.this,R.layout.dialog_tuikuan,null);
                    //得到页面的宽和高
                    WindowManager systemService = ShenqingTuikuan2Activity.this.getWindowManager();
                    Display defaultDisplay = systemService.getDefaultDisplay();
                    // Display width and height in pixels, passed as the content size so the dialog
                    // fills the screen.
                    int width = defaultDisplay.getWidth();
                    int height = defaultDisplay.getHeight();
                    //设置dialog布满全屏
                    dialog.setContentView(dialogView, new ViewGroup.LayoutParams(width, height));

                    TextView tvApply = dialogView.findViewById(R.id.tv_apply);
                    TextView tvFee = dialogView.findViewById(R.id.tv_fee);
                    TextView tvRefund = dialogView.findViewById(R.id.tv_refund);
                    TextView tvTip = dialogView.findViewById(R.id.tv_cancelTip);
                    ConstraintLayout clDia = dialogView.findViewById(R.id.cl_dialog);

                    // String concatenation shows an unset field as the word null, e.g.
                    // 应退金额：¥null元.
                    tvApply.setText("应退金额：¥"+refundAmount+"元");
                    tvFee.setText("逾期费用：¥"+lateFee+"元");
                    tvRefund.setText("实退金额：¥"+actualRefund+"元");
                    // The cancellation tip row is hidden when the tip is null or empty.
                    if(!TextUtils.isEmpty(cancelTip)){
                        tvTip.setText(cancelTip);
                        tvTip.setVisibility(View.VISIBLE);
                    }else{
                        tvTip.setVisibility(View.GONE);
                    }

                    // Tapping the cl_dialog layout dismisses the dialog.
                    clDia.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
