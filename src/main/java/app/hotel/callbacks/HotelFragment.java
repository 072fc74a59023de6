/*
 * Shows a paged, searchable list of hotels for a chosen region and stay dates, with a location
 * fix, a city picker and a full-screen date-range dialog feeding the query. A location fix fills
 * coordinates and a city; resolveRegion matches that city against the region lists to set
 * regionId, and the saved region is read back when no match can be made. loadHotels sends page,
 * dates, coordinates, regionId and keyword, fills the shared hotels list, and posts result codes
 * to handler, which updates the list, the empty and recommend views, and the refresh state. The
 * picker and the date dialog change regionId or the dates, reset paging, and reload.
 */
package app.hotel.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.haibin.calendarview.CalendarView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solraro.demo.R;
import com.solraro.demo.hotel.DingweiActivity;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import app.entity.BankCard;
import common.base.util.AppUtils;

public class HotelFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, CalendarView.OnCalendarRangeSelectListener {

    /**
     * Created in onCreateView and started again on every pull-to-refresh; the listener stops it
     * after each callback, so each start gives a single fix.
     */
    public LocationClient locationClient = null;
    public LocationReceiver locationListener = new LocationReceiver();
    /**
     * Stay 0.0 until a fix arrives; after a fix they are cut to six decimals and sent with every
     * hotel query.
     */
    public double latitude;
    public double longitude;
    /**
     * City from the last location callback, or the fallback "南宁市" when the SDK gives none; handed
     * to the city picker as "current_city".
     */
    public String currentCity;

    public TextView tvLocation;
    public EditText searchEdit;
    public TextView tvStartDate;
    public TextView tvEndDate;
    public TextView clearText;
    public TextView startDateText;
    public TextView startDateView;
    public TextView startDateView2;
    public TextView startWeekView;
    public TextView daysText;
    public ImageView dividerView;
    public TextView endDateText;
    public TextView endDateView;
    public TextView endDateView2;

    public TextView endWeekView;
    public TextView monthTitle;
    public Button confirmButton;
    public CalendarView calendarView;

    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public ConstraintLayout noDataLayout;

    /**
     * These region lists are parallel: resolveRegion and the picker intent use the same index
     * across them, so they must stay equally long and in the same order.
     */
    public ArrayList<String> regionNames = new ArrayList<>();
    public ArrayList<String> regionShortNames = new ArrayList<>();
    public ArrayList<String> regionIds = new ArrayList<>();
    public ArrayList<String> regionCityNames = new ArrayList<>();
    public ArrayList<String> regionFirstNames = new ArrayList<>();
    public ArrayList<String> cityNames = new ArrayList<>();

    /**
     * Display name of the chosen region; it is only shown and saved, while regionId is what the
     * query sends.
     */
    public String city;
    /**
     * Sent as "regionId"; while null, the string concatenation in loadHotels sends the text
     * "null".
     */
    public String regionId;
    /**
     * Backing list for HotelAdapter; replaced when a response arrives with hasNextPage false and
     * appended to when it is true.
     */
    public ArrayList<BankCard> hotels = new ArrayList<>();
    /**
     * One-based page number; it advances after a response that reports a next page and falls back
     * to 1 otherwise.
     */
    public int page = 1;
    public int pageSize = 20;
    /**
     * Also works as the append flag: false means the next response clears hotels first. Every
     * user-driven reload sets it to false together with page = 1.
     */
    public Boolean hasNextPage = false;
    public boolean hasRecommend;

    public Handler handler;
    /**
     * Set by onCalendarRangeSelect while the dialog is open and copied into startDate and endDate
     * only when the confirm button is pressed.
     */
    public String pendingStartDate;
    public String pendingEndDate;

    /**
     * Makes the first time the fragment becomes visible trigger one auto-refresh.
     */
    public boolean firstLoad = true;

    /**
     * Binds the views, sets the default dates, starts location, wires search, refresh and
     * load-more, builds the message handler and requests the region list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hotel_fragment, container, false);

        tvLocation = view.findViewById(R.id.tv_dingwei);
        noDataLayout = view.findViewById(R.id.cl_no_data);
        searchEdit = view.findViewById(R.id.et_search);
        tvStartDate = view.findViewById(R.id.tv_start);
        tvEndDate = view.findViewById(R.id.tv_end);
        ConstraintLayout dateLayout = view.findViewById(R.id.cl_date);
        ConstraintLayout recommendLayout = view.findViewById(R.id.cl_recommend);
        TextView searchOtherText = view.findViewById(R.id.tv_search_other);

        tvLocation.setOnClickListener(this);
        dateLayout.setOnClickListener(this);

        startDate = AppUtils.defaultStartDate();
        endDate = AppUtils.defaultEndDate();
        // Drops the year by keeping the text after the first "-", so yyyy-MM-dd is shown as MM-dd.
        tvStartDate.setText(startDate.substring(startDate.indexOf("-") + 1));
        tvEndDate.setText(endDate.substring(endDate.indexOf("-") + 1));

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a query; it resets to page 1 in replace
                // mode so the new keyword's results do not mix with earlier ones.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1;
                    hasNextPage = false;
                    reloadHotels(HotelFragment.this);

                    // 隐藏软键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        locationClient = new LocationClient(getActivity().getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        // Asks for high accuracy, bd09ll coordinates, and address data so getCity() can return a
        // city; the one-second scan span only matters until the listener stops the client.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setWifiCacheTimeOut(5 * 60 * 1000);
        option.setEnableSimulateGps(false);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();

        recyclerView = view.findViewById(R.id.rv_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        HotelAdapter adapter = new HotelAdapter();
        recyclerView.setAdapter(adapter);

        NestedScrollView scrollView = view.findViewById(R.id.ns_scrollview);
        // Stays hidden until the first successful response (code 200) makes it visible.
        scrollView.setVisibility(View.INVISIBLE);

        refreshLayout = view.findViewById(R.id.refreshLayout);

        // 刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // 刷新
                page = 1;
                hasNextPage = false;
                loadHotels();
                // 重新定位
                locationClient.start();
            }
        });

        // 加载监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // 加载
                reloadHotels(HotelFragment.this);
            }
        });

        // Load-more stays off until a response reports a next page.
        refreshLayout.setEnableLoadMore(false);

        // Views are touched only in handleMessage: 200 is a loaded page, 404 a failed request, 500
        // a server error code or a parse exception, and 201 a resolved region. Both failure codes
        // show msg.obj as a toast.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200:
                            // Both finish calls run because the same message ends either a
                            // pull-to-refresh or a load-more.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            recyclerView.getAdapter().notifyDataSetChanged();

                            if (hotels.size() > 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }

                            AppUtils.hideLoading();
                            // hasRecommend comes from the response's "recommend" flag; the banner
                            // repeats the current keyword.
                            if (hasRecommend) {
                                searchOtherText.setText("为您推荐与“" + searchEdit.getText().toString().trim() + "”相关的其他信息");
                                recommendLayout.setVisibility(View.VISIBLE);
                            } else {
                                recommendLayout.setVisibility(View.GONE);
                            }
                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(getContext(), msg.obj.toString());
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(getContext(), msg.obj.toString());
                            break;
                        case 201:
                            // With no city known, "南宁" is shown; regionId and city are then saved
                            // so resolveRegion can read them back on a later run.
                            if (TextUtils.isEmpty(city)) {
                                city = "南宁";
                            }
                            tvLocation.setText(city);

                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("solraro", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("regionId", regionId);
                            editor.putString("city", city);
                            editor.apply();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // 加载区域列表
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        // The region list is fetched once per view; resolveRegion does nothing with the lists
        // until cityNames is non-empty.
        client.get("https://hotel-api.example/api/region", null, new GroupListResponseHandler(this));

        return view;
    }

    /**
     * Static wrapper so the anonymous listeners can start a load through the fragment instance.
     */
    public static void reloadHotels(HotelFragment fragment) {
        fragment.loadHotels();
    }

    /**
     * Set after one matching pass, so later location fixes do not match the region again.
     */
    public boolean regionLoaded = false;

    /**
     * When already resolved, when no region list is loaded yet, or when city is null, it only
     * fills a missing regionId from the saved preferences and posts 201. Otherwise a background
     * thread scans cityNames: an exact match sets regionId and city and stops, while any "南宁市"
     * entry seen before it is kept as a fallback. Example: cityNames [南宁市, 柳州市] and city 柳州市 pick
     * the fallback at index 0, then overwrite it at index 1; with no match the 南宁市 entry remains.
     * If neither is found, regionId is unchanged.
     */
    public void resolveRegion() {
        if (regionLoaded || cityNames.size() <= 0 || city == null) {
            if (regionId == null) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("solraro", Context.MODE_PRIVATE);
                regionId = sharedPreferences.getString("regionId", null);
                city = sharedPreferences.getString("city", null);
                Message message = Message.obtain();
                message.what = 201;
                handler.sendMessage(message);
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < cityNames.size(); i++) {
                    if (cityNames.get(i).equals(city)) {
                        regionId = regionIds.get(i);
                        city = regionCityNames.get(i);
                        break;
                    }
                    if (cityNames.get(i).equals("南宁市")) {
                        regionId = regionIds.get(i);
                        city = regionCityNames.get(i);
                    }
                }
                Message message = Message.obtain();
                message.what = 201;
                handler.sendMessage(message);
                regionLoaded = true;
            }
        }).start();
    }

    /**
     * Every parameter is built by string concatenation, so a null date or regionId is sent as
     * "null" and coordinates before a fix as "0.0". The keyword is the trimmed search text.
     */
    public final void loadHotels() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("page", "" + page);
        params.add("pageSize", "" + pageSize);
        params.add("startTime", "" + startDate);
        params.add("endTime", "" + endDate);
        params.add("longitude", "" + longitude);
        params.add("latitude", "" + latitude);
        params.add("regionId", "" + regionId);
        params.add("keyword", "" + searchEdit.getText().toString().trim());
        client.get("https://hotel-api.example/api/hotel", params, new JsonHttpResponseHandler() {
            // This overload and the one at the end handle string and JSON error bodies; both post
            // 404 with the same timeout text.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.optInt("code");
                    if (code == 200) {
                        JSONObject data = response.optJSONObject("data");
                        JSONArray list = data.optJSONArray("list");
                        // hasNextPage still holds the previous response's flag here, so a reset
                        // reload clears the list while a load-more keeps it.
                        if (!hasNextPage) {
                            hotels.clear();
                        }
                        // A missing "list" adds nothing but still updates paging and posts 200,
                        // which shows the empty view when hotels ends up empty.
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject json = list.optJSONObject(i);
                                BankCard hotel = new BankCard();
                                hotel.image = json.optString("image");
                                hotel.name = json.optString("name");
                                hotel.location = json.optString("location");
                                hotel.nowPrice = json.optString("nowPrice");
                                hotel.originalPrice = json.optString("originalPrice");
                                hotel.discounts = json.optString("discounts");
                                hotel.phone = json.optString("phone");
                                hotel.longitude = json.optString("longitude");
                                hotel.latitude = json.optString("latitude");
                                hotel.id = json.optString("id");
                                hotel.thumbImage = json.optString("thumbImage");
                                hotels.add(hotel);
                            }
                        }

                        // Example with pageSize 20: page 1 returns hasNextPage true, so page
                        // becomes 2 and load-more turns on; the next load-more appends page 2.
                        // When a page reports false, page goes back to 1 and load-more turns off.
                        hasNextPage = data.optBoolean("hasNextPage");
                        if (hasNextPage) {
                            page++;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            page = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }
                        hasRecommend = data.optBoolean("recommend");

                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else {
                        String message = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
                        handler.sendMessage(msg);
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Reads the fragment's hotels list directly; it is refreshed only through notifyDataSetChanged
     * in the handler's 200 case.
     */
    public class HotelAdapter extends RecyclerView.Adapter {
        public HotelFragment fragment = HotelFragment.this;

        @Override
        public int getItemCount() {
            return hotels.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            HotelViewHolder viewHolder = (HotelViewHolder) holder;
            try {
                BankCard hotel = hotels.get(i);

                com.bumptech.glide.Glide.with(getActivity()).load(hotel.thumbImage)
                        .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(10)))
                        .into(viewHolder.imageView);

                viewHolder.titleView.setText(hotel.name);
                viewHolder.locationView.setText(hotel.location);
                viewHolder.roomNumberView.setText(hotel.nowPrice);
                viewHolder.priceView.setText("￥" + hotel.originalPrice);
                viewHolder.priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.discountView.setText("已减￥" + hotel.discounts);
                // Each row's click listener is built with this adapter and the hotel bound at this
                // position.
                viewHolder.itemLayout.setOnClickListener(new HotelInfoClickListener(this, hotel));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hotel_fragment, parent, false);
            return new HotelViewHolder(view);
        }

        /**
         * Holds the row's views, looked up once per inflated item_hotel_fragment view.
         */
        public class HotelViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView titleView;
            public TextView locationView;
            public TextView roomNumberView;
            public TextView priceView;
            public TextView discountView;
            public LinearLayout itemLayout;

            public HotelViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.iv_img);
                titleView = itemView.findViewById(R.id.tv_title);
                locationView = itemView.findViewById(R.id.tv_weizhi);
                roomNumberView = itemView.findViewById(R.id.tv_number);
                priceView = itemView.findViewById(R.id.tv_money);
                discountView = itemView.findViewById(R.id.tv_yijian);
                itemLayout = itemView.findViewById(R.id.ll_item);
            }
        }
    }

    /**
     * Receives location callbacks; each callback stops the client, so every start of
     * locationClient yields one update here.
     */
    public class LocationReceiver extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                // 停止定位
                locationClient.stop();

                // Coordinates change only when AppUtils.hasFix accepts the location; otherwise the
                // previous values, or 0.0, remain.
                boolean located = AppUtils.hasFix(location);
                if (located) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                location.getRadius();
                location.getCoorType();
                location.getLocType();

                // 地址信息
                location.getAddrStr();
                location.getCountry();
                location.getProvince();
                currentCity = location.getCity();
                location.getDistrict();
                location.getStreet();

                // "南宁市" is the fallback current city when the SDK reports none.
                if (TextUtils.isEmpty(currentCity)) {
                    currentCity = "南宁市";
                }
                // city is filled from the location only while empty, so a region picked earlier is
                // not replaced by a later fix.
                if (TextUtils.isEmpty(city)) {
                    city = currentCity;
                }

                // Runs before the coordinates are shortened; region matching uses only the city
                // name.
                resolveRegion();

                // 经纬度截取到小数点后6位
                if (located) {
                    // new BigDecimal(double) prints the full binary value, and keeping up to the
                    // point plus seven characters cuts, not rounds, to six decimals. Example:
                    // 22.81700098... becomes "22.817000", parsed back into latitude.
                    String latitudeStr = new BigDecimal(latitude).toString();
                    int point = latitudeStr.indexOf(".");
                    latitudeStr = latitudeStr.substring(0, point + 7);
                    DecimalFormat df = new DecimalFormat("0.000000");
                    latitude = (Double) df.parse(latitudeStr);

                    String longitudeStr = new BigDecimal(longitude).toString();
                    point = longitudeStr.indexOf(".");
                    longitudeStr = longitudeStr.substring(0, point + 7);
                    df = new DecimalFormat("0.000000");
                    longitude = (Double) df.parse(longitudeStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Committed stay range in yyyy-MM-dd; sent as startTime and endTime and split on "-" to
     * preselect the calendar.
     */
    public String startDate;
    public String endDate;

    /**
     * resultCode 1 carries the picked region's "regionId" and "shortName"; the list is then reset
     * to page 1 in replace mode and reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            regionId = data.getStringExtra("regionId");
            city = data.getStringExtra("shortName");
            tvLocation.setText(city);

            noDataLayout.setVisibility(View.GONE);
            page = 1;
            hasNextPage = false;
            loadHotels();
        }
    }

    /**
     * Handles the date row, which opens the full-screen date dialog, and the location text, which
     * opens the city picker. Any exception while building either is printed and the click does
     * nothing further.
     */
    @Override
    public void onClick(View view) {
        try {
            int viewId = view.getId();
            if (viewId == R.id.cl_date) {
                final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
                dialog.show();
                View dialogView = View.inflate(getActivity(), R.layout.dialog_hotel_fragment, null);
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                // Width and height start from the display's reported size; the height is then read
                // from Display's mTempMetrics field through reflection, and the reported height
                // stays if reflection fails.
                int w = display.getWidth();
                int h = display.getHeight();
                try {
                    Field mTempMetricsField = Class.forName("android.view.Display").getDeclaredField("mTempMetrics");
                    mTempMetricsField.setAccessible(true);
                    DisplayMetrics mTempMetrics = (DisplayMetrics) mTempMetricsField.get(display);
                    h = mTempMetrics.heightPixels;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 获取状态栏高度
                int result = 0;
                try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(obj).toString());
                    result = getResources().getDimensionPixelSize(x);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 设置弹窗大小
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h - result);
                dialog.setContentView(dialogView, params);

                // 返回
                ImageView backImage = dialogView.findViewById(R.id.iv_close);
                backImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // 清除
                clearText = dialogView.findViewById(R.id.tv_clear);
                clearText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Returns the dialog to the no-selection state: both date slots show their
                        // placeholders, nights read zero, the calendar selection is cleared, and
                        // confirm is disabled until a new range is chosen.
                        clearText.setTextColor(getResources().getColor(R.color.colorBlack4));

                        startDateText.setVisibility(View.INVISIBLE);
                        startDateView.setVisibility(View.INVISIBLE);
                        startDateView2.setVisibility(View.VISIBLE);
                        startWeekView.setVisibility(View.INVISIBLE);
                        daysText.setText("共0晚");
                        daysText.setTextColor(getResources().getColor(R.color.colorBlack4));
                        dividerView.setBackgroundColor(getResources().getColor(R.color.colorBlack4));
                        endDateText.setVisibility(View.INVISIBLE);
                        endDateView.setVisibility(View.INVISIBLE);
                        endDateView2.setVisibility(View.VISIBLE);
                        endWeekView.setVisibility(View.INVISIBLE);
                        calendarView.clearSelectRange();

                        confirmButton.setEnabled(false);
                        confirmButton.setText("请选择入住日期");
                    }
                });

                // 入住及离店日期
                startDateText = dialogView.findViewById(R.id.tv_start_text);
                startDateView = dialogView.findViewById(R.id.tv_start_date);
                startDateView2 = dialogView.findViewById(R.id.tv_start_date2);
                startWeekView = dialogView.findViewById(R.id.tv_start_week);
                daysText = dialogView.findViewById(R.id.tv_days);
                dividerView = dialogView.findViewById(R.id.iv_line_di);
                endDateText = dialogView.findViewById(R.id.tv_end_text);
                endDateView = dialogView.findViewById(R.id.tv_end_date);
                endDateView2 = dialogView.findViewById(R.id.tv_end_date2);
                endWeekView = dialogView.findViewById(R.id.tv_end_week);

                // The dialog opens showing the committed range, not the pending one.
                startDateView.setText(AppUtils.formatDate(startDate));
                startWeekView.setText(AppUtils.formatWeekday(startDate));
                daysText.setText("共" + AppUtils.daysBetween(startDate, endDate) + "晚");
                endDateView.setText(AppUtils.formatDate(endDate));
                endWeekView.setText(AppUtils.formatWeekday(endDate));

                ImageView leftIcon = dialogView.findViewById(R.id.iv_left);
                monthTitle = dialogView.findViewById(R.id.tv_date);
                ImageView rightIcon= dialogView.findViewById(R.id.iv_right);

                // 切换上个月
                leftIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
                            Date date = simpleDateFormat.parse(AppUtils.previousMonth(monthTitle.getText().toString()));
                            Date today = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
                            long dateTime = date.getTime();
                            long todayTime = today.getTime();
                            if(dateTime >= todayTime) {
                                calendarView.scrollToPre();
                                monthTitle.setText(AppUtils.previousMonth(monthTitle.getText().toString()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // 切换下个月
                rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
                            Date date = simpleDateFormat.parse(AppUtils.nextMonth(monthTitle.getText().toString()));
                            com.haibin.calendarview.Calendar calendarDate = calendarView.getMaxRangeCalendar();
                            Date maxDate = simpleDateFormat.parse(calendarDate.getYear() + "年" + calendarDate.getMonth() + "月");
                            long dateTime = date.getTime();
                            long maxTime = maxDate.getTime();
                            if(dateTime <= maxTime) {
                                calendarView.scrollToNext();
                                monthTitle.setText(AppUtils.nextMonth(monthTitle.getText().toString()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // 转换成date对象
                SimpleDateFormat type = new SimpleDateFormat("yyyy-MM-dd");
                Date date = type.parse(startDate);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
                String month = sdf.format(date);
                monthTitle.setText(month);

                confirmButton = dialogView.findViewById(R.id.btn_queding);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Commits the pending range, shows it without the year, and reloads from
                        // page 1 in replace mode.
                        startDate = pendingStartDate;
                        endDate = pendingEndDate;
                        tvStartDate.setText(startDate.substring(startDate.indexOf("-") + 1));
                        tvEndDate.setText(endDate.substring(endDate.indexOf("-") + 1));

                        noDataLayout.setVisibility(View.GONE);

                        // 重新加载
                        page = 1;
                        hasNextPage = false;
                        loadHotels();
                        dialog.dismiss();
                    }
                });

                calendarView = dialogView.findViewById(R.id.calendarView);
                calendarView.setOnCalendarRangeSelectListener(this);
                // Selectable dates run from today to the same day ten years later.
                calendarView.setRange(calendarView.getCurYear(), calendarView.getCurMonth(), calendarView.getCurDay(),
                        calendarView.getCurYear() + 10, calendarView.getCurMonth(), calendarView.getCurDay());
                // Both dates must be yyyy-MM-dd, since the year, month and day are taken from
                // their three parts to preselect the range.
                String[] startArr = startDate.split("-");
                String[] endArr = endDate.split("-");
                calendarView.setSelectCalendarRange(Integer.parseInt(startArr[0]), Integer.parseInt(startArr[1]), Integer.parseInt(startArr[2]),
                        Integer.parseInt(endArr[0]), Integer.parseInt(endArr[1]), Integer.parseInt(endArr[2]));
            } else if (viewId == R.id.tv_dingwei) {
                // 打开定位城市
                Intent intent = new Intent(getActivity(), DingweiActivity.class);
                intent.putStringArrayListExtra("rId", regionNames);
                intent.putStringArrayListExtra("rShortName", regionShortNames);
                intent.putStringArrayListExtra("id", regionIds);
                intent.putStringArrayListExtra("shortName", regionCityNames);
                intent.putStringArrayListExtra("first", regionFirstNames);
                intent.putExtra("current_city", currentCity);
                startActivityForResult(intent, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters and stops location so no callback reaches this fragment after its views are
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
    }

    /**
     * Relies on refreshLayout from onCreateView; autoRefresh triggers the onRefresh listener,
     * which loads page 1 and restarts location.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && firstLoad) {
            refreshLayout.autoRefresh();
            firstLoad = false;
        }
    }

    /**
     * The first tap of a range (isEnd false) sets the pending start, clears the end slot and
     * disables confirm; the second tap (isEnd true) sets the pending end, shows the night count in
     * red and enables confirm. Month and day below 10 are zero-padded, so month 3 and day 7 give
     * yyyy-03-07. The title follows the tapped date's month.
     */
    @Override
    public void onCalendarRangeSelect(com.haibin.calendarview.Calendar calendarDate, boolean isEnd) {
        monthTitle.setText(calendarDate.getYear() + "年" +
                ((calendarDate.getMonth() < 10) ? "0" + calendarDate.getMonth() : calendarDate.getMonth()) + "月");
        if (!isEnd) {
            pendingStartDate = calendarDate.getYear() + "-" + ((calendarDate.getMonth() < 10) ? "0" + calendarDate.getMonth() : calendarDate.getMonth()) + "-" +
                    ((calendarDate.getDay() < 10) ? "0" + calendarDate.getDay() : calendarDate.getDay());
            startDateView.setText(AppUtils.formatDate(pendingStartDate));
            startWeekView.setText(AppUtils.formatWeekday(pendingStartDate));

            startDateText.setVisibility(View.VISIBLE);
            startDateView.setVisibility(View.VISIBLE);
            startDateView2.setVisibility(View.INVISIBLE);
            startWeekView.setVisibility(View.VISIBLE);

            confirmButton.setText("请选择离店日期");
            daysText.setText("共0晚");
            daysText.setTextColor(getResources().getColor(R.color.colorBlack4));
            dividerView.setBackgroundColor(getResources().getColor(R.color.colorBlack4));
            endDateText.setVisibility(View.INVISIBLE);
            endDateView.setVisibility(View.INVISIBLE);
            endDateView2.setVisibility(View.VISIBLE);
            endWeekView.setVisibility(View.INVISIBLE);

            confirmButton.setEnabled(false);
            clearText.setTextColor(getResources().getColor(R.color.colorBlue));
        } else {
            pendingEndDate = calendarDate.getYear() + "-" + ((calendarDate.getMonth() < 10) ? "0" + calendarDate.getMonth() : calendarDate.getMonth()) + "-" +
                    ((calendarDate.getDay() < 10) ? "0" + calendarDate.getDay() : calendarDate.getDay());
            endDateView.setText(AppUtils.formatDate(pendingEndDate));
            endWeekView.setText(AppUtils.formatWeekday(pendingEndDate));

            endDateText.setVisibility(View.VISIBLE);
            endDateView.setVisibility(View.VISIBLE);
            endDateView2.setVisibility(View.INVISIBLE);
            endWeekView.setVisibility(View.VISIBLE);

            confirmButton.setText("确定");
            confirmButton.setEnabled(true);
            daysText.setText("共" + AppUtils.daysBetween(pendingStartDate, pendingEndDate) + "晚");
            daysText.setTextColor(getResources().getColor(R.color.colorRed));
            dividerView.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
    }

    /**
     * Taps outside the selectable range are ignored.
     */
    @Override
    public void onSelectOutOfRange(com.haibin.calendarview.Calendar calendarDate, boolean flag) {

    }

    /**
     * Taps outside the selectable range are ignored.
     */
    @Override
    public void onCalendarSelectOutOfRange(com.haibin.calendarview.Calendar calendarDate) {

    }
}
