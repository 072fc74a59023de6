/*
 * Shows one hotel's detail page: header, stay dates, a paged room-type list, a sliding room-detail
 * panel, and share, phone, map, calendar and login dialogs. Opening the page starts a location
 * request whose callback loads the hotel header, while the refresh started at the end of onCreate
 * loads ratings and the first page of room types. Network callbacks store their results in the
 * activity's fields and post a numeric code to handler, which applies them to the views. startTime
 * and endTime, held as yyyy-MM-dd text, are shared by every request and by the calendar dialog. A
 * login screen opens when the token is empty or a 401 code arrives.
 */
package com.solraro.demo.hotel;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.haibin.calendarview.CalendarView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.stx.xhb.androidx.XBanner;
import com.stx.xhb.androidx.transformers.Transformer;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.PerfectActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.entity.BankCard;
import app.hotel.callbacks.RoomSelectClickListener;
import app.hotel.callbacks.PlaceholderClickListener;
import app.hotel.callbacks.RoomAvailabilityClickListener;
import app.hotel.callbacks.UserInfoResponseHandler;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//酒店详情页
public class JiudianXiangqingActivity extends AppCompatActivity implements
		CalendarView.OnCalendarRangeSelectListener {
	/**
	 * Header fields start from the launching intent's extras; loadHotelInfo overwrites them from
	 * its response, and code 203 then redraws the header from them.
	 */
	public String imageUrl; //图片地址
	public String hotelNameText; //酒店名称
	public String shareLocation; //地址
	public String phone; //电话
	public String longitudeText; //地图经度
	public String latitudeText; //地图纬度
	public String hotelId; //酒店id
	/**
	 * loadRoomDetail builds its URL from roomtypeId and code 205 forwards it, but this class never
	 * assigns it, so it must be set before either runs.
	 */
	public String roomtypeId; //房型id
	/**
	 * Stay dates as yyyy-MM-dd text; every request sends them and the calendar dialog splits them
	 * on '-', so they must keep that form.
	 */
	public String startTime; //开始时间
	public String endTime; //结束时间
	/**
	 * Rating, comment and booking totals come from loadHotelStats as text and are shown at code
	 * 200.
	 */
	public String avgRate; //平均评分
	public String commentCount; //评论总数
	public String totalBookCount; //订单总数
	/**
	 * Room detail values filled by loadRoomDetail, shown at code 202 and passed to the order page
	 * at code 205.
	 */
	public String hotelName; //房型名称
	public String nowPrice; //现价
	public String markedPrice; //原价
	public String reducePrice; //立减金额

	/**
	 * Created in onCreate on the UI thread. Codes it handles: 200 stats, 201 room list, 202 room
	 * detail, 203 hotel header, 204 profile prompt, 205 order page, 401 expired login, 404 and 500
	 * errors.
	 */
	public Handler handler;
	/**
	 * Token that was current when a 401 opened the login screen; onActivityResult compares the
	 * token against it to decide whether to reload. It is null until the first 401.
	 */
	private String expiredToken;
	public RefreshLayout refreshLayout; // 刷新布局对象
	public RecyclerView roomList;
	public RecyclerView fixedList;
	public RecyclerView collapseList;
	public RecyclerView bottomList;
	/**
	 * Rows for roomList; loadRoomTypes clears it for a first page and appends for later pages, and
	 * RoomTypeAdapter reads it directly.
	 */
	public ArrayList<BankCard> roomTypes = new ArrayList<>(); //房型列表
	public ArrayList<String> iconList = new ArrayList<>(); //图片列表
	/**
	 * Highlight, expandable facility and bottom facility rows, each a map with item1 as title and
	 * item2 as content, rebuilt together by loadRoomDetail.
	 */
	public ArrayList<HashMap<String, String>> fixedItems = new ArrayList<>(); //亮点列表
	public ArrayList<HashMap<String, String>> collapseItems = new ArrayList<>(); //酒店设施1列表
	public ArrayList<HashMap<String, String>> bottomItems = new ArrayList<>(); //酒店设施2列表
	public TextView startDateView;
	public TextView startWeekView;
	public TextView daysView;
	public TextView endDateView;
	public TextView endWeekView;
	/**
	 * Scroll view inside the room-detail panel; it is reset to the top whenever the panel closes.
	 */
	public NestedScrollView scrollView;
	public XBanner banner;
	public TextView moreText;
	public ImageView arrowIcon;
	/**
	 * Tracks whether collapseList is shown; the arrow rotation and the more/collapse label follow
	 * it.
	 */
	public boolean listExpanded = false; //是否展开列表
	public TextView bookText;
	/**
	 * Overlays shown and hidden by visibility: the share sheet, the room-detail panel and the
	 * login prompt.
	 */
	public ConstraintLayout shareLayout;
	public ConstraintLayout dialog2Layout;
	public ConstraintLayout dialog3Layout;

	//日历弹窗
	public CalendarView calendarView;
	/**
	 * Calendar dialog views, looked up again each time the dialog opens; onCalendarRangeSelect
	 * writes into the set from the dialog opened last.
	 */
	public TextView monthText;
	public TextView clearText;
	public TextView startLabel;
	public TextView startDateText;
	public TextView startDateText2;
	public TextView startWeekText;
	public TextView daysText;
	public ImageView lineImage;
	public TextView endLabel;
	public TextView endDateText;
	public TextView endDateText2;
	public TextView endWeekText;
	public Button confirmButton;
	/**
	 * The pending check-in and check-out from the calendar; they reach startTime and endTime only
	 * when confirm is pressed.
	 */
	public String tempStartDate; //选中的入住日期
	public String tempEndDate; //选中的离店日期

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiudian_xiangqing);

		AppUtils.setStatusBar(this, true, R.color.colorWhite);

		// Extras let the header show before the network answers.
		Intent intent2 = getIntent();
		imageUrl = intent2.getStringExtra("image"); //图片地址
		hotelNameText = intent2.getStringExtra("name"); //酒店名称
		shareLocation = intent2.getStringExtra("location"); //地址
		phone = intent2.getStringExtra("phone"); //电话
		longitudeText = intent2.getStringExtra("longitude"); //地图经度
		latitudeText = intent2.getStringExtra("latitude"); //地图纬度
		hotelId = intent2.getStringExtra("id"); //酒店id
		shareThumb = intent2.getStringExtra("thumbImage");
		startTime = intent2.getStringExtra("startTime");
		endTime = intent2.getStringExtra("endTime");

		// Starts the location request; its callback, not onCreate, loads the hotel header through
		// loadHotelInfo.
		initLocation();

		// Only startTime is checked, so both dates fall back to the AppUtils defaults together,
		// and a caller passing startTime must also pass endTime.
		if (startTime == null) {
			startTime = AppUtils.defaultStartDate();
			endTime = AppUtils.defaultEndDate();
		}

		//评论
		ImageView hotelImage = findViewById(R.id.iv_img);
		TextView hotelNameView = findViewById(R.id.tv_name);
		TextView locationText = findViewById(R.id.tv_juli);
		RatingBar ratingBar = findViewById(R.id.rb_fenshu);
		TextView avgRateText = findViewById(R.id.tv_type);
		TextView commentCountText = findViewById(R.id.tv_pinglunshu);

		//选择日期
		startDateView = findViewById(R.id.tv_start2_date);
		startWeekView = findViewById(R.id.tv_start2_week);
		daysView = findViewById(R.id.tv_days2);
		endDateView = findViewById(R.id.tv_end2_date);
		endWeekView = findViewById(R.id.tv_end2_week);

		//订过
		TextView totalBookCountText = findViewById(R.id.tv_dingguo);

		//详情
		TextView xiangqingTitle = findViewById(R.id.tv_xiangqing_title);
		banner = findViewById(R.id.banner);
		moreText = findViewById(R.id.tv_xiangqing_chakan);
		arrowIcon = findViewById(R.id.iv_down);
		TextView nowPriceText = findViewById(R.id.tv_xiangqing_money);
		TextView oldPriceText = findViewById(R.id.tv_xiangqing_old_money);
		TextView reduceText = findViewById(R.id.tv_xiangqing_yijian);
		scrollView = findViewById(R.id.ns_scrollview2);
		bookText = findViewById(R.id.tv_xiangqing_yuding);
		shareLayout = findViewById(R.id.cl_share);
		dialog2Layout = findViewById(R.id.cl_dialog2);
		dialog3Layout = findViewById(R.id.cl_dialog3);

		//房型列表
		roomList = findViewById(R.id.rv_recyclerview);
		// The adapters are final so the handler below can notify them after each load.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(JiudianXiangqingActivity.this);
		roomList.setLayoutManager(linearLayoutManager);
		final RoomTypeAdapter adapter = new RoomTypeAdapter();
		roomList.setAdapter(adapter);

		//亮点列表
		fixedList = findViewById(R.id.rv_recyclerview_xiangqing1);
		LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(JiudianXiangqingActivity.this);
		fixedList.setLayoutManager(linearLayoutManager1);
		final FixedListAdapter adapter1 = new FixedListAdapter();
		fixedList.setAdapter(adapter1);
		//酒店设施1
		collapseList = findViewById(R.id.rv_recyclerview_xiangqing2);
		LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(JiudianXiangqingActivity.this);
		collapseList.setLayoutManager(linearLayoutManager2);
		final CollapseListAdapter adapter2 = new CollapseListAdapter();
		collapseList.setAdapter(adapter2);
		//酒店设施2
		bottomList = findViewById(R.id.rv_recyclerview_xiangqing3);
		LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(JiudianXiangqingActivity.this);
		bottomList.setLayoutManager(linearLayoutManager3);
		final BottomListAdapter adapter3 = new BottomListAdapter();
		bottomList.setAdapter(adapter3);

		// First draw from the intent extras; code 203 repeats these same calls with the server's
		// values.
		Glide.with(this).load(imageUrl).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(hotelImage); //设置图片
		hotelNameView.setText(hotelNameText); //设置酒店名称
		locationText.setText(shareLocation); //设置地址

		//选择日期
		startDateView.setText(AppUtils.formatDate(startTime)); //入住日期，月份和日
		startWeekView.setText(AppUtils.formatWeekday(startTime)); //入住日期，星期几
		daysView.setText("共" + AppUtils.daysBetween(startTime, endTime) + "晚");
		endDateView.setText(AppUtils.formatDate(endTime)); //离店日期，月份和日
		endWeekView.setText(AppUtils.formatWeekday(endTime)); //离店日期，星期几

		final NestedScrollView mainScrollView = findViewById(R.id.ns_scrollview);
		// Kept hidden until code 201, so the page content appears only after the first room-type
		// load succeeds.
		mainScrollView.setVisibility(View.INVISIBLE);

		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
		// Resets paging so loadRoomTypes treats the reply as page one and clears the old rows,
		// then reloads the stats; the hotel header is not reloaded here.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() { // 设置下拉刷新事件监听
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				pageNum = 1;
				hasNextPage = false;
				loadHotelStats(); //加载酒店评论和订过
				loadRoomTypes(); //加载房型列表
			}
		});
		// Load-more requests pageNum without a reset, so its rows are appended; it stays disabled
		// until a reply reports hasNextPage.
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() { // 设置上拉加载事件监听
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				loadRoomTypes();
			}
		});
		refreshLayout.setEnableLoadMore(false);

		// Any exception while applying a message is only printed, so one bad value leaves the rest
		// of that case unapplied.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case 200:
							// avgRate must parse as a float; empty or non-numeric text throws here
							// and the three texts below stay unset.
							ratingBar.setRating(Float.parseFloat(avgRate));
							avgRateText.setText(avgRate + "分");
							commentCountText.setText(commentCount + "条评论");
							totalBookCountText.setText(totalBookCount);
							break;
						case 203:
							// Redraws the header and the stay dates from the fields loadHotelInfo
							// filled.
							Glide.with(JiudianXiangqingActivity.this).load(imageUrl).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(hotelImage); //设置图片
							hotelNameView.setText(hotelNameText); //设置酒店名称
							locationText.setText(shareLocation); //设置地址

							//选择日期
							startDateView.setText(AppUtils.formatDate(startTime)); //入住日期，月份和日
							startWeekView.setText(AppUtils.formatWeekday(startTime)); //入住日期，星期几
							daysView.setText("共" + AppUtils.daysBetween(startTime, endTime) + "晚");
							endDateView.setText(AppUtils.formatDate(endTime)); //离店日期，月份和日
							endWeekView.setText(AppUtils.formatWeekday(endTime)); //离店日期，星期几
							break;
						case 500:
							// Ends whichever pull action is pending as failed and shows the text
							// carried in msg.obj.
							refreshLayout.finishRefresh(false);
							refreshLayout.finishLoadMore(false);
							AppUtils.showToast(JiudianXiangqingActivity.this, msg.obj.toString());
							break;
						case 404:
							refreshLayout.finishRefresh(false);
							refreshLayout.finishLoadMore(false);
							AppUtils.showToast(JiudianXiangqingActivity.this, msg.obj.toString());
							break;
						case 401:
							// Ends any spinner, records the current token in expiredToken and
							// opens login with request code 0; onActivityResult reloads only if
							// the token then differs.
							AppUtils.showToast(JiudianXiangqingActivity.this, "登录信息已失效，请重新登录");
							refreshLayout.finishRefresh(false);
							refreshLayout.finishLoadMore(false);

							Intent dialog = new Intent(JiudianXiangqingActivity.this, LoginActivity.class);
							expiredToken = AppUtils.token;
							startActivityForResult(dialog, 0);
							break;
						case 201:
							// Room list loaded: ends the spinner, redraws roomList from roomTypes
							// and reveals the page hidden in onCreate.
							refreshLayout.finishRefresh(true);
							refreshLayout.finishLoadMore(true);
							adapter.notifyDataSetChanged();
							mainScrollView.setVisibility(View.VISIBLE);
							break;
						case 202:
							refreshLayout.finishRefresh(true);
							refreshLayout.finishLoadMore(true);

							// Applies loadRoomDetail's results: banner pages from iconList, the
							// three facility lists, title and prices, then shows the detail panel
							// last.
							banner.setData(iconList, null); //设置图片
							banner.setmAdapter(new XBanner.XBannerAdapter() {
								@Override
								public void loadBanner(XBanner banner, Object model, View view, int position) {
									// position indexes iconList, the same list passed to setData
									// above.
									Glide.with(JiudianXiangqingActivity.this).load(iconList.get(position)).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into((ImageView) view);
								}
							});

							banner.setPageTransformer(Transformer.Default);

							//刷新列表
							adapter1.notifyDataSetChanged();
							adapter2.notifyDataSetChanged();
							adapter3.notifyDataSetChanged();

							//详情
							xiangqingTitle.setText(hotelName);
							nowPriceText.setText(nowPrice);
							oldPriceText.setText("￥" + markedPrice);
							// Strike-through marks the original price.
							oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							// reducePrice must parse as a number; for example 30 shows a 30-yuan
							// rebate label, while 0 or less hides the label.
							if (Double.parseDouble(reducePrice) > 0) {
								reduceText.setText("立返" + reducePrice + "元");
							} else {
								reduceText.setVisibility(View.GONE);
							}

							dialog2Layout.setVisibility(View.VISIBLE);
							break;
						case 204:
							// Full-screen prompt: confirm opens PerfectActivity and closes the
							// prompt, cancel only closes it.
							final Dialog dialog1 = new Dialog(JiudianXiangqingActivity.this, R.style.FullScreenDialog);
							dialog1.show();

							View dialogView1 = View.inflate(JiudianXiangqingActivity.this, R.layout.dialog_star_fragment, null); //layout
							Display d1 = getWindowManager().getDefaultDisplay();
							// Sized to the full display reported by the window manager.
							int dialogWidth = d1.getWidth();
							int dialogHeight = d1.getHeight();
							dialog1.setContentView(dialogView1, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));//设置布局大小


							final TextView quxiaoText = dialogView1.findViewById(R.id.tv_quxiao);
							final TextView quedingText = dialogView1.findViewById(R.id.tv_queding);

							quxiaoText.setOnClickListener(new View.OnClickListener() { // 取消界面
								@Override
								public void onClick(View v) {
									dialog1.dismiss(); //关闭弹窗
								}
							});
							quedingText.setOnClickListener(new View.OnClickListener() { // 确定界面
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(JiudianXiangqingActivity.this, PerfectActivity.class);
									startActivity(intent);

									dialog1.dismiss(); //关闭弹窗
								}
							});
							break;
						case 205:
							// Opens the order page with the hotel, room type, dates and prices
							// currently held in the fields.
							Intent intent = new Intent(JiudianXiangqingActivity.this, TijiaoDingdan2Activity.class);
							intent.putExtra("name", hotelNameText);
							intent.putExtra("title", hotelName);
							intent.putExtra("startTime", startTime);
							intent.putExtra("endTime", endTime);
							intent.putExtra("nowPrice", nowPrice);
							intent.putExtra("markedPrice", markedPrice);
							intent.putExtra("reducePrice", reducePrice);
							intent.putExtra("id", hotelId);
							intent.putExtra("roomtypeId", roomtypeId);
							startActivity(intent); //跳转切页面
							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Runs the OnRefreshListener above right away: stats plus page one of room types.
		refreshLayout.autoRefresh();
	}

	//点击事件
	public void onclick(View view) {
		// Dispatches clicks by view id; an exception in any case, such as a startTime that fails
		// to parse while the calendar is built, is only printed.
		try {
			switch (view.getId()) {
				case R.id.cl_pinglun: { //酒店评价
					Intent intent = new Intent(this, JiudianPingjiaActivity.class);
					intent.putExtra("id", hotelId);
					intent.putExtra("avgRate", avgRate);
					startActivity(intent);
					break;
				}
				case R.id.cl_select2_date: { //日历弹窗
					// Calendar dialog, built anew on every click; its views go into activity
					// fields so onCalendarRangeSelect can update them.
					final Dialog dialog1 = new Dialog(JiudianXiangqingActivity.this, R.style.FullScreenDialog);
					dialog1.show();

					View dialogView1 = View.inflate(this, R.layout.dialog_hotel_fragment, null); //layout
					Display d1 = getWindowManager().getDefaultDisplay();
					int dialogWidth = d1.getWidth();
					int dialogHeight = d1.getHeight();
					// Reads the display's internal mTempMetrics through reflection for the height;
					// if that fails, the getHeight value stays.
					try {
						Field field = Class.forName("android.view.Display").getDeclaredField("mTempMetrics");
						field.setAccessible(true);
						dialogHeight = ((DisplayMetrics) field.get(d1)).heightPixels;
					} catch (Exception error) {
						error.printStackTrace();
					}

					// 状态栏高度
					int statusBarHeight = 0;
					try {
						Class<?> c = Class.forName("com.android.internal.R$dimen");
						Object obj = c.newInstance();
						Field field = c.getField("status_bar_height");
						int x = Integer.parseInt(field.get(obj).toString());
						statusBarHeight = getResources().getDimensionPixelSize(x);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Dialog height is display height minus status bar, for example 2340 - 72 =
					// 2268 pixels.
					dialog1.setContentView(dialogView1, new ViewGroup.LayoutParams(dialogWidth, dialogHeight - statusBarHeight));//设置布局大小


					final ImageView closeImage = dialogView1.findViewById(R.id.iv_close);
					closeImage.setOnClickListener(new View.OnClickListener() { // 关闭界面
						@Override
						public void onClick(View v) {
							dialog1.dismiss(); //关闭弹窗
						}
					});
					clearText = dialogView1.findViewById(R.id.tv_clear);
					// Clear puts the header back to the empty prompts, clears the calendar range
					// and disables confirm until a new check-in is picked.
					clearText.setOnClickListener(new View.OnClickListener() { // 清理日期
						@Override
						public void onClick(View v) {
							clearText.setTextColor(getResources().getColor(R.color.colorBlack4));
							startLabel.setVisibility(View.INVISIBLE);
							startDateText.setVisibility(View.INVISIBLE); //月份和日
							startDateText2.setVisibility(View.VISIBLE); //请选择入住日期
							startWeekText.setVisibility(View.INVISIBLE); //星期
							daysText.setText("共0晚");
							daysText.setTextColor(getResources().getColor(R.color.colorBlack4));
							lineImage.setBackgroundColor(getResources().getColor(R.color.colorBlack4));
							endLabel.setVisibility(View.INVISIBLE);
							endDateText.setVisibility(View.INVISIBLE); //月份和日
							endDateText2.setVisibility(View.VISIBLE); //请选择离店日期
							endWeekText.setVisibility(View.INVISIBLE); //星期

							calendarView.clearSelectRange();
							confirmButton.setEnabled(false);
							confirmButton.setText("请选择入住日期");
						}
					});

					// onCalendarRangeSelect writes into these fields, so they are assigned before
					// the calendar listener is registered further down.
					startLabel = dialogView1.findViewById(R.id.tv_start_text);
					startDateText = dialogView1.findViewById(R.id.tv_start_date); //月份和日
					startDateText2 = dialogView1.findViewById(R.id.tv_start_date2); //请选择入住日期
					startWeekText = dialogView1.findViewById(R.id.tv_start_week); //星期几
					daysText = dialogView1.findViewById(R.id.tv_days); //右边提示天数
					lineImage = dialogView1.findViewById(R.id.iv_line_di);
					endLabel = dialogView1.findViewById(R.id.tv_end_text);
					endDateText = dialogView1.findViewById(R.id.tv_end_date); //月份和日
					endDateText2 = dialogView1.findViewById(R.id.tv_end_date2); //请选择离店日期
					endWeekText = dialogView1.findViewById(R.id.tv_end_week); //星期几

					// The header opens on the committed stay, not on any earlier pending pick.
					startDateText.setText(AppUtils.formatDate(startTime));
					startWeekText.setText(AppUtils.formatWeekday(startTime));
					daysText.setText("共" + AppUtils.daysBetween(startTime, endTime) + "晚");
					endDateText.setText(AppUtils.formatDate(endTime));
					endWeekText.setText(AppUtils.formatWeekday(endTime));

					final ImageView leftImage = dialogView1.findViewById(R.id.iv_left); // 上个月
					monthText = dialogView1.findViewById(R.id.tv_date);
					final ImageView rightImage = dialogView1.findViewById(R.id.iv_right); // 下个月
					// Moves back one month only if the target month is not before the current
					// month; both sides are parsed as yyyy年MM月, so days are ignored. On the
					// current month the target is smaller and nothing moves.
					leftImage.setOnClickListener(new View.OnClickListener() { // 上个月
						@Override
						public void onClick(View v) {
							try {
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");

								//获取上个月份的日期
								String resultDate = AppUtils.previousMonth(monthText.getText().toString());
								Date date = simpleDateFormat.parse(resultDate);
								Date date1 = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
								if (date.getTime() >= date1.getTime()) {
									calendarView.scrollToPre();
									monthText.setText(AppUtils.previousMonth(monthText.getText().toString()));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// Moves forward only while the target month is at or before the last month of
					// the calendar range, ten years ahead; the range month is unpadded, which
					// SimpleDateFormat still parses.
					rightImage.setOnClickListener(new View.OnClickListener() { // 下个月
						@Override
						public void onClick(View v) {
							try {
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");

								//获取下个月份的日期
								String resultDate = AppUtils.nextMonth(monthText.getText().toString());
								Date date = simpleDateFormat.parse(resultDate);

								com.haibin.calendarview.Calendar calendarDate = calendarView.getMaxRangeCalendar();
								Date date1 = simpleDateFormat.parse(calendarDate.getYear() + "年" + calendarDate.getMonth() + "月");

								if (date.getTime() <= date1.getTime()) {
									calendarView.scrollToNext();
									monthText.setText(AppUtils.nextMonth(monthText.getText().toString())); //下个月份
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					//设置月份
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
					// The month header opens on the check-in month; a startTime that is not
					// yyyy-MM-dd throws here and ends this case.
					Date date = simpleDateFormat.parse(startTime);
					SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy年MM月");
					monthText.setText(simpleDateFormat1.format(date));


					confirmButton = dialogView1.findViewById(R.id.btn_queding);
					// Commits the pending pair to startTime and endTime, redraws the page's date
					// bar and reloads room types from page one; stats and the header are not
					// reloaded.
					confirmButton.setOnClickListener(new View.OnClickListener() { // 确定
						@Override
						public void onClick(View v) {
							startTime = tempStartDate;
							endTime = tempEndDate;
							startDateView.setText(AppUtils.formatDate(startTime)); //入住日期，月份和日
							startWeekView.setText(AppUtils.formatWeekday(startTime)); //入住日期，星期几
							daysView.setText("共" + AppUtils.daysBetween(startTime, endTime) + "晚");
							endDateView.setText(AppUtils.formatDate(endTime)); //离店日期，月份和日
							endWeekView.setText(AppUtils.formatWeekday(endTime)); //离店日期，星期几

							// Resetting hasNextPage makes loadRoomTypes replace the old rows
							// instead of appending.
							pageNum = 1;
							hasNextPage = false;
							loadRoomTypes(); //刷新页面

							dialog1.dismiss();
						}
					});


					// Range picks go to this activity's onCalendarRangeSelect.
					calendarView = dialogView1.findViewById(R.id.calendarView);
					calendarView.setOnCalendarRangeSelectListener(this); //设置日历拖选监听
					//可选范围：从今天起十年
					calendarView.setRange(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay(), //开始日期
							calendarView.getCurYear() + 10, calendarView.getCurMonth(), calendarView.getCurDay() //今天加十年
					);

					//默认选中日期
					String[] startDate = startTime.split("-");
					String[] endDate = endTime.split("-");
					calendarView.setSelectCalendarRange(Integer.parseInt(startDate[0]), Integer.parseInt(startDate[1]), Integer.parseInt(startDate[2]),
							Integer.parseInt(endDate[0]), Integer.parseInt(endDate[1]), Integer.parseInt(endDate[2]));
					break;
				}
				case R.id.iv_dianhua: { //打电话
					// Shows the hotel's phone number with cancel and call buttons.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					View xiugaiView = View.inflate(this, R.layout.dialog_wode_kefu, null);
					final TextView phoneText = xiugaiView.findViewById(R.id.tv_phone);
					phoneText.setText(phone);
					final AlertDialog alertDialog2 = builder.create();
					alertDialog2.setView(xiugaiView);
					alertDialog2.show();

					TextView quxiaoText = xiugaiView.findViewById(R.id.tv_quxiao);
					TextView hujiaoText = xiugaiView.findViewById(R.id.tv_hujiao);
					quxiaoText.setOnClickListener(new View.OnClickListener() { // 取消
						@Override
						public void onClick(View v) {
							alertDialog2.dismiss();
						}
					});
					final AlertDialog finalAlertDialog = alertDialog2;
					hujiaoText.setOnClickListener(new View.OnClickListener() { // 呼叫
						@Override
						public void onClick(View v) {
							// ACTION_DIAL opens the dialer with the number filled in; the user
							// still places the call.
							Intent intent = new Intent(Intent.ACTION_DIAL); // android.intent.action.DIAL
							Uri data = Uri.parse("tel:" + phone);
							intent.setData(data);
							startActivity(intent);
							finalAlertDialog.dismiss();
						}
					});
					break;
				}
				case R.id.iv_ditu: { //打开地图
					// Passes the hotel's coordinates as received text, not the device location.
					Intent intent = new Intent(this, DituActivity.class);
					intent.putExtra("longitude", longitudeText);
					intent.putExtra("latitude", latitudeText);
					startActivity(intent);
					break;
				}
				case R.id.iv_share: //分享
					// The platform buttons in this sheet each call share with their own platform
					// name.
					shareLayout.setVisibility(View.VISIBLE);
					break;
				case R.id.iv_xiangqing_close: //关闭详情
					// Closing resets the panel: it scrolls to the top and collapses the facilities
					// with a zero-length rotation, so the arrow is back in its start pose for the
					// next opening.
					scrollView.scrollTo(0, 0);
					if (listExpanded) {
						listExpanded = false;
						collapseList.setVisibility(View.GONE);
						moreText.setText("查看更多房型设施");
						ObjectAnimator.ofFloat(arrowIcon, "rotation", 180, 360).setDuration(0).start();
					}
					dialog2Layout.setVisibility(View.INVISIBLE);
					break;
				case R.id.tv_pengyouquan: //微信朋友圈分享
					share(WechatMoments.NAME);
					break;
				case R.id.tv_qq: //腾讯QQ分享
					share(QQ.NAME);
					break;
				case R.id.tv_qqzone: //QQ空间分享
					share(QZone.NAME);
					break;
				case R.id.tv_qudenglu: //去登录
					// Request code 0, so onActivityResult's token check decides whether to reload.
					startActivityForResult(new Intent(this, LoginActivity.class), 0);
					dialog3Layout.setVisibility(View.INVISIBLE);
					break;
				case R.id.tv_quxiao: //取消分享
					shareLayout.setVisibility(View.INVISIBLE);
					break;
				case R.id.tv_quxiao3:
					dialog3Layout.setVisibility(View.INVISIBLE);
					break;
				case R.id.tv_return:
					finish();
					break;
				case R.id.tv_weixin: //微信分享
					share(Wechat.NAME);
					break;
				case R.id.tv_xiangqing_chakan: { //展开详情按钮
					ObjectAnimator animator;
					// Expanding turns the arrow from 0 to 180 degrees and collapsing turns it from
					// 180 to 360, each over 200 ms; 360 looks the same as 0, so every expand
					// starts from the same pose.
					if (listExpanded) {
						listExpanded = false;
						collapseList.setVisibility(View.GONE);
						moreText.setText("查看更多房型设施");
						animator = ObjectAnimator.ofFloat(arrowIcon, "rotation", 180, 360).setDuration(200);
					} else {
						listExpanded = true;
						collapseList.setVisibility(View.VISIBLE);
						moreText.setText("收起");
						animator = ObjectAnimator.ofFloat(arrowIcon, "rotation", 0, 180).setDuration(200);
					}
					animator.start();
					break;
				}
				case R.id.tv_xiangqing_yuding: //预订
					// With a token, the panel is reset and hidden first; checkLogin then requests
					// the user profile, or, without a token, shows the login prompt while the
					// panel stays open.
					if (AppUtils.token.length() >= 1) {
						scrollView.scrollTo(0, 0);
						if (listExpanded) {
							listExpanded = false;
							collapseList.setVisibility(View.GONE);
							moreText.setText("查看更多房型设施");
							ObjectAnimator.ofFloat(arrowIcon, "rotation", 180, 360).setDuration(0).start();
						}
						dialog2Layout.setVisibility(View.INVISIBLE);
					}
					checkLogin();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called for each end of a range pick: isEnd is false for check-in and true for check-out.
	 * Dates are zero-padded into yyyy-MM-dd, so month 3 and day 7 become -03-07, the form the rest
	 * of the class parses.
	 */
	@Override
	public void onCalendarRangeSelect(com.haibin.calendarview.Calendar calendarDate, boolean isEnd) {
		//日历拖选回调
		monthText.setText(calendarDate.getYear() + "年" + (calendarDate.getMonth() < 10 ? "0" + calendarDate.getMonth() : calendarDate.getMonth()) + "月"); //日历上面显示的月份
		// A new check-in blanks any shown check-out, grays the night count and disables confirm
		// until the second date arrives.
		if (!isEnd) {
			tempStartDate = calendarDate.getYear() + "-" + (calendarDate.getMonth() < 10 ? "0" + calendarDate.getMonth() : calendarDate.getMonth()) + "-" + (calendarDate.getDay() < 10 ? "0" + calendarDate.getDay() : calendarDate.getDay());
			startDateText.setText(AppUtils.formatDate(tempStartDate));
			startWeekText.setText(AppUtils.formatWeekday(tempStartDate));

			startLabel.setVisibility(View.VISIBLE);
			startDateText.setVisibility(View.VISIBLE);
			startDateText2.setVisibility(View.INVISIBLE);
			startWeekText.setVisibility(View.VISIBLE);
			confirmButton.setText("请选择离店日期");
			daysText.setText("共0晚");
			daysText.setTextColor(getResources().getColor(R.color.colorBlack4));
			lineImage.setBackgroundColor(getResources().getColor(R.color.colorBlack4));
			endLabel.setVisibility(View.INVISIBLE);
			endDateText.setVisibility(View.INVISIBLE);
			endDateText2.setVisibility(View.VISIBLE);
			endWeekText.setVisibility(View.INVISIBLE);
			confirmButton.setEnabled(false);
			clearText.setTextColor(getResources().getColor(R.color.colorBlue));
		} else {
			// A check-out completes the pair: confirm is enabled and the nights between the two
			// pending dates show in red.
			tempEndDate = calendarDate.getYear() + "-" + (calendarDate.getMonth() < 10 ? "0" + calendarDate.getMonth() : calendarDate.getMonth()) + "-" + (calendarDate.getDay() < 10 ? "0" + calendarDate.getDay() : calendarDate.getDay());
			endDateText.setText(AppUtils.formatDate(tempEndDate));
			endWeekText.setText(AppUtils.formatWeekday(tempEndDate));

			endLabel.setVisibility(View.VISIBLE);
			endDateText.setVisibility(View.VISIBLE);
			endDateText2.setVisibility(View.INVISIBLE);
			endWeekText.setVisibility(View.VISIBLE);
			confirmButton.setText("确定");
			confirmButton.setEnabled(true);
			daysText.setText("共" + AppUtils.daysBetween(tempStartDate, tempEndDate) + "晚");
			daysText.setTextColor(getResources().getColor(R.color.colorRed));
			lineImage.setBackgroundColor(getResources().getColor(R.color.colorRed));
		}
	}

	/**
	 * Picks outside the allowed range change nothing.
	 */
	@Override
	public void onCalendarSelectOutOfRange(com.haibin.calendarview.Calendar calendarDate) {

	}

	@Override
	public void onSelectOutOfRange(com.haibin.calendarview.Calendar calendarDate, boolean isEnd) {

	}

	//刷新房型列表
	public int pageNum = 1;
	/**
	 * pageNum is the next page to request and pageSize the rows per request; hasNextPage holds the
	 * last reply's flag, which also decides whether the next reply appends to roomTypes or
	 * replaces it.
	 */
	public int pageSize = 20;
	public Boolean hasNextPage = false;

	//检查登录
	public void checkLogin() {
		// An empty token shows a full-screen login prompt; otherwise the user profile is requested
		// and its reply goes to UserInfoResponseHandler with this activity.
		if (AppUtils.token.length() < 1) {
			final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
			dialog.show();

			View dialogView = View.inflate(this, R.layout.dialog_to_login, null); //layout
			Display d1 = getWindowManager().getDefaultDisplay();
			int dialogWidth = d1.getWidth();
			int dialogHeight = d1.getHeight();
			dialog.setContentView(dialogView, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));//设置布局大小

			final TextView quxiaoText = dialogView.findViewById(R.id.tv_quxiao);
			final TextView quedingText = dialogView.findViewById(R.id.tv_queding);

			quxiaoText.setOnClickListener(new View.OnClickListener() { // 取消界面
				@Override
				public void onClick(View v) {
					dialog.dismiss(); //关闭弹窗
				}
			});
			quedingText.setOnClickListener(new View.OnClickListener() { // 确定界面
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(JiudianXiangqingActivity.this, LoginActivity.class);
					startActivityForResult(intent, 0);

					dialog.dismiss(); //关闭弹窗
				}
			});
		} else {
			// The token travels in a header named token, as in every request in this class.
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("token", AppUtils.token);
			client.get("https://booking-service.example/api/user/user", null, new UserInfoResponseHandler(this));
		}
	}

	//加载房型
	public final void loadRoomTypes() {
		// Requests one page of room types for the current dates. On code 200 it fills roomTypes,
		// updates paging and posts 201; other codes post 500 with the server's message, and
		// transport failures post 404.
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("token", AppUtils.token);
		RequestParams requestParams = new RequestParams();
		requestParams.add("page", "" + pageNum);
		requestParams.add("pageSize", "" + pageSize);
		requestParams.add("startTime", startTime);
		requestParams.add("endTime", endTime);
		client.get("https://booking-service.example/api/hotel/roomtype/" + hotelId, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Both onFailure overloads post 404 with the same text, covering replies that are
				// not JSON and JSON error bodies.
				super.onFailure(statusCode, headers, responseString, throwable);
				Message msg = Message.obtain();
				msg.what = 404;
				msg.obj = "哎呀，请求超时啦，稍后再试试吧";
				handler.sendMessage(msg); //错误信息
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int code = response.optInt("code");
					if (code == 200) {
						JSONObject object = response.optJSONObject("data");
						JSONArray jsonArray = object.optJSONArray("list");
						// hasNextPage still holds the previous reply's value here, which is why a
						// refresh and a date change reset it to false before calling.
						if (!hasNextPage) { // 第一页
							roomTypes.clear();
						}

						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.optJSONObject(i);
								// Room data is kept in BankCard fields under the mapping below;
								// RoomTypeAdapter reads them back with the same mapping.
								BankCard bankCard = new BankCard();
								bankCard.image = jsonObject.optString("icon"); //封面图片
								bankCard.bankName = jsonObject.optString("name"); //房型名称
								bankCard.bankDepict = jsonObject.optString("square"); //面积
								bankCard.bankYajin = jsonObject.optString("bedType"); //床型
								bankCard.bankNumberImage = jsonObject.optString("cancelTip"); //退款说明
								bankCard.bankNumberDate = jsonObject.optString("nowPrice"); //现价
								bankCard.bankType = jsonObject.optString("markedPrice"); //原价
								bankCard.bankDate = jsonObject.optString("reducePrice"); //立减金额
								// A free value of 0 marks the room type sold out in
								// RoomTypeAdapter.
								bankCard.bankCode = jsonObject.optString("free"); //空房状态
								bankCard.id = jsonObject.optString("roomtypeId"); //房型id

								roomTypes.add(bankCard);
							}
						}
						// For example, page 1 answering true sets pageNum to 2 and enables
						// load-more; a later page answering false resets pageNum to 1 and disables
						// it.
						hasNextPage = object.optBoolean("hasNextPage");
						if (hasNextPage) {
							pageNum++;
							refreshLayout.setEnableLoadMore(true);
						} else {
							pageNum = 1;
							refreshLayout.setEnableLoadMore(false);
						}

						Message msg = Message.obtain();
						msg.what = 201;
						handler.sendMessage(msg); //刷新列表
					} else {
						String message = response.optString("message"); //错误信息
						Message msg = Message.obtain();
						msg.what = 500;
						msg.obj = message;
						handler.sendMessage(msg); //错误信息
					}
				} catch (Exception e) {
					// A body that does not match, such as one with no data object, is reported
					// like a timeout with code 500.
					Message msg = Message.obtain();
					msg.what = 500;
					msg.obj = "哎呀，请求超时啦，稍后再试试吧";
					handler.sendMessage(msg); //错误信息
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				super.onFailure(statusCode, headers, throwable, response);
				Message msg = Message.obtain();
				msg.what = 404;
				msg.obj = "哎呀，请求超时啦，稍后再试试吧";
				handler.sendMessage(msg); //错误信息
			}
		});
	}

	//加载详情
	public final void loadRoomDetail() {
		// Loads one room type's detail for the current dates from hotelId and roomtypeId, rebuilds
		// the banner and the three facility lists, stores the title and prices, and posts 202.
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("token", AppUtils.token);
		RequestParams requestParams = new RequestParams();
		requestParams.add("startTime", startTime);
		requestParams.add("endTime", endTime);
		client.get("https://booking-service.example/api/hotel/roomtype/detail/" + hotelId + "/" + roomtypeId, //房型id
				requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Message msg = Message.obtain();
				msg.what = 404;
				msg.obj = "哎呀，请求超时啦，稍后再试试吧";
				handler.sendMessage(msg); //错误信息
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int code = response.optInt("code");
					if (code == 200) {
						JSONObject object = response.optJSONObject("data");

						JSONArray jsonArray = object.optJSONArray("iconList");
						// All four lists are cleared before refilling, so a reply without one of
						// the arrays leaves that list empty rather than showing the previous
						// room's rows.
						iconList.clear();
						fixedItems.clear();
						collapseItems.clear();
						bottomItems.clear();

						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								iconList.add(jsonArray.optString(i));
							}
						}

						JSONArray jsonArray1 = object.optJSONArray("fixedList");
						if (jsonArray1 != null) {
							for (int i = 0; i < jsonArray1.length(); i++) {
								JSONObject jsonObject = jsonArray1.optJSONObject(i);
								HashMap<String, String> jsonObject1 = new HashMap<>();
								jsonObject1.put("item1", jsonObject.optString("item1"));
								jsonObject1.put("item2", jsonObject.optString("item2"));
								fixedItems.add(jsonObject1);
							}
						}

						JSONArray jsonArray2 = object.optJSONArray("collapseList");
						if (jsonArray2 != null) {
							for (int i = 0; i < jsonArray2.length(); i++) {
								JSONObject jsonObject = jsonArray2.optJSONObject(i);
								HashMap<String, String> jsonObject1 = new HashMap<>();
								jsonObject1.put("item1", jsonObject.optString("item1"));
								jsonObject1.put("item2", jsonObject.optString("item2"));
								collapseItems.add(jsonObject1);
							}
						}

						JSONArray jsonArray3 = object.optJSONArray("bottomList");
						if (jsonArray3 != null) {
							for (int i = 0; i < jsonArray3.length(); i++) {
								JSONObject jsonObject = jsonArray3.optJSONObject(i);
								HashMap<String, String> jsonObject1 = new HashMap<>();
								jsonObject1.put("item1", jsonObject.optString("item1"));
								jsonObject1.put("item2", jsonObject.optString("item2"));
								bottomItems.add(jsonObject1);
							}
						}

						// Stored as text; code 202 parses reducePrice as a number.
						hotelName = object.optString("name"); //房间名字
						nowPrice = object.optString("nowPrice"); //房间现价
						markedPrice = object.optString("markedPrice"); //房间原价
						reducePrice = object.optString("reducePrice"); //房间立减金额

						Message msg = Message.obtain();
						msg.what = 202;
						handler.sendMessage(msg); //刷新列表
					} else {
						String message = response.optString("message"); //错误信息
						Message msg = Message.obtain();
						msg.what = 500;
						msg.obj = message;
						handler.sendMessage(msg); //错误信息
					}
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = 500;
					msg.obj = "哎呀，请求超时啦，稍后再试试吧";
					handler.sendMessage(msg); //错误信息
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				super.onFailure(statusCode, headers, throwable, response);
				Message msg = Message.obtain();
				msg.what = 404;
				msg.obj = "哎呀，请求超时啦，稍后再试试吧";
				handler.sendMessage(msg); //错误信息
			}
		});
	}

	//加载评论、订单
	public final void loadHotelStats() {
		// Fetches the rating, comment and booking totals for hotelId without any dates, stores
		// them as text and posts 200.
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("token", AppUtils.token);
		String url = "https://booking-service.example/api/hotel/otherInfo/" + hotelId;
		client.get(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Message msg = Message.obtain();
				msg.what = 404;
				msg.obj = "哎呀，请求超时啦，稍后再试试吧";
				handler.sendMessage(msg); //错误信息
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int code = response.optInt("code");
					if (code == 200) {
						JSONObject object = response.optJSONObject("data");

						avgRate = object.optString("avgRate"); //平均分
						commentCount = object.optString("commentCount"); //评论总数
						totalBookCount = object.optString("totalBookCount"); //订单数量
						Message msg = Message.obtain();
						msg.what = 200;
						handler.sendMessage(msg); //刷新列表
					} else {
						String message = response.optString("message"); //错误信息
						Message msg = Message.obtain();
						msg.what = 500;
						msg.obj = message;
						handler.sendMessage(msg); //错误信息
					}
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = 500;
					msg.obj = "哎呀，请求超时啦，稍后再试试吧";
					handler.sendMessage(msg); //错误信息
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				super.onFailure(statusCode, headers, throwable, response);
				Message msg = Message.obtain();
				msg.what = 404;
				msg.obj = "哎呀，请求超时啦，稍后再试试吧";
				handler.sendMessage(msg); //错误信息
			}
		});
	}

	//房间列表
	public class RoomTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * The enclosing activity, reachable through this adapter by the click listeners it is
		 * passed to.
		 */
		public JiudianXiangqingActivity activity = JiudianXiangqingActivity.this;
		@Override
		public int getItemCount() {
			// Reads roomTypes live, so the list changes only before a notify call, as in the 201
			// case.
			return roomTypes.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_xiangqing, parent, false);
			return new RoomTypeAdapter.RoomItemHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			RoomItemHolder itemHolder = (RoomItemHolder) holder;
			try {
				// Binds by the mapping from loadRoomTypes: bankDepict is the area, bankYajin the
				// bed type, bankNumberImage the cancel note, bankNumberDate and bankType the
				// current and original prices.
				BankCard bankCard = roomTypes.get(position);
				Glide.with(JiudianXiangqingActivity.this).load(bankCard.image).placeholder(R.drawable.jiudianxiangqing_img).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(itemHolder.roomImage);
				itemHolder.roomNameText.setText(bankCard.bankName);
				itemHolder.areaText.setText(bankCard.bankDepict + "m²"); //面积
				itemHolder.areaUnitText.setText(bankCard.bankYajin); //床型
				itemHolder.limitTimeText.setText(bankCard.bankNumberImage); //退款说明
				itemHolder.currentPriceText.setText("￥" + bankCard.bankNumberDate);
				itemHolder.oldPriceText.setText("￥" + bankCard.bankType);
				itemHolder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				itemHolder.reduceText.setText("立返" + bankCard.bankDate + "元"); //立减
				// bankDate must parse as a number; 0 or less hides the rebate, and text that does
				// not parse throws, so the rest of this row stays unbound.
				if (Double.parseDouble(bankCard.bankDate) > 0) {
					itemHolder.reduceText.setVisibility(View.VISIBLE);
				} else {
					itemHolder.reduceText.setVisibility(View.GONE);
				}
				// A free value of 0 means sold out: the sold-out bar replaces the book button and
				// gets a placeholder listener.
				if (bankCard.bankCode.equals("0")) { // 无房
					itemHolder.fullLayout.setVisibility(View.VISIBLE);
					itemHolder.dingLayout.setVisibility(View.INVISIBLE);
					itemHolder.fullLayout.setOnClickListener(new PlaceholderClickListener(this));
				} else { // 有房
					itemHolder.fullLayout.setVisibility(View.INVISIBLE);
					itemHolder.dingLayout.setVisibility(View.VISIBLE);
				}

				// Both listeners are set again on each bind with this row's BankCard, so a
				// recycled row acts on the room it now shows.
				itemHolder.itemLayout.setOnClickListener(new RoomAvailabilityClickListener(this, bankCard)); // 点击房间整体界面
				itemHolder.dingLayout.setOnClickListener(new RoomSelectClickListener(this, bankCard)); // 点击预订
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Looks up the row's views once per inflated item.
		 */
		public class RoomItemHolder extends RecyclerView.ViewHolder {
			public ConstraintLayout itemLayout;
			public LinearLayout dingLayout;
			public ImageView roomImage;
			public TextView roomNameText;
			public TextView areaText;
			public TextView areaUnitText;
			public TextView limitTimeText;
			public TextView currentPriceText;
			public TextView oldPriceText;
			public TextView reduceText;
			public LinearLayout fullLayout;

			public RoomItemHolder(View itemView) {
				super(itemView);
				itemLayout = itemView.findViewById(R.id.cl_item); //整体
				dingLayout = itemView.findViewById(R.id.ll_ding);
				roomImage = itemView.findViewById(R.id.iv_img); //图片
				roomNameText = itemView.findViewById(R.id.tv_title); //房间名称
				areaText = itemView.findViewById(R.id.tv_pingfangmi); //面积
				areaUnitText = itemView.findViewById(R.id.tv_mi);
				limitTimeText = itemView.findViewById(R.id.tv_limit_time); //退款说明
				currentPriceText = itemView.findViewById(R.id.tv_current_money); //现价
				oldPriceText = itemView.findViewById(R.id.tv_old_money); //原价
				reduceText = itemView.findViewById(R.id.tv_yijian); //立减
				fullLayout = itemView.findViewById(R.id.ll_man);
			}
		}
	}

	//酒店设施1
	public class CollapseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Expandable facilities, visible only while listExpanded is true; each row shows item1 as
		 * title and item2 as content.
		 */
		@Override
		public int getItemCount() {
			return collapseItems.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_xiangqing2, parent, false);
			return new CollapseListAdapter.CollapseItemHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			CollapseItemHolder itemHolder = (CollapseItemHolder) holder;
			try {
				itemHolder.titleText.setText(collapseItems.get(position).get("item1"));
				itemHolder.contentText.setText(collapseItems.get(position).get("item2"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class CollapseItemHolder extends RecyclerView.ViewHolder {
			public TextView titleText;
			public TextView contentText;

			public CollapseItemHolder(View itemView) {
				super(itemView);
				titleText = itemView.findViewById(R.id.tv_title);
				contentText = itemView.findViewById(R.id.tv_content);
			}
		}
	}

	//酒店设施2
	public class BottomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * Bottom facilities, bound from bottomItems the same way.
		 */
		@Override
		public int getItemCount() {
			return bottomItems.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_xiangqing3, parent, false);
			return new BottomListAdapter.BottomItemHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			BottomItemHolder itemHolder = (BottomItemHolder) holder;
			try {
				itemHolder.titleText.setText(bottomItems.get(position).get("item1"));
				itemHolder.contentText.setText(bottomItems.get(position).get("item2"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class BottomItemHolder extends RecyclerView.ViewHolder {
			public TextView titleText;
			public TextView contentText;

			public BottomItemHolder(View itemView) {
				super(itemView);
				titleText = itemView.findViewById(R.id.tv_title);
				contentText = itemView.findViewById(R.id.tv_content);
			}
		}
	}

	//亮点列表，每行两项
	public class FixedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public int getItemCount() {
			// Two items per row, rounded up: 5 items give (5 + 1) / 2 = 3 rows, 4 give 2, and 0
			// give 0.
			return (fixedItems.size() + 1) / 2;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_xiangqing1, parent, false);
			return new FixedListAdapter.FixedItemHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			FixedItemHolder itemHolder = (FixedItemHolder) holder;
			try {
				// Row p shows items 2p and 2p + 1.
				itemHolder.titleText1.setText(fixedItems.get(position * 2).get("item1"));
				itemHolder.contentText1.setText(fixedItems.get(position * 2).get("item2"));
				// 数量为奇数时最后一行只有一项
				if (fixedItems.size() % 2 != 1 || position != fixedItems.size() / 2) {
					itemHolder.titleText2.setText(fixedItems.get(position * 2 + 1).get("item1"));
					itemHolder.contentText2.setText(fixedItems.get(position * 2 + 1).get("item2"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public class FixedItemHolder extends RecyclerView.ViewHolder {
			public TextView titleText1;
			public TextView contentText1;
			public TextView titleText2;
			public TextView contentText2;

			public FixedItemHolder(View itemView) {
				super(itemView);
				titleText1 = itemView.findViewById(R.id.tv_title1);
				contentText1 = itemView.findViewById(R.id.tv_content1);
				titleText2 = itemView.findViewById(R.id.tv_title2);
				contentText2 = itemView.findViewById(R.id.tv_content2);
			}
		}
	}

	//分享
	public String shareLink; //分享链接
	/**
	 * shareThumb starts from the intent extra and is replaced by loadHotelInfo; shareLink is set
	 * only by loadHotelInfo.
	 */
	public String shareThumb; //分享图片

	//分享
	public void share(String site) {
		// Shares the hotel name, link, address and thumbnail to the one platform named by site,
		// with SSO turned off for authorization.
		OnekeyShare oks = new OnekeyShare();
		oks.setPlatform(site);
		oks.disableSSOWhenAuthorize();
		oks.setTitle(hotelNameText);
		oks.setUrl(shareLink);
		oks.setText(shareLocation);
		oks.setImageUrl(shareThumb);
		oks.show(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return from login that brought no new token reloads nothing, which would only
		// open login again.
		if (TextUtils.equals(AppUtils.token, expiredToken)) {
			return;
		}
		// Reloads stats and page one of room types; the hotel header is not reloaded.
		refreshLayout.autoRefresh(); // 刷新
	}

	@Override
	protected void onDestroy() {
		// Unregisters and stops the location client so its listener no longer calls into this
		// activity.
		locationClient.unRegisterLocationListener(locationReceiver);
		locationClient.stop();
		super.onDestroy();
	}

	//定位
	public LocationClient locationClient = null;
	/**
	 * Device coordinates start at 0 and stay there until a good fix, so loadHotelInfo then sends 0
	 * and 0.
	 */
	public LocationReceiver locationReceiver = new LocationReceiver();
	public double latitude; //纬度
	public double longitude; //经度

	/**
	 * Requests a high-accuracy, GPS-enabled location in bd09ll coordinates with address info; the
	 * receiver stops the client at its first callback.
	 */
	public void initLocation() {
		//声明LocationClient类
		locationClient = new LocationClient(this);
		//注册监听函数
		locationClient.registerLocationListener(locationReceiver);
		LocationClientOption option = new LocationClientOption();
		//定位模式：高精度
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//坐标类型：百度经纬度坐标
		option.setCoorType("bd09ll");
		//定位请求的间隔，单位ms
		option.setScanSpan(1000);
		//使用gps
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		//WiFi缓存超时，单位ms
		option.setWifiCacheTimeOut(5 * 60 * 1000);
		option.setEnableSimulateGps(false);
		//需要地址信息
		option.setIsNeedAddress(true);
		//设置定位参数
		locationClient.setLocOption(option);
		//启动定位
		locationClient.start();
	}

	/**
	 * 实现定位回调
	 */
	public class LocationReceiver extends BDAbstractLocationListener {
		/**
		 * Handles the first location result: it stops updates, cuts a good fix to six decimals,
		 * and calls loadHotelInfo from the finally block in every case.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				//停止定位
				locationClient.stop();
				// A failed fix keeps the earlier coordinates; the finally block still loads the hotel.
				if (!AppUtils.hasFix(location)) {
					return;
				}
				//获取纬度信息
				latitude = location.getLatitude();
				//获取经度信息
				longitude = location.getLongitude();


				String coordinateText; //经纬度，保留六位小数
				//纬度
				BigDecimal exactValue = new BigDecimal(latitude);
				coordinateText = exactValue.toString();
				// Needs at least six digits after the point; for coordinates, a shorter or
				// dot-less text throws, the catch prints it, and the value keeps its untruncated
				// form.
				coordinateText = coordinateText.substring(0, coordinateText.indexOf(".") + 7);
				DecimalFormat latitudeF = new DecimalFormat("0.000000");
				// parse returns a Long when the fraction is all zeros, as for 39.000000, and the
				// cast then throws into the same catch.
				latitude = (Double) latitudeF.parse(coordinateText);
				//经度
				exactValue = new BigDecimal(longitude);
				coordinateText = exactValue.toString();
				coordinateText = coordinateText.substring(0, coordinateText.indexOf(".") + 7);
				DecimalFormat longitudeF = new DecimalFormat("0.000000");
				longitude = (Double) longitudeF.parse(coordinateText);


			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				//加载酒店信息
				loadHotelInfo();
			}
		}
	}

	//加载酒店信息
	public final void loadHotelInfo() {
		// Fetches the hotel header for hotelId with the device coordinates and stay dates,
		// replaces the header and share fields, and posts 203.
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("token", AppUtils.token);
		RequestParams requestParams = new RequestParams();
		requestParams.add("longitude", "" + longitude);
		requestParams.add("latitude", "" + latitude);
		requestParams.add("startTime", startTime);
		requestParams.add("endTime", endTime);
		client.get("https://booking-service.example/api/hotel/" + hotelId, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Message msg = Message.obtain();
				msg.what = 404;
				msg.obj = "哎呀，请求超时啦，稍后再试试吧";
				handler.sendMessage(msg); //错误信息
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int code = response.optInt("code");
					if (code == 200) {
						JSONObject object = response.optJSONObject("data");

						imageUrl = object.optString("image"); //酒店封面
						hotelNameText = object.optString("name"); //酒店名字
						shareLocation = object.optString("location"); //地址
						phone = object.optString("phone"); //手机
						longitudeText = object.optString("longitude"); //经度
						latitudeText = object.optString("latitude"); //纬度
						// Sharing before this reply arrives has no link, since shareLink is set
						// only here.
						shareLink = object.optString("shareLink"); //分享链接

						shareThumb = object.optString("thumbImage"); //分享图片
						Message msg = Message.obtain();
						msg.what = 203;
						handler.sendMessage(msg); //刷新列表
					} else {
						String message = response.optString("message"); //错误信息
						Message msg = Message.obtain();
						msg.what = 500;
						msg.obj = message;
						handler.sendMessage(msg); //错误信息
					}
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = 500;
					msg.obj = "哎呀，请求超时啦，稍后再试试吧";
					handler.sendMessage(msg); //错误信息
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				super.onFailure(statusCode, headers, throwable, response);
				Message msg = Message.obtain();
				msg.what = 404;
				msg.obj = "哎呀，请求超时啦，稍后再试试吧";
				handler.sendMessage(msg); //错误信息
			}
		});
	}

}
