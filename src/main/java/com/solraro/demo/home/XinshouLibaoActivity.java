/*
 * Shows the novice gift screen. On creation it requests the gift status with the saved token, and
 * the claim button sends a PUT to claim the gift. Both requests get response handlers built with
 * this activity. Results are handled by messageHandler, whose codes switch the claim button, the
 * claim-success dialog and the login dialog. messageHandler is assigned before the first request
 * goes out, and the login dialog is hidden again when the login screen returns.
 */
package com.solraro.demo.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.home.NoviceGiftClaimResponseHandler;
import app.home.NoviceGiftResponseHandler;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.solraro.demo.HomeActivity;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;
import com.solraro.demo.mine.CardsActivity;

/**
 * 新手礼包
 */
public class XinshouLibaoActivity extends AppCompatActivity {
    public ConstraintLayout dialog2Layout,dialogLayout;//领取成功、登录的对话框
    public boolean couponReceived = false;//是否已领取
    /**
     * 页面初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xinshou_libao);
        //设置沉浸式状态栏
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        //获取对话框布局
        dialogLayout = findViewById(R.id.cl_dialog);
        dialog2Layout = findViewById(R.id.cl_dialog2);
        Button lingqu = findViewById(R.id.btn_lingqu);
        // Created on the main thread in onCreate, so handleMessage runs there and may touch views;
        // it is assigned before the status GET is issued so it exists when replies come in.
        messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Every code first hides the loading animation started before each request;
                    // codes other than these five are ignored.
                    AppUtils.hideLoading();
                    switch (msg.what){
                        case 200://可以领取
                            // couponReceived starts false, so the first status reply enables the
                            // button; once a claim has succeeded, a later 200 keeps it disabled.
                            if(couponReceived == true){
                                lingqu.setEnabled(false);
                                lingqu.setText("已领取");
                            }else {
                                lingqu.setEnabled(true);
                                lingqu.setText("立即领取");
                            }
                            break;
                        case 201://已领取
                            // A successful claim shows the second dialog and sets the flag, so the
                            // button stays disabled and reads "已领取".
                            dialog2Layout.setVisibility(View.VISIBLE);
                            couponReceived = true;
                            lingqu.setEnabled(false);
                            lingqu.setText("已领取");
                            break;
                        case 401://未登录
                            dialogLayout.setVisibility(View.VISIBLE);
                            break;
                        case 404://请求超时
                            // For 404 and 500 the toast text comes from msg.obj, so senders of
                            // these codes must set it.
                            AppUtils.showToast(XinshouLibaoActivity.this, msg.obj.toString());
                            break;
                        case 500://请求失败
                            AppUtils.showToast(XinshouLibaoActivity.this, msg.obj.toString());
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        AppUtils.initLoading(this);
        //显示加载动画
        AppUtils.showLoading();
        //获取新手礼包状态
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("token", AppUtils.token);
        asyncHttpClient.get("https://app.service.example/api/coupon/issue/user/1", null, new NoviceGiftResponseHandler(this));
    }
    /**
     * Handler消息处理机制
     */
    public Handler messageHandler;
    /**
     * 点击事件处理
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_quxiao://对话框取消
                    dialogLayout.setVisibility(View.INVISIBLE);
                    break;
                //未登录，跳转到登录页面
                case R.id.tv_qudenglu:
                    // Started for a result so that onActivityResult can hide the login dialog when
                    // the login screen closes.
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.tv_return://返回
                    Intent intent1 = new Intent(this, HomeActivity.class);
                    startActivity(intent1);
                    ((MyApplication)getApplication()).mainTab=0;
                    finish();
                    break;
                case R.id.btn_lingqu://点击领取，请求服务器
                    //显示加载动画
                    AppUtils.showLoading();
                    // A new client is built for each click, carrying the same token header as the
                    // status request.
                    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                    asyncHttpClient.addHeader("token", AppUtils.token);
                    asyncHttpClient.put("https://app.service.example/api/coupon/issue/1", null, new NoviceGiftClaimResponseHandler(this));
                    break;
                //领取成功，跳转到卡包，并关闭对话框2
                case R.id.tv_qukankan2:
                    // No break here: after opening the card screen, control falls through and
                    // hides dialog 2 as well.
                    startActivity(new Intent(this, CardsActivity.class));
                case R.id.iv_quxiao2://对话框2
                    dialog2Layout.setVisibility(View.INVISIBLE);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 监听返回值
     * 从登录页面返回到当前页面时登录对话框就该消失了
     * @param requestCode 请求值
     * @param resultCode 响应值
     * @param data 返回Intent数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code and result, so the login dialog is hidden even if login was
        // cancelled.
        dialogLayout.setVisibility(View.INVISIBLE);
    }
}
