/*
 * Shows the details of one seller's application, fetched by seller id. onCreate reads the sellerId
 * extra and builds a main-thread Handler that owns every view update. It then issues a GET
 * carrying the stored token and hands the response to ShopReviewResponseHandler, which is given
 * the activity itself. The handler reacts to Message codes: 200 fills the views from the public
 * fields, 401 opens the login screen, and 404 and 500 toast the text carried in obj.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import app.callbacks.ShopReviewResponseHandler;

import com.bumptech.glide.Glide;

public class ShangjiaShenheActivity extends AppCompatActivity {


	/**
	 * Read from the launching Intent; if the extra is absent it is null, and string concatenation
	 * then puts the text null into the request path.
	 */
	public String sellerId;
	public Handler handler;
	/**
	 * 负责人
	 */
	public String personName;
	/**
	 * 经营者名称
	 */
	public String companyName;
	/**
	 * 经营地址
	 */
	public String businessAddress;
	/**
	 * Of the activity's fields, only sellerId is assigned in this class; the 200 case reads the
	 * rest, so they must be set before a 200 message is handled.
	 */
	public String address;
	/**
	 * 联系电话
	 */
	public String phone;
	/**
	 * 商家邮箱
	 */
	public String email;
	public String startTime;
	public String endTime;
	public String bankName;
	public String accountNumber;
	public String imageUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangjia_shenhe);
		AppUtils.setStatusBar(this, true, R.color.colorWhite);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//透明状态栏
			View decorView = getWindow().getDecorView();
			// Lets the layout extend under the status bar with stable insets; together with the
			// transparent colour below, content shows through the bar.
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		sellerId = getIntent().getStringExtra("sellerId");

		TextView tvPerson = findViewById(R.id.tv_person);
		TextView tvName = findViewById(R.id.tv_name);
		TextView tvYingyedizhi = findViewById(R.id.tv_yingyedizhi);
		TextView tvDizhi = findViewById(R.id.tv_dizhi);
		TextView tvDianhua = findViewById(R.id.tv_dianhua);
		TextView tvYouxiang = findViewById(R.id.tv_youxiang);
		TextView tvKaishishijian = findViewById(R.id.tv_kaishishijian);
		TextView tvJieshushijian = findViewById(R.id.tv_jieshushijian);
		TextView tvKaihuhang = findViewById(R.id.tv_kaihuhang);
		TextView tvZhanghao = findViewById(R.id.tv_zhanghao);
		ImageView ivImg = findViewById(R.id.iv_img);

		// Built in onCreate on the main thread, so the no-argument constructor binds it to the
		// main looper and handleMessage may touch the captured view locals.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {

					// Runs for every code, closing the loading indicator shown before the request.
					AppUtils.hideLoading();
					switch (msg.what) {
						case 200:
							tvPerson.setText(personName);
							tvName.setText(companyName);
							tvYingyedizhi.setText(businessAddress);
							tvDizhi.setText(address);
							tvYouxiang.setText(email);
							tvDianhua.setText(phone);
							tvKaishishijian.setText(startTime);
							tvJieshushijian.setText(endTime);
							tvKaihuhang.setText(bankName);
							// Groups the account number in fours by putting a space before each
							// index that is a nonzero multiple of 4, so 1234567890 becomes 1234
							// 5678 90. accountNumber must be non-null; otherwise the exception
							// jumps to the catch below and the image load is skipped.
							char[] chars = accountNumber.toCharArray();
							String num = "";
							for (int i = 0; i < chars.length; i++) {
								if (i % 4 == 0 && i != 0) {
									num = num + " " + chars[i];
								} else {
									num = num + "" + chars[i];
								}
							}
							tvZhanghao.setText(num);
							Glide.with(ShangjiaShenheActivity.this).load(imageUrl).into(ivImg);
							break;
						case 401:
							AppUtils.showToast(ShangjiaShenheActivity.this, "登录信息已失效，请重新登录");
							// Opens the login screen without finishing this one.
							Intent intent3 = new Intent(ShangjiaShenheActivity.this, LoginActivity.class);
							startActivity(intent3);
							break;
						case 404:
						case 500:
							// msg.obj must be non-null; otherwise toString throws, the catch only
							// logs it, and no toast appears.
							AppUtils.showToast(ShangjiaShenheActivity.this, msg.obj.toString());
							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		AppUtils.initLoading(this);
		try {
			AppUtils.showLoading();
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("token", AppUtils.token);
			RequestParams params = new RequestParams();
			String url = "https://app.merchant.example/api/seller/applyResult/" + sellerId;
			client.get(url, params, new ShopReviewResponseHandler(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only tv_return is handled: it opens ShangjiaRuzhu2Activity and finishes this screen, so Back
	 * does not return here.
	 */
	public void onclick(View v) {
		try {
			switch (v.getId()) {
				case R.id.tv_return:
					Intent intent = new Intent(this, ShangjiaRuzhu2Activity.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
