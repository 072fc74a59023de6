/*
 * Shows the user's coupon list, paged from a coupon endpoint, in a RecyclerView inside a
 * pull-to-refresh layout. A pull-down (or the automatic refresh started in onCreate) resets paging
 * and calls loadCoupons; pulling up calls it again with the next page. The HTTP callbacks fill or
 * extend the shared coupons list, update the paging state, then post a coded Message to
 * messageHandler. The handler closes the refresh or load-more spinner, toggles the empty-state
 * view, notifies the adapter and, on an expired login, opens the login screen. The adapter binds
 * coupons straight from that list.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.callbacks.YishiyongCardsFirstHomeClickListener;
import app.callbacks.YishiyongCardsSecondHomeClickListener;
import app.entity.CouponInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The coupons list, the paging fields and messageHandler are shared by the refresh listeners, the
 * HTTP callbacks and the adapter.
 */
public class YishiyongCardsActivity extends AppCompatActivity {
	public Handler messageHandler;
	public RecyclerView recyclerView;
	public NestedScrollView scrollView;
	public RefreshLayout refreshLayout;
	/**
	 * Sent as the status query parameter on every request; nothing in this class assigns it after
	 * this.
	 */
	public int status = 1;
	/**
	 * Page number the next request asks for. It is reset to 1 by a pull-down refresh or when the
	 * server reports no further page, and raised by one after a page that has a successor.
	 */
	public int page = 1;
	public int pageSize = 20;
	/**
	 * Also decides whether a response replaces or extends the list: false means the next response
	 * clears coupons first, true means it appends.
	 */
	public Boolean hasNextPage = false;
	/**
	 * The loader's callback writes to this list and the adapter reads it directly, so the adapter
	 * only shows changes after the 200 message calls notifyDataSetChanged.
	 */
	public ArrayList<CouponInfo> coupons = new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yishiyong_cards);
		AppUtils.setStatusBar(this,true, R.color.colorWhite);
		LinearLayout ll_no_data = findViewById(R.id.ll_no_data);
		recyclerView = findViewById(R.id.rv_recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		// 适配器
		CouponAdapter couponAdapter = new CouponAdapter();
		recyclerView.setAdapter(couponAdapter);
		scrollView = findViewById(R.id.ns_scrollview);
		// Kept invisible until the first successful response, so an empty layout never shows
		// before data arrives.
		scrollView.setVisibility(View.INVISIBLE);

		refreshLayout = findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Clearing hasNextPage makes the next response clear the list instead of
				// appending, and page 1 restarts paging.
				page = 1;
				hasNextPage = false;
				loadCoupons();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// Asks for the current value of page, which the previous response has already
				// advanced.
				loadCoupons();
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
							// Both finish calls are made because either a refresh or a load-more
							// may have started this request.
							refreshLayout.finishRefresh(true);
							refreshLayout.finishLoadMore(true);
							// 判断优惠券资源
							if (coupons.size() > 0) {
								ll_no_data.setVisibility(View.GONE);
							} else {
								ll_no_data.setVisibility(View.VISIBLE);
							}
							// 更新数据
							couponAdapter.notifyDataSetChanged();
							// 显示页面
							scrollView.setVisibility(View.VISIBLE);
							break;
						// 报错
						case 404:
							refreshLayout.finishRefresh(false);
							refreshLayout.finishLoadMore(false);
							AppUtils.showToast(YishiyongCardsActivity.this, msg.obj.toString());
							break;
						// 登录失效
						case 401:
							AppUtils.showToast(YishiyongCardsActivity.this, "登录信息已失效，请重新登录");
							refreshLayout.finishRefresh(false);
							refreshLayout.finishLoadMore(false);
							// 跳转登录页面
							Intent intent = new Intent(YishiyongCardsActivity.this, LoginActivity.class);
							startActivity(intent);
							break;
						// 异常
						case 500:
							refreshLayout.finishRefresh(false);
							refreshLayout.finishLoadMore(false);
							AppUtils.showToast(YishiyongCardsActivity.this, msg.obj.toString());
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Starts the first load by firing onRefresh. It has to come after messageHandler is
		// assigned, because every response path posts to it.
		refreshLayout.autoRefresh();
	}

	/**
	 * 加载优惠券
	 */
	public final void loadCoupons() {
		// A new client is built for each request, carrying the stored token as a header.
		AsyncHttpClient client = new AsyncHttpClient();
		// 设置token
		client.addHeader("token", AppUtils.token);
		RequestParams params = new RequestParams();
		params.add("status", String.valueOf(status));
		params.add("page", String.valueOf(page));
		params.add("pageSize", String.valueOf(pageSize));
		client.get("https://api.service.example/api/coupon/user", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
					//成功获取优惠券数据
					if (response.optInt("code") == 200) {
						JSONObject data = response.optJSONObject("data");
						// If data is missing, the next call on it throws; the catch below turns
						// that into a 500 message.
						JSONArray jsonArray = data.optJSONArray("list");
						// 刷新操作
						if (!hasNextPage) {
							coupons.clear();
						}
						if(jsonArray!=null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.optJSONObject(i);
								// The mapping is by JSON key: title holds startTime, note holds
								// endTime and expireTime holds the status value, and the adapter
								// reads them with those meanings.
								CouponInfo couponInfo = new CouponInfo();
								couponInfo.couponId = jsonObject.optLong("id");
								couponInfo.prefix = jsonObject.optString("name");
								couponInfo.remark = jsonObject.optString("remark");
								couponInfo.amount = jsonObject.optString("value");
								couponInfo.title = jsonObject.optString("startTime");
								couponInfo.note = jsonObject.optString("endTime");
								couponInfo.expireTime = jsonObject.optLong("status");
								couponInfo.type = jsonObject.optLong("type");
								coupons.add(couponInfo);
							}
						}
						// A missing hasNextPage key reads as false.
						hasNextPage = data.optBoolean("hasNextPage");
						// 判断是否有下一页
						if (hasNextPage){
							page += 1;
							// 加入加载更多操作
							refreshLayout.setEnableLoadMore(true);
						}else{
							page = 1;
							// 禁用加载更多
							refreshLayout.setEnableLoadMore(false);
						}
						// 刷新UI
						message = Message.obtain();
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
					// Exactly one message is sent per parsed response.
					messageHandler.sendMessage(message);
				} catch (Exception e){
					// A parse error is shown with the same text as a timeout but under code 500.
					Message message = Message.obtain();
					message.what = 500;
					message.obj = "哎呀，请求超时啦，稍后再试试吧";
					messageHandler.sendMessage(message);
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Message message = Message.obtain();
				message.what = 404;
				message.obj = "哎呀，请求超时啦，稍后再试试吧";
				messageHandler.sendMessage(message);

			}
		});
	}

	/**
	 * 返回按钮处理
	 */
	public void onclick(View view) {
		try {
			// Only tv_return is handled; any other view id does nothing.
			switch (view.getId()){
				case R.id.tv_return:
					finish();
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Binds each entry of the activity's coupons list to an item_cards row; the item count follows
	 * the list size.
	 */
	public class CouponAdapter extends RecyclerView.Adapter {
		/**
		 * The outer activity.
		 */
		public YishiyongCardsActivity activity = YishiyongCardsActivity.this;
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cards, parent,false);
			return new CouponViewHolder(inflate);
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			// The only holder type made by onCreateViewHolder is CouponViewHolder, so this cast
			// holds.
			CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
			CouponInfo couponInfo = coupons.get(position);
			//title
			couponViewHolder.titleView.setText(couponInfo.prefix);
			//note
			couponViewHolder.noteView.setText(couponInfo.remark);
			//时间
			couponViewHolder.limitDateView.setText(new StringBuilder().append("限").append(couponInfo.title).append("至").append(couponInfo.note).append("使用").toString());
			// 状态
			if(couponInfo.expireTime == 0){
				//显示
				couponViewHolder.useView.setVisibility(View.VISIBLE);
				// A status value of 0 shows the use button and hides the expired marker.
				couponViewHolder.expiredView.setVisibility(View.INVISIBLE);
				// Type 3 gets the first click listener and every other type the second; both
				// receive this adapter.
				if(couponInfo.type == 3){
					couponViewHolder.useView.setOnClickListener(new YishiyongCardsFirstHomeClickListener(this));
				}else{
					couponViewHolder.useView.setOnClickListener(new YishiyongCardsSecondHomeClickListener(this));
				}
			}else{
				// Status 1 hides the expired marker and any other nonzero status shows it; the use
				// button is hidden for every nonzero status.
				if(couponInfo.expireTime == 1){
					couponViewHolder.expiredView.setVisibility(View.INVISIBLE);
				}else{
					couponViewHolder.expiredView.setVisibility(View.VISIBLE);
				}
				// 隐藏
				couponViewHolder.useView.setVisibility(View.INVISIBLE);
			}
			//数字
			couponViewHolder.numberView.setText(couponInfo.amount);
			//单位
			if(couponInfo.type == 2){
				// Type 2 shows the percent unit and any other type shows the currency unit. Both
				// branches set both views because recycled rows keep the visibility of the coupon
				// they showed before.
				couponViewHolder.percentView.setVisibility(View.VISIBLE);
				couponViewHolder.rmbView.setVisibility(View.GONE);
			}else{
				couponViewHolder.percentView.setVisibility(View.GONE);
				couponViewHolder.rmbView.setVisibility(View.VISIBLE);
			}

		}
		@Override
		public int getItemCount() {
			return coupons.size();
		}
		/**
		 * Looks up the row's text views once per inflated item, so binding does not search the
		 * view tree again.
		 */
		public class CouponViewHolder extends RecyclerView.ViewHolder {
			public TextView titleView;
			public TextView noteView;
			public TextView limitDateView;
			public TextView numberView;
			public TextView rmbView;
			public TextView percentView;
			public TextView useView;
			public TextView expiredView;
			public CouponViewHolder(View itemView) {
				super(itemView);
				titleView = itemView.findViewById(R.id.tv_title);
				noteView = itemView.findViewById(R.id.tv_note);
				limitDateView = itemView.findViewById(R.id.tv_limitdate);
				numberView = itemView.findViewById(R.id.tv_number);
				rmbView = itemView.findViewById(R.id.tv_rmb);
				percentView = itemView.findViewById(R.id.tv_percent);
				useView = itemView.findViewById(R.id.tv_qushiyong);
				expiredView = itemView.findViewById(R.id.tv_yishixiao);
			}
		}
	}
}
