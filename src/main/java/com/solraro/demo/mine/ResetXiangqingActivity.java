/*
 * Shows a confirmation screen under a transparent status bar. The int extra "type", default 1,
 * chooses its text, and both buttons only close it.
 */
package com.solraro.demo.mine;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.solraro.demo.R;

public class ResetXiangqingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_xiangqing);
        AppUtils.setStatusBar(
                ResetXiangqingActivity.this,
                true,
                R.color.colorWhite);
        // On Lollipop and later the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        TextView ok2View = findViewById(R.id.tv_ok2);
        // A missing extra gives 1, and any value other than 2 keeps the text from the layout;
        // ResetPasswordActivity sends 2.
        int type = getIntent().getIntExtra("type", 1);
        if (type == 2) ok2View.setText("支付新密码已成功生效");
    }


    public void onclick(View view) {
        try {
            int id = view.getId();
            // Return and confirm both just finish; nothing else is started.
            if (id == R.id.tv_return || id == R.id.btn_confirm) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
