/*
 * Loads the url extra in a WebView and ends the activity when a finished page URL matches a
 * completion pattern. A URL containing pay/success schedules a branch on the type extra, run after
 * two seconds. For "1" it opens KeyongYueActivity, for "2" it sets result code 4 for the caller,
 * and the activity then closes whatever the type. A URL containing signSucc closes the activity at
 * once.
 */
package com.solraro.demo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import com.solraro.demo.mine.KeyongYueActivity;

public class Web4Activity extends AppCompatActivity {

	/**
	 * Read once in onCreate. Only "1" and "2" change what happens after pay/success; any other
	 * value, including null, just finishes.
	 */
	public String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the activity_web3 layout, so the same view ids as Web3Activity are looked up.
		setContentView(R.layout.activity_web3);

		AppUtils.setStatusBar(this, true, R.color.colorWhite);
		if (Build.VERSION.SDK_INT >= 21) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		type = getIntent().getStringExtra("type");
		// 返回按钮
		ImageView web_back = findViewById(R.id.web_back);
		// 标题
		TextView tv_title = findViewById(R.id.title);
		// Web控件
		WebView webView = findViewById(R.id.webview);
		// 进度条
		ProgressBar prog = findViewById(R.id.prog);

		try {
			String title = this.getIntent().getStringExtra("title");
			tv_title.setText(title);
			String pdfUrl = this.getIntent().getStringExtra("url");
			//设置WebView属性，能够执行Javascript脚本
			WebSettings setting = webView.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setAllowFileAccess(false);
			setting.setDomStorageEnabled(true);
			webView.loadUrl(pdfUrl);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// contains matches the pattern anywhere in the URL, so a match in a path
					// segment or a query string counts the same.
					if (url.contains("pay/success")) {
						// Created inside the WebView callback on the UI thread, so the delayed
						// Runnable runs there too.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if ("1".equals(type)) {
									Intent intent = new Intent(Web4Activity.this, KeyongYueActivity.class);
									startActivity(intent);
								} else if ("2".equals(type)) {
									Intent intent = new Intent();
									// The caller receives result code 4 with an empty Intent once
									// finish() runs below.
									setResult(4, intent);
								}

								finish();

							}
						}, 2000);
					} else if (url.contains("signSucc")) {
						finish();
					}
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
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
					Web4Activity.this.finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
