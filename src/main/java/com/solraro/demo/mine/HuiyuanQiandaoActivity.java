/*
 * Shows a member's monthly sign-in calendar with points and level, and lets the user sign in for
 * today. Every data load goes through loadSignData, which asks the server for one month, taken
 * from selectedDate, and stores the reply in the activity's fields. Results reach the UI only as
 * messages to messageHandler, which runs on the main thread and turns codes 200, 201, 401, 404 and
 * 500 into screen updates, toasts or navigation. Pull-to-refresh, calendar selection and a 201
 * message all trigger a reload, so selectedDate must hold the wanted month before each call.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.haibin.calendarview.CalendarView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import common.base.util.AppUtils;

import cz.msebera.android.httpclient.Header;

import app.callbacks.CheckInResponseHandler;
import com.haibin.calendarview.Calendar;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuiyuanQiandaoActivity extends AppCompatActivity implements CalendarView.OnCalendarSelectListener {
    public TextView dateText;
    public RefreshLayout refreshLayout;
    public Handler messageHandler;
    public CalendarView calendarView;

    /**
     * Filled from the data object of the latest 200 reply in onSuccess, then read by the 200
     * branch of messageHandler; these fields are the only hand-off between the network callback
     * and the views.
     */
    public long score;
    public String scoreCode;
    public long scoreToday;
    public long scoreTomorrow;
    public boolean signed;
    /**
     * Sign-in dates of the loaded month as year-month-day strings; cleared and refilled on each
     * 200 reply, so its size is the month's sign-in count shown in tv_days.
     */
    public ArrayList<String> signList = new ArrayList<>();
    /**
     * Only its year and month are used: they choose which month loadSignData requests. Set from
     * today in onCreate and from each selected calendar date.
     */
    public Calendar selectedDate = new Calendar();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huiyuan_qiandao);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);              //初始化状态栏
        // On Lollipop and later the layout is drawn under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        TextView scoreText = findViewById(R.id.tv_jifen);
        TextView levelText = findViewById(R.id.tv_level);
        TextView jifenTodayText = findViewById(R.id.tv_jifenzhi);
        TextView jifenTomorrowText = findViewById(R.id.tv_next_jifenzhi);
        TextView qiandaoText = findViewById(R.id.tv_qiandao);
        TextView daysText = findViewById(R.id.tv_days);
        ImageView leftImageView = findViewById(R.id.iv_left);
        ImageView rightImageView = findViewById(R.id.iv_right);
        dateText = findViewById(R.id.tv_date);
        ImageView qiandaoImage = findViewById(R.id.iv_quqiandao);
        Date date = new Date();
        // Reads today's year and month; "MM" gives a zero-padded string such as "03", which parses
        // to 3.
        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
        int month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
        dateText.setText(year + "年" + month + "月");
        selectedDate.setYear(year);
        selectedDate.setMonth(month);

        calendarView = findViewById(R.id.calendarView);
        calendarView.setOnCalendarSelectListener(this);
        NestedScrollView nestedScrollView = findViewById(R.id.ns_scrollview);
        // Content stays hidden until the first 200 message makes it visible, so a failed first
        // load shows only the refresh layout.
        nestedScrollView.setVisibility(View.INVISIBLE);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // The refresh and load-more callbacks both reload the same month; load-more is turned off
        // below.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadSignData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadSignData();
            }
        });
        refreshLayout.setEnableLoadMore(false);                                 //不启用加载更多

        // Created before autoRefresh, so the reply to the first load has a handler to post to.
        // Each message first hides the loading dialog; any exception while updating views is
        // printed and the rest of that branch is skipped.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            // Both refresh states end as successful before the views are filled
                            // from the fields.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);
                            scoreText.setText(score + "");
                            levelText.setText(scoreCode);
                            jifenTodayText.setText(scoreToday + "");
                            jifenTomorrowText.setText("明日签到可领取" + scoreTomorrow + "积分");
                            if (signed) {
                                qiandaoText.setVisibility(View.INVISIBLE);
                                qiandaoImage.setImageResource(R.drawable.huiyuanqiandao_yiqiandao);
                            } else {
                                qiandaoText.setVisibility(View.VISIBLE);
                                qiandaoImage.setImageResource(R.drawable.huiyuanqiandao_quqiandao);
                            }
                            daysText.setText(Html.fromHtml("当月累计签到<font color=\"#019df2\">" + signList.size() + "</font>天"));
                            // Old marks are cleared so that a month with fewer sign-ins keeps no
                            // marks from the previous load.
                            calendarView.clearSchemeDate();
                            Map<String, Calendar> schemeDates = new HashMap<>();
                            for (int i = 0; i < signList.size(); i++) {
                                String signDate = signList.get(i);
                                //日期格式为 年-月-日
                                String[] signDates = signDate.split("-");
                                // Each date becomes a blue scheme calendar with the text "事"; the
                                // key is the string form of an equal calendar built from the same
                                // values.
                                schemeDates.put(String.valueOf(createScheme(Integer.parseInt(signDates[0]), Integer.parseInt(signDates[1]), Integer.parseInt(signDates[2]), getResources().getColor(R.color.colorBlue), "事")), createScheme(Integer.parseInt(signDates[0]), Integer.parseInt(signDates[1]), Integer.parseInt(signDates[2]), getResources().getColor(R.color.colorBlue), "事"));
                            }
                            calendarView.setSchemeDate(schemeDates);
                            nestedScrollView.setVisibility(View.VISIBLE);
                            break;
                        // Shows a success toast and reloads the month, so signed, the points and
                        // the calendar marks reflect the new sign-in.
                        case 201:
                            AppUtils.showToast(HuiyuanQiandaoActivity.this, "签到成功");
                            loadSignData();
                            break;

                        // Ends the refresh as failed and opens LoginActivity without finishing
                        // this activity.
                        case 401:
                            AppUtils.showToast(HuiyuanQiandaoActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            Intent intent = new Intent(HuiyuanQiandaoActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;

                        // 500 carries the server's message and 404 a fixed timeout text, both in
                        // msg.obj and shown as a toast.
                        case 500:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(HuiyuanQiandaoActivity.this, msg.obj.toString());
                            break;

                        case 404:
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(HuiyuanQiandaoActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        AppUtils.showLoading(this);
        refreshLayout.autoRefresh();
    }

    /**
     * Builds a calendar entry for one day that carries the color and the text the calendar view
     * draws as a mark.
     */
    public final Calendar createScheme(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);

        return calendar;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Switches both the shown month and the requested month to those of the selected date,
        // then reloads; selecting another day in the same month reloads that month again.
        dateText.setText(calendar.getYear() + "年" + calendar.getMonth() + "月");
        selectedDate.setYear(calendar.getYear());
        selectedDate.setMonth(calendar.getMonth());

        loadSignData();
    }

    public final void loadSignData() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The session token from AppUtils goes in a "token" header; a 401 code in the reply body
        // is what sends the user to login.
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();

        String month;
        // Pads the month to two digits: 3 becomes "03" and 11 stays "11", so the date parameter
        // has the form year-MM.
        if (selectedDate.getMonth() < 10) {
            month = "0" + selectedDate.getMonth();
        } else {
            month = selectedDate.getMonth() + "";
        }
        params.add("date", selectedDate.getYear() + "-" + month);

        client.get("https://app.example/api/user/sign", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Codes other than 200 and 401 post 500 with the server's message, which also
                    // hides the loading dialog and ends the refresh.
                    if (response.optInt("code") == 200) {
                        JSONObject dataObject = response.optJSONObject("data");
                        dataObject.optJSONArray("list");
                        // The list is cleared only on a 200 reply, so other codes leave the
                        // previous month's dates in place.
                        signList.clear();
                        score = dataObject.optLong("score");
                        scoreCode = dataObject.optString("scoreCode");
                        scoreToday = dataObject.optLong("scoreToday");
                        scoreTomorrow = dataObject.optLong("scoreTomorrow");
                        signed = dataObject.optBoolean("signed");
                        JSONArray signListArray = dataObject.optJSONArray("signList");
                        // A missing signList leaves the list empty, so the count shows 0 and no
                        // day is marked.
                        if (signListArray != null) {
                            for (int i = 0; i < signListArray.length(); i++) {
                                signList.add(signListArray.optString(i));
                            }
                        }

                        Message message = Message.obtain();
                        message.what = 200;
                        messageHandler.sendMessage(message);
                    } else if (response.optInt("code") == 401) {
                        // The server message is attached, but the 401 branch of the handler shows
                        // its own fixed text.
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = msg;
                        messageHandler.sendMessage(message);
                    } else {
                        String msg = response.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = msg;
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Dispatches on the id of the clicked view; any exception is printed and the click does
     * nothing more.
     */
    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    Intent intent = new Intent();
                    // Returns result code 3 with an empty intent to the activity that started this
                    // one.
                    setResult(3, intent);
                    finish();
                    break;

                case R.id.tv_qiandao:
                    AppUtils.showLoading();
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.addHeader("token", AppUtils.token);
                    // The sign-in POST sends no parameters; the reply goes to
                    // CheckInResponseHandler, which receives this activity.
                    client.post("https://app.example/api/user/sign", null, new CheckInResponseHandler(this));
                    break;

                case R.id.iv_left:
                    // The arrows page the calendar one month back or forward.
                    calendarView.scrollToPre();
                    break;

                case R.id.iv_right:
                    calendarView.scrollToNext();
                    break;

                case R.id.tv_mingxi:
                    // intent was declared in the tv_return case; Java scopes it to the whole
                    // switch but leaves it unassigned here, so it is assigned before use.
                    intent = new Intent(this, JifenMingxiActivity.class);
                    startActivity(intent);
                    break;

                case R.id.tv_huiyuandengji:
                    intent = new Intent(this, HuiyuanDengjiActivity.class);
                    startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
