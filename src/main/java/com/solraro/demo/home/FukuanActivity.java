/*
 * Runs a payment screen that loads a merchant, offers payment methods for a typed amount, takes a
 * six-digit payment PIN on an on-screen keypad and posts the payment. The "payType" extra picks
 * the flow: empty means hotel endpoints, "seller" means seller endpoints. Each network callback
 * sends a Message to the shared handler, which hides the loading indicator and does the UI work:
 * 200 means merchant loaded, 201 means methods loaded, 202 means payment accepted, 401 means login
 * expired, and 404 and 500 show the text in msg.obj. The list, the chosen method (type, typeId),
 * the typed PIN and the seller receipt fields are activity fields that the callbacks write and
 * later steps read.
 */
package com.solraro.demo.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.bumptech.glide.Glide;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.entity.BankCard;
import app.home.PaymentCardListener;
import app.home.PaymentResponseHandler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.mine.ResetPasswordActivity;
import com.solraro.demo.mine.YinhangkaTianjiaActivity;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state is public and written from several callbacks, so a change to a field's meaning must
 * be checked in the handler, the adapter and both submit methods.
 */
public class FukuanActivity extends AppCompatActivity {

    public TextView tvPay;
    public EditText etMoney;
    public Handler handler;
    /**
     * Token value saved when the login screen is opened for a 401. onActivityResult compares
     * against it to tell whether login produced a new token.
     */
    private String expiredToken;
    public TextView tvpayName;
    public ImageView ivpayImg;
    /**
     * Merchant id from the intent. It goes into the hotel URL path, the seller URL path, the
     * pay-type query and the seller payment's sellerId.
     */
    public String id;
    public String shopName;
    public Dialog mPayDialog;
    public ConstraintLayout cl_dialog1;
    public ConstraintLayout cl_dialog2;
    public ConstraintLayout cl_dialog3;
    public RecyclerView recyclerView;
    /**
     * Payment methods from the last successful pay-type response. It is cleared and refilled in
     * place because the adapter reads this same list.
     */
    public ArrayList<BankCard> items = new ArrayList<>();
    public EditText et_1;
    public EditText et_2;
    public EditText et_3;
    public EditText et_4;
    public EditText et_5;
    public EditText et_6;
    /**
     * Digits typed on the keypad so far. It is reset when the PIN dialog opens and sent as
     * payPassword by both submit methods.
     */
    public String pinNum = "";
    /**
     * Pending delayed submission. It is kept so that any further keypad press can cancel it before
     * it runs.
     */
    private Runnable pinSubmit;
    /**
     * Method type of the chosen payment method. It is set from the first list entry on message 201
     * and sent as "type" by both submit methods.
     */
    public String type;
    public String payType;
    public String typeId;

    /**
     * Receipt values from a successful seller payment. submit2 stores them before sending 202, and
     * the handler forwards them to the seller detail screen.
     */
    public String costTotal;
    public String sn;
    public String addTime;
    public String payTypeIcon;
    public String payTypeStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fukuan);
        AppUtils.setStatusBar(FukuanActivity.this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= 21) {
            // 当系统为 5.0 以上时，需要把视图延伸至状态栏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 并将状态栏设置为透明色
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // A missing "payType" extra gives null, which TextUtils.isEmpty treats as the hotel flow
        // throughout the class.
        id = getIntent().getStringExtra("id");
        payType=getIntent().getStringExtra("payType");
        ivpayImg=findViewById(R.id.iv_fangshi);
        tvpayName=findViewById(R.id.tv_fangshi);
        final TextView tv=findViewById(R.id.tv_fukuangei);
        etMoney=findViewById(R.id.et_money);
        tvPay=findViewById(R.id.tv_fukuan);
        cl_dialog1 = findViewById(R.id.cl_dialog1);
        cl_dialog2 = findViewById(R.id.cl_dialog2);
        cl_dialog3 = findViewById(R.id.cl_dialog3);
        recyclerView = findViewById(R.id.rv_recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        //添加分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        //设置LayoutManager
        recyclerView.setLayoutManager(linearLayoutManager);
        // A single adapter instance is captured so the handler can call notifyDataSetChanged on it
        // after message 201 refills items.
        final PaymentHolder adapter=new PaymentHolder();
        recyclerView.setAdapter(adapter);

        // Restricts the amount field to a money format as the user types, and enables the pay
        // button only for a positive amount.
        etMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each setText here fires the watcher again with the corrected text, so every rule
            // must leave already valid text unchanged to stop the re-entry.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Keeps at most two decimals. For "12.345", the dot is at index 2 and 6 - 1 -
                    // 2 = 3 > 2, so the text becomes the first 2 + 2 + 1 = 5 characters, "12.34",
                    // with the cursor moved to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        etMoney.setText(s);
                        etMoney.setSelection(s.length());
                    }
                }
                //判断第一个字符如果为"."，前面加上0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    etMoney.setText(s);
                    etMoney.setSelection(2);
                }

                // 如果第一个是0则后面只能输入.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    // For "05" the second character is '5', not '.', so the text is cut back to
                    // "0". Only a decimal point may follow a leading zero.
                    if (!s.toString().substring(1, 2).equals(".")) {
                        etMoney.setText(s.subSequence(0, 1));
                        etMoney.setSelection(1);
                    }
                }
            }

            // Reads the field itself, not the watcher's argument, so it sees any correction made
            // in onTextChanged.
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // A blank value or one that parses to zero or less, such as "0" or "0.",
                    // disables the pay button. Text that fails to parse throws, and the catch
                    // leaves the button as it was.
                    if (TextUtils.isEmpty(etMoney.getText().toString().trim()) || Double.parseDouble(etMoney.getText().toString().trim())<=0) {
                        tvPay.setEnabled(false);
                    } else {
                        tvPay.setEnabled(true);
                        // Pay methods are requested again on every edit that gives a positive
                        // amount, because the request carries the current amount.
                        loadPayTypes();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // On the keyboard's Done action, pads the amount to two decimals and hides the keyboard.
        // For example, "12.5" becomes "12.50" and "3" becomes "3.00".
        etMoney.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (!TextUtils.isEmpty(etMoney.getText().toString().trim())) {
                            DecimalFormat format = new DecimalFormat("0.00");
                            format.setRoundingMode(RoundingMode.HALF_UP);
                            String str = etMoney.getText().toString().trim();
                            // The text is parsed and reformatted with HALF_UP, and setting it runs
                            // the watcher again and so reloads pay methods.
                            etMoney.setText(format.format(format.parse(str)));
                            etMoney.setSelection(etMoney.getText().toString().length());
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Returning false on a failure lets the default editor action run. The normal
                    // path returns true, which consumes the action.
                    return false;
                }
                return true;
            }
        });

        // Every message first hides the loading indicator that onCreate showed, whatever its code.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try{
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        // Opens login for a result with request code 3 and remembers the token in
                        // use, so onActivityResult can reload only if login changed it.
                        case 401:
                            AppUtils.showToast(FukuanActivity.this, "登录信息已失效，请重新登录");
                            Intent intent = new Intent(FukuanActivity.this, LoginActivity.class);
                            expiredToken = AppUtils.token;
                            startActivityForResult(intent, 3);
                            break;
                        case 200:
                            // Merchant info has arrived, so pay methods are fetched next and the
                            // title shows the shop name that loadHotelInfo stored.
                            loadPayTypes();
                            tv.setText("付款给" + shopName);
                            break;
                        case 201:
                            // The first method in the list becomes the default: its icon and name
                            // fill the selector row, and its type and bankId become the values the
                            // submit methods send. An empty list leaves the earlier choice in
                            // place.
                            if (items.size() > 0) {
                                BankCard payBean = items.get(0);
                                Glide.with(FukuanActivity.this).load(payBean.imgUrl).into(ivpayImg);
                                tvpayName.setText(payBean.name);
                                type = payBean.type;
                                typeId = payBean.bankId;
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case 202:
                            // The hotel flow opens the detail screen with the shop name and the
                            // typed amount. The seller flow opens the second detail screen with
                            // the receipt fields from submit2.
                            if(TextUtils.isEmpty(payType)) {
                                Intent payIntent = new Intent(FukuanActivity.this, ZhifuXiangqingActivity.class);
                                payIntent.putExtra("name", shopName);
                                payIntent.putExtra("money", etMoney.getText().toString());
                                startActivity(payIntent);
                            }else{
                                if("seller".equals(payType)){
                                    Intent payIntent=new Intent(FukuanActivity.this,ZhifuXiangqing2Activity.class);
                                    payIntent.putExtra("costTotal",costTotal);
                                    payIntent.putExtra("sn",sn);
                                    payIntent.putExtra("addTime",addTime);
                                    payIntent.putExtra("payTypeIcon",payTypeIcon);
                                    payIntent.putExtra("payTypeStr",payTypeStr);
                                    startActivity(payIntent);
                                }else{
                                    // For a payType that is neither empty nor "seller", the
                                    // message is dropped and the screen stays open, since finish
                                    // below is skipped.
                                    return;
                                }
                            }
                            finish();
                            break;
                        case 404:
                        case 500:
                            // Both codes carry display text in msg.obj: the server's message or a
                            // fixed timeout text.
                            AppUtils.showToast(FukuanActivity.this, msg.obj.toString());
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // The loading indicator stays visible until the first response reaches the handler. With a
        // payType other than empty or "seller", neither loader runs and the indicator is not
        // hidden here.
        AppUtils.showLoading(FukuanActivity.this);
        if(TextUtils.isEmpty(payType)) {
            loadHotelInfo();
        }else if("seller".equals(payType)){
            loadSellerInfo();
        }
    }
    /**
     * Static entry point that reloads pay methods for the given activity, using that activity's
     * current amount and merchant id.
     */
    public static void refreshPayTypes(FukuanActivity activity) {
        activity.loadPayTypes();
    }
    /** Loads the merchant for "seller", with longitude and latitude fixed at "0". */
    public final void loadSellerInfo(){
        AsyncHttpClient client=new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params=new RequestParams();
        params.add("longitude","0");
        params.add("latitude","0");
        // Unlike the hotel loader, the seller response goes to PaymentResponseHandler, which
        // receives this activity.
        client.get(new StringBuilder().append("https://shop.example/api/seller/food/").append(id).toString(), params, new PaymentResponseHandler(FukuanActivity.this));
    }
    /**
     * Fetches the hotel merchant and stores its name, then sends 200 on success or 500 with the
     * server message otherwise.
     */
    public final void loadHotelInfo(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        client.get(new StringBuilder().append("https://shop.example/api/hotel/").append(id).toString(), params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        JSONObject jo = response.optJSONObject("data");
                        // A response without a "data" object makes jo null, so this throws and the
                        // catch reports it as message 500 with the timeout text.
                        shopName = jo.optString("name");

                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else {
                        String content = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = content;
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
            // Both failure overloads are overridden because the library calls one or the other
            // depending on whether the error body parsed as JSON. Both report 404.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
     * Requests the payment methods for the current amount and merchant, then refills items and
     * sends 201.
     */
    public final void loadPayTypes(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        if(TextUtils.isEmpty(payType)) {
            // The type code "3" marks the hotel flow and "4" the seller flow. Any other payType
            // sends no type parameter.
            params.add("type", "3");
        }else if("seller".equals(payType)) {
            params.add("type", "4");
        }
        params.add("money", etMoney.getText().toString());
        params.add("id", id);
        client.get("https://shop.example/api/hotel/order/payType", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        // Cleared only on code 200, so a failed reload keeps the methods already
                        // on screen.
                        items.clear();
                        JSONArray ja = response.optJSONArray("data");
                        // A missing "data" array leaves the list empty, and 201 is still sent, so
                        // the adapter then shows no rows.
                        if (ja != null) {
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.optJSONObject(i);
                                BankCard item = new BankCard();
                                item.imgUrl = jo.optString("imgUrl");
                                item.name = jo.optString("name");
                                item.money = jo.optString("money");
                                item.type = jo.optString("type");
                                item.bankId = jo.optString("bankId");
                                items.add(item);
                            }
                        }
                        Message msg = Message.obtain();
                        msg.what = 201;
                        handler.sendMessage(msg);
                    } else {
                        // Code 401 is sent on as a message so the handler can open login. Other
                        // codes show the server message.
                        if (response.optInt("code") == 401) {
                            String content = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = content;
                            handler.sendMessage(msg);
                        } else {
                            String content = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = content;
                            handler.sendMessage(msg);
                        }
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
     * Click handler for the layout's views, dispatched by view id. It switches the three overlay
     * panels between visible and invisible, opens other screens, or builds the PIN dialog.
     */
    public void onclick(View v){
        try{
            switch (v.getId()){
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.cl_fangshi:
                    cl_dialog1.setVisibility(View.VISIBLE);
                    break;
                // A tap on the overlay itself or on its cancel button hides the method picker.
                case R.id.cl_dialog1:
                case R.id.tv_quxiao:
                    cl_dialog1.setVisibility(View.INVISIBLE);
                    break;
                case R.id.tv_quxiao2:
                    cl_dialog2.setVisibility(View.INVISIBLE);
                    break;
                case R.id.tv_queding2:
                    cl_dialog2.setVisibility(View.INVISIBLE);
                    cl_dialog3.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_wangji3:
                    cl_dialog3.setVisibility(View.INVISIBLE);
                    Intent intent2=new Intent(FukuanActivity.this,ResetPasswordActivity.class);
                    // Passes type 2 to the reset screen. The "forgot" link inside the PIN dialog
                    // opens the same screen without this extra.
                    intent2.putExtra("type",2);
                    startActivity(intent2);
                    break;
                case R.id.tv_chongshi3:
                    cl_dialog3.setVisibility(View.INVISIBLE);
                    Intent intent1=new Intent(FukuanActivity.this,ZhifuXiangqingActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.tv_addbank:
                    Intent intent=new Intent(FukuanActivity.this, YinhangkaTianjiaActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_fukuan:
                    // The typed PIN is discarded each time the dialog opens, so an earlier attempt
                    // never carries over.
                    pinNum="";
                    mPayDialog = new Dialog(FukuanActivity.this,R.style.FullScreenDialog);
                    mPayDialog.show();
                    View dialog = View.inflate(FukuanActivity.this, R.layout.dialog_password, null);
                    int width;
                    int height;
                    // The dialog is sized to the full screen width and the screen height minus the
                    // status bar. For example, 2340 px of height and a 72 px status bar give 2268
                    // px.
                    Display d = getWindowManager().getDefaultDisplay();
                    width = d.getWidth();
                    //屏幕高度包含了状态栏，下面通过反射获得状态栏高度，再调整dialog的高度
                    height = d.getHeight();
                    try {
                        //利用反射获取屏幕高度
                        Field declaredField = Class.forName("android.view.Display").getDeclaredField("mTempMetrics");
                        declaredField.setAccessible(true);
                        height = ((DisplayMetrics) declaredField.get(d)).heightPixels;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stays 0 if the system dimension cannot be read, and the dialog then uses the
                    // full height.
                    int statusHeight = 0;
                    try {
                        //利用反射获取状态栏高度
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object obj = c.newInstance();
                        Field field = c.getField("status_bar_height");
                        int x = Integer.parseInt(field.get(obj).toString());
                        statusHeight = getResources().getDimensionPixelSize(x);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width,height-statusHeight);
                    // The content view is set after show(), with the computed size.
                    mPayDialog.setContentView(dialog,layoutParams);
                    ImageView iv_close=dialog.findViewById(R.id.iv_close);
                    // The six boxes only show progress. updatePassword fills them as the PIN
                    // grows.
                    et_1=dialog.findViewById(R.id.et_1);
                    et_2=dialog.findViewById(R.id.et_2);
                    et_3=dialog.findViewById(R.id.et_3);
                    et_4=dialog.findViewById(R.id.et_4);
                    et_5=dialog.findViewById(R.id.et_5);
                    et_6=dialog.findViewById(R.id.et_6);
                    TextView tv_go=dialog.findViewById(R.id.tv_wangjimima);
                    LinearLayout ll_1=dialog.findViewById(R.id.ll_1);
                    LinearLayout ll_2=dialog.findViewById(R.id.ll_2);
                    LinearLayout ll_3=dialog.findViewById(R.id.ll_3);
                    LinearLayout ll_4=dialog.findViewById(R.id.ll_4);
                    LinearLayout ll_5=dialog.findViewById(R.id.ll_5);
                    LinearLayout ll_6=dialog.findViewById(R.id.ll_6);
                    LinearLayout ll_7=dialog.findViewById(R.id.ll_7);
                    LinearLayout ll_8=dialog.findViewById(R.id.ll_8);
                    LinearLayout ll_9=dialog.findViewById(R.id.ll_9);
                    LinearLayout ll_10=dialog.findViewById(R.id.ll_10);
                    LinearLayout ll_11=dialog.findViewById(R.id.ll_11);
                    LinearLayout ll_12=dialog.findViewById(R.id.ll_12);
                    iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPayDialog.dismiss();
                        }
                    });
                    tv_go.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(FukuanActivity.this,ResetPasswordActivity.class);
                            startActivity(intent);
                        }
                    });
                    // Each digit key appends its digit to pinNum and refreshes the boxes, and
                    // updatePassword handles length limits and submission.
                    ll_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pinNum+="1";
                            updatePassword();
                        }
                    });
                    ll_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pinNum+="2";
                            updatePassword();
                        }
                    });
                    ll_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pinNum+="3";
                            updatePassword();
                        }
                    });
                    ll_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pinNum+="4";
                            updatePassword();
                        }
                    });
                    ll_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pinNum+="5";
                            updatePassword();
                        }
                    });
                    ll_6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pinNum+="6";
                            updatePassword();
                        }
                    });
                    ll_7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pinNum+="7";
                            updatePassword();
                        }
                    });
                    ll_8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pinNum+="8";
                            updatePassword();
                        }
                    });
                    ll_9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pinNum+="9";
                            updatePassword();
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
                            pinNum+="0";
                            updatePassword();
                        }
                    });
                    // Backspace removes the last digit. With an empty PIN it does nothing, and the
                    // refresh also cancels a pending submission.
                    ll_12.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(pinNum.length()>0) {
                                pinNum = pinNum.substring(0, pinNum.length()-1);
                                updatePassword();
                            }
                        }
                    });

                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // 输入框只按已输入的位数填充占位字符，不显示真实密码；输满6位后提交
    public void updatePassword(){
        // A seventh key press is trimmed back to six digits and ignored, and the submission
        // already pending for six digits still runs.
        if (pinNum.length() > 6) {
            pinNum = pinNum.substring(0, 6);
            return;
        }
        // Any press that reaches here cancels the submission queued by the sixth digit. So a
        // backspace within 500 ms of it stops the payment.
        if (pinSubmit != null) {
            handler.removeCallbacks(pinSubmit);
        }
        switch (pinNum.length()){
            case 0:
                // The box count filled matches pinNum.length(). For example, after three digits
                // the first three boxes hold content and the rest are blank.
                et_1.setText("");
                et_2.setText("");
                et_3.setText("");
                et_4.setText("");
                et_5.setText("");
                et_6.setText("");
                break;
            case 1:
                et_1.setText("1");
                et_2.setText("");
                et_3.setText("");
                et_4.setText("");
                et_5.setText("");
                et_6.setText("");
                break;
            case 2:
                et_1.setText("1");
                et_2.setText("2");
                et_3.setText("");
                et_4.setText("");
                et_5.setText("");
                et_6.setText("");
                break;
            case 3:
                et_1.setText("1");
                et_2.setText("2");
                et_3.setText("3");
                et_4.setText("");
                et_5.setText("");
                et_6.setText("");
                break;
            case 4:
                et_1.setText("1");
                et_2.setText("2");
                et_3.setText("3");
                et_4.setText("4");
                et_5.setText("");
                et_6.setText("");
                break;
            case 5:
                et_1.setText("1");
                et_2.setText("2");
                et_3.setText("3");
                et_4.setText("4");
                et_5.setText("5");
                et_6.setText("");
                break;
            case 6:
                et_1.setText("1");
                et_2.setText("2");
                et_3.setText("3");
                et_4.setText("4");
                et_5.setText("5");
                et_6.setText("6");
                // With six digits the submission waits 500 ms, so the full row is seen and a last
                // correction can still cancel it. The hotel flow submits through submit and the
                // seller flow through submit2, and the dialog closes either way.
                pinSubmit = new Runnable() {
                    @Override
                    public void run() {
                        if(TextUtils.isEmpty(payType)) {
                            submit();
                        }else if("seller".equals(payType)){
                            submit2();
                        }
                        mPayDialog.dismiss();
                    }
                };
                handler.postDelayed(pinSubmit, 500);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from login that brought no new token reloads nothing, which would only
        // open login again.
        if (TextUtils.equals(AppUtils.token, expiredToken)) {
            return;
        }
        // Every other result, whatever requestCode or resultCode, reloads the data: seller data for
        // "seller", otherwise the hotel info, which on success also reloads the pay types through
        // message 200.
        if("seller".equals(payType)){
            loadSellerInfo();
        }else{
            loadHotelInfo();
        }
    }

    public class PaymentHolder extends RecyclerView.Adapter<PaymentHolder.PayTypeHolder>{
        /**
         * The enclosing activity instance, the same object as FukuanActivity.this.
         */
        public FukuanActivity activity = FukuanActivity.this;
        @Override
        public PayTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PayTypeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dingdan_xiangqing1, parent, false));
        }

        @Override
        public void onBindViewHolder(PayTypeHolder holder, int position) {
            try{
                BankCard payBean = items.get(position);
                Glide.with(FukuanActivity.this).load(payBean.imgUrl).into(holder.ivImg);
                holder.tvName.setText(payBean.name);
                // Both an empty balance and the text "null" (what optString gives for a JSON null)
                // show no balance. Any other value is shown in parentheses after a yuan sign.
                if (TextUtils.isEmpty(payBean.money) || payBean.money.equals("null")) {
                    holder.tvMoney.setText("");
                } else {
                    holder.tvMoney.setText("(剩余￥" + payBean.money + ")");
                }
                // A new listener is attached on every bind, holding this adapter and the row's
                // method, so a recycled row never keeps the previous method.
                holder.llItem.setOnClickListener(new PaymentCardListener(PaymentHolder.this, payBean));
                // Only the first row, the one the handler auto-selects on 201, shows the
                // recommended tag. Other rows set it invisible explicitly because row views are
                // recycled.
                if (position == 0) {
                    holder.tvTuijian.setVisibility(View.VISIBLE);
                } else {
                    holder.tvTuijian.setVisibility(View.INVISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class PayTypeHolder extends RecyclerView.ViewHolder {
            public ImageView ivImg;
            public TextView tvName;
            private TextView tvMoney;
            private TextView tvTuijian;
            public LinearLayout llItem;

            public PayTypeHolder(View view) {
                super(view);
                ivImg = view.findViewById(R.id.iv_img);
                tvName = view.findViewById(R.id.tv_name);
                tvMoney = view.findViewById(R.id.tv_money);
                tvTuijian = view.findViewById(R.id.tv_tuijian);
                llItem = view.findViewById(R.id.ll_item);
            }
        }
    }

    /**
     * Posts the hotel payment with the chosen type, the typed PIN and the amount to a URL ending
     * in the merchant id. The result reaches the handler as 202, 401, 500 or 404.
     */
    public final void submit(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("type", type);
        params.add("payPassword", pinNum);
        params.add("money", etMoney.getText().toString());
        // pinNum and type are read when the request is built, so later keypad presses do not
        // change a request already sent.
        client.post("https://shop.example/api/hotel/scanPay/" + id, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        Message msg = Message.obtain();
                        msg.what = 202;
                        handler.sendMessage(msg);
                    } else {
                        if (response.optInt("code") == 401) {
                            String content = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = content;
                            handler.sendMessage(msg);
                        } else {
                            String content = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = content;
                            handler.sendMessage(msg);
                        }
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
     * Posts the seller payment, with the merchant id sent as sellerId rather than in the path.
     */
    public final void submit2(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("type", type);
        params.add("payPassword", pinNum);
        params.add("money", etMoney.getText().toString());
        params.add("sellerId",id);
        client.post("https://shop.example/api/seller/scanPay", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        // The receipt fields are stored before 202 is sent, so they are set when
                        // the handler reads them for the seller detail screen. A missing "data"
                        // object throws and is reported as 500.
                        JSONObject jo=response.optJSONObject("data");
                        costTotal=jo.optString("costTotal");
                        sn=jo.optString("sn");
                        addTime=jo.optString("addTime");
                        payTypeIcon=jo.optString("payTypeIcon");
                        payTypeStr=jo.optString("payTypeStr");
                        Message msg = Message.obtain();
                        msg.what = 202;
                        handler.sendMessage(msg);
                    } else {
                        if (response.optInt("code") == 401) {
                            String content = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = content;
                            handler.sendMessage(msg);
                        } else {
                            String content = response.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = content;
                            handler.sendMessage(msg);
                        }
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
}
