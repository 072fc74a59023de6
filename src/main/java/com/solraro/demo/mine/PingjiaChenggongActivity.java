/*
 * Shows a static result screen under a transparent status bar. Both of its buttons close it, and
 * the home button first opens HomeActivity and sets the application's mainTab to 0.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.solraro.demo.HomeActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;

public class PingjiaChenggongActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingjia_chenggong);
        AppUtils.setStatusBar(
                PingjiaChenggongActivity.this,
                true,
                R.color.colorWhite);
        // On Lollipop and later the content is laid out under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void onclick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.btn_shouye) {
                // Starts HomeActivity and then sets mainTab on MyApplication; the check below
                // closes this screen too.
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                (
                        (MyApplication) getApplication()
                ).mainTab = 0;
            }

            // Shared by both buttons, so the home button does not leave this screen on the back
            // stack.
            if (id == R.id.tv_return || id == R.id.btn_shouye)
                finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
