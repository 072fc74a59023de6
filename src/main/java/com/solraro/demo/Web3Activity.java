/*
 * Shows the page at the url extra in a WebView, titled from the title extra, with a progress bar
 * and a back button that closes the activity. Each time a page finishes loading, the client
 * injects a script that hides the first element with class my-details.
 */
package com.solraro.demo;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

public class Web3Activity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web3);

		AppUtils.setStatusBar(this, true, R.color.colorWhite);
		if (Build.VERSION.SDK_INT >= 21) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}

		// 返回按钮
		ImageView web_back = findViewById(R.id.web_back);
		// 标题
		TextView tv_title = findViewById(R.id.title);
		// Web控件
		WebView webView = findViewById(R.id.webview);
		// 进度条
		ProgressBar prog = findViewById(R.id.prog);

		// Any exception in this block is only printed, and the setup steps after it are skipped.
		try {
			String title = this.getIntent().getStringExtra("title");
			tv_title.setText(title);
            String pdfUrl = this.getIntent().getStringExtra("url");
            //设置WebView属性，能够执行Javascript脚本
            WebSettings setting = webView.getSettings();
            // JavaScript must stay on for the injected hideBottom script to run. Local file access
            // is off and DOM storage is on for the loaded page.
            setting.setJavaScriptEnabled(true);
            setting.setAllowFileAccess(false);
            setting.setDomStorageEnabled(true);
            webView.loadUrl(pdfUrl);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    
                    // Two javascript: loads run in order: the first defines hideBottom in the page
                    // and the second calls it. On a page with no my-details element, the call
                    // throws inside the page and nothing is hidden.
                    String javascript = "javascript:function hideBottom() { document.getElementsByClassName('my-details')[0].style.display='none'}";
                    webView.loadUrl(javascript);
					javascript = "javascript:hideBottom();";
					webView.loadUrl(javascript);
						
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100 the bar is hidden but keeps its space, since INVISIBLE is used rather
					// than GONE. Below 100 it shows the current percentage.
					if (newProgress == 100) {
						prog.setVisibility(View.INVISIBLE);
					} else {
						prog.setVisibility(View.VISIBLE);
						prog.setProgress(newProgress);
					}

				}
			});

			web_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Web3Activity.this.finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
