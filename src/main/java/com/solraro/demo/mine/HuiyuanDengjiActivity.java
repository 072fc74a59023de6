/*
 * Shows member levels as a table: a bold header row followed by one row per level, each with a
 * name and a points value. onCreate wires the list, hides the scroll view and calls autoRefresh.
 * That starts the refresh listener, which goes through the static refresh method into
 * loadRankList. The HTTP callback rebuilds the shared levels list and posts a status code to the
 * handler. On 200 the handler redraws the adapter and reveals the page; on other codes it shows a
 * toast or opens login. Pull-to-refresh repeats the same path, and the list is fully replaced each
 * time.
 */
package com.solraro.demo.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.entity.KeyValue;

import app.net.http.support.HttpHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuiyuanDengjiActivity extends AppCompatActivity {
	
	/**
	 * Shared between the HTTP callback that fills it and the adapter that reads it. Index 0 here
	 * is list row 1, because row 0 is the header.
	 */
	public ArrayList<KeyValue> levels = new ArrayList<>();
	public Handler handler;
	public RecyclerView recyclerView;
	public RefreshLayout refreshLayout;
	private ArrayList<KeyValue> giftList = new ArrayList<>();
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huiyuan_dengji);
		AppUtils.setStatusBar(this, true, R.color.colorWhite);
		
		recyclerView = findViewById(R.id.rv_recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		LevelAdapter levelAdapter = new LevelAdapter();
		recyclerView.setAdapter(levelAdapter);
		
		final NestedScrollView scrollView = findViewById(R.id.ns_scrollview);
		// Stays invisible until the first 200 reply, so a first load that fails leaves the page
		// blank except for the refresh layout.
		scrollView.setVisibility(View.INVISIBLE);
		refreshLayout = findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				HuiyuanDengjiActivity.refresh(HuiyuanDengjiActivity.this);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				HuiyuanDengjiActivity.refresh(HuiyuanDengjiActivity.this);
			}
		});
		// Load-more is turned off, so in practice only pull-to-refresh and autoRefresh reach
		// loadRankList.
		refreshLayout.setEnableLoadMore(false);
		
		handler = new Handler(){
			@Override
			public void handleMessage(@NonNull Message msg) {
				try{
					switch(msg.what){
						case 200:
							// Both states are closed, since the request may have been started by
							// either a refresh or a load-more.
							refreshLayout.finishRefresh(true);
							refreshLayout.finishLoadMore(true);
							levelAdapter.notifyDataSetChanged();
							scrollView.setVisibility(View.VISIBLE);
							break;
						case 401:
							AppUtils.showToast(HuiyuanDengjiActivity.this, "\u767b\u5f55\u4fe1\u606f\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
							refreshLayout.finishRefresh(false);
							refreshLayout.finishLoadMore(false);
							Intent intent = new Intent(HuiyuanDengjiActivity.this, LoginActivity.class);
							// Started without a result code, so nothing here reloads after login;
							// the user must pull to refresh.
							startActivity(intent);
							break;
						case 404:
						case 500:
							refreshLayout.finishRefresh(false);
							refreshLayout.finishLoadMore(false);
							AppUtils.showToast(HuiyuanDengjiActivity.this, msg.obj.toString());
							break;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		// Enters the refreshing state, which calls the onRefresh listener above and so makes the
		// first request.
		refreshLayout.autoRefresh();
	}
	
	/**
	 * Just forwards to the given activity's loadRankList.
	 */
	public static void refresh(HuiyuanDengjiActivity UI){
		UI.loadRankList();
	}
	
	public final void loadRankList(){
		AsyncHttpClient client = new AsyncHttpClient();
		// Each call builds a new client and sends the current global token as a header.
		client.addHeader("token", AppUtils.token);
		client.get("https://app.backend.example/api/user/score/rank", null, new JsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String errRes, Throwable e) {
				super.onFailure(statusCode, headers, errRes, e);
				Message message = Message.obtain();
				message.what = 404;
				message.obj = "\u54ce\u5440\uff0c\u8bf7\u6c42\u8d85\u65f6\u5566\uff0c\u7a0d\u540e\u518d\u8bd5\u8bd5\u5427";
				handler.sendMessage(message);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errRes) {
				super.onFailure(statusCode, headers, e, errRes);
				Message message = Message.obtain();
				message.what = 404;
				message.obj = "\u54ce\u5440\uff0c\u8bf7\u6c42\u8d85\u65f6\u5566\uff0c\u7a0d\u540e\u518d\u8bd5\u8bd5\u5427";
				handler.sendMessage(message);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				try{
					// The body's "code" field picks the branch: 200 fills the list, 401 goes to
					// login, and any other value shows the server's message.
					if(res.optInt("code") == 200){
						
						// Cleared first so each refresh replaces the rows instead of appending to
						// them.
						levels.clear();
						JSONArray data = res.optJSONArray("data");
						// A missing or non-array "data" leaves the list empty, so the table shows
						// only its header row.
						if(data != null){
							for(int i=0; i<data.length(); i++){
								JSONObject level = data.optJSONObject(i);
								String name = level.optString("name");
								String discount = level.optString("discount");
								String value = level.optString("value");
								
								KeyValue keyValue = new KeyValue();
								keyValue.key = name;
								// Only name and value are stored, as key and value. If "value" is
								// missing it becomes an empty string.
								keyValue.value = value;
								levels.add(keyValue);
							}
						}
						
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
					message.obj = "\u54ce\u5440\uff0c\u8bf7\u6c42\u8d85\u65f6\u5566\uff0c\u7a0d\u540e\u518d\u8bd5\u8bd5\u5427";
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
					finish();
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * An inner, non-static class, so it reads the outer levels list and the activity's
	 * getResources directly.
	 */
	public class LevelAdapter extends RecyclerView.Adapter<HuiyuanDengjiActivity.LevelAdapter.LevelViewHolder>{
		
		@NonNull
		@Override
		public LevelAdapter.LevelViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			View view = HttpHelper.inflate(viewGroup, R.layout.item_huiyuan_dengji, viewGroup, false);
			return new LevelViewHolder(view);
		}
		
		public class LevelViewHolder extends RecyclerView.ViewHolder{
			public TextView levelText;
			public TextView pointsText;
			public ConstraintLayout itemLayout;
			public LevelViewHolder(@NonNull View view) {
				super(view);
				levelText = view.findViewById(R.id.tv_level);
				pointsText = view.findViewById(R.id.tv_leijijifen);
				itemLayout = view.findViewById(R.id.cl_item);
			}
		}
		
		@Override
		public void onBindViewHolder(@NonNull LevelAdapter.LevelViewHolder levelViewHolder, int i) {
			// Stripes by list position. Row 0 (header) is white, row 1 (the first level) is the
			// darker colour, row 2 is white, and so on.
			if(i % 2 != 0){
				levelViewHolder.itemLayout.setBackgroundColor(getResources().getColor(R.color.colorBlack17));
			}else{
				levelViewHolder.itemLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
			}
			
			// row 0 is the header
			if(i == 0){
				levelViewHolder.levelText.setText("\u7b49\u7ea7");
				levelViewHolder.pointsText.setText("\u7d2f\u8ba1\u79ef\u5206");
				levelViewHolder.levelText.setTypeface(Typeface.DEFAULT_BOLD);
				levelViewHolder.pointsText.setTypeface(Typeface.DEFAULT_BOLD);
			}else{
				// Shifts by one for the header; for example position 1 shows levels[0] and
				// position 3 shows levels[2].
				levelViewHolder.levelText.setText(levels.get(i - 1).key);
				levelViewHolder.pointsText.setText(levels.get(i - 1).value);
			}
		}
		
		@Override
		public int getItemCount() {
			// One extra row for the header, so an empty list still reports 1 item.
			return levels.size() + 1;
		}
	}
}
