/*
 * Sets up process-wide libraries and shared state for the app. The static block registers default
 * header and footer creators for every SmartRefreshLayout when the class loads. attachBaseContext
 * installs MultiDex, and onCreate then initialises push, MobSDK, AppContext and the map SDK.
 * mainTab is a plain field that screens write through the Application instance, and
 * getProxyCacheServer hands out one lazily built video cache server per application instance.
 */
package com.solraro.demo;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.danikula.videocache.HttpProxyCacheServer;
import com.mob.MobSDK;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import app.support.AppContext;

/**
 * 程序Application
 */
public class MyApplication extends Application {
    /**
     * LoginActivity sets this to 0 before it returns to HomeActivity.
     */
    public int mainTab =0;

    static {
        //设置全局默认配置
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Every default header first colours its refresh layout with colorBlue4 and white,
                // then returns a classic header.
                layout.setPrimaryColorsId(R.color.colorBlue4, android.R.color.white);
                return new ClassicsHeader(context);
            }
        });
        //设置全局默认配置
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // Every default footer is a classic footer with its drawable size set to 20.
                return new ClassicsFooter(context).setDrawableSize(20.0F);
            }
        });

    }


    @Override
    public void onCreate() {
        Log.d("JIGUANG-Example", "[MyApplication] onCreate");
        super.onCreate();
        // setDebugMode is called before init so the setting is already in place during
        // initialisation.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        MobSDK.init(this);
        AppContext.init(this);
        // 在使用 SDK 各组间之前初始化 context 信息
        SDKInitializer.initialize(this);
        // 设置百度地图坐标类型为BD09LL
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    // 安装MultiDex
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing in attachBaseContext, which runs before onCreate, makes classes in secondary
        // dex files loadable before any of the library setup runs.
        MultiDex.install(this);
    }

    //缓存服务
    public HttpProxyCacheServer proxyCacheServer;

    public static HttpProxyCacheServer getProxyCacheServer(Context context) {
        // Any Context can be passed because it is resolved to the application context, which must
        // be this class for the cast to work.
        MyApplication app = (MyApplication) context.getApplicationContext();
        // The server is built on the first call and stored, and later calls return that same
        // instance.
        return app.proxyCacheServer == null ? (app.proxyCacheServer = app.createProxyCacheServer()) : app.proxyCacheServer;
    }

    public final HttpProxyCacheServer createProxyCacheServer() {
        return new HttpProxyCacheServer(this);
    }
}
