/*
 * Shows a paged, searchable list of hotels near the device, narrowed by region, with a dialog for
 * picking stay dates. On start it fetches region data, then an automatic pull-to-refresh starts a
 * location request. The location result supplies coordinates and a city, and the city is matched
 * to a region id. The hotel page is requested only after that matching if it is pending, and at
 * once otherwise. The matching thread and the HTTP callbacks post numbered messages to one
 * Handler, which updates the list, empty view, banner and refresh indicators on the main thread.
 * Every request path shares page and hasNextPage: callers reset them to start a fresh list, and
 * load-more reuses them to append.
 */
package com.solraro.demo.hotel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.haibin.calendarview.CalendarView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.entity.BankCard;
import app.hotel.callbacks.HotelDetailClickListener;
import app.hotel.callbacks.HotelListResponseHandler;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/*所有酒店*/
public class HotelActivity extends AppCompatActivity implements View.OnClickListener, CalendarView.OnCalendarRangeSelectListener {

    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public ArrayList<String> regionIds = new ArrayList<>();//地区id,传给手动选择页面
    public ArrayList<String> regionShortNames = new ArrayList<>();//地区简称,传给手动选择页面
    /**
     * ids, shortNames and cityShortNames are read by index together in loadRegion. Index i of
     * cityShortNames is compared with the city, and the same i picks the id from ids and the
     * display name from shortNames, so the three lists must keep the same length and order.
     */
    public ArrayList<String> ids = new ArrayList<>();//地区id,用于定位匹配
    public ArrayList<String> shortNames = new ArrayList<>();//地区简称,用于定位匹配
    public ArrayList<String> firstLetters = new ArrayList<>();//地区首字母
    public ArrayList<String> cityShortNames = new ArrayList<>();//用于和定位城市比对的地区名
    public ArrayList<BankCard> hotels = new ArrayList<>();//酒店数据
    /**
     * Page number sent with the next request. requestHotels increments it after a page that
     * reports more data and sets it back to 1 after the last page, so load-more always asks for
     * the page after the last one received.
     */
    public int page = 1;
    public int pageSize = 20;
    /**
     * Doubles as the append flag: requestHotels clears hotels before adding a page only when this
     * is false. Every path that starts a fresh search sets it to false together with page = 1,
     * while load-more leaves it true so the new page is appended.
     */
    public Boolean hasNextPage = false;
    /**
     * Copied from the response's recommend flag; case 200 then shows the banner that quotes the
     * current keyword.
     */
    public boolean recommend;//有没有推荐

    /**
     * Receives results from the HTTP callbacks and the matching thread and applies them to views.
     * Codes used: 201 region matching done, 200 page loaded, 500 server error or unreadable body,
     * 404 request failure.
     */
    public Handler handler;

    /**
     * Sent with every hotel request; it keeps the value from the last valid location result, cut
     * to six decimals in LocationReceiver.
     */
    public double latitude;//纬度
    public double longitude;//经度
    public TextView tvLocation;//定位按钮
    public ConstraintLayout noDataLayout;
    //定位依赖的变量
    public String regionId;
    /**
     * City name used to look up a region. The location result sets it only while it is empty.
     * Matching replaces it with a short name, onActivityResult replaces it with the manual choice,
     * and loadRegion may restore it from the cache.
     */
    public String city;
    /**
     * City from the latest location result, or 南宁市 when that is empty; shown on the location
     * button and passed to the manual selection screen.
     */
    public String currentCity;

    public EditText etSearch;
    public TextView tvStart;
    public TextView tvEnd;
    public String startDate;//yyyy-MM-dd
    public String endDate;//yyyy-MM-dd

    //日期选择弹窗的数据
    public CalendarView calendarView;
    /**
     * These dialog views are reassigned each time the date dialog opens. onCalendarRangeSelect
     * writes into them, so it relies on the dialog having been built first.
     */
    public TextView tvMonth;
    public TextView tvClear;
    public TextView tvStartText;
    public TextView tvStartDate;
    public TextView tvStartDate2;
    public TextView tvStartWeek;
    public TextView tvDays;
    public ImageView ivLineDi;//底下的横线
    public TextView tvEndText;
    public TextView tvEndDate;
    public TextView tvEndDate2;
    public TextView tvEndWeek;
    public Button btnConfirm;
    /**
     * Set by onCalendarRangeSelect in yyyy-MM-dd form. Copied into startDate and endDate only when
     * confirm is pressed, so closing the dialog keeps the previous stay dates.
     */
    public String tempStartDate;//弹窗中选择的时间
    public String tempEndDate;//弹窗中选择的时间
    /**
     * Set by the matching thread after its first run; once true, loadRegion no longer matches and
     * only reads the cache while regionId is still null.
     */
    public boolean regionsLoaded = false;
    /**
     * Computed in LocationReceiver with the same test that makes loadRegion start a matching
     * thread. While true, the receiver skips its own request, and case 201 sends it once regionId
     * is set.
     */
    private boolean regionPending = false;//定位后等待地区匹配完成再请求

    //百度定位客户端
    public LocationClient locationClient = null;
    // 声明定位回调监听器
    public LocationReceiver locationReceiver = new LocationReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel);


        // On API 21 and above the layout extends under a transparent status bar, so content is
        // drawn beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        //部分手机头部需要加个高度
        ConstraintLayout clHead = findViewById(R.id.cl_head2);
        // Devices with a notch get 30 extra pixels of top padding on the header, added to its
        // layout padding.
        if (AppUtils.hasNotch(this)) {
            clHead.setPadding(clHead.getPaddingLeft(), clHead.getPaddingTop() + 30, clHead.getPaddingRight(), clHead.getPaddingBottom());
        }

        tvLocation = findViewById(R.id.tv_dingwei);
        noDataLayout = findViewById(R.id.cl_no_data);
        etSearch = findViewById(R.id.et_search);

        tvStart = findViewById(R.id.tv_start);
        tvEnd = findViewById(R.id.tv_end);
        ConstraintLayout clDate = findViewById(R.id.cl_date);
        tvLocation.setOnClickListener(this);
        clDate.setOnClickListener(this);


        //搜索按钮绑定事件
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled: page and hasNextPage are reset so
                // the result replaces the list, then the keyboard is hidden. Returning true
                // consumes the action; other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1;
                    hasNextPage = false;
                    refreshHotels(HotelActivity.this);
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        recyclerView = findViewById(R.id.rv_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads hotels directly, so the notifyDataSetChanged in case 200 is what
        // redraws it after each request.
        HotelAdapter adapter = new HotelAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh does not request hotels directly. It starts a new location request, and
        // the location callback issues the hotel request.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                startLocation(HotelActivity.this);
            }
        });
        // Load-more requests the next page using the page value left by the previous successful
        // response.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshHotels(HotelActivity.this);
            }
        });
        // Load-more stays off until a response reports hasNextPage.
        refreshLayout.setEnableLoadMore(false);
        ConstraintLayout clRecommend = findViewById(R.id.cl_recommend);
        TextView tvSearchOther = findViewById(R.id.tv_search_other);
        TextView tvClose = findViewById(R.id.tv_return);

        tvClose.setOnClickListener(this);

        NestedScrollView nestedScrollView = findViewById(R.id.ns_scrollview);
        // The list area stays hidden until the first successful response makes it visible in case
        // 200.
        nestedScrollView.setVisibility(View.INVISIBLE);
        //默认的入住和离店日期
        startDate = AppUtils.defaultStartDate();
        endDate = AppUtils.defaultEndDate();
        tvStart.setText(startDate.substring(startDate.indexOf("-") + 1));
        tvEnd.setText(endDate.substring(endDate.indexOf("-") + 1));


        // Built on the main thread in onCreate, so messages sent from the matching thread or the
        // HTTP callbacks are handled there. Exceptions raised inside are printed and dropped.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 201://地区匹配完成
                            if (TextUtils.isEmpty(currentCity)) {//如果获取到定位为空
                                currentCity = "南宁市";
                            }
                            tvLocation.setText(currentCity);//把当前城市设置显示
                            // The region and city are saved under "solraro" so loadRegion can
                            // restore them on a later start, before matching has run.
                            SharedPreferences.Editor editor = getSharedPreferences("solraro", MODE_PRIVATE).edit();
                            editor.putString("regionId", regionId);
                            editor.putString("city", city);
                            editor.apply();
                            // The hotel request is sent here only when LocationReceiver found
                            // matching pending. Otherwise the receiver has already requested, and
                            // sending again would repeat the first page.
                            if (regionPending) {
                                regionPending = false;
                                page = 1;
                                hasNextPage = false;
                                requestHotels();
                            }
                            break;
                        case 200://成功
                            // Both finish calls run so that whichever of refresh or load-more
                            // started this request stops its indicator.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            // The empty layout follows the list size after the page is merged, so
                            // an empty appended page does not show it when earlier pages had data.
                            if (hotels.size() > 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            //隐藏加载弹窗
                            AppUtils.hideLoading();
                            if (recommend) {//有推荐信息
                                // The banner quotes the trimmed search text, the same keyword that
                                // was sent with the request.
                                tvSearchOther.setText("为您推荐与“" + etSearch.getText().toString().trim() + "”相关的其他信息");
                                clRecommend.setVisibility(View.VISIBLE);
                            } else {
                                clRecommend.setVisibility(View.GONE);
                            }
                            nestedScrollView.setVisibility(View.VISIBLE);
                            break;
                        // 500 covers a non-200 code in the body, carrying the server's message,
                        // and an exception while reading the body, carrying the timeout text. 404
                        // covers HTTP or transport failures.
                        case 500://失败
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(HotelActivity.this, msg.obj.toString());
                            break;
                        case 404://失败
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(HotelActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };


        // Region data is requested once at start, and its response handler is given this activity.
        // loadRegion only matches once cityShortNames is non-empty.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://booking.example/api/region", null, new HotelListResponseHandler(this));

        //刷新定位
        refreshLayout.autoRefresh();


    }

    @Override
    protected void onDestroy() {
        // Stops the location client made by startLocation, if one was made.
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }

    //刷新酒店列表
    public static void refreshHotels(HotelActivity activity) {
        // Static entry used by the search action and by load-more. It only forwards to
        // requestHotels, which reads page and hasNextPage as the caller left them.
        activity.requestHotels();//请求获取酒店数据
    }


    @Override
    public void onCalendarSelectOutOfRange(com.haibin.calendarview.Calendar calendar) {
    }

    /**
     * The calendar calls this for each tap of a range: first with isEnd false for the check-in
     * day, then with isEnd true for check-out. Month and day are padded to two digits, so month 3,
     * day 7 becomes year-03-07. A start tap clears the end display and disables confirm. The end
     * tap enables confirm and shows the nights between the two temp dates.
     */
    @Override
    public void onCalendarRangeSelect(com.haibin.calendarview.Calendar calendar, boolean isEnd) {
        //设置中间的时间文本显示
        tvMonth.setText(calendar.getYear() + "年" + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "月");
        if (!isEnd) {//不是结束时间，说明是刚选择了开始时间
            tempStartDate = calendar.getYear() + "-" + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "-" + (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay());
            tvStartDate.setText(AppUtils.formatDate(tempStartDate));
            tvStartWeek.setText(AppUtils.formatWeekday(tempStartDate));
            tvStartText.setVisibility(View.VISIBLE);
            tvStartDate.setVisibility(View.VISIBLE);
            tvStartDate2.setVisibility(View.INVISIBLE);
            tvStartWeek.setVisibility(View.VISIBLE);


            btnConfirm.setText("请选择离店日期");
            tvDays.setText("共0晚");
            tvDays.setTextColor(getResources().getColor(R.color.colorBlack4));
            ivLineDi.setBackgroundColor(getResources().getColor(R.color.colorBlack4));
            tvEndText.setVisibility(View.INVISIBLE);
            tvEndDate.setVisibility(View.INVISIBLE);
            tvEndDate2.setVisibility(View.VISIBLE);
            tvEndWeek.setVisibility(View.INVISIBLE);
            btnConfirm.setEnabled(false);
            tvClear.setTextColor(getResources().getColor(R.color.colorBlue));
        } else {//选择了结束时间
            tempEndDate = calendar.getYear() + "-" + (calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth()) + "-" + (calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay());
            tvEndDate.setText(AppUtils.formatDate(tempEndDate));
            tvEndWeek.setText(AppUtils.formatWeekday(tempEndDate));
            tvEndText.setVisibility(View.VISIBLE);
            tvEndDate.setVisibility(View.VISIBLE);
            tvEndDate2.setVisibility(View.INVISIBLE);
            tvEndWeek.setVisibility(View.VISIBLE);
            btnConfirm.setText("确定");

            btnConfirm.setEnabled(true);
            tvDays.setText("共" + AppUtils.daysBetween(tempStartDate, tempEndDate) + "晚");
            tvDays.setTextColor(getResources().getColor(R.color.colorRed));
            ivLineDi.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
    }

    @Override
    public void onSelectOutOfRange(com.haibin.calendarview.Calendar calendar, boolean isEnd) {

    }

    //根据城市匹配地区id
    public void loadRegion() {

        // Matching is skipped when it already ran, when no regions are available yet, or when
        // there is no city to match. In that case, and only if no region id is known, the id and
        // city saved by case 201 are read back and 201 is posted again. A cache miss leaves both
        // null.
        if (regionsLoaded || cityShortNames.size() <= 0 || city == null) {
            if (regionId == null) {//读取缓存的地区
                SharedPreferences sharedPreferences = getSharedPreferences("solraro", MODE_PRIVATE);
                regionId = sharedPreferences.getString("regionId", null);
                city = sharedPreferences.getString("city", null);
                Message message = Message.obtain();
                message.what = 201;
                handler.sendMessage(message);
            }
        } else {

            // Matching runs on a new thread and reports back through handler with 201;
            // regionsLoaded is set only after that message is sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // An exact match on city wins and stops the loop. An entry equal to 南宁市 is
                    // taken as a fallback, but the loop goes on, so a later exact match still
                    // replaces it. For entries [A, 南宁市, B] and city B, the fallback is set at
                    // index 1 and replaced at index 2. With neither kind of match, regionId and
                    // city keep their earlier values.
                    for (int i = 0; i < cityShortNames.size(); i++) {

                        if (cityShortNames.get(i).equals(city)) {
                            regionId = ids.get(i);
                            city = shortNames.get(i);
                            break;
                        } else if (cityShortNames.get(i).equals("南宁市")) {//没有匹配到地址，就默认选南宁市
                            regionId = ids.get(i);
                            city = shortNames.get(i);
                        }
                    }
                    Message message = Message.obtain();
                    message.what = 201;
                    handler.sendMessage(message);
                    regionsLoaded = true;
                }
            }).start();
        }
    }

    //开始定位
    public static void startLocation(HotelActivity activity) {

        // Any earlier client is stopped before a new one is made, so each refresh starts a single
        // new client that reports to the shared locationReceiver.
        if (activity.locationClient != null) {
            activity.locationClient.stop();
        }
        activity.locationClient = new LocationClient(activity.getApplicationContext());
        // 设置定位回调监听
        activity.locationClient.registerLocationListener(activity.locationReceiver);
        // The scan span asks for a result every 1000 ms, but the receiver stops the client as soon
        // as a result arrives. The WiFi cache timeout is 5 × 60 × 1000 = 300000 ms.
        LocationClientOption option = new LocationClientOption();
        //高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //返回百度经纬度坐标
        option.setCoorType("bd09ll");
        //发起定位请求的间隔，单位ms
        option.setScanSpan(1000);
        //使用gps
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        //WiFi缓存超时时间，单位ms
        option.setWifiCacheTimeOut(5 * 60 * 1000);
        option.setEnableSimulateGps(false);
        //需要地址信息
        option.setIsNeedAddress(true);
        activity.locationClient.setLocOption(option);
        // 开始定位
        activity.locationClient.start();
    }

    //发送请求，获取酒店数据
    public final void requestHotels() {
        //异步
        AsyncHttpClient client = new AsyncHttpClient();
        // A new client is made for each call and carries the token header. Each request sends the
        // current page, pageSize, coordinates, regionId and trimmed keyword, so the caller's field
        // values decide what is fetched.
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("page", "" + page);
        params.add("pageSize", "" + pageSize);
        params.add("longitude", "" + longitude);
        params.add("latitude", "" + latitude);
        params.add("regionId", "" + regionId);
        params.add("keyword", "" + etSearch.getText().toString().trim());
        client.get("https://booking.example/api/hotel", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    //成功失败判断统一用code
                    int code = response.optInt("code");
                    // Success is decided by the code field in the body, not by the HTTP status;
                    // any other code goes to case 500 with the body's message.
                    if (code == 200) {
                        // A fresh search, with hasNextPage false, replaces the list; load-more,
                        // with hasNextPage still true from the previous page, appends to it.
                        if (!hasNextPage) {
                            hotels.clear();
                        }
                        JSONObject data = response.optJSONObject("data");
                        //获取到列表数据
                        JSONArray jsonArray = data.optJSONArray("list");
                        // If the list is missing, hotels is left as it is (already emptied on a
                        // fresh search), and hasNextPage and recommend are still read from data.
                        if (jsonArray != null) {
                            //每个酒店
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each hotel becomes a BankCard. optString gives an empty string
                                // for absent keys, which keeps the adapter's split of specials and
                                // its operationMode test working.
                                JSONObject everyHotel = jsonArray.optJSONObject(i);
                                BankCard bankCard = new BankCard();
                                bankCard.name = everyHotel.optString("name");//酒店名
                                bankCard.score = everyHotel.optString("avgRate");//平均评分
                                bankCard.address = everyHotel.optString("shortAddress");//地址
                                bankCard.distance = everyHotel.optString("distance");//距离
                                bankCard.price = everyHotel.optString("nowPrice");//价格
                                bankCard.specials = everyHotel.optString("tag");//优势
                                bankCard.id = everyHotel.optString("id");//id
                                bankCard.category = everyHotel.optString("category");//类型
                                bankCard.operationMode = everyHotel.optString("operationMode");//自营标识
                                //酒店的图片列表
                                JSONArray jsonArray1 = everyHotel.optJSONArray("imageList");
                                // Image URLs are copied in order into a new list; a missing
                                // imageList gives an empty list, so the row shows no images.
                                ArrayList<String> list = new ArrayList<>();
                                if (jsonArray1 != null) {
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        list.add(jsonArray1.optString(j));
                                    }
                                }
                                bankCard.imageList = list;
                                hotels.add(bankCard);
                            }
                        }
                        //是否还有下一页
                        hasNextPage = data.optBoolean("hasNextPage");
                        // With more pages, page moves to the next number for load-more; on the
                        // last page it resets to 1 so a later load starts from the top. Example:
                        // page 1 reporting more data leaves page 2 with load-more enabled; page 2
                        // reporting none resets page to 1 and disables load-more.
                        if (hasNextPage) {//还有下一页
                            page++;//要获取下一页的数据，页面要+1
                            refreshLayout.setEnableLoadMore(true);//还有下一页可以加载了
                        } else {
                            page = 1;
                            refreshLayout.setEnableLoadMore(false);//不可以加载了
                        }
                        //是否有推荐的酒店
                        recommend = data.optBoolean("recommend");

                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else {//失败
                        String error = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = error;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any exception while reading the body, such as a missing data object, is
                    // reported with the timeout text through case 500.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }

            }

            //失败时回调
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures with a JSON error body and with a plain-text body both end in case 404
                // with the same text; the status code and body are not shown to the user.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

        });
    }

    //手动选择地址时的回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 1 from the manual selection screen is handled. The chosen region id and
        // short name replace the located ones, and a fresh first page is requested. Other result
        // codes leave everything unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {

            regionId = data.getStringExtra("regionId");
            city = data.getStringExtra("shortName");
            tvLocation.setText(city);
            noDataLayout.setVisibility(View.GONE);
            page = 1;
            hasNextPage = false;
            requestHotels();//请求获取酒店数据
        }
    }

    /**
     * Handles the location button, the back text and the date bar. Any exception in a branch is
     * printed and ends that branch.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_dingwei://手动重新选择地址
                    // Both pairs of region lists, the initials and the current city go to the
                    // manual selection screen, which answers through onActivityResult under
                    // request code 1.
                    Intent intent = new Intent(this, DingweiActivity.class);

                    intent.putStringArrayListExtra("rId", regionIds);
                    intent.putStringArrayListExtra("rShortName", regionShortNames);
                    intent.putStringArrayListExtra("id", ids);
                    intent.putStringArrayListExtra("shortName", shortNames);
                    intent.putStringArrayListExtra("first", firstLetters);
                    intent.putExtra("current_city", currentCity);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.tv_return://返回



                    finish();
                    break;
                case R.id.cl_date:
                    //点击日期，弹出日期选择窗
                    final Dialog dialog = new Dialog(HotelActivity.this, R.style.FullScreenDialog);

                    dialog.show();
                    View view1 = View.inflate(this, R.layout.dialog_hotel_fragment, null);

                    //获取屏幕宽高
                    Display display = getWindowManager().getDefaultDisplay();
                    // Height starts from getHeight. When reflection on the Display's mTempMetrics
                    // succeeds, that field's heightPixels replaces it; otherwise the first value
                    // stays.
                    int width = display.getWidth();
                    int height = display.getHeight();
                    try {
                        Field field = Class.forName("android.view.Display").getDeclaredField("mTempMetrics");
                        field.setAccessible(true);
                        height = ((DisplayMetrics) field.get(display)).heightPixels;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //状态栏高度
                    int statusBarHeight = 0;
                    // The status bar height is looked up by reflection through the internal dimen
                    // resource. It stays 0 if that fails, and the dialog then uses the whole
                    // measured height.
                    try {
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object obj = c.newInstance();
                        Field field = c.getField("status_bar_height");
                        int x = Integer.parseInt(field.get(obj).toString());
                        statusBarHeight = getResources().getDimensionPixelSize(x);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Content gets the full width and the measured height less the status bar, for
                    // example 2340 − 80 = 2260 pixels tall.
                    dialog.setContentView(view1, new ViewGroup.LayoutParams(width, height - statusBarHeight));

                    ImageView ivClose = view1.findViewById(R.id.iv_close);
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });
                    tvClear = view1.findViewById(R.id.tv_clear);
                    // Clear resets both date displays and the calendar selection and disables
                    // confirm. The temp dates keep their old values, but confirm stays disabled
                    // until a new end day is tapped.
                    tvClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tvClear.setTextColor(getResources().getColor(R.color.colorBlack4));
                            tvStartText.setVisibility(View.INVISIBLE);
                            tvStartDate.setVisibility(View.INVISIBLE);
                            tvStartDate2.setVisibility(View.VISIBLE);
                            tvStartWeek.setVisibility(View.INVISIBLE);
                            tvDays.setText("共0晚");
                            tvDays.setTextColor(getResources().getColor(R.color.colorBlack4));
                            ivLineDi.setBackgroundColor(getResources().getColor(R.color.colorBlack4));
                            tvEndText.setVisibility(View.INVISIBLE);
                            tvEndDate.setVisibility(View.INVISIBLE);
                            tvEndDate2.setVisibility(View.VISIBLE);
                            tvEndWeek.setVisibility(View.INVISIBLE);
                            calendarView.clearSelectRange();
                            btnConfirm.setEnabled(false);
                            btnConfirm.setText("请选择入住日期");
                        }
                    });
                    tvStartText = view1.findViewById(R.id.tv_start_text);
                    tvStartDate = view1.findViewById(R.id.tv_start_date);
                    tvStartDate2 = view1.findViewById(R.id.tv_start_date2);
                    tvStartWeek = view1.findViewById(R.id.tv_start_week);
                    tvDays = view1.findViewById(R.id.tv_days);
                    ivLineDi = view1.findViewById(R.id.iv_line_di);
                    tvEndText = view1.findViewById(R.id.tv_end_text);
                    tvEndDate = view1.findViewById(R.id.tv_end_date);
                    tvEndDate2 = view1.findViewById(R.id.tv_end_date2);
                    tvEndWeek = view1.findViewById(R.id.tv_end_week);
                    // The dialog opens showing the committed startDate and endDate, not the temp
                    // values.
                    tvStartDate.setText(AppUtils.formatDate(startDate));
                    tvStartWeek.setText(AppUtils.formatWeekday(startDate));
                    tvDays.setText("共" + AppUtils.daysBetween(startDate, endDate) + "晚");
                    tvEndDate.setText(AppUtils.formatDate(endDate));
                    tvEndWeek.setText(AppUtils.formatWeekday(endDate));

                    ImageView ivLeft = view1.findViewById(R.id.iv_left);

                    tvMonth = view1.findViewById(R.id.tv_date);
                    ImageView ivRight = view1.findViewById(R.id.iv_right);
                    //点击左边的箭头，日历向前翻页
                    ivLeft.setOnClickListener(new View.OnClickListener() {
                        // Left arrow scrolls back only if the previous month is not before the
                        // current month. Both are parsed as yyyy年MM月, so days are ignored. When
                        // the header already shows this month, the previous month parses earlier
                        // and nothing moves. tvMonth changes only together with the scroll, so it
                        // stays in step with the calendar.
                        @Override
                        public void onClick(View view) {
                            try {
                                String formatStr = "yyyy年MM月";
                                SimpleDateFormat format = new SimpleDateFormat(formatStr);

                                Date date = format.parse(AppUtils.previousMonth(tvMonth.getText().toString()));
                                Date date2 = format.parse(format.format(new Date()));
                                if (date.getTime() >= date2.getTime()) {
                                    calendarView.scrollToPre();
                                    tvMonth.setText(AppUtils.previousMonth(tvMonth.getText().toString()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    //点击右边的箭头，日历向后翻页
                    ivRight.setOnClickListener(new View.OnClickListener() {
                        // Right arrow scrolls forward only if the next month is not after the
                        // month of the calendar's maximum range, which setRange places ten years
                        // ahead.
                        @Override
                        public void onClick(View view) {
                            try {
                                String formatStr = "yyyy年MM月";
                                SimpleDateFormat format = new SimpleDateFormat(formatStr);
                                String displayDate = AppUtils.nextMonth(tvMonth.getText().toString());
                                Date date = format.parse(displayDate);
                                com.haibin.calendarview.Calendar calendarDate = calendarView.getMaxRangeCalendar();
                                Date date2 = format.parse(calendarDate.getYear() + "年" + calendarDate.getMonth() + "月");
                                if (date.getTime() <= date2.getTime()) {
                                    calendarView.scrollToNext();
                                    tvMonth.setText(AppUtils.nextMonth(tvMonth.getText().toString()));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // The header month starts at the month of startDate, matching the range
                    // pre-selected below.
                    String dateS = startDate;
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdfDate.parse(dateS);

                    String formatStr = "yyyy年MM月";
                    SimpleDateFormat format = new SimpleDateFormat(formatStr);
                    tvMonth.setText(format.format(date));

                    btnConfirm = view1.findViewById(R.id.btn_queding);//确定按钮绑定事件
                    // Confirm copies the temp dates into the committed ones, updates the header,
                    // hides the empty view, resets paging so the list is replaced, requests again,
                    // and closes the dialog.
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //选中时间，点击确定，更新顶部的时间
                            startDate = tempStartDate;
                            endDate = tempEndDate;
                            tvStart.setText(startDate.substring(startDate.indexOf("-") + 1));
                            tvEnd.setText(endDate.substring(endDate.indexOf("-") + 1));
                            //隐藏无数据布局
                            noDataLayout.setVisibility(View.GONE);
                            page = 1;
                            hasNextPage = false;
                            //重新获取数据
                            requestHotels();
                            dialog.dismiss();
                        }
                    });


                    calendarView = view1.findViewById(R.id.calendarView);
                    // The activity receives the range taps. Selectable days run from today to the
                    // same day ten years later.
                    calendarView.setOnCalendarRangeSelectListener(this);
                    //设置最小时间和最大时间
                    calendarView.setRange(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay(), calendarView.getCurYear() + 10, calendarView.getCurMonth(), calendarView.getCurDay());
                    //加载时设置选中开始结束时间
                    String[] s = startDate.split("-");
                    // startDate and endDate are split on hyphens into year, month and day, so both
                    // must stay in yyyy-MM-dd form; parseInt turns 05 into 5.
                    String[] s2 = endDate.split("-");
                    calendarView.setSelectCalendarRange(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]),
                            Integer.parseInt(s2[0]), Integer.parseInt(s2[1]), Integer.parseInt(s2[2]));


                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //定位结果回调
    public class LocationReceiver extends BDAbstractLocationListener {

        /**
         * Handles a location result. It stops the client, keeps coordinates only from a valid
         * result, settles the city, starts region matching, and then either requests hotels now or
         * leaves that to case 201. Any exception is printed, and the remaining steps are skipped.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                //停止定位
                locationClient.stop();
                // A failed fix keeps the earlier coordinates instead of its placeholder ones.
                boolean located = AppUtils.hasFix(location);
                //获取经纬度
                if (located) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                //获取定位精准度
                float radius = location.getRadius();
                //获取坐标类型

                String coorType = location.getCoorType();
                int errorCode = location.getLocType();
                //获取地址信息
                String addr = location.getAddrStr();
                String country = location.getCountry();
                String province = location.getProvince();
                currentCity = location.getCity();
                String district = location.getDistrict();
                String street = location.getStreet();

                if (TextUtils.isEmpty(currentCity)) {//如果获取到定位为空
                    currentCity = "南宁市";//设置当前定位,默认南宁市
                }
                //如果用户没有自己选择时，默认定位的地址
                if (TextUtils.isEmpty(HotelActivity.this.city)) {
                    // A city that came from the cache, from matching or from a manual choice is
                    // kept; only an empty city takes the located one.
                    HotelActivity.this.city = currentCity;//设置地址
                }

                //加载地区
                regionPending = !regionsLoaded && cityShortNames.size() > 0 && HotelActivity.this.city != null;
                // regionPending uses the same three tests that make loadRegion start its matching
                // thread, so it is true exactly when matching will run and post 201 after setting
                // regionId.
                loadRegion();

                //设置定位经纬度,去掉后面多余的位数
                if (located) {
                    // Each coordinate is cut, not rounded, to six decimals: the exact decimal text
                    // of the double is kept up to six digits after the point, then parsed back.
                    // For 22.81704789 the text becomes 22.817047.
                    BigDecimal b = new BigDecimal(latitude);
                    String str = b.toString();
                    int indexOf = str.indexOf(".");
                    str = str.substring(0, indexOf + 7);

                    DecimalFormat df = new DecimalFormat("0.000000");

                    latitude = df.parse(str).doubleValue();

                    b = new BigDecimal(longitude);
                    str = b.toString();
                    indexOf = str.indexOf(".");
                    str = str.substring(0, indexOf + 7);

                    df = new DecimalFormat("0.000000");

                    longitude = df.parse(str).doubleValue();
                }

                // page and hasNextPage are reset even when the request is deferred, so case 201
                // also starts from a fresh first page.
                page = 1;
                hasNextPage = false;
                //请求获取数据
                if (!regionPending) {
                    // Without pending matching, the request goes out now with the regionId that is
                    // already known.
                    requestHotels();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Binds each element of hotels to a row. The count is the live list size, so the adapter must
     * be notified after requestHotels changes the list.
     */
    public class HotelAdapter extends RecyclerView.Adapter {
        public HotelActivity activity = HotelActivity.this;

        //数量
        @Override
        public int getItemCount() {
            return hotels.size();
        }

        //绑定数据
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            HotelViewHolder holder = (HotelViewHolder) viewHolder;
            try {
                //每个item
                final BankCard bankCard = hotels.get(position);
                holder.itemLayout.setOnClickListener(new HotelDetailClickListener(this, bankCard));
                holder.name.setText(bankCard.name);
                // The self-run label shows only for operationMode exactly "1"; an absent value is
                // an empty string and hides it.
                if ("1".equals(bankCard.operationMode)) {
                    holder.selfRun.setVisibility(View.VISIBLE);
                } else {
                    holder.selfRun.setVisibility(View.GONE);
                }
                //拼接一个"分"
                holder.score.setText(bankCard.score + "分");
                holder.address.setText(bankCard.address);
                holder.distance.setText(bankCard.distance);
                holder.price.setText(bankCard.price);
                //优势可能有多个，逗号隔开
                String[] special = bankCard.specials.split(",");
                holder.tag1.setVisibility(View.INVISIBLE);
                holder.tag2.setVisibility(View.INVISIBLE);
                holder.tag3.setVisibility(View.INVISIBLE);
                holder.image1.setVisibility(View.INVISIBLE);
                holder.image2.setVisibility(View.INVISIBLE);
                holder.image3.setVisibility(View.INVISIBLE);
                //只显示三个优势
                if (special.length > 0 && !TextUtils.isEmpty(special[0])) {
                    holder.tag1.setText(special[0]);
                    holder.tag1.setVisibility(View.VISIBLE);
                }
                if (special.length > 1 && !TextUtils.isEmpty(special[1])) {
                    holder.tag2.setText(special[1]);
                    holder.tag2.setVisibility(View.VISIBLE);
                }
                if (special.length > 2 && !TextUtils.isEmpty(special[2])) {
                    holder.tag3.setText(special[2]);
                    holder.tag3.setVisibility(View.VISIBLE);
                }
                final ArrayList<String> images = bankCard.imageList;
                // Up to three images load in list order with corners rounded by 10 pixels; slots
                // beyond the list size stay hidden.
                if (images.size() > 0) {
                    Glide.with(HotelActivity.this).load(images.get(0)).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(holder.image1);
                    holder.image1.setVisibility(View.VISIBLE);
                }
                if (images.size() > 1) {
                    Glide.with(HotelActivity.this).load(images.get(1)).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(holder.image2);
                    holder.image2.setVisibility(View.VISIBLE);
                }
                if (images.size() > 2) {
                    Glide.with(HotelActivity.this).load(images.get(2)).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(holder.image3);
                    holder.image3.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //创建Viewholder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without attaching to the parent, because RecyclerView adds them
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_fragment2, parent, false);
            return new HotelViewHolder(view);
        }

        /**
         * Holds a row's views, looked up once per inflated row so that binding does not search the
         * view tree again.
         */
        public class HotelViewHolder extends RecyclerView.ViewHolder {

            public ConstraintLayout itemLayout;//背景布局
            public TextView name;//酒店名
            public TextView score;//评分
            public TextView address;//位置
            public TextView distance;//距离
            public TextView price;//价格
            public TextView tag1;//标签1
            public TextView tag2;//标签2
            public TextView tag3;//标签3
            public ImageView image1;//图片1
            public ImageView image2;//图片2
            public ImageView image3;//图片3
            public TextView selfRun;//自营标识

            public HotelViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.cl_item);
                name = itemView.findViewById(R.id.tv_name);
                score = itemView.findViewById(R.id.tv_fenshu);
                address = itemView.findViewById(R.id.tv_dizhi);
                distance = itemView.findViewById(R.id.tv_juli);
                price = itemView.findViewById(R.id.tv_money);
                tag1 = itemView.findViewById(R.id.tv_zhuti1);
                tag2 = itemView.findViewById(R.id.tv_zhuti2);
                tag3 = itemView.findViewById(R.id.tv_zhuti3);
                image1 = itemView.findViewById(R.id.iv_img1);
                image2 = itemView.findViewById(R.id.iv_img2);
                image3 = itemView.findViewById(R.id.iv_img3);
                selfRun = itemView.findViewById(R.id.tv_ziying);
            }
        }

    }
}
