/*
 * Splash screen that asks for runtime permissions and then, after two seconds, opens HomeActivity
 * and closes itself. Control reaches enterHome in every case: when the permissions are already
 * granted, after the user answers, or below API 23. enterHome also starts logcat capture through
 * the shared LogManager instance. The delayed launch is posted on the handler field, and onDestroy
 * clears it, so a splash destroyed before the delay ends does not open the home screen.
 */
package com.solraro.demo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.support.LogManager;

public class StartActivity extends AppCompatActivity
{
	/*
    * 权限相关
	******************************************************/
	// 权限组
	public static String[] PERMISSIONS = new String[]{
			// 读取存储卡
			Manifest.permission.READ_EXTERNAL_STORAGE,
			// 存储卡
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			// 位置
			Manifest.permission.ACCESS_FINE_LOCATION,
			// 拍照
			Manifest.permission.CAMERA,
			// 震动
			Manifest.permission.VIBRATE,
	};

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);

        // Below API 23 permissions are granted at install, so the splash goes straight to
        // enterHome.
        try
        {
            // 动态权限
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Four of the five PERMISSIONS entries are checked here. If any of these four is
                // missing, the whole array is requested with request code 1.
                int permission1 = StartActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission2 = StartActivity.this.checkSelfPermission(Manifest.permission.CAMERA);
                int permission3 = StartActivity.this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                int permission4 = StartActivity.this.checkSelfPermission(Manifest.permission.VIBRATE);
                if(permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED
                        || permission3 != PackageManager.PERMISSION_GRANTED || permission4 != PackageManager.PERMISSION_GRANTED)
                {
                    StartActivity.this.requestPermissions(PERMISSIONS, 1);
                }
                else
                {
                    enterHome();
                }
            }
            else
            {
                enterHome();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Moves on whatever the user chose; grantResults is not read, so a denied permission still
        // leads to the home screen.
        enterHome();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy()
    {
        // Drops the pending launch so it cannot start HomeActivity after this activity is gone.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void enterHome()
    {
        // The handler is created lazily on the calling thread, which is the main thread in both
        // callers. The delayed Runnable therefore runs on the UI looper.
        try
        {
            // 延时进入首页
            if(handler == null)
                handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent home = new Intent(StartActivity.this, HomeActivity.class);
                    startActivity(home);
                    finish();
                }
            }, 2000);

            // 日志抓取
            if(LogManager.sInstance == null)
                LogManager.sInstance = new LogManager(this);
            // LogManager.sInstance and its logcatReader are each built only when null, the reader
            // from this process id and LogManager.logDir. start() is then called on every
            // enterHome call.
            LogManager log = LogManager.sInstance;
            if(log.logcatReader == null)
                log.logcatReader = log.new LogcatReader(String.valueOf(log.pid), LogManager.logDir);
            log.logcatReader.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
