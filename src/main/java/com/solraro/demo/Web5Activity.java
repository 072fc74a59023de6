/*
 * Shows HTML passed in the "url" extra in a WebView, under a title from the "title" extra, then
 * saves one image of the rendered page. onCreate sets up two clients. The WebViewClient hides the
 * first 'my-details' element after each page finishes. The WebChromeClient drives the progress bar
 * and, once progress reaches 100, schedules screenshot 300 ms later. The pageShown flag is only
 * ever set, never cleared, so the capture runs at most once per activity instance.
 */
package com.solraro.demo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

public class Web5Activity extends AppCompatActivity {
    /**
     * Assigned in onCreate; screenshot reads its current size and drawing, so it must not run
     * before onCreate has set it.
     */
    public WebView webView;
    /**
     * Read and set only inside the delayed runnable; progress can report 100 more than once, and
     * without this guard each report would save another file and open another dialog.
     */
    public boolean pageShown=false;

    /**
     * Draws the WebView's current area into an ARGB_8888 bitmap the size of the view and writes it
     * as PNG to the external storage root, named by the current time in milliseconds. It then asks
     * the media scanner to index the file and shows a full-screen dialog. Any failure is only
     * printed, for example a zero width or height making createBitmap throw, and then neither a
     * file nor the dialog appears.
     */
    public void screenshot(){
        try {
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);
            File file2 = new File(Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + ".png");
            // try-with-resources closes the stream before the scan broadcast, so the scanner sees
            // the finished file; the quality value 100 has no effect on lossless PNG.
            try (FileOutputStream pictureStream = new FileOutputStream(file2)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, pictureStream);
            }
            Uri uri = Uri.fromFile(file2);

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            // The dialog is shown first, then its content is set to the full display width and
            // height in pixels.
            final Dialog dialog = new Dialog(Web5Activity.this, R.style.FullScreenDialog);
            dialog.show();
            @SuppressLint("InflateParams") View view1 = View.inflate(Web5Activity.this, R.layout.dialog_web5, null);
            WindowManager manager = getWindowManager();
            Display display = manager.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            dialog.setContentView(view1, new ViewGroup.LayoutParams(width, height));
            TextView queding = view1.findViewById(R.id.tv_queding);
            queding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web3);
        AppUtils.setStatusBar(Web5Activity.this, true, R.color.colorWhite) ;
        ImageView webBack=findViewById(R.id.web_back);
        TextView titlee=findViewById(R.id.title);
        webView=findViewById(R.id.webview);
        ProgressBar progressBar1=(ProgressBar)findViewById(R.id.prog);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Defines a page-level function and then calls it in a second load; if no element
                // has class my-details, the script fails inside the page and Java code is not
                // affected.
                String javascript = "javascript:function hideBottom() { document.getElementsByClassName('my-details')[0].style.display='none'}";
                webView.loadUrl(javascript);
                webView.loadUrl("javascript:hideBottom();");
            }
        };
        WebChromeClient webChromeClient = new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Only progress 100 hides the bar and schedules the capture; the 300 ms delay lets
                // the page draw further, including the hide script's effect, before webView.draw
                // runs.
                if (progress == 100) {
                    progressBar1.setVisibility(View.INVISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!pageShown){

                                pageShown = true;

                                screenshot();
                            }
                        }
                    }, 300);
                } else {
                    progressBar1.setVisibility(View.VISIBLE);
                    // Receives values 0 to 99 here, since 100 takes the other branch.
                    progressBar1.setProgress(progress);
                }
            }
        };
        try {
            //获取传过来的链接并显示
            String title=getIntent().getStringExtra("title");
            // This extra is page content, not an address: loadData renders the string itself, with
            // null MIME type and encoding.
            String data=getIntent().getStringExtra("url");
            titlee.setText(title);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);                        //启动javascript
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            webView.loadData(data,null,null);
            webView.setWebViewClient(webViewClient);                        //<--set up
            webView.setWebChromeClient(webChromeClient);          //<--set up
            //返回主页
            webBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ViewTreeObserver observer = webView.getViewTreeObserver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
