/*
 * Shows the result of a deposit using only values passed in the launching Intent, and offers a
 * dialog for dialling a phone number. onCreate reads the "type" extra and fills one of two
 * ConstraintLayout groups, hiding the other. onclick handles taps by view id. The phone field set
 * in onCreate is what the dialog shows and dials later.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import common.base.util.AppUtils;

import com.solraro.demo.R;

import app.net.http.support.HttpHelper;

public class DepositResultActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the "phone" extra. The dialog's label and its tel: URI both read
     * it.
     */
    public String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_result);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // setStatusBarColor exists only from Lollipop on, hence the guard. The layout flags let
        // the content draw behind the now transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // 接收传递过来的字段
        String type = getIntent().getStringExtra("type");
        phone = getIntent().getStringExtra("phone");

        TextView jineTV = findViewById(R.id.tv_money);
        TextView pingzhenghaoTV = findViewById(R.id.tv_pingzhenghao);
        TextView typeTV = findViewById(R.id.tv_type);
        TextView type2TV = findViewById(R.id.tv_type2);
        TextView jineTV2 = findViewById(R.id.tv_money2);
        TextView chongzhirenTV = findViewById(R.id.tv_chongzhiren);
        TextView yinhangkahaoTV = findViewById(R.id.tv_yinhangkahao);
        ConstraintLayout clFangshi1 = findViewById(R.id.cl_fangshi1);
        ConstraintLayout clFangshi2 = findViewById(R.id.cl_fangshi2);

        // Exactly one group ends up visible. When type equals 银行卡, cl_fangshi2 shows money2,
        // chongzhiren and yinhangkahao. Any other value shows cl_fangshi1 with money and
        // pingzhenghao.
        if (type.equals("银行卡")) {
            String jine2Str = getIntent().getStringExtra("money2");
            String chongzhirenStr = getIntent().getStringExtra("chongzhiren");
            String yinhangkahaoStr = getIntent().getStringExtra("yinhangkahao");

            jineTV2.setText(jine2Str);
            chongzhirenTV.setText(chongzhirenStr);
            yinhangkahaoTV.setText(yinhangkahaoStr);

            type2TV.setText(type);

            clFangshi2.setVisibility(View.VISIBLE);
            clFangshi1.setVisibility(View.GONE);
        } else {
            String jineStr = getIntent().getStringExtra("money");
            String pingzhenghaoStr = getIntent().getStringExtra("pingzhenghao");

            jineTV.setText(jineStr);
            pingzhenghaoTV.setText(pingzhenghaoStr);

            typeTV.setText(type);

            clFangshi2.setVisibility(View.GONE);
            clFangshi1.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Dispatches on the view id. tv_kefurenyuan opens the call dialog, and tv_return or
     * tv_wancheng close this screen. Any other id does nothing, and any exception is printed
     * rather than thrown.
     */
    public void onclick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.tv_kefurenyuan) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View layoutView = View.inflate(this, R.layout.dialog_wode_kefu, null);
                TextView tv_phone = layoutView.findViewById(R.id.tv_phone);
                tv_phone.setText(phone);
                // The dialog is created from an empty builder and only then given the inflated
                // view. The button listeners below are attached after show and capture this dialog
                // so they can dismiss it.
                AlertDialog dialog = builder.create();
                dialog.setView(layoutView);
                dialog.show();

                TextView tvQx = layoutView.findViewById(R.id.tv_quxiao);
                TextView tvHj = layoutView.findViewById(R.id.tv_hujiao);
                tvQx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                tvHj.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialler with the number filled in but does not
                        // place the call. The URI is "tel:" followed by phone, so phone
                        // "4001234567" gives "tel:4001234567".
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse(HttpHelper.newBuilder("tel:").append(phone).toString());
                        intent.setData(data);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

            } else if(id == R.id.tv_return || id == R.id.tv_wancheng) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
