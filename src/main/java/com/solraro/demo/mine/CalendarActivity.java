/*
 * Shows a month calendar of principal and voucher returns, plus a summary of matured items the
 * user can apply to have returned. A pull to refresh calls loadApplyList; when it succeeds, the
 * handler calls loadEarnings for the month in selectedDate, so the two requests always run in that
 * order. Each network callback only fills the shared fields and posts a message code (200, 201,
 * 401, 404, 500) to handler. Handler then updates the views. The matured-item lists are later
 * passed to BenjinDaoqiActivity.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import common.base.util.AppUtils;

import com.haibin.calendarview.CalendarView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import com.haibin.calendarview.Calendar;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the calendar's select listener in onCreate. All view updates go through
 * handler rather than the HTTP callbacks.
 */
public class CalendarActivity extends AppCompatActivity implements CalendarView.OnCalendarSelectListener {

    public TextView dateText;
    public com.haibin.calendarview.CalendarView calendarView;

    /**
     * Amount strings copied from the earnings response by optString and shown unchanged, with no
     * number parsing.
     */
    public String principalBack;
    public String principalPending;
    public String voucherBack;
    public String voucherPending;

    /**
     * Day strings in year-month-day form from backList and pendingList. Both lists are cleared
     * before each earnings response fills them.
     */
    public ArrayList<String> backDates = new ArrayList<>();
    public ArrayList<String> pendingDates = new ArrayList<>();

    /**
     * Only its year and month are set, once in onCreate from the current date; loadEarnings reads
     * them to build the date parameter.
     */
    public Calendar selectedDate = new Calendar();

    /**
     * Parallel lists filled from the apply response, where index i of each list describes the same
     * item. They are cleared and refilled together, so their sizes always match.
     */
    public ArrayList<String> ids = new ArrayList<>();
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<String> planTimes = new ArrayList<>();
    public ArrayList<String> principals = new ArrayList<>();

    public SmartRefreshLayout refreshLayout;
    /**
     * Receives every message code posted by the two request methods. Must be assigned before the
     * first request starts.
     */
    public Handler handler;

    /**
     * Builds a calendar mark from the year, month, day, scheme color and scheme text.
     */
    public final Calendar createScheme(int year, int month, int day, int color, String text) {
        // Returns a new object on each call, so the handler calls it twice per day: once for the
        // map key string and once for the stored value.
        Calendar calendarDate = new Calendar();
        calendarDate.setYear(year);
        calendarDate.setMonth(month);
        calendarDate.setDay(day);
        calendarDate.setSchemeColor(color);
        calendarDate.setScheme(text);
        return calendarDate;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendarDate) {

    }

    /**
     * Only updates the header text. selectedDate is not changed here, so the next earnings request
     * still uses the month set in onCreate.
     */
    @Override
    public void onCalendarSelect(Calendar calendarDate, boolean b) {
        // Shows the year and month of the selected day.
        dateText.setText(calendarDate.getYear() + "年" + calendarDate.getMonth() + "月");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        AppUtils.setStatusBar(this,true,R.color.colorWhite);

        ImageView ivLeft= (ImageView) findViewById(R.id.iv_left);
        ImageView ivRight= (ImageView) findViewById(R.id.iv_right);
        dateText= (TextView) findViewById(R.id.tv_date);
        final TextView tvYifanBenji= (TextView) findViewById(R.id.tv_yifanbenji);
        final TextView tvBanliRiqi= (TextView) findViewById(R.id.tv_banliriqi);
        final TextView tvWeifanBenji= (TextView) findViewById(R.id.tv_weifanbenji);
        final TextView tvWeifanLirun= (TextView) findViewById(R.id.tv_weifanlirun);
        final TextView tvMoney= (TextView) findViewById(R.id.tv_money);
        final TextView tvCount= (TextView) findViewById(R.id.tv_count);
        final TextView tvShengqing= (TextView) findViewById(R.id.tv_shengqing);

        // Reads the current year and month as separate formatted fields; parsing "MM" strips the
        // leading zero, so month 3 is stored as 3.
        Date date=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy");
        int year=Integer.parseInt(sdf.format(date));
        sdf=new SimpleDateFormat("MM");
        int month=Integer.parseInt(sdf.format(date));
        dateText.setText(year+"年"+month+"月");
        selectedDate.setYear(year);
        selectedDate.setMonth(month);

        calendarView= (com.haibin.calendarview.CalendarView) findViewById(R.id.calendarView);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.update();
        calendarView.setOnMonthChangeListener(new com.haibin.calendarview.CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
            }
        });

        final NestedScrollView nestedScrollView= (NestedScrollView) findViewById(R.id.ns_scrollview);
        // Hidden until the first 200 message has set the calendar marks and amounts.
        nestedScrollView.setVisibility(View.INVISIBLE);

        refreshLayout= (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Refresh and load-more run the same request. Load-more is turned off below, so in
        // practice only pull-to-refresh triggers it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshList(CalendarActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshList(CalendarActivity.this);
            }
        });
        refreshLayout.setEnableLoadMore(false);

        // The no-argument Handler binds to the looper of the thread running onCreate (the main
        // thread), so handleMessage can touch views.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        // Earnings loaded: fills the four amount labels, then marks each returned
                        // or pending day on the calendar.
                        case 200:
                            tvYifanBenji.setText("本金"+principalBack+"元");
                            tvBanliRiqi.setText("代金券"+voucherBack+"元");
                            tvWeifanBenji.setText("本金"+principalPending+"元");
                            tvWeifanLirun.setText("代金券"+voucherPending+"元");
                            // Returned dates are marked in gray, pending dates in red
                            Map<String, Calendar> map = new HashMap<>();
                            String[] date;
                            // Each entry is split on "-" into year, month and day parts and parsed
                            // as ints. A malformed entry throws, and the catch below then skips
                            // setSchemeDate and leaves the content hidden.
                            for(int i=0;i<backDates.size();i++){
                                date=backDates.get(i).split("-");
                                // The key is the scheme's toString, so a day listed twice keeps
                                // one mark. The pending loop runs after this one, so a day found
                                // in both lists ends up with the red mark.
                                map.put(createScheme(Integer.parseInt(date[0]),Integer.parseInt(date[1]),Integer.parseInt(date[2]),
                                        getResources().getColor(R.color.colorBlack10),"假").toString(),
                                        createScheme(Integer.parseInt(date[0]),Integer.parseInt(date[1]),Integer.parseInt(date[2]),
                                                getResources().getColor(R.color.colorBlack10),"假"));
                            }
                            for(int i=0;i<pendingDates.size();i++){
                                date=pendingDates.get(i).split("-");
                                map.put(createScheme(Integer.parseInt(date[0]),Integer.parseInt(date[1]),Integer.parseInt(date[2]),
                                        getResources().getColor(R.color.colorRed),"假").toString(),
                                        createScheme(Integer.parseInt(date[0]),Integer.parseInt(date[1]),Integer.parseInt(date[2]),
                                                getResources().getColor(R.color.colorRed),"假"));
                            }
                            // Replaces the calendar's marks with this map as a whole.
                            calendarView.setSchemeDate(map);
                            nestedScrollView.setVisibility(View.VISIBLE);
                            break;
                        // Apply list loaded: stops the refresh animation, starts the earnings
                        // request, then shows the total and count of matured items.
                        case 201:
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            // The earnings request starts only here, after a successful apply
                            // response. A failed apply request leaves the calendar marks
                            // unchanged.
                            loadEarnings();
                            double totalPrincipal=0;
                            DecimalFormat df = new DecimalFormat("0.00");
                            // Enabled only when at least one item exists; an empty list disables
                            // the button and shows "0.00".
                            tvShengqing.setEnabled(principals.size()>0);
                            // Sums the principal strings as doubles; for example "100.5" and "20"
                            // give 120.5, which is shown as "120.50". A non-numeric value throws
                            // before tvMoney is set.
                            for(int i=0;i<principals.size();i++) {
                                totalPrincipal+=Double.parseDouble(principals.get(i));
                            }
                            tvMoney.setText(df.format(totalPrincipal));
                            tvCount.setText("您有"+principals.size()+"笔项目本金到期，可申请返还");
                            break;
                        // Code 401 came from the response body. Stops both loading states as
                        // failed and opens LoginActivity without finishing this screen.
                        case 401:
                            AppUtils.showToast(CalendarActivity.this,"登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent=new Intent(CalendarActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        // Network or HTTP failure. msg.obj always holds a fixed message string
                        // here.
                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(CalendarActivity.this,msg.obj.toString());
                            break;
                        // Server reported a non-200, non-401 code, or a response handler threw
                        // while parsing; msg.obj holds the server message or the fixed text.
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(CalendarActivity.this,msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Called last so handler is set before refreshList can post to it. It fires onRefresh,
        // which starts the first request.
        refreshLayout.autoRefresh();
    }

    /**
     * Static bridge so the anonymous listeners can reach loadApplyList on the given activity.
     */
    public static void refreshList(CalendarActivity calendarActivity){
        calendarActivity.loadApplyList();
    }
    /**
     * Requests earnings for one month, with the session token as a header, then posts 200, 401,
     * 500 or 404 to handler.
     */
    public final void loadEarnings() {
        final AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();
        // Zero-pads the month to two digits, so year Y and month 3 give the parameter "Y-03".
        String date=String.valueOf(selectedDate.getMonth());
        if(selectedDate.getMonth()<10) date="0"+date;
        date=selectedDate.getYear()+"-"+date;
        params.add("date", date);
        client.get("https://service.example/api/bid/user/earnings", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Branches on the "code" field in the JSON body, not on the HTTP status;
                    // optInt gives 0 when the field is missing, so that case goes to 500.
                    if (response.optInt("code") == 200) {
                        // If "data" is absent, data is null and the next line throws, which the
                        // catch turns into a 500 message.
                        JSONObject data=response.optJSONObject("data");

                        JSONArray jsonArray=data.optJSONArray("backList");
                        // Both lists are cleared before either is filled, so a response missing
                        // one array leaves that list empty instead of stale.
                        backDates.clear();
                        pendingDates.clear();
                        if(jsonArray!=null) {
                            for (int i = 0; i < jsonArray.length(); i++)  {
                                backDates.add(jsonArray.optString(i));
                            }
                        }

                        jsonArray=data.optJSONArray("pendingList");
                        if(jsonArray!=null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                pendingDates.add(jsonArray.optString(i));
                            }
                        }

                        // Fields are set before the message is posted, so the handler reads this
                        // response's values.
                        principalBack =data.optString("principalBack");
                        principalPending =data.optString("principalPending");
                        voucherBack =data.optString("voucherBack");
                        voucherPending =data.optString("voucherPending");

                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401){
                        String returnMsg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = returnMsg;
                        handler.sendMessage(message);
                    }else{
                        String returnMsg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = returnMsg;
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

            // Overload called when the failure body is not JSON; it posts the same 404 message as
            // the JSON overload.
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errorResponse, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the items whose principal has matured, with no query parameters. It posts 201 on
     * success, or 401, 500 or 404 otherwise.
     */
    public final void loadApplyList(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        client.get("https://service.example/api/bid/user/earnings/apply", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.optInt("code") == 200) {
                        // Cleared together to keep the four lists index-aligned; a response
                        // without a "data" array leaves them all empty, so the count shows zero
                        // and the apply button is disabled.
                        ids.clear();
                        names.clear();
                        planTimes.clear();
                        principals.clear();

                        JSONArray array=response.optJSONArray("data");
                        if(array!=null){
                            for(int i=0;i<array.length();i++){
                                // A non-object array element gives null here, and the next line
                                // then throws into the 500 path after some items were already
                                // added.
                                JSONObject object=array.optJSONObject(i);
                                ids.add(object.optString("id"));
                                names.add(object.optString("name"));
                                planTimes.add(object.optString("planTime"));
                                principals.add(object.optString("principal"));
                            }
                        }
                        Message message = Message.obtain();
                        message.what = 201;
                        handler.sendMessage(message);
                    } else if (response.optInt("code") == 401){
                        String returnMsg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = returnMsg;
                        handler.sendMessage(message);
                    }else{
                        String returnMsg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = returnMsg;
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
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                super.onFailure(statusCode, headers, errorResponse, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Dispatches clicks by view id: month paging, opening the apply screen, and closing this one.
     */
    public void onclick(View view){
        try {
            switch (view.getId()){
                case R.id.iv_left:
                    // Moves the calendar view one month back. selectedDate and the month header
                    // are not changed here.
                    calendarView.scrollToPre();
                    calendarView.update();
                    break;
                case R.id.iv_right:
                    calendarView.scrollToNext();
                    calendarView.update();
                    break;
                case R.id.tv_shengqing:
                    // Passes the four parallel lists as string-list extras under the keys "id",
                    // "name", "planTime" and "principal", keeping their shared index order.
                    Intent intent = new Intent(CalendarActivity.this, BenjinDaoqiActivity.class);
                    intent.putStringArrayListExtra("id", ids);
                    intent.putStringArrayListExtra("name", names);
                    intent.putStringArrayListExtra("planTime",planTimes);
                    intent.putStringArrayListExtra("principal", principals);
                    startActivity(intent);
                    break;
                // Closes this screen and returns to the previous activity in the back stack.
                case R.id.tv_return:
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
