/*
 * Collects a handwritten signature for an agreement and returns it to the caller as a PNG data
 * URI. The hint over the signing area sets agreed when it is touched. Confirm refuses until then;
 * otherwise it renders the signing view into a bitmap, Base64-encodes it and returns it under
 * "sign" with result code 2 before closing. Clear wipes the drawing, shows the hint again and
 * resets agreed, and the agreement link opens the page named by the "agreementUrl" extra.
 */
package com.solraro.demo.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.solraro.demo.LinePathView;
import com.solraro.demo.R;
import com.solraro.demo.XieyiActivity;

import java.io.ByteArrayOutputStream;

public class QianmingActivity extends AppCompatActivity {
    public LinePathView signView;
    public TextView signHint;

    /**
     * Taken from the launching intent's "agreementUrl" extra; null when the extra is absent.
     */
    public String agreementUrl;
    public String sign_data;
    /**
     * Set by touching the sign hint and reset by clear; confirm proceeds only while it is true.
     */
    public boolean agreed = false;

    public void onclick(View source) {
        try {
            switch (source.getId()) {
                case R.id.tv_xieyi:
                    Intent intent = new Intent(this, XieyiActivity.class);
                    intent.putExtra("title", "协议详情");
                    intent.putExtra("url", agreementUrl);
                    // Opened for a result with request code 0.
                    startActivityForResult(intent, 0);
                    break;
                case R.id.tv_qingchu:
                    signView.clear();
                    signHint.setVisibility(View.VISIBLE);
                    agreed = false;
                    break;
                case R.id.tv_queren:
                    // Without a touch on the hint, confirm only shows a toast and the page stays
                    // open.
                    if (!agreed) {
                        AppUtils.showToast(this,"请签名确认办理协议");
                        break;
                    }
                    View view = signView;
                    // The bitmap takes the view's current width and height; a view with no size
                    // yet makes createBitmap throw, and the outer catch only logs that, so the
                    // page neither returns a result nor closes.
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    view.draw(canvas);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bytes = baos.toByteArray();
                    // DEFAULT breaks the encoded text into lines, so the data URI built next
                    // contains line breaks.
                    sign_data = Base64.encodeToString(bytes, Base64.DEFAULT);
                    sign_data = "data:image/png;base64," + sign_data;

                    Intent data = new Intent();
                    data.putExtra("sign", sign_data);
                    // Result code 2 carries the data URI under "sign".
                    setResult(2, data);
                    // 继续执行 finish()
                case R.id.tv_return:
                    // Reached from the return button and, after a successful confirm, by falling
                    // through from the case above.
                    finish();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qianming);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        /***************************************控件初始化****************************************/
        agreementUrl = getIntent().getStringExtra("agreementUrl");

        signView = findViewById(R.id.iv_sign);
        signHint = findViewById(R.id.tv_sign);
        TextView queren = findViewById(R.id.tv_queren);

        signHint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch event on the hint, even one that draws nothing, hides it and marks the
                // signature as given.
                signHint.setVisibility(View.GONE);
                agreed = true;
                // Returning false leaves the touch unconsumed by this listener.
                return false;
            }
        });

        /***************************************Handler****************************************/
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            String signData = "data:image/png;base64," + sign_data;
                            Intent intent = new Intent();
                            intent.putExtra("sign",signData);
                            setResult(2, intent);
                            finish();
                            break;
                        case 500:
                            AppUtils.showToast(QianmingActivity.this,msg.obj.toString());
                            break;
                        case 404:
                            AppUtils.showToast(QianmingActivity.this,msg.obj.toString());
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        AppUtils.initLoading(this);
    }
}
