/*
 * Shows a page of two images and a video whose URLs come from the user-info request. onCreate
 * shows a loading indicator and calls loadUserInfo. The HTTP callbacks store the URLs in fields
 * and post a status code (200, 401, 404 or 500) to the handler, which does all view work on the
 * main thread. On 200 the video URL goes through the proxy cache server, and loadVideoFrame grabs
 * a still on a worker thread that comes back as message 201. On 401 the login screen is opened for
 * a result, and onActivityResult decides whether to request again.
 */
package com.solraro.demo.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import com.bumptech.glide.Glide;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.json.JSONObject;

public class GuanyuWomenActivity extends AppCompatActivity {
	
	public String upperUrl;
	public String videoUrl;
	public String bottomUrl;
	public Handler handler;
	/**
	 * Null until the first 401. Because TextUtils.equals(token, null) is true only for a null
	 * token, any returning activity triggers a reload while the token is non-null, even if no 401
	 * has happened.
	 */
	private String expiredToken;
	
	public JCVideoPlayerStandard videoPlayer;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guanyu_women);
		AppUtils.setStatusBar(this, true, R.color.colorWhite);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		
		ImageView upperBg = findViewById(R.id.iv_up);
		ImageView bottomBg = findViewById(R.id.iv_down);
		videoPlayer = findViewById(R.id.vv_video);
		
		// Created on the main thread in onCreate, so it is bound to the main looper. Background
		// threads and HTTP callbacks reach the UI only through it.
		handler = new Handler() {
			@Override
			public void handleMessage(@NonNull Message msg) {
				try{
					// Runs for every message, including 201, so the indicator from onCreate or a
					// reload is closed by the first reply of any kind.
					AppUtils.hideLoading();
					switch(msg.what){
						case 200:
							Glide.with(GuanyuWomenActivity.this).load(upperUrl).into(upperBg);
							Glide.with(GuanyuWomenActivity.this).load(bottomUrl).into(bottomBg);
							
							// Assigned here, not in onCreate, so proxyServer stays null until the
							// first successful response.
							proxyServer = MyApplication.getProxyCacheServer(GuanyuWomenActivity.this);
							String proxyUrl = proxyServer.getProxyUrl(videoUrl);
							// The frame is read from the proxied URL, the same source the player
							// uses, not from the raw videoUrl.
							loadVideoFrame(proxyUrl);
							
							videoPlayer.setUp(proxyUrl, 0, "");
							videoPlayer.setVisibility(View.VISIBLE);
							break;
						case 201:
							// first frame of the video, grabbed in the background
							videoPlayer.thumbImageView.setImageBitmap((Bitmap) msg.obj);
							break;
						case 401:
							AppUtils.showToast(GuanyuWomenActivity.this, "\u767b\u5f55\u4fe1\u606f\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
							Intent intent = new Intent(GuanyuWomenActivity.this, LoginActivity.class);
							// Request code 2; onActivityResult reloads only when the token has
							// changed since this point.
							expiredToken = AppUtils.token;
							startActivityForResult(intent, 2);
							break;
						case 404:
						case 500:
							// For 404 and 500 the text is either the server's "message" field or
							// the fixed fallback set in loadUserInfo.
							AppUtils.showToast(GuanyuWomenActivity.this, msg.obj.toString());
							break;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		AppUtils.showLoading(this);
		loadUserInfo();
	}
	
	public HttpProxyCacheServer proxyServer;
	public final void loadVideoFrame(String videoUrl){
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				try {
					mmr.setDataSource(videoUrl.replace("file://", ""));
					Bitmap bitmap = mmr.getFrameAtTime(0);
					Message message = Message.obtain();
					message.what = 201;
					message.obj = bitmap;
					// The bitmap is handed to the main thread because the thumbnail view cannot be
					// touched from this worker thread.
					handler.sendMessage(message);
				}catch (Exception e){
					e.printStackTrace();
				}finally {
					try {
						// Frees the retriever whether or not a frame was read; its own failure is
						// only logged.
						mmr.release();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	public final void loadUserInfo(){
		// Sends the current global token as a header, so a reload after login picks up the new
		// value.
		AsyncHttpClient client = HttpHelper.createClient();
		client.addHeader("token", AppUtils.token);
		client.get("https://app.backend.example/api/user/info", null, new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String errRes, Throwable e) {
				super.onFailure(statusCode, headers, errRes, e);
				Message message = Message.obtain();
				message.what = 404;
				message.obj = "\u7528\u6237\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
				handler.sendMessage(message);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errRes) {
				super.onFailure(statusCode, headers, e, errRes);
				Message message = Message.obtain();
				message.what = 404;
				message.obj = "\u7528\u6237\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
				handler.sendMessage(message);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				try{
					// The body's "code" field chooses the case, not the HTTP status; for example
					// an HTTP 200 carrying code 401 goes to login.
					if(res.optInt("code") == 200){
						
						// If "data" is missing, data is null and the next line throws, which the
						// catch turns into a 500 with the fixed text. Missing URL keys become
						// empty strings.
						JSONObject data = res.optJSONObject("data");
						upperUrl = data.optString("aboutUsUpperUrl");
						videoUrl = data.optString("vcrUrl");
						bottomUrl = data.optString("aboutUsBottomUrl");
						
						Message message = Message.obtain();
						message.what = 200;
						handler.sendMessage(message);
					}else if(res.optInt("code") == 401){
						
						String msg = res.optString("message");
						Message message = Message.obtain();
						message.what = 401;
						message.obj = msg;
						handler.sendMessage(message);
					}else{
						
						String msg = res.optString("message");
						Message message = Message.obtain();
						message.what = 500;
						message.obj = msg;
						handler.sendMessage(message);
					}
				}catch(Exception e){
					Message message = Message.obtain();
					message.what = 500;
					message.obj = "\u7528\u6237\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
					handler.sendMessage(message);
					e.printStackTrace();
				}
			}
		});
	}
	
	public void onclick(View v){
		try{
			switch(v.getId()){
				case R.id.tv_return:
					// Replaces the player's source with an empty URL before the activity closes.
					videoPlayer.setUp("", 0, "");
					finish();
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after any returning activity; the user info is requested again unless the token is
		// still the one that was rejected.
		if(!TextUtils.equals(AppUtils.token, expiredToken)){
			loadUserInfo();
		}
	}
}
