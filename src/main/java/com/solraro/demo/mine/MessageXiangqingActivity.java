/*
 * Shows one message whose id, title, date, content and type arrive as Intent extras, with the
 * content rendered as HTML in a WebView. When the id is not empty it sends a PUT to the server's
 * read endpoint for that id, handing this activity to MessageXiangqingResponseHandler. handler
 * turns posted status codes into toasts or, on 401, the login screen. A 200 needs no update, since
 * the page is already drawn from the extras.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import app.callbacks.MessageXiangqingResponseHandler;

public class MessageXiangqingActivity extends AppCompatActivity {
    public Handler handler;
    public String messageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_xiangqing);
        AppUtils.setStatusBar(this,true,R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            //让应用主题内容占用系统状态栏的空间
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            //设置状态栏颜色为透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Every value comes from the extras of the Intent that opened this screen.
        messageId = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        String date = getIntent().getStringExtra("date");
        String content = getIntent().getStringExtra("content");
        String type = getIntent().getStringExtra("type");
        TextView head = (TextView)findViewById(R.id.tv_head);
        TextView textTitle = (TextView)findViewById(R.id.tv_title);
        TextView textDate = (TextView)findViewById(R.id.tv_date);
        WebView wv = (WebView)findViewById(R.id.wv_webview);
        // Same rule as the list rows: only type "0" gets the system heading, and any other value
        // gets the other one.
        if(type.equals("0")){
            head.setText("系统消息");
        }else{
            head.setText("活动消息");
        }
        textTitle.setText(title);
        textDate.setText(date);
        // Renders the content at 40 percent of normal text size.
        wv.getSettings().setTextZoom(40);
        // A null MIME type lets WebView default to text/html, so the content string is shown as
        // markup.
        wv.loadData(content,null,null);

        // Assigned before the request below starts, so the field is already set when anything
        // holding this activity can reach it.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try{
                    // Case 200 does nothing because nothing on screen depends on the read request.
                    switch (msg.what){
                        case 404:
                            AppUtils.showToast(MessageXiangqingActivity.this, msg.obj.toString());
                            break;
                        case 200:

                            break;
                        case 500:
                            AppUtils.showToast(MessageXiangqingActivity.this, msg.obj.toString());
                            break;
                        case 401:
                            AppUtils.showToast(MessageXiangqingActivity.this, "登录信息已失效，请重新登录");
                            Intent intent = new Intent(MessageXiangqingActivity.this,LoginActivity.class);
                            startActivity(intent);
                            break;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            };
        };
        //设置某条信息已读。
        if(!TextUtils.isEmpty(messageId)){
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", AppUtils.token);
            // The id goes straight into the URL path, which is why the request is only made for a
            // non-empty id.
            String url = "https://app.backend.example/api/message/read/" + messageId;
            // No request parameters are sent; the id in the path and the token header carry all
            // the information.
            client.put(url, null, new MessageXiangqingResponseHandler(this));
        }
    }
    /**
     * Returns without setting a result, unlike the list screen, which sets code 3.
     */
    public void onclick(View v){
        try{
            switch (v.getId()){
                case R.id.tv_return:
                    MessageXiangqingActivity.this.finish();
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
