/*
 * Scans QR codes through a camera preview view. On each successful decode it vibrates, plays a
 * one-shot sound, then routes the decoded text: payment codes open the payment screen for a
 * result, web addresses open a web page, and anything else shows an error toast. onCreate binds
 * the views and requests missing permissions with request code 10. onStart and onStop start and
 * stop the camera each time the screen is shown or hidden. The sound player lives in a field that
 * the completion and error callbacks release.
 */
package com.solraro.demo.home;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import common.base.util.AppUtils;

import com.solraro.demo.R;
import com.solraro.demo.Web3Activity;

/**
 *
 * 二维码扫描页面
 *
 */
public class ErweimaActivity extends AppCompatActivity implements QRCodeView.Delegate, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Decodes frames and reports back through this class's delegate methods; it is assigned in
     * onCreate, and every later lifecycle method relies on it.
     */
    public ZXingView scannerView;

    //开灯文字按钮
    public TextView flashlightOnText;
    //关灯文字按钮
    public TextView flashlightOffText;

    /**
     *提示音播放器
     */
    public MediaPlayer mediaPlayer;

    /**
     * Whenever any one of these is missing, the whole array is requested together under code 10.
     */
    public String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.VIBRATE,
            Manifest.permission.CAMERA};

    /**
     *生命周期开始
     */
    @Override
    public void onStart() {
        super.onStart();
        // The camera is started here rather than in onCreate so that the preview resumes after
        // returning from another screen, because onStop stops it.
        scannerView.startCamera();        // 启动后置摄像头开始预览
        scannerView.startSpotAndShowRect();    // 开启识别
    }

    /**
     *生命周期暂停
     */
    @Override
    public void onStop() {
        //关闭手电筒
        scannerView.closeFlashlight();
        //关闭预览
        scannerView.stopCamera();
        // The flashlight is turned off before the camera stops, so the light does not stay on
        // while the screen is hidden.
        super.onStop();
    }

    /**
     * 生命周期销毁
     */
    @Override
    public void onDestroy() {
        //关闭扫描以及预览
        scannerView.onDestroy();
        super.onDestroy();
    }

    /**
     * 打开相机出错回调方法
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        AppUtils.showToast(this, "打开相机出错");
    }

    //成功回调方法
    @Override
    public void onScanQRCodeSuccess(String s) {
        //震动设备
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds as feedback for a hit.
        vibrator.vibrate(200);

        // A new player is created on every successful decode; onCompletion or onError releases it.
        mediaPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.qrcode);
        mediaPlayer.setLooping(false);       //不循环播放
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.start();

        /**
         * 判断是否为酒店付款码
         */
        if (s.startsWith("scanPay?HotelId=")){
            Intent intent=new Intent(ErweimaActivity.this,FukuanActivity.class);
            // Every run of non-digits is removed, so "scanPay?HotelId=12a3" becomes "123".
            String id=s.replaceAll("\\D+","");
            intent.putExtra("id",id);
            // Request code 3 is used here; onActivityResult closes this screen once the payment
            // screen returns. The early return keeps the scanner open until then.
            startActivityForResult(intent,3);
            return;
        }
        if (s.startsWith("scanPay?SellerId=")){
            Intent intent=new Intent(ErweimaActivity.this,FukuanActivity.class);
            String id=s.replaceAll("\\D+","");
            intent.putExtra("id",id);
            // The only difference from the hotel branch is this extra, which marks a seller
            // payment.
            intent.putExtra("payType","seller");
            startActivityForResult(intent,3);
            return;
        }
        // Any text beginning with http, including https, is passed unchanged as the url extra.
        if (s.startsWith("http") || s.startsWith("https")) {
            Intent intent = new Intent(ErweimaActivity.this, Web3Activity.class);
            intent.putExtra("url", s);
            startActivity(intent);
        } else {
            AppUtils.showToast(this, "识别信息错误");
        }

        // Reached after both the web branch and the unrecognized branch, so the scanner closes
        // even when the code was invalid.
        finish();
    }

    /**
     * Brightness changes are ignored.
     */
    @Override
    public void onCameraAmbientBrightnessChanged(boolean b) {

    }

    /**
     * 播放完成后释放播放器
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Releases the player held in the field, not the callback argument.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
        }
    }

    /**
     * 播放出错时释放播放器
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        // Returning false makes MediaPlayer also call onCompletion. Because the field was nulled
        // above, that second call skips the release.
        return false;
    }

    /**
     * 付款页面返回后结束扫描页面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the request or result code, this screen reports result code 3 with an empty
        // intent and closes.
        setResult(3,new Intent());
        finish();
    }

    /**
     * 权限申请结果回调，获得相机权限后重新启动预览
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to its own code 10 and checks CAMERA directly rather than reading
        // grantResults, so the preview restarts even if the other permissions were denied.
        if (requestCode == 10 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scannerView.startCamera();
            scannerView.startSpotAndShowRect();
        }
    }

    /**
     * 创建方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_erweima);

        /**
         * 沉浸式处理（修改状态栏颜色）
         **/
        AppUtils.setStatusBar(this,true,R.color.colorWhite);
        //内容延伸到状态栏下方、修改状态栏颜色为透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //防止系统栏隐藏时内容区域大小发生变化
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // On API 21 and later, content is laid out under a transparent status bar.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        flashlightOnText = (TextView) findViewById(R.id.tv_flashlight_on);
        flashlightOffText = (TextView) findViewById(R.id.tv_flashlight_off);
        scannerView = (ZXingView) findViewById(R.id.zxingview);
        // The delegate is set before onStart begins detection, so decode results reach this class.
        scannerView.setDelegate(this);

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ErweimaActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {

                // True when the user has already denied this permission; in that case the screen
                // closes instead of asking again.
                boolean isRemind = ActivityCompat.shouldShowRequestPermissionRationale(ErweimaActivity.this, permission);
                if (isRemind) {
                    AppUtils.showToast(ErweimaActivity.this, "您已禁止所需要权限，需要重新开启");
                    finish();
                } else {
                    //申请权限
                    ActivityCompat.requestPermissions(ErweimaActivity.this, permissions, 10);
                }
            }
        }
    }

    /**
     *点击事件
     * @param view
     */
    public void onclick(View view){
        // Any exception from the view handling is printed and swallowed.
        try {
            switch (view.getId()){
                //关闭返回事件
                case R.id.tv_return:
                    finish();
                    break;
                //手电筒已开启时点击
                case R.id.tv_flashlight_on:
                    // The "on" label is shown while the light is on. Clicking it swaps the two
                    // labels and turns the light off; the next case does the reverse.
                    flashlightOnText.setVisibility(View.INVISIBLE);
                    flashlightOffText.setVisibility(View.VISIBLE);
                    //关闭手电筒
                    scannerView.closeFlashlight();
                    break;
                //手电筒已关闭时点击
                case R.id.tv_flashlight_off:
                    flashlightOffText.setVisibility(View.INVISIBLE);
                    flashlightOnText.setVisibility(View.VISIBLE);
                    scannerView.openFlashlight();  // 打开手电筒
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
