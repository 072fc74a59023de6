/*
 * Lists principal-maturity items that arrive as parallel string lists and submits an application
 * for the selected items behind a six-digit pay password. onCreate reads the lists, binds
 * ItemListAdapter and builds a Handler that turns server results into navigation or toasts. The
 * apply button opens a full-screen keypad dialog whose keys edit payPassword.
 * refreshPasswordDigits mirrors the password's length in six boxes and, once six digits are
 * present, schedules submitApply after 500 ms. submitApply PUTs the joined selectedIds and the
 * password with the stored token, and its callbacks post status codes back to the Handler.
 */
package com.solraro.demo.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.SelectItemClickListener;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class BenjinDaoqiActivity extends AppCompatActivity {
    /**
     * These are parallel lists in which index i of ids, names, planTimes and principals describes
     * one item. getItemCount uses ids, so the other lists must be at least as long; otherwise
     * binding throws, and the adapter catches and logs the error.
     */
    public ArrayList<String> ids;
    public ArrayList<String> names;
    public ArrayList<String> planTimes;
    public ArrayList<String> principals;
    public RecyclerView recyclerView;
    public Handler handler;
    /**
     * Sent by submitApply as a single joined string; it starts empty.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Holds the typed password, at most six characters long; it is reset to empty each time the
     * keypad dialog opens.
     */
    public String payPassword = "";
    public Dialog passwordDialog;
    public EditText digit1;
    public EditText digit2;
    public EditText digit3;
    public EditText digit4;
    public EditText digit5;
    public EditText digit6;
    /**
     * Holds the delayed submit scheduled when the sixth digit is typed, so that a later key press
     * can cancel it before it fires.
     */
    private Runnable pendingSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benjin_daoqi);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        ids = getIntent().getStringArrayListExtra("id");
        names = getIntent().getStringArrayListExtra("name");
        planTimes = getIntent().getStringArrayListExtra("planTime");
        principals = getIntent().getStringArrayListExtra("principal");

        recyclerView = (RecyclerView)findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        ItemListAdapter itemListAdapter = new ItemListAdapter();
        recyclerView.setAdapter(itemListAdapter);

        // Handles the messages posted by submitApply's callbacks. Every message hides the loading
        // indicator first. Code 200 opens ShenqingXiangqingActivity and closes this screen, 500
        // and 404 toast the text in msg.obj, and 401 shows a fixed expiry toast and opens login
        // without finishing this screen.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            Intent intent = new Intent(BenjinDaoqiActivity.this, ShenqingXiangqingActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        case 500:
                            AppUtils.showToast(BenjinDaoqiActivity.this,msg.obj.toString());
                            break;
                        case 404:
                            AppUtils.showToast(BenjinDaoqiActivity.this,msg.obj.toString());
                            break;
                        case 401:
                            AppUtils.showToast(BenjinDaoqiActivity.this,"登录信息已失效，请重新登录");
                            Intent intent1 = new Intent(BenjinDaoqiActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Prepares the loading indicator that handleMessage hides.
        AppUtils.initLoading(this);

    }

    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.btn_shenqing:
                    // Clears any earlier entry so that each opening of the dialog starts from zero
                    // digits.
                    payPassword = "";
                    passwordDialog = new Dialog(this, R.style.FullScreenDialog);
                    passwordDialog
                            .show();
                    View dalogView = View.inflate(this, R.layout.dialog_password, null);
                    WindowManager wm = getWindowManager();
                    Display d = wm.getDefaultDisplay();
                    // Width and height start from the deprecated Display getters; the height is
                    // replaced below when the hidden metrics can be read.
                    int x = d.getWidth();
                    int y = d.getHeight();
                    // 通过反射读取屏幕真实高度
                    try {
                        // Reads Display's non-public mTempMetrics field through reflection; on any
                        // failure y keeps the getHeight value.
                        Class<?> c = Class.forName("android.view.Display");
                        Field mTempMetrics = c.getDeclaredField("mTempMetrics");
                        mTempMetrics.setAccessible(true);
                        DisplayMetrics metrics =(DisplayMetrics) mTempMetrics.get(d);
                        y = metrics.heightPixels;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 通过反射读取状态栏高度
                    int result = 0;
                    try {
                        // Looks up the platform's internal status_bar_height dimen id and converts
                        // it to pixels; on any failure result stays 0 and the dialog takes the
                        // full height.
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object o = c.newInstance();
                        int height = Integer.parseInt(c.getField("status_bar_height")
                                        .get(o).toString());
                        result = getResources().getDimensionPixelSize(height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog content is sized to the screen width by the height minus the
                    // status bar; for example, a 1080 x 2400 screen with a 72 px status bar gives
                    // 1080 x 2328.
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(x, y - result);
                    passwordDialog.setContentView(dalogView, layoutParams);

                    ImageView ivClose = (ImageView) dalogView.findViewById(R.id.iv_close);
                    digit1 = (EditText) dalogView.findViewById(R.id.et_1);
                    digit2 = (EditText) dalogView.findViewById(R.id.et_2);
                    digit3 = (EditText) dalogView.findViewById(R.id.et_3);
                    digit4 = (EditText) dalogView.findViewById(R.id.et_4);
                    digit5 = (EditText) dalogView.findViewById(R.id.et_5);
                    digit6 = (EditText) dalogView.findViewById(R.id.et_6);
                    TextView tvWangjimima = (TextView) dalogView.findViewById(R.id.tv_wangjimima);
                    LinearLayout ll1 = (LinearLayout) dalogView.findViewById(R.id.ll_1);
                    LinearLayout ll2 = (LinearLayout) dalogView.findViewById(R.id.ll_2);
                    LinearLayout ll3 = (LinearLayout) dalogView.findViewById(R.id.ll_3);
                    LinearLayout ll4 = (LinearLayout) dalogView.findViewById(R.id.ll_4);
                    LinearLayout ll5 = (LinearLayout) dalogView.findViewById(R.id.ll_5);
                    LinearLayout ll6 = (LinearLayout) dalogView.findViewById(R.id.ll_6);
                    LinearLayout ll7 = (LinearLayout) dalogView.findViewById(R.id.ll_7);
                    LinearLayout ll8 = (LinearLayout) dalogView.findViewById(R.id.ll_8);
                    LinearLayout ll9 = (LinearLayout) dalogView.findViewById(R.id.ll_9);
                    LinearLayout ll10 = (LinearLayout) dalogView.findViewById(R.id.ll_10);
                    LinearLayout ll11 = (LinearLayout) dalogView.findViewById(R.id.ll_11);
                    LinearLayout ll12 = (LinearLayout) dalogView.findViewById(R.id.ll_12);
                    ivClose.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    passwordDialog.dismiss();
                                }
                            }
                    );
                    tvWangjimima.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(BenjinDaoqiActivity.this, ResetPasswordActivity.class);
                                    startActivity(intent);
                                }
                            }
                    );
                    // Keys ll1 to ll9 append the digits 1 to 9, ll11 appends 0, ll10 does nothing
                    // and ll12 deletes; every change calls refreshPasswordDigits so the boxes and
                    // the pending submit stay in step with payPassword.
                    ll1.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "1");
                                    refreshPasswordDigits();
                                }
                            }
                    );
                    ll2.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "2");
                                    refreshPasswordDigits();
                                }
                            }
                    );
                    ll3.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "3");
                                    refreshPasswordDigits();
                                }
                            }
                    );
                    ll4.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "4");
                                    refreshPasswordDigits();
                                }
                            }
                    );
                    ll5.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "5");
                                    refreshPasswordDigits();
                                }
                            }
                    );
                    ll6.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "6");
                                    refreshPasswordDigits();
                                }
                            }
                    );
                    ll7.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "7");
                                    refreshPasswordDigits();
                                }
                            }
                    );
                    ll8.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "8");
                                    refreshPasswordDigits();
                                }
                            }
                    );
                    ll9.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "9");
                                    refreshPasswordDigits();
                                }
                            }
                    );
                    ll10.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }
                    );
                    ll11.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = HttpHelper.concat(new StringBuilder(), payPassword, "0");
                                    refreshPasswordDigits();
                                }
                            }
                    );
                    ll12.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A delete on an empty password does nothing, so substring is
                                    // never called with a negative end.
                                    if (payPassword.length() > 0) {
                                        payPassword = payPassword.substring(0,payPassword.length() - 1);
                                        refreshPasswordDigits();
                                    }
                                }
                            }
                    );
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the six boxes from the length of payPassword alone. They show the fixed characters
     * "1" to "n" by position, never the typed digits, so the real password only ever lives in
     * payPassword.
     */
    public void refreshPasswordDigits() {
        // A seventh digit is trimmed back to six and the method returns early, leaving the boxes
        // and any scheduled submit unchanged.
        if (payPassword.length() > 6) {
            payPassword = payPassword.substring(0, 6);
            return;
        }
        // Any edit that leaves six or fewer digits cancels a scheduled submit; for example,
        // deleting a digit within the 500 ms window stops the submission.
        if (pendingSubmit != null) {
            handler.removeCallbacks(pendingSubmit);
            pendingSubmit = null;
        }
        switch (payPassword.length()) {
            case 0:
                digit1.setText("");
                digit2.setText("");
                digit3.setText("");
                digit4.setText("");
                digit5.setText("");
                digit6.setText("");
                break;
            case 1:
                digit1.setText("1");
                digit2.setText("");
                digit3.setText("");
                digit4.setText("");
                digit5.setText("");
                digit6.setText("");
                break;
            case 2:
                digit1.setText("1");
                digit2.setText("2");
                digit3.setText("");
                digit4.setText("");
                digit5.setText("");
                digit6.setText("");
                break;
            case 3:
                digit1.setText("1");
                digit2.setText("2");
                digit3.setText("3");
                digit4.setText("");
                digit5.setText("");
                digit6.setText("");
                break;
            case 4:
                digit1.setText("1");
                digit2.setText("2");
                digit3.setText("3");
                digit4.setText("4");
                digit5.setText("");
                digit6.setText("");
                break;
            case 5:
                digit1.setText("1");
                digit2.setText("2");
                digit3.setText("3");
                digit4.setText("4");
                digit5.setText("5");
                digit6.setText("");
                break;
            case 6:
                digit1.setText("1");
                digit2.setText("2");
                digit3.setText("3");
                digit4.setText("4");
                digit5.setText("5");
                digit6.setText("6");
                // 输满6位后延时提交
                pendingSubmit = new Runnable() {
                    @Override
                    public void run() {
                        pendingSubmit = null;
                        submitApply();
                        passwordDialog.dismiss();
                    }
                };
                // The 500 ms delay lets the sixth box render and gives a short window to delete
                // before submitting.
                handler.postDelayed(pendingSubmit, 500);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the token-carrying params from HttpHelper and sends the PUT; results reach the UI
     * only through Handler messages.
     */
    public final void submitApply() {
        AsyncHttpClient client = HttpHelper.createClient();
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        StringBuffer sb = new StringBuffer();
        // Joins the ids: the first is taken as is and each later one goes through
        // HttpHelper.newBuilder(","), giving for example "7,9" for ["7","9"]; an empty list yields
        // an empty string.
        for (int i = 0; i < selectedIds.size(); i++) {
            sb.append(i==0? selectedIds.get(i) : HttpHelper.newBuilder(",").append(selectedIds.get(i)).toString());
        }
        params.add("ids", sb.toString());
        params.add("pay", payPassword);
        client.put("https://backend.example/api/bid/user/earnings/apply", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A server code of 200 maps to message 200; 401 maps to 401, and the handler
                    // shows its own text for it. Any other code becomes 500 carrying the server's
                    // message, and an exception while reading the response also becomes 500 with
                    // the timeout text.
                    if (response.optInt("code") == 200) {
                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401){
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    } else {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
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
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads, one for a text error body and one for a JSON error body,
                // post 404 with the same timeout text, so the user sees one message for any
                // transport or HTTP error.
                super.onFailure(statusCode, headers, responseString, throwable);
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
     * Shows one row per id, reading names, dates and amounts from the outer activity's parallel
     * lists by position.
     */
    public class ItemListAdapter extends RecyclerView.Adapter {
        public BenjinDaoqiActivity activity = BenjinDaoqiActivity.this;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
            // The row is inflated into parent without attaching it, as RecyclerView requires for a
            // new holder.
            View layout = HttpHelper.inflate(parent, R.layout.item_benjin_daoqi, parent, false);
            return new ItemHolder(layout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            try {
                itemHolder.titleView.setText(names.get(position));
                itemHolder.dateView.setText(planTimes.get(position));
                // The amount shown is the raw principal string with "元" appended; no number
                // parsing happens here.
                itemHolder.moneyView.setText(principals.get(position)+"元");

                // Each bind installs a new listener with the current position, so a recycled
                // holder never keeps the position of an earlier row.
                itemHolder.itemLayout.setOnClickListener(new SelectItemClickListener(this,position,itemHolder));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return ids.size();
        }

        /**
         * Caches the row's views once per holder so that binding does not repeat findViewById.
         */
        public class ItemHolder extends RecyclerView.ViewHolder{
            public TextView titleView;
            public TextView dateView;
            public TextView moneyView;
            public ImageView selectView;
            public ConstraintLayout itemLayout;
            public ItemHolder(View itemView) {
                super(itemView);
                ImageView imgView = (ImageView) itemView.findViewById(R.id.iv_img);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                dateView = (TextView) itemView.findViewById(R.id.tv_date);
                moneyView = (TextView)itemView.findViewById(R.id.tv_money);
                selectView = (ImageView) itemView.findViewById(R.id.iv_select);
                itemLayout = (ConstraintLayout) itemView.findViewById(R.id.cl_item);
            }
        }
    }

}
