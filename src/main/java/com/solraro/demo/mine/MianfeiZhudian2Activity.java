/*
 * Loads the user's invite code from the backend and shows it with its redeemed badge and validity
 * range. onCreate builds handler, shows the loading indicator and starts a GET carrying the saved
 * token, handing this activity to MianfeiZhudian2ResponseHandler. handler hides the loading
 * indicator for every status code, then either fills the views on 200 or shows a toast, opening
 * the login screen on 401.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import app.callbacks.MianfeiZhudian2ResponseHandler;

public class MianfeiZhudian2Activity extends AppCompatActivity {
    public Handler handler;
    /**
     * On 200, handler reads exchangeCode, exchanged, startDate and endDate from these fields, so
     * they must be set before that message is posted.
     */
    public String exchangeCode;
    public String exchanged;
    public String startDate;
    public String endDate;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mianfei_zhudian2);
        AppUtils.setStatusBar(this,true,R.color.colorWhite);
        final TextView duihuan = (TextView)findViewById(R.id.tv_duihuanma);
        final ImageView yiduihuan = (ImageView)findViewById(R.id.iv_yiduihuan);
        final ImageView erweima = (ImageView)findViewById(R.id.iv_erweima);
        final TextView youxiaoqi = (TextView)findViewById(R.id.tv_youxiaoqi);
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try{
                    // Hidden first, before the switch, so the loading indicator goes away whatever
                    // code arrives.
                    AppUtils.hideLoading();
                    switch (msg.what){
                        case 404:
                            AppUtils.showToast(MianfeiZhudian2Activity.this, msg.obj.toString());
                            break;
                        case 200:
                            duihuan.setText(exchangeCode);
                            // Only exchanged "0" hides the redeemed badge; any other value shows
                            // it.
                            if(exchanged.equals("0")){
                                yiduihuan.setVisibility(View.INVISIBLE);
                            }else{
                                yiduihuan.setVisibility(View.VISIBLE);
                            }
                            // The two dates are joined with a hyphen after the label, for example
                            // start "A" and end "B" give the label followed by "A-B".
                            youxiaoqi.setText("兑换有效期限：" + startDate+"-"+endDate);
                            break;
                        case 500:
                            AppUtils.showToast(MianfeiZhudian2Activity.this, msg.obj.toString());
                            break;
                        case 401:
                            AppUtils.showToast(MianfeiZhudian2Activity.this, "登录信息已失效，请重新登录");
                            Intent intent = new Intent(MianfeiZhudian2Activity.this,LoginActivity.class);
                            startActivity(intent);
                            break;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            };
        };
        // The loading indicator is set up for this activity before it is shown, and stays on
        // screen until handler receives a message.
        AppUtils.initLoading(this);
        AppUtils.showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token",AppUtils.token);
        String url01 = "https://app.backend.example/api/activity/invite/code";
        client.get(url01, null, new MianfeiZhudian2ResponseHandler(MianfeiZhudian2Activity.this));
    }
    /**
     * The return control only closes this screen and sets no result.
     */
    public void onclick(View v){
        try{
            switch (v.getId()){
                case R.id.tv_return:
                    MianfeiZhudian2Activity.this.finish();
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
