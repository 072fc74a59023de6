/*
 * Runs the order confirmation screen. It reads the seller, goods and amount from the launching
 * Intent, requests the payment types for that amount, and loads a list through a pull-to-refresh
 * layout. Tapping pay opens a full-height dialog showing the amount and a payment type. From that
 * dialog, a second dialog lists orderItems for choosing a type, and the pay button opens a six-box
 * password keypad. Every HTTP callback here reports back by posting a coded Message to
 * messageHandler. The payment callback stores the receipt fields before it posts code 201, so the
 * detail screen receives them.
 */
package com.solraro.demo.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.mine.ResetPasswordActivity;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import androidx.recyclerview.widget.DividerItemDecoration;
import shared.app.core.model.OrderItem;
import shared.app.core.callback.OrderItemClickListener;
import shared.app.core.callback.PayTypeResponseHandler;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * 确认订单
 */
public class QuerenDingdanActivity extends AppCompatActivity {
    /**
     * Pull-to-refresh container; both its refresh and its load-more gestures reload through
     * loadSellerFood, and every messageHandler result except 201 ends its running animation.
     */
    public RefreshLayout refreshLayout;
    /**
     * Created in onCreate before autoRefresh is called; the HTTP callbacks in loadSellerFood and
     * submitPayment dereference it, so it must exist before any response can arrive.
     */
    public Handler messageHandler;

    /**
     * Read from the launching Intent; sent as "id" in the payment type request and as "sellerId"
     * in submitPayment, and may be null if the extra is absent.
     */
    public String sellerId;
    public String goodsId;

    /**
     * Set each time the pay button in the payment dialog is tapped; the delayed Runnable in
     * updatePasswordBoxes reads this field when it runs, not when it is posted.
     */
    public Dialog passwordDialog;
    /**
     * The six boxes are looked up when the password dialog is built and stay null before that;
     * updatePasswordBoxes writes only fixed position markers into them, never the typed digits.
     */
    public EditText passwordBox1;
    public EditText passwordBox2;
    public EditText passwordBox3;
    public EditText passwordBox4;
    public EditText passwordBox5;
    public EditText passwordBox6;

    /**
     * Receipt values copied from the pay response's data object in submitPayment and forwarded as
     * extras when the 201 message opens the payment detail screen.
     */
    public String costTotal;
    public String orderSn;
    public String addTime;
    /**
     * Taken from the first OrderItem when the payment dialog opens; it is sent as "type" in
     * submitPayment and is checked by the delayed Runnable before payment is submitted.
     */
    public String payType;
    public String payTypeIconUrl;
    public String payTypeStr;

    /**
     * The amount passed in by the Intent, as a string; it is shown unchanged in the payment dialog
     * and is sent to the payment type request.
     */
    public String money;

    /**
     * Kept as a field so the cancel button built inside the same listener can dismiss it.
     */
    public Dialog payTypeDialog;

    /**
     * Digits typed on the keypad, appended one character per tap and trimmed by the delete key;
     * reset to empty each time the password dialog opens.
     */
    public String payPassword = "";

    /**
     * Point into the most recently opened payment dialog, filled from the first OrderItem when
     * that dialog opens.
     */
    public ImageView payTypeIcon;
    public TextView payTypeName;

    public String orderType;

    /**
     * Payment type choices; the first entry prefills the payment dialog, and OrderDetailAdapter
     * lists every entry, tagging row 0.
     */
    public java.util.ArrayList<OrderItem> orderItems = new java.util.ArrayList<>();

    /**
     * Row texts for InvoiceAdapter, read by position; an index past its end is caught in
     * onBindViewHolder.
     */
    public java.util.ArrayList<String> invoiceTitles = new java.util.ArrayList<>();

    /**
     * Reads the Intent extras, sets up a transparent status bar, the two fixed lists and the
     * refresh layout, builds messageHandler, starts the first refresh, then requests the payment
     * types for this amount.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queren_dingdan);
        // The order's seller, goods and amount, as the food booking screen passes them on.
        sellerId = getIntent().getStringExtra("sellerId");
        goodsId = getIntent().getStringExtra("goodsId");
        money = getIntent().getStringExtra("money");

        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        // setStatusBarColor exists only from API 21, hence the check; the two layout flags let
        // content draw under the now transparent status bar while keeping insets stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Both lists get fixed-count adapters; the first binds nothing, and the second reads
        // invoiceTitles by position.
        RecyclerView recyclerView = findViewById(R.id.rv_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(QuerenDingdanActivity.this));
        recyclerView.setAdapter(new OrderSummaryAdapter());

        RecyclerView recyclerView2 = findViewById(R.id.rv_recyclerview2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(QuerenDingdanActivity.this));
        recyclerView2.setAdapter(new InvoiceAdapter());

        NestedScrollView nestedScrollView = findViewById(R.id.ns_scrollview);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Refresh and load-more both call the same loader, so either gesture repeats the whole
        // request rather than fetching a further page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshFoodList(QuerenDingdanActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshFoodList(QuerenDingdanActivity.this);
            }
        });
        // With load-more disabled, only pull-to-refresh and autoRefresh reach refreshFoodList.
        refreshLayout.setEnableLoadMore(false);
        // This Handler is created in onCreate on the main thread, so the HTTP callbacks that post
        // to it get their UI work done on that thread. Codes used: 200 for success, 201 for a
        // payment made (opens the payment detail), 404 for transport failure, 401 for expired
        // login (opens LoginActivity), and 500 for an error the server reported. Cases 404 and 500
        // call msg.obj.toString(), so a null obj throws and is only logged by the catch.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        // Finishing both refresh and load-more is harmless when only one is
                        // running, and it keeps either animation from spinning on.
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            break;
                        // Reads the receipt fields at handling time; submitPayment assigns them
                        // before sending 201, so they hold the latest pay response.
                        case 201:
                            Intent detail = new Intent(QuerenDingdanActivity.this, ZhifuXiangqing2Activity.class);
                            detail.putExtra("costTotal", costTotal);
                            detail.putExtra("sn", orderSn);
                            detail.putExtra("addTime", addTime);
                            detail.putExtra("payTypeIcon", payTypeIconUrl);
                            detail.putExtra("payTypeStr", payTypeStr);
                            startActivity(detail);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(QuerenDingdanActivity.this, msg.obj.toString());
                            break;
                        case 401:
                            AppUtils.showToast(QuerenDingdanActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(QuerenDingdanActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(QuerenDingdanActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Placed after messageHandler is assigned, because the refresh it triggers leads to
        // callbacks that post to that handler.
        refreshLayout.autoRefresh();

        // Payment type request: type "5" with the amount and seller id; the response goes to
        // PayTypeResponseHandler, which is given this activity.
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

        client.addHeader("token", AppUtils.token);
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.add("type", "5");
        params.add("money", money);
        params.add("id", sellerId);
        client.get("https://app.service.example/api/hotel/order/payType", params,
                new PayTypeResponseHandler(this));
    }

    /**
     * Dispatches by view id: the return icon closes the screen, and the pay button builds the
     * payment dialog; any other id does nothing, and exceptions are printed rather than thrown.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.iv_return:
                    finish();
                    break;
                case R.id.tv_zhifu:
                    // Stays 0 if the status bar lookup below fails, and the dialog then takes the
                    // full measured height.
                    int strusbar = 0;
                    // The dialog is shown first and gets its content afterwards; every dialog in
                    // this class is built in the same order.
                    final Dialog dialog = new Dialog(QuerenDingdanActivity.this, R.style.FullScreenDialog);
                    dialog.show();
                    View inflate = View.inflate(QuerenDingdanActivity.this, R.layout.dialog_meishi_yuding, null);

                    WindowManager windowManager = getWindowManager();
                    Display defaultDisplay = windowManager.getDefaultDisplay();
                    int width = defaultDisplay.getWidth();
                    int height1 = defaultDisplay.getHeight();
                    // Starts from getHeight() and, if the reflective read of the display's private
                    // mTempMetrics works, replaces it with that object's heightPixels; any failure
                    // keeps the getHeight() value.
                    try {
                        Class c = Class.forName("android.view.Display");
                        Field temp = c.getDeclaredField("mTempMetrics");
                        temp.setAccessible(true);
                        android.util.DisplayMetrics dm = (android.util.DisplayMetrics) temp.get(defaultDisplay);
                        height1 = dm.heightPixels;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Reads the resource id in the platform's internal status_bar_height dimen
                    // field, parses it from the field's string form and converts it to pixels with
                    // getDimensionPixelSize.
                    try {
                        Class c = Class.forName("com.android.internal.R$dimen");
                        Object obj = c.newInstance();
                        Field field = c.getField("status_bar_height");
                        int id = Integer.parseInt(field.get(obj).toString());
                        strusbar = getResources().getDimensionPixelSize(id);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Sized to the full width and the height minus the status bar; for example, a
                    // 2340 px display with an 84 px status bar gives a 2256 px tall dialog.
                    dialog.setContentView(inflate, new ViewGroup.LayoutParams(width, height1 - strusbar));
                    ImageView iv_close = inflate.findViewById(R.id.iv_close);
                    TextView tv_money = inflate.findViewById(R.id.tv_money);
                    ConstraintLayout cl_type = inflate.findViewById(R.id.cl_type);
                    payTypeIcon = inflate.findViewById(R.id.iv_fangshi);
                    payTypeName = inflate.findViewById(R.id.tv_fangshi);
                    TextView tv_zhifu = inflate.findViewById(R.id.tv_zhifu);

                    tv_money.setText(money);

                    // Prefills the icon, name and payType from the first OrderItem; with an empty
                    // list, the views keep their layout defaults and payType keeps its previous
                    // value, null on first use.
                    if (orderItems.size() > 0) {
                        OrderItem orderItem = orderItems.get(0);
                        Glide.with(QuerenDingdanActivity.this).load(orderItem.imageUrl).into(payTypeIcon);
                        payTypeName.setText(orderItem.name);
                        payType = orderItem.payType;
                        String remark = orderItem.remark;

                    }

                    iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Opens a second full-height dialog over the payment dialog that lists every
                    // OrderItem; it is sized by the same height and status bar steps as the first.
                    cl_type.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int strusbar = 0;

                            payTypeDialog = new Dialog(QuerenDingdanActivity.this, R.style.FullScreenDialog);
                            payTypeDialog.show();
                            View inflate = View.inflate(QuerenDingdanActivity.this, R.layout.dialog_meishi_yuding_paytype, null);

                            WindowManager windowManager = getWindowManager();
                            Display defaultDisplay = windowManager.getDefaultDisplay();
                            int width = defaultDisplay.getWidth();
                            int height1 = defaultDisplay.getHeight();
                            try {
                                Class c = Class.forName("android.view.Display");
                                Field temp = c.getDeclaredField("mTempMetrics");
                                temp.setAccessible(true);
                                android.util.DisplayMetrics dm = (android.util.DisplayMetrics) temp.get(defaultDisplay);
                                height1 = dm.heightPixels;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Class c = Class.forName("com.android.internal.R$dimen");
                                Object obj = c.newInstance();
                                Field field = c.getField("status_bar_height");
                                int id = Integer.parseInt(field.get(obj).toString());
                                strusbar = getResources().getDimensionPixelSize(id);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height1 - strusbar);
                            payTypeDialog.setContentView(inflate, params);
                            TextView tv_quxiao = inflate.findViewById(R.id.tv_quxiao);
                            RecyclerView rv_recyclerview = inflate.findViewById(R.id.rv_recyclerview);
                            rv_recyclerview.setLayoutManager(new LinearLayoutManager(QuerenDingdanActivity.this));
                            rv_recyclerview.addItemDecoration(new DividerItemDecoration(QuerenDingdanActivity.this, LinearLayoutManager.VERTICAL));
                            // A new adapter each time the dialog opens, so the list reflects
                            // orderItems as they are at that moment.
                            rv_recyclerview.setAdapter(new OrderDetailAdapter());

                            tv_quxiao.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payTypeDialog.dismiss();
                                }
                            });
                        }
                    });
                    // Closes the payment dialog and opens the password keypad in its place, so
                    // only one of the two is showing.
                    tv_zhifu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Clearing here means each keypad session starts from zero digits,
                            // even after an earlier session was closed part way through.
                            payPassword = "";

                            int strusbar = 0;

                            passwordDialog = new Dialog(QuerenDingdanActivity.this, R.style.FullScreenDialog);
                            passwordDialog.show();
                            View inflate = View.inflate(QuerenDingdanActivity.this, R.layout.dialog_password, null);

                            WindowManager windowManager = getWindowManager();
                            Display defaultDisplay = windowManager.getDefaultDisplay();
                            int width = defaultDisplay.getWidth();
                            int height1 = defaultDisplay.getHeight();
                            try {
                                Class c = Class.forName("android.view.Display");
                                Field temp = c.getDeclaredField("mTempMetrics");
                                temp.setAccessible(true);
                                android.util.DisplayMetrics dm = (android.util.DisplayMetrics) temp.get(defaultDisplay);
                                height1 = dm.heightPixels;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                Class c = Class.forName("com.android.internal.R$dimen");
                                Object obj = c.newInstance();
                                Field field = c.getField("status_bar_height");
                                int id = Integer.parseInt(field.get(obj).toString());
                                strusbar = getResources().getDimensionPixelSize(id);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height1 - strusbar);
                            passwordDialog.setContentView(inflate, params);
                            ImageView iv_close = inflate.findViewById(R.id.iv_close);
                            // Reassigning the shared box fields makes updatePasswordBoxes write
                            // into this newly inflated dialog rather than an earlier one.
                            passwordBox1 = inflate.findViewById(R.id.et_1);
                            passwordBox2 = inflate.findViewById(R.id.et_2);
                            passwordBox3 = inflate.findViewById(R.id.et_3);
                            passwordBox4 = inflate.findViewById(R.id.et_4);
                            passwordBox5 = inflate.findViewById(R.id.et_5);
                            passwordBox6 = inflate.findViewById(R.id.et_6);
                            TextView tv_wangjimima = inflate.findViewById(R.id.tv_wangjimima);
                            LinearLayout ll_1 = inflate.findViewById(R.id.ll_1);
                            LinearLayout ll_2 = inflate.findViewById(R.id.ll_2);
                            LinearLayout ll_3 = inflate.findViewById(R.id.ll_3);
                            LinearLayout ll_4 = inflate.findViewById(R.id.ll_4);
                            LinearLayout ll_5 = inflate.findViewById(R.id.ll_5);
                            LinearLayout ll_6 = inflate.findViewById(R.id.ll_6);
                            LinearLayout ll_7 = inflate.findViewById(R.id.ll_7);
                            LinearLayout ll_8 = inflate.findViewById(R.id.ll_8);
                            LinearLayout ll_9 = inflate.findViewById(R.id.ll_9);
                            LinearLayout ll_10 = inflate.findViewById(R.id.ll_10);
                            LinearLayout ll_11 = inflate.findViewById(R.id.ll_11);
                            LinearLayout ll_12 = inflate.findViewById(R.id.ll_12);

                            iv_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    passwordDialog.dismiss();
                                }
                            });
                            tv_wangjimima.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(QuerenDingdanActivity.this, ResetPasswordActivity.class);
                                    startActivity(intent);
                                }
                            });
                            // Keys ll_1 to ll_9 append their own digit and ll_11 appends "0"; each
                            // tap refreshes the boxes, and the sixth digit triggers the delayed
                            // payment step.
                            ll_1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = payPassword + "1";
                                    updatePasswordBoxes();
                                }
                            });
                            ll_2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = payPassword + "2";
                                    updatePasswordBoxes();
                                }
                            });
                            ll_3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = payPassword + "3";
                                    updatePasswordBoxes();
                                }
                            });
                            ll_4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = payPassword + "4";
                                    updatePasswordBoxes();
                                }
                            });
                            ll_5.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = payPassword + "5";
                                    updatePasswordBoxes();
                                }
                            });
                            ll_6.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = payPassword + "6";
                                    updatePasswordBoxes();
                                }
                            });
                            ll_7.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = payPassword + "7";
                                    updatePasswordBoxes();
                                }
                            });
                            ll_8.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = payPassword + "8";
                                    updatePasswordBoxes();
                                }
                            });
                            ll_9.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = payPassword + "9";
                                    updatePasswordBoxes();
                                }
                            });
                            ll_10.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            ll_11.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    payPassword = payPassword + "0";
                                    updatePasswordBoxes();
                                }
                            });
                            // Delete removes the last character; on an empty password it does
                            // nothing, so the length never goes negative.
                            ll_12.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (payPassword.length() > 0) {
                                        payPassword = payPassword.substring(0
                                                , payPassword.length() - 1);
                                        updatePasswordBoxes();
                                    }
                                }
                            });
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point used by both refresh listeners; it only forwards to the given activity's
     * loadSellerFood.
     */
    public static void refreshFoodList(QuerenDingdanActivity orderDetailActivity) {
        orderDetailActivity.loadSellerFood();
    }
    /**
     * GETs the seller food endpoint with the session token and no parameters; the callbacks post
     * 200, 500 or 404 to messageHandler, which ends the refresh animation accordingly.
     */
    public final void loadSellerFood() {

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        client.get("https://app.service.example/api/seller/food/", params,
                new com.loopj.android.http.JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // Success is judged by the JSON "code" field, not by the HTTP status,
                            // so an HTTP 200 whose body carries another code becomes a 500 message
                            // carrying the server's "message" text.
                            if (response.optInt("code") == 200) {
                                JSONObject data = response.optJSONObject("data");
                                Message message = Message.obtain();
                                message.what = 200;
                                messageHandler.sendMessage(message);

                            } else {
                                String message = response.optString("message");
                                Message msg = Message.obtain();
                                msg.what = 500;
                                msg.obj = message;
                                messageHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // Any exception while reading the body is reported as a 500 with a
                            // fixed message, so the refresh still ends.
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                            messageHandler.sendMessage(msg);
                            e.printStackTrace();
                        }
                    }

                    // JsonHttpResponseHandler reports failures through the JSON overload when the
                    // error body parses as JSON and through the String overload otherwise, so both
                    // overloads send the same 404.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Message msg = Message.obtain();
                        msg.what = 404;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Message msg = Message.obtain();
                        msg.what = 404;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        messageHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Maps the password length to filled boxes: a length of n puts the markers "1" to "n" in the
     * first n boxes and clears the rest. With seven or more characters, no case matches and the
     * boxes are left as they were.
     */
    public void updatePasswordBoxes() {
        try {
            switch (payPassword.length()) {
                case 0:
                    passwordBox1.setText("");
                    passwordBox2.setText("");
                    passwordBox3.setText("");
                    passwordBox4.setText("");
                    passwordBox5.setText("");
                    passwordBox6.setText("");
                    break;
                case 1:
                    // Each box shows its own position number as a filled marker; the digit
                    // actually typed stays only in payPassword.
                    passwordBox1.setText("1");
                    passwordBox2.setText("");
                    passwordBox3.setText("");
                    passwordBox4.setText("");
                    passwordBox5.setText("");
                    passwordBox6.setText("");
                    break;
                case 2:
                    passwordBox1.setText("1");
                    passwordBox2.setText("2");
                    passwordBox3.setText("");
                    passwordBox4.setText("");
                    passwordBox5.setText("");
                    passwordBox6.setText("");
                    break;
                case 3:
                    passwordBox1.setText("1");
                    passwordBox2.setText("2");
                    passwordBox3.setText("3");
                    passwordBox4.setText("");
                    passwordBox5.setText("");
                    passwordBox6.setText("");
                    break;
                case 4:
                    passwordBox1.setText("1");
                    passwordBox2.setText("2");
                    passwordBox3.setText("3");
                    passwordBox4.setText("4");
                    passwordBox5.setText("");
                    passwordBox6.setText("");
                    break;
                case 5:
                    passwordBox1.setText("1");
                    passwordBox2.setText("2");
                    passwordBox3.setText("3");
                    passwordBox4.setText("4");
                    passwordBox5.setText("5");
                    passwordBox6.setText("");
                    break;
                case 6:
                    passwordBox1.setText("1");
                    passwordBox2.setText("2");
                    passwordBox3.setText("3");
                    passwordBox4.setText("4");
                    passwordBox5.setText("5");
                    passwordBox6.setText("6");

                    // Only the sixth digit schedules payment. The 500 ms delay lets the last box
                    // show its digit before the dialog closes. Payment is submitted only when
                    // payType parses to something other than 3 or 6, but the dialog is dismissed
                    // in every case. A Runnable that finds the dialog already dismissed does
                    // nothing. A null payType skips submission. A non-numeric payType throws
                    // NumberFormatException inside the Runnable, and the catch below does not
                    // cover it because the Runnable runs after this method returns.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!passwordDialog.isShowing()) {
                                return;
                            }

                            if (payType != null
                                    && Long.parseLong(payType) != 3
                                    && Long.parseLong(payType) != 6
                            ) {

                                submitPayment();
                            }

                            passwordDialog.dismiss();
                        }
                    }, 500);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * POSTs the seller, goods, chosen type and typed password with the session token; the result
     * reaches the UI only through messageHandler codes 201, 401, 500 or 404.
     */
    public final void submitPayment() {
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        // Each value is read from the fields at call time, so payType and payPassword must already
        // hold the final choice and all six digits.
        params.add("sellerId", sellerId);
        params.add("goodsId", goodsId);
        params.add("type", payType);
        params.add("payPassword", payPassword);
        client.post("https://app.service.example/api/seller/pay", params,
                new com.loopj.android.http.JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // As in loadSellerFood, the JSON "code" field decides the outcome: 200
                            // means paid, 401 means an expired login, and anything else shows the
                            // server's message.
                            if (response.optInt("code") == 200) {
                                JSONObject data = response.optJSONObject("data");

                                // The fields are assigned before the 201 message is sent, because
                                // the handler reads them when it builds the detail Intent; a
                                // missing data object throws here and ends in the catch below.
                                costTotal = data.optString("costTotal");
                                orderSn = data.optString("sn");
                                addTime = data.optString("addTime");
                                payTypeIconUrl = data.optString("payTypeIcon");
                                payTypeStr = data.optString("payTypeStr");

                                Message message = Message.obtain();
                                message.what = 201;
                                messageHandler.sendMessage(message);
                            } else {
                                if (response.optInt("code") == 401) {
                                    String message = response.optString("message");
                                    Message msg = Message.obtain();
                                    msg.what = 401;
                                    msg.obj = message;
                                    messageHandler.sendMessage(msg);
                                } else {
                                    String message = response.optString("message");
                                    Message msg = Message.obtain();
                                    msg.what = 500;
                                    msg.obj = message;
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        } catch (Exception e) {
                            // Parsing failures, including a null data object, are reported as a
                            // 500 with a fixed message and do not open the detail screen.
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                            messageHandler.sendMessage(msg);
                            e.printStackTrace();
                        }
                    }

                    // Either failure overload sends 404, which ends the refresh animation and
                    // shows the fixed message.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Message msg = Message.obtain();
                        msg.what = 404;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Message msg = Message.obtain();
                        msg.what = 404;
                        msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                        messageHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Shows exactly two rows of the item_queren_dingdan layout; the holder looks up its views but
     * keeps no references, so the rows show the layout as inflated.
     */
    public class OrderSummaryAdapter extends RecyclerView.Adapter {

        public class OrderSummaryHolder extends RecyclerView.ViewHolder {

            public OrderSummaryHolder(View view) {
                super(view);
                ConstraintLayout clItem = view.findViewById(R.id.cl_item);
                ImageView ivImg = view.findViewById(R.id.iv_img);
                TextView tvName = view.findViewById(R.id.tv_name);
                TextView tvDesc = view.findViewById(R.id.tv_desc);
                TextView tvDate = view.findViewById(R.id.tv_date);
                TextView tvXianjia = view.findViewById(R.id.tv_xianjia);
                TextView tvYuanjia = view.findViewById(R.id.tv_yuanjia);
                TextView tvZhekou = view.findViewById(R.id.tv_zhekou);
                TextView tvYuding = view.findViewById(R.id.tv_yuding);
                TextView tvYishou = view.findViewById(R.id.tv_yishou);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queren_dingdan, parent, false);
            return new OrderSummaryHolder(inflate);
        }

        @Override
        public int getItemCount() {
            // Fixed at two rows, whatever the data.
            return 2;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast is the only work done here; nothing is bound.
            OrderSummaryHolder viewHolder = (OrderSummaryHolder) holder;
        }
    }

    /**
     * Always two rows; each one binds invoiceTitles at its position, and the catch leaves a row's
     * layout text in place when the list has fewer entries.
     */
    public class InvoiceAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tijiao_dingdan2, parent, false);
            return new InvoiceHolder(inflate);
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            InvoiceHolder viewHolder = (InvoiceHolder) holder;
            try {
                viewHolder.invoiceTitleView.setText(QuerenDingdanActivity.this.invoiceTitles.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Keeps only the title view, the one view that onBindViewHolder sets.
         */
        public class InvoiceHolder extends RecyclerView.ViewHolder {
            public TextView invoiceTitleView;

            public InvoiceHolder(View view) {
                super(view);
                invoiceTitleView = view.findViewById(R.id.tv_fapiao);
            }
        }
    }

    /**
     * Lists every OrderItem in the payment type dialog, with image, name and an optional balance;
     * row 0 gets a visible tag.
     */
    public class OrderDetailAdapter extends RecyclerView.Adapter {
        /**
         * Exposes the enclosing activity to whatever holds this adapter, such as the click
         * listener built in onBindViewHolder.
         */
        public QuerenDingdanActivity activity = QuerenDingdanActivity.this;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dingdan_xiangqing1, parent, false);
            return new OrderDetailHolder(inflate);
        }

        @Override
        public int getItemCount() {
            // Read on every layout pass, so the count follows orderItems, which is shared with the
            // activity.
            return orderItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            OrderDetailHolder viewHolder = (OrderDetailHolder) holder;
            try {
                OrderItem orderItem = orderItems.get(position);
                Glide.with(QuerenDingdanActivity.this).load(orderItem.imageUrl).into(viewHolder.itemImage);
                viewHolder.itemName.setText(orderItem.name);

                // Both an empty balance and the literal text "null" hide it; a balance of "12.50"
                // is shown wrapped in the prefix and parentheses, for example.
                if (!TextUtils.isEmpty(orderItem.balance) && !orderItem.balance.equals("null")) {
                    viewHolder.itemPrice.setText("(剩余￥" + orderItem.balance + ")");
                } else {
                    viewHolder.itemPrice.setText("");
                }
                // Each row gets its own listener holding this adapter and the row's OrderItem;
                // what a tap does is decided by that listener.
                viewHolder.itemLayout.setOnClickListener(new OrderItemClickListener(this, orderItem));

                // INVISIBLE rather than GONE keeps the tag's space on every row so that names line
                // up; recycled holders are reset on each bind.
                if (position==0) {
                    viewHolder.itemTag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.itemTag.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Caches the five views set in onBindViewHolder so that binding does not repeat
         * findViewById.
         */
        public class OrderDetailHolder extends RecyclerView.ViewHolder {
            public ImageView itemImage;
            public TextView itemName;
            public TextView itemPrice;
            public TextView itemTag;
            public LinearLayout itemLayout;

            public OrderDetailHolder(View view) {
                super(view);
                itemImage = view.findViewById(R.id.iv_img);
                itemName = view.findViewById(R.id.tv_name);
                itemPrice = view.findViewById(R.id.tv_money);
                itemTag = view.findViewById(R.id.tv_tuijian);
                itemLayout = view.findViewById(R.id.ll_item);
            }
        }
    }
}
