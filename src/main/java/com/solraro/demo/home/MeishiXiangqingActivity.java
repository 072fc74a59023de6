/*
 * Shows one food seller's detail screen: pull-to-refresh, which runs once by itself at startup,
 * starts a Baidu location fix, and the location listener then fires three separate GET requests
 * for the seller's info, its food list and the first page of its comments. Each response callback
 * writes into shared fields of the activity and posts a Message whose what code (200, 201, 202, or
 * 500 and 404 on failure) tells the Handler built in onCreate which views to refresh. The adapters
 * read foodList and comments directly, so new rows appear only once the handler calls
 * notifyDataSetChanged. The handler must be assigned before any request can answer, which is why
 * autoRefresh is the last step of onCreate.
 */
package com.solraro.demo.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import common.base.util.AppUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tikeyc.tnineplacegridviewlibrary.TNinePlaceGridView.TNinePlaceGridView;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.hotel.DituActivity;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.entity.BankCard;
import app.home.MeishiBookClick;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for one seller, chosen by the "sellerId" intent extra; all state lives in public fields
 * shared by the location listener, the three request callbacks, the handler and the inner
 * adapters.
 */
public class MeishiXiangqingActivity extends AppCompatActivity {


    /**
     * Sent as the page parameter of the comment request and reset to 1 on every location result,
     * so each refresh asks for the first page again.
     */
    public int page = 1;//评论页码
    public int pageSize = 20;//分页大小
    /**
     * Reset to false on each location result, together with page.
     */
    public Boolean loading = false;
    public RefreshLayout refreshLayout;
    /**
     * Assigned in onCreate; every request callback reports here instead of touching views itself,
     * so views are only changed inside handleMessage.
     */
    public Handler handler;
    /**
     * Read once from the intent; used as a path segment for shop and food requests, as a query
     * parameter for comments, and forwarded to the comment screen.
     */
    public String sellerId;//商家id
    public String shopName;//商家名称
    public String rate;//商家评分
    public String shortAddress;//简短地址
    public String distance;//距离
    public String nowPrice;//现价
    /**
     * Comma-separated tag text from the server; only the first three non-empty entries are shown.
     */
    public String tags;//标签
    /**
     * BankCard objects serve as generic records here; loadFoods fills them and FoodAdapter reads
     * the same fields back with the same meaning.
     */
    public ArrayList<BankCard> foodList = new ArrayList<>();//美食列表
    /**
     * Holds only the most recently loaded page; CommentAdapter shows at most three of its entries,
     * and its size drives the More button and the empty placeholder.
     */
    public ArrayList<BankCard> comments = new ArrayList<>();//在线点评集合
    /**
     * Cleared and refilled only when the shop response carries an images array, so a response
     * without one keeps the previous images.
     */
    public ArrayList<String> shopImages = new ArrayList<>();//商家图片集合
    public String address;//地址
    /**
     * The seller's coordinates as strings from the server, passed unchanged to DituActivity; they
     * are separate from the user's own coordinates below.
     */
    public String longitude;//经度
    public String latitude;//纬度
    public String tel;//联系电话
    public String statusText;//营业状态
    public String businessHours;//营业时间
    public String operationMode;//经营模式
    /**
     * Kept as a string so it can be compared with "0" to disable the cumulative-review link.
     */
    public String commentCount;//累计评价
    /**
     * Shown only when at least four comments were loaded, meaning at least one is not shown in the
     * three-row list.
     */
    public TextView moreButton;//在线评价更多按钮
    public RecyclerView commentRecyclerView;//评论列表


    //百度地图回调刷新
    public double userLatitude;
    /**
     * 0.0 until a fix succeeds; sent as a query parameter with every shop request, after being cut
     * to six decimals.
     */
    public double userLongitude;
    /**
     * Replaced by a new client on every startLocation call and stopped in onDestroy.
     */
    public LocationClient locationClient = null;
    /**
     * One listener instance, registered with each new client, so results always land in this
     * activity's fields.
     */
    public LocationReceiver locationReceiver = new LocationReceiver();

    /**
     * Receives fixes from the location client; each result, with or without a usable fix, ends in
     * a full reload of shop, food and comment data.
     */
    public class LocationReceiver extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            try {
                // Stopping on the first result means one refresh produces one reload, even though
                // the client is set to report every 1000 ms.
                locationClient.stop();

                // The user's coordinates are replaced only when AppUtils.hasFix accepts the
                // result; otherwise the previous values, 0.0 at first, are kept and still sent.
                boolean located = AppUtils.hasFix(bdLocation);
                if (located) {
                    userLatitude = bdLocation.getLatitude();
                    userLongitude = bdLocation.getLongitude();
                }

                double myRadius = bdLocation.getRadius();
                String locationTime = bdLocation.getCoorType();
                int locationType = bdLocation.getLocType();

                String myLocationStr = bdLocation.getAddrStr();
                String myCountry = bdLocation.getCountry();
                String myProvinceStr = bdLocation.getProvince();
                String myCityStr = bdLocation.getCity();
                String myAreaStr = bdLocation.getDistrict();
                String myStreet = bdLocation.getStreet();

                if (located) {
                    // BigDecimal(double) holds the exact binary value, and setScale with DOWN keeps
                    // only the first six digits after the point, so the value is cut, not rounded.
                    // For example, 121.47364389 becomes "121.473643" and then 121.473643, not
                    // 121.473644.
                    String latitudeString = new BigDecimal(userLatitude).toString();
                    String shortLatitude = new BigDecimal(latitudeString).setScale(6, RoundingMode.DOWN).toPlainString();//小数点后保留6位

                    // Parsing the six-decimal string turns it back into a double; a ParseException
                    // would land in the catch below and skip all three requests.
                    DecimalFormat latitudeFormat = new DecimalFormat("0.000000");
                    userLatitude = latitudeFormat.parse(shortLatitude).doubleValue();//纬度

                    String longitudeString = new BigDecimal(userLongitude).toString();
                    String shortLongitude = new BigDecimal(longitudeString).setScale(6, RoundingMode.DOWN).toPlainString();//小数点后保留6位

                    DecimalFormat longitudeFormat = new DecimalFormat("0.000000");
                    userLongitude = longitudeFormat.parse(shortLongitude).doubleValue();//经度
                }

                // Reset before reloading so the comment request always asks for the first page
                // after a refresh.
                page = 1;
                loading = false;
                // The three requests run independently and their messages may reach the handler in
                // any order; each what code updates only its own part of the screen.
                loadShopInfo();
                loadFoods();
                loadComments();
            } catch (Exception e) {
                // An exception anywhere above skips all three loads for this fix.
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动百度地图定位
     */
    public static void startLocation(MeishiXiangqingActivity meishiXiangqingActivity) {

        if (meishiXiangqingActivity.locationClient != null) {
            meishiXiangqingActivity.locationClient.stop();
        }
        // The application context is used to build the client instead of the activity itself.
        meishiXiangqingActivity.locationClient = new LocationClient(meishiXiangqingActivity.getApplicationContext());
        meishiXiangqingActivity.locationClient.registerLocationListener(meishiXiangqingActivity.locationReceiver);
        LocationClientOption option = new LocationClientOption();

        //设置定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置返回经纬度坐标类型：bd09ll 百度经纬度坐标
        option.setCoorType("bd09ll");

        //设置发起定位请求的间隔，单位ms
        option.setScanSpan(1000);

        //设置是否使用gps
        option.setOpenGps(true);

        //设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setLocationNotify(true);

        //设置是否在stop的时候杀死定位SDK所在的进程
        option.setIgnoreKillProcess(false);

        //设置是否收集Crash信息
        option.SetIgnoreCacheException(false);

        //wifi缓存超时时间，单位ms
        option.setWifiCacheTimeOut(5 * 60 * 1000);
        //设置是否需要过滤GPS仿真结果
        option.setEnableSimulateGps(false);
        //需要地址信息
        option.setIsNeedAddress(true);

        // Options must be applied before start, because start begins locating with whatever
        // options the client holds.
        meishiXiangqingActivity.locationClient.setLocOption(option);
        // Returns at once; the result arrives later in LocationReceiver.onReceiveLocation.
        meishiXiangqingActivity.locationClient.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meishi_xiangqing);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // The transparent status bar and full-screen layout flags exist only from API 21, hence
        // the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//布局延伸到状态栏下
            getWindow().setStatusBarColor(Color.TRANSPARENT);//状态栏透明
        }

        sellerId = getIntent().getStringExtra("sellerId");//获取商家id
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.cl_head);
        // On notched screens 40 pixels are added to the header's existing top padding, e.g. 24
        // becomes 64, so the header clears the cutout once the layout extends under the status
        // bar.
        if (AppUtils.hasNotch(this)) {
            //有刘海屏
            constraintLayout.setPadding(constraintLayout.getPaddingLeft(),
                    constraintLayout.getPaddingTop() + 40,
                    constraintLayout.getPaddingRight(),
                    constraintLayout.getPaddingBottom());
        }

        moreButton = (TextView) findViewById(R.id.tv_more);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_no_data);
        TextView nameText = (TextView) findViewById(R.id.tv_name);
        TextView onlyText = (TextView) findViewById(R.id.tv_ziying);
        TextView rateText = (TextView) findViewById(R.id.tv_fenshu);
        TextView addressText = (TextView) findViewById(R.id.tv_dizhi);
        TextView distanceText = (TextView) findViewById(R.id.tv_juli);
        TextView priceText = (TextView) findViewById(R.id.tv_money);
        TextView zhuti1Text = (TextView) findViewById(R.id.tv_zhuti1);
        TextView zhuti2Text = (TextView) findViewById(R.id.tv_zhuti2);
        TextView zhuti3Text = (TextView) findViewById(R.id.tv_zhuti3);
        ImageView img1Image = (ImageView) findViewById(R.id.iv_img1);
        ImageView img2Image = (ImageView) findViewById(R.id.iv_img2);
        ImageView img3Image = (ImageView) findViewById(R.id.iv_img3);
        TextView addressText2 = (TextView) findViewById(R.id.tv_dizhi2);
        TextView statusText = (TextView) findViewById(R.id.tv_shangjia);
        TextView dateText = (TextView) findViewById(R.id.tv_yingyeshijian);
        TextView leijiText = (TextView) findViewById(R.id.tv_leiji);

        // Nine-image grid for the seller's photos; filled in the 200 branch of the handler.
        TNinePlaceGridView tNinePlaceGridView = (TNinePlaceGridView) findViewById(R.id.ninePlaceGridView);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Kept as a local; the handler captures it and calls notifyDataSetChanged after loadFoods
        // fills foodList.
        FoodAdapter foodAdapter = new FoodAdapter();
        recyclerView.setAdapter(foodAdapter);

        commentRecyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview2);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        commentRecyclerView.setLayoutManager(linearLayoutManager);
        // Also captured by the handler, which refreshes it in the 202 branch.
        CommentAdapter commentAdapter = new CommentAdapter();
        commentRecyclerView.setAdapter(commentAdapter);

        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.ns_scrollview);
        // Hidden until the first successful shop response makes it visible, so empty fields are
        // never shown; error branches leave it hidden.
        scrollView.setVisibility(View.INVISIBLE);

        //下拉刷新
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Every pull restarts location, and the location result reloads all three data sets.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                startLocation(MeishiXiangqingActivity.this);
            }
        });
        // Load-more would reload only the shop info; since the next line turns load-more off, this
        // listener does not fire unless it is enabled again.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshShop(MeishiXiangqingActivity.this);
            }
        });
        refreshLayout.setEnableLoadMore(false);//关闭上拉加载

        // The no-argument Handler binds to the thread that creates it, here the main thread in
        // onCreate, so handleMessage may update views.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    switch (msg.what) {
                        case 200:
                            // Both indicators are finished because either a refresh or a load-more
                            // may have started this request.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);

                            nameText.setText(shopName);
                            rateText.setText(rate + "分");
                            addressText.setText(shortAddress);
                            distanceText.setText(distance);
                            priceText.setText(nowPrice);

                            //标签
                            String[] tagArray = tags.split(",");
                            if (tagArray.length > 0 && !TextUtils.isEmpty(tagArray[0])) {
                                zhuti1Text.setText(tagArray[0]);
                                zhuti1Text.setVisibility(View.VISIBLE);
                            }
                            if (tagArray.length > 1 && !TextUtils.isEmpty(tagArray[1])) {
                                zhuti2Text.setText(tagArray[1]);
                                zhuti2Text.setVisibility(View.VISIBLE);
                            }
                            if (tagArray.length > 2 && !TextUtils.isEmpty(tagArray[2])) {
                                zhuti3Text.setText(tagArray[2]);
                                zhuti3Text.setVisibility(View.VISIBLE);
                            }

                            //图片
                            tNinePlaceGridView.setVerticalSpacing(30);
                            // Copied into a List<Object> because setImageNames takes that type,
                            // and an ArrayList<String> cannot be passed as List<Object>.
                            List<Object> dataList = new ArrayList<Object>();
                            dataList.addAll(shopImages);
                            tNinePlaceGridView.setImageNames(dataList);

                            addressText2.setText(address);
                            // The qualified field is needed because the local TextView named
                            // statusText hides the field of the same name.
                            statusText.setText(MeishiXiangqingActivity.this.statusText);
                            dateText.setText("营业时间 " + businessHours);
                            leijiText.setText("累计评价" + commentCount + "条> ");

                            // Only the exact string "0" disables the link; an empty value from a
                            // missing key leaves it enabled.
                            if ("0".equals(commentCount)) {
                                leijiText.setEnabled(false);
                            } else {
                                leijiText.setEnabled(true);
                            }
                            scrollView.setVisibility(View.VISIBLE);
                            break;

                        case 201://美食列表
                            // foodList was already rebuilt in the response callback, so only the
                            // adapter needs to be told.
                            foodAdapter.notifyDataSetChanged();
                            break;

                        case 202://评论列表
                            // E.g. 3 comments hide the button, while 4 show it even though only 3
                            // rows are listed.
                            if (comments.size() < 4) {
                                moreButton.setVisibility(View.GONE);
                            } else {
                                moreButton.setVisibility(View.VISIBLE);
                            }

                            // The placeholder layout appears only when the page came back empty.
                            if (comments.size() > 0) {
                                linearLayout.setVisibility(View.GONE);
                            } else {
                                linearLayout.setVisibility(View.VISIBLE);
                            }

                            commentAdapter.notifyDataSetChanged();
                            break;

                        // Sent when a response's code field is not 200, carrying the server
                        // message, or when parsing threw, carrying a fixed text.
                        case 500://500错误
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // msg.obj is always set by the senders of 500 and 404 in this class;
                            // optString returns an empty string rather than null when the message
                            // key is missing.
                            AppUtils.showToast(MeishiXiangqingActivity.this, msg.obj.toString());
                            break;

                        case 401://Token不正确
                            AppUtils.showToast(MeishiXiangqingActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // The login screen is started on top of this one; this activity is not
                            // finished and stays in the back stack.
                            Intent intent = new Intent(MeishiXiangqingActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;

                        // Every transport failure is mapped to 404 by the request callbacks,
                        // whatever the real HTTP status.
                        case 404://接口挂了
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(MeishiXiangqingActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Fires the refresh listener, which starts location; this must come after handler is
        // assigned, as every load posts to it.
        refreshLayout.autoRefresh();//自动刷新
    }

    @Override
    protected void onDestroy() {
        // Stops the location client so it produces no further fixes for a destroyed activity.
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }

    //上拉加载
    public static void refreshShop(MeishiXiangqingActivity meishiXiangqingActivity) {
        meishiXiangqingActivity.loadShopInfo();
    }

    //请求商家信息
    public final void loadShopInfo() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("token", AppUtils.token);
        RequestParams requestParams = new RequestParams();
        // Concatenation turns the double into text, e.g. 0.0 before any fix or 121.473643 after
        // one.
        requestParams.add("longitude", "" + userLongitude);
        requestParams.add("latitude", "" + userLatitude);
        httpClient.get("https://app.service.example/api/seller/food/" + sellerId, requestParams, new JsonHttpResponseHandler() {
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
                    String msgString = null;
                    // The code field inside the body decides success, not the HTTP status; a
                    // missing code reads as 0 and goes to the error branch.
                    if (response.optInt("code") == 200) {

                        // If data is missing this is null, the next line throws, and the catch
                        // reports 500 with the fixed text.
                        JSONObject jsonObject = response.optJSONObject("data");
                        shopName = jsonObject.optString("name");
                        rate = jsonObject.optString("rate");
                        shortAddress = jsonObject.optString("shortAddress");
                        distance = jsonObject.optString("distanceStr");
                        nowPrice = jsonObject.optString("nowPrice");
                        tags = jsonObject.optString("tag");

                        //图片
                        JSONArray jsonArray = jsonObject.optJSONArray("images");
                        if (jsonArray != null) {
                            shopImages.clear();
                            for (int k = 0; k < jsonArray.length(); ++k) {
                                shopImages.add(jsonArray.optString(k));
                            }
                        }

                        address = jsonObject.optString("address");
                        longitude = jsonObject.optString("longitude");
                        latitude = jsonObject.optString("latitude");
                        tel = jsonObject.optString("tel");
                        statusText = jsonObject.optString("statusStr");
                        businessHours = jsonObject.optString("businessHours");
                        commentCount = jsonObject.optString("commentCount");
                        operationMode = jsonObject.optString("operationMode");

                        // Posted only after every field is assigned, so the 200 branch never sees
                        // a half-updated shop.
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);

                    } else {
                        msgString = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msgString;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any exception while parsing, including a missing data object, is reported as
                    // 500 with the fixed text instead of the server message.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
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

    //请求美食列表
    public final void loadFoods() {

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("token", AppUtils.token);

        RequestParams requestParams = new RequestParams();
        requestParams.add("page", "1");
        requestParams.add("pageSize", "1000");
        String url = "https://app.service.example/api/seller/food/goods/" + sellerId;

        httpClient.get(url, requestParams, new JsonHttpResponseHandler() {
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
                    if (response.optInt("code") == 200) {
                        // Cleared before parsing so the list holds only this response; a response
                        // without a list leaves it empty.
                        foodList.clear();
                        JSONObject dataObject = response.optJSONObject("data");
                        JSONArray jsonArray = dataObject.optJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                // A non-object entry gives null here, the next field read throws,
                                // and the catch reports 500 with the items parsed so far still in
                                // foodList.
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                BankCard bankCard = new BankCard();
                                // Mapping read back by FoodAdapter: img is image, title is name,
                                // jianjie is subtitle, dizhi is availableDay, leixing is nowPrice,
                                // jine is markedPrice, huanxing is discount and mianji is sales.
                                bankCard.img = jsonObject.optString("image");
                                bankCard.title = jsonObject.optString("name");
                                bankCard.jianjie = jsonObject.optString("subtitle");
                                bankCard.dizhi = jsonObject.optString("availableDay");
                                bankCard.leixing = jsonObject.optString("nowPrice");
                                bankCard.jine = jsonObject.optString("markedPrice");
                                bankCard.huanxing = jsonObject.optString("discount");
                                bankCard.mianji = jsonObject.optString("sales");
                                bankCard.id = jsonObject.optString("id");
                                foodList.add(bankCard);
                            }
                        }

                        Message message = Message.obtain();
                        message.what = 201;
                        handler.sendMessage(message);

                    } else {
                        String msgString = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msgString;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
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

    //请求在线点评
    public final void loadComments() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("token", AppUtils.token);
        RequestParams requestParams = new RequestParams();
        requestParams.add("sellerId", sellerId);
        requestParams.add("page", "" + page);
        requestParams.add("pageSize", "" + pageSize);

        asyncHttpClient.get("https://app.service.example/api/seller/food/goods/comment", requestParams, new JsonHttpResponseHandler() {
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
                    String msgString = null;
                    if (response.optInt("code") == 200) {
                        // Replaces rather than appends, so comments always holds only the last
                        // page received.
                        comments.clear();
                        JSONObject dataObject = response.optJSONObject("data");
                        JSONArray jsonArray = dataObject.optJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                BankCard bankCard = new BankCard();
                                // Mapping read back by CommentAdapter: img is avator, title is
                                // userName, jianjie is addTime, dizhi is rate, leixing is review.
                                bankCard.img = jsonObject.optString("avator");
                                bankCard.title = jsonObject.optString("userName");
                                bankCard.jianjie = jsonObject.optString("addTime");
                                bankCard.dizhi = jsonObject.optString("rate");
                                bankCard.leixing = jsonObject.optString("review");
                                JSONArray arrayImages = jsonObject.optJSONArray("images");
                                // A new list per comment, left empty when images is missing, so
                                // CommentAdapter can check its size without a null test.
                                ArrayList<String> imageList = new ArrayList<>();
                                if (arrayImages != null) {
                                    for (int k = 0; k < arrayImages.length(); ++k) {
                                        imageList.add(arrayImages.optString(k));
                                    }
                                }
                                bankCard.imageList = imageList;
                                comments.add(bankCard);
                            }
                        }

                        Message message = Message.obtain();
                        message.what = 202;
                        handler.sendMessage(message);

                    } else {
                        msgString = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msgString;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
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
     * Dispatches taps on the header icons and review links by view id; any exception is printed
     * and the tap is ignored.
     */
    public void onclick(View view) {
        try {
            Intent intent;
            switch (view.getId()) {
                case R.id.iv_return://返回
                    finish();
                    break;

                case R.id.iv_dianhua://拨打电话
                    {
                        // The dialog shows the tel value from the last successful shop load.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MeishiXiangqingActivity.this);
                        View convertView = View.inflate(MeishiXiangqingActivity.this, R.layout.dialog_wode_kefu, null);
                        TextView exitApp = (TextView) convertView.findViewById(R.id.tv_phone);
                        exitApp.setText(tel);
                        AlertDialog dialog = builder.create();
                        // The custom view is set on the created dialog before show, so it is in
                        // place when the dialog first appears.
                        dialog.setView(convertView);
                        dialog.show();

                        // Listeners are attached after show; they work because they refer to the
                        // same inflated view the dialog displays.
                        TextView tv_quxiao = (TextView) convertView.findViewById(R.id.tv_quxiao);
                        TextView tv_hujiao = (TextView) convertView.findViewById(R.id.tv_hujiao);
                        tv_quxiao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        tv_hujiao.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_DIAL opens the dialer with the number filled in and lets
                                // the user place the call, so no call permission is involved.
                                Intent app_demo = new Intent(Intent.ACTION_DIAL);
                                app_demo.setData(Uri.parse("tel:" + tel));
                                startActivity(app_demo);
                                dialog.dismiss();
                            }
                        });
                    }
                    break;

                case R.id.iv_ditu://地图
                    // Passes the seller's server coordinates as strings, not the user's own
                    // location.
                    intent = new Intent(MeishiXiangqingActivity.this, DituActivity.class);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("latitude", latitude);
                    startActivity(intent);
                    break;

                case R.id.iv_fenxiang://分享
                    AppUtils.showToast(MeishiXiangqingActivity.this, "功能尚未开放，敬请期待");
                    break;

                // Both the cumulative-review text and the More button open the full comment screen
                // for the same seller.
                case R.id.tv_leiji://在线点评
                case R.id.tv_more:
                    intent = new Intent(MeishiXiangqingActivity.this, ZaixianDianpingActivity.class);
                    intent.putExtra("sellerId", sellerId);
                    startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw RecyclerView.Adapter, so each bind casts the holder; it reads foodList from the activity
     * directly.
     */
    public class FoodAdapter extends RecyclerView.Adapter {
        /**
         * Public handle on the enclosing activity; the adapter itself is passed to MeishiBookClick
         * on each bind.
         */
        public MeishiXiangqingActivity activity = MeishiXiangqingActivity.this;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meishi_xiangqing, parent, false);
            FoodViewHolder foodViewHolder = new FoodViewHolder(view);
            return foodViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FoodViewHolder foodViewHolder = (FoodViewHolder) holder;
            try {
                BankCard foodBankCard = foodList.get(position);
                // Loads the item image with corners rounded by a 10-pixel radius.
                Glide.with(MeishiXiangqingActivity.this).load(foodBankCard.img).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(foodViewHolder.imageView);
                foodViewHolder.nameText.setText(foodBankCard.title);
                foodViewHolder.descText.setText(foodBankCard.jianjie);
                foodViewHolder.dateText.setText(foodBankCard.dizhi);
                foodViewHolder.priceText.setText(foodBankCard.leixing);
                foodViewHolder.priceText2.setText("¥" + foodBankCard.jine);
                // The original price is struck through, and this runs on every bind so every
                // reused holder keeps it.
                foodViewHolder.priceText2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                foodViewHolder.discountText.setText(foodBankCard.huanxing + "折");
                foodViewHolder.soldText.setText("已售" + foodBankCard.mianji);
                // A new listener is created per bind, tied to this row's item, so a recycled
                // holder never books a previous item.
                foodViewHolder.bookButton.setOnClickListener(new MeishiBookClick(FoodAdapter.this, foodBankCard));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return foodList.size();
        }

        public class FoodViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView nameText;
            public TextView descText;
            public TextView dateText;
            public TextView priceText;
            public TextView priceText2;
            public TextView discountText;
            public TextView bookButton;
            public TextView soldText;


            public FoodViewHolder(View itemView) {
                super(itemView);
                ConstraintLayout constraintLayout = (ConstraintLayout) itemView.findViewById(R.id.cl_item);
                imageView = (ImageView) itemView.findViewById(R.id.iv_img);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                descText = (TextView) itemView.findViewById(R.id.tv_desc);
                dateText = (TextView) itemView.findViewById(R.id.tv_date);
                priceText = (TextView) itemView.findViewById(R.id.tv_xianjia);
                priceText2 = (TextView) itemView.findViewById(R.id.tv_yuanjia);
                discountText = (TextView) itemView.findViewById(R.id.tv_zhekou);
                bookButton = (TextView) itemView.findViewById(R.id.tv_yuding);
                soldText = (TextView) itemView.findViewById(R.id.tv_yishou);


            }
        }
    }

    //评论集合
    public class CommentAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meishi_xiangqing2, parent, false);
            CommentViewHolder viewHolder = new CommentViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            try {
                BankCard foodBankCard = comments.get(position);
                // Avatars are cropped to a circle, with a placeholder drawable shown while they
                // load.
                Glide.with(MeishiXiangqingActivity.this).load(foodBankCard.img).placeholder(R.drawable.purchase_detail_face).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(commentViewHolder.avatarImage);
                commentViewHolder.nameText.setText(foodBankCard.title);
                commentViewHolder.dateText.setText(foodBankCard.jianjie);
                // An empty rate shows as 0. Other text that is not numeric makes parseFloat throw,
                // and the catch ends this bind before the content and images are set.
                commentViewHolder.ratingBar.setRating(foodBankCard.dizhi.isEmpty() ? 0f : Float.parseFloat(foodBankCard.dizhi));
                commentViewHolder.contentText.setText(foodBankCard.leixing);
                ArrayList<String> imgList = foodBankCard.imageList;
                // imageList is never null here because loadComments always assigns a list.
                if (imgList.size() > 0) {
                    // A one-column grid holds a single ImageGridAdapter row that carries the whole
                    // image grid; a new adapter is created per bind.
                    commentViewHolder.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                    ImageGridAdapter imageGridAdapter = new ImageGridAdapter(imgList);
                    commentViewHolder.recyclerView.setAdapter(imageGridAdapter);
                    commentViewHolder.recyclerView.setVisibility(View.VISIBLE);
                } else {
                    commentViewHolder.recyclerView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Caps the row count at three, e.g. 20 comments give 3 rows and 2 comments give 2.
            return comments.size() <= 3 ? comments.size() : 3;
        }

        public class CommentViewHolder extends RecyclerView.ViewHolder {
            public ImageView avatarImage;
            public TextView nameText;
            public TextView dateText;
            public RatingBar ratingBar;
            public TextView contentText;
            public RecyclerView recyclerView;

            public CommentViewHolder(View itemView) {
                super(itemView);
                avatarImage = (ImageView) itemView.findViewById(R.id.iv_face);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                ratingBar = (RatingBar) itemView.findViewById(R.id.rb_fenshu);
                dateText = (TextView) itemView.findViewById(R.id.tv_date);
                contentText = (TextView) itemView.findViewById(R.id.tv_pinglun);
                recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_recyclerview2);
            }
        }
    }

    //图片集合
    public class ImageGridAdapter extends RecyclerView.Adapter {
        public ArrayList<String> list;

        public ImageGridAdapter(ArrayList<String> imageList) {
            list = imageList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jiudian_pingjia3, parent, false);
            ImageGridViewHolder imageGridViewHolder = new ImageGridViewHolder(view);
            return imageGridViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageGridViewHolder imageGridViewHolder = (ImageGridViewHolder) holder;
            try {
                imageGridViewHolder.gridView.setVerticalSpacing(30);
                // The same copy into List<Object> as for the shop images, needed by setImageNames.
                List<Object> dataList = new ArrayList<Object>();
                dataList.addAll(list);
                imageGridViewHolder.gridView.setImageNames(dataList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Always one row: the nine-image grid inside it lays out all the images itself.
            return 1;
        }

        public class ImageGridViewHolder extends RecyclerView.ViewHolder {
            public TNinePlaceGridView gridView;

            public ImageGridViewHolder(View itemView) {
                super(itemView);
                gridView = (TNinePlaceGridView) itemView.findViewById(R.id.ninePlaceGridView);
            }
        }

    }
}
