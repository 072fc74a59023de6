/*
 * Drives the home screen. On creation it starts a one-shot location request, wires the header
 * shortcuts and triggers a pull-to-refresh that loads adverts, app version info and notices. The
 * location callback then picks a region and loads the first page of recommended sellers. Every
 * network callback turns its outcome into a numbered Message for messageHandler, which is where
 * views are updated, dialogs shown and activities started. Shared lists such as bannerList,
 * shopList, the notice lists and the region lists are cleared and refilled by the loaders and read
 * by the adapters and click handlers. Seller paging lives in pageNum and hasNextPage, and the
 * hotel date dialog holds a pending range until its confirm button copies it into startDate and
 * endDate.
 */
package app.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.entity.BankCard;
import app.entity.BannerEntry;
import app.entity.MerchantInfo;

import common.base.util.AppUtils;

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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.stx.xhb.androidx.XBanner;
import com.solraro.demo.DownloadDialog;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.PerfectActivity;
import com.solraro.demo.R;
import com.solraro.demo.SwitchTextView2;
import com.solraro.demo.Web3Activity;
import com.solraro.demo.home.ErweimaActivity;
import com.solraro.demo.home.HomeSousuoActivity;
import com.solraro.demo.home.MeishiActivity;
import com.solraro.demo.home.ZhifuActivity;
import com.solraro.demo.hotel.DingweiActivity;
import com.solraro.demo.hotel.HotelActivity;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every header shortcut and as the range listener of the calendar
 * in the date dialog, so both kinds of events arrive at this one instance and share its fields.
 */
public class HomeFragment extends Fragment
        implements View.OnClickListener
        , CalendarView.OnCalendarRangeSelectListener {

    /**
     * Assigned in onCreateView before autoRefresh and the region request run. The loaders and
     * matchCurrentCity only send messages to it, so it has to exist before any of their callbacks
     * can finish.
     */
    public Handler messageHandler;

    /**
     * Shows bannerList once message 200 hands it the data. Auto-play is started in onResume and
     * stopped in onStop.
     */
    public XBanner banner;

    /**
     * Refilled by loadAdverts or loadHomeData before message 200. The banner item loader looks
     * entries up here by position, so the order must match what was passed to setBannerData.
     */
    public ArrayList<BannerEntry> bannerList = new ArrayList<>();
    /**
     * Merchants from the bid section of the index response, rebuilt on each successful
     * loadHomeData.
     */
    public ArrayList<MerchantInfo> bidList = new ArrayList<>();

    /**
     * Set together by loadAboutInfo from the about response. androidVersion and updateContent
     * decide whether message 205 shows the update prompt, and androidDownloadUrl is the file
     * fetched when the user accepts it.
     */
    public String androidVersion, cooperation, agreementUrl;
    public String androidDownloadUrl, updateContent, androidRateUrl;

    /**
     * Created in onCreateView. The listener stops it after each result, and the refresh listener
     * starts it again.
     */
    public LocationClient locationClient = null;
    /**
     * One listener instance, registered once in onCreateView and reused by every later start of
     * the client.
     */
    public LocationListener locationListener = new LocationListener();
    /**
     * Handles one location result per start. It stops the client, records coordinates and city,
     * resolves the region and reloads seller page one. Any exception in these steps is printed,
     * and the seller reload is then skipped.
     */
    public class LocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                // Stopping first makes each start deliver a single result, even though the options
                // ask for a scan every 1000 ms.
                locationClient.stop();
                // Coordinates are taken only when AppUtils accepts the result. Otherwise the
                // previous latitude and longitude are sent with the seller request, and both are
                // zero before any accepted result.
                boolean located = AppUtils.hasFix(location);
                if (located) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                location.getRadius();
                location.getCoorType();
                location.getLocType();
                location.getAddrStr();
                location.getCountry();
                location.getProvince();
                // The city is read even when the coordinates were rejected. An empty city falls
                // back to the fixed default city name.
                currentCity = location.getCity();
                location.getDistrict();
                location.getStreet();
                if (TextUtils.isEmpty(currentCity)) {
                    currentCity = "南宁市";
                }
                // regionName keeps any value already set, for example one chosen in the region
                // picker through onActivityResult, so a later location result does not replace the
                // user's choice.
                if (TextUtils.isEmpty(regionName)) {
                    regionName = currentCity;
                }
                // Runs only after currentCity and regionName are settled, because matching
                // compares the loaded city names against regionName.
                matchCurrentCity();
                // 经纬度截取到小数点后6位
                if (located) {
                    // new BigDecimal(double) prints the exact binary value, so 22.8170029 is cut
                    // to 22.817002 whether its exact expansion runs slightly above or below that
                    // value. Digits are cut, not rounded. If the exact expansion has fewer than
                    // six fraction digits, as with 22.5, substring throws, and the catch below
                    // skips the seller reload.
                    BigDecimal bd = new BigDecimal(latitude);
                    String latitudeStr = bd.toString();
                    int j = latitudeStr.indexOf(".");
                    String latitudeStr2 = latitudeStr.substring(0, j + 7);
                    DecimalFormat df = new DecimalFormat("0.000000");
                    latitude = (Double) df.parse(latitudeStr2);
                    BigDecimal bd2 = new BigDecimal(longitude);
                    String longitudeStr = bd2.toString();
                    int j2 = longitudeStr.indexOf(".");
                    String longitudeStr2 = longitudeStr.substring(0, j2 + 7);
                    DecimalFormat df2 = new DecimalFormat("0.000000");
                    longitude = (Double) df2.parse(longitudeStr2);
                }
                // Resetting both fields makes loadRecommendSellers request page one and clear
                // shopList before adding the new rows.
                pageNum = 1;
                hasNextPage = false;
                loadRecommendSellers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public SmartRefreshLayout refreshLayout;
    /**
     * Rolls noticeTitles after message 206. The notice click reads its index to pick the matching
     * URL.
     */
    public SwitchTextView2 noticeSwitcher;

    /**
     * Passed unchanged as extras to the region picker in onClick.
     */
    public ArrayList<String> regionIds = new ArrayList<>();
    public ArrayList<String> regionShortNames = new ArrayList<>();
    /**
     * matchCurrentCity reads regionIdList and regionShortNameList at the same position as
     * cityNames, so the three lists must stay aligned entry by entry.
     */
    public ArrayList<String> regionIdList = new ArrayList<>();
    public ArrayList<String> regionShortNameList = new ArrayList<>();
    public ArrayList<String> firstLetterList = new ArrayList<>();

    /**
     * City names that matchCurrentCity compares with regionName. Matching returns early while this
     * list is empty.
     */
    public ArrayList<String> cityNames = new ArrayList<>();

    /**
     * Sent with every seller request. Both stay zero until a location result is accepted.
     */
    public double latitude, longitude;
    /**
     * Sent as the keyword parameter of the seller request.
     */
    public String keyword;
    /**
     * A null regionId means no region is chosen yet. matchCurrentCity searches only while it is
     * null, and onActivityResult replaces both fields with the picker's choice.
     */
    public String regionId, regionName;
    /**
     * Located city, or the fixed default when the location result has none. It is handed to the
     * region picker as current_city.
     */
    public String currentCity;
    /**
     * pageNum is the next page to request. pageSize is fixed at 20 rows per page.
     */
    public int pageNum = 1, pageSize = 20;
    /**
     * Holds the flag from the last seller response. While it is true, new results are appended to
     * shopList instead of replacing it.
     */
    public Boolean hasNextPage = false;

    /**
     * The location client starts first, then views and listeners are bound and the handler is
     * created. Only after that do autoRefresh and the region request run, so their callbacks find
     * messageHandler set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);

        // The client gets the application context rather than the activity itself.
        locationClient = new LocationClient(getActivity().getApplicationContext());  //声明LocationClient类
        locationClient.registerLocationListener(locationListener);  //注册监听函数

        // Asks for high-accuracy positioning with GPS, bd09ll coordinates and address data. The
        // address data is what supplies the city name the listener reads.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //高精度定位模式
        option.setCoorType("bd09ll"); //返回百度经纬度坐标
        option.setScanSpan(1000); //定位请求的间隔，单位ms
        option.setOpenGps(true); //使用gps
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setWifiCacheTimeOut(5*60*1000); //WiFi缓存有效期，单位ms
        option.setEnableSimulateGps(false);
        option.setIsNeedAddress(true); //需要地址信息

        // Options are applied before start. Because the listener stops the client on its first
        // result, each start acts as a single request.
        locationClient.setLocOption(option);
        locationClient.start();

        banner = view.findViewById(R.id.banner);
        LinearLayout ll_title = view.findViewById(R.id.ll_title);
        // On notched screens the title bar gets 30 extra pixels of top padding on top of its
        // current value, and the other sides are set to zero.
        if (AppUtils.hasNotch(getActivity())) {
            ll_title.setPadding(0, ll_title.getPaddingTop()+30, 0, 0);
        }
        currentCityText = view.findViewById(R.id.tv_current_city);
        LinearLayout dingweiLayout = view.findViewById(R.id.ll_dingwei);
        ConstraintLayout clSearch = view.findViewById(R.id.cl_search);
        ImageView ivSaoyisao = view.findViewById(R.id.iv_saoyisao);
        TextView tvMeishi = view.findViewById(R.id.tv_meishi);
        TextView tvJiudianzhusu = view.findViewById(R.id.tv_jiudianzhusu);
        TextView tvXiuxianyule = view.findViewById(R.id.tv_xiuxianyule);
        TextView tvYimei = view.findViewById(R.id.tv_yimei);
        TextView tvShenghuofuwu = view.findViewById(R.id.tv_shenghuofuwu);
        TextView tvGengduo = view.findViewById(R.id.tv_gengduo);
        LinearLayout llGonggao = view.findViewById(R.id.ll_gonggao);
        noticeSwitcher = view.findViewById(R.id.stv_texts);

        RecyclerView rv_recyclerview = view.findViewById(R.id.rv_recyclerview);
        rv_recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter reads the fragment's shopList directly, so after the list is refilled
        // message 204 only has to call notifyDataSetChanged.
        ShopAdapter shopAdapter = new ShopAdapter();
        rv_recyclerview.setAdapter(shopAdapter);

        // Every shortcut shares this fragment's onClick, which chooses the action by view id.
        dingweiLayout.setOnClickListener(this);
        clSearch.setOnClickListener(this);
        ivSaoyisao.setOnClickListener(this);
        tvMeishi.setOnClickListener(this);
        tvJiudianzhusu.setOnClickListener(this);
        tvXiuxianyule.setOnClickListener(this);
        tvYimei.setOnClickListener(this);
        tvShenghuofuwu.setOnClickListener(this);
        tvGengduo.setOnClickListener(this);
        llGonggao.setOnClickListener(this);

        // Default stay range, expected in yyyy-MM-dd form because the date dialog parses and
        // splits these strings that way.
        startDate = AppUtils.defaultStartDate();
        endDate = AppUtils.defaultEndDate();

        scrollView = view.findViewById(R.id.ns_scrollview);
        // Stays invisible until message 200 reveals it. If the first advert load fails, it remains
        // hidden.
        scrollView.setVisibility(View.INVISIBLE);

        // 刷新
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Reloads adverts, version info and notices, and restarts location. The seller list is
        // reloaded from the location callback rather than here, and that reload always starts
        // again at page one.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // 刷新广告位
                loadAdverts();
                // 加载版本信息
                loadAboutInfo();
                // 加载公告
                loadNotices();
                // 定位当前位置
                locationClient.start();
            }
        });
        // 加载
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            // Requests pageNum, which the previous successful seller response has already
            // advanced. Load more is switched on only while hasNextPage is true.
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // 加载推荐商户下一页
                loadRecommendSellers();
            }
        });
        // Stays off until a seller response reports hasNextPage.
        refreshLayout.setEnableLoadMore(false); //是否启用加载更多

        // Created on the main thread without an explicit Looper, so handleMessage runs on the UI
        // thread. Region matching posts here instead of touching views. Codes: 200
        // banner and first display, 201 region text, 202 profile prompt, 203 payment, 204 seller
        // list, 205 version check, 206 notices, 401 re-login, 404 request failure, 500 server
        // error. Any exception while handling a message is only printed.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        // 推荐商户列表已更新
                        case 204: {
                            // shopList was already replaced or extended by the network callback.
                            // This step only makes the RecyclerView rebind its rows.
                            shopAdapter.notifyDataSetChanged();
                            break;
                        }
                        // 登录信息失效，需要重新登录
                        case 401: {
                            AppUtils.showToast(getActivity(), "登录信息已失效，请重新登录");
                            // Both the refresh and the load-more indicators are ended as failed
                            // before the login screen opens, because either gesture may have
                            // started the request.
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            break;
                        }
                        // 请求失败
                        case 404: {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // Each sender of 404 or 500 sets obj to a String, either the server's
                            // message or the fixed timeout text.
                            AppUtils.showToast(getContext(), msg.obj.toString());
                            break;
                        }
                        // 接口返回错误
                        case 500: {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(getContext(), msg.obj.toString());
                            break;
                        }
                        // 显示广告位
                        case 200: {
                            // Success ends both indicators. Both loadAdverts and loadHomeData send
                            // message 200.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            // banner
                            banner.setBannerData(R.layout.item_star_fragment, bannerList);
                            banner.loadImage(new XBanner.XBannerAdapter() {
                                @Override
                                public void loadBanner(XBanner banner, Object model, View view, int position) {
                                    final ImageView ivNews = view.findViewById(R.id.iv_bg);
                                    // The entry is taken from bannerList by position instead of
                                    // from the model argument.
                                    BannerEntry bannerEntry = bannerList.get(position);
                                    Glide.with(getActivity())
                                            .load(bannerEntry.imageUrl)
                                            .into(ivNews);
                                    ivNews.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), Web3Activity.class);
                                            // The extras cross over on purpose. loadAdverts stores
                                            // the advert's url in title and its title in linkUrl,
                                            // so this sends the url under "url" and the advert
                                            // title under "title".
                                            intent.putExtra("url", bannerEntry.title);
                                            intent.putExtra("title", bannerEntry.linkUrl);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            });
                            // Each slide between banner pages animates for 1000 ms.
                            banner.setPageChangeDuration(1000);
                            // 显示界面
                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        }
                        // 地区匹配完毕
                        case 201: {
                            // regionName holds the matched short name, or the raw city name when
                            // no entry matched.
                            currentCityText.setText(regionName);
                            break;
                        }
                        // 提示完善资料
                        case 202: {
                            // Full-screen dialog sized to the display. The cancel button only
                            // dismisses it; the confirm button opens PerfectActivity and then
                            // dismisses.
                            final android.app.Dialog dialog = new android.app.Dialog(getActivity(), R.style.FullScreenDialog);
                            dialog.show();

                            View view = View.inflate(getActivity(), R.layout.dialog_star_fragment, null);

                            Display display = getActivity().getWindowManager().getDefaultDisplay();

                            int screenWidth = display.getWidth();
                            int screenHeight = display.getHeight();
                            // Content is set after show, with explicit width and height so the
                            // layout fills the display.
                            dialog.setContentView(view, new ViewGroup.LayoutParams(screenWidth, screenHeight));

                            TextView tvQuxiao = view.findViewById(R.id.tv_quxiao);
                            TextView tvQueding = view.findViewById(R.id.tv_queding);
                            tvQuxiao.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            tvQueding.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), PerfectActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });

                            break;
                        }
                        // 跳转支付
                        case 203: {
                            Intent intent = new Intent(getActivity(), ZhifuActivity.class);
                            // payAmount, orderId and month are read when this message is handled,
                            // so they must be assigned before message 203 is sent.
                            intent.putExtra("jine", payAmount);
                            intent.putExtra("id", orderId);
                            intent.putExtra("month", month);
                            startActivity(intent);
                            break;
                        }
                        // 显示版本信息
                        case 205: {
                            // 若版本比当前版本大，则提供更新提示
                            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(
                                    getActivity().getPackageName(), 0);
                            // Both versions are compared part by part as integers, so "1.10"
                            // ranks above "1.9". A part that is not a number throws, and the
                            // outer catch skips the dialog. An empty updateContent also
                            // suppresses the prompt.
                            if (AppUtils.compareVersions(androidVersion, pi.versionName) > 0) {
                                if (!TextUtils.isEmpty(updateContent)) {
                                    // Uses the same full-screen layout as message 202, with
                                    // updateContent shown as the body text.
                                    final android.app.Dialog dialog = new android.app.Dialog(getActivity(), R.style.FullScreenDialog);
                                    dialog.show();

                                    View view = View.inflate(getActivity(), R.layout.dialog_home_update, null);

                                    Display display = getActivity().getWindowManager().getDefaultDisplay();

                                    int screenWidth = display.getWidth();
                                    int screenHeight = display.getHeight();
                                    dialog.setContentView(view, new ViewGroup.LayoutParams(screenWidth, screenHeight));

                                    ImageView ivQuxiao = view.findViewById(R.id.iv_quxiao);
                                    TextView tvGengxin = view.findViewById(R.id.tv_gengxin);
                                    TextView tvContent = view.findViewById(R.id.tv_content);
                                    tvContent.setText(updateContent);
                                    ivQuxiao.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    tvGengxin.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Downloads androidDownloadUrl into a Download folder
                                            // under the app's private files directory, with
                                            // auto-rename off. Progress and completion go to
                                            // ApkDownloadListener, which receives this fragment.
                                            // The cast requires AppUtils.http() to return an
                                            // HttpManagerImpl. The dialog closes as soon as the
                                            // download starts.
                                            org.xutils.http.RequestParams request = new org.xutils.http.RequestParams(androidDownloadUrl, null, null, null);
                                            request.setSaveFilePath(getActivity().getFilesDir() + "/Download/");
                                            request.setAutoRename(false);
                                            org.xutils.HttpManager downloader = AppUtils.http();
                                            ((org.xutils.http.HttpManagerImpl) downloader).get(request, new ApkDownloadListener(HomeFragment.this));
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                            break;
                        }
                        // 显示公告
                        case 206: {
                            // Starts rolling the refilled titles. noticeUrls keeps the same order,
                            // so the click handler can match them.
                            noticeSwitcher.startRolling(noticeTitles);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Fires the refresh listener at once, which performs the first load of adverts, version
        // info and notices.
        refreshLayout.autoRefresh();

        // Region list request. Its response goes to MerchantListHandler along with this fragment.
        // Like every request here, it carries the saved token header.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://service.example/api/region", null, new MerchantListHandler(this));

        return view;
    }

    /**
     * Turns regionName into a region id and short name by comparing it with cityNames. It does
     * nothing until cities are loaded, a name is known and no region is chosen, so the first call
     * that meets all three conditions sets the region and later calls return early. An exact match
     * wins and ends the scan. The default city entry is kept as a fallback, but a later exact
     * match replaces it. For example, with cityNames [A, default city, B] and regionName B, index
     * 1 sets the default, then index 2 replaces it with B.
     */
    public void matchCurrentCity() {
        if (cityNames.size() <= 0) {
            return;
        }
        if (regionName == null) {
            return;
        }
        if (regionId != null) {
            return;
        }
        for (int i = 0; i < cityNames.size(); i++) {
            if (cityNames.get(i).equals(regionName)) {
                regionId = regionIdList.get(i);
                regionName = regionShortNameList.get(i);
                break;
            } else if (cityNames.get(i).equals("南宁市")) {
                regionId = regionIdList.get(i);
                regionName = regionShortNameList.get(i);
            }
        }
        // Sent even when nothing matched, so the title then shows regionName unchanged.
        Message message = Message.obtain();
        message.what = 201;
        messageHandler.sendMessage(message);
    }

    /**
     * Loads the combined index data: adverts go into bannerList with image and url only, and bid
     * merchants go into bidList, after which message 200 is sent. A response without a bid object
     * throws inside the try and is reported as 500 with the timeout text, with both lists already
     * cleared.
     */
    public final void loadHomeData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://service.example/api/index/", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jobj) {
                //判断接口状态,正常则显示列表，异常则提醒
                try {
                    if (jobj.optInt("code") == 200) {
                        // 获取data节点中的内容
                        JSONObject data1 = jobj.optJSONObject("data");
                        // 获取banner内容
                        JSONArray advertList = data1.optJSONArray("advert");
                        // Both lists are cleared before parsing, so a success replaces their
                        // contents instead of appending.
                        bannerList.clear();
                        bidList.clear();
                        if (advertList != null) {
                            for (int i = 0; i < advertList.length(); i++) {
                                JSONObject jsonBtn = advertList.optJSONObject(i);
                                BannerEntry btn = new BannerEntry();
                                btn.imageUrl = jsonBtn.optString("pic");
                                btn.title = jsonBtn.optString("url");
                                bannerList.add(btn);
                            }
                        }
                        // 投放位内容
                        JSONObject bid = data1.optJSONObject("bid");
                        // 投放位商户列表
                        JSONArray bidMerchantList = bid.optJSONArray("list");
                        if (bidMerchantList != null) {
                            for (int i = 0; i < bidMerchantList.length(); i++) {
                                JSONObject jsonBtn = bidMerchantList.optJSONObject(i);
                                MerchantInfo merchantInfo = new MerchantInfo();
                                // Server keys are stored into MerchantInfo fields exactly as
                                // written here, for example money into logo and count into
                                // categoryId. Code that reads bidList has to follow this mapping.
                                merchantInfo.id = jsonBtn.optLong("id");
                                merchantInfo.name = jsonBtn.optString("name");
                                merchantInfo.logo = jsonBtn.optString("money");
                                merchantInfo.sortOrder = jsonBtn.optLong("month");
                                merchantInfo.status = jsonBtn.optLong("yearRate");
                                merchantInfo.categoryId = jsonBtn.optLong("count");
                                merchantInfo.districtId = jsonBtn.optLong("saleCount");
                                jsonBtn.optLong("status");
                                jsonBtn.optString("color");
                                jsonBtn.optString("image");
                                jsonBtn.optString("plusIcon");
                                jsonBtn.optString("subtractIcon");
                                jsonBtn.optString("tip");
                                merchantInfo.logo2 = jsonBtn.optString("couponDiscount");
                                bidList.add(merchantInfo);
                            }
                        }
                        Message message = Message.obtain();
                        message.what = 200;
                        messageHandler.sendMessage(message);
                    } else {
                        // Any code other than 200 becomes message 500 with the server's message
                        // text. This loader has no separate 401 branch.
                        String msg = jobj.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Parse errors are reported with the same timeout text the failure callbacks
                    // use.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errResponse) {
                // JsonHttpResponseHandler calls the JSONObject overload when the error body parses
                // as a JSON object and the String overload otherwise. Both overloads post 404 with
                // the timeout text.
                super.onFailure(statusCode, headers, throwable, errResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String errResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errResponse, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Binds shopList entries to rows. The list is read again on every call, so the adapter must be
     * notified whenever loadRecommendSellers changes it.
     */
    public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {
        public HomeFragment fragment = HomeFragment.this;
        @Override
        public int getItemCount() {
            return shopList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ShopViewHolder holder, int position) {
            // An error while binding one row is printed, and that row stays partly bound.
            try {
                BankCard onSale = shopList.get(position);
                // A new listener is attached on every bind, so a recycled row never keeps the
                // previous item's target.
                holder.itemLayout.setOnClickListener(new MerchantClickListener(this, onSale));
                holder.nameText.setText(onSale.name);
                // Only an operationMode of "1" shows the self-support label; every other value
                // hides it.
                if ("1".equals(onSale.operationMode)) {
                    holder.getSelfSupportView().setVisibility(View.VISIBLE);
                } else {
                    holder.getSelfSupportView().setVisibility(View.GONE);
                }
                holder.scoreText.setText(onSale.rate+"分");
                holder.addressText.setText(onSale.shortAddress);
                holder.distanceText.setText(onSale.distanceStr);
                holder.priceText.setText(onSale.nowPrice);
                // Tags arrive as one comma-separated string, and at most three are shown. All tag
                // and image views are first reset to INVISIBLE because holders are reused. For
                // example, "wifi,,parking" splits into three parts and the empty middle one stays
                // hidden; a fourth part would be ignored.
                String[] tagArray = onSale.tag.split(",");
                holder.tagText1.setVisibility(View.INVISIBLE);
                holder.tagText2.setVisibility(View.INVISIBLE);
                holder.tagText3.setVisibility(View.INVISIBLE);
                holder.image1.setVisibility(View.INVISIBLE);
                holder.image2.setVisibility(View.INVISIBLE);
                holder.image3.setVisibility(View.INVISIBLE);
                if (tagArray.length > 0) {
                    if (!TextUtils.isEmpty(tagArray[0])) {
                        holder.tagText1.setText(tagArray[0]);
                        holder.tagText1.setVisibility(View.VISIBLE);
                    }
                }
                if (tagArray.length > 1) {
                    if (!TextUtils.isEmpty(tagArray[1])) {
                        holder.tagText2.setText(tagArray[1]);
                        holder.tagText2.setVisibility(View.VISIBLE);
                    }
                }
                if (tagArray.length > 2) {
                    if (!TextUtils.isEmpty(tagArray[2])) {
                        holder.tagText3.setText(tagArray[2]);
                        holder.tagText3.setVisibility(View.VISIBLE);
                    }
                }
                // loadRecommendSellers sets images to a list on every row, though it can be empty.
                // Up to three images are loaded with 10-pixel rounded corners, and any further
                // ones are ignored.
                ArrayList<String> imageList = onSale.images;
                if (imageList.size() > 0) {
                    Glide.with(getActivity())
                            .load(imageList.get(0))
                            .apply(RequestOptions.bitmapTransform(
                                    new RoundedCorners(10)))
                            .into(holder.image1);
                    holder.image1.setVisibility(View.VISIBLE);
                }
                if (imageList.size() > 1) {
                    Glide.with(getActivity())
                            .load(imageList.get(1))
                            .apply(RequestOptions.bitmapTransform(
                                    new RoundedCorners(10)))
                            .into(holder.image2);
                    holder.image2.setVisibility(View.VISIBLE);
                }
                if (imageList.size() > 2) {
                    Glide.with(getActivity())
                            .load(imageList.get(2))
                            .apply(RequestOptions.bitmapTransform(
                                    new RoundedCorners(10)))
                            .into(holder.image3);
                    holder.image3.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public ShopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated against the parent but not attached, as RecyclerView expects.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_fragment2, parent, false);
            return new ShopViewHolder(view);
        }

        public class ShopViewHolder
                extends RecyclerView.ViewHolder {
            public ConstraintLayout itemLayout;
            public TextView nameText;
            private TextView selfSupportText;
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

            /**
             * Looks up the row's views once per holder, so onBindViewHolder only has to set
             * values.
             */
            public ShopViewHolder(@NonNull View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.cl_item);
                nameText = itemView.findViewById(R.id.tv_name);
                selfSupportText = itemView.findViewById(R.id.tv_ziying);
                scoreText = itemView.findViewById(R.id.tv_fenshu);
                addressText = itemView.findViewById(R.id.tv_dizhi);
                distanceText = itemView.findViewById(R.id.tv_juli);
                priceText = itemView.findViewById(R.id.tv_money);
                tagText1 = itemView.findViewById(R.id.tv_zhuti1);
                tagText2 = itemView.findViewById(R.id.tv_zhuti2);
                tagText3 = itemView.findViewById(R.id.tv_zhuti3);
                image1 = itemView.findViewById(R.id.iv_img1);
                image2 = itemView.findViewById(R.id.iv_img2);
                image3 = itemView.findViewById(R.id.iv_img3);
            }

            private TextView getSelfSupportView() {
                return selfSupportText;
            }
        }
    }

    // 广告列表，首页广告信息
    public final void loadAdverts() {
        // Sends version=2 and replaces bannerList with the response's data array. Each entry
        // stores pic as imageUrl, url in title and the advert title in linkUrl. Success sends 200,
        // which rebuilds the banner; any code other than 200 becomes 500.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        params.add("version", "2");
        client.get("https://service.example/api/advert/list", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jobj) {
                //判断接口状态,正常则显示列表，异常则提醒
                try {
                    if (jobj.optInt("code") == 200) {
                        // The list is cleared only after a 200 code, so a failed refresh keeps the
                        // previous banner.
                        bannerList.clear();
                        // 获取data节点中的内容
                        JSONArray data1 = jobj.optJSONArray("data");
                        // 获取banner内容
                        if (data1 != null) {
                            for (int i = 0; i < data1.length(); i++) {
                                JSONObject jsonBtn = data1.optJSONObject(i);
                                String pic = jsonBtn.optString("pic");
                                String url = jsonBtn.optString("url");
                                String title = jsonBtn.optString("title");
                                BannerEntry btn = new BannerEntry();
                                btn.imageUrl = pic;
                                btn.title = url;
                                btn.linkUrl = title;
                                bannerList.add(btn);
                            }
                        }
                        Message message = Message.obtain();
                        message.what = 200;
                        messageHandler.sendMessage(message);
                    } else {
                        String msg = jobj.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errResponse) {
                super.onFailure(statusCode, headers, throwable, errResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String errResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errResponse, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }
        });
    }

    // 获取关于内容：版本信息，合作信息，用户协议地址，android下载地址，android评分地址，更新内容
    public final void loadAboutInfo() {
        // Stores the about fields that the version prompt needs. A 401 code leads to the login
        // redirect, and other codes lead to 500. If the data object is missing, json is null, and
        // the resulting exception is reported as 500.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://service.example/api/index/about", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jobj) {
                // 判断接口状态,正常则显示列表，异常则提醒
                try {
                    if (jobj.optInt("code") == 200) {
                        JSONObject json = jobj.optJSONObject("data");
                        androidVersion = json.optString("androidVersion");
                        cooperation = json.optString("cooperation");
                        agreementUrl = json.optString("agreementUrl");
                        androidDownloadUrl = json.optString("androidDownloadUrl");
                        androidRateUrl = json.optString("androidRateUrl");
                        updateContent = json.optString("androidUpdate");
                        // 205 is sent even when the version fields are empty. The handler's
                        // comparison and its check for empty content decide whether a prompt
                        // appears.
                        Message message = Message.obtain();
                        message.what = 205;
                        messageHandler.sendMessage(message);
                    } else if (jobj.optInt("code") == 401) {
                        String msg = jobj.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        messageHandler.sendMessage(message);
                    } else {
                        String msg = jobj.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errResponse) {
                super.onFailure(statusCode, headers, throwable, errResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String errResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errResponse, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Parallel lists: the title at a position belongs to the URL at the same position. The notice
     * click picks both with the rolling index modulo the list size, so an index past the end wraps
     * around. With no notices the modulo divides by zero, the onClick catch prints it and nothing
     * opens.
     */
    public ArrayList<String> noticeTitles = new ArrayList<>(), noticeUrls = new ArrayList<>();
    // 公告列表
    public final void loadNotices() {
        // Replaces both notice lists from the data array and sends 206 to restart the rolling
        // text. 401 and other codes are routed the same way as in loadAboutInfo.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://service.example/api/notice/list", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jobj) {
                //判断接口状态,正常则显示列表，异常则提醒
                try {
                    if (jobj.optInt("code") == 200) {
                        noticeTitles.clear();
                        noticeUrls.clear();
                        // 获取data节点中的内容
                        JSONArray array = jobj.optJSONArray("data");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonBtn = array.optJSONObject(i);
                                String title = jsonBtn.optString("title");
                                String url = jsonBtn.optString("url");
                                noticeTitles.add(title);
                                noticeUrls.add(url);
                            }
                        }
                        Message message = Message.obtain();
                        message.what = 206;
                        messageHandler.sendMessage(message);
                    } else if (jobj.optInt("code") == 401) {
                        String msg = jobj.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        messageHandler.sendMessage(message);
                    } else {
                        String msg = jobj.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errResponse) {
                super.onFailure(statusCode, headers, throwable, errResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String errResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errResponse, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Seller rows shown by ShopAdapter. loadRecommendSellers replaces them on page one and extends
     * them on later pages.
     */
    public ArrayList<BankCard> shopList = new ArrayList<>();
    // 获取推荐商户列表
    public final void loadRecommendSellers() {
        // Requests page pageNum of recommended sellers for the current coordinates and regionId,
        // then updates shopList. Paging example: page 1 reports hasNextPage true, so pageNum
        // becomes 2 and load more turns on. Loading more fetches page 2 and appends it; if page 2
        // reports false, pageNum returns to 1 and load more turns off. Callers that want a fresh
        // list must set pageNum to 1 and hasNextPage to false first.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        client.addHeader("token", AppUtils.token);
        params.add("page", "" + pageNum);
        params.add("pageSize", "" + pageSize);
        params.add("latitude", "" + latitude);
        params.add("longitude", "" + longitude);
        params.add("regionId", regionId);
        params.add("keyword", keyword);
        client.get("https://service.example/api/seller/indexRecommend", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jobj) {
                //判断接口状态,正常则显示列表，异常则提醒
                try {
                    if (jobj.optInt("code") == 200) {
                        // 获取data节点中的内容
                        JSONObject data1 = jobj.optJSONObject("data");
                        JSONArray array = data1.optJSONArray("list");
                        // hasNextPage still holds the previous response's flag here. False means
                        // this is a first page, so the old rows are dropped before adding.
                        if (!hasNextPage) {
                            shopList.clear();
                        }
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonBtn = array.optJSONObject(i);
                                BankCard bankCard = new BankCard();
                                bankCard.name = jsonBtn.optString("name");
                                bankCard.rate = jsonBtn.optString("rate");
                                bankCard.shortAddress = jsonBtn.optString("shortAddress");
                                bankCard.distanceStr = jsonBtn.optString("distanceStr");
                                bankCard.nowPrice = jsonBtn.optString("nowPrice");
                                bankCard.tag = jsonBtn.optString("tag");
                                bankCard.sellerId = jsonBtn.optString("sellerId");
                                bankCard.category = jsonBtn.optString("category");
                                bankCard.operationMode = jsonBtn.optString("operationMode");
                                // A missing images array gives an empty list, so the adapter can
                                // check its size without testing for null.
                                JSONArray images = jsonBtn.optJSONArray("images");
                                ArrayList<String> imageList = new ArrayList<>();
                                if (images != null) {
                                    for (int j = 0; j < images.length(); j++) {
                                        String image = images.optString(j);
                                        imageList.add(image);
                                    }
                                }
                                bankCard.images = imageList;
                                shopList.add(bankCard);
                            }
                        }
                        // optBoolean returns false when the key is missing, and that ends paging.
                        hasNextPage = data1.optBoolean("hasNextPage");
                        if (hasNextPage) {
                            pageNum++;
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            pageNum = 1;
                            refreshLayout.setEnableLoadMore(false);
                        }
                        Message message = Message.obtain();
                        message.what = 204;
                        messageHandler.sendMessage(message);
                    } else if (jobj.optInt("code") == 401) {
                        String msg = jobj.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        messageHandler.sendMessage(message);
                    } else {
                        String msg = jobj.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errResponse) {
                super.onFailure(statusCode, headers, throwable, errResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String errResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errResponse, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            regionId = data.getStringExtra("regionId");
            regionName = data.getStringExtra("shortName");
            currentCityText.setText(regionName);
            pageNum = 1;
            hasNextPage = false;
            loadRecommendSellers(); // 获取当前选中地区的推荐商户信息
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Views of the date dialog, reassigned each time it opens, so the callbacks always work on the
     * newest dialog's views.
     */
    public TextView clearText, monthTitle;
    public TextView startText, startDateText, startDateAltText, startWeekText, nightsText, endText, endDateText, endDateAltText, endWeekText;
    public Button confirmButton;
    public ImageView lineImage;
    // 日历表格
    public CalendarView calendarView;
    /**
     * Home-page date texts that the dialog's confirm button updates.
     */
    public TextView homeStartText, homeStartWeekText, homeNightsText, homeEndText, homeEndWeekText;
    /**
     * Committed stay range in yyyy-MM-dd form, used to preselect the calendar and to fill the
     * dialog header.
     */
    public String startDate, endDate;
    /**
     * Sent as the month extra with message 203.
     */
    public Long month;
    public NestedScrollView scrollView;
    public TextView currentCityText;
    public String orderId, payAmount;

    public DownloadDialog downloadDialog;

    /**
     * Routes each header view by its id. The list shortcuts all open the same list screen with a
     * listType code: "2" to "5" for the categories and "99" for more. Only the region picker is
     * started with request code 1, and onActivityResult checks the result code rather than this
     * request code. Any exception in a branch is printed, and the click then has no further
     * effect.
     */
    @Override
    public void onClick(@NonNull View view) {
        try {
            Intent intent;
            switch (view.getId()) {
                // 地区定位
                case R.id.ll_dingwei:
                    intent = new Intent(getActivity(), DingweiActivity.class);
                    // The picker receives all five region lists and the located city name.
                    intent.putStringArrayListExtra("rId", regionIds);
                    intent.putStringArrayListExtra("rShortName", regionShortNames);
                    intent.putStringArrayListExtra("id", regionIdList);
                    intent.putStringArrayListExtra("shortName", regionShortNameList);
                    intent.putStringArrayListExtra("first", firstLetterList);
                    intent.putExtra("current_city", currentCity);
                    startActivityForResult(intent, 1);
                    break;
                // 公告
                case R.id.ll_gonggao:
                    intent = new Intent(getActivity(), Web3Activity.class);
                    intent.putExtra("url", noticeUrls.get(noticeSwitcher.index%noticeUrls.size()));
                    intent.putExtra("title", noticeTitles.get(noticeSwitcher.index%noticeTitles.size()));
                    startActivity(intent);
                    break;
                // 搜索
                case R.id.cl_search:
                    // Search and scan are started with request code 0, but a result code 1 from
                    // either would still be handled as a region choice by onActivityResult.
                    intent = new Intent(getActivity(), HomeSousuoActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                // 商家二维码扫描
                case R.id.iv_saoyisao:
                    intent = new Intent(getActivity(), ErweimaActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                // 更多
                case R.id.tv_gengduo:
                    intent = new Intent(getActivity(), MeishiActivity.class);
                    intent.putExtra("listType", "99");
                    startActivityForResult(intent, 0);
                    break;
                // 酒店住宿
                case R.id.tv_jiudianzhusu:
                    intent = new Intent(getActivity(), HotelActivity.class);
                    startActivityForResult(intent, 0);
                    break;
                // 美食
                case R.id.tv_meishi:
                    intent = new Intent(getActivity(), MeishiActivity.class);
                    intent.putExtra("listType", "2");
                    startActivityForResult(intent, 0);
                    break;
                // 生活服务
                case R.id.tv_shenghuofuwu:
                    intent = new Intent(getActivity(), MeishiActivity.class);
                    intent.putExtra("listType", "5");
                    startActivityForResult(intent, 0);
                    break;
                // 休闲娱乐
                case R.id.tv_xiuxianyule:
                    intent = new Intent(getActivity(), MeishiActivity.class);
                    intent.putExtra("listType", "3");
                    startActivityForResult(intent, 0);
                    break;
                // 医美
                case R.id.tv_yimei:
                    intent = new Intent(getActivity(), MeishiActivity.class);
                    intent.putExtra("listType", "4");
                    startActivityForResult(intent, 0);
                    break;
                // 选择入住和离店日期
                case R.id.cl_select2_date:
                    // Builds the stay-date dialog. It binds the views, limits the calendar to the
                    // span from today to ten years ahead, and preselects the committed startDate
                    // and endDate. Picks are held in pendingStartDate and pendingEndDate until
                    // confirm.
                    final android.app.Dialog dialog = new android.app.Dialog(getActivity(), R.style.FullScreenDialog);
                    dialog.show();

                    View view1 = View.inflate(getActivity(), R.layout.dialog_hotel_fragment, null);

                    Display display = getActivity().getWindowManager().getDefaultDisplay();

                    // The display's own width and height are the fallback values if the reflection
                    // below fails.
                    int screenWidth = display.getWidth();
                    int screenHeight = display.getHeight();

                    // 通过反射获取屏幕真实高度
                    try {
                        // Reads a hidden Display field. If the field is missing, the exception is
                        // printed and the height from getHeight is kept.
                        Field field = Class.forName("android.view.Display").getDeclaredField("mTempMetrics");
                        field.setAccessible(true);
                        DisplayMetrics disp = (DisplayMetrics) field.get(display);
                        screenHeight = disp.heightPixels;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 通过反射获取状态栏高度
                    int statusBarHeight = 0;
                    try {
                        // If the internal dimension cannot be read, statusBarHeight stays 0 and
                        // the dialog takes the full height.
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object obj = c.newInstance();
                        Field field2 = c.getField("status_bar_height");
                        // The field holds a resource id, read through its string form and then
                        // resolved to a pixel size.
                        int x = Integer.parseInt(field2.get(obj).toString());
                        statusBarHeight = getResources().getDimensionPixelSize(x);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The dialog height leaves room for the status bar; for example, 2340 minus 80
                    // gives 2260 pixels.
                    dialog.setContentView(view1, new ViewGroup.LayoutParams(screenWidth, screenHeight - statusBarHeight));

                    ImageView ivClose = view1.findViewById(R.id.iv_close);
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    clearText = view1.findViewById(R.id.tv_clear);
                    // Returns the dialog to its no-selection state. Both dates show their
                    // placeholder, the night count reads zero in grey, the calendar selection is
                    // cleared and confirm is disabled until a new range is picked. The pending
                    // dates themselves are left as they were.
                    clearText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearText.setTextColor(getResources().getColor(R.color.colorBlack4));
                            startText.setVisibility(View.INVISIBLE);
                            startDateText.setVisibility(View.INVISIBLE);
                            startDateAltText.setVisibility(View.VISIBLE);
                            startWeekText.setVisibility(View.INVISIBLE);
                            nightsText.setText("共0晚");
                            nightsText.setTextColor(getResources().getColor(R.color.colorBlack4));
                            lineImage.setBackgroundColor(getResources().getColor(R.color.colorBlack4));
                            endText.setVisibility(View.INVISIBLE);
                            endDateText.setVisibility(View.INVISIBLE);
                            endDateAltText.setVisibility(View.VISIBLE);
                            endWeekText.setVisibility(View.INVISIBLE);
                            calendarView.clearSelectRange();
                            confirmButton.setEnabled(false);
                            confirmButton.setText("请选择入住日期");
                        }
                    });

                    startText = view1.findViewById(R.id.tv_start_text);
                    startDateText = view1.findViewById(R.id.tv_start_date);
                    startDateAltText = view1.findViewById(R.id.tv_start_date2);
                    startWeekText = view1.findViewById(R.id.tv_start_week);
                    nightsText = view1.findViewById(R.id.tv_days);
                    lineImage = view1.findViewById(R.id.iv_line_di);
                    endText = view1.findViewById(R.id.tv_end_text);
                    endDateText = view1.findViewById(R.id.tv_end_date);
                    endDateAltText = view1.findViewById(R.id.tv_end_date2);
                    endWeekText = view1.findViewById(R.id.tv_end_week);

                    // The header shows the committed dates until the user picks in the calendar.
                    startDateText.setText(AppUtils.formatDate(startDate));
                    startWeekText.setText(AppUtils.formatWeekday(startDate));

                    nightsText.setText("共"+AppUtils.daysBetween(startDate, endDate)+"晚");
                    endDateText.setText(AppUtils.formatDate(endDate));
                    endWeekText.setText(AppUtils.formatWeekday(endDate));

                    ImageView ivLeft = view1.findViewById(R.id.iv_left);
                    monthTitle = view1.findViewById(R.id.tv_date);
                    ImageView ivRight = view1.findViewById(R.id.iv_right);
                    // Moves back one month only if that month is not before the current one. Both
                    // are compared as yyyy年MM月 values, each falling on the first of its month, so
                    // on the current month the arrow does nothing. A title that fails to parse is
                    // printed and ignored.
                    ivLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
                                Date date = format.parse(AppUtils.previousMonth(monthTitle.getText().toString()));
                                SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月");
                                Date currentDate2 = format2.parse(format2.format(new Date()));
                                if (date.getTime() >= currentDate2.getTime()) {
                                    calendarView.scrollToPre();
                                    monthTitle.setText(AppUtils.previousMonth(monthTitle.getText().toString()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Moves forward only while the next month is not past the calendar's maximum
                    // range month, which setRange below places ten years ahead.
                    ivRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
                                Date date = format.parse(AppUtils.nextMonth(monthTitle.getText().toString()));
                                com.haibin.calendarview.Calendar maxDate = calendarView.getMaxRangeCalendar();
                                SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月");
                                // The month is not zero-padded here, but the MM pattern still
                                // parses a one-digit month such as 3.
                                Date date2 = format2.parse(maxDate.getYear() + "年" + maxDate.getMonth() + "月");
                                if (date.getTime() <= date2.getTime()) {
                                    calendarView.scrollToNext();
                                    monthTitle.setText(AppUtils.nextMonth(monthTitle.getText().toString()));
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The month title starts at the committed start date's month, so startDate
                    // must parse as yyyy-MM-dd. If parsing fails, the outer catch ends the rest of
                    // the dialog setup.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date currentDate = format.parse(startDate);
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月");
                    monthTitle.setText(format2.format(currentDate));

                    confirmButton = view1.findViewById(R.id.btn_queding);
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Commits the pending range. Confirm is disabled by clear and by
                            // picking a start date, and enabled by picking an end date.
                            startDate = pendingStartDate;
                            endDate = pendingEndDate;
                            homeStartText.setText(AppUtils.formatDate(startDate));
                            homeStartWeekText.setText(AppUtils.formatWeekday(startDate));
                            homeNightsText.setText("共"+AppUtils.daysBetween(startDate, endDate)+"晚");
                            homeEndText.setText(AppUtils.formatDate(endDate));
                            homeEndWeekText.setText(AppUtils.formatWeekday(endDate));
                            dialog.dismiss();
                        }
                    });

                    // The listener is set before the range and the selection, so the preselection
                    // below can reach onCalendarRangeSelect.
                    calendarView = view1.findViewById(R.id.calendarView);
                    // Range picks arrive in onCalendarRangeSelect(start, overResponse) below.
                    calendarView.setOnCalendarRangeSelectListener(this);
                    // Picks are allowed from today to the same day ten years later. Picks outside
                    // that span go to the empty out-of-range callbacks.
                    calendarView.setRange(calendarView.getCurYear(),
                            calendarView.getCurMonth(),
                            calendarView.getCurDay(),
                            calendarView.getCurYear()+10,
                            calendarView.getCurMonth(),
                            calendarView.getCurDay());

                    // Each date string must split on '-' into year, month and day.
                    // Integer.parseInt drops leading zeros, so "03" becomes 3.
                    String[] startDateArray = startDate.split("-");
                    String[] endDateArray = endDate.split("-");
                    Integer sy = Integer.parseInt(startDateArray[0]);
                    Integer sm = Integer.parseInt(startDateArray[1]);
                    Integer sd = Integer.parseInt(startDateArray[2]);
                    Integer ey = Integer.parseInt(endDateArray[0]);
                    Integer em = Integer.parseInt(endDateArray[1]);
                    Integer ed = Integer.parseInt(endDateArray[2]);
                    calendarView.setSelectCalendarRange(sy, sm, sd, ey, em, ed);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dates picked in the calendar but not yet confirmed, in yyyy-MM-dd form.
     * onCalendarRangeSelect writes them and the confirm button copies them.
     */
    public String pendingStartDate, pendingEndDate;

    @Override
    public void onResume() {
        super.onResume();
        // The banner rotates only between onResume and onStop.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    /**
     * Out-of-range picks are ignored, and the dialog texts stay as they were.
     */
    @Override
    public void onCalendarSelectOutOfRange(com.haibin.calendarview.Calendar start) {

    }

    @Override
    public void onSelectOutOfRange(com.haibin.calendarview.Calendar start, boolean overResponse) {

    }

    // 选中入住日期（overResponse为false）或离店日期（overResponse为true）
    @Override
    public void onCalendarRangeSelect(com.haibin.calendarview.Calendar start, boolean overResponse) {
        // The month title follows the picked day and pads months below 10, so month 3 becomes 03.
        // Each pick also writes its pending date as yyyy-MM-dd with month and day padded the same
        // way, so month 3 and day 5 give -03-05.
        monthTitle.setText(start.getYear()+"年"+(start.getMonth()<10 ? ("0"+start.getMonth()) : start.getMonth())+"月");
        // A start pick resets the end side to its placeholder and disables confirm until an end
        // date follows.
        if (!overResponse) {
            pendingStartDate = start.getYear()+"-"+(start.getMonth()<10 ? "0"+start.getMonth() : start.getMonth())+"-"+(start.getDay()<10 ? "0"+start.getDay() : start.getDay());

            startDateText.setText(AppUtils.formatDate(pendingStartDate));
            startWeekText.setText(AppUtils.formatWeekday(pendingStartDate));
            startText.setVisibility(View.VISIBLE);
            startDateText.setVisibility(View.VISIBLE);
            startDateAltText.setVisibility(View.INVISIBLE);
            startWeekText.setVisibility(View.VISIBLE);

            confirmButton.setText("请选择离店日期");
            nightsText.setText("共0晚");
            nightsText.setTextColor(getResources().getColor(R.color.colorBlack4));
            lineImage.setBackgroundColor(getResources().getColor(R.color.colorBlack4));
            endText.setVisibility(View.INVISIBLE);
            endDateText.setVisibility(View.INVISIBLE);
            endDateAltText.setVisibility(View.VISIBLE);
            endWeekText.setVisibility(View.INVISIBLE);

            confirmButton.setEnabled(false);
            clearText.setTextColor(getResources().getColor(R.color.colorBlue));
        } else {
            // An end pick enables confirm and shows, in red, the number of nights between the two
            // pending dates.
            pendingEndDate = start.getYear()+"-"+(start.getMonth()<10 ? "0"+start.getMonth() : start.getMonth())+"-"+(start.getDay()<10 ? "0"+start.getDay() : start.getDay());

            endDateText.setText(AppUtils.formatDate(pendingEndDate));
            endWeekText.setText(AppUtils.formatWeekday(pendingEndDate));
            endText.setVisibility(View.VISIBLE);
            endDateText.setVisibility(View.VISIBLE);
            endDateAltText.setVisibility(View.INVISIBLE);
            endWeekText.setVisibility(View.VISIBLE);

            confirmButton.setText("确定");
            confirmButton.setEnabled(true);

            nightsText.setText("共"+AppUtils.daysBetween(pendingStartDate, pendingEndDate)+"晚");
            nightsText.setTextColor(getResources().getColor(R.color.colorRed));
            lineImage.setBackgroundColor(getResources().getColor(R.color.colorRed));
        }
    }
}
