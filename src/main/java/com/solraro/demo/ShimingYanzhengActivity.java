/*
 * Fetches user info and shows the userName and idCard fields in two text views. onCreate builds
 * the screen, then sends a GET with AppUtils.token in its header and passes the activity to
 * UserInfoCallback. Replies arrive as Messages on the public handler, which calls hideLoading and
 * then acts on msg.what. The 200 case only copies userName and idCard into the views, so whatever
 * sends 200 must set those fields first.
 */
package com.solraro.demo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;

import app.support.UserInfoCallback;

public class ShimingYanzhengActivity extends AppCompatActivity
{
	/**
	 * Public so code outside this class can post replies to it. Its switch reads userName and
	 * idCard as they stand when the message is handled, not when it was sent.
	 */
	public Handler handler;
	public String userName;
	public String idCard;
	
	/**
	 * 实名验证界面
	 * */
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shiming_yanzheng);
		
		AppUtils.setStatusBar(this, true, R.color.colorWhite);
		// From API 21 the layout extends under a transparent status bar, so content is drawn
		// behind it.
		if(Build.VERSION.SDK_INT >= 21)
		{
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		
		Intent intent = getIntent();
		String realName = intent.getStringExtra("realName");
		
		// 姓名
		TextView tv_name = findViewById(R.id.tv_name);
		// 身份证号
		TextView tv_idcard = findViewById(R.id.tv_idcard);
		TextView tv_finish = findViewById(R.id.tv_finish);
		// TextUtils.isEmpty covers both a missing and an empty realName extra; in either case the
		// finish view is shown, otherwise it is removed from layout.
		if(TextUtils.isEmpty(realName))
		{
		    tv_finish.setVisibility(View.VISIBLE);
		}
		else
		{
		    tv_finish.setVisibility(View.GONE);
		}
		
		handler = new Handler()
		{
		    @Override
		    public void handleMessage(Message msg)
		    {
		        try
		        {
		            AppUtils.hideLoading();
		            
		            // Codes other than 200, 500, 401 and 404 do nothing beyond the hideLoading
		            // call above. A null msg.obj for 500 or 404 throws inside the try and is only
		            // printed, so no toast appears.
		            switch (msg.what)
		            {
		                case 200:
		                    tv_name.setText(userName);
		                    tv_idcard.setText(idCard);
		                    break;
		                case 500:
		                    AppUtils.showToast(ShimingYanzhengActivity.this, msg.obj.toString());
		                    break;
		                case 401:
		                    AppUtils.showToast(ShimingYanzhengActivity.this, "登录信息已失效，请重新登录");
		                    Intent home = new Intent(ShimingYanzhengActivity.this, LoginActivity.class);
		                    startActivity(home);
		                    break;
		                case 404:
		                    AppUtils.showToast(ShimingYanzhengActivity.this, msg.obj.toString());
		                    break;
		            }
		        }
		        catch (Exception e)
		        {
		            e.printStackTrace();
		        }
		    }
		};
		
		// initLoading runs before showLoading and the request. The handler's hideLoading runs on
		// every reply, whatever its code.
		AppUtils.initLoading(this);
		// 发起请求更新用户信息
		try
		{
		    AppUtils.showLoading();
		    
		    AsyncHttpClient client = new AsyncHttpClient();
            // The token header is AppUtils.token as it stands now, and no request parameters are
            // passed.
            client.addHeader("token", AppUtils.token);
            client.get("https://service.example/api/user/user", null, new UserInfoCallback(this));
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
	}
	
	public void onclick(View v)
	{
		try
		{
			// Both the finish and return views close the activity. Clicks from any other view id
			// are ignored.
			switch (v.getId())
			{
				case R.id.tv_finish:
				case R.id.tv_return:
					finish();
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
