/*
 * Runs a checkout for one product: it loads the unit price, term and rate, lists payment options
 * and a recommended coupon for the typed amount, and posts the order after a six-digit PIN.
 * Network callbacks set fields and post a numbered message to handler, and handleMessage does the
 * view updates and starts the next request, so message codes carry the control path. The detail
 * load (200) triggers the option (201) and coupon (206) loads. A full PIN triggers one of three
 * submit endpoints chosen by bankType, and a 501 reply starts SMS authorization, then contract
 * signing.
 */
package com.solraro.demo.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.Web4Activity;
import com.solraro.demo.Web5Activity;
import com.solraro.demo.XieyiActivity;
import com.solraro.demo.mine.InvestDetailActivity;
import com.solraro.demo.mine.ResetPasswordActivity;
import com.solraro.demo.mine.YinhangkaTianjiaActivity;
import com.solraro.demo.star.BaozuXiangqingActivity;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.main.common.model.PayType;
import app.home.PaymentOptionClick;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity holding the amount box, coupon, signature, agreement and payment-mode rows, plus an
 * in-page payment-option panel (dialogLayout). View fields are bound once in onCreate and later
 * read by handler branches, the amount listeners and the click dispatcher. Fields such as
 * payAmount, couponId, quantity and bankType carry state between these steps and are read when an
 * order is posted.
 */
public class ZhifuActivity extends AppCompatActivity {
    // 验证码倒计时，离开页面时取消
    private CountDownTimer smsTimer;
    /**
     * Pull-to-refresh container. Each refresh reloads the product detail, and every failure branch
     * in handler calls finishRefresh(false) so a pending pull stops spinning.
     */
    public RefreshLayout refreshLayout;
    /**
     * Get-code button inside the SMS dialog. It is bound only when message 501 builds that dialog,
     * and message 208 later drives it through the countdown.
     */
    public TextView getCodeView;
    public TextView couponView;
    public TextView profitView;
    public TextView signView;
    public ImageView imageView;
    public TextView payModeView;
    public TextView agreeCheckBox;
    public TextView confirmButton;
    /**
     * Receives every result message. It is created in onCreate, so it runs on the main thread, and
     * network callbacks reach the views only through it.
     */
    public Handler handler;
    /**
     * Holds whichever full-screen dialog is open: the SMS dialog from message 501 or the PIN
     * dialog from the confirm click. onActivityResult and the delayed PIN submit dismiss it
     * through this field.
     */
    public Dialog dialog;
    public RecyclerView recyclerView; // 支付方式显示列表
    public ConstraintLayout dialogLayout; // 选择支付方式对话框层
    public EditText moneyInput; // 输入金额文本框
    /**
     * Six boxes from the PIN dialog. updatePinBoxes fills the first pinCode.length() of them, so
     * they reflect how many digits have been entered.
     */
    public EditText pinBox1;
    public EditText pinBox2;
    public EditText pinBox3;
    public EditText pinBox4;
    public EditText pinBox5;
    public EditText pinBox6;

    /**
     * Unit price text from the detail response. Amounts are rounded to, and validated as,
     * multiples of it, and a price below 1 switches the code to decimal formatting.
     */
    public String money;
    /**
     * Term in months. It is first read from the launch intent (default 1) and then replaced by the
     * detail response, and it feeds every profit formula, the coupon request and the monthly-limit
     * label.
     */
    public Long month;
    /**
     * Last computed expected return, formatted to two decimals with half-up rounding. It is the
     * rate times the amount times the months, divided by 100 and by 12.
     */
    public String profit;
    /**
     * "0" stands for no coupon. It is posted with every order and reset to "0" when the user
     * declines a coupon or the recommendation is empty.
     */
    public String couponId = "0";
    public String couponCount;
    public String couponName;
    public String couponValue;
    public String couponText;
    /**
     * Annual rate as a whole-number percentage from the detail response, e.g. 6 for six percent,
     * because the profit formula divides by 100.
     */
    public int yearRate;
    /**
     * Coupon kind. 2 marks a rate coupon whose value is added to yearRate in the profit formula,
     * while any other kind is labelled in yuan and leaves profit at the base rate.
     */
    public Long couponType = 0L;
    /**
     * Product id from the intent. It builds the detail URL, is then overwritten by the id in the
     * detail response, and is posted as bidId when ordering.
     */
    public String productId;
    public String productName;
    /**
     * Signature returned with result code 2. The confirm step refuses to open the PIN dialog while
     * it is empty.
     */
    public String sign;
    /**
     * Agreement address from the detail response, passed to the agreement and signature screens.
     * agreementLink is the separate intent value forwarded unchanged to the detail screen.
     */
    public String agreementUrl;
    /**
     * Order id returned by submitBid and handed to InvestDetailActivity by message 204.
     */
    public String bidId;
    public String smsCode;
    /**
     * Data returned by the mini-program submit. Message 211 uses it as the mini program's launch
     * path.
     */
    public String payOrderInfo;
    /**
     * Holds two different results: base64 PNG data from the bank-card submit, shown by message
     * 205, and a page address from signContract, opened by message 210.
     */
    public String qrCodeData;
    /**
     * Card id of the default payment option, "0" until the first option list arrives. It is posted
     * by the bank-card and mini-program submits.
     */
    public String bankCardId = "0";
    /**
     * Current order amount as text. loadPayTypes and loadCouponRecommend copy it from the input
     * box ("0" when the box is empty), and the rounding paths rewrite it to a whole multiple of
     * money.
     */
    public String payAmount;
    /**
     * Type of the default payment option, as text. When the PIN completes, 3 routes to
     * submitBidMini, 6 to submitBidWithBankCard, and any other value to submitBid.
     */
    public String bankType;
    public boolean agreed = false; // 是否同意协议
    /**
     * Set by the layout listener while the soft keyboard appears open, so the amount is normalized
     * once when the keyboard closes.
     */
    public boolean keyboardShown = false;
    public double bonus;
    /**
     * Digits typed on the PIN pad, at most six. It is reset when the PIN dialog opens and posted
     * as the pay parameter.
     */
    public String pinCode = "";
    public int quantity = 1; // 购买套数
    /**
     * Pending delayed submit. updatePinBoxes removes it on each change, so deleting a digit within
     * the 500 ms window cancels the order.
     */
    private Runnable pinSubmitRunnable;

    /**
     * Per-unit limit count from the detail response. The monthly-limit label multiplies it by
     * money.
     */
    public int singleCount = 0;
    /**
     * Payment options from the last successful loadPayTypes, cleared and refilled on each. The
     * adapter reads it for the panel, and message 201 reads it for the default choice.
     */
    public ArrayList<PayType> payTypes = new ArrayList<>();

    /**
     * saleCount through roomList are read from the launch intent and forwarded unchanged to
     * BaozuXiangqingActivity by the tv_chakan click. Of these, only roomTitle is also shown on
     * this page.
     */
    public long saleCount;
    public long count;
    public String moneyText;
    public String agreementLink;
    public String subtitle;
    public long monthLong;
    public long yearRateLong;
    public ArrayList<String> countList;//库存
    public String roomTitle;
    public String leaseMode;
    public String leaseProfit;
    public String leaseMarketTotal;
    public ArrayList<String> typeList;//室类型
    public ArrayList<String> marketPriceList;//市场价
    public ArrayList<String> groupPriceList;//拼团价
    public ArrayList<String> daysList;//剩余天数
    public ArrayList<String> imageList;//图片列表
    public ArrayList<String> roomList;//里面的室列表

    /**
     * Handles results from the coupon, signature, login, card and web screens. Result codes decide
     * coupon and signature updates and finishing, request codes 2 and 3 decide reloads, and any
     * open dialog is then dismissed. The whole body sits inside one catch, so a failure such as a
     * null data Intent on a result-code branch is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            // Two-decimal, half-up formatter. For example, 6 percent on 10000 for 12 months gives
            // 6*10000*12/100/12 = 600.00.
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);

            //优惠券变更
            if(resultCode==1)
            {
                // Result code 1 is a chosen coupon. With a rate coupon (type 2) of 1.5 and
                // yearRate 6, 10000 for 12 months gives 7.5*10000*12/1200 = 750.00. Other types
                // keep the base rate.
                couponId = data.getStringExtra("couponId");
                couponName = data.getStringExtra("caifuquan");
                couponView.setText(couponName);
                couponType = data.getLongExtra("type",0);
                if(couponType==2){
                    couponValue = data.getStringExtra("value");
                    double couponRate = Double.parseDouble(couponValue);
                    double investMoney = Double.parseDouble(payAmount);
                    profit = df.format((yearRate+couponRate)*investMoney*month/100/12.0);

                }else {
                    double investMoney = Double.parseDouble(payAmount);
                    profit = df.format(yearRate*investMoney*month/100/12.0);
                }

                profitView.setText(profit+"元");
            }
            else if(resultCode==2)
            {
                // Result code 2 carries the signature. Storing it lets the confirm step proceed.
                sign = data.getStringExtra("sign");
                signView.setText("已签名");
            }
            else if(resultCode==11)
            {
                // Result code 11 means no coupon. Profit falls back to the base rate, and couponId
                // and couponType return to their no-coupon values.
                couponView.setText("不使用卡券");
                double investMoney = Double.parseDouble(payAmount);
                profit = df.format((yearRate)*investMoney*month/100/12.0);

                profitView.setText(profit+"元");
                couponId="0";
                couponType=0L;
            }

            // Request code 2 is used for the add-card screen and for the page opened by message
            // 210. Returning from either fetches the option list again.
            if(requestCode==2)
            {
                loadPayTypes();
            }

            // Request code 3 is the login screen opened on a 401. Returning re-runs the whole
            // detail chain through the refresh listener.
            if(requestCode==3)
            {
                refreshLayout.autoRefresh();
            }

            // Result code 4 also closes checkout. This check runs after the request-code reloads
            // above have already started.
            if(resultCode==4)
            {
                finish();
            }

            // Closes the SMS or PIN dialog if one was still open when another screen returned.
            if(dialog!=null)
            {
                dialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the launch extras, binds the views, and wires the amount box, keyboard detection and
     * the message handler. It then shows a loading indicator and starts an auto-refresh, whose
     * listener calls loadBidDetail. hideLoading runs on every handled message, so the first reply
     * removes the indicator.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhifu);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //让内容延伸到状态栏下方
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //将状态栏背景颜色变为透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // jine is the starting amount. month defaults to 1 here, but the detail response
        // overwrites it before any order is placed.
        payAmount = getIntent().getStringExtra("jine");
        productId = getIntent().getStringExtra("id");
        month = getIntent().getLongExtra("month",1);
        String couponDiscount = getIntent().getStringExtra("couponDiscount");
        String icon = getIntent().getStringExtra("icon");

        yearRateLong = getIntent().getLongExtra("yearRate",0);
        monthLong = getIntent().getLongExtra("month",0);
        moneyText = getIntent().getStringExtra("money");
        saleCount = getIntent().getLongExtra("saleCount",0);
        count = getIntent().getLongExtra("count",0);
        agreementLink = getIntent().getStringExtra("agreementUrl");

        subtitle = getIntent().getStringExtra("subtitle");

        roomTitle = getIntent().getStringExtra("roomTitle");
        leaseMode = getIntent().getStringExtra("leaseMode");
        leaseProfit = getIntent().getStringExtra("leaseProfit");
        leaseMarketTotal = getIntent().getStringExtra("leaseMarketTotal");
        typeList = getIntent().getStringArrayListExtra("typeList");
        marketPriceList = getIntent().getStringArrayListExtra("marketPriceList");
        groupPriceList = getIntent().getStringArrayListExtra("groupPriceList");
        countList = getIntent().getStringArrayListExtra("countList");
        daysList = getIntent().getStringArrayListExtra("daysList");
        imageList = getIntent().getStringArrayListExtra("imageList");
        roomList = getIntent().getStringArrayListExtra("roomList");

        TextView nameView = findViewById(R.id.tv_name);
        TextView moneyView = findViewById(R.id.tv_money);
        TextView descView = findViewById(R.id.tv_desc);
        descView.setText(roomTitle);
        TextView typeView = findViewById(R.id.tv_type);
        TextView limitMoneyView = findViewById(R.id.tv_limit_money);
        moneyInput = findViewById(R.id.et_money);
        TextView monthView = findViewById(R.id.tv_month);
        couponView = findViewById(R.id.tv_caifuquan);
        profitView = findViewById(R.id.tv_lirun);
        signView = findViewById(R.id.tv_qianming);
        dialogLayout = findViewById(R.id.cl_dialog1);
        imageView = findViewById(R.id.iv_img);
        payModeView = findViewById(R.id.tv_fangshi);
        agreeCheckBox = findViewById(R.id.tv_tongyi);
        confirmButton = findViewById(R.id.tv_queren);
        // The confirm button and the scroll content stay invisible until message 201 has both the
        // product and the payment options.
        confirmButton.setVisibility(View.INVISIBLE);

        recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The adapter reads payTypes directly, so handler branches only need notifyDataSetChanged
        // after the list is refilled.
        ProductAdapter productAdapter = new ProductAdapter();
        recyclerView.setAdapter(productAdapter);
        NestedScrollView nestedScrollView = findViewById(R.id.ns_scrollview);
        nestedScrollView.setVisibility(View.INVISIBLE);

        // 初始化下拉刷新
        refreshLayout = findViewById(R.id.refreshLayout);
        // Every refresh, including the automatic one at the end of onCreate and the one after
        // login, restarts the chain with the product detail.
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshLayout)
            {
                loadBidDetail();
            }
        });
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);

        moneyInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit, including the rewrites done by the rounding paths, starts fresh
                // option and coupon requests for the new amount. Replies for older amounts may
                // land after newer ones, and each 201 reply resets the default option to the first
                // entry.
                loadPayTypes();
                loadCouponRecommend();
            }
        });

        // On the keyboard's Done action, rounds the typed amount to the nearest whole number of
        // units, rewrites the box and recomputes profit. The confirm button is then enabled only
        // when the agreement is ticked and the box is not empty.
        moneyInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                try
                {
                    if(actionId==EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(moneyInput.getText().toString().trim()))
                    {
                        // units rounds half up. With money 100, an input of 250 gives 2.5+0.5 = 3
                        // units (300), 249 gives 2.99 and so 2 units (200), and 30 gives 0.8,
                        // which is raised to the 1-unit minimum (100).
                        double quantity1 = Double.parseDouble(moneyInput.getText().toString().trim());
                        double base = Double.parseDouble(money);
                        double units = quantity1/base + 0.5;
                        if(units<1)
                        {
                            units = 1;
                        }
                        // quantity keeps the unit count here, but the confirm step recomputes it
                        // from the box before ordering.
                        quantity = (int)units;
                        Double money1 = quantity * base;

                        // A unit price below 1 keeps the exact decimal text, so 0.5 times 3 becomes
                        // "1.5". Otherwise the fraction is dropped, so 3 times 100 becomes "300".
                        if(Double.parseDouble(money)<1)
                        {
                            payAmount = new BigDecimal(money).multiply(BigDecimal.valueOf(quantity)).stripTrailingZeros().toPlainString();
                        }
                        else
                        {
                            payAmount = money1.intValue()+"";
                        }

                        // setText fires the TextWatcher, so rounding also triggers new option and
                        // coupon requests. The cursor is then moved to the end of the new text.
                        moneyInput.setText(payAmount);
                        moneyInput.setSelection(payAmount.length());

                        // Hides the soft keyboard once the amount has been normalized.
                        InputMethodManager inputMethodManager = (InputMethodManager)v.getContext().getSystemService("input_method");
                        if(inputMethodManager!=null)
                        {
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }

                        DecimalFormat df = new DecimalFormat("0.00");
                        df.setRoundingMode(RoundingMode.HALF_UP);
                        // Same profit formula as onActivityResult, applied to the rounded amount.
                        if(couponType==2)
                        {
                            double couponRate = Double.parseDouble(couponValue);
                            double investMoney = Double.parseDouble(payAmount);
                            profit = df.format((yearRate+couponRate)*investMoney*month/100/12.0);
                        }
                        else
                        {
                            double investMoney = Double.parseDouble(payAmount);
                            profit = df.format(yearRate*investMoney*month/100/12.0);
                        }

                        profitView.setText(profit+"元");
                    }

                    if(agreed && !TextUtils.isEmpty(moneyInput.getText().toString().trim()))
                    {
                        confirmButton.setEnabled(true);
                    }
                    else
                    {
                        confirmButton.setEnabled(false);
                    }
                    // Returning true consumes the action. An exception, such as money not loaded
                    // yet or non-numeric input, is logged and false is returned.
                    return true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return false;
            }
        });

        View decorView = getWindow().getDecorView();
        // Detects the soft keyboard from the window's visible frame. When the root height minus
        // the visible height exceeds 200 px, the keyboard counts as open. The first layout pass
        // after it closes applies the same rounding as the Done action.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int screenHeight1 = decorView.getRootView().getHeight();
                r.height();
                // For example, a 2000 px root with a visible frame 1200 px tall gives 800, so the
                // keyboard counts as open, while a gap of 150 does not.
                int heightDifference = screenHeight1 - (r.bottom - r.top);

                if (heightDifference > 200)
                {
                    keyboardShown = true;
                }
                else
                {
                    try
                    {
                        // keyboardShown is cleared before rounding, so the layout passes that
                        // follow the setText below do not round the amount again.
                        if(keyboardShown && !TextUtils.isEmpty(moneyInput.getText().toString().trim()))
                        {
                            keyboardShown = false;

                            // Same rounding and payAmount formatting as the Done action: with
                            // money 100, 249 becomes 200 and 250 becomes 300.
                            double quantity1 = Double.parseDouble(moneyInput.getText().toString().trim());
                            double base = Double.parseDouble(money);
                            double units = quantity1/base + 0.5;
                            if(units<1)
                            {
                                units = 1;
                            }
                            quantity = (int)units;
                            Double money1 = quantity * base;

                            if(Double.parseDouble(money)<1)
                            {
                                payAmount = new BigDecimal(money).multiply(BigDecimal.valueOf(quantity)).stripTrailingZeros().toPlainString();
                            }
                            else
                            {
                                payAmount = money1.intValue()+"";
                            }

                            moneyInput.setText(payAmount);
                            moneyInput.setSelection(payAmount.length());

                            DecimalFormat df = new DecimalFormat("0.00");
                            df.setRoundingMode(RoundingMode.HALF_UP);
                            if(couponType==2)
                            {
                                double couponRate = Double.parseDouble(couponValue);
                                double investMoney = Double.parseDouble(payAmount);
                                profit = df.format((yearRate+couponRate)*investMoney*month/100/12.0);
                            }
                            else
                            {
                                double investMoney = Double.parseDouble(payAmount);
                                profit = df.format(yearRate*investMoney*month/100/12.0);
                            }

                            profitView.setText(profit+"元");
                        }

                        // Runs on every layout pass while the keyboard is closed, keeping the
                        // confirm button's enabled state in step with the agreement flag and the
                        // box.
                        if(agreed && !TextUtils.isEmpty(moneyInput.getText().toString().trim()))
                        {
                            confirmButton.setEnabled(true);
                        }
                        else
                        {
                            confirmButton.setEnabled(false);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Dispatches on msg.what. 401, 404 and 500 are failures (401 also opens login with request
        // code 3), 501 opens the SMS authorization dialog, and 200 and 201 continue the load
        // chain. 206 shows the coupon, 204, 205 and 211 complete an order, and 208 to 210 step
        // through authorization.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    AppUtils.hideLoading();

                    if(msg.what==401)
                    {
                        AppUtils.showToast(ZhifuActivity.this, "登录信息已失效，请重新登录");
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);

                        // Request code 3 makes onActivityResult re-run the refresh after login.
                        Intent intent1 = new Intent(ZhifuActivity.this, LoginActivity.class);
                        startActivityForResult(intent1, 3);
                    }
                    else if(msg.what==404)
                    {
                        // finishRefresh(false) ends a pending pull without marking it successful.
                        // The toast shows either the server message or the fixed timeout text set
                        // by the callback.
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        AppUtils.showToast(ZhifuActivity.this, "" +msg.obj.toString());
                    }
                    else if(msg.what==500)
                    {
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        AppUtils.showToast(ZhifuActivity.this, "" +msg.obj.toString());
                    }
                    else if(msg.what==501)
                    {
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        // Opens the SMS authorization dialog sized to the full display. It shows
                        // the masked mobile number stored in the solraro preferences, which is
                        // empty text when nothing is stored.
                        dialog = new Dialog(ZhifuActivity.this, R.style.FullScreenDialog);
                        dialog.show();

                        // 设置全屏显示
                        View dialogView = View.inflate(ZhifuActivity.this, R.layout.dialog_zhifu, null);
                        WindowManager m = getWindowManager();
                        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                        int width = d.getWidth();
                        int height = d.getHeight();
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width,height);
                        dialog.setContentView(dialogView,layoutParams);

                        TextView phoneView = dialogView.findViewById(R.id.tv_phone);
                        EditText codeInput = dialogView.findViewById(R.id.et_code);
                        getCodeView = dialogView.findViewById(R.id.tv_getcode);
                        TextView cancelView = dialogView.findViewById(R.id.tv_quxiao);
                        TextView confirmView = dialogView.findViewById(R.id.tv_queding);

                        SharedPreferences sp = getSharedPreferences("solraro", MODE_PRIVATE);
                        String mobile = sp.getString("mobile","");
                        phoneView.setText(AppUtils.maskPhone(mobile));

                        // Requests an SMS code. On success, message 208 starts the 60-second
                        // countdown on getCodeView.
                        getCodeView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                sendKaKaSms();
                            }
                        });

                        confirmView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // An empty code only shows a toast and keeps the dialog open.
                                // Otherwise authorizeUser runs and the dialog closes at once, and
                                // the result arrives later as 209 or as a failure message.
                                smsCode = codeInput.getText().toString().trim();

                                if(TextUtils.isEmpty(smsCode))
                                {
                                    AppUtils.showToast(ZhifuActivity.this, "请输入验证码");
                                }
                                else
                                {
                                    authorizeUser();
                                    dialog.dismiss();
                                }
                            }
                        });

                        cancelView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        });
                    }
                    else if(msg.what==200)
                    {
                        // Detail loaded, so both follow-up requests start at once. Their replies,
                        // 201 and 206, can arrive in either order.
                        loadPayTypes();
                        loadCouponRecommend();
                    }
                    else if(msg.what==201)
                    {
                        // Options loaded. Fills the header from the detail fields and selects the
                        // first option as the default.
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMore(true);

                        nameView.setText(productName);
                        // Format "0" drops the fraction for unit prices of 1 or more, so "100.00"
                        // shows as 100. Smaller prices, e.g. 0.5, are shown as received.
                        DecimalFormat df = new DecimalFormat("0");
                        moneyView.setText(money);
                        if(Double.parseDouble(money)<1)
                        {
                            typeView.setText("（需为" + money + "元的倍数）");
                        }
                        else
                        {
                            typeView.setText("（需为" + df.format(df.parse(money)) + "元的倍数）");
                        }
                        // The monthly limit appears only for one-month products. For example,
                        // money 100 and singleCount 5 give 500.
                        if(month==1){
                            limitMoneyView.setText("每月限额"+df.format(Double.parseDouble(money)*singleCount)+"元");
                            limitMoneyView.setVisibility(View.VISIBLE);
                        }
                        DecimalFormat df1 = new DecimalFormat("0.00");
                        df1.setRoundingMode(RoundingMode.HALF_UP);
                        monthView.setText(month+"个月");

                        // The first option becomes the default. Because 201 follows every options
                        // reload, each amount edit resets the choice to it, and with an empty list
                        // bankType keeps its earlier value.
                        if(payTypes.size()>0)
                        {
                            PayType payType = payTypes.get(0);
                            com.bumptech.glide.Glide.with(ZhifuActivity.this).load(payType.imageUrl).into(imageView);
                            payModeView.setText(payType.name);
                            bankType = payType.type;
                            bankCardId = payType.bankId;
                        }

                        // Content is revealed only here, once both the detail and the options have
                        // arrived.
                        productAdapter.notifyDataSetChanged();
                        confirmButton.setVisibility(View.VISIBLE);
                        nestedScrollView.setVisibility(View.VISIBLE);
                    }
                    else if(msg.what==202)
                    {
                        if(couponCount.equals("0"))
                        {
                            couponView.setText("暂无卡券可使用");
                        }
                        else
                        {
                            couponView.setText("有"+couponCount+"张卡券可使用");
                        }
                    }
                    else if(msg.what==203)
                    {
                        productAdapter.notifyDataSetChanged();
                    }
                    else if(msg.what==204)
                    {
                        // Order placed through submitBid. Shows its details with isFinish set and
                        // closes checkout.
                        Intent intent = new Intent(ZhifuActivity.this, InvestDetailActivity.class);
                        intent.putExtra("id", bidId);
                        intent.putExtra("isFinish", true);
                        startActivity(intent);
                        finish();
                    }
                    else if(msg.what==205)
                    {
                        Intent intent = new Intent(ZhifuActivity.this, Web5Activity.class);
                        // The bank-card submit returns base64 PNG data. It is wrapped in an HTML
                        // body and passed as the url extra, then checkout closes.
                        intent.putExtra("url", "<body style='text-align:center'><img src='data:image/png;base64,"+qrCodeData+"'/></body>");
                        intent.putExtra("title", "支付二维码");
                        startActivity(intent);
                        finish();
                    }
                    else if(msg.what==206)
                    {
                        // Coupon recommendation arrived. Profit is first recomputed at the base
                        // rate, and then a rate coupon (type 2) adds its value, e.g. 6+1.5 on
                        // 10000 for 12 months gives 750.00. Other coupons only append their yuan
                        // value to the label. Null or empty couponText shows the no-coupon label
                        // and clears couponId.
                        DecimalFormat df = new DecimalFormat("0.00");
                        df.setRoundingMode(RoundingMode.HALF_UP);
                        double investMoney = Double.parseDouble(payAmount);
                        profit = df.format(investMoney*yearRate*month/100/12.0);

                        if(!TextUtils.isEmpty(couponText))
                        {
                            if(couponType==2)
                            {
                                couponText += couponValue+"%";
                                double couponRate = Double.parseDouble(couponValue);
                                double investMoney1 = Double.parseDouble(payAmount);
                                profit = df.format((yearRate+couponRate)*investMoney1*month/100/12.0);
                            }
                            else
                            {
                                couponText += couponValue+"元";
                            }
                            couponView.setText(couponText);
                        }
                        else
                        {
                            couponView.setText("暂无卡券可使用");
                            couponId="0";
                        }
                        profitView.setText(profit+"元");
                    }
                    else if(msg.what==207)
                    {
                        Intent intent = new Intent(ZhifuActivity.this, Web4Activity.class);
                        intent.putExtra("url", qrCodeData);
                        startActivityForResult(intent, 4);
                    }
                    else if(msg.what==208)
                    {
                        // 创建定时器
                        CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000)
                        {
                            // Counts 60 s in 1 s ticks. The button stays disabled and shows the
                            // whole seconds left (59999 ms shows 59), then re-enables when the
                            // count finishes.
                            @Override
                            public void onTick(long millisUntilFinished)
                            {
                                getCodeView.setEnabled(false);
                                getCodeView.setText(millisUntilFinished / 1000 + "s后获取");
                                getCodeView.setTextColor(getResources().getColor(R.color.colorBlack4));
                            }

                            @Override
                            public void onFinish()
                            {
                                getCodeView.setEnabled(true);
                                getCodeView.setText("获取验证码");
                                getCodeView.setTextColor(getResources().getColor(R.color.colorBlue));
                            }
                        };

                        // 开始执行
                        countDownTimer.start();
                        // Kept so onDestroy can cancel it before the views go away.
                        smsTimer = countDownTimer;
                    }
                    else if(msg.what==209)
                    {
                        // Authorization accepted with code 200 or 508, so the flow continues with
                        // contract signing.
                        signContract();
                    }
                    else if(msg.what==210)
                    {
                        // signContract returned a page address. Request code 2 makes the return
                        // reload the payment options.
                        Intent intent = new Intent(ZhifuActivity.this, Web4Activity.class);
                        intent.putExtra("url", qrCodeData);
                        startActivityForResult(intent, 2);
                    }
                    else if(msg.what==211)
                    {
                        // Opens the WeChat mini program with payOrderInfo as its path.
                        // miniprogramType 0 is the SDK's release type.
                        com.tencent.mm.opensdk.openapi.IWXAPI api = AppUtils.createWxApi(ZhifuActivity.this, "YOUR_WECHAT_APP_ID");
                        // 构造微信小程序请求对象
                        com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram.Req req = new com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_MINI_PROGRAM_ID";
                        req.path = payOrderInfo;
                        req.miniprogramType = 0;
                        api.sendReq(req);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        AppUtils.showLoading(this);
        refreshLayout.autoRefresh();
    }

    /**
     * Click dispatcher keyed on view id, covering back, the agreement toggle and link, the in-page
     * option panel, coupon, detail, signature, confirm and add-card. Any exception, such as
     * parsing an empty amount on confirm, is logged and the click does nothing more.
     */
    public void onclick(View v)
    {
        try
        {
            int id = v.getId();

            if(id==R.id.tv_return)
            {
                finish();
            }
            else if(id==R.id.tv_tongyi)
            {
                // Toggling the agreement re-evaluates the confirm button the same way the amount
                // listeners do.
                if(agreed)
                {
                    agreed = false;
                    agreeCheckBox.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chongzhi_unselect), null, null, null);
                }
                else
                {
                    agreed = true;
                    agreeCheckBox.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chongzhi_select), null, null, null);
                }

                if(agreed && !TextUtils.isEmpty(moneyInput.getText().toString().trim()))
                {
                    confirmButton.setEnabled(true);
                }
                else
                {
                    confirmButton.setEnabled(false);
                }
            }
            else if(id==R.id.tv_xieyi)
            {
                // Opening the agreement also ticks it, before the agreement page is shown.
                agreed = true;
                agreeCheckBox.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chongzhi_select), null, null, null);

                Intent intent = new Intent(ZhifuActivity.this, XieyiActivity.class);
                intent.putExtra("title", "协议详情");
                intent.putExtra("url", agreementUrl);
                startActivityForResult(intent, 0);

                if(agreed && !TextUtils.isEmpty(moneyInput.getText().toString().trim()))
                {
                    confirmButton.setEnabled(true);
                }
                else
                {
                    confirmButton.setEnabled(false);
                }
            }
            else if(id==R.id.tv_fangshi)
            {
                // Shows or hides the in-page payment-option panel, whose rows ProductAdapter binds
                // from payTypes.
                dialogLayout.setVisibility(View.VISIBLE);
            }
            else if(id==R.id.tv_quxiao)
            {
                dialogLayout.setVisibility(View.INVISIBLE);
            }
            else if(id==R.id.tv_caifuquan)
            {
                // The coupon screen gets the current amount and term. onActivityResult reads
                // result code 1 as a chosen coupon and 11 as none, whatever the request code.
                Intent intent = new Intent(ZhifuActivity.this, CardPackageActivity.class);
                intent.putExtra("jine", payAmount);
                intent.putExtra("month", month);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 0);
            }
            else if(id==R.id.tv_chakan)
            {
                // Forwards the launch extras unchanged to the detail screen.
                Intent intent1 = new Intent(ZhifuActivity.this, BaozuXiangqingActivity.class);
                intent1.putExtra("yearRate",yearRateLong);
                intent1.putExtra("month",monthLong);
                intent1.putExtra("money",moneyText);
                intent1.putExtra("saleCount",saleCount);
                intent1.putExtra("count",count);
                intent1.putExtra("agreementUrl",agreementLink);
                intent1.putExtra("subtitle", subtitle);
                intent1.putExtra("roomTitle",roomTitle);
                intent1.putExtra("leaseMode",leaseMode);
                intent1.putExtra("leaseProfit",leaseProfit);
                intent1.putExtra("leaseMarketTotal",leaseMarketTotal);
                intent1.putStringArrayListExtra("typeList",typeList);
                intent1.putStringArrayListExtra("marketPriceList",marketPriceList);
                intent1.putStringArrayListExtra("groupPriceList",groupPriceList);
                intent1.putStringArrayListExtra("countList",countList);
                intent1.putStringArrayListExtra("daysList",daysList);
                intent1.putStringArrayListExtra("imageList",imageList);
                intent1.putStringArrayListExtra("roomList",roomList);
                startActivity(intent1);
            }
            else if(id==R.id.tv_qianming)
            {
                // The signature screen's result code 2 fills sign.
                Intent intent = new Intent(ZhifuActivity.this, QianmingActivity.class);
                intent.putExtra("agreementUrl", agreementUrl);
                startActivityForResult(intent, 0);
            }
            else if(id==R.id.tv_queren)
            {
                // Confirm validates the amount as a nonzero multiple of money, derives quantity,
                // requires a signature, then opens the PIN dialog. An empty box throws while
                // parsing and is only logged.
                boolean tag = true;
                Double shengyuMoney = Double.parseDouble(moneyInput.getText().toString().trim());

                if(shengyuMoney==0)
                {
                    tag = false;
                }

                // Both sides are compared as exact decimals.
                // With money 0.5, an input of 1.5 gives 1.5 % 0.5 = 0 and passes, while 1.2 gives
                // 1.2 % 0.5 = 0.2 and is rejected. A zero amount is rejected as well.
                double temp = BigDecimal.valueOf(shengyuMoney).remainder(new BigDecimal(money)).doubleValue();

                if(temp!=0)
                {
                    tag = false;
                }

                // For prices of 1 or more, the toast shows the price without decimals, e.g. 100
                // rather than 100.00.
                if(!tag)
                {
                    DecimalFormat df = new DecimalFormat("0");
                    if(Double.parseDouble(money)<1)
                    {
                        AppUtils.showToast(ZhifuActivity.this, "请输入"+money+"的倍数");
                    }
                    else
                    {
                        AppUtils.showToast(ZhifuActivity.this, "请输入"+df.format(df.parse(money))+"的倍数");
                    }
                    return;
                }
                else
                {
                    // The check above has already made the input an exact multiple, so the
                    // division is exact, e.g. 300 / 100 = 3.
                    quantity = BigDecimal.valueOf(shengyuMoney).divide(new BigDecimal(money)).intValue();
                }

                if(TextUtils.isEmpty(sign))
                {
                    AppUtils.showToast(this,"请签名确认办理协议");
                    return;
                }

                // A new PIN starts empty each time the dialog opens.
                pinCode = "";

                dialog = new Dialog(ZhifuActivity.this, R.style.FullScreenDialog);
                dialog.show();

                // 设置全屏显示
                View dialogView = View.inflate(this, R.layout.dialog_password, null);
                WindowManager m = getWindowManager();
                Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                int width = d.getWidth();
                int height = d.getHeight();

                // Prefers the height in Display's mTempMetrics, read through reflection. If that
                // field cannot be read, the height from getHeight stays.
                try
                {
                    Field declaredField = Class.forName("android.view.Display").getDeclaredField("mTempMetrics");
                    declaredField.setAccessible(true);
                    height = ((DisplayMetrics) declaredField.get(d)).heightPixels;
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }

                // The status-bar height is looked up through the internal dimen resource by
                // reflection. On failure it stays 0, and the dialog takes the full height.
                int statusBarHeight = 0;
                try
                {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(obj).toString());
                    statusBarHeight = getResources().getDimensionPixelSize(x);
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                }

                // For example, a 2340 px display with an 80 px status bar gives a dialog 2260 px
                // tall.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height - statusBarHeight);
                dialog.setContentView(dialogView, layoutParams);

                ImageView closeView = dialogView.findViewById(R.id.iv_close);
                pinBox1 = dialogView.findViewById(R.id.et_1);
                pinBox2 = dialogView.findViewById(R.id.et_2);
                pinBox3 = dialogView.findViewById(R.id.et_3);
                pinBox4 = dialogView.findViewById(R.id.et_4);
                pinBox5 = dialogView.findViewById(R.id.et_5);
                pinBox6 = dialogView.findViewById(R.id.et_6);
                TextView forgetPinView = dialogView.findViewById(R.id.tv_wangjimima);

                LinearLayout layout1 = dialogView.findViewById(R.id.ll_1);
                LinearLayout layout2 = dialogView.findViewById(R.id.ll_2);
                LinearLayout layout3 = dialogView.findViewById(R.id.ll_3);
                LinearLayout layout4 = dialogView.findViewById(R.id.ll_4);
                LinearLayout layout5 = dialogView.findViewById(R.id.ll_5);
                LinearLayout layout6 = dialogView.findViewById(R.id.ll_6);
                LinearLayout layout7 = dialogView.findViewById(R.id.ll_7);
                LinearLayout layout8 = dialogView.findViewById(R.id.ll_8);
                LinearLayout layout9 = dialogView.findViewById(R.id.ll_9);
                LinearLayout layout10 = dialogView.findViewById(R.id.ll_10);
                LinearLayout layout11 = dialogView.findViewById(R.id.ll_11);
                LinearLayout layout12 = dialogView.findViewById(R.id.ll_12);

                closeView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                forgetPinView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(ZhifuActivity.this, ResetPasswordActivity.class);
                        startActivity(intent);
                    }
                });

                // Keys 1 to 9 and 0 append a digit and redraw. updatePinBoxes drops anything past
                // six digits.
                layout1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pinCode += "1";
                        updatePinBoxes();
                    }
                });

                layout2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pinCode += "2";
                        updatePinBoxes();
                    }
                });

                layout3.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pinCode += "3";
                        updatePinBoxes();
                    }
                });

                layout4.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pinCode += "4";
                        updatePinBoxes();
                    }
                });

                layout5.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pinCode += "5";
                        updatePinBoxes();
                    }
                });

                layout6.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pinCode += "6";
                        updatePinBoxes();
                    }
                });

                layout7.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pinCode += "7";
                        updatePinBoxes();
                    }
                });

                layout8.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pinCode += "8";
                        updatePinBoxes();
                    }
                });

                layout9.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pinCode += "9";
                        updatePinBoxes();
                    }
                });

                layout10.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                    }
                });

                layout11.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        pinCode += "0";
                        updatePinBoxes();
                    }
                });

                // Backspace removes the last digit. On an empty PIN it does nothing.
                layout12.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(pinCode.length()>0)
                        {
                            pinCode = pinCode.substring(0, pinCode.length() - 1);
                            updatePinBoxes();
                        }
                    }
                });
            }
            else if(id==R.id.tv_addbank)
            {
                // Request code 2 reloads the payment options when the add-card screen returns.
                Intent intent = new Intent(ZhifuActivity.this, YinhangkaTianjiaActivity.class);
                startActivityForResult(intent, 2);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the six boxes from pinCode's length. At exactly six digits it schedules the order
     * 500 ms later. Calls that pass the length check first cancel any scheduled order, so a digit
     * deleted inside the delay stops the submit.
     */
    public void updatePinBoxes() {
        try {
            // A key pressed after the sixth digit is dropped.
            if (pinCode.length() > 6) {
                pinCode = pinCode.substring(0, 6);
                return;
            }
            if (pinSubmitRunnable != null) {
                handler.removeCallbacks(pinSubmitRunnable);
            }
            // The boxes show fixed characters by position, not the digits typed. For example,
            // three digits fill the first three boxes with 1, 2 and 3.
            switch (pinCode.length()) {
                case 0:
                    pinBox1.setText("");
                    pinBox2.setText("");
                    pinBox3.setText("");
                    pinBox4.setText("");
                    pinBox5.setText("");
                    pinBox6.setText("");
                    break;
                case 1:
                    pinBox1.setText("1");
                    pinBox2.setText("");
                    pinBox3.setText("");
                    pinBox4.setText("");
                    pinBox5.setText("");
                    pinBox6.setText("");
                    break;
                case 2:
                    pinBox1.setText("1");
                    pinBox2.setText("2");
                    pinBox3.setText("");
                    pinBox4.setText("");
                    pinBox5.setText("");
                    pinBox6.setText("");
                    break;
                case 3:
                    pinBox1.setText("1");
                    pinBox2.setText("2");
                    pinBox3.setText("3");
                    pinBox4.setText("");
                    pinBox5.setText("");
                    pinBox6.setText("");
                    break;
                case 4:
                    pinBox1.setText("1");
                    pinBox2.setText("2");
                    pinBox3.setText("3");
                    pinBox4.setText("4");
                    pinBox5.setText("");
                    pinBox6.setText("");
                    break;
                case 5:
                    pinBox1.setText("1");
                    pinBox2.setText("2");
                    pinBox3.setText("3");
                    pinBox4.setText("4");
                    pinBox5.setText("5");
                    pinBox6.setText("");
                    break;
                case 6:
                    pinBox1.setText("1");
                    pinBox2.setText("2");
                    pinBox3.setText("3");
                    pinBox4.setText("4");
                    pinBox5.setText("5");
                    pinBox6.setText("6");
                    // The delayed task picks the endpoint from bankType (3 for the mini program, 6
                    // for the bank card, otherwise submitBid) and closes the dialog. A null or
                    // non-numeric bankType throws, is logged, and leaves the dialog open.
                    handler.postDelayed(pinSubmitRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (Long.parseLong(bankType) == 3) {
                                    submitBidMini();
                                } else if (Long.parseLong(bankType) == 6) {
                                    submitBidWithBankCard();
                                } else {
                                    submitBid();
                                }
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载支付方式
    public final void loadPayTypes()
    {
        // Every request in this class sends the shared login token in a token header.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("type", "1");

        // Copies the typed amount into payAmount, or "0" when the box is empty, and requests the
        // options for it with type 1.
        if(TextUtils.isEmpty(moneyInput.getText().toString().trim()))
        {
            payAmount = "0";
        }
        else
        {
            payAmount = moneyInput.getText().toString().trim();
        }

        params.add("money", payAmount);
        // Replies map to handler codes. 200 refills payTypes and sends 201, and 401 sends 401. Any
        // other code sends 500 with the server message, a reading error sends 500 with the timeout
        // text, and either failure callback sends 404.
        client.get("https://app.service.example/api/hotel/order/payType", params, new JsonHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    // Only code 200 replaces the list. payTypes is cleared first so options do not
                    // pile up across reloads, and a missing data array leaves it empty.
                    if(response.optInt("code")==200)
                    {
                        payTypes.clear();
                        JSONArray jsonArray = response.optJSONArray("data");

                        if(jsonArray!=null)
                        {
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                // optString yields empty text for absent keys, so a partial entry
                                // still becomes a PayType.
                                JSONObject jsonObject = jsonArray.optJSONObject(i);

                                PayType payType = new PayType();
                                payType.imageUrl = jsonObject.optString("imgUrl");
                                payType.name = jsonObject.optString("name");
                                payType.money = jsonObject.optString("money");
                                payType.type = jsonObject.optString("type");
                                payType.bankId = jsonObject.optString("bankId");

                                payTypes.add(payType);
                            }
                        }

                        Message message = Message.obtain();
                        message.what = 201;
                        handler.sendMessage(message);
                    }
                    else if(response.optInt("code")==401)
                    {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                    else
                    {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
                catch (Exception e)
                {
                    // Any exception while reading the reply is reported as 500 with the fixed
                    // timeout text instead of the server message.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);

                    e.printStackTrace();
                }
            }

            // JsonHttpResponseHandler has separate failure callbacks for text and JSON bodies.
            // Both are overridden here, so either kind of failure reaches 404.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
            {
                super.onFailure(statusCode, headers, throwable, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    // 加载商品详情
    public final void loadBidDetail()
    {
        // Fetches the product by productId. On code 200 it stores the price, term, rate, limit
        // count, name and agreement address, then sends 200, which starts the option and coupon
        // loads. It is the refresh listener's action, so it runs on launch and after login.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://app.service.example/api/bid/detail/" + productId, null, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    if(response.optInt("code")==200)
                    {
                        // A missing data object makes the reads below throw, and the catch reports
                        // that as 500.
                        JSONObject jsonObject = response.optJSONObject("data");

                        agreementUrl = jsonObject.optString("agreementUrl");
                        bonus = jsonObject.optDouble("bonus");
                        // productId is replaced by the server's id, so later orders post that
                        // value.
                        productId = jsonObject.optString("id");
                        money = jsonObject.optString("money");
                        // Overwrites the month taken from the intent. optLong gives 0 when the key
                        // is absent.
                        month = jsonObject.optLong("month");
                        productName = jsonObject.optString("name");
                        singleCount = jsonObject.optInt("singleCount");
                        yearRate = jsonObject.optInt("yearRate");

                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    }
                    else if(response.optInt("code")==401)
                    {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                    else
                    {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
                catch (Exception e)
                {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
            {
                super.onFailure(statusCode, headers, throwable, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Binds payTypes rows for the option panel. Position 0 shows the tag view, matching the
     * default choice made in message 201.
     */
    public class ProductAdapter extends RecyclerView.Adapter
    {
        public ZhifuActivity activity = ZhifuActivity.this;
        @Override
        public int getItemCount() {
            return payTypes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ProductViewHolder holder = (ProductViewHolder) viewHolder;
            try {
                PayType payType = payTypes.get(position);
                com.bumptech.glide.Glide.with(ZhifuActivity.this).load(payType.imageUrl).into(holder.image);
                holder.name.setText(payType.name);

                // A balance is shown only when money is non-empty and is not the literal text
                // "null".
                if (!TextUtils.isEmpty(payType.money) && !payType.money.equals("null")) {
                    holder.moneyView.setText("(剩余￥" + payType.money + ")");
                } else {
                    holder.moneyView.setText("");
                }

                // Each bind attaches a new PaymentOptionClick built from this adapter and the
                // row's option.
                holder.itemLayout.setOnClickListener(new PaymentOptionClick(this, payType));

                if (position == 0) {
                    holder.tagView.setVisibility(View.VISIBLE);
                } else {
                    holder.tagView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dingdan_xiangqing1, parent, false);
            return new ProductViewHolder(view);
        }


        /**
         * Caches the row's views once per inflation, so binding does no view lookups.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public TextView name;
            public TextView moneyView;
            public TextView tagView;
            public LinearLayout itemLayout;

            public ProductViewHolder(View itemView) {
                super(itemView);

                image = itemView.findViewById(R.id.iv_img);
                name = itemView.findViewById(R.id.tv_name);
                moneyView = itemView.findViewById(R.id.tv_money);
                tagView = itemView.findViewById(R.id.tv_tuijian);
                itemLayout = itemView.findViewById(R.id.ll_item);
            }
        }
    }

    public final void loadCouponRecommend()
    {
        // Requests the best coupon for the current term and amount. Code 200 stores the coupon's
        // name, value, id and type, or clears the name when there is none, and sends 206 to update
        // the label and profit.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        // month holds the detail value once message 200 has arrived. Before that it holds the
        // intent value.
        params.add("month",month+"");

        // payAmount is refreshed from the box first, so both this request and the 206 profit use
        // the latest typed amount ("0" when the box is empty).
        if(TextUtils.isEmpty(moneyInput.getText().toString().trim()))
        {
            payAmount = "0";
        }
        else
        {
            payAmount = moneyInput.getText().toString().trim();
        }

        params.add("money", payAmount);
        client.get("https://app.service.example/api/coupon/recommend/product", params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    if(response.optInt("code")==200)
                    {
                        JSONObject jsonObject = response.optJSONObject("data");
                        if(jsonObject!=null)
                        {
                            couponText = jsonObject.optString("name");
                            couponValue = jsonObject.optString("value");
                            couponId = jsonObject.optString("id");
                            couponType = jsonObject.optLong("type");
                        }
                        else
                        {
                            // With no recommendation, couponText is cleared and couponType is reset,
                            // while couponValue keeps its earlier value.
                            couponText = null;
                            couponType = 0L;
                        }

                        Message message = Message.obtain();
                        message.what = 206;
                        handler.sendMessage(message);
                    }
                    else if(response.optInt("code")==401)
                    {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                    else
                    {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
                catch (Exception e)
                {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
            {
                super.onFailure(statusCode, headers, throwable, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    public final void submitBid()
    {
        // Places the order at bid/user with the payment type, PIN, product id, unit count, coupon
        // id and signature. Code 200 returns the order id and sends 204.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("type", bankType + "");

        params.add("pay", pinCode);

        params.add("bidId",productId);
        // quantity was set by the confirm step from the validated amount, e.g. 300 at 100 each
        // posts count 3.
        params.add("count",quantity+"");

        params.add("couponId", couponId);
        params.add("sign", sign);
        client.post("https://app.service.example/api/bid/user/", params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        bidId = response.optString("data");
                        Message message = Message.obtain();
                        message.what = 204;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
            {
                super.onFailure(statusCode, headers, throwable, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    public final void submitBidWithBankCard()
    {
        // Posts the same order fields plus bankCardId to bid/user2. Code 200 returns image data
        // for message 205, and 501 opens the SMS authorization dialog.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("type", bankType + "");
        params.add("bankCardId", bankCardId);

        params.add("pay", pinCode);

        params.add("bidId", productId);
        params.add("count", quantity + "");

        params.add("couponId", couponId);
        params.add("sign", sign);
        client.post("https://app.service.example/api/bid/user2/", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        qrCodeData = response.optString("data");
                        Message message = Message.obtain();
                        message.what = 205;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 501) {
                        Message message = Message.obtain();
                        message.what = 501;
                        handler.sendMessage(message);
                    } else {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    public final void signContract()
    {
        // Posts with no parameters after authorization succeeds. Code 200 returns a page address,
        // which is stored in qrCodeData and sent as 210.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.post("https://app.service.example/api/user/signContract", null, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    if(response.optInt("code")==200)
                    {
                        qrCodeData = response.optString("data");
                        Message message = Message.obtain();
                        message.what = 210;
                        handler.sendMessage(message);
                    }
                    else if(response.optInt("code")==401)
                    {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                    else
                    {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
                catch (Exception e)
                {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
            {
                super.onFailure(statusCode, headers, throwable, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    public final void sendKaKaSms()
    {
        // Asks the server to send the authorization SMS. Only code 200 starts the countdown, so a
        // failed request leaves the button enabled.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.post("https://app.service.example/api/user/sendKaKaCertificationSms", null, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    if(response.optInt("code")==200)
                    {
                        Message message = Message.obtain();
                        message.what = 208;
                        handler.sendMessage(message);
                    }
                    else if(response.optInt("code")==401)
                    {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                    else
                    {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
                catch (Exception e)
                {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
            {
                super.onFailure(statusCode, headers, throwable, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    public final void authorizeUser()
    {
        // Posts the entered SMS code. Codes 200 and 508 both continue to contract signing through
        // 209, and other codes toast through 500.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("code", smsCode);
        client.post("https://app.service.example/api/user/userAuthorize", params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                try
                {
                    if(response.optInt("code")==200 ||response.optInt("code")==508)
                    {
                        Message message = Message.obtain();
                        message.what = 209;
                        handler.sendMessage(message);
                    }
                    else if(response.optInt("code")==401)
                    {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                    else
                    {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }
                catch (Exception e)
                {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response)
            {
                super.onFailure(statusCode, headers, throwable, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    public final void submitBidMini()
    {
        // Posts the same fields as the bank-card submit to the mini endpoint. Code 200 stores the
        // launch data for the mini program (211), and 501 also opens SMS authorization.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("type", bankType + "");
        params.add("bankCardId", bankCardId);

        params.add("pay", pinCode);

        params.add("bidId", productId);
        params.add("count", quantity + "");

        params.add("couponId", couponId);
        params.add("sign", sign);
        client.post("https://app.service.example/api/bid/user2/mini", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        payOrderInfo = response.optString("data");
                        Message message = Message.obtain();
                        message.what = 211;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 501) {
                        Message message = Message.obtain();
                        message.what = 501;
                        handler.sendMessage(message);
                    } else {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Cancels the SMS countdown before the activity is destroyed, so no later tick writes to the
     * dialog's button.
     */
    @Override
    protected void onDestroy() {
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }
}
