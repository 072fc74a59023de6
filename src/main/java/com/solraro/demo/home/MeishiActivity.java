/*
 * Shows a paged, sortable list of shops for the category passed in as "listType", fetched near the
 * device's current position. A pull-to-refresh gets one location fix through MyLocationListener,
 * rounds the coordinates down to six decimals and calls loadList from page one. loadList sends the
 * position, sort type, keyword and page to the server; its callbacks fill the shared items list
 * and post a status code to handler. handler then runs on the main thread: it ends the refresh or
 * load-more animation, shows or hides the empty view and redraws the list through ItemAdapter.
 */
package com.solraro.demo.home;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.entity.BankCard;
import app.home.MeishiDetailClick;
import common.base.util.AppUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeishiActivity extends AppCompatActivity {

    public RefreshLayout refreshLayout;

    /**
     * Next page to request; it is 1-based and is set back to 1 by every action that starts a new
     * list.
     */
    public int pageNum = 1;
    public int pageSize = 20;
    /**
     * Whether the last response said more pages exist. While it is false, the next successful
     * response replaces items instead of appending to them, so each reset sets it to false before
     * calling loadList.
     */
    public Boolean hasNextPage = false;
    /**
     * Sort order sent as "type"; the four tabs in onclick set it to "1" through "4".
     */
    public String sortType = "1";
    /**
     * Search keyword from the search screen, sent on every request; empty until a result arrives
     * in onActivityResult.
     */
    public String keyWord = "";

    /**
     * A new client is created on each refresh in startLocation; the listener stops it after its
     * first callback.
     */
    public LocationClient mLocationClient = null;
    public MeishiActivity.MyLocationListener myListener = new MeishiActivity.MyLocationListener();
    /**
     * Last known coordinates. They stay 0.0 until a fix succeeds and keep their old values when a
     * later fix fails, so requests still go out with the previous position.
     */
    public double latitude;
    public double longitude;

    public TextView tv_jingxuanTuijian;
    public TextView tv_julizuijin;
    public TextView tv_xiaoliangzuigao;
    public TextView tv_dianpinggaofen;

    /**
     * Category read from the launching Intent. It selects the title, is sent to the server and is
     * passed on to the search screen.
     */
    public String listType;

    /**
     * Created in onCreate before autoRefresh is called, so it already exists when the first
     * response callback posts to it.
     */
    public Handler handler;

    /**
     * Rows shown by ItemAdapter. The request callbacks write to it and handler reads its size, and
     * both share this one instance.
     */
    public ArrayList<BankCard> items = new ArrayList<>();

    /**
     * Receives the location result and starts a fresh first-page load with it, whether or not the
     * fix succeeded.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                // The client is configured with a 1000 ms scan span, so it would keep reporting.
                // Stopping it here limits each refresh to one fix and one request.
                mLocationClient.stop();
                // Only a fix accepted by AppUtils.hasFix replaces the stored coordinates.
                boolean located = AppUtils.hasFix(location);
                if (located) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                float radius = location.getRadius();
                String coorType = location.getCoorType();
                int errorCode = location.getLocType();
                String addrStr = location.getAddrStr();
                String country = location.getCountry();
                String province = location.getProvince();
                String city = location.getCity();
                String district = location.getDistrict();
                String street = location.getStreet();

                // 只获取小数点6位
                if (located) {
                    // The exact decimal expansion of the double is cut six digits after the point,
                    // which truncates rather than rounds. For example, 39.9123459 gives
                    // "39.9123459…", indexOf(".") is 2, so the cut ends at index 9 and keeps
                    // "39.912345".
                    BigDecimal latitudeExact = new BigDecimal(latitude);
                    String latitudeText = latitudeExact.toString();
                    int index = latitudeText.indexOf(".")+7;
                    String shortLatitude = latitudeText.substring(0, index);
                    DecimalFormat df = new DecimalFormat("0.000000");
                    // The truncated text is parsed back into a number so the request sends at most
                    // six decimals.
                    latitude = (Double) df.parse(shortLatitude);

                    BigDecimal longitudeExact = new BigDecimal(longitude);
                    String longitudeText = longitudeExact.toString();
                    int index2 = longitudeText.indexOf(".")+7;
                    String shortLongitude = longitudeText.substring(0, index2);
                    DecimalFormat df2 = new DecimalFormat("0.000000");
                    longitude = (Double) df2.parse(shortLongitude);
                }

                // Starting again from page one with hasNextPage false makes loadList replace the
                // list instead of adding to it.
                pageNum = 1;
                hasNextPage = false;
                loadList();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Requests one page using the current field values. Which page is loaded, and whether the list
     * is replaced or extended, depends on pageNum and hasNextPage as set by the caller.
     */
    public final void loadList(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("token", AppUtils.token);
        params.add("longitude", "" + longitude);
        params.add("latitude", "" + latitude);
        params.add("type", sortType);
        params.add("keyWord", keyWord);
        params.add("page", "" + pageNum);
        params.add("pageSize", "" + pageSize);
        params.add("listType", listType);
        // Callbacks never touch views directly. Each posts a message: 200 for success, 500 for a
        // server or parse error, and 404 for a failed request. handler does the UI work.
        client.get("https://shop.example/api/seller/food", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int code = response.optInt("code");
                    // Only code 200 in the response body counts as success. Any other code shows
                    // the server's "message" text.
                    if (code == 200) {
                        // At this point hasNextPage still holds the value from the previous
                        // response, or false after a reset, so a first page clears the old rows
                        // before adding.
                        if (hasNextPage == false) {
                            items.clear();
                        }

                        JSONObject data = response.optJSONObject("data");
                        // A missing "list" adds nothing but still reaches the paging update and
                        // the 200 message, so the empty view can appear. A missing "data" object
                        // throws and is reported as code 500.
                        JSONArray rows = data.optJSONArray("list");
                        if (rows != null) {
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject row = rows.optJSONObject(i);
                                BankCard item = new BankCard();
                                item.name = row.optString("name");
                                item.rate = row.optString("rate");
                                item.shortAddress = row.optString("shortAddress");
                                item.distanceStr = row.optString("distanceStr");
                                item.nowPrice = row.optString("nowPrice");
                                item.tag = row.optString("tag");
                                item.sellerId = row.optString("sellerId");
                                item.category = row.optString("category");
                                item.operationMode = row.optString("operationMode");

                                // A shop without "images" gets an empty list, so the adapter never
                                // sees null here.
                                JSONArray imgArr = row.optJSONArray("images");
                                ArrayList<String> arr = new ArrayList<>();
                                if (imgArr != null) {
                                    for (int j = 0; j < imgArr.length(); j++) {
                                        String url = imgArr.optString(j);
                                        arr.add(url);
                                    }
                                }
                                item.images = arr;

                                items.add(item);
                            }
                        }

                        // With more pages, pageNum moves ahead so the next load-more asks for page
                        // pageNum+1. Without more, pageNum goes back to 1 and load-more is turned
                        // off. For example, after page 2 reports hasNextPage true, pageNum becomes
                        // 3.
                        hasNextPage = data.optBoolean("hasNextPage");
                        if (hasNextPage == true) {
                            pageNum += 1;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            pageNum = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }

                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else {
                        String message = response.optString("message");

                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // A parse failure on a 200 response is shown with the same fixed text as a
                    // failed request, but under code 500.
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
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 carries a new keyword. It restarts the list from page one but reuses the
        // last location without asking for a new fix.
        if (resultCode == 1) {
            keyWord = data.getStringExtra("keyWord");

            pageNum = 1;
            hasNextPage = false;
            loadList();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meishi);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        // Lets the layout draw under a transparent status bar on API 21 and above. The notch check
        // below then adds 30 px of extra top padding to the header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        ConstraintLayout cl_head = (ConstraintLayout) findViewById(R.id.cl_head);
        if (AppUtils.hasNotch(this)) {
            cl_head.setPadding(cl_head.getPaddingLeft(), cl_head.getPaddingTop() + 30, cl_head.getPaddingRight(), cl_head.getPaddingBottom());
        }

        Intent intent = getIntent();
        listType = intent.getStringExtra("listType");

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // Known category codes set a fixed title. Any other value leaves the title from the
        // layout.
        if(listType.equals("2")) {
            tv_title.setText("餐饮美食");
        }
        else if(listType.equals("3")) {
            tv_title.setText("休闲娱乐");
        }
        else if(listType.equals("4")) {
            tv_title.setText("美容美发");
        }
        else if(listType.equals("5")) {
            tv_title.setText("生活服务");
        }
        else if(listType.equals("99")) {
            tv_title.setText("更多");
        }

        tv_jingxuanTuijian = (TextView) findViewById(R.id.tv_jingxuantuijian);
        tv_julizuijin = (TextView) findViewById(R.id.tv_julizuijin);
        tv_xiaoliangzuigao = (TextView) findViewById(R.id.tv_xiaoliangzuigao);
        tv_dianpinggaofen = (TextView) findViewById(R.id.tv_dianpinggaofen);

        LinearLayout ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        ItemAdapter itemAdapter = new ItemAdapter();
        recyclerView.setAdapter(itemAdapter);

        NestedScrollView ns_scrollview = (NestedScrollView) findViewById(R.id.ns_scrollview);
        // The content stays hidden until the first successful response, so no empty list shows
        // while the first load runs.
        ns_scrollview.setVisibility(View.INVISIBLE);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh does not call loadList directly. It first asks for a location fix, and
        // the location listener then starts the load.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                startLocation(MeishiActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore(MeishiActivity.this);
            }
        });
        // Load-more stays off until a response reports another page.
        refreshLayout.setEnableLoadMore(false);

        // Receives the codes posted by loadList's callbacks. Every branch ends both the refresh
        // and the load-more animation, so either gesture can finish whichever one is running.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200: {
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);

                            // The empty view is shown only after a successful response with zero
                            // rows. Failures keep the previous rows and visibility.
                            if(items.size() > 0) {
                                ll_no_data.setVisibility(View.GONE);
                            }
                            else{
                                ll_no_data.setVisibility(View.VISIBLE);
                            }

                            itemAdapter.notifyDataSetChanged();
                            ns_scrollview.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 404: {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(MeishiActivity.this, msg.obj.toString());
                            break;
                        }
                        // Shows a fixed notice, ends both animations and opens the login screen on
                        // top of this one, which stays in the back stack.
                        case 401: {
                            AppUtils.showToast(MeishiActivity.this, "登录信息已失效，请重新登录");

                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            Intent intent = new Intent(MeishiActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        }
                        case 500: {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(MeishiActivity.this, msg.obj.toString());
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Shows the refresh animation and triggers the refresh listener, which runs the location,
        // request and handler chain for the first page.
        refreshLayout.autoRefresh();
    }

    /**
     * Handles the back arrow, the search icon and the four sort tabs. Each tab highlights itself
     * in blue, greys out the other three, sets its sortType and reloads from page one using the
     * current location and keyword.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_return: {
                    finish();
                    break;
                }
                case R.id.iv_sousuo: {
                    // The search screen receives the category so its search stays within the same
                    // listType.
                    Intent intent = new Intent(MeishiActivity.this, HomeSousuoActivity.class);
                    intent.putExtra("listType", listType);
                    startActivity(intent);
                    break;
                }
                case R.id.tv_jingxuantuijian: {
                    tv_jingxuanTuijian.setTextColor(getResources().getColor(R.color.colorBlue));
                    tv_julizuijin.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_xiaoliangzuigao.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_dianpinggaofen.setTextColor(getResources().getColor(R.color.colorBlack5));

                    sortType = "1";
                    pageNum = 1;
                    hasNextPage = false;
                    loadList();

                    break;
                }
                case R.id.tv_julizuijin: {
                    tv_jingxuanTuijian.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_julizuijin.setTextColor(getResources().getColor(R.color.colorBlue));
                    tv_xiaoliangzuigao.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_dianpinggaofen.setTextColor(getResources().getColor(R.color.colorBlack5));

                    sortType = "2";
                    pageNum = 1;
                    hasNextPage = false;
                    loadList();

                    break;
                }
                case R.id.tv_xiaoliangzuigao: {
                    tv_jingxuanTuijian.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_julizuijin.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_xiaoliangzuigao.setTextColor(getResources().getColor(R.color.colorBlue));
                    tv_dianpinggaofen.setTextColor(getResources().getColor(R.color.colorBlack5));

                    sortType = "3";
                    pageNum = 1;
                    hasNextPage = false;
                    loadList();

                    break;
                }
                case R.id.tv_dianpinggaofen: {
                    tv_jingxuanTuijian.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_julizuijin.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_xiaoliangzuigao.setTextColor(getResources().getColor(R.color.colorBlack5));
                    tv_dianpinggaofen.setTextColor(getResources().getColor(R.color.colorBlue));

                    sortType = "4";
                    pageNum = 1;
                    hasNextPage = false;
                    loadList();

                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static entry used by the refresh listener. It replaces mLocationClient on every call and
     * registers the activity's shared listener on the new client.
     */
    public static void startLocation(MeishiActivity activity) {
        activity.mLocationClient = new LocationClient(activity.getApplicationContext());  // 声明定位对象
        activity.mLocationClient.registerLocationListener(activity.myListener);    // 注册监听函数

        // 定位参数设置
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Asks for coordinates in the bd09ll system, which are the values later sent to the
        // server.
        option.setCoorType("bd09ll");
        // A 1000 ms interval would give repeated updates, but the listener stops the client on its
        // first callback.
        option.setScanSpan(1000);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        // 5*60*1000 is 300000 ms, or five minutes.
        option.setWifiCacheTimeOut(5*60*1000);
        option.setEnableSimulateGps(false);
        option.setIsNeedAddress(true);  // 需要地址信息

        activity.mLocationClient.setLocOption(option); // 将参数设置给 LocationClient 中

        activity.mLocationClient.start(); // 启动定位
    }


    /**
     * Loads the page held in pageNum, which the last success already moved forward, and appends it
     * because hasNextPage is true.
     */
    public static void loadMore(MeishiActivity activity) {
        activity.loadList();
    }


    /**
     * Binds rows of items to views inflated from item_home_fragment2. Its count always follows the
     * current size of items, so handler only has to call notifyDataSetChanged.
     */
    public class ItemAdapter extends RecyclerView.Adapter<MeishiActivity.ItemAdapter.ItemHolder> {
        public MeishiActivity activity = MeishiActivity.this;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MeishiActivity.ItemAdapter.ItemHolder holder, int position) {
            try {
                BankCard item = items.get(position);
                // A new click handler is made on each bind so a recycled row opens the shop it
                // shows now, not an earlier one.
                holder.itemLayout.setOnClickListener(new MeishiDetailClick(this, item));
                holder.nameText.setText(item.name);
                // The self-operated badge shows only when operationMode is exactly "1". A null or
                // any other value hides it.
                if("1".equals(item.operationMode)){
                    holder.selfOperatedText.setVisibility(View.VISIBLE);
                }
                else {
                    holder.selfOperatedText.setVisibility(View.GONE);
                }
                // The score is shown with a suffix appended to the raw rate string.
                holder.scoreText.setText(item.rate + "分");
                holder.addressText.setText(item.shortAddress);
                holder.distanceText.setText(item.distanceStr);
                holder.priceText.setText(item.nowPrice);

                // Up to three comma-separated tags fill the three tag views. Empty pieces stay
                // hidden, so "a,,c" shows "a" in the first view, hides the second and shows "c" in
                // the third.
                String[] tagAry = item.tag.split(",");
                // All tag and image views are hidden first because recycled rows would otherwise
                // keep visible tags or images from an earlier shop.
                holder.tagText1.setVisibility(View.INVISIBLE);
                holder.tagText2.setVisibility(View.INVISIBLE);
                holder.tagText3.setVisibility(View.INVISIBLE);
                holder.image1.setVisibility(View.INVISIBLE);
                holder.image2.setVisibility(View.INVISIBLE);
                holder.image3.setVisibility(View.INVISIBLE);
                if(tagAry.length > 0 && !TextUtils.isEmpty(tagAry[0])){
                    holder.tagText1.setText(tagAry[0]);
                    holder.tagText1.setVisibility(View.VISIBLE);
                }
                if(tagAry.length > 1 && !TextUtils.isEmpty(tagAry[1])){
                    holder.tagText2.setText(tagAry[1]);
                    holder.tagText2.setVisibility(View.VISIBLE);
                }
                if(tagAry.length > 2 && !TextUtils.isEmpty(tagAry[2])){
                    holder.tagText3.setText(tagAry[2]);
                    holder.tagText3.setVisibility(View.VISIBLE);
                }

                // Up to the first three image URLs load into the three image views with 10 px
                // rounded corners. An empty list leaves all three hidden.
                ArrayList<String> imgArr = item.images;
                if(imgArr.size() > 0) {
                    Glide.with(MeishiActivity.this)
                            .load(imgArr.get(0))
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                            .into(holder.image1);
                    holder.image1.setVisibility(View.VISIBLE);
                }
                if(imgArr.size() > 1) {
                    Glide.with(MeishiActivity.this)
                            .load(imgArr.get(1))
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                            .into(holder.image2);
                    holder.image2.setVisibility(View.VISIBLE);
                }
                if(imgArr.size() > 2) {
                    Glide.with(MeishiActivity.this)
                            .load(imgArr.get(2))
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                            .into(holder.image3);
                    holder.image3.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public MeishiActivity.ItemAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent but without attaching, so the RecyclerView keeps control of
            // adding the row.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_fragment2, parent, false);
            return new MeishiActivity.ItemAdapter.ItemHolder(v);
        }

        /**
         * Finds each row's child views once, so binding does not look them up again.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout itemLayout;
            public TextView nameText;
            public TextView scoreText;
            public TextView addressText;
            public TextView distanceText;
            public TextView priceText;
            public TextView tagText1;
            public TextView tagText2;
            public TextView tagText3;
            public ImageView image1;
            public ImageView image2;
            public ImageView image3;
            public TextView selfOperatedText;

            public ItemHolder(View itemView) {
                super(itemView);
                itemLayout = (ConstraintLayout) itemView.findViewById(R.id.cl_item);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                scoreText = (TextView) itemView.findViewById(R.id.tv_fenshu);
                addressText = (TextView) itemView.findViewById(R.id.tv_dizhi);
                distanceText = (TextView) itemView.findViewById(R.id.tv_juli);
                priceText = (TextView) itemView.findViewById(R.id.tv_money);
                tagText1 = (TextView) itemView.findViewById(R.id.tv_zhuti1);
                tagText2 = (TextView) itemView.findViewById(R.id.tv_zhuti2);
                tagText3 = (TextView) itemView.findViewById(R.id.tv_zhuti3);
                image1 = (ImageView) itemView.findViewById(R.id.iv_img1);
                image2 = (ImageView) itemView.findViewById(R.id.iv_img2);
                image3 = (ImageView) itemView.findViewById(R.id.iv_img3);
                selfOperatedText = (TextView) itemView.findViewById(R.id.tv_ziying);
            }
        }
    }
}
