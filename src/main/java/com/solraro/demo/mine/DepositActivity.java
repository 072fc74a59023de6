/*
 * Collects an offline deposit in one of two forms and sends it as a deposit record. The type field
 * follows the form chosen by the two tab texts and decides which fields are checked, which are
 * sent and which extras the result screen gets. submit checks the amount and the fields of that
 * type, shows the loading dialog and posts them with the token header; the reply parser keeps the
 * staff phone and returns 200. The Handler then hides the loading dialog, opens
 * DepositResultActivity with the values still in the fields and closes this screen.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import app.support.EnvelopeResponseHandler;

import org.json.JSONObject;

/**
 * Offline recharge ("线下充值") screen, opened from the recharge screen's tip. The deposit is made
 * by a voucher ("凭证": amount and voucher number) or by a bank card ("银行卡": amount, depositor and
 * card number); it is sent to the deposit records, and DepositResultActivity shows it with the
 * staff phone of the reply. "充值记录" opens DepositRecordActivity.
 */
public class DepositActivity extends AppCompatActivity {

    /** The deposit type, as DepositResultActivity reads it. */
    public String type = "凭证";
    /** The staff phone of the submit reply. */
    public String phone;
    public Handler handler;
    /**
     * The amount field is shared by both deposit types; the others belong to one type each.
     */
    public EditText etMoney, etPingzhenghao, etChongzhiren, etYinhangkahao;
    public TextView tvPingzheng, tvYinhangka;
    public LinearLayout llPingzheng, llYinhangka;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        etMoney = findViewById(R.id.et_money);
        etPingzhenghao = findViewById(R.id.et_pingzhenghao);
        etChongzhiren = findViewById(R.id.et_chongzhiren);
        etYinhangkahao = findViewById(R.id.et_yinhangkahao);
        tvPingzheng = findViewById(R.id.tv_pingzheng);
        tvYinhangka = findViewById(R.id.tv_yinhangka);
        llPingzheng = findViewById(R.id.ll_pingzheng);
        llYinhangka = findViewById(R.id.ll_yinhangka);

        // 200 submitted, 401 login expired, 404 request failed, 500 server message in obj.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Hidden first for every code, because submit shows it before each request.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            Intent intent = new Intent(DepositActivity.this, DepositResultActivity.class);
                            // The amount extra is named differently per type: "money2" for bank
                            // card, "money" for voucher.
                            intent.putExtra("type", type);
                            intent.putExtra("phone", phone);
                            if (type.equals("银行卡")) {
                                // The values are read from the fields when the reply arrives, not
                                // when the form was submitted.
                                intent.putExtra("money2", etMoney.getText().toString());
                                intent.putExtra("chongzhiren", etChongzhiren.getText().toString());
                                intent.putExtra("yinhangkahao", etYinhangkahao.getText().toString());
                            } else {
                                intent.putExtra("money", etMoney.getText().toString());
                                intent.putExtra("pingzhenghao", etPingzhenghao.getText().toString());
                            }
                            startActivity(intent);
                            // Closing the form means going back from the result screen does not
                            // return to it.
                            finish();
                            break;
                        case 401:
                            AppUtils.showToast(DepositActivity.this, "登录信息已失效，请重新登录");
                            // The form is left open with its input, so the user can submit again
                            // after logging in.
                            startActivity(new Intent(DepositActivity.this, LoginActivity.class));
                            break;
                        case 404:
                        case 500:
                            AppUtils.showToast(DepositActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                case R.id.tv_jilu:
                    startActivity(new Intent(DepositActivity.this, DepositRecordActivity.class));
                    break;
                case R.id.tv_pingzheng:
                case R.id.tv_yinhangka: {
                    // Both tab texts share this branch; switching type keeps text typed in the
                    // hidden fields, but only the chosen type's fields are checked and sent.
                    boolean card = view.getId() == R.id.tv_yinhangka;
                    type = card ? "银行卡" : "凭证";
                    tvYinhangka.setTextColor(getResources().getColor(card ? R.color.colorBlue : R.color.colorBlack4));
                    tvPingzheng.setTextColor(getResources().getColor(card ? R.color.colorBlack4 : R.color.colorBlue));
                    llYinhangka.setVisibility(card ? View.VISIBLE : View.GONE);
                    llPingzheng.setVisibility(card ? View.GONE : View.VISIBLE);
                    break;
                }
                case R.id.tv_tijiao:
                    submit();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Checks the fields of the chosen type and sends the deposit. */
    public final void submit() {
        String money = etMoney.getText().toString();
        double amount;
        try {
            // Empty or non-numeric text counts as 0, so "abc", "" and "0.00" all end at the amount
            // prompt.
            amount = money.isEmpty() ? 0 : Double.parseDouble(money);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount == 0) {
            AppUtils.showToast(this, "请输入充值金额");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("type", type);
        // The raw text is sent, not the parsed number; for example "12.50" is sent as typed.
        params.put("money", money);
        if (type.equals("银行卡")) {
            // The checks stop at the first empty field, so the request is only sent when every
            // field of the chosen type is filled.
            if (etChongzhiren.getText().toString().isEmpty()) {
                AppUtils.showToast(this, "请输入充值人姓名");
                return;
            }
            if (etYinhangkahao.getText().toString().isEmpty()) {
                AppUtils.showToast(this, "请输入银行卡号");
                return;
            }
            params.put("chongzhiren", etChongzhiren.getText().toString());
            params.put("yinhangkahao", etYinhangkahao.getText().toString());
        } else {
            if (etPingzhenghao.getText().toString().isEmpty()) {
                AppUtils.showToast(this, "请输入凭证号");
                return;
            }
            params.put("pingzhenghao", etPingzhenghao.getText().toString());
        }
        // Shown only after all checks pass; the Handler hides it on every reply code.
        AppUtils.showLoading(this);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.post("https://app.service.example/api/money/recharge/record", params, new EnvelopeResponseHandler(true) {
            @Override
            protected Handler handler() {
                return handler;
            }

            @Override
            protected int ok(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // The phone becomes an empty string when the reply has no data object, so the
                // result screen never gets a null phone.
                phone = data == null ? "" : data.optString("phone");
                return 200;
            }
        });
    }
}
