/*
 * Shows one image in a WebView by wrapping a fixed image address in an img tag and loading that
 * markup as HTML. A tap on the return view closes the screen.
 */
package com.solraro.demo.mine;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.solraro.demo.R;

public class FuweXieyiActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuwe_xieyi);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        WebView wv = findViewById(R.id.wv_webview);
        try {
            getIntent().getStringExtra("url");

            String url = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1562391218972&di=ec832f5b3bc35780fc8b7aba12827b30&imgtype=0&src=http%3A%2F%2Fpic26.nipic.com%2F20130110%2F10177836_175216312000_2.jpg";

            // The width rule scales the image to the WebView's width, and the zoom settings below
            // let the user zoom in.
            String allHtml = "<img src='" + url + "' style='width:100%'/>";
            WebSettings w = wv.getSettings();
            w.setAllowFileAccess(true);
            w.setSupportMultipleWindows(true);
            w.setDomStorageEnabled(true);
            w.setSupportZoom(true);
            w.setBuiltInZoomControls(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The mixed-content setting exists only from API 21, hence the version check.
                w.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // With a null base URL and a null MIME type, the string is loaded as text/html with no
            // origin.
            wv.loadDataWithBaseURL(null, allHtml, null, "utf8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onclick(View v) {
        try {
            int i = v.getId();
            // Any other clicked view is ignored.
            if (i == R.id.tv_return) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
