/*
 * Shows one food item for booking and handles paying for it. On start, loadGoodsDetail fetches the
 * item and fills the labels and the cost and tip lists, and then loadPayTypes fills the pay
 * methods. Most network callbacks pass their result to uiHandler as a Message, and the message's
 * what code picks the next step, so screen changes run on the main thread and one request can
 * chain into the next. The booking dialog opened from onclick leads to a six-digit keypad. At six
 * digits, updatePasswordDots calls either submitPayment, which ends on an order detail page, or
 * payWeChat, which launches a mini program or, on code 501, goes through an SMS code, verifyCode
 * and requestContract to a contract web page. State is shared through public fields that the
 * callbacks write and the handler, dialogs and adapters read.
 */
package com.solraro.demo.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.Web4Activity;
import com.solraro.demo.mine.ResetPasswordActivity;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.entity.BankCard;
import app.home.MeishiPickClick;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all page state in fields instead of passing it between calls. The network callbacks write
 * prices, lists and order data, and uiHandler and the adapters read them. Dialogs created in
 * onclick and uiHandler are also kept in fields, so later clicks and the delayed payment step can
 * close or check them.
 */
public class MeishiYudingActivity extends AppCompatActivity {
    // 验证码倒计时，离开页面时取消
    private CountDownTimer smsTimer;

    /**
     * Cost rows from the detail reply, rebuilt on every successful load. Each BankCard here holds
     * the row's name in imageUrl, its count in name and its price in money, and CostAdapter reads
     * them back in that order.
     */
    public ArrayList<BankCard> costList = new ArrayList<>();

    /**
     * The pull-to-refresh container. Message 200 finishes its refresh and load-more with true,
     * while messages 401, 404, 500 and 501 finish them with false.
     */
    public RefreshLayout refreshLayout;
    /**
     * Display values of the loaded item, written by loadGoodsDetail and bound to the views when
     * message 200 arrives. nowPrice is also sent as the money parameter of loadPayTypes and shown
     * in the booking dialog.
     */
    public String goodsName, subtitle, sales, imageUrl, discount, reduced, nowPrice, markedPrice;
    /**
     * Created in onCreate on the main thread, so every message it receives is handled there. The
     * what code picks the step: for example 200 means the detail loaded, 401 a lost token, 404 a
     * failed request and 500 a server message.
     */
    public Handler uiHandler;
    /**
     * The token in use when login was opened after a 401. onActivityResult compares it with the
     * current token to tell whether login produced a new one; it stays null until the first 401.
     */
    private String expiredToken;

    /**
     * Pay methods from loadPayTypes. The booking dialog takes its default from index 0, and
     * PayTypeAdapter lists them all.
     */
    public ArrayList<BankCard> payTypeList = new ArrayList<>();
    /**
     * Both come from the launching Intent's extras. goodsId goes into the detail URL, the WeChat
     * pay URL and the payment body; sellerId goes into the pay-type query and the payment body.
     */
    public String goodsId, sellerId;
    /**
     * The six boxes of the current keypad dialog, replaced each time that dialog opens and filled
     * by updatePasswordDots.
     */
    public EditText et1, et2, et3, et4, et5, et6;

    /**
     * Digits typed on the keypad. It is reset to empty when the keypad dialog opens, grows by one
     * digit per key press and shrinks with the delete key; submitPayment and payWeChat send it as
     * payPassword.
     */
    public String password = "";

    /**
     * payDialog holds whichever dialog was opened last, either the keypad dialog or the SMS code
     * dialog; payTypeDialog holds the pay-method list.
     */
    public Dialog payDialog, payTypeDialog;
    /**
     * Icon and label of the pay method in the latest booking dialog, filled from the first entry
     * of payTypeList when that dialog opens.
     */
    public ImageView ivPayType;
    public TextView tvPayType;
    /**
     * payType is the chosen method's type code, a number in string form that updatePasswordDots
     * parses. costTotal, sn, addTime, payTypeIcon and payTypeStr are copied from a successful
     * submitPayment reply and passed on as extras by message 201.
     */
    public String payType, bankId, costTotal, sn, addTime, payTypeIcon, payTypeStr;
    /**
     * The get-code button of the current SMS dialog. The countdown started by message 208 disables
     * it and rewrites its text every second.
     */
    public TextView tvGetCode;
    /**
     * smsCode is the trimmed input that verifyCode sends. miniProgramPath is the data string of a
     * successful payWeChat reply, which message 211 uses as the mini program page path.
     */
    public String smsCode, miniProgramPath;
    /**
     * Address from a successful requestContract reply, which message 210 opens in Web4Activity.
     */
    public String contractUrl;
    /**
     * Tip lines from the detail reply, rebuilt on each successful load and shown by TipAdapter.
     */
    public ArrayList<String> tipList = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from login that brought no new token reloads nothing, which would only
        // open login again.
        if (TextUtils.equals(AppUtils.token, expiredToken)) {
            return;
        }
        // This runs on return from both the login page (request 1) and the contract page (request
        // 2). It ignores both the request and result codes, so every other return reloads the detail.
        loadGoodsDetail();
    }
    
    /**
     * Finds the views, wires the refresh container and the message handler, and then starts the
     * first load. The handler captures the local views and adapters created here, so they live as
     * long as the handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meishi_yuding);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // From Lollipop on, the layout extends under a transparent status bar; the notch padding
        // below moves the header down on notched screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Either extra may be absent and so null; string concatenation then puts the text null
        // into the detail and WeChat pay URLs.
        goodsId = getIntent().getStringExtra("goodsId");
        sellerId = getIntent().getStringExtra("sellerId");

        ConstraintLayout cl_head = findViewById(R.id.cl_head);
        //判断手机是否是刘海屏
        if (AppUtils.hasNotch(this)) {
            // On a notched screen the header's top padding grows by 40 raw pixels on top of the
            // value set by the layout.
            cl_head.setPadding(cl_head.getPaddingLeft(),
                    cl_head.getPaddingTop() + 40,
                    cl_head.getPaddingRight(),
                    cl_head.getPaddingBottom());
        }

        TextView tv_name = findViewById(R.id.tv_name);//套餐名
        TextView tv_xinpintuijian = findViewById(R.id.tv_xinpintuijian);//新品推荐
        TextView tv_yishou = findViewById(R.id.tv_yishou);//已售
        ImageView iv_img = findViewById(R.id.iv_img);//图片
        TextView tv_zhe = findViewById(R.id.tv_zhe);//折扣
        TextView tv_money = findViewById(R.id.tv_money);//减多少钱
        TextView tv_xianjia = findViewById(R.id.tv_xianjia);//现价
        TextView tv_yuanjia = findViewById(R.id.tv_yuanjia);//原价
        WebView wv_webview = findViewById(R.id.wv_webview);//网页


        // The cost and tip lists read costList and tipList directly, so after a load refills those
        // lists they only need notifyDataSetChanged.
        RecyclerView rv_recyclerview = findViewById(R.id.rv_recyclerview);
        rv_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        CostAdapter costAdapter = new CostAdapter();
        rv_recyclerview.setAdapter(costAdapter);

        RecyclerView rv_recyclerview4 = findViewById(R.id.rv_recyclerview4);
        rv_recyclerview4.setLayoutManager(new LinearLayoutManager(this));
        TipAdapter tipAdapter = new TipAdapter();
        rv_recyclerview4.setAdapter(tipAdapter);

        NestedScrollView ns_scrollview = findViewById(R.id.ns_scrollview);
        // Hidden until the first message 200 fills the views, so empty labels never show while
        // loading. A failed first load leaves it hidden.
        ns_scrollview.setVisibility(View.INVISIBLE);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Both pull-to-refresh and the autoRefresh call at the end of onCreate reload the detail.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadGoodsDetail();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadGoodsDetail();
            }
        });
        // Load-more is turned off right after its listener is set, so only pull-to-refresh and
        // autoRefresh start loads.
        refreshLayout.setEnableLoadMore(false);


        // Every branch runs inside one try. An exception from a view or a null field is printed
        // and that message is dropped; for example, a 404 or 500 whose obj is null fails at
        // toString.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                try {
                    // Order of steps: the refresh indicator stops, the labels and adapters are
                    // filled, the scroll view appears, and only then does loadPayTypes run with
                    // the nowPrice just bound.
                    if (message.what == 200) {//刷新
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMore(true);

                        tv_name.setText(goodsName);
                        tv_xinpintuijian.setText(subtitle);
                        // Labels are built from the strings as received. A missing key reads as an
                        // empty string, so the sold label would show 已售 with nothing after it.
                        tv_yishou.setText("已售" + sales);
                        Glide.with(MeishiYudingActivity.this)
                                .load(imageUrl)
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                                .into(iv_img);

                        // Example: discount 8.5 shows 8.5折, and markedPrice 68 below shows ¥68
                        // with a strike-through.
                        tv_zhe.setText(discount + "折");
                        tv_money.setText(reduced);
                        tv_xianjia.setText(nowPrice);
                        tv_yuanjia.setText("¥" + markedPrice);
                        tv_yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                        costAdapter.notifyDataSetChanged();
                        tipAdapter.notifyDataSetChanged();
                        ns_scrollview.setVisibility(View.VISIBLE);

                        // Pay methods are fetched only after a successful detail load, because
                        // their request sends nowPrice as the money amount.
                        loadPayTypes();
                    } else if (message.what == 201) {//打开支付详情页面
                        // Opens the order detail page with the five values that submitPayment
                        // stored; this activity stays open behind it.
                        Intent intent = new Intent(MeishiYudingActivity.this, ZhifuXiangqing2Activity.class);
                        intent.putExtra("costTotal", costTotal);
                        intent.putExtra("sn", sn);
                        intent.putExtra("addTime", addTime);
                        intent.putExtra("payTypeIcon", payTypeIcon);
                        intent.putExtra("payTypeStr", payTypeStr);
                        startActivity(intent);
                    } else if (message.what == 401) {//令牌丢失，请重新登录
                        AppUtils.showToast(MeishiYudingActivity.this, "登录信息已失效，请重新登录");
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        Intent intent = new Intent(MeishiYudingActivity.this, LoginActivity.class);//开启页面(令牌丢失，请重新登录)
                        // Saved just before login starts. Request code 1 brings the return back
                        // through onActivityResult, which compares the token against this value.
                        expiredToken = AppUtils.token;
                        startActivityForResult(intent, 1);
                    } else if (message.what == 404) {//请求异常
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        AppUtils.showToast(MeishiYudingActivity.this, message.obj.toString());
                    } else if (message.what == 500) {//请求异常2
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        AppUtils.showToast(MeishiYudingActivity.this, message.obj.toString());
                    } else if (message.what == 501) {//弹出短信验证码对话框
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);

                        // SMS code dialog, reached when payWeChat gets code 501. It is stored in
                        // payDialog, the same field the keypad dialog uses, and is shown before
                        // its content is set.
                        payDialog = new Dialog(MeishiYudingActivity.this, R.style.FullScreenDialog);
                        payDialog.show();
                        View view_zhifu = View.inflate(MeishiYudingActivity.this, R.layout.dialog_zhifu, null);
                        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
                        int screenWidth = d.getWidth();
                        int screenHeight = d.getHeight();

                        // Uses the display's full width and height as reported by getWidth and
                        // getHeight, with no status bar subtraction, unlike the booking and keypad
                        // dialogs.
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screenWidth, screenHeight);
                        payDialog.setContentView(view_zhifu, lp);


                        TextView tv_phone = view_zhifu.findViewById(R.id.tv_phone);//手机号
                        EditText et_yanzhengma = view_zhifu.findViewById(R.id.et_code);//验证码
                        tvGetCode = view_zhifu.findViewById(R.id.tv_getcode);//获取验证码
                        TextView tv_quxiao = view_zhifu.findViewById(R.id.tv_quxiao);//取消
                        TextView tv_queding = view_zhifu.findViewById(R.id.tv_queding);//确定


                        // The number is read from the solraro preferences under the key mobile; a
                        // missing entry gives an empty string, which is then passed to maskPhone.
                        SharedPreferences sharedPreferences = getSharedPreferences("solraro", Context.MODE_PRIVATE);
                        String mobile = sharedPreferences.getString("mobile", "");
                        tv_phone.setText(AppUtils.maskPhone(mobile));
                        // Each tap sends a new SMS request. The button stays tappable until a 208
                        // reply starts the countdown.
                        tvGetCode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendSmsCode();
                            }
                        });
                        tv_queding.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Trimming makes an entry of only spaces count as empty, so it
                                // just shows a toast.
                                smsCode = et_yanzhengma.getText().toString().trim();
                                if (TextUtils.isEmpty(smsCode)) {
                                    AppUtils.showToast(MeishiYudingActivity.this, "请输入验证码");
                                } else {
                                    // The dialog closes as soon as the request is sent, without
                                    // waiting for the reply. A failure then shows only as a toast
                                    // from message 404 or 500, while code 200 or 508 moves on to
                                    // requestContract through message 209.
                                    verifyCode();
                                    payDialog.dismiss();
                                }
                            }
                        });
                        tv_quxiao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payDialog.dismiss();
                            }
                        });
                    } else if (message.what == 208) {
                        // Runs for 60 seconds with one tick per second. The text is the remaining
                        // time in whole seconds by integer division, so a tick at 59,987 ms shows
                        // 59s后获取, and onFinish turns the button back on. smsTimer keeps the latest
                        // timer so onDestroy can cancel it.
                        smsTimer = new CountDownTimer(60000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                tvGetCode.setEnabled(false);
                                tvGetCode.setText(millisUntilFinished / 1000 + "s后获取");
                                tvGetCode.setTextColor(getResources().getColor(R.color.colorBlack4));
                            }

                            public void onFinish() {
                                tvGetCode.setEnabled(true);
                                tvGetCode.setText("获取验证码");
                                tvGetCode.setTextColor(getResources().getColor(R.color.colorBlue));
                            }
                        }.start();
                    } else if (message.what == 209) {
                        // Reached after verifyCode accepts the code, with reply code 200 or 508.
                        requestContract();
                    } else if (message.what == 210) {//开启网页并且传递url
                        Intent intent = new Intent(MeishiYudingActivity.this, Web4Activity.class);
                        intent.putExtra("url", contractUrl);
                        // Uses request code 2. When the contract page returns, onActivityResult
                        // reloads the detail unless the token still equals expiredToken.
                        startActivityForResult(intent, 2);
                    } else if (message.what == 211) {//微信小程序支付
                        // Builds a new API object each time and asks WeChat to open the mini
                        // program at miniProgramPath, which came from the payWeChat reply.
                        IWXAPI api = AppUtils.createWxApi(MeishiYudingActivity.this, "YOUR_WECHAT_APP_ID");
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_MINI_PROGRAM_ID";  // 小程序原始id
                        req.path = miniProgramPath;         //拉起小程序页面的路径
                        req.miniprogramType = 0;// 0-正式版，1-开发版，2-体验版
                        api.sendReq(req);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Fires onRefresh, which starts the first loadGoodsDetail. uiHandler is already assigned
        // at this point, and the load's callbacks need it to post their results.
        refreshLayout.autoRefresh();

    }

    /**
     * 刷新商品信息
     */
    public final void loadGoodsDetail() {
        // Uses a new client for each call and puts the current global token in the token header.
        // The goods id is appended to the path, and no query parameters are sent.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://app.booking.example/api/seller/food/goods/detail/" + goodsId, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }

            // Any reply parsed as a JSON object arrives here, and the business result is in its
            // code field. A missing code reads as 0 and takes the 500 branch with the message
            // field, which is empty if absent.
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    if (jsonObject.optInt("code") == 200) {//刷新
                        // If data is missing, optJSONObject returns null and the next line throws;
                        // the catch below turns that into message 500 with the fixed text.
                        JSONObject data = jsonObject.optJSONObject("data");
                        goodsName = data.optString("name");
                        // Both lists are emptied before refilling, so a reload replaces the rows
                        // instead of adding to them. The adapters learn of the change only when
                        // message 200 calls notifyDataSetChanged.
                        costList.clear();
                        tipList.clear();
                        subtitle = data.optString("subtitle");
                        sales = data.optString("sales");
                        imageUrl = data.optString("image");
                        discount = data.optString("discount");
                        reduced = data.optString("reduced");
                        nowPrice = data.optString("nowPrice");
                        markedPrice = data.optString("markedPrice");


                        // A missing tipList leaves the tip list empty; each element is read as a
                        // string.
                        JSONArray tipArray = data.optJSONArray("tipList");
                        if (tipArray != null) {
                            for (int i1 = 0; i1 < tipArray.length(); i1++) {
                                String stringVlaue = tipArray.optString(i1);
                                tipList.add(stringVlaue);
                            }
                        }


                        // Each cost entry must be an object. A non-object element gives null, and
                        // reading from it throws, which ends in message 500.
                        JSONArray costDetailsList = data.optJSONArray("costDetailsList");
                        if (costDetailsList != null) {
                            for (int i1 = 0; i1 < costDetailsList.length(); i1++) {
                                JSONObject costDetails = costDetailsList.optJSONObject(i1);
                                BankCard bankCard = new BankCard();
                                // Field mapping, for example {name: Rice, count: 2, price: 18}:
                                // imageUrl becomes Rice, name becomes 2 and money becomes 18.
                                bankCard.imageUrl = costDetails.optString("name");
                                bankCard.name = costDetails.optString("count");
                                bankCard.money = costDetails.optString("price");
                                costList.add(bankCard);
                            }
                        }
                        // Sent only after every field and both lists are filled, so the handler
                        // binds a complete set.
                        Message message = Message.obtain();
                        message.what = 200;
                        uiHandler.sendMessage(message);
                    } else {//请求异常
                        String message1 = jsonObject.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = message1;
                        uiHandler.sendMessage(message);
                    }
                } catch (Exception e) {//读取json异常
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    uiHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }
        });
    }

    /**
     * 获取支付方式列表
     */
    public final void loadPayTypes() {
        // Query parameters: type is the fixed value 5, money is the nowPrice bound by the last
        // detail load, and id is the seller id.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams requestParams = new RequestParams();
        requestParams.add("type", 5 + "");
        requestParams.add("money", nowPrice);
        requestParams.add("id", sellerId);
        client.get("https://app.booking.example/api/hotel/order/payType", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    // On success the list is replaced but no message is sent. The booking dialog
                    // reads payTypeList only when it opens, so a reply that arrives later leaves
                    // an open dialog unchanged.
                    if (jsonObject.optInt("code") == 200) {
                        payTypeList.clear();
                        JSONArray data = jsonObject.optJSONArray("data");
                        // A missing data array leaves the list empty; the booking dialog then sets
                        // no default pay type.
                        if (data != null) {
                            for (int i1 = 0; i1 < data.length(); i1++) {
                                JSONObject dataJSONObject = data.optJSONObject(i1);
                                BankCard bankCard = new BankCard();
                                bankCard.imageUrl = dataJSONObject.optString("imgUrl");
                                bankCard.name = dataJSONObject.optString("name");
                                bankCard.money = dataJSONObject.optString("money");
                                // type is the code that updatePasswordDots later parses; for
                                // example, 3 leads to payWeChat.
                                bankCard.type = dataJSONObject.optString("type");
                                bankCard.bankId = dataJSONObject.optString("bankId");
                                payTypeList.add(bankCard);
                            }
                        }
                    } else {
                        // Code 401 opens login through message 401; any other code shows the
                        // server message through message 500.
                        if (jsonObject.optInt("code") == 401) {//令牌丢失。
                            String message1 = jsonObject.optString("message");
                            Message message = Message.obtain();
                            message.what = 401;
                            message.obj = message1;
                            uiHandler.sendMessage(message);
                        } else {//请求异常。
                            String message1 = jsonObject.optString("message");
                            Message message = Message.obtain();
                            message.what = 500;
                            message.obj = message1;
                            uiHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    uiHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }
        });
    }


    /**
     * Dispatches by view id: share shows a not-yet-available toast, return closes the page, and
     * the book button opens the booking dialog. Any exception inside is printed and the click is
     * dropped.
     */
    public void onclick(View view) {
        try {

            int id = view.getId();
            if (id == R.id.iv_fenxiang) {//分享
                AppUtils.showToast(this, "功能尚未开放，敬请期待");
            } else if (id == R.id.iv_return) {//返回
                finish();
            } else if (id == R.id.tv_yuding) {//预定

                // The booking dialog. Like the other full-screen dialogs here, it is shown first
                // and given its content and size afterwards.
                Dialog deleteCardBottom = new Dialog(this, R.style.FullScreenDialog);
                deleteCardBottom.show();
                View view_zhifu = View.inflate(this, R.layout.dialog_meishi_yuding, null);
                Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
                int screenWidth = d.getWidth();
                int screenHeight = d.getHeight();
                //反射读取屏幕实际高度
                try {
                    Class<?> c = Class.forName("android.view.Display");
                    @SuppressLint("DiscouragedPrivateApi") Field field = c.getDeclaredField("mTempMetrics");
                    field.setAccessible(true);
                    DisplayMetrics dm = (DisplayMetrics) field.get(d);

                    int dpi = dm.heightPixels;
                    screenHeight = dpi;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //反射读取状态栏高度
                int statusBarHeight = 0;
                // Takes the status bar height from the internal dimen resource; on any failure it
                // stays 0 and the dialog gets the full height. Example: a height of 2340 and a
                // status bar of 80 give a dialog 2260 pixels tall.
                try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x1 = Integer.parseInt(field.get(obj).toString());
                    statusBarHeight = getResources().getDimensionPixelSize(x1);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screenWidth, screenHeight - statusBarHeight);
                deleteCardBottom.setContentView(view_zhifu, lp);



                ImageView iv_close = view_zhifu.findViewById(R.id.iv_close);//关闭
                TextView tv_money = view_zhifu.findViewById(R.id.tv_money);//钱数
                ConstraintLayout cl_type = view_zhifu.findViewById(R.id.cl_type);//支付方式
                ivPayType = view_zhifu.findViewById(R.id.iv_fangshi);//支付图标
                tvPayType = view_zhifu.findViewById(R.id.tv_fangshi);//支付名称
                TextView tv_zhifu = view_zhifu.findViewById(R.id.tv_zhifu);//去支付


                // Shows the price string from the last successful detail load.
                tv_money.setText(nowPrice);
                // Preselects the first pay method once the list has arrived. With an empty list,
                // payType keeps its earlier value, and that value starts out null.
                if (payTypeList.size() > 0) {
                    BankCard bankCard = payTypeList.get(0);
                    Glide.with(this).load(bankCard.imageUrl).into(ivPayType);
                    tvPayType.setText(bankCard.name);
                    // Reopening the booking dialog resets payType to the first entry's type.
                    payType = bankCard.type;
                    String selectedBankId = bankCard.bankId;
                }


                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteCardBottom.dismiss();
                    }
                });


                // Opens the pay-method list. Its rows pass their BankCard to MeishiPickClick on
                // click, and the first row carries the tag.
                cl_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payTypeDialog = new Dialog(MeishiYudingActivity.this, R.style.FullScreenDialog);
                        payTypeDialog.show();
                        View view_zhifu = View.inflate(MeishiYudingActivity.this, R.layout.dialog_meishi_yuding_paytype, null);
                        // Sized the same way as the booking dialog: the reflected real height
                        // minus the status bar, each falling back on failure.
                        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
                        int screenWidth = d.getWidth();
                        int screenHeight = d.getHeight();
                        //反射读取屏幕实际高度
                        try {
                            Class<?> c = Class.forName("android.view.Display");
                            @SuppressLint("DiscouragedPrivateApi") Field field = c.getDeclaredField("mTempMetrics");
                            field.setAccessible(true);
                            DisplayMetrics dm = (DisplayMetrics) field.get(d);

                            int dpi = dm.heightPixels;
                            screenHeight = dpi;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //反射读取状态栏高度
                        int statusBarHeight = 0;
                        try {
                            Class<?> c = Class.forName("com.android.internal.R$dimen");
                            Object obj = c.newInstance();
                            Field field = c.getField("status_bar_height");
                            int x1 = Integer.parseInt(field.get(obj).toString());
                            statusBarHeight = getResources().getDimensionPixelSize(x1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screenWidth, screenHeight - statusBarHeight);
                        payTypeDialog.setContentView(view_zhifu, lp);


                        TextView tv_quxiao = view_zhifu.findViewById(R.id.tv_quxiao);//返回
                        RecyclerView rv_recyclerview = view_zhifu.findViewById(R.id.rv_recyclerview);
                        rv_recyclerview.setLayoutManager(new LinearLayoutManager(MeishiYudingActivity.this));
                        // The RecyclerView is newly inflated on each open, so only one divider
                        // decoration is ever attached to it.
                        rv_recyclerview.addItemDecoration(new DividerItemDecoration(MeishiYudingActivity.this, DividerItemDecoration.VERTICAL));
                        PayTypeAdapter payTypeAdapter = new PayTypeAdapter();
                        rv_recyclerview.setAdapter(payTypeAdapter);



                        tv_quxiao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payTypeDialog.dismiss();
                            }
                        });

                    }
                });



                // Pay button: closes the booking dialog and opens the keypad dialog with an empty
                // password.
                tv_zhifu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCardBottom.dismiss();
                        // Cleared here so digits from an earlier attempt do not carry into a new
                        // six-digit entry.
                        password = "";

                        payDialog = new Dialog(MeishiYudingActivity.this, R.style.FullScreenDialog);
                        payDialog.show();
                        View view_zhifu = View.inflate(MeishiYudingActivity.this, R.layout.dialog_password, null);
                        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
                        int screenWidth = d.getWidth();
                        int screenHeight = d.getHeight();

                        //反射读取屏幕实际高度
                        try {
                            Class<?> c = Class.forName("android.view.Display");
                            @SuppressLint("DiscouragedPrivateApi") Field field = c.getDeclaredField("mTempMetrics");
                            field.setAccessible(true);
                            DisplayMetrics dm = (DisplayMetrics) field.get(d);

                            int dpi = dm.heightPixels;
                            screenHeight = dpi;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //反射读取状态栏高度
                        int statusBarHeight = 0;
                        try {
                            Class<?> c = Class.forName("com.android.internal.R$dimen");
                            Object obj = c.newInstance();
                            Field field = c.getField("status_bar_height");
                            int x1 = Integer.parseInt(field.get(obj).toString());
                            statusBarHeight = getResources().getDimensionPixelSize(x1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screenWidth, screenHeight - statusBarHeight);
                        payDialog.setContentView(view_zhifu, lp);


                        ImageView iv_close = view_zhifu.findViewById(R.id.iv_close);//关闭
                        // The boxes are stored in fields so that updatePasswordDots, a separate
                        // method, can fill them.
                        et1 = view_zhifu.findViewById(R.id.et_1);//1
                        et2 = view_zhifu.findViewById(R.id.et_2);//2
                        et3 = view_zhifu.findViewById(R.id.et_3);//3
                        et4 = view_zhifu.findViewById(R.id.et_4);//4
                        et5 = view_zhifu.findViewById(R.id.et_5);//5
                        et6 = view_zhifu.findViewById(R.id.et_6);//6
                        TextView tv_wangjimima = view_zhifu.findViewById(R.id.tv_wangjimima);//忘记密码
                        LinearLayout ll_1 = view_zhifu.findViewById(R.id.ll_1);
                        LinearLayout ll_2 = view_zhifu.findViewById(R.id.ll_2);
                        LinearLayout ll_3 = view_zhifu.findViewById(R.id.ll_3);
                        LinearLayout ll_4 = view_zhifu.findViewById(R.id.ll_4);
                        LinearLayout ll_5 = view_zhifu.findViewById(R.id.ll_5);
                        LinearLayout ll_6 = view_zhifu.findViewById(R.id.ll_6);
                        LinearLayout ll_7 = view_zhifu.findViewById(R.id.ll_7);
                        LinearLayout ll_8 = view_zhifu.findViewById(R.id.ll_8);
                        LinearLayout ll_9 = view_zhifu.findViewById(R.id.ll_9);
                        LinearLayout ll_10 = view_zhifu.findViewById(R.id.ll_10);
                        LinearLayout ll_11 = view_zhifu.findViewById(R.id.ll_11);
                        LinearLayout ll_12 = view_zhifu.findViewById(R.id.ll_12);


                        iv_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payDialog.dismiss();
                            }
                        });
                        // Opens the reset page on top of this one; the keypad dialog is not
                        // dismissed.
                        tv_wangjimima.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MeishiYudingActivity.this, ResetPasswordActivity.class);
                                startActivity(intent);
                            }
                        });
                        // Keys ll_1 to ll_9 append their digit and ll_11 appends 0, and each press
                        // redraws the boxes. Presses after the sixth digit still append, but
                        // updatePasswordDots leaves the boxes unchanged for lengths over six.
                        ll_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                password = password + "1";
                                updatePasswordDots();
                            }
                        });
                        ll_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                password = password + "2";
                                updatePasswordDots();
                            }
                        });
                        ll_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                password = password + "3";
                                updatePasswordDots();
                            }
                        });
                        ll_4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                password = password + "4";
                                updatePasswordDots();
                            }
                        });
                        ll_5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                password = password + "5";
                                updatePasswordDots();
                            }
                        });
                        ll_6.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                password = password + "6";
                                updatePasswordDots();
                            }
                        });
                        ll_7.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                password = password + "7";
                                updatePasswordDots();
                            }
                        });
                        ll_8.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                password = password + "8";
                                updatePasswordDots();
                            }
                        });
                        ll_9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                password = password + "9";
                                updatePasswordDots();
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
                                password = password + "0";
                                updatePasswordDots();
                            }
                        });
                        ll_12.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Delete key: removes the last digit and redraws; on an empty
                                // password it does nothing.
                                if (password.length() > 0) {
                                    password = password.substring(0, password.length() - 1);
                                    updatePasswordDots();
                                }
                            }
                        });
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 刷新界面中的六个小圆点
     */
    @SuppressLint("SetTextI18n")
    public void updatePasswordDots() {
        // Each box gets a fixed character for its position, not the digit typed, so the boxes show
        // only how many digits have been entered. For example, after typing 7 and 4 the boxes hold
        // 1 and 2 and the rest are empty.
        try {
            // Lengths over six match no case and leave the boxes as they were.
            switch (password.length()) {
                case 0:
                    et1.setText("");
                    et2.setText("");
                    et3.setText("");
                    et4.setText("");
                    et5.setText("");
                    et6.setText("");
                    break;
                case 1:
                    et1.setText("1");
                    et2.setText("");
                    et3.setText("");
                    et4.setText("");
                    et5.setText("");
                    et6.setText("");
                    break;
                case 2:
                    et1.setText("1");
                    et2.setText("2");
                    et3.setText("");
                    et4.setText("");
                    et5.setText("");
                    et6.setText("");
                    break;
                case 3:
                    et1.setText("1");
                    et2.setText("2");
                    et3.setText("3");
                    et4.setText("");
                    et5.setText("");
                    et6.setText("");
                    break;
                case 4:
                    et1.setText("1");
                    et2.setText("2");
                    et3.setText("3");
                    et4.setText("4");
                    et5.setText("");
                    et6.setText("");
                    break;
                case 5:
                    et1.setText("1");
                    et2.setText("2");
                    et3.setText("3");
                    et4.setText("4");
                    et5.setText("5");
                    et6.setText("");
                    break;
                case 6:
                    et1.setText("1");
                    et2.setText("2");
                    et3.setText("3");
                    et4.setText("4");
                    et5.setText("5");
                    et6.setText("6");
                    // This runs each time the length reaches exactly six. Deleting a digit and
                    // typing it again posts another run, which does nothing once the first has
                    // closed the dialog. The half-second wait gives the sixth box time to appear
                    // before the dialog closes.
                    uiHandler.postDelayed(new Runnable() {//过0.5秒向接口请求数据
                        @Override
                        public void run() {
                            // Checked again after the delay, so a delete within the half second,
                            // or a dialog that is no longer showing, cancels the step.
                            if (password.length() != 6 || !payDialog.isShowing()) return;
                            // An unset payType only shows a toast. Otherwise payType must parse as
                            // a whole number here. A value of 3 goes through
                            // payWeChat, 6 sends no request and only closes the dialog, and any
                            // other value goes through submitPayment. It is set at 503 from the
                            // first pay type when the booking dialog opens.
                            if (TextUtils.isEmpty(payType)) {
                                AppUtils.showToast(MeishiYudingActivity.this, "请选择支付方式");
                            } else if (Long.parseLong(payType) == 3) {
                                payWeChat();
                            } else if (Long.parseLong(payType) != 6) {
                                submitPayment();
                            }
                            // Closes the dialog right after the request is started, before any
                            // reply arrives, and also after the empty-type toast.
                            payDialog.dismiss();
                        }
                    }, 500);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 去支付
     */
    public final void submitPayment() {
        // Posts the seller id, goods id, pay type and six-digit password as form fields, with the
        // token in the header.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams requestParams = new RequestParams();
        requestParams.add("sellerId", sellerId);//商家id
        requestParams.add("goodsId", goodsId);//商品id
        requestParams.add("type", payType);//支付类型
        requestParams.add("payPassword", password);//支付密码
        client.post("https://app.booking.example/api/seller/pay", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    // On code 200 the five order fields are stored before message 201 opens the
                    // detail page that reads them. A missing data object throws and ends in
                    // message 500 with the fixed text.
                    if (jsonObject.optInt("code") == 200) {//刷新
                        JSONObject data = jsonObject.optJSONObject("data");
                        costTotal = data.optString("costTotal");
                        sn = data.optString("sn");
                        addTime = data.optString("addTime");
                        payTypeIcon = data.optString("payTypeIcon");
                        payTypeStr = data.optString("payTypeStr");
                        Message message = Message.obtain();
                        message.what = 201;
                        uiHandler.sendMessage(message);
                    } else {
                        // Code 401 sends the user to login; other codes show the server message.
                        if (jsonObject.optInt("code") == 401) {//令牌丢失
                            String message1 = jsonObject.optString("message");
                            Message message = Message.obtain();
                            message.what = 401;
                            message.obj = message1;
                            uiHandler.sendMessage(message);
                        } else {//请求异常。
                            String message1 = jsonObject.optString("message");
                            Message message = Message.obtain();
                            message.what = 500;
                            message.obj = message1;
                            uiHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    uiHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }
        });
    }


    /**
     * 请求签署协议
     */
    public final void requestContract() {
        // Posts with no parameters, so only the token header goes with the request.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.post("https://app.booking.example/api/user/signContract", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    if (jsonObject.optInt("code") == 200) {//刷新
                        // Takes the data field as the contract address string, which message 210
                        // then opens.
                        contractUrl = jsonObject.optString("data");
                        Message message = Message.obtain();
                        message.what = 210;
                        uiHandler.sendMessage(message);
                    } else {
                        if (jsonObject.optInt("code") == 401) {//令牌丢失
                            String message1 = jsonObject.optString("message");
                            Message message = Message.obtain();
                            message.what = 401;
                            message.obj = message1;
                            uiHandler.sendMessage(message);
                        } else {//请求异常。
                            String message1 = jsonObject.optString("message");
                            Message message = Message.obtain();
                            message.what = 500;
                            message.obj = message1;
                            uiHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    uiHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }
        });
    }


    /**
     * 发送短信验证码
     */
    public final void sendSmsCode() {
        // Posts with no parameters and sends no phone number; only the token header goes with the
        // request.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.post("https://app.booking.example/api/user/sendKaKaCertificationSms", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    // Only code 200 starts the countdown through message 208; any other reply
                    // starts no countdown.
                    if (jsonObject.optInt("code") == 200) {//刷新
                        Message message = Message.obtain();
                        message.what = 208;
                        uiHandler.sendMessage(message);
                    } else {
                        if (jsonObject.optInt("code") == 401) {//令牌丢失
                            String message1 = jsonObject.optString("message");
                            Message message = Message.obtain();
                            message.what = 401;
                            message.obj = message1;
                            uiHandler.sendMessage(message);
                        } else {//请求异常。
                            String message1 = jsonObject.optString("message");
                            Message message = Message.obtain();
                            message.what = 500;
                            message.obj = message1;
                            uiHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    uiHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }
        });
    }

    /**
     * 验证验证码
     */
    public final void verifyCode() {
        // Sends the code typed in the SMS dialog as the code field.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams requestParams = new RequestParams();
        requestParams.add("code", smsCode);
        client.post("https://app.booking.example/api/user/userAuthorize", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    // Codes 200 and 508 are both treated as passed and lead to requestContract
                    // through message 209.
                    if (jsonObject.optInt("code") == 200 || jsonObject.optInt("code") == 508) {//刷新
                        Message message = Message.obtain();
                        message.what = 209;
                        uiHandler.sendMessage(message);
                    } else {
                        if (jsonObject.optInt("code") == 401) {//令牌丢失
                            String message1 = jsonObject.optString("message");
                            Message message = Message.obtain();
                            message.what = 401;
                            message.obj = message1;
                            uiHandler.sendMessage(message);
                        } else {//请求异常。
                            String message1 = jsonObject.optString("message");
                            Message message = Message.obtain();
                            message.what = 500;
                            message.obj = message1;
                            uiHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    uiHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }
        });
    }



    /**
     * 微信支付
     */
    public final void payWeChat() {
        // Posts the keypad password to a path that ends in the goods id.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams requestParams = new RequestParams();
        requestParams.add("payPassword", password);
        client.post("https://app.booking.example/api/seller/order/pay3/mini/" + goodsId, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    // Code 200 carries the mini program page path in data and leads to message
                    // 211. Code 501 opens the SMS code dialog, 401 goes to login, and other codes
                    // show the server message.
                    if (jsonObject.optInt("code") == 200) {//刷新
                        miniProgramPath = jsonObject.optString("data");
                        Message message = Message.obtain();
                        message.what = 211;
                        uiHandler.sendMessage(message);
                    } else {
                        if (jsonObject.optInt("code") == 401) {//令牌丢失，请重新登录
                            String message1 = jsonObject.optString("message");
                            Message message = Message.obtain();
                            message.what = 401;
                            message.obj = message1;
                            uiHandler.sendMessage(message);
                        } else if (jsonObject.optInt("code") == 501) {
                            Message message = Message.obtain();
                            message.what = 501;
                            uiHandler.sendMessage(message);
                        } else {//请求异常。
                            String message1 = jsonObject.optString("message");
                            Message message = Message.obtain();
                            message.what = 500;
                            message.obj = message1;
                            uiHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    uiHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);//请求超时
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                uiHandler.sendMessage(message);
            }
        });
    }


    /**
     * Raw adapter over costList. Each bind casts the holder to CostHolder, and the cast matches
     * because onCreateViewHolder only ever returns a CostHolder.
     */
    public class CostAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meishi_yuding, parent, false);
            return new CostAdapter.CostHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CostHolder costHolder = (CostHolder) holder;
            try {
                BankCard bankCard = costList.get(position);
                // imageUrl holds the row's name, as stored by loadGoodsDetail.
                costHolder.nameView.setText(bankCard.imageUrl);
                // Wraps the count in full-width parentheses with 份; for example, name 2 gives
                // （2份）.
                costHolder.countView.setText("（" + bankCard.name + "份）");
                costHolder.priceView.setText(bankCard.money);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Reads the activity's list directly, so the count changes as soon as loadGoodsDetail
            // clears or fills the list, before notifyDataSetChanged runs.
            return costList.size();
        }


        /**
         * Holds the name, count and price labels of one cost row.
         */
        public class CostHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView countView;
            public TextView priceView;

            public CostHolder(@NonNull View itemView) {
                super(itemView);
                ConstraintLayout clyt = itemView.findViewById(R.id.cl_item);
                nameView = itemView.findViewById(R.id.tv_name);
                countView = itemView.findViewById(R.id.tv_fenshu);
                priceView = itemView.findViewById(R.id.tv_money);
            }
        }
    }


    /**
     * Same shape as CostAdapter, but over tipList, with one text per row.
     */
    public class TipAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tijiao_dingdan2, parent, false);
            return new TipAdapter.TipHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TipHolder tipHolder = (TipHolder) holder;
            try {
                String tip = tipList.get(position);
                tipHolder.tipText.setText(tip);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return tipList.size();
        }


        public class TipHolder extends RecyclerView.ViewHolder {

            public TextView tipText;

            public TipHolder(@NonNull View itemView) {
                super(itemView);
                // The tip text goes into the layout's tv_fapiao label.
                tipText = itemView.findViewById(R.id.tv_fapiao);
            }
        }
    }


    /**
     * Lists payTypeList in the pay-method dialog; a new instance is built each time that dialog
     * opens.
     */
    public class PayTypeAdapter extends RecyclerView.Adapter {
        public MeishiYudingActivity activity = MeishiYudingActivity.this;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dingdan_xiangqing1, parent, false);
            return new PayTypeAdapter.PayTypeHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PayTypeHolder payTypeHolder = (PayTypeHolder) holder;
            try {
                BankCard bankCard = payTypeList.get(position);
                Glide.with(MeishiYudingActivity.this)
                        .load(bankCard.imageUrl)
                        .into(payTypeHolder.iconView);
                payTypeHolder.nameView.setText(bankCard.name);
                // An empty money value or the literal text null hides the balance; otherwise 12.5
                // shows as (剩余￥12.5).
                if (TextUtils.isEmpty(bankCard.money) || bankCard.money.equals("null")) {
                    payTypeHolder.moneyView.setText("");
                } else {
                    payTypeHolder.moneyView.setText("(剩余￥" + bankCard.money + ")");
                }
                // Passes click handling to MeishiPickClick along with this adapter and the row's
                // BankCard.
                payTypeHolder.itemLayout.setOnClickListener(new MeishiPickClick(this, bankCard));


                // The tag marks only the first row. Both branches set the visibility so that a
                // recycled holder never keeps a tag from an earlier position.
                if (position == 0) {//设置默认选择的item
                    payTypeHolder.tagView.setVisibility(View.VISIBLE);
                } else {
                    payTypeHolder.tagView.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return payTypeList.size();
        }


        /**
         * Holds the icon, name, balance, tag and clickable container of one pay-method row.
         */
        public class PayTypeHolder extends RecyclerView.ViewHolder {

            public ImageView iconView;
            public TextView nameView;
            public TextView moneyView;
            public TextView tagView;
            public LinearLayout itemLayout;

            public PayTypeHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_img);
                nameView = itemView.findViewById(R.id.tv_name);
                moneyView = itemView.findViewById(R.id.tv_money);
                tagView = itemView.findViewById(R.id.tv_tuijian);
                itemLayout = itemView.findViewById(R.id.ll_item);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the latest countdown so its ticks no longer touch the SMS button after the page is
        // gone; the cancel runs before super.onDestroy.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }
}
