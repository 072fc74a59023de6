/*
 * Runs the recharge screen: it lists the user's bound bank cards, lets the user pick one of two
 * payment options, keeps the typed amount to at most two decimals and posts a recharge request.
 * Network calls never touch views directly; each posts a Message to messageHandler, and its `what`
 * code picks the next step in handleMessage. A recharge answered with 501 opens the SMS dialog.
 * Sending a code starts a 60 s countdown, confirming calls authorizeUser, its success triggers
 * signContract, and the contract URL opens a web page for result. Returning from any activity
 * started here re-requests the card list, and returning from request code 11 also closes the
 * screen.
 */
package com.solraro.demo.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.Web4Activity;
import com.solraro.demo.Web5Activity;
import com.solraro.demo.mine.DepositActivity;
import com.solraro.demo.mine.YinhangkaTianjiaActivity;

import common.base.util.AppUtils;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import app.home.RechargeCardListener;
import app.home.RechargeResponseHandler;
import app.entity.BankCard;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds the state shared by the adapter, the network callbacks and messageHandler; callbacks store
 * their result fields (payPageUrl, rechargeData) before posting the code whose branch reads them.
 */
public class ChongzhiActivity extends AppCompatActivity {
    // 验证码倒计时，离开页面时取消
    private CountDownTimer smsTimer;

    /**
     * Rows shown by BankCardAdapter; the 200 branch of messageHandler redraws the list from it and
     * shows the first entry's icon and branch.
     */
    public ArrayList<BankCard> bankCards = new ArrayList<>();
    /**
     * Set by the 200 branch: true when the refreshed list holds at least one card, false
     * otherwise.
     */
    public boolean hasBankCard;
    /**
     * Position of the row drawn with the selected marker; starts at the first row.
     */
    public int selectedIndex = 0;
    /**
     * Payment option: "1" for the first option (the default), "2" for the second; the submit
     * button stays disabled while it is "0".
     */
    public String payType = "1";
    /**
     * The data field of a successful recharge reply, used as the mini program path by the 205
     * branch.
     */
    public String rechargeData;
    public ImageView weixinIcon;
    public ImageView alipayIcon;
    public EditText moneyInput;
    public TextView submitButton;
    public Dialog smsDialog;
    /**
     * Trimmed code from the SMS dialog, stored by its confirm button and sent by authorizeUser.
     */
    public String smsCode;
    /**
     * Rebound each time the 501 dialog opens; the 202 countdown writes to this button, so a
     * code-sending reply must follow an opened dialog.
     */
    public TextView getCodeButton;
    public RecyclerView recyclerView;
    public ImageView bankIcon;
    public TextView bankName;
    /**
     * Base64 PNG that the 204 branch embeds in an HTML img tag.
     */
    public String qrCodeBase64;
    /**
     * Set from a successful signContract reply just before the 201 message opens it.
     */
    public String payPageUrl;

    /**
     * Receives every `what` code from the request callbacks; created in onCreate before the first
     * card list request, so it exists by the time any reply is posted.
     */
    public Handler messageHandler;

    /**
     * Binds one row per entry of bankCards and marks the row at selectedIndex; a row click goes to
     * RechargeCardListener, which gets this adapter, the row position, its card and the row text.
     */
    public class BankCardAdapter extends RecyclerView.Adapter<BankCardAdapter.BankCardViewHolder> {
        public ChongzhiActivity activity = ChongzhiActivity.this;

        @NonNull
        @Override
        public BankCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_chongzhi, parent, false);
            return new BankCardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BankCardViewHolder holder, int position) {
            try {
                BankCard card = bankCards.get(position);
                // Row text is bank name, card type and the part of accountNo after the last "*",
                // so "6222****1234" shows "1234". Without any "*", lastIndexOf gives -1 and the
                // whole number is shown. If a field throws, the catch leaves the holder with its
                // previous content.
                String bankCardText = card.branch + card.cardType + "（" + card.accountNo.substring(card.accountNo.lastIndexOf("*") + 1) + "）";
                holder.bankCardText.setText(bankCardText);
                Drawable drawable;
                // Only the row at selectedIndex gets the selected marker and every other row is
                // redrawn unselected, so changing selectedIndex and notifying the adapter moves
                // the mark.
                if (selectedIndex == position) {
                    drawable = getResources().getDrawable(R.drawable.chongzhi_select);
                } else {
                    drawable = getResources().getDrawable(R.drawable.chongzhi_unselect);
                }
                holder.bankCardText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                holder.bankCardText.setOnClickListener(new RechargeCardListener(this, position,card, bankCardText));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return bankCards.size();
        }

        public class BankCardViewHolder extends RecyclerView.ViewHolder {
            public TextView bankCardText;

            public BankCardViewHolder(View itemView) {
                super(itemView);
                bankCardText = itemView.findViewById(R.id.tv_bankcard);
            }
        }
    }

    /**
     * Any return from an activity started here, whatever its result, re-requests the card list and
     * closes an open SMS dialog, so a newly added card or a finished signing shows up at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 请求银行卡列表
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://api.payserver.example/api/user/bank", null, new RechargeResponseHandler(this));
        if (smsDialog != null) {
            smsDialog.dismiss();
        }
        // Request code 11 is only used for the QR code page; returns with code 3 keep this screen
        // open.
        if (requestCode == 11) { // 从支付二维码页面返回
            finish();
        }
    }

    /**
     * Static forwarders used by the SMS dialog and the 203 branch to start the SMS and contract
     * requests.
     */
    public static void triggerCertificationSms(ChongzhiActivity act) {
        act.sendCertificationSms();
    }

    public static void triggerSignContract(ChongzhiActivity act) {
        act.signContract();
    }

    /**
     * Posts with the token header and no body. Code 200 stores data in payPageUrl and posts 201;
     * 401 posts 401; any other code posts 500 with the server message; a thrown exception posts
     * 500 and either failure callback posts 404, both with the fixed timeout text.
     */
    public final void signContract() {
        AsyncHttpClient client = HttpHelper.createClient();
        client.addHeader("token", AppUtils.token);
        client.post("https://api.payserver.example/api/user/signContract", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        payPageUrl = response.optString("data");
                        Message msg = Message.obtain();
                        msg.what = 201;
                        messageHandler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String errMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = errMsg;
                        messageHandler.sendMessage(msg);
                    } else {
                        String errMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errMsg;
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

            // Both failure overloads are overridden because the library calls the one matching the
            // body it could parse; each ends in the same 404 message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorJson) {
                super.onFailure(statusCode, headers, throwable, errorJson);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorMsg, Throwable throwable) {
                super.onFailure(statusCode, headers, errorMsg, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Same reply mapping as signContract, except that success carries no data and posts 202, which
     * starts the resend countdown on getCodeButton.
     */
    public final void sendCertificationSms() {
        AsyncHttpClient client = HttpHelper.createClient();
        client.addHeader("token", AppUtils.token);
        client.post("https://api.payserver.example/api/user/sendKaKaCertificationSms", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        Message msg = Message.obtain();
                        msg.what = 202;
                        messageHandler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String errMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = errMsg;
                        messageHandler.sendMessage(msg);
                    } else {
                        String errMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errMsg;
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorJson) {
                super.onFailure(statusCode, headers, throwable, errorJson);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorMsg, Throwable throwable) {
                super.onFailure(statusCode, headers, errorMsg, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends smsCode as the code parameter through HttpHelper.createParams; replies map as in
     * signContract, with success posting 203 so signing starts next.
     */
    public final void authorizeUser() {
        AsyncHttpClient client = HttpHelper.createClient();
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        params.add("code", smsCode);
        client.post("https://api.payserver.example/api/user/userAuthorize", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // 508 is handled exactly like 200, so the flow moves on to signContract in
                    // both cases.
                    if (response.optInt("code") == 200 || response.optInt("code") == 508) {
                        Message msg = Message.obtain();
                        msg.what = 203;
                        messageHandler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String errMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = errMsg;
                        messageHandler.sendMessage(msg);
                    } else {
                        String errMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errMsg;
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorJson) {
                super.onFailure(statusCode, headers, throwable, errorJson);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorMsg, Throwable throwable) {
                super.onFailure(statusCode, headers, errorMsg, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Binds views, styles the tip, sets up the card list and the amount watcher, creates
     * messageHandler and only then starts the first card list request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        weixinIcon = findViewById(R.id.iv_weixin);
        alipayIcon = findViewById(R.id.iv_zhifubao);
        moneyInput = findViewById(R.id.et_money);
        submitButton = findViewById(R.id.tv_tijiao);
        bankIcon = findViewById(R.id.iv_bank);
        bankName = findViewById(R.id.tv_bank_name);
        TextView inflationTip = findViewById(R.id.tv_tip);
        // Splits the tip text at its marker phrase and rebuilds it with that phrase blue and
        // underlined: "ab<phrase>cd" gives ["ab","cd"] and keeps both sides. A phrase at the end
        // or absent leaves one piece, and the phrase is appended after it. Text equal to the
        // phrase splits into no pieces, so it stays as is.
        String[] tipSplit = inflationTip.getText().toString().split("线下充值");
        if (tipSplit.length > 1) {
            inflationTip.setText(Html.fromHtml(tipSplit[0] + "<font color='#019df2'><u>线下充值</u></font>" + tipSplit[1]));
        } else if (tipSplit.length == 1) {
            inflationTip.setText(Html.fromHtml(tipSplit[0] + "<font color='#019df2'><u>线下充值</u></font>"));
        }
        recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // This adapter instance is captured by messageHandler, whose 200 branch calls
        // notifyDataSetChanged on it.
        BankCardAdapter adapter = new BankCardAdapter();
        recyclerView.setAdapter(adapter);
        // 金额输入框字符变化监听
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps two decimals: for "12.345" the dot is at index 2 and 6 - 1 - 2 = 3 > 2, so
                // the text becomes the first 2 + 3 characters, "12.34", with the cursor moved to
                // the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        // setText re-enters this watcher with the shortened text, so every rule
                        // here runs again on the result.
                        moneyInput.setText(s);
                        moneyInput.setSelection(s.length());
                    }
                }
                // substring(0) is the whole trimmed string, so this matches only a lone ".", which
                // becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyInput.setText(s);
                    moneyInput.setSelection(2);
                }
                // A leading zero may only be followed by a dot: "05" is cut back to "0", while
                // "0.5" passes because its second character is ".".
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyInput.setText(s.subSequence(0, 1));
                        moneyInput.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables submit only for a non-empty amount whose value is not zero while payType
                // is not "0": "0." and "0.00" parse to 0 and disable it, "0.5" enables it.
                if (!HttpHelper.isEmpty(moneyInput) && Double.parseDouble(moneyInput.getText().toString().trim()) != 0 && !"0".equals(payType)) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        // Every branch first hides the loading indicator and then acts on `what`; an exception in
        // any branch is printed and dropped, and an unknown code only hides the indicator.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AppUtils.hideLoading();
                    // Opens LoginActivity on top, leaving this screen in the back stack.
                    if (msg.what == 401) { // 登录信息过期
                        AppUtils.showToast(ChongzhiActivity.this, "登录信息已失效，请重新登录");
                        Intent intent = new Intent(ChongzhiActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    } else if (msg.what == 404) {

                        AppUtils.showToast(ChongzhiActivity.this, msg.obj.toString());
                        return;
                    } else if (msg.what == 500) {

                        AppUtils.showToast(ChongzhiActivity.this, msg.obj.toString());
                        return;
                    } else if (msg.what == 501) {
                        // The SMS dialog is sized to the full display width and height. The phone
                        // number comes from "mobile" in the "solraro" preferences, with "" used when
                        // it was never stored.
                        smsDialog = new Dialog(ChongzhiActivity.this, R.style.FullScreenDialog);
                        smsDialog.show();
                        View smsView = View.inflate(ChongzhiActivity.this, R.layout.dialog_zhifu, null);
                        WindowManager manager = getWindowManager();
                        Display display = manager.getDefaultDisplay();
                        int width = display.getWidth();
                        int height = display.getHeight();
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                        smsDialog.setContentView(smsView, layoutParams);
                        TextView phoneTextview = smsView.findViewById(R.id.tv_phone);
                        EditText smsCodeEditText = smsView.findViewById(R.id.et_code);
                        getCodeButton = smsView.findViewById(R.id.tv_getcode);
                        TextView smsCancelButton = smsView.findViewById(R.id.tv_quxiao);
                        TextView smsConfirmButton = smsView.findViewById(R.id.tv_queding);
                        SharedPreferences preferences = getSharedPreferences("solraro", MODE_PRIVATE);
                        phoneTextview.setText(AppUtils.maskPhone(preferences.getString("mobile", "")));
                        getCodeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Requests the SMS; its success reply posts 202, which starts the
                                // countdown on this same button.
                                ChongzhiActivity.this.triggerCertificationSms(ChongzhiActivity.this);
                            }
                        });
                        smsConfirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A blank code keeps the dialog open with a toast; otherwise
                                // authorizeUser starts and the dialog closes without waiting for
                                // its reply.
                                smsCode = smsCodeEditText.getText().toString().trim();
                                if (TextUtils.isEmpty(smsCode)) {
                                    AppUtils.showToast(ChongzhiActivity.this, "请输入验证码");
                                } else {
                                    authorizeUser();
                                    smsDialog.dismiss();
                                }
                            }
                        });
                        smsCancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                smsDialog.dismiss();
                            }
                        });
                        return;
                    } else if (msg.what == 202) {
                        // Counts 60000 ms in 1000 ms ticks with the button disabled, showing whole
                        // seconds by integer division (l = 58999 shows 58). When it finishes, the
                        // button is enabled again with its label and colour restored.
                        CountDownTimer timer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long l) {
                                getCodeButton.setEnabled(false);
                                getCodeButton.setText(l / 1000 + "s后获取");
                                getCodeButton.setTextColor(getResources().getColor(R.color.colorBlack4));
                            }

                            @Override
                            public void onFinish() {
                                getCodeButton.setEnabled(true);
                                getCodeButton.setText("获取验证码");
                                getCodeButton.setTextColor(getResources().getColor(R.color.colorBlue));
                            }
                        };
                        timer.start();
                        // Kept so onDestroy can cancel it; only the most recent countdown is held
                        // here.
                        smsTimer = timer;
                        return;
                    } else if (msg.what == 203) {
                        // 签约接口
                        ChongzhiActivity.this.triggerSignContract(ChongzhiActivity.this);
                        return;
                    } else if (msg.what == 201) { // 获取签约地址成功，打开网页
                        // Request code 3, so returning from the page re-requests the card list
                        // through onActivityResult.
                        Intent intent = new Intent(ChongzhiActivity.this, Web4Activity.class);
                        intent.putExtra("url", payPageUrl);
                        startActivityForResult(intent, 3);
                        return;
                    } else if (msg.what == 204) { // 显示支付二维码
                        Intent intent = new Intent(ChongzhiActivity.this, Web5Activity.class);
                        // The QR image goes through the url extra as an HTML body, with the base64
                        // PNG inline as a data URI.
                        intent.putExtra("url", "<body style='text-align:center'><img src='data:image/png;base64," + qrCodeBase64 + "'/></body>");
                        intent.putExtra("title", "支付二维码");
                        // Code 11 makes onActivityResult finish this screen when the QR page
                        // returns; the amount is cleared at once.
                        startActivityForResult(intent, 11);
                        moneyInput.setText("");
                        return;
                    } else if (msg.what == 205) { // 调起微信小程序支付
                        // Launches the mini program with rechargeData as its path; miniprogramType
                        // 0 is the SDK's release type.
                        IWXAPI api = AppUtils.createWxApi(ChongzhiActivity.this, "YOUR_WX_APP_ID");
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_MINI_PROGRAM_ID";
                        req.path = rechargeData;
                        req.miniprogramType = 0;
                        api.sendReq(req);
                        moneyInput.setText("");
                        return;
                    } else if (msg.what == 200) {    // 拉取到绑定的银行卡列表
                        // Redraws the list from bankCards; the header shows the first card, or
                        // hides and warns when the list is empty.
                        adapter.notifyDataSetChanged();
                        if (bankCards.size() > 0) {
                            BankCard firstCard = bankCards.get(0);
                            Glide.with(ChongzhiActivity.this).load(firstCard.icon).into(bankIcon);
                            bankName.setText(firstCard.branch);
                            bankIcon.setVisibility(View.VISIBLE);
                            bankName.setVisibility(View.VISIBLE);
                            hasBankCard = true;
                        } else {
                            bankIcon.setVisibility(View.INVISIBLE);
                            bankName.setVisibility(View.INVISIBLE);
                            AppUtils.showToast(ChongzhiActivity.this, "此操作需要添加银行卡");
                            hasBankCard = false;
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Prepares the loading indicator that every handler branch hides.
        AppUtils.initLoading(this);
        // 请求银行卡列表
        AsyncHttpClient client = new AsyncHttpClient();
        // The reply is handled by RechargeResponseHandler, which receives this activity.
        client.addHeader("token", AppUtils.token);
        client.get("https://api.payserver.example/api/user/bank", null, new RechargeResponseHandler(this));
    }

    /**
     * Dispatches on the clicked view's id; any exception, such as an amount that fails to parse,
     * is printed and swallowed.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.cl_item1: // 选择微信支付
                    // Choosing a payment option swaps the two markers, sets payType and reruns the
                    // same enable rule as the amount watcher.
                    weixinIcon.setImageResource(R.drawable.chongzhi_select);
                    alipayIcon.setImageResource(R.drawable.chongzhi_unselect);
                    payType = "1";
                    if (!TextUtils.isEmpty(moneyInput.getText().toString().trim()) && Double.parseDouble(moneyInput.getText().toString().trim()) != 0 && !"0".equals(payType)) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                    break;
                case R.id.cl_item2: // 选择支付宝支付
                    weixinIcon.setImageResource(R.drawable.chongzhi_unselect);
                    alipayIcon.setImageResource(R.drawable.chongzhi_select);
                    payType = "2";
                    if (!TextUtils.isEmpty(moneyInput.getText().toString().trim()) && Double.parseDouble(moneyInput.getText().toString().trim()) != 0 && !"0".equals(payType)) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                    break;
                case R.id.tv_addbank: {
                    // Adding a card and the tip page both use request code 3, so returning from
                    // either refreshes the card list.
                    Intent intent = new Intent(ChongzhiActivity.this, YinhangkaTianjiaActivity.class);
                    startActivityForResult(intent, 3);
                    break;
                }
                case R.id.tv_tip: {
                    Intent intent = new Intent(ChongzhiActivity.this, DepositActivity.class);
                    startActivityForResult(intent, 3);
                    break;
                }
                case R.id.tv_tijiao:
                    submitRecharge();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the trimmed amount as money along with the token. 200 stores data in rechargeData and
     * posts 205, 501 posts 501 to open the SMS dialog, and other replies map as in signContract.
     */
    public final void submitRecharge() {
        AsyncHttpClient client = HttpHelper.createClient();
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        params.add("money", moneyInput.getText().toString().trim());
        client.post("https://api.payserver.example/api/pay/recharge/mini", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        rechargeData = response.optString("data");
                        Message msg = Message.obtain();
                        msg.what = 205;
                        messageHandler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String errMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = errMsg;
                        messageHandler.sendMessage(msg);
                    } else if (response.optInt("code") == 501) {
                        Message msg = Message.obtain();
                        msg.what = 501;
                        messageHandler.sendMessage(msg);
                    } else {
                        String errMsg = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = errMsg;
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorJson) {
                super.onFailure(statusCode, headers, throwable, errorJson);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorMsg, Throwable throwable) {
                super.onFailure(statusCode, headers, errorMsg, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer write to getCodeButton after the screen is
        // destroyed.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
        super.onDestroy();
    }
}
