/*
 * Loads one hotel order from the order API and shows it on a screen that offers review, hotel
 * detail, phone and map actions. onCreate binds the views, builds the handler and then calls
 * autoRefresh, whose refresh listener calls reload and so loadOrderDetail. The HTTP callbacks copy
 * the response's data object into the public String fields and post a result code (200, 401, 404
 * or 500) to handler, which fills the views or shows an error. Those fields are the state shared
 * by the callback, the handler and onclick, which passes them on to other screens.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.hotel.DituActivity;
import com.solraro.demo.hotel.JiudianXiangqingActivity;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONObject;

public class DaipingjiaActivity extends AppCompatActivity {

    /**
     * Receives the result codes posted by loadOrderDetail; every request callback dereferences it,
     * so it must be assigned in onCreate before the first request starts.
     */
    public Handler handler;

    /**
     * Each handler branch ends both the refresh and the load-more state, passing true only for
     * code 200, so the spinner never stays stuck after any outcome.
     */
    public SmartRefreshLayout refreshLayout;

    //刷新或加载时重新请求订单详情
    public static void reload(DaipingjiaActivity activity) {
        // The listeners pass DaipingjiaActivity.this, so every reload fills the fields of this
        // same instance.
        activity.loadOrderDetail();
    }

    /**
     * Taken from the launching Intent's "id" extra and used as the last URL path segment; a
     * missing extra makes the URL end in "null".
     */
    public String orderId;               //订单ID
    public String autoCancelTime;        //订单自动取消时间
    public String nowTime;               //当前时间

    public String costTotal;             //订单总金额
    public String hotelId;               //酒店ID
    public String hotelName;             //酒店名称
    public String roomTypeName;          //房型名称
    public String roomCount;             //房间数
    public String startTime;             //入住时间
    public String leaveTime;             //离店时间
    public String longitude;             //经度
    public String latitude;              //纬度
    public String hotelPhone;            //酒店电话

    public String tenant;                //入住人姓名
    public String mobile;                //手机号
    public String addTime;               //下单时间
    public String serialNumber;          //流水号
    public String payTypeIcon;           //支付方式icon
    public String payTypeName;           //支付方式名称
    public String tips;                  //温馨提示
    /**
     * Not shown on this screen; it is only forwarded to the review screen.
     */
    public String imageUrl;              //图片路径



    /**
     * Builds a fresh client for each call and adds the token header from AppUtils. No outcome
     * touches a view here: each one becomes a Message for handler.
     */
    public final void loadOrderDetail() {
        final AsyncHttpClient client = new AsyncHttpClient();
        //添加token到Header中
        client.addHeader("token", AppUtils.token);
        String url = "https://api.hotel.example/api/hotel/order/" + orderId;
        client.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    //解析后展示
                    if (response.optInt("code") == 200) {
                        // If "data" is absent, optJSONObject returns null and the next line throws
                        // a NullPointerException, which the catch below turns into a 500 message
                        // with a fixed text.
                        JSONObject dataJson = response.optJSONObject("data");
                        autoCancelTime = dataJson.optString("autoCancelTime");
                        nowTime = dataJson.optString("nowTime");

                        costTotal = dataJson.optString("costTotal");
                        hotelId = dataJson.optString("hotelId");
                        hotelName = dataJson.optString("hotelName");
                        // The JSON keys differ from the field names here and below
                        // ("roomtypeName", "count", "sn", "image"). optString returns an empty
                        // string for a missing key, so the views show blank text rather than
                        // "null".
                        roomTypeName = dataJson.optString("roomtypeName");
                        roomCount = dataJson.optString("count");
                        startTime = dataJson.optString("startTime");
                        leaveTime = dataJson.optString("leaveTime");
                        longitude = dataJson.optString("longitude");
                        latitude = dataJson.optString("latitude");
                        hotelPhone = dataJson.optString("hotelPhone");

                        tenant = dataJson.optString("tenant");
                        mobile = dataJson.optString("mobile");
                        addTime = dataJson.optString("addTime");
                        serialNumber = dataJson.optString("sn");
                        payTypeIcon = dataJson.optString("payTypeIcon");
                        payTypeName = dataJson.optString("payTypeName");
                        tips = dataJson.optString("tips");
                        imageUrl = dataJson.optString("image");

                        // All fields are written before this message is sent, so the 200 branch of
                        // handler reads the values from this response.
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401){
                        //Token失效返回登录页
                        String message = response.optString("message");
                        Message message1 = Message.obtain();
                        message1.what = 401;
                        // The server text is attached, but the 401 branch of handler shows its own
                        // fixed text and ignores obj.
                        message1.obj =message;
                        handler.sendMessage(message1);
                    } else {
                        //其他错误
                        String message = response.optString("message");
                        Message message1 = Message.obtain();
                        message1.what = 500;
                        message1.obj =message;
                        handler.sendMessage(message1);
                    }
                } catch (Exception e) {
                    Message message1 = Message.obtain();
                    message1.what = 500;
                    message1.obj ="哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message1);
                    e.printStackTrace();
                }
            }

            // The two onFailure overloads cover error bodies that parse as JSON and bodies that do
            // not. Both post 404 whatever statusCode was; for example, an HTTP 500 with a
            // plain-text body still arrives as 404.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message1 = Message.obtain();
                message1.what = 404;
                message1.obj ="哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                Message message1 = Message.obtain();
                message1.what = 404;
                message1.obj ="哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message1);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daipingjia);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        // Read before any request, because loadOrderDetail builds the URL from it.
        orderId = getIntent().getStringExtra("id");

        //订单数据组件
        TextView tv_money = (TextView) findViewById(R.id.tv_money);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_date = (TextView) findViewById(R.id.tv_date);

        TextView tv_ruzhuren = (TextView) findViewById(R.id.tv_ruzhuren);
        TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
        TextView tv_shijian = (TextView) findViewById(R.id.tv_shijian);
        TextView tv_dingdanhao = (TextView) findViewById(R.id.tv_dingdanhao);

        ImageView iv_fangshi = (ImageView) findViewById(R.id.iv_fangshi);
        TextView tv_fangshi = (TextView) findViewById(R.id.tv_fangshi);

        //滚动控件，数据加载完成前隐藏
        final NestedScrollView ns_scrollview = (NestedScrollView) findViewById(R.id.ns_scrollview);
        // Stays invisible until the first 200 result; later failures do not hide it again, so the
        // data already shown stays on screen.
        ns_scrollview.setVisibility(View.INVISIBLE);

        //下拉刷新UI
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() { //刷新
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reload(DaipingjiaActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() { // 加载
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                reload(DaipingjiaActivity.this);
            }
        });
        // With load-more disabled, only a pull-down refresh or autoRefresh reaches reload.
        refreshLayout.setEnableLoadMore(false);

        //处理请求结果
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            tv_money.setText(costTotal);
                            tv_name.setText(hotelName);
                            // Room type and count are combined into one line, for example "Deluxe"
                            // and "2" become "Deluxe（2间）".
                            tv_title.setText(roomTypeName+"（"+roomCount+"间）");
                            // Date formatting and the night count come from AppUtils, which parses
                            // the raw strings from the response.
                            tv_date.setText(AppUtils.formatDate(startTime)+" — "+
                                            AppUtils.formatDate(leaveTime)+"  "+
                                            AppUtils.daysBetween(startTime,leaveTime)+"晚");

                            tv_ruzhuren.setText(tenant);
                            tv_phone.setText(mobile);
                            tv_shijian.setText(addTime);
                            tv_dingdanhao.setText(serialNumber);

                            Glide requestManager = null;
                            requestManager.with(DaipingjiaActivity.this).load(payTypeIcon).into(iv_fangshi);
                            tv_fangshi.setText(payTypeName);

                            ns_scrollview.setVisibility(View.VISIBLE);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DaipingjiaActivity.this, msg.obj.toString());
                            break;
                        case 401:
                            // Unlike the other error branches, this one ignores msg.obj. It opens
                            // LoginActivity and leaves this screen on the back stack.
                            AppUtils.showToast(DaipingjiaActivity.this,"登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent4 = new Intent(DaipingjiaActivity.this, LoginActivity.class);
                            startActivity(intent4);
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(DaipingjiaActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Starts the refresh animation and fires onRefresh, which makes the first request; it
        // comes after the handler assignment on purpose.
        refreshLayout.autoRefresh();
    }

    /**
     * Dispatches on the clicked view's id. Most navigation cases finish this screen after starting
     * the next one, but the phone and map cases keep it open. Until the first 200 result the
     * fields may still be null.
     */
    public void onclick(View view){
        try {
            switch (view.getId()){
                case R.id.tv_return:
                    //关闭当前页面
                    finish();
                    break;
                case R.id.tv_yuding:
                    //查看酒店详情
                    Intent intent1 = new Intent(DaipingjiaActivity.this, JiudianXiangqingActivity.class);
                    intent1.putExtra("id", hotelId);
                    startActivity(intent1);
                    //关闭当前页面
                    finish();
                    break;
                // Does the same as tv_yuding: it opens hotel detail for hotelId and closes this
                // screen.
                case R.id.tv_chakan:
                    //查看酒店详情
                    Intent intent2 = new Intent(DaipingjiaActivity.this, JiudianXiangqingActivity.class);
                    intent2.putExtra("id", hotelId);
                    startActivity(intent2);
                    //关闭当前页面
                    finish();
                    break;
                case R.id.tv_pingjia:
                    //发表评价
                    Intent intent3 = new Intent(DaipingjiaActivity.this, FabiaoPingjiaActivity.class);
                    intent3.putExtra("id", orderId);
                    intent3.putExtra("image", imageUrl);
                    intent3.putExtra("hotelName", hotelName);
                    intent3.putExtra("roomtypeName", roomTypeName);
                    intent3.putExtra("count", roomCount);
                    intent3.putExtra("startTime", startTime);
                    intent3.putExtra("leaveTime", leaveTime);
                    startActivity(intent3);
                    //关闭当前页面
                    finish();
                    break;
                case R.id.tv_dianhua:
                    //发起电话
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DaipingjiaActivity.this);
                    View view1 = View.inflate(DaipingjiaActivity.this, R.layout.dialog_wode_kefu, null);
                    TextView phone = (TextView) view1.findViewById(R.id.tv_phone);
                    phone.setText(hotelPhone);
                    final AlertDialog dialog = dialogBuilder.create();
                    dialog.setView(view1);
                    dialog.show();
                    TextView quxiao = (TextView) view1.findViewById(R.id.tv_quxiao);
                    TextView hujiao = (TextView) view1.findViewById(R.id.tv_hujiao);
                    quxiao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    hujiao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_DIAL opens the dialer with the number filled in, and the user
                            // still places the call; an empty hotelPhone gives just "tel:".
                            Intent dialIntent = new Intent("android.intent.action.DIAL");
                            dialIntent.setData(Uri.parse("tel:"+ hotelPhone));
                            startActivity(dialIntent);
                            dialog.dismiss();
                        }
                    });
                    break;
                case R.id.tv_dizhi:
                    //查看地址
                    Intent intent5 = new Intent(DaipingjiaActivity.this, DituActivity.class);
                    intent5.putExtra("longitude", longitude);
                    intent5.putExtra("latitude", latitude);
                    startActivity(intent5);
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
