/*
 * Shows one investment record, chosen by the "id" extra, by fetching it over HTTP and filling a
 * fixed set of views. onCreate finds the views, wires the pull-to-refresh control to loadDetail
 * and ends with an automatic refresh. loadDetail stores the parsed response in the public fields
 * inside the network callback, then posts a status code to handler. handler is the only place that
 * writes the loaded data to the views, so it must exist before the first load; autoRefresh, called
 * last in onCreate, ensures that.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class InvestDetailActivity extends AppCompatActivity {

    /**
     * Record id from the launching Intent; appended to the detail request path and passed on to
     * the agreement screen.
     */
    public String projectId;
    public SmartRefreshLayout refreshLayout;
    public Handler handler;
    /**
     * Fields from money to agreementUrl hold strings from the last successful response: written in
     * onSuccess, read by handler case 200, and kept until a newer response overwrites them. Keys
     * missing from the JSON become "" through optString.
     */
    public String money;
    public String name;
    public String month;
    public String coupon;
    public String voucher;
    public String projectCode;
    public String finishTime;
    public String principalBack;
    public String yearRate;
    public String payTypeName;
    public String voucherBack;
    public String addTime;
    public String type;
    public String bonusType;
    public String agreementUrl;
    /**
     * Quantity multiplied by money for the shown amount; optInt yields 0 when the key is absent,
     * so the amount then reads 0.00元.
     */
    public int count;
    public String payTypeIcon;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invest_detail);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // On Lollipop and later the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        projectId= getIntent().getStringExtra("id");
        // Defaults to false when the extra is absent, in which case tv_wancheng is left as the
        // layout declares it.
        Boolean isFinish= getIntent().getBooleanExtra("isFinish",false);
        TextView tv_wancheng = findViewById(R.id.tv_wancheng);
        if(isFinish){
            tv_wancheng.setVisibility(View.VISIBLE);
        }
        TextView tv_money = findViewById(R.id.tv_money);
        TextView tv_type =findViewById(R.id.tv_type);
        TextView tv_month = findViewById(R.id.tv_month);
        TextView tv_cards = findViewById(R.id.tv_cards);
        TextView tv_caifujuan = findViewById(R.id.tv_caifujuan);
        ImageView iv_icon = findViewById(R.id.iv_icon);
        TextView tv_fangshi = findViewById(R.id.tv_fangshi);
        TextView tv_banliriqi = findViewById(R.id.tv_banliriqi);
        TextView tv_banlidanhao= findViewById(R.id.tv_banlidanhao);
        TextView tv_give_money=findViewById(R.id.tv_give_money);
        TextView tv_shixiaoriqi= findViewById(R.id.tv_shixiaoriqi);
        NestedScrollView ns_scrollviews = findViewById(R.id.ns_scrollview);
        ConstraintLayout cl_top =findViewById(R.id.cl_top2);
        // Kept hidden until a response has filled the views; handler case 200 makes it visible.
        ns_scrollviews.setVisibility(View.INVISIBLE);
        refreshLayout = findViewById(R.id.refreshLayout);
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull and load-more both reload the same single record.
                refresh(InvestDetailActivity.this);
            }
        });
        //加载

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refresh(InvestDetailActivity.this);
            }
        });
        // Load-more stays disabled, so in practice only the pull gesture and autoRefresh start a
        // load.
        refreshLayout.setEnableLoadMore(false);
        // Created in onCreate on the main thread, so messages are handled on the main looper where
        // views may be touched. Codes follow loadDetail: 200 success, 401 expired token, 404
        // request failure, 500 server message or parse error.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what){
                        case 200:
                            // Both finish calls run in each case so the indicator stops whichever
                            // gesture started the load.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            //购买金额：账户金额*数量
                            DecimalFormat df = new DecimalFormat("0.00");
                            df.setRoundingMode(RoundingMode.HALF_UP);
                            // HALF_UP to two places: money "12.5" with count 3 gives 37.5, shown
                            // as "37.50元". If money is not numeric this throws, the catch below
                            // only logs it, and the views after this line and the scroll view stay
                            // as they were.
                            tv_money.setText(df.format(Double.parseDouble(money)*count)+"元");
                            tv_type.setText(name);
                            tv_month.setText(month+"个月");
                            tv_cards.setText(coupon);
                            tv_caifujuan.setText(voucher+"元");
                            // Glide loads the icon URL into iv_icon, tied to this activity.
                            Glide.with(InvestDetailActivity.this).load(payTypeIcon).into(iv_icon);
                            tv_fangshi.setText(payTypeName);
                            tv_banliriqi.setText(addTime);
                            tv_banlidanhao.setText(projectCode);
                            tv_give_money.setText(voucherBack+"元");
                            tv_shixiaoriqi.setText(finishTime);
                            //显示数据
                            ns_scrollviews.setVisibility(View.VISIBLE);

                            break;
                        case 401:
                            //token过期
                            AppUtils.showToast(InvestDetailActivity.this,"登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // Started without a request code, so onActivityResult is not called on
                            // return and the details are not reloaded by it.
                            Intent intent1 = new Intent(InvestDetailActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            break;
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // For 404 and 500 loadDetail always sets obj to a String, so
                            // toString() has a value here.
                            AppUtils.showToast(InvestDetailActivity.this,msg.obj.toString());
                            break;
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(InvestDetailActivity.this,msg.obj.toString());
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        refreshLayout.autoRefresh();
    }
    /**
     * Static bridge used by the refresh listeners; same as calling loadDetail on the given
     * instance.
     */
    public static void refresh(InvestDetailActivity investDetailActivity) {
        investDetailActivity.loadDetail();
    }
    /**
     * Fetches the record for projectId with the stored token header. Each call builds a new client
     * and earlier calls are not cancelled, so whichever response arrives last sets the fields.
     */
    public final void loadDetail(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get(new StringBuilder("https://app.service.example/api/bid/invest/detail/").append(projectId)
                .toString(),null,new JsonHttpResponseHandler(){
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
                    // The body carries its own code; only code 200 updates the fields, even though
                    // the HTTP request succeeded.
                    if(response.optInt("code")==200){
                        // If data is absent optJSONObject returns null and the next line throws,
                        // which the catch below turns into a 500 message.
                        JSONObject jsondata = response.optJSONObject("data");
                        count = jsondata.optInt("count");
                        money = jsondata.optString("money");
                        name =jsondata.optString("name");
                        coupon =jsondata.optString("coupon");
                        voucher =jsondata.optString("voucher");
                        payTypeIcon = jsondata.optString("payTypeIcon");
                        payTypeName = jsondata.optString("payTypeName");
                        addTime =jsondata.optString("addTime");
                        projectCode =jsondata.optString("projectCode");
                        voucherBack = jsondata.optString("voucherBack");
                        finishTime =jsondata.optString("finishTime");
                        principalBack = jsondata.optString("principalBack");
                        yearRate =jsondata.optString("yearRate");
                        month= jsondata.optString("month");
                        type =jsondata.optString("type");
                        bonusType =jsondata.optString("bonusType");
                        agreementUrl = jsondata.optString("agreementUrl");
                        //一切正常
                        Message message = Message.obtain();
                        message.what = 200;

                        handler.sendMessage(message);
                    }else{
                        // 401 is forwarded with the server's message, but handler case 401 shows
                        // its own fixed text instead.
                        if(response.optInt("code")==401){
                            //token过期
                            Message message = Message.obtain();
                            message.what = 401;
                            message.obj = response.optString("message");
                            handler.sendMessage(message);
                        }else{
                            Message message = Message.obtain();
                            message.what = 500;
                            message.obj = response.optString("message");
                            handler.sendMessage(message);
                        }
                    }
                }catch (Exception e){
                    // Any exception while reading the body is reported as 500 with the same fixed
                    // text used for failures.
                    Message message = Message.obtain();
                    message.what = 500;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failure with a JSON body is handled exactly like the text-body failure.
                super.onFailure(statusCode, headers, throwable,errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }
    /**
     * 点击事件
     *
     * @方法名：onclick
     * @参数： @param view
     * @返回值：void
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.rl_item:
                   // Opens the agreement screen with the URL and record id; request code 3 is not
                   // checked, since onActivityResult reloads on any result.
                   Intent intent = new Intent(InvestDetailActivity.this, HuiyuanbanliXieyiActivity.class);
                   intent.putExtra("agreementUrl",agreementUrl);
                   intent.putExtra("id",projectId);
                   startActivityForResult(intent,3);
                    break;
                // Both ids close the screen; after finish() control falls into default, which does
                // nothing.
                case R.id.tv_wancheng:
                case R.id.tv_return:
                    finish();
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on every return from a for-result start, whatever the codes or data, and without
        // the refresh animation; the agreement screen is the only such start here.
        loadDetail();
    }
}
