/*
 * Runs the hotel booking screen. It takes hotel, room type and stay dates from the launching
 * intent, loads room details, room info and a recommended coupon over HTTP, shows a price
 * breakdown and posts the booking. Every request callback posts a numbered message to
 * messageHandler, which drives the next step: 200 → loadRoomDetail → 202 → loadRoomInfo → 205 →
 * loadCoupon and refreshPrice → 204 → refreshPrice. The stay is held twice. startTime and endTime
 * are the committed dates, and selectedStartDate and selectedEndDate hold the calendar pick until
 * a 205 message copies them over.
 */
package com.solraro.demo.hotel;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;
import app.hotel.callbacks.OrderDiscountHandler;

import com.haibin.calendarview.CalendarView;
import com.itheima.wheelpicker.WheelPicker;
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

import com.bumptech.glide.RequestBuilder;

import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the calendar range listener so the date dialog built in onclick reports its start and
 * end taps to onCalendarRangeSelect. The public fields below are shared by the main screen, the
 * two dialogs and the network callbacks. Most are written in one of those places and read in
 * another, so changing a field's meaning means checking every path that touches it.
 */
public class TijiaoDingdanActivity extends AppCompatActivity implements CalendarView.OnCalendarRangeSelectListener {

    public EditText nameInput;//入住人
    public EditText phoneInput;//手机号
    public String hotelName;//酒店名字
    public String roomTitle;//房型标题
    /**
     * Committed check-in date in yyyy-MM-dd form. loadRoomDetail, submitOrder, DateAdapter and the
     * date dialog preset all read it. It is replaced from selectedStartDate only when a room-info
     * response posts message 205.
     */
    public String startTime;//入住日期
    public String endTime;//离店日期
    /**
     * Per-night price as a string. It starts from the intent and is overwritten by loadRoomInfo.
     * refreshPrice, loadCoupon and the coupon picker parse it with Double.parseDouble, so a null
     * or non-numeric value makes those calculations throw.
     */
    public String nowPrice;//现价
    public String markedPrice;//原价
    public String reducePrice;//减免金额
    /**
     * Compared as a string. With "0", refreshPrice drops every discount and the coupon. Only "1"
     * lets the coupon picker open from onclick.
     */
    public String operationMode;//营业模式
    public String hotelId;//酒店id
    public String roomTypeId;//房型id
    /**
     * Night count between startTime and endTime. It is also the DateAdapter row count, so it must
     * be updated before that adapter is notified.
     */
    public int nights;//总晚数
    /**
     * Set to 1, or to 0 when nothing is free, by message 205, and to picker position + 1
     * afterwards. It multiplies every price and is sent as the booking count.
     */
    public int roomCount = 1;//房间数
    public TextView payableText;//应付
    public TextView moneyText;//房费
    public TextView totalText;//晚数间数及总价
    /**
     * Discount as a percentage where 100 means full price: 90 takes 10% off and is labelled 9折.
     * refreshPrice resets this and hotelCardDiscount to 100 when operationMode is "0".
     */
    public int memberDiscount = 100;//会员卡折扣
    public int hotelCardDiscount = 100;//酒店优惠卡折扣
    public String totalPrice;//总房费
    public TextView rebateText;//立返
    public TextView shopDiscountText;//商铺优惠
    public TextView shopDiscountLabel;//商铺优惠文字
    public TextView memberDiscountText;//会员卡折扣金额
    public TextView hotelCardText;//优惠卡金额
    public TextView couponAmountText;//抵用券金额
    public TextView couponLabel;//抵用券文字
    public DateAdapter dateAdapter;
    public String orderId;//订单id
    public ArrayList<String> bannerImages = new ArrayList<>();
    public ArrayList<HashMap<String, String>> fixedList = new ArrayList<>();//固定项
    public ArrayList<HashMap<String, String>> collapseList = new ArrayList<>();//展开项
    public ArrayList<HashMap<String, String>> bottomList = new ArrayList<>();//底部项
    public XBanner banner;//轮播控件
    public TextView moreFacilitiesText;//详情查看更多
    public ImageView arrowImage;
    public boolean facilitiesExpanded = false;//房型设施是否展开
    public NestedScrollView detailScrollView;//滑动布局
    public String cardCount;//卡券个数
    /**
     * Coupon amount as a decimal string that refreshPrice parses, so it must stay numeric. The
     * pair couponValue "0.00" and couponId "0" marks that no coupon is applied.
     */
    public String couponValue = "0.00";//抵用金额
    public TextView memberCardLabel;//会员卡
    public TextView hotelCardLabel;//酒店优惠卡
    public TextView memberCardRebateLabel;//会员卡返代金券
    public TextView hotelCardRebateLabel;//酒店返代金券
    public TextView couponRebateLabel;//抵用券返代金券
    public TextView cardCouponText;//卡券
    public TextView submitButton;//提交订单
    /**
     * "0" stands for no coupon. The value is sent unchanged as the couponId parameter of the
     * booking.
     */
    public String couponId = "0";//抵用券id
    public String couponName;//卡券名字
    public String recommendedCouponValue;//卡券金额
    /**
     * Wheel index, one less than roomCount whenever rooms are free. It restores the wheel position
     * when the room-count dialog reopens.
     */
    public int selectedRoomPosition = 0;//选中的房间数位置
    public TextView dateRangeText;//入住日期
    public TextView nightsText;//晚数
    public CalendarView calendarView;//日历
    public TextView monthText;
    public TextView clearText;
    public TextView startLabel;
    public TextView startDateText;
    public TextView startDatePlaceholder;
    public TextView startWeekText;
    public TextView daysText;
    public ImageView dayLine;
    public TextView endLabel;
    public TextView endDateText;
    public TextView endDatePlaceholder;
    public TextView endWeekText;
    public Button confirmButton;
    /**
     * The calendar's current pick in yyyy-MM-dd form. loadRoomInfo sends these two fields rather
     * than startTime and endTime, so a confirmed range is checked against the server before it
     * becomes the committed stay.
     */
    public String selectedStartDate;//开始日期
    public String selectedEndDate;//结束日期
    public String roomName;
    public String roomSquare;
    public String bedType;
    public String cancelTip;
    /**
     * Free-room count from room info. It fixes how many options the room picker offers and whether
     * the room-count row is enabled.
     */
    public int freeRooms;//剩余房间数
    public ArrayList<String> roomCountOptions = new ArrayList<>();
    public ArrayList<String> tipsList = new ArrayList<>();//提示
    /**
     * Receives the result codes posted by every request callback in this class. It also runs the
     * delayed re-enable of the submit button.
     */
    public Handler messageHandler;
    public TextView roomCountText;//房间数
    public ConstraintLayout detailPanel;//明细浮层
    public TextView detailToggleText;//明细
    public RecyclerView dateRecyclerView;
    /**
     * Flipped by the 明细 toggle in onclick; its value decides whether the next tap hides or shows
     * the panel and which arrow icon is drawn.
     */
    public boolean detailShown = false;//明细是否显示
    public ConstraintLayout detailLayout;//房型详情
    public RecyclerView fixedRecyclerView;
    public RecyclerView collapseRecyclerView;
    public RecyclerView bottomRecyclerView;
    public RecyclerView tipsRecyclerView;

    //日历选择范围回调
    @Override
    public void onCalendarRangeSelect(com.haibin.calendarview.Calendar calendarDate, boolean isEnd) {
        // The month label is rebuilt from the tapped day with a zero-padded month. This keeps the
        // yyyy年MM月 shape that the arrow buttons parse with SimpleDateFormat.
        monthText.setText(calendarDate.getYear() + "年" + (calendarDate.getMonth() < 10 ? "0" + calendarDate.getMonth() : calendarDate.getMonth()) + "月");
        // The calendar reports the first tap with isEnd false and the second with isEnd true. The
        // first branch starts a new range and blanks the checkout half, so confirm stays off until
        // both ends exist.
        if (!isEnd) {
            // Months and days below 10 get a leading zero, so month 3 and day 7 become 03 and 07.
            // This gives the yyyy-MM-dd form that AppUtils and the split in onclick expect.
            selectedStartDate = calendarDate.getYear() + "-" + (calendarDate.getMonth() < 10 ? "0" + calendarDate.getMonth() : calendarDate.getMonth()) + "-" + (calendarDate.getDay() < 10 ? "0" + calendarDate.getDay() : calendarDate.getDay());
            startDateText.setText(AppUtils.formatDate(selectedStartDate));
            startWeekText.setText(AppUtils.formatWeekday(selectedStartDate));
            startLabel.setVisibility(View.VISIBLE);
            startDateText.setVisibility(View.VISIBLE);
            startDatePlaceholder.setVisibility(View.INVISIBLE);
            startWeekText.setVisibility(View.VISIBLE);
            confirmButton.setText("请选择离店日期");
            daysText.setText("共0晚");
            daysText.setTextColor(getResources().getColor(R.color.colorBlack4));
            dayLine.setBackgroundColor(getResources().getColor(R.color.colorBlack4));
            endLabel.setVisibility(View.INVISIBLE);
            endDateText.setVisibility(View.INVISIBLE);
            endDatePlaceholder.setVisibility(View.VISIBLE);
            endWeekText.setVisibility(View.INVISIBLE);
            // Keeping confirm disabled stops a half range from reaching loadRoomInfo. Otherwise it
            // would pair the new start with the previous selectedEndDate.
            confirmButton.setEnabled(false);
            clearText.setTextColor(getResources().getColor(R.color.colorBlue));
        } else {
            selectedEndDate = calendarDate.getYear() + "-" + (calendarDate.getMonth() < 10 ? "0" + calendarDate.getMonth() : calendarDate.getMonth()) + "-" + (calendarDate.getDay() < 10 ? "0" + calendarDate.getDay() : calendarDate.getDay());
            endDateText.setText(AppUtils.formatDate(selectedEndDate));
            endWeekText.setText(AppUtils.formatWeekday(selectedEndDate));
            endLabel.setVisibility(View.VISIBLE);
            endDateText.setVisibility(View.VISIBLE);
            endDatePlaceholder.setVisibility(View.INVISIBLE);
            endWeekText.setVisibility(View.VISIBLE);
            confirmButton.setText("确定");
            confirmButton.setEnabled(true);
            // The night count is taken from the two selected strings. It shows the span that
            // loadRoomInfo will request if confirm is pressed now.
            daysText.setText("共" + AppUtils.daysBetween(selectedStartDate, selectedEndDate) + "晚");
            daysText.setTextColor(getResources().getColor(R.color.colorRed));
            dayLine.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
    }

    /**
     * Out-of-range taps are ignored here; the selectable span is set by setRange when the date
     * dialog is built.
     */
    @Override
    public void onCalendarSelectOutOfRange(com.haibin.calendarview.Calendar calendarDate) {

    }

    @Override
    public void onSelectOutOfRange(com.haibin.calendarview.Calendar calendarDate, boolean outOfMinRange) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tijiao_dingdan);
        // On Lollipop and later the content is also laid out under a status bar made transparent,
        // on top of the AppUtils status-bar setup.
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        //接受传值
        hotelName = getIntent().getStringExtra("name");
        // Besides name above, extras are read under title, startTime, endTime, nowPrice, id and
        // roomtypeId. Only startTime decides below whether default dates replace the passed ones.
        roomTitle = getIntent().getStringExtra("title");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        nowPrice = getIntent().getStringExtra("nowPrice");
        getIntent().getStringExtra("markedPrice");
        hotelId = getIntent().getStringExtra("id");//酒店id
        roomTypeId = getIntent().getStringExtra("roomtypeId");//房型id

        final TextView nameView = (TextView) findViewById(R.id.tv_name);
        final TextView roomTitleView = (TextView) findViewById(R.id.tv_title);//标题
        final TextView cancelTipView = (TextView) findViewById(R.id.tv_date);//退改说明

        payableText = (TextView) findViewById(R.id.tv_xiangqing_money);//应付
        rebateText = (TextView) findViewById(R.id.tv_yijian);//立返
        moneyText = (TextView) findViewById(R.id.tv_money);
        totalText = (TextView) findViewById(R.id.tv_total);
        shopDiscountText = (TextView) findViewById(R.id.tv_youhui);//商铺优惠
        shopDiscountLabel = (TextView) findViewById(R.id.tv_youhui2);//商铺优惠文字
        memberDiscountText = (TextView) findViewById(R.id.tv_zhekou);//会员卡折扣
        hotelCardText = (TextView) findViewById(R.id.tv_youhuika);//卡券优惠
        couponAmountText = (TextView) findViewById(R.id.tv_xiaofeiquan);//抵用券
        couponLabel = (TextView) findViewById(R.id.tv_xiaofeiquan2);//抵用券文字
        memberCardLabel = (TextView) findViewById(R.id.tv_huiyuanka);//会员卡
        hotelCardLabel = (TextView) findViewById(R.id.tv_jiudian);//酒店
        memberCardRebateLabel = (TextView) findViewById(R.id.tv_huiyuanka_fandaijinquan);//返代金券会员卡字
        hotelCardRebateLabel = (TextView) findViewById(R.id.tv_jiudian_fandaijinquan);//返代金券酒店字
        couponRebateLabel = (TextView) findViewById(R.id.tv_xiaofeiquan_fandaijinquan);//返代金券抵用券字
        cardCouponText = (TextView) findViewById(R.id.tv_kaquan);//选择优惠卡券字

        final TextView detailTitleView = (TextView) findViewById(R.id.tv_xiangqing_title);
        banner = (XBanner) findViewById(R.id.banner);//获取Banner控件
        moreFacilitiesText = (TextView) findViewById(R.id.tv_xiangqing_chakan);
        arrowImage = (ImageView) findViewById(R.id.iv_down);

        detailScrollView = (NestedScrollView) findViewById(R.id.ns_scrollview2);

        submitButton = (TextView) findViewById(R.id.tv_xiangqing_tijiao);
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        roomCountText = (TextView) findViewById(R.id.tv_fanjiannum);//房间数
        detailPanel = (ConstraintLayout) findViewById(R.id.cl_dialog);//底部明细浮层
        detailToggleText = (TextView) findViewById(R.id.tv_mingxi);//明细

        detailLayout = (ConstraintLayout) findViewById(R.id.cl_dialog2);
        nameInput = (EditText) findViewById(R.id.et_name);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        dateRangeText = (TextView) findViewById(R.id.tv_riqi);
        nightsText = (TextView) findViewById(R.id.tv_wanshu);
        final ConstraintLayout roomCountItem = (ConstraintLayout) findViewById(R.id.cl_item2);

        // Only startTime is tested. When it is missing, both ends are replaced by the AppUtils
        // defaults, so an endTime passed on its own is overwritten.
        if (startTime == null) {
            startTime = AppUtils.defaultStartDate();
            endTime = AppUtils.defaultEndDate();
        }
        // For example, a start and end two days apart give nights 2, which also becomes the row
        // count of the nightly price list.
        nights = AppUtils.daysBetween(startTime, endTime);

        // The calendar pick starts equal to the committed range. loadRoomInfo, reached from
        // message 202 before any dialog is opened, therefore queries the same dates as
        // loadRoomDetail.
        selectedStartDate = startTime;
        selectedEndDate = endTime;

        dateRangeText.setText(startTime + "至" + endTime);
        nightsText.setText("共" + AppUtils.daysBetween(startTime, endTime) + "晚");

        //每日房价
        dateRecyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        // Each list reads a field that network callbacks refill. The adapters are only notified
        // from messageHandler or refreshPrice, after the data has been replaced.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        dateRecyclerView.setLayoutManager(layoutManager);
        dateAdapter = new DateAdapter();
        dateRecyclerView.setAdapter(dateAdapter);
        //固定项
        fixedRecyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview_xiangqing1);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        fixedRecyclerView.setLayoutManager(layoutManager1);
        // These adapters are final locals so the handler below can notify them. dateAdapter alone
        // is a field, because refreshPrice notifies it.
        final FixedAdapter fixedAdapter = new FixedAdapter();
        fixedRecyclerView.setAdapter(fixedAdapter);
        //展开项
        collapseRecyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview_xiangqing2);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        collapseRecyclerView.setLayoutManager(layoutManager2);
        final CollapseAdapter collapseAdapter = new CollapseAdapter();
        collapseRecyclerView.setAdapter(collapseAdapter);
        //底部项
        bottomRecyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview_xiangqing3);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);
        bottomRecyclerView.setLayoutManager(layoutManager3);
        final BottomAdapter bottomAdapter = new BottomAdapter();
        bottomRecyclerView.setAdapter(bottomAdapter);
        //提示
        tipsRecyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview4);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(this);
        tipsRecyclerView.setLayoutManager(layoutManager4);
        final TipsAdapter tipsAdapter = new TipsAdapter();
        tipsRecyclerView.setAdapter(tipsAdapter);

        try {
            nameView.setText(hotelName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*刷新界面*/
        messageHandler = new Handler() {
            // The Handler is created with no Looper argument during onCreate, so it binds to the
            // main thread and handleMessage may update views. Each case is one step of the request
            // chain or an error path. Any exception inside is printed and the rest of that case is
            // skipped.
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Loading is hidden on every message, errors included. Each request callback
                    // in this class ends by posting exactly one message.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200://加载房型详情
                            // Message 200 starts the chain: detail first, then room info from 202,
                            // then the coupon from 205.
                            loadRoomDetail();
                            break;
                        case 201: {//下单成功跳转订单详情
                            // After a successful booking, the order id stored by submitOrder is
                            // passed on and this screen finishes, so going back does not return to
                            // the filled form.
                            Intent intent = new Intent(TijiaoDingdanActivity.this, OrderDetailActivity.class);
                            intent.putExtra("id", orderId);
                            startActivity(intent);
                            finish();
                            break;
                        }
                        case 202://房型详情
                            // loadRoomDetail has already replaced the banner images, the three
                            // facility lists and roomTitle before posting 202, so these lines only
                            // rebind views. loadRoomInfo is then started so prices follow the
                            // detail.
                            banner.setData(bannerImages, null);
                            banner.setmAdapter(new XBanner.XBannerAdapter() {
                                // Each banner page loads the URL at its position with a
                                // placeholder image and 10-pixel rounded corners through Glide.
                                @Override
                                public void loadBanner(XBanner xBanner, Object model, View view, int position) {
                                    //加载轮播图片
                                    ((RequestBuilder) com.bumptech.glide.Glide.with(TijiaoDingdanActivity.this)
                                            .load(bannerImages.get(position))
                                            .placeholder(R.drawable.hotel_img))
                                            .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(10)))
                                            .into((ImageView) view);
                                }
                            });
                            banner.setPageTransformer(Transformer.Default);
                            fixedAdapter.notifyDataSetChanged();//列表条目更新
                            collapseAdapter.notifyDataSetChanged();//列表条目更新
                            bottomAdapter.notifyDataSetChanged();//列表条目更新

                            detailTitleView.setText(roomTitle);
                            loadRoomInfo();
                            break;
                        case 203:
                            // cardCount is a string compared with "0". A null value throws here,
                            // and the catch leaves the coupon text as it was.
                            if (cardCount.equals("0")) {
                                cardCouponText.setText("暂无卡券可使用");
                            } else {
                                cardCouponText.setText("有" + cardCount + "张卡券可使用");
                            }
                            break;
                        case 204://推荐卡券
                            // An empty recommended name resets the coupon to value "0.00" and id
                            // "0". This also turns the null couponId left by a missing data object
                            // back into "0". Otherwise the value becomes couponValue and is
                            // appended to the shown name, so value 10 shows as the name followed
                            // by 10元. Either way refreshPrice then includes the result.
                            if (TextUtils.isEmpty(couponName)) {
                                couponValue = "0.00";
                                cardCouponText.setText("暂无卡券可使用");
                                couponId = "0";
                            } else {
                                couponValue = recommendedCouponValue;
                                couponName = couponName + recommendedCouponValue + "元";
                                cardCouponText.setText(couponName);
                            }
                            //更新价格
                            refreshPrice();
                            break;
                        case 205://房型信息
                            // The room line and cancel text are shown, and the picker options are
                            // rebuilt from freeRooms: 3 gives 1间, 2间 and 3间, while 0 gives an
                            // empty list.
                            roomTitleView.setText(roomName + "    " + roomSquare + "㎡    " + bedType);
                            cancelTipView.setText(cancelTip);
                            roomCountOptions.clear();
                            for (int i = 1; i <= freeRooms; i++) {
                                roomCountOptions.add(i + "间");
                            }
                            // Every room-info response resets the booking to one room, or to zero
                            // with the row disabled when nothing is free. A count picked earlier
                            // can therefore never exceed the new availability.
                            if (freeRooms > 0) {
                                roomCountText.setText("1间");
                                roomCountItem.setEnabled(true);
                                selectedRoomPosition = 0;
                                roomCount = 1;
                            } else {
                                roomCountText.setText("0间");
                                roomCountItem.setEnabled(false);
                                roomCount = 0;
                            }
                            // Only here does the calendar pick become the committed stay. nights
                            // is recomputed before loadCoupon and refreshPrice, since both
                            // multiply by it.
                            startTime = selectedStartDate;
                            endTime = selectedEndDate;
                            dateRangeText.setText(startTime + "至" + endTime);
                            nightsText.setText("共" + AppUtils.daysBetween(startTime, endTime) + "晚");
                            tipsAdapter.notifyDataSetChanged();
                            nights = AppUtils.daysBetween(startTime, endTime);
                            // loadCoupon uses the new price, count and nights. refreshPrice runs
                            // now with the current coupon and again when message 204 brings the
                            // recommendation.
                            loadCoupon();
                            refreshPrice();
                            break;
                        case 401://登录失效
                            // An expired login shows the toast and opens the login screen on top
                            // of this one; this activity is not finished.
                            AppUtils.showToast(TijiaoDingdanActivity.this, "登录信息已失效，请重新登录");
                            Intent loginIntent = new Intent(TijiaoDingdanActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                            break;
                        case 404://请求超时
                            // 404 carries the fixed timeout text from network failures. 500
                            // carries the server's message, or that same text when a response
                            // could not be parsed.
                            AppUtils.showToast(TijiaoDingdanActivity.this, msg.obj.toString());
                            break;
                        case 500://返回服务器异常
                            AppUtils.showToast(TijiaoDingdanActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Loading is shown before the first request and stays up until messageHandler receives a
        // message.
        AppUtils.initLoading(this);
        AppUtils.showLoading();

        // User info is requested with the stored token, and the response goes to
        // OrderDiscountHandler, which is given this activity.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://service.example/api/user/info", null, new OrderDiscountHandler(this));
    }

    //计算并显示价格明细
    public void refreshPrice() {
        // Prices are worked out in this order: total room price, the member discount on that
        // total, the hotel card discount on what remains, then the rebate as both discounts plus
        // the coupon. Example: nowPrice 200, 2 nights and 1 room give 400.00; memberDiscount 90
        // takes 40.00, leaving 360; hotelCardDiscount 95 takes 18.00; a coupon of 10 makes the
        // rebate 68.00. The payable line still shows 400.00, because discounts and the coupon
        // appear as a rebate, not a deduction.
        try {
            // In mode "0" all discounts and the coupon are cleared before calculating, so only the
            // plain room total and no rebate are shown.
            if ("0".equals(operationMode)) {
                memberDiscount = 100;
                hotelCardDiscount = 100;
                couponValue = "0.00";
                couponId = "0";
            }
            // Each discount is rounded HALF_UP to two places before it is reused. The hotel card
            // percentage therefore applies to the rounded member amount, not the exact one.
            DecimalFormat df = new DecimalFormat("0.00");//保留2位小数
            df.setRoundingMode(RoundingMode.HALF_UP);//四舍五入
            double realPrice = Double.parseDouble(nowPrice) * nights * roomCount;//总房费
            // shopDiscount is fixed at 0.0 here, so the shop discount rows below always take the
            // hidden branch.
            double shopDiscount = 0.0;//商铺优惠
            //会员卡折扣金额
            String memberAmount = df.format((realPrice - shopDiscount) * (100 - memberDiscount) / 100.0);
            double afterMember = realPrice - shopDiscount - Double.parseDouble(memberAmount);//扣除会员卡折扣后
            //优惠卡折扣金额
            String hotelCardAmount = df.format(afterMember * (100 - hotelCardDiscount) / 100.0);
            totalPrice = df.format(realPrice);
            //立返金额
            double rebate = Double.parseDouble(memberAmount) + Double.parseDouble(hotelCardAmount) + Double.parseDouble(couponValue);
            moneyText.setText(totalPrice);
            totalText.setText(nights + "晚" + roomCount + "间  共￥" + df.format(realPrice));
            if (shopDiscount > 0) {
                shopDiscountText.setText("-￥" + df.format(shopDiscount));//商铺优惠总额
                shopDiscountText.setVisibility(View.VISIBLE);
                shopDiscountLabel.setVisibility(View.VISIBLE);
            } else {
                shopDiscountText.setVisibility(View.GONE);
                shopDiscountLabel.setVisibility(View.GONE);
            }
            // A percentage divisible by 10 is shown as a whole number, 90 giving 9; any other is
            // shown with one decimal, 95 giving 9.5. A row and its rebate label are hidden when
            // the rounded amount is 0, including at 100.
            if (Double.parseDouble(memberAmount) > 0) {
                String rate;
                if (memberDiscount % 10 == 0) {
                    rate = (memberDiscount / 10) + "";
                } else {
                    rate = (memberDiscount / 10.0) + "";
                }
                memberCardLabel.setText("会员卡" + rate + "折");
                memberDiscountText.setText("-￥" + memberAmount);
                memberCardLabel.setVisibility(View.VISIBLE);
                memberDiscountText.setVisibility(View.VISIBLE);
                memberCardRebateLabel.setVisibility(View.VISIBLE);
            } else {
                memberCardLabel.setVisibility(View.GONE);
                memberDiscountText.setVisibility(View.GONE);
                memberCardRebateLabel.setVisibility(View.GONE);
            }
            if (Double.parseDouble(hotelCardAmount) > 0) {
                String rate;
                if (hotelCardDiscount % 10 == 0) {
                    rate = (hotelCardDiscount / 10) + "";
                } else {
                    rate = (hotelCardDiscount / 10.0) + "";
                }
                hotelCardLabel.setText("酒店" + rate + "折优惠卡");
                hotelCardText.setText("-￥" + hotelCardAmount);
                hotelCardLabel.setVisibility(View.VISIBLE);
                hotelCardText.setVisibility(View.VISIBLE);
                hotelCardRebateLabel.setVisibility(View.VISIBLE);
            } else {
                hotelCardLabel.setVisibility(View.GONE);
                hotelCardText.setVisibility(View.GONE);
                hotelCardRebateLabel.setVisibility(View.GONE);
            }
            // df.parse reads the coupon string back as a number so it is shown rounded to two
            // places, 10 becoming 10.00.
            if (Double.parseDouble(couponValue) > 0) {
                //抵用金额
                couponAmountText.setText("-￥" + df.format(df.parse(couponValue)));
                couponAmountText.setVisibility(View.VISIBLE);
                couponLabel.setVisibility(View.VISIBLE);
                couponRebateLabel.setVisibility(View.VISIBLE);
            } else {
                couponAmountText.setVisibility(View.GONE);
                couponLabel.setVisibility(View.GONE);
                couponRebateLabel.setVisibility(View.GONE);
            }

            //应付
            payableText.setText(totalPrice);
            //返代金券
            if (rebate == 0) {
                // A zero rebate uses INVISIBLE rather than GONE, so the line keeps its space in
                // the layout.
                rebateText.setVisibility(View.INVISIBLE);
            } else {
                rebateText.setText("立返" + df.format(rebate) + "元");
                rebateText.setVisibility(View.VISIBLE);
            }
            // The nightly list is refreshed last because nights, roomCount or nowPrice may just
            // have changed. A parse failure earlier jumps to the catch, and then this refresh is
            // skipped too.
            dateAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //房型详情
    public final void loadRoomDetail() {
        // Fetches the detail for the hotel and room type over the committed dates. On code 200 it
        // refills the banner images, the fixed, collapsible and bottom lists and roomTitle, then
        // posts 202. Any other code, 401 included, is posted as 500 with the server message.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("startTime", startTime);
        params.add("endTime", endTime);
        client.get("https://service.example/api/hotel/roomtype/detail/" + hotelId + "/" + roomTypeId, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both onFailure overloads post the same 404 message. One covers failures with a
                // text body, the other failures with a JSON body.
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        JSONArray iconList = data.optJSONArray("iconList");
                        // All four collections are cleared before refilling so a repeated load
                        // does not append duplicates. A missing array leaves its list empty.
                        bannerImages.clear();
                        fixedList.clear();
                        collapseList.clear();
                        bottomList.clear();
                        if (iconList != null) {
                            for (int i = 0; i < iconList.length(); i++) {
                                bannerImages.add(iconList.optString(i));
                            }
                        }
                        JSONArray fixed = data.optJSONArray("fixedList");
                        if (fixed != null) {
                            for (int i = 0; i < fixed.length(); i++) {
                                JSONObject item = fixed.optJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                // Each entry keeps only item1 and item2, the keys the adapters
                                // read. optString gives an empty string for a missing key.
                                map.put("item1", item.optString("item1"));
                                map.put("item2", item.optString("item2"));
                                fixedList.add(map);
                            }
                        }
                        JSONArray collapse = data.optJSONArray("collapseList");
                        if (collapse != null) {
                            for (int i = 0; i < collapse.length(); i++) {
                                JSONObject item = collapse.optJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("item1", item.optString("item1"));
                                map.put("item2", item.optString("item2"));
                                collapseList.add(map);
                            }
                        }
                        JSONArray bottom = data.optJSONArray("bottomList");
                        if (bottom != null) {
                            for (int i = 0; i < bottom.length(); i++) {
                                JSONObject item = bottom.optJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("item1", item.optString("item1"));
                                map.put("item2", item.optString("item2"));
                                bottomList.add(map);
                            }
                        }
                        roomTitle = data.optString("name");
                        Message msg = Message.obtain();
                        msg.what = 202;
                        messageHandler.sendMessage(msg);
                    } else {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // An exception while reading the response, such as a missing data object, is
                    // reported with the same timeout text as a network failure.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    //推荐卡券
    public final void loadCoupon() {
        // Asks for the best coupon for the current total and hotel. The amount is nowPrice ×
        // roomCount × nights as a double, so 200, 1 and 2 are sent as 400.0. The answer fills
        // couponName, recommendedCouponValue and couponId, and message 204 applies it.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        double money = Double.parseDouble(nowPrice) * roomCount * nights;
        params.add("money", "" + money);
        params.add("hotelId", hotelId);
        client.get("https://service.example/api/coupon/recommend/hotel", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        // A missing data object clears all three fields. Message 204 then treats
                        // the empty name as no coupon.
                        if (data != null) {
                            couponName = data.optString("name");
                            recommendedCouponValue = data.optString("value");
                            couponId = data.optString("id");
                        } else {
                            couponName = null;
                            recommendedCouponValue = null;
                            couponId = null;
                        }
                        Message msg = Message.obtain();
                        msg.what = 204;
                        messageHandler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    } else {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    //卡券选择回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The card picker answers with result code 1 for a chosen coupon, carrying couponId, the
        // text to show under caifuquan and the amount under value. Result code 11 means no coupon.
        // Any other result code leaves the coupon unchanged, and the request code is not checked.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == 1) {
                couponId = data.getStringExtra("couponId");
                String name = data.getStringExtra("caifuquan");
                couponValue = data.getStringExtra("value");
                cardCouponText.setText(name);
            } else if (resultCode == 11) {
                couponId = "0";
                couponValue = "0.00";
                cardCouponText.setText("不使用卡券");
            }
            // refreshPrice runs for every result. If a code-1 result comes without data, the throw
            // happens first and the catch skips the recalculation.
            refreshPrice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-------------------点击事件---------------------
    public void onclick(View v) {
        // Handles clicks by view id. The whole switch sits in one try, so an exception in any case
        // is printed and the rest of that case does not run.
        try {
            switch (v.getId()) {
                case R.id.cl_card://卡券
                    // The picker opens only in operationMode "1". It receives the current total as
                    // a string and is started with request code 1; other modes only show a toast.
                    if ("1".equals(operationMode)) {
                        Intent intent = new Intent(this, CardPackageActivity.class);
                        intent.putExtra("jine", Double.parseDouble(nowPrice) * roomCount * nights + "");
                        intent.putExtra("month", 0);
                        intent.putExtra("type", "2");
                        startActivityForResult(intent, 1);
                    } else {
                        AppUtils.showToast(this, "无卡券可使用");
                    }
                    break;
                case R.id.cl_dialog:
                case R.id.tv_mingxi:
                    // Each tap flips the floating detail panel and swaps the arrow icon; tapping
                    // the panel itself also closes it.
                    if (detailShown) {
                        detailShown = false;
                        detailPanel.setVisibility(View.INVISIBLE);
                        detailToggleText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tijiaodingdan_down), null);
                    } else {
                        detailShown = true;
                        detailPanel.setVisibility(View.VISIBLE);
                        detailToggleText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tijiaodingdan_up), null);
                    }
                    break;
                case R.id.cl_item1: {//日期选择弹窗
                    // Opens a full-screen dialog sized to the screen width and to the full height
                    // minus the status bar.
                    final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
                    dialog.show();
                    View dialogView = View.inflate(this, R.layout.dialog_hotel_fragment, null);

                    Display defaultDisplay = getWindowManager().getDefaultDisplay();
                    int screenWidth = defaultDisplay.getWidth();
                    int screenHeight = defaultDisplay.getHeight();
                    // The real screen height is read from Display's mTempMetrics by reflection. If
                    // that fails, the getHeight value is kept.
                    try {
                        Class<?> displayClass = Class.forName("android.view.Display");
                        Field field = displayClass.getDeclaredField("mTempMetrics");
                        field.setAccessible(true);
                        screenHeight = ((DisplayMetrics) field.get(defaultDisplay)).heightPixels;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int result = 0;//状态栏高度
                    // The status bar height comes from the framework's internal status_bar_height
                    // dimen. If the lookup fails it stays 0 and the dialog takes the whole height.
                    try {
                        Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                        Object object = clazz.newInstance();
                        int resourceId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
                        result = getResources().getDimensionPixelSize(resourceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.setContentView(dialogView, new ViewGroup.LayoutParams(screenWidth, screenHeight - result));

                    ((ImageView) dialogView.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // The dialog's views are stored in activity fields because
                    // onCalendarRangeSelect updates them. Each new dialog rebinds the fields to
                    // its own views.
                    clearText = (TextView) dialogView.findViewById(R.id.tv_clear);
                    clearText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clear resets the display and the calendar selection, leaving confirm
                            // disabled until a new start and end are tapped.
                            clearText.setTextColor(getResources().getColor(R.color.colorBlack4));

                            startLabel.setVisibility(View.INVISIBLE);
                            startDateText.setVisibility(View.INVISIBLE);
                            startDatePlaceholder.setVisibility(View.VISIBLE);
                            startWeekText.setVisibility(View.INVISIBLE);

                            daysText.setText("共0晚");
                            daysText.setTextColor(getResources().getColor(R.color.colorBlack4));
                            dayLine.setBackgroundColor(getResources().getColor(R.color.colorBlack4));

                            endLabel.setVisibility(View.INVISIBLE);
                            endDateText.setVisibility(View.INVISIBLE);
                            endDatePlaceholder.setVisibility(View.VISIBLE);
                            endWeekText.setVisibility(View.INVISIBLE);

                            // Clearing does not touch selectedStartDate or selectedEndDate. They
                            // keep their old values until the next tap.
                            calendarView.clearSelectRange();
                            confirmButton.setEnabled(false);
                            confirmButton.setText("请选择入住日期");
                        }
                    });
                    startLabel = (TextView) dialogView.findViewById(R.id.tv_start_text);
                    startDateText = (TextView) dialogView.findViewById(R.id.tv_start_date);
                    startDatePlaceholder = (TextView) dialogView.findViewById(R.id.tv_start_date2);
                    startWeekText = (TextView) dialogView.findViewById(R.id.tv_start_week);
                    daysText = (TextView) dialogView.findViewById(R.id.tv_days);
                    dayLine = (ImageView) dialogView.findViewById(R.id.iv_line_di);
                    endLabel = (TextView) dialogView.findViewById(R.id.tv_end_text);
                    endDateText = (TextView) dialogView.findViewById(R.id.tv_end_date);
                    endDatePlaceholder = (TextView) dialogView.findViewById(R.id.tv_end_date2);
                    endWeekText = (TextView) dialogView.findViewById(R.id.tv_end_week);
                    // The header starts from the committed stay, not from any earlier unconfirmed
                    // pick.
                    startDateText.setText(AppUtils.formatDate(startTime));
                    startWeekText.setText(AppUtils.formatWeekday(startTime));
                    daysText.setText("共" + AppUtils.daysBetween(startTime, endTime) + "晚");
                    endDateText.setText(AppUtils.formatDate(endTime));
                    endWeekText.setText(AppUtils.formatWeekday(endTime));

                    ImageView left = (ImageView) dialogView.findViewById(R.id.iv_left);
                    monthText = (TextView) dialogView.findViewById(R.id.tv_date);
                    ImageView right = (ImageView) dialogView.findViewById(R.id.iv_right);
                    left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                //不早于当前月份
                                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
                                // Going back a month is allowed only if that month is not before
                                // the current month. Both sides are parsed from yyyy年MM月 text, so
                                // the comparison is between first days of months.
                                if (format.parse(AppUtils.previousMonth(monthText.getText().toString())).getTime()
                                        >= format.parse(format.format(new Date())).getTime()) {
                                    calendarView.scrollToPre();
                                    monthText.setText(AppUtils.previousMonth(monthText.getText().toString()));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                //不晚于日历最大范围
                                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
                                // Going forward is allowed up to the month of the calendar's
                                // maximum range. That month is built without zero padding, which
                                // SimpleDateFormat still parses.
                                Date date = format.parse(AppUtils.nextMonth(monthText.getText().toString()));
                                com.haibin.calendarview.Calendar maxLastDate = calendarView.getMaxRangeCalendar();
                                if (date.getTime() <= format.parse(maxLastDate.getYear() + "年" + maxLastDate.getMonth() + "月").getTime()) {
                                    calendarView.scrollToNext();
                                    monthText.setText(AppUtils.nextMonth(monthText.getText().toString()));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    // The month label opens on the committed check-in month, read as yyyy-MM-dd.
                    Date startDate = new SimpleDateFormat("yyyy-MM-dd").parse(startTime);
                    SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
                    monthText.setText(monthFormat.format(startDate));

                    confirmButton = (Button) dialogView.findViewById(R.id.btn_queding);
                    // Confirm sends the picked range to loadRoomInfo and closes at once. The main
                    // screen's dates change only when the response posts 205, so a failed request
                    // keeps the previous stay.
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadRoomInfo();
                            dialog.dismiss();
                        }
                    });
                    calendarView = (CalendarView) dialogView.findViewById(R.id.calendarView);
                    // The listener is attached before the preset range is applied. The selectable
                    // span runs from today to the same day ten years later.
                    calendarView.setOnCalendarRangeSelectListener(this);
                    calendarView.setRange(calendarView.getCurYear(),
                            calendarView.getCurMonth(),
                            calendarView.getCurDay(),
                            calendarView.getCurYear() + 10,
                            calendarView.getCurMonth(),
                            calendarView.getCurDay());
                    // startTime and endTime are split on "-" into year, month and day. They must
                    // be in yyyy-MM-dd form; otherwise parseInt throws, and the dialog stays open
                    // without a preset range.
                    String[] temp = startTime.split("-");
                    String[] temp2 = endTime.split("-");
                    calendarView.setSelectCalendarRange(Integer.parseInt(temp[0]),
                            Integer.parseInt(temp[1]),
                            Integer.parseInt(temp[2]),
                            Integer.parseInt(temp2[0]),
                            Integer.parseInt(temp2[1]),
                            Integer.parseInt(temp2[2]));
                    break;
                }
                case R.id.cl_item2: {//房间数选择弹窗
                    // Uses the same full-screen sizing as the date dialog: reflected height minus
                    // the status bar height.
                    final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
                    dialog.show();
                    View dialogView = View.inflate(this, R.layout.dialog_tijiao_dingdan, null);

                    Display defaultDisplay = getWindowManager().getDefaultDisplay();
                    int screenWidth = defaultDisplay.getWidth();
                    int screenHeight = defaultDisplay.getHeight();
                    try {
                        Class<?> displayClass = Class.forName("android.view.Display");
                        Field field = displayClass.getDeclaredField("mTempMetrics");
                        field.setAccessible(true);
                        screenHeight = ((DisplayMetrics) field.get(defaultDisplay)).heightPixels;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int result = 0;//状态栏高度
                    try {
                        Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                        Object object = clazz.newInstance();
                        int resourceId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
                        result = getResources().getDimensionPixelSize(resourceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.setContentView(dialogView, new ViewGroup.LayoutParams(screenWidth, screenHeight - result));

                    TextView remainingText = (TextView) dialogView.findViewById(R.id.tv_shengyu);
                    TextView doneText = (TextView) dialogView.findViewById(R.id.tv_wancheng);
                    WheelPicker picker = (WheelPicker) dialogView.findViewById(R.id.wp_wheelpicker);
                    remainingText.setText("（当前剩余房间数：" + freeRooms + "间）");
                    // Done closes the dialog and fetches a coupon for the new count. The price
                    // breakdown updates when that request's 204 message arrives, not on each wheel
                    // move.
                    doneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            loadCoupon();
                        }
                    });
                    picker.setData(roomCountOptions);
                    picker.setSelectedItemPosition(selectedRoomPosition);
                    // Each wheel move sets roomCount to position + 1, so position 2 gives 3 rooms,
                    // and updates the row text immediately.
                    picker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {
                            selectedRoomPosition = position;
                            roomCount = selectedRoomPosition + 1;
                            roomCountText.setText(roomCountOptions.get(selectedRoomPosition));
                        }
                    });
                    break;
                }
                //信息确认按钮
                case R.id.tv_xiangqing_tijiao:
                    // Name and phone must both be non-blank after trimming. Otherwise a notice
                    // dialog opens and nothing is sent.
                    if (TextUtils.isEmpty(nameInput.getText().toString().trim()) || TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                        final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
                        dialog.show();
                        View dialogView = View.inflate(this, R.layout.dialog_tijiao_dingdan2, null);

                        Display defaultDisplay = getWindowManager().getDefaultDisplay();
                        int screenWidth = defaultDisplay.getWidth();
                        int screenHeight = defaultDisplay.getHeight();
                        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(screenWidth, screenHeight));

                        final TextView yes = (TextView) dialogView.findViewById(R.id.tv_queding);
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // The button is re-enabled through messageHandler after 5000 ms, whether
                        // or not the booking has answered by then.
                        submitOrder();
                        //防止重复提交
                        submitButton.setEnabled(false);
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    submitButton.setEnabled(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 5000);
                    }
                    break;
                // Back asks for confirmation. The positive button only closes the dialog, and 离开
                // finishes the activity.
                case R.id.iv_return: {//返回
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("该房型点评超赞，喜欢就赶紧预订吧");
                    builder.setPositiveButton("继续预订", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int i) {

                        }
                    });
                    builder.setNegativeButton("离开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int i) {
                            finish();
                        }
                    });
                    builder.show();
                    break;
                }
                case R.id.tv_xiangqing:
                    detailLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_xiangqing_close:
                    // Closing the room detail sheet scrolls it to the top and collapses the extra
                    // facilities. The arrow snaps back with a zero-length rotation, so the sheet
                    // reopens in its initial state.
                    detailScrollView.scrollTo(0, 0);
                    if (facilitiesExpanded) {
                        facilitiesExpanded = false;
                        collapseRecyclerView.setVisibility(View.GONE);
                        moreFacilitiesText.setText("查看更多房型设施");

                        ObjectAnimator.ofFloat(arrowImage, "rotation", 180, 360).setDuration(0).start();
                    }
                    detailLayout.setVisibility(View.INVISIBLE);
                    break;
                case R.id.tv_xiangqing_chakan:
                    // The arrow turns 0→180 when expanding and 180→360 when collapsing, over 200
                    // ms, so each toggle continues the same rotation direction.
                    if (facilitiesExpanded) {//true=开
                        facilitiesExpanded = false;
                        collapseRecyclerView.setVisibility(View.GONE);
                        moreFacilitiesText.setText("查看更多房型设施");
                        ObjectAnimator.ofFloat(arrowImage, "rotation", 180, 360).setDuration(200).start();
                    } else {
                        facilitiesExpanded = true;
                        collapseRecyclerView.setVisibility(View.VISIBLE);
                        moreFacilitiesText.setText("收起");
                        ObjectAnimator.ofFloat(arrowImage, "rotation", 0, 180).setDuration(200).start();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //房型信息
    public final void loadRoomInfo() {
        // Requests availability and prices for the calendar pick, which equals the committed dates
        // until a dialog changes it. On code 200 it stores name, area, bed type, cancel text, free
        // count, tips and the four price fields, then posts 205. A 401 response posts 401, and
        // other codes post 500 with the server message.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("startTime", selectedStartDate);
        params.add("endTime", selectedEndDate);
        client.get("https://service.example/api/hotel/roomtype/info/" + hotelId + "/" + roomTypeId, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        roomName = data.optString("name");
                        // Tips are cleared before refilling so a repeated load replaces the list
                        // instead of appending to it.
                        tipsList.clear();
                        roomSquare = data.optString("square");
                        bedType = data.optString("bedType");
                        cancelTip = data.optString("cancelTip");
                        freeRooms = data.optInt("free");
                        JSONArray tips = data.optJSONArray("tips");
                        if (tips != null) {
                            for (int i = 0; i < tips.length(); i++) {
                                tipsList.add(tips.optString(i));
                            }
                        }
                        // The nowPrice taken from the intent is replaced here, so every later
                        // price calculation uses the server price for the requested dates.
                        nowPrice = data.optString("nowPrice");
                        markedPrice = data.optString("markedPrice");
                        reducePrice = data.optString("reducePrice");
                        operationMode = data.optString("operationMode");

                        Message msg = Message.obtain();
                        msg.what = 205;
                        messageHandler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    } else {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    //提交订单
    public final void submitOrder() {
        // Posts the booking with the committed dates, roomCount, the typed name and phone as
        // entered, and couponId. On code 200 the data field holds the order id, and message 201
        // opens it.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("hotelId", hotelId);
        params.add("roomtypeId", roomTypeId);
        params.add("count", "" + roomCount);//选了几间房
        params.add("tenant", nameInput.getText().toString());
        params.add("mobile", phoneInput.getText().toString());
        params.add("startTime", startTime);//入住日期
        params.add("endTime", endTime);//离店日期
        params.add("couponId", couponId);//卡券id
        client.post("https://service.example/api/hotel/book", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        orderId = response.optString("data");

                        Message msg = Message.obtain();
                        msg.what = 201;
                        messageHandler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    } else {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(msg);
            }
        });
    }

    //提示列表
    public class TipsAdapter extends RecyclerView.Adapter {
        /**
         * One row per tip string. loadRoomInfo refills tipsList, and message 205 notifies this
         * adapter.
         */
        @Override
        public int getItemCount() {
            return tipsList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            try {
                holder.tipText.setText(tipsList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tijiao_dingdan2, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tipText;

            public ViewHolder(View itemView) {
                super(itemView);
                tipText = (TextView) itemView.findViewById(R.id.tv_fapiao);
            }
        }
    }

    //底部项列表
    public class BottomAdapter extends RecyclerView.Adapter {
        /**
         * Rows pair item1 as the title with item2 as the content, taken from the bottom list of
         * the room detail.
         */
        @Override
        public int getItemCount() {
            return bottomList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            try {
                holder.name.setText(bottomList.get(position).get("item1"));
                holder.content.setText(bottomList.get(position).get("item2"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_xiangqing3, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView content;

            public ViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.tv_title);
                content = (TextView) itemView.findViewById(R.id.tv_content);
            }
        }
    }

    //展开项列表
    public class CollapseAdapter extends RecyclerView.Adapter {
        /**
         * Same row shape for the collapsible facility list. Its RecyclerView is visible only while
         * facilitiesExpanded is true.
         */
        @Override
        public int getItemCount() {
            return collapseList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            try {
                holder.name.setText(collapseList.get(position).get("item1"));
                holder.content.setText(collapseList.get(position).get("item2"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_xiangqing2, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView content;

            public ViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.tv_title);
                content = (TextView) itemView.findViewById(R.id.tv_content);
            }
        }
    }

    //固定项列表，每行两项
    public class FixedAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // Two entries per row, rounding up, so 5 entries give 3 rows and 4 entries give 2.
            return (fixedList.size() + 1) / 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            try {
                holder.nameUp.setText(fixedList.get(position * 2).get("item1"));
                holder.moneyUp.setText(fixedList.get(position * 2).get("item2"));

                //奇数个时最后一行只有一项
                if (fixedList.size() % 2 != 1 || position != fixedList.size() / 2) {
                    holder.nameDown.setText(fixedList.get(position * 2 + 1).get("item1"));
                    holder.moneyDown.setText(fixedList.get(position * 2 + 1).get("item2"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_xiangqing1, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView nameUp;
            public TextView moneyUp;
            public TextView nameDown;
            public TextView moneyDown;

            public ViewHolder(View itemView) {
                super(itemView);
                nameUp = (TextView) itemView.findViewById(R.id.tv_title1);
                moneyUp = (TextView) itemView.findViewById(R.id.tv_content1);
                nameDown = (TextView) itemView.findViewById(R.id.tv_title2);
                moneyDown = (TextView) itemView.findViewById(R.id.tv_content2);
            }
        }
    }

    //每日房价列表
    public class DateAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // One row per night. nights must be current before notifyDataSetChanged, which
            // refreshPrice calls.
            return nights;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            try {
                // Row dates count up from startTime, row 0 being the check-in day. The value shows
                // the room count and the per-night price, for example 2x  ￥200.
                holder.date.setText(AppUtils.addDays(startTime, position));
                holder.value.setText(roomCount + "x  ￥" + nowPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tijiao_dingdan, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView date;
            public TextView value;

            public ViewHolder(View itemView) {
                super(itemView);
                date = (TextView) itemView.findViewById(R.id.tv_date);
                value = (TextView) itemView.findViewById(R.id.tv_jiage);
            }
        }
    }
}
