/*
 * Drives a booking screen for one room type of one hotel: it reads hotel, room and date extras,
 * fetches room details, room pricing terms and a recommended coupon over HTTP, shows per-night
 * rows with member-card, hotel-card and coupon deductions, and posts the booking. Each network
 * callback only stores results in fields and posts a what-code to the shared handler, which makes
 * every view change on the main thread and starts the next request. Message 200 starts
 * loadRoomDetail; its 202 fills the banner and lists and calls loadRoomInfo; its 205 calls
 * loadCouponRecommend and updatePrice; and its 204 applies the coupon and runs updatePrice again.
 * updatePrice reads nowPrice, nights, rooms, discountA, discountB, couponDeduct and operationMode,
 * so these must hold usable values before it runs. Results from the card package and date screens
 * return through onActivityResult, and a successful submit (201) opens the order detail screen and
 * closes this one.
 */
package com.solraro.demo.hotel;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;
import app.hotel.callbacks.HotelOrderDiscountHandler;

import com.haibin.calendarview.CalendarView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.stx.xhb.androidx.XBanner;
import com.stx.xhb.androidx.transformers.Transformer;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.home.CardPackageActivity;
import com.solraro.demo.order.OrderDetailActivity;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.haibin.calendarview.Calendar;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交订单页面
 */
public class TijiaoDingdan2Activity extends AppCompatActivity implements CalendarView.OnCalendarRangeSelectListener {
    /**
     * Image carousel; its data is bound from bannerImages only when message 202 arrives.
     */
    public XBanner banner;
    /**
     * Price summary and deduction views that updatePrice rewrites; most rows switch between
     * VISIBLE and GONE depending on whether their amount is above zero.
     */
    public TextView tvDetailMoney,tvPreferential2,tvMoney,tvPreferential,tvDiscount,tvCoupon,tvDetailToggle,tvTotal,tvConsumeCoupon,tvConsumeCoupon2,tvMemberCard,tvHotelDiscount;
    public TextView tvMemberCardRebate, tvHotelRebate, tvConsumeRebate, tvAdvice;

    public TextView tvCardDiscount;
    /**
     * True while the order detail panel dialogLayout is visible; the cl_dialog and tv_mingxi
     * clicks flip it.
     */
    public boolean expanded = false;
    public ConstraintLayout dialogLayout;
    public ConstraintLayout dialogLayout2;
    public RecyclerView rvMain;
    /**
     * Per-night rows; updatePrice refreshes this adapter so the rows pick up a new nowPrice.
     */
    public DateAdapter roomAdapter;
    public ImageView ivArrow;
    public RecyclerView rvFacilities, rvDetail, rvFees, rvNotice;
    public NestedScrollView scrollView;
    public TextView tvMoreFacilities, btnSubmit, tvDateRange;

    /**
     * Night and room counts multiply nowPrice in every total and in the coupon query; both start
     * at 1.
     */
    public int nights = 1, rooms = 1;
    /**
     * startTime and endTime are the dates sent for the room detail and the booking. nowPrice is
     * the per-night price as text and is parsed with Double.parseDouble, so a null or non-numeric
     * value makes the price steps throw into their catch blocks.
     */
    public String startTime,endTime,nowPrice;
    /**
     * Discount percentages for the member card (A) and the hotel card (B). A value of 100 means no
     * discount and 90 means 10% off; operationMode "0" forces both back to 100 in updatePrice.
     */
    public int discountA = 100, discountB = 100;
    public TextView tvCheckInTag, tvCheckInDay, tvCheckOutTag, tvCheckOutLabel, tvCheckOutDay, tvCheckOutHint, tvCheckOutValue;
    public TextView tvEndTag, tvCheckIn;
    /**
     * Dates chosen on this screen. They replace startTime and endTime only when message 205
     * arrives, after the room info for them has loaded.
     */
    public String checkInDateStr, checkOutDateStr;
    public Button btnConfirm;
    public ImageView ivNightBar;
    public TextView tvNightInfo;
    public TextView tvMonth;
    public ArrayList<String> bannerImages = new ArrayList<>();
    /**
     * Rows from the room detail response, each a map with keys item1 (shown as the title) and
     * item2 (shown as the content); each successful load clears and refills them.
     */
    public ArrayList<HashMap<String, String>> fixedList = new ArrayList<>();
    public ArrayList<HashMap<String, String>> collapseList = new ArrayList<>();
    public ArrayList<HashMap<String, String>> bottomList = new ArrayList<>();
    /**
     * True while rvDetail (the collapseList rows) is shown; the more-facilities text toggles it
     * and the close button resets it.
     */
    public boolean facilitiesExpanded = false;
    public String couponCount;
    /**
     * Id of the applied coupon, sent with the booking; "0" means no coupon.
     */
    public String couponId = "0";
    /**
     * Created in onCreate. Every request posts a what-code here, and the switch in handleMessage
     * applies the stored results.
     */
    public Handler handler;
    public String cancelTip;
    /**
     * couponDeduct is the coupon amount as text, parsed in updatePrice; "0.00" means no coupon.
     * totalText holds the formatted total.
     */
    public String couponName,couponValue,couponDeduct = "0.00", operationMode, timeText, totalText;
    public String roomName,roomSquare,bedType,hotelName;
    public String hotelId, roomtypeId, orderId, roomTitle;
    public EditText etName,etPhone;
    public String markedPrice, reducePrice;//未使用

    public ArrayList<String> tips = new ArrayList<>();
    /**
     * Index returned by the date screen (extra "index"); it is sent with the room info request and
     * with the booking, and is 0 until a date is picked.
     */
    public int stage = 0;
    public int free;
    /**
     * Becomes true once a date comes back from the date screen; it is sent as a flag with the room
     * info request.
     */
    public boolean isCalendar = false;

    /**
     * Reads the intent extras, binds views and adapters, builds the message handler, then fires
     * the user-info request. The loading spinner stays up until the handler receives any message,
     * because handleMessage hides it first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tijiao_dingdan2);
        AppUtils.setStatusBar(TijiaoDingdan2Activity.this, true, R.color.colorWhite);
        // From Lollipop on, the layout extends under a transparent status bar so the top content
        // draws behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }

        // Extras from the caller; any may be null, and a null startTime triggers the default dates
        // below.
        hotelName = getIntent().getStringExtra("name");//酒店名称
        roomTitle = getIntent().getStringExtra("title");
        startTime = getIntent().getStringExtra("startTime");//入住时间
        endTime = getIntent().getStringExtra("endTime");//离店日期
        nowPrice = getIntent().getStringExtra("nowPrice");
        getIntent().getStringExtra("markedPrice");
        hotelId = getIntent().getStringExtra("id");//酒店id
        roomtypeId = getIntent().getStringExtra("roomtypeId");//房型id

        TextView tvName = (TextView) findViewById(R.id.tv_name);//第一个酒店名称
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);//第二个房间名称
        TextView tvDate = (TextView) findViewById(R.id.tv_date);//退改标准
        tvDetailMoney = (TextView) findViewById(R.id.tv_xiangqing_money);//总额和订单明细
        tvAdvice = findViewById(R.id.tv_yijian);//立返金额
        tvMoney = (TextView) findViewById(R.id.tv_money);//总额
        tvTotal = (TextView) findViewById(R.id.tv_total);//顶部总额
        tvPreferential = (TextView) findViewById(R.id.tv_youhui);//顶部优惠金额
        tvPreferential2 = (TextView) findViewById(R.id.tv_youhui2);//顶部优惠
        tvDiscount = (TextView) findViewById(R.id.tv_zhekou);//顶部会员卡优惠金额
        tvCardDiscount = (TextView) findViewById(R.id.tv_youhuika);//顶部酒店优惠金额
        tvConsumeCoupon = findViewById(R.id.tv_xiaofeiquan);//消费券金额
        tvConsumeCoupon2 = findViewById(R.id.tv_xiaofeiquan2);//消费券金额
        tvMemberCard = findViewById(R.id.tv_huiyuanka);//会员卡名称
        tvHotelDiscount = findViewById(R.id.tv_jiudian);//酒店优惠
        tvMemberCardRebate = findViewById(R.id.tv_huiyuanka_fandaijinquan);//会员卡已返
        tvHotelRebate = findViewById(R.id.tv_jiudian_fandaijinquan);//酒店优惠卡已返
        tvConsumeRebate = findViewById(R.id.tv_xiaofeiquan_fandaijinquan);//消费券已返
        tvCoupon = findViewById(R.id.tv_kaquan);//优惠卡名称和金额->是否显示

        TextView tvTitle2 = findViewById(R.id.tv_xiangqing_title);//弹窗的标题   房型名称

        banner = (XBanner)findViewById(R.id.banner);//设施顶部图片
        tvMoreFacilities = (TextView)findViewById(R.id.tv_xiangqing_chakan);
        ivArrow = (ImageView)findViewById(R.id.iv_down);
        scrollView = (NestedScrollView)findViewById(R.id.ns_scrollview2);
        btnSubmit = (TextView) findViewById(R.id.tv_xiangqing_tijiao);//预定按钮

        SmartRefreshLayout mRefreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        //禁止上拉加载  刷新
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);

        TextView tvRoomNum = (TextView)findViewById(R.id.tv_fanjiannum);//房间数量
        dialogLayout = (ConstraintLayout)findViewById(R.id.cl_dialog);//明细弹窗
        tvDetailToggle = (TextView)findViewById(R.id.tv_mingxi);//订单明细
        dialogLayout2 = (ConstraintLayout)findViewById(R.id.cl_dialog2);//会议厅详情弹窗
        etName = (EditText) findViewById(R.id.et_name);//姓名
        etPhone = (EditText) findViewById(R.id.et_phone);//电话
        TextView tvSubmit = (TextView) findViewById(R.id.tv_wanshu);
        tvDateRange = (TextView) findViewById(R.id.tv_riqi);//日期

        // Only startTime is checked. When it is missing, both dates fall back to the AppUtils
        // defaults; otherwise endTime is taken from the intent as it came.
        if (startTime == null) {
            startTime = AppUtils.defaultStartDate();
            endTime = AppUtils.defaultEndDate();
        }
        // The working copies for the date flow start equal to the intent dates, so loadRoomInfo
        // has a range even before a pick.
        checkInDateStr = startTime;
        checkOutDateStr = endTime;

        // Each list gets its own vertical LinearLayoutManager. The adapters for the other lists
        // are locals captured by the handler below, which refreshes them on 202 and 205.
        rvMain = (RecyclerView)findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvMain.setLayoutManager(layoutManager);
        roomAdapter = new DateAdapter();
        rvMain.setAdapter(roomAdapter);

        rvFacilities = (RecyclerView)findViewById(R.id.rv_recyclerview_xiangqing1);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        rvFacilities.setLayoutManager(layoutManager1);
        FacilityAdapter adapter1 = new FacilityAdapter();
        rvFacilities.setAdapter(adapter1);

        rvDetail = (RecyclerView)findViewById(R.id.rv_recyclerview_xiangqing2);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        rvDetail.setLayoutManager(layoutManager2);
        CollapseAdapter adapter2 = new CollapseAdapter();
        rvDetail.setAdapter(adapter2);

        rvFees = (RecyclerView)findViewById(R.id.rv_recyclerview_xiangqing3);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);
        rvFees.setLayoutManager(layoutManager3);
        BottomAdapter adapter3 = new BottomAdapter();
        rvFees.setAdapter(adapter3);

        rvNotice = (RecyclerView)findViewById(R.id.rv_recyclerview4);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(this);
        rvNotice.setLayoutManager(layoutManager4);
        TipAdapter adapter5 = new TipAdapter();
        rvNotice.setAdapter(adapter5);

        try {
            tvName.setText(hotelName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Every message ends the spinner, including the error codes.
                    AppUtils.hideLoading();//停止加载效果
                    switch (msg.what){
                        // 200 starts the room detail load and, through its replies, the rest of
                        // the chain.
                        case 200:
                            loadRoomDetail();//重新查询房型详细信息
                            break;
                        case 201:
                            // 201 means the booking succeeded. submitBooking sets orderId before
                            // posting, and finish() removes this screen so that back does not
                            // return to the filled form.
                            Intent intent = new Intent(TijiaoDingdan2Activity.this, OrderDetailActivity.class);//提交订单跳订单详情
                            intent.putExtra("id",orderId);
                            startActivity(intent);
                            finish();
                            break;
                        case 202:
                            // 202 means loadRoomDetail has refilled the lists. Bind the images,
                            // refresh the three detail lists, set the panel title, then continue
                            // the chain with loadRoomInfo.
                            banner.setData(bannerImages,null);
                            // Each page loads its image URL through Glide with a placeholder and
                            // 10 px rounded corners.
                            banner.setmAdapter(new XBanner.XBannerAdapter() {
                                @Override
                                public void loadBanner(XBanner banner, Object model, View view, int position) {
                                    ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(TijiaoDingdan2Activity.this)
                                            .load(bannerImages.get(position))
                                            .placeholder(R.drawable.hotel_img))
                                            .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCorners(10))).into((ImageView) view);
                                }
                            });
                            banner.setPageTransformer(Transformer.Default);
                            adapter1.notifyDataSetChanged();
                            adapter2.notifyDataSetChanged();
                            adapter3.notifyDataSetChanged();
                            tvTitle2.setText(roomTitle);
                            loadRoomInfo();//查询房型信息
                            break;
                        case 203:
                            // 203 shows how many coupons are available. A null couponCount throws
                            // here, and the outer catch swallows it.
                            if (couponCount.equals("0")){
                                tvCoupon.setText("暂无卡券可使用");
                            }else {
                                tvCoupon.setText("有"+couponCount+"张卡券可使用");
                            }
                            break;
                        case 204:
                            // 204 means the recommended coupon has arrived. An empty or null name
                            // resets the deduction and couponId to none. Otherwise couponValue
                            // becomes the deduction and the label reads name + value + "元", so a
                            // value of "20" ends the label with "20元".
                            if (TextUtils.isEmpty(couponName)) {
                                couponDeduct = "0.00";
                                tvCoupon.setText("暂无卡券可使用");
                                couponId = "0";
                            }else {
                                couponDeduct = couponValue;
                                couponName = couponName + couponValue + "元";
                                tvCoupon.setText(couponName);
                            }
                            // Recalculate with the new couponDeduct.
                            updatePrice();
                            break;
                        case 205:
                            // 205 means the room info has arrived. Ask for the coupon that matches
                            // the new price, update the title, cancellation text and tips, and
                            // only now commit the picked dates to startTime and endTime.
                            loadCouponRecommend();//重新查询优惠券
                            tvTitle.setText(roomName + "    " +roomSquare + "㎡    " + bedType);
                            tvDate.setText(cancelTip);
                            // Committing the dates here keeps startTime, which the booking and the
                            // per-night rows use, in step with the price that was loaded for it.
                            startTime = checkInDateStr;
                            endTime = checkOutDateStr;
                            adapter5.notifyDataSetChanged();
                            updatePrice();
                            // timeText comes from the date screen. Until one is picked, the date
                            // view keeps its layout text and colour, which also keeps the submit
                            // check failing.
                            if (!TextUtils.isEmpty(timeText)) {
                                tvDateRange.setText(timeText);
                                tvDateRange.setTextColor(getResources().getColor(R.color.colorBlack6));
                            }
                            break;
                        // 401 means the session was rejected. Login opens, but this screen stays
                        // on the stack.
                        case 401:
                            AppUtils.showToast(TijiaoDingdan2Activity.this,"登录信息已失效，请重新登录");
                            Intent intent1 = new Intent(TijiaoDingdan2Activity.this, LoginActivity.class);
                            startActivity(intent1);
                            break;
                        case 404:
                            // 404 and 500 carry their toast text in msg.obj.
                            AppUtils.showToast(TijiaoDingdan2Activity.this, msg.obj.toString());
                            break;
                        case 500:
                            AppUtils.showToast(TijiaoDingdan2Activity.this, msg.obj.toString());
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // The spinner is shown before the first request and hidden by the first handler message.
        AppUtils.initLoading(TijiaoDingdan2Activity.this);
        AppUtils.showLoading();//开始加载动画...
        // User-info request. Its response goes to HotelOrderDiscountHandler, which receives this
        // activity.
        AsyncHttpClient client = new AsyncHttpClient();//创建异步请求的客户端对象
        client.addHeader("token", AppUtils.token);
        client.get("https://app.hotel.example/api/user/info", null, new HotelOrderDiscountHandler(this));//用户个人信息
    }

    /**
     * Left empty, so a tap outside the allowed range does nothing.
     */
    @Override
    public void onCalendarSelectOutOfRange(Calendar calendar) {

    }

    /**
     * Range picker callback. The first tap (isEnd false) sets check-in, resets the check-out side
     * to its hint and disables confirm. The second tap sets check-out, enables confirm and shows
     * the night count.
     */
    @Override
    public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
        // The month is zero-padded, so month 3 gives "03" and the header reads year + "年03月".
        tvMonth.setText(calendar.getYear() + "年" + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "月");
        if (!isEnd) {
            // Built as year-MM-dd with a padded month and day: month 3, day 7 gives year +
            // "-03-07". AppUtils.formatDate, formatWeekday and daysBetween receive this format.
            checkInDateStr = calendar.getYear() + "-" + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "-" + (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay());
            tvCheckInDay.setText(AppUtils.formatDate(checkInDateStr));
            // The weekday of the check-in date is written into tvCheckOutDay here.
            tvCheckOutDay.setText(AppUtils.formatWeekday(checkInDateStr));
            tvCheckInTag.setVisibility(View.VISIBLE);
            tvCheckInDay.setVisibility(View.VISIBLE);

            tvEndTag.setVisibility(View.INVISIBLE);
            tvCheckOutDay.setVisibility(View.VISIBLE);
            btnConfirm.setText("请选择离店日期");
            // The night count shows 0 and stays grey until an end date is picked.
            tvNightInfo.setText("共0晚");
            tvNightInfo.setTextColor(getResources().getColor(R.color.colorBlack4));
            ivNightBar.setBackgroundColor(getResources().getColor(R.color.colorBlack4));

            tvCheckOutTag.setVisibility(View.INVISIBLE);
            tvCheckOutLabel.setVisibility(View.INVISIBLE);
            tvCheckOutHint.setVisibility(View.VISIBLE);
            tvCheckOutValue.setVisibility(View.INVISIBLE);

            // Confirm stays disabled while only one end of the range is chosen.
            btnConfirm.setEnabled(false);
            tvCheckIn.setTextColor(getResources().getColor(R.color.colorBlue));
        } else {
            checkOutDateStr = calendar.getYear() + "-" + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "-" + (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay());
            tvCheckOutLabel.setText(AppUtils.formatDate(checkOutDateStr));
            tvCheckOutValue.setText(AppUtils.formatWeekday(checkOutDateStr));

            tvCheckOutTag.setVisibility(View.VISIBLE);
            tvCheckOutLabel.setVisibility(View.VISIBLE);
            tvCheckOutHint.setVisibility(View.INVISIBLE);
            tvCheckOutValue.setVisibility(View.VISIBLE);
            btnConfirm.setText("确定");
            btnConfirm.setEnabled(true);
            // The night count comes from AppUtils.daysBetween on the two padded strings. It is
            // only displayed and is not stored in nights.
            tvNightInfo.setText("共" + AppUtils.daysBetween(checkInDateStr, checkOutDateStr) + "晚");
            tvNightInfo.setTextColor(getResources().getColor(R.color.colorRed));
            ivNightBar.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
    }

    /**
     * Left empty; an out-of-range start or end pick is ignored.
     */
    @Override
    public void onSelectOutOfRange(Calendar calendar, boolean isEnd) {

    }

    /*房型详情
    * 轮播图片 iconList   三个二维数组 fixedList, collapseList, bottomList
    * */
    public final void loadRoomDetail() {
        //创建异步请求的客户端对象
        AsyncHttpClient client = new AsyncHttpClient();
        // Requests the room type detail for hotelId and roomtypeId over the startTime to endTime
        // range. On code 200 it rebuilds the banner and the three list fields and posts 202. Any
        // other code posts 500 with the server message, and a transport failure posts 404.
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();//设置请求参数
        params.add("startTime", startTime);
        params.add("endTime", endTime);
        StringBuilder url = new StringBuilder();//封装url请求路径
        url.append("https://app.hotel.example/api/hotel/roomtype/detail/")
                .append(hotelId).append("/").append(roomtypeId);
        client.get(url.toString(), params, new JsonHttpResponseHandler() {//使用GET 请求 提交请求参数，并且处理服务器端的响应信息
            @Override//请求失败响应的信息
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads (string body and JSON body) post the same timeout toast
                // through 404.
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override//成功的数据
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    // A missing or non-numeric code reads as 0 and falls to the 500 branch.
                    if (jsonObject.optInt("code") == 200) {
                        // When data is absent, jo is null and the next line throws; the catch
                        // turns that into the 500 toast.
                        JSONObject jo = jsonObject.optJSONObject("data");
                        JSONArray icons = jo.optJSONArray("iconList");//轮播图片列表
                        // All four collections are cleared before refilling, so a repeated load
                        // replaces rather than appends. The adapters are refreshed only when 202
                        // arrives.
                        bannerImages.clear();
                        fixedList.clear();
                        collapseList.clear();
                        bottomList.clear();
                        if (icons != null) {
                            for (int j = 0; j < icons.length(); j++) {
                                bannerImages.add(icons.optString(j));
                            }
                        }
                        JSONArray fixedListArray = jo.optJSONArray("fixedList");//图文详情条目1条目2
                        if (fixedListArray != null) {
                            for (int j = 0; j < fixedListArray.length(); j++) {
                                // A non-object entry yields null here and throws on optString,
                                // which sends the whole parse into the 500 toast.
                                JSONObject o = fixedListArray.optJSONObject(j);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("item1", o.optString("item1"));
                                map.put("item2", o.optString("item2"));
                                fixedList.add(map);
                            }
                        }

                        JSONArray collapseListArray = jo.optJSONArray("collapseList");
                        if (collapseListArray != null) {
                            for (int j = 0; j < collapseListArray.length(); j++) {
                                JSONObject o = collapseListArray.optJSONObject(j);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("item1", o.optString("item1"));
                                map.put("item2", o.optString("item2"));
                                collapseList.add(map);
                            }
                        }

                        JSONArray bottomListArray = jo.optJSONArray("bottomList");
                        if (bottomListArray != null) {
                            for (int j = 0; j < bottomListArray.length(); j++) {
                                JSONObject o = bottomListArray.optJSONObject(j);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("item1", o.optString("item1"));
                                map.put("item2", o.optString("item2"));
                                bottomList.add(map);
                            }
                        }
                        // Overwrites the title from the intent; message 202 shows it in the detail
                        // panel header.
                        roomTitle = jo.optString("name");//房型名称
                        Message msg = Message.obtain();
                        msg.what = 202;
                        handler.sendMessage(msg);
                    } else {
                        String message = jsonObject.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // A parse error is reported with the same timeout text, but as code 500.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /*  查询优惠券
    * */
    public final void loadCouponRecommend() {
        // Asks for the best coupon for the current total. It posts 204 on code 200, 401 to force
        // login, 500 for other codes and 404 on transport failure.
        AsyncHttpClient client = new AsyncHttpClient();//创建异步请求的客户端对象
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();//设置请求参数
        // money is nowPrice × rooms × nights as a Double string: "150.5" with 2 rooms and 1 night
        // sends "301.0". A null or non-numeric nowPrice throws here before any request, and the
        // exception reaches the caller's catch.
        params.add("money", "" + (Double.parseDouble(nowPrice) * rooms * nights));
        params.add("hotelId", hotelId);
        client.get("https://app.hotel.example/api/coupon/recommend/hotel", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject jo = jsonObject.optJSONObject("data");
                        // Without a data object, all three coupon fields become null. Message 204
                        // then treats the empty name as no coupon and resets couponId to "0".
                        if (jo != null) {
                            couponName = jo.optString("name");
                            couponValue = jo.optString("value");
                            couponId = jo.optString("id");
                        }else{
                            couponName = null;
                            couponValue = null;
                            couponId = null;
                        }
                        Message msg = Message.obtain();
                        msg.what = 204;
                        handler.sendMessage(msg);
                    }else {
                        if (jsonObject.optInt("code") == 401){
                            String message = jsonObject.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = message;
                            handler.sendMessage(msg);
                        }else {
                            String message = jsonObject.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = message;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {

                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Recomputes the price breakdown from the fields and rewrites the summary views in order. An
     * exception, such as from a null nowPrice or couponDeduct, is caught, and the views after that
     * point keep their previous values.
     */
    public void updatePrice() {//更新价格
        try {
            // Mode "0" removes every discount and the coupon before computing, so the breakdown
            // shows only the plain total.
            if ("0".equals(operationMode)) {
                discountA = 100;
                discountB = 100;
                couponDeduct = "0.00";
                couponId = "0";
            }
            // Two decimals, rounded half-up: 12.345 becomes "12.35".
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            // Worked case: nowPrice "200", 2 nights and 1 room give 400.
            double totalDou = Double.parseDouble(nowPrice) * nights * rooms;//合计=现价*住宿天数*住宿间数
            double couponDou = 0;
            // The member card cut is taken on the full total; with discountA 90 it is 400 × 10 /
            // 100 = 40.
            double costCouponDou = totalDou * (100 - discountA) / 100;//会员卡的折扣金额
            // The hotel card cut applies to what is left after the rounded member cut; with
            // discountB 95 it is (400 − 0 − 40) × 5 / 100 = 18. Rounding costCouponDou through df
            // first bases this on the displayed member figure.
            double hotelCouponDou = (totalDou - couponDou - Double.parseDouble(df.format(costCouponDou))) * (100 - discountB) / 100;//计算酒店优惠卡的折扣金额=（合计-优惠-会员卡折扣）*（100-酒店折扣）/100
            totalText = df.format(totalDou);//计算消费总金额
            // The rebate adds the rounded member cut, the rounded hotel cut and the coupon
            // deduction: 40 + 18 + 5.00 = 63, shown later as "立返63.00元".
            double rebateMoney = Double.parseDouble(df.format(costCouponDou)) + Double.parseDouble(df.format(hotelCouponDou)) + Double.parseDouble(couponDeduct);
            tvMoney.setText(totalText);//顶部合计
            // Top line, for example "2晚1间  共￥400.00" for the worked case.
            tvTotal.setText(nights + "晚" + rooms + "间" + "  共￥" + df.format(totalDou));//顶部

            if (couponDou > 0) {
                tvPreferential.setText("-￥" + df.format(couponDou));
                tvPreferential.setVisibility(View.VISIBLE);
                tvPreferential2.setVisibility(View.VISIBLE);
            } else {
                tvPreferential.setVisibility(View.GONE);
                tvPreferential2.setVisibility(View.GONE);
            }
            // Visibility follows the rounded amount, so a cut below half a cent counts as none.
            if (Double.parseDouble(df.format(costCouponDou)) > 0) {
                // Discount label: 90 divides evenly by 10 and shows "9"; 85 does not, and shows 85
                // / 10.0 = "8.5".
                String zhekou = discountA % 10 == 0 ? (discountA / 10) + "" : (discountA / 10d) + "";
                tvMemberCard.setText("会员卡" + zhekou + "折");
                tvDiscount.setText("-￥" + df.format(costCouponDou));
                tvMemberCard.setVisibility(View.VISIBLE);
                tvDiscount.setVisibility(View.VISIBLE);
                tvMemberCardRebate.setVisibility(View.VISIBLE);//已返金额
            } else {
                tvMemberCard.setVisibility(View.GONE);
                tvDiscount.setVisibility(View.GONE);
                tvMemberCardRebate.setVisibility(View.GONE);
            }

            if (Double.parseDouble(df.format(hotelCouponDou)) > 0) {
                // Same label rule for the hotel card: 95 gives "9.5" and the text "酒店9.5折优惠卡".
                String zhekou = discountB % 10 == 0 ? (discountB / 10) + "" : (discountB / 10d) + "";
                tvHotelDiscount.setText("酒店" + zhekou + "折优惠卡");
                tvCardDiscount.setText("-￥" + df.format(hotelCouponDou));
                tvHotelDiscount.setVisibility(View.VISIBLE);
                tvCardDiscount.setVisibility(View.VISIBLE);
                tvHotelRebate.setVisibility(View.VISIBLE);
            } else {
                tvHotelDiscount.setVisibility(View.GONE);
                tvCardDiscount.setVisibility(View.GONE);
                tvHotelRebate.setVisibility(View.GONE);
            }

            if (Double.parseDouble(couponDeduct) > 0) {
                // Parsing and formatting normalises the text, so "5" is shown as "-￥5.00".
                tvConsumeCoupon.setText("-￥" + df.format(df.parse(couponDeduct)));
                tvConsumeCoupon.setVisibility(View.VISIBLE);
                tvConsumeCoupon2.setVisibility(View.VISIBLE);
                //已返金额
                tvConsumeRebate.setVisibility(View.VISIBLE);
            } else {
                tvConsumeCoupon.setVisibility(View.GONE);
                tvConsumeCoupon2.setVisibility(View.GONE);
                tvConsumeRebate.setVisibility(View.GONE);
            }

            tvDetailMoney.setText(totalText);//订单合计
            // Only an exact zero hides the rebate line; INVISIBLE keeps its space in the layout.
            if (rebateMoney == 0) {
                tvAdvice.setVisibility(View.INVISIBLE);
            }else {
                tvAdvice.setText("立返" + df.format(rebateMoney) + "元");
                tvAdvice.setVisibility(View.VISIBLE);
            }
            // Redraw the per-night rows, which show rooms and nowPrice.
            roomAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on resultCode only, not requestCode: 1 is a coupon chosen in the card package, 11
     * means no coupon, and 2 is a date from the date screen. updatePrice runs after every branch,
     * including unmatched result codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // data is read without a null check; a null intent throws, and the catch absorbs it.
            if (resultCode == 1) {
                couponId = data.getStringExtra("couponId");//卡券id
                String couponName = data.getStringExtra("caifuquan");
                // The coupon's value becomes the deduction that updatePrice uses.
                couponDeduct =  data.getStringExtra("value");
                tvCoupon.setText(couponName);
            }else if (resultCode == 11) {
                couponId = "0";
                couponDeduct = "0.00";
                tvCoupon.setText("不使用卡券");
            } else if (resultCode == 2) {//入住日期
                // Date pick: check-out is set one day after check-in, and loadRoomInfo is
                // requested for the new range. The updatePrice call below still uses the old
                // nowPrice; prices update again when 205 arrives.
                timeText = data.getStringExtra("time");
                stage = data.getIntExtra("index", 0);
                checkInDateStr = data.getStringExtra("startTime2");
                checkOutDateStr = AppUtils.addDays(checkInDateStr, 1);
                isCalendar = true;
                loadRoomInfo();
            }
            updatePrice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id; any exception inside is caught and printed.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                // Tapping the panel itself or the detail label both toggle the order detail panel
                // and swap the arrow icon on the label.
                case R.id.cl_dialog:
                case R.id.tv_mingxi: {
                    if (expanded) {
                        expanded = false;
                        dialogLayout.setVisibility(View.INVISIBLE);
                        Drawable drawableRight = getResources().getDrawable(R.drawable.tijiaodingdan_down);
                        tvDetailToggle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
                    } else {
                        expanded = true;
                        dialogLayout.setVisibility(View.VISIBLE);
                        Drawable drawableRight = getResources().getDrawable(R.drawable.tijiaodingdan_up);
                        tvDetailToggle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
                    }
                    break;
                }
                case R.id.cl_card: {//卡券
                    // Coupons can be picked only in mode "1". The total passed as jine is nowPrice
                    // × rooms × nights, and the choice returns through onActivityResult with
                    // resultCode 1 or 11.
                    if ("1".equals(operationMode)) {
                        Intent intent = new Intent(TijiaoDingdan2Activity.this, CardPackageActivity.class);
                        double money = Double.parseDouble(nowPrice)*rooms*nights;
                        intent.putExtra("jine", money + "");
                        intent.putExtra("month", 0);
                        intent.putExtra("type", "2");
                        startActivityForResult(intent,1);
                    } else {
                        AppUtils.showToast(TijiaoDingdan2Activity.this, "无卡券可使用");
                    }
                    break;
                }
                case R.id.iv_return: {//顶部return箭头按钮
                    // Leave confirmation: the positive button only closes the dialog, and the
                    // negative one finishes this screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(TijiaoDingdan2Activity.this);
                    builder.setMessage("该会议厅点评超赞，喜欢就赶紧预订吧");
                    builder.setPositiveButton("继续预订", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });
                    builder.setNegativeButton("离开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();//返回到以前的页面
                        }
                    });
                    builder.show();
                    break;
                }
                case R.id.iv_xiangqing_close: {//会议详情下方关闭按钮
                    // Closing the detail panel also scrolls it back to the top and collapses the
                    // extra facility list. The arrow rotates 180 → 360 with zero duration, so it
                    // snaps back to its starting angle.
                    scrollView.scrollTo(0, 0);
                    if (facilitiesExpanded) {
                        facilitiesExpanded = false;
                        rvDetail.setVisibility(View.GONE);
                        tvMoreFacilities.setText("查看更多房型设施");
                        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(ivArrow, "rotation", 180, 360);
                        objectAnimator1.setDuration(0);
                        objectAnimator1.start();
                    }
                    dialogLayout2.setVisibility(View.INVISIBLE);
                    break;
                }
                case R.id.cl_item1: {
                    // Opens the date screen with request 2; its result arrives with resultCode 2.
                    Intent intent = new Intent(TijiaoDingdan2Activity.this, HuiyitingYudingActivity.class);
                    intent.putExtra("id", hotelId);
                    intent.putExtra("roomtypeId", roomtypeId);
                    startActivityForResult(intent, 2);
                    break;
                }
                case R.id.tv_xiangqing: //会议厅详情
                    dialogLayout2.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_xiangqing_chakan: {//会议厅查看其他设施
                    // Expands or collapses the collapseList rows with a 200 ms arrow rotation: 0 →
                    // 180 on expand, and 180 → 360 on collapse, which ends at the same visual
                    // angle as 0.
                    if (facilitiesExpanded) {
                        facilitiesExpanded = false;
                        rvDetail.setVisibility(View.GONE);
                        tvMoreFacilities.setText("查看更多房型设施");
                        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(ivArrow, "rotation", 180, 360);
                        objectAnimator1.setDuration(200);
                        objectAnimator1.start();
                    } else {
                        facilitiesExpanded = true;
                        rvDetail.setVisibility(View.VISIBLE);
                        tvMoreFacilities.setText("收起");
                        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(ivArrow, "rotation", 0, 180);
                        objectAnimator2.setDuration(200);
                        objectAnimator2.start();
                    }
                    break;
                }
                case R.id.tv_xiangqing_tijiao: {//预定按钮
                    // Booking needs a non-blank name and phone and a date text that contains "-".
                    // Otherwise a full-screen prompt asks the user to complete the booking
                    // details.
                    if (TextUtils.isEmpty(etName.getText().toString().trim()) || TextUtils.isEmpty(etPhone.getText().toString().trim()) || !tvDateRange.getText().toString().trim().contains("-")) {
                        // The dialog is shown before its content is set, and the content is sized
                        // to the full display width and height.
                        final Dialog dlg = new Dialog(TijiaoDingdan2Activity.this, R.style.FullScreenDialog);
                        dlg.show();
                        View view = View.inflate(TijiaoDingdan2Activity.this, R.layout.dialog_tijiao_dingdan2, null);
                        WindowManager manager = getWindowManager();
                        Display display = manager.getDefaultDisplay();
                        int width = display.getWidth();
                        int height = display.getHeight();
                        dlg.setContentView(view, new ViewGroup.LayoutParams(width, height));
                        TextView tvQueding = (TextView) view.findViewById(R.id.tv_queding);
                        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                        tvContent.setText("请完善预订信息后再提交订单");
                        tvQueding.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                            }
                        });
                    } else {
                        // submitBooking sends startTime, couponId and stage as they stand at this
                        // moment.
                        submitBooking();//提交订单

                        // The button stays disabled for 5 seconds, which blocks repeated taps
                        // while the request runs.
                        btnSubmit.setEnabled(false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    btnSubmit.setEnabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 5000);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * 查询房型信息   取消类型  房间大小 床型 优惠金额...
    *
    * */
    public final void loadRoomInfo() {
        // Fetches the price and terms for the picked check-in to check-out range, together with
        // stage and isCalendar. On code 200 it stores the name, size, bed type, cancellation text,
        // tips, prices and operationMode, then posts 205, which commits the dates and recomputes
        // prices.
        AsyncHttpClient client = new AsyncHttpClient();//创建异步请求的客户端对象
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();//设置请求参数
        params.add("startTime", checkInDateStr);//入住时间
        params.add("endTime", checkOutDateStr);//离店时间
        params.add("stage", "" + stage);
        // isCalendar is sent as the text "true" or "false".
        params.add("isCalendar", "" + isCalendar);

        StringBuilder url = new StringBuilder();
        url.append("https://app.hotel.example/api/hotel/roomtype/info/")
                .append(hotelId).append("/")
                .append(roomtypeId);
        client.get(url.toString(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject jo = jsonObject.optJSONObject("data");
                        roomName = jo.optString("name");
                        // tips is cleared and refilled here, and the tip list is refreshed on 205.
                        tips.clear();
                        roomSquare = jo.optString("square");
                        bedType = jo.optString("bedType");
                        cancelTip = jo.optString("cancelTip");//退订标准
                        free = jo.optInt("free");
                        JSONArray jsonArray = jo.optJSONArray("tips");//提示列表
                        if (jsonArray != null) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                tips.add(jsonArray.optString(j));
                            }
                        }
                        // Replaces nowPrice; every later total, coupon query and per-night row
                        // uses this value.
                        nowPrice  = jo.optString("nowPrice");//现价
                        markedPrice = jo.optString("markedPrice");//市场价
                        reducePrice = jo.optString("reducePrice");
                        // operationMode drives updatePrice and the coupon click: "0" clears
                        // discounts and the coupon, and "1" allows picking coupons.
                        operationMode = jo.optString("operationMode");

                        Message msg = Message.obtain();
                        msg.what = 205;
                        handler.sendMessage(msg);
                    }else {
                        if (jsonObject.optInt("code") == 401){
                            String message = jsonObject.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = message;
                            handler.sendMessage(msg);
                        }else {
                            String message = jsonObject.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = message;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {

                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /*
    *  提交预定
    * */
    public final void submitBooking() {
        // Posts the booking form. On code 200 the response data is the new order id; it is stored
        // in orderId before 201 is posted, so the handler can pass it to the order detail screen.
        AsyncHttpClient client = new AsyncHttpClient();//创建异步请求的客户端对象
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();//设置请求参数
        params.add("hotelId", hotelId);
        params.add("roomtypeId", roomtypeId);
        params.add("tenant", etName.getText().toString().trim());
        params.add("mobile", etPhone.getText().toString().trim());
        // The booking date is startTime, which changes only when message 205 commits a picked
        // check-in date.
        params.add("date", startTime);
        params.add("couponId", couponId);
        params.add("stage", "" + stage);

        client.post("https://app.hotel.example/api/hotel/bookConferenceHall", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    if (jsonObject.optInt("code") == 200) {
                        orderId = jsonObject.optString("data");
                        Message msg = Message.obtain();
                        msg.what = 201;
                        handler.sendMessage(msg);
                    }else {
                        if (jsonObject.optInt("code") == 401){
                            String message = jsonObject.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 401;
                            msg.obj = message;
                            handler.sendMessage(msg);
                        }else {
                            String message = jsonObject.optString("message");
                            Message msg = Message.obtain();
                            msg.what = 500;
                            msg.obj = message;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {

                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /*
    *   提示
    * */
    public class TipAdapter extends RecyclerView.Adapter{
        /**
         * Binds one tip string per row. The row count follows tips.size(), so calling
         * notifyDataSetChanged after refilling tips keeps the rows and data in step.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View iconView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tijiao_dingdan2, parent, false);
            return new TipHolder(iconView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final TipHolder notifyHolder = (TipHolder)holder;
            try {
                // An index outside tips throws, and the row is left as it was.
                notifyHolder.tvFapiao.setText(tips.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return tips.size();
        }

        public class TipHolder extends RecyclerView.ViewHolder{
            public TextView tvFapiao;
            public TipHolder(View itemView) {
                super(itemView);
                tvFapiao = (TextView)itemView.findViewById(R.id.tv_fapiao);
            }
        }
    }

    /*bottomList 条目**/
    public class BottomAdapter extends RecyclerView.Adapter{
        /**
         * One row per bottomList entry, with item1 as the title and item2 as the content.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View iconView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_xiangqing3, parent, false);
            return new BottomHolder(iconView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final BottomHolder notifyHolder = (BottomHolder)holder;
            try {
                notifyHolder.tvTitle.setText(bottomList.get(position).get("item1"));
                notifyHolder.tvContent.setText(bottomList.get(position).get("item2"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count tracks bottomList, which loadRoomDetail clears and refills before 202.
            return bottomList.size();
        }

        public class BottomHolder extends RecyclerView.ViewHolder{
            public TextView tvTitle, tvContent;
            public BottomHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
                tvContent = (TextView)itemView.findViewById(R.id.tv_content);
            }
        }
    }

    /*条目2*/
    public class CollapseAdapter extends RecyclerView.Adapter{
        /**
         * Same two-field binding for collapseList; the list stays hidden until the more-facilities
         * toggle shows rvDetail.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View iconView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_xiangqing2, parent, false);
            return new CollapseHolder(iconView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CollapseHolder notifyHolder = (CollapseHolder)holder;
            try {
                notifyHolder.tvTitle.setText(collapseList.get(position).get("item1"));
                notifyHolder.tvContent.setText(collapseList.get(position).get("item2"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return collapseList.size();
        }

        public class CollapseHolder extends RecyclerView.ViewHolder{
            public TextView tvTitle, tvContent;
            public CollapseHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
                tvContent = (TextView)itemView.findViewById(R.id.tv_content);
            }
        }
    }

    /*fixedList 条目，每行两项*/
    public class FacilityAdapter extends RecyclerView.Adapter{
        /**
         * Packs fixedList two entries per row, into a left pair and a right pair of title and
         * content views.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View iconView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_xiangqing1, parent, false);
            return new FacilityHolder(iconView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FacilityHolder notifyHolder = (FacilityHolder)holder;
            try {
                // Row n shows entries 2n and 2n + 1.
                notifyHolder.tvTitle1.setText(fixedList.get(position * 2).get("item1"));
                notifyHolder.tvContent1.setText(fixedList.get(position * 2).get("item2"));
                // With an odd count the last row holds only a left entry: 5 entries give 3 rows,
                // and row 2 (5 / 2) shows entry 4 alone, since index 5 does not exist.
                if (fixedList.size() % 2 == 1 && position == (fixedList.size() / 2)) {

                }else {
                    notifyHolder.tvTitle2.setText(fixedList.get(position * 2 + 1).get("item1"));
                    notifyHolder.tvContent2.setText(fixedList.get(position * 2 + 1).get("item2"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Rounds up: 4 entries give 2 rows, 5 give 3, and 0 give 0.
            return (fixedList.size() + 1) / 2;
        }

        /**
         * Holds the left (1) and right (2) title and content pairs of one row.
         */
        public class FacilityHolder extends RecyclerView.ViewHolder{
            public TextView tvTitle1, tvContent1, tvTitle2, tvContent2;
            public FacilityHolder(View itemView) {
                super(itemView);
                tvTitle1 = (TextView)itemView.findViewById(R.id.tv_title1);
                tvContent1 = (TextView)itemView.findViewById(R.id.tv_content1);
                tvTitle2 = (TextView)itemView.findViewById(R.id.tv_title2);
                tvContent2 = (TextView)itemView.findViewById(R.id.tv_content2);
            }
        }
    }

    /*预定日期部分*/
    public class DateAdapter extends RecyclerView.Adapter{
        /**
         * One row per night, each showing a date offset from startTime and the nightly price line.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tijiao_dingdan, parent, false);
            return new DateHolder(v2);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final DateHolder notifyHolder = (DateHolder) holder;
            try {
                // The row index is the day offset given to AppUtils.addDays with startTime, so row
                // 0 passes offset 0 and row 1 passes offset 1.
                notifyHolder.tvDate.setText(AppUtils.addDays(startTime, position));//第几天
                // With rooms 1 and nowPrice "200" the row reads "1x  ￥200".
                notifyHolder.tvPrice.setText(rooms + "x  ￥" + nowPrice);//住宿间数  现价
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The row count equals nights, so the list shows one row per night of the stay.
            return nights;
        }

        public class DateHolder extends RecyclerView.ViewHolder {
            public TextView tvDate,tvPrice;
            public DateHolder(View itemView) {
                super(itemView);
                tvDate = (TextView)itemView.findViewById(R.id.tv_date);
                tvPrice = (TextView)itemView.findViewById(R.id.tv_jiage);
            }
        }
    }
}
