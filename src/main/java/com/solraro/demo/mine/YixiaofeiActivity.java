/*
 * Shows one hotel order's details, identified by the id extra of the launching Intent. loadOrder
 * fetches the order from the server, copies the fields of its data object into the activity's
 * String fields on the callback, then posts a coded Message. On code 200, messageHandler fills the
 * views from those fields and reveals the page; other codes stop the refresh spinner and show a
 * toast or open the login screen. The same fields feed onclick, which opens the hotel detail page,
 * a map at the order's coordinates, a dial dialog for the hotel phone, or the home screen.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.HomeActivity;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;
import com.solraro.demo.hotel.DituActivity;
import com.solraro.demo.hotel.JiudianXiangqingActivity;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONObject;

/**
 * All order data is kept in public String fields written by the HTTP callback and read later by
 * the handler and by onclick.
 */
public class YixiaofeiActivity extends AppCompatActivity {
	/**
	 * Order id used as the last path segment of the request URL.
	 */
	public String orderId;
	/**
	 * The fields from here down are filled by optString, so a key missing from the response yields
	 * an empty string instead of null.
	 */
	public String autoCancelTime;
	public String nowTime;
	public String costTotal;
	public String hotelId;
	public String hotelName;
	public String roomTypeName;
	public String image;
	public String count;
	public String startTime;
	public String leaveTime;
	public String longitude;
	public String latitude;
	public String hotelPhone;
	public String tenant;
	public String mobile;
	public String addTime;
	public String sn;
	public String payTypeIcon;
	public String payTypeName;
	public String tips;

	public SmartRefreshLayout refreshLayout;
	public Handler messageHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yixiaofei);
		AppUtils.setStatusBar(this,true, R.color.colorWhite);
		// Read once here; every later load requests this same order.
		orderId = getIntent().getStringExtra("id");
		TextView moneyView = findViewById(R.id.tv_money);
		TextView nameView = findViewById(R.id.tv_name);
		TextView titleView = findViewById(R.id.tv_title);
		TextView dateView = findViewById(R.id.tv_date);
		TextView guestView = findViewById(R.id.tv_ruzhuren);
		TextView phoneView = findViewById(R.id.tv_phone);
		TextView timeView = findViewById(R.id.tv_shijian);
		TextView orderView = findViewById(R.id.tv_dingdanhao);
		ImageView cardView = findViewById(R.id.iv_fangshi);
		TextView cardsView = findViewById(R.id.tv_fangshi);
		// Hidden until the first successful load so empty fields never show.
		NestedScrollView nestedScrollView = findViewById(R.id.ns_scrollview);
		// 隐藏主页
		nestedScrollView.setVisibility(View.INVISIBLE);
		//获取刷新上拉加载布局
		refreshLayout = findViewById(R.id.refreshLayout);

		// Both a pull-down and a pull-up reload the whole order, but load-more is disabled just
		// below, so in practice only the refresh path calls it.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				loadOrder();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				loadOrder();
			}
		});
		// 禁用加载更多
		refreshLayout.setEnableLoadMore(false);
		// 消息处理
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						// 成功获取数据
						case 200:
							refreshLayout.finishRefresh(true);
							refreshLayout.finishLoadMore(true);
							//数据填充
							moneyView.setText(costTotal);
							nameView.setText(hotelName);
							// Example: roomTypeName "Twin" and count "2" give the room name
							// followed by the count and a room unit in full-width parentheses.
							titleView.setText(new StringBuilder().append(roomTypeName).append("（").append(count).append("间）").toString());
							// Builds the stay line: formatted check-in date, a dash, formatted
							// check-out date, two spaces, then the daysBetween result with a night
							// suffix.
							dateView.setText(new StringBuilder().append(AppUtils.formatDate(startTime)).append(" — ").append(AppUtils.formatDate(leaveTime)).append("  ").append(AppUtils.daysBetween(startTime,leaveTime)).append("晚").toString());
							guestView.setText(tenant);
							phoneView.setText(mobile);
							timeView.setText(addTime);
							orderView.setText(sn);
							// Glide loads the payment icon URL into the image view asynchronously.
							Glide.with(YixiaofeiActivity.this).load(payTypeIcon).into(cardView);
							cardsView.setText(payTypeName);
							// 显示页面
							nestedScrollView.setVisibility(View.VISIBLE);
							break;
						// 报错
						case 404:
							refreshLayout.finishRefresh(false);
							refreshLayout.finishLoadMore(false);
							AppUtils.showToast(YixiaofeiActivity.this, msg.obj.toString());
							break;
						// 登录失效
						case 401:
							AppUtils.showToast(YixiaofeiActivity.this, "登录信息已失效，请重新登录");
							refreshLayout.finishRefresh(false);
							refreshLayout.finishLoadMore(false);
							// 跳转登录页面
							Intent intent = new Intent(YixiaofeiActivity.this, LoginActivity.class);
							startActivity(intent);
							break;
						// 异常
						case 500:
							refreshLayout.finishRefresh(false);
							refreshLayout.finishLoadMore(false);
							AppUtils.showToast(YixiaofeiActivity.this, msg.obj.toString());
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Fires onRefresh, which calls loadOrder; it comes after messageHandler is assigned
		// because every response path posts to it.
		refreshLayout.autoRefresh();
	}

	/**
	 * 加载订单
	 */
	public final void loadOrder() {
		// A new client per request, carrying the stored token as a header.
		AsyncHttpClient client = new AsyncHttpClient();
		// 设置token
		client.addHeader("token", AppUtils.token);
		// A plain GET with no query parameters; the order is chosen only by the id in the path.
		client.get(new StringBuilder().append("https://api.service.example/api/hotel/order/").append(orderId).toString(), null, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Used when the body is not valid JSON; reported as 404 with a fixed message.
				super.onFailure(statusCode, headers, responseString, throwable);
				Message message = Message.obtain();
				message.what = 404;
				message.obj = "哎呀，请求超时啦，稍后再试试吧";
				messageHandler.sendMessage(message);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Message message;
					//成功获取订单数据
					if (response.optInt("code") == 200) {
						// If data is absent, reading from it throws and the catch sends a 500
						// message.
						JSONObject jsonObject = response.optJSONObject("data");
						// 读取数据
						autoCancelTime = jsonObject.optString("autoCancelTime");
						nowTime = jsonObject.optString("nowTime");
						costTotal = jsonObject.optString("costTotal");
						hotelId = jsonObject.optString("hotelId");
						hotelName = jsonObject.optString("hotelName");
						roomTypeName = jsonObject.optString("roomtypeName");
						count= jsonObject.optString("count");
						startTime = jsonObject.optString("startTime");
						leaveTime = jsonObject.optString("leaveTime");
						longitude = jsonObject.optString("longitude");
						latitude = jsonObject.optString("latitude");
						hotelPhone = jsonObject.optString("hotelPhone");
						tenant = jsonObject.optString("tenant");
						mobile = jsonObject.optString("mobile");
						addTime = jsonObject.optString("addTime");
						sn = jsonObject.optString("sn");
						payTypeIcon = jsonObject.optString("payTypeIcon");
						payTypeName = jsonObject.optString("payTypeName");
						tips = jsonObject.optString("tips");
						image = jsonObject.optString("image");
						// 刷新UI
						message = Message.obtain();
						// The 200 message carries no payload; the handler reads the fields just
						// written.
						message.what = 200;
					} else if(response.optInt("code") == 401) {
						// 登录失效
						String msg = response.optString("message");
						// 消息提醒
						message = Message.obtain();
						message.what = 401;
						message.obj = msg;
					} else {
						String msg = response.optString("message");
						// 消息提醒
						message = Message.obtain();
						message.what = 500;
						message.obj = msg;
					}
					messageHandler.sendMessage(message);
				} catch (Exception e){
					// Parse errors reuse the timeout text but are sent under code 500.
					Message message = Message.obtain();
					message.what = 500;
					message.obj = "哎呀，请求超时啦，稍后再试试吧";
					messageHandler.sendMessage(message);
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Failure that did return a JSON body; handled the same way as the other failure
				// overload.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Message message = Message.obtain();
				message.what = 404;
				message.obj = "哎呀，请求超时啦，稍后再试试吧";
				messageHandler.sendMessage(message);

			}
		});
	}
	/**
	 * Dispatches on the clicked view's id; the fields it reads are only filled after a successful
	 * load, so clicks before that use nulls.
	 */
	public void onclick(View view) {
		try {
			switch (view.getId()){
				case R.id.tv_return:
					finish();
					break;
				case R.id.tv_shouye:
					// Opens the home screen, sets the application's mainTab to 0, then finishes
					// this screen.
					Intent intent6 = new Intent(this, HomeActivity.class);
					startActivity(intent6);
					((MyApplication)getApplication()).mainTab = 0;
					finish();
					break;
				case R.id.tv_chakan:
					/**
					 * 跳转到具体酒店详情页
					 */
					Intent intent1 = new Intent(this, JiudianXiangqingActivity.class);
					// The hotel id from the loaded order selects which hotel the detail page
					// shows; this screen is finished after starting it.
					intent1.putExtra("id", hotelId);
					startActivity(intent1);
					finish();
					break;
				// Same navigation as tv_chakan: hotel detail by hotelId, then this screen is
				// finished.
				case R.id.tv_yuding:
					/**
					 * 跳转到具体酒店详情页
					 */
					Intent intent2 = new Intent(this, JiudianXiangqingActivity.class);
					intent2.putExtra("id", hotelId);
					startActivity(intent2);
					finish();
					break;
				case R.id.tv_dizhi:
					/**
					 * 跳转到地图页面去查看具体位置
					 */
					Intent intent7 = new Intent(this, DituActivity.class);
					// 传入具体经纬度
					intent7.putExtra("longitude",longitude);
					// Coordinates are passed as the strings received from the server, not parsed
					// to numbers.
					intent7.putExtra("latitude",latitude);
					startActivity(intent7);
					break;
				case R.id.tv_dianhua:
					// Builds a call dialog from dialog_wode_kefu showing the hotel phone number.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					View dialog = View.inflate(this, R.layout.dialog_wode_kefu, null);
					//设置电话
					TextView numberView = dialog.findViewById(R.id.tv_phone);
					numberView.setText(hotelPhone);
					AlertDialog alertDialog = builder.create();
					// The custom view is set before show so it is in place when the dialog first
					// appears.
					alertDialog.setView(dialog);
					alertDialog.show();
					// These buttons live in the inflated dialog view, so they are looked up there
					// rather than on the activity.
					TextView cancelView = dialog.findViewById(R.id.tv_quxiao);
					TextView homeView = dialog.findViewById(R.id.tv_hujiao);
					cancelView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alertDialog.dismiss();
						}
					});
					homeView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// ACTION_DIAL opens the dialer with the number filled in; the user
							// still places the call.
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse(new StringBuilder().append("tel:").append(hotelPhone).toString()));
							startActivity(intent);
							alertDialog.dismiss();
						}
					});
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
