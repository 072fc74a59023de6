/*
 * Displays one image, whose address comes from the "url" extra, scaled to the WebView's width,
 * under a title from the "title" extra. On Android 5.0 and later the layout is drawn behind a
 * transparent status bar, and onclick handles the return button.
 */
package com.solraro.demo;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

public class XieyiActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);
        AppUtils.setStatusBar(XieyiActivity.this, true, R.color.colorWhite) ;
        // The layout flags let content extend under the status bar and the transparent color lets
        // it show through; both need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            XieyiActivity.this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            XieyiActivity.this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        try {
            String shuoming=getIntent().getStringExtra("title");
            String url=getIntent().getStringExtra("url");
            TextView title=findViewById(R.id.tv_title);
            WebView wv=findViewById(R.id.wv_webview);
            title. setText(shuoming);
            String html1="<img src='";
            String html2="' style='width:100%'/>";
            // For url a.png the page becomes <img src='a.png' style='width:100%'/>; a null extra
            // turns into the text null inside src.
            String html=html1+url+html2;
            WebSettings webSettings = wv.getSettings();
            webSettings.setAllowFileAccess(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setDomStorageEnabled(true);
            //WebView支持缩放
            webSettings.setSupportZoom(true);
            //设置WebView 加载https图片
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // Null base and history URLs; the markup is decoded as utf8 with the default MIME
            // type.
            wv.loadDataWithBaseURL(null,html, null,"utf8",null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only tv_return acts, by closing the screen; other ids fall through the switch and do
     * nothing.
     */
    public void onclick(View view){
        try {
            switch (view.getId()){
                case R.id.tv_return:
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
