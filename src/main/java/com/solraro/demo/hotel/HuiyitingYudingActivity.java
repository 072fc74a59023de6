/*
 * Lets the user choose a meeting-hall time slot and then a date, greying out dates the server
 * reports as reserved, and returns the choice to the caller. onCreate fixes the current year and
 * month in selectedDate, builds a main-thread Handler, and calls loadSchedule. loadSchedule sends
 * the month and the slot's stage number to the server and stores the reserved dates in
 * reservedSlots. It then posts a message whose handler turns those dates into calendar markers
 * held in schemeDates. The slot picker dialog sets selectedOptionIndex, startTime and endTime.
 * onCalendarSelect accepts a date only after a slot is set and only if the date is not marked.
 */
package com.solraro.demo.hotel;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.haibin.calendarview.CalendarView;
import com.itheima.wheelpicker.WheelPicker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import com.haibin.calendarview.Calendar;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会议厅预订
 */

public class HuiyitingYudingActivity extends AppCompatActivity implements CalendarView.OnCalendarSelectListener {

    public CalendarView calendarView;
    /**
     * dateTitle shows the year and month currently in focus; timeText shows the chosen slot label.
     */
    public TextView dateTitle, timeText;
    /**
     * Taken from the "id" and "roomtypeId" extras and used as path segments of the schedule
     * request.
     */
    public String hotelId, roomTypeId;
    /**
     * Receives results from the HTTP callbacks. msg.what selects the action: 200, 201, 401, 404 or
     * 500.
     */
    public Handler handler;
    /**
     * Reserved dates from the server, each expected as three integers joined by "-" (year, month,
     * day). The 200 message parses them in that order.
     */
    public ArrayList<String> reservedSlots = new ArrayList<String>();
    /**
     * Only year and month are ever set or read here. They form the "month" request parameter.
     */
    public Calendar selectedDate = new Calendar();
    /**
     * Index into timeOptions, 0 to 3, starting at 0. It picks the slot label, and (index + 1) % 4
     * gives the stage number.
     */
    public int selectedOptionIndex;
    /**
     * An empty string means no time slot has been chosen yet. onCalendarSelect() checks this before accepting a
     * date.
     */
    public String startTime = "", endTime;
    /**
     * The full-day check in onCalendarSelect() uses containsValue, so it depends on how Calendar compares for
     * equality.
     */
    public Map<String, Calendar> schemeDates = new HashMap<>();
    /**
     * Slot labels in the form "<name> HH:MM-HH:MM". The picker and the start/end split both rely
     * on the single space and the single "-".
     */
    public ArrayList<String> timeOptions = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huiyiting_yuding);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        hotelId = getIntent().getStringExtra("id");
        roomTypeId = getIntent().getStringExtra("roomtypeId");

        timeText = (TextView) findViewById(R.id.tv_xuanzeshijian);
        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
        dateTitle = (TextView) findViewById(R.id.tv_date);

        // Year and month are formatted as text, then parsed back to int. parseInt drops the
        // leading zero, so "03" becomes 3 for the title and selectedDate.
        Date now = new Date();
        SimpleDateFormat dfYear = new SimpleDateFormat("yyyy");
        String year = dfYear.format(now);

        SimpleDateFormat dfMonth = new SimpleDateFormat("MM");
        String month = dfMonth.format(now);

        dateTitle.setText(Integer.parseInt(year) + "年" + Integer.parseInt(month) + "月");
        selectedDate.setYear(Integer.parseInt(year));
        selectedDate.setMonth(Integer.parseInt(month));

        calendarView = (CalendarView) findViewById(R.id.calendarView);
        //更新日期
        calendarView.update();
        //设置日期点击事件
        calendarView.setOnCalendarSelectListener(this);

        // Created before the first loadSchedule call, because the response callbacks post to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The loading indicator is hidden first, for every message code.
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 404:
                            AppUtils.showToast(HuiyitingYudingActivity.this, msg.obj.toString());
                            break;

                        case 200:
                            // Both the view's markers and the map are emptied first, so dates from
                            // an earlier month or stage do not linger.
                            calendarView.clearSchemeDate();
                            schemeDates.clear();
                            for (int i = 0; i < reservedSlots.size(); i++) {
                                String[] time = reservedSlots.get(i).split("-");
                                // Two Calendar objects with the same fields are built per entry:
                                // one supplies the key's string form, the other is stored as the
                                // value. Duplicate dates therefore end up in one entry.
                                schemeDates.put(createDate(Integer.parseInt(time[0]), Integer.parseInt(time[1]), Integer.parseInt(time[2]), getResources().getColor(R.color.colorBlack24), "事").toString(),
                                        createDate(Integer.parseInt(time[0]), Integer.parseInt(time[1]), Integer.parseInt(time[2]), getResources().getColor(R.color.colorBlack24), "事"));
                            }
                            calendarView.setSchemeDate(schemeDates);
                            calendarView.update();
                            break;
                        // Shows a toast and requests the schedule again.
                        case 201:
                            AppUtils.showToast(HuiyitingYudingActivity.this, "签到成功");
                            loadSchedule();
                            break;
                        case 401:
                            AppUtils.showToast(HuiyitingYudingActivity.this, "登录信息已失效，请重新登录");
                            // The login screen is opened on top; this activity is not finished.
                            Intent intent = new Intent(HuiyitingYudingActivity.this, LoginActivity.class);
                            startActivity(intent);
                            break;
                        case 500:
                            AppUtils.showToast(HuiyitingYudingActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The indicator shown here is hidden by the handler when any reply or failure arrives.
        AppUtils.showLoading(HuiyitingYudingActivity.this);
        loadSchedule();

        // The labels are added after loadSchedule is called. The request only uses
        // selectedOptionIndex, and the list is read later, when the picker opens or a date is
        // chosen.
        timeOptions.add("上午 07:00-12:00");
        timeOptions.add("下午 13:00-18:00");
        timeOptions.add("晚上 19:00-23:00");
        timeOptions.add("全天 07:00-23:00");
    }

    @Override
    public void onCalendarSelect(Calendar calendarDate, boolean b) {
        // The title and selectedDate follow the tapped date's month even when the date is
        // rejected, so the next loadSchedule asks for that month.
        dateTitle.setText(calendarDate.getYear() + "年" + calendarDate.getMonth() + "月");
        selectedDate.setYear(calendarDate.getYear());
        selectedDate.setMonth(calendarDate.getMonth());
        // startTime is set as soon as the picker dialog opens, so opening it once is enough to
        // pass this check.
        if (TextUtils.isEmpty(startTime)) {
            AppUtils.showToast(HuiyitingYudingActivity.this, "请选择会议厅使用时间");
        } else if (!schemeDates.containsValue(calendarDate)) {
            // When b is true, the date is accepted and sent back. When b is false, the schedule is
            // reloaded for the month just stored in selectedDate.
            if (b) {
                Intent intent = new Intent();
                int month = calendarDate.getMonth();
                // Month and day are zero-padded to two digits. For example, month 3 and day 7 give
                // "YYYY-03-07".
                String monthStr = month < 10 ? ("0" + month + "") : (month + "");
                int day = calendarDate.getDay();
                String dayStr = day < 10 ? ("0" + day + "") : (day + "");
                // "time" is the padded date, a space, then the full slot label, for example
                // "YYYY-03-07 " followed by timeOptions.get(0).
                intent.putExtra("time", calendarDate.getYear() + "-" + monthStr + "-" + dayStr + " " + timeOptions.get(selectedOptionIndex));
                // Stage number sent back: index 0 gives 1, 1 gives 2, 2 gives 3, and 3 (the last
                // label) wraps to 0. This matches the "stage" value in loadSchedule.
                intent.putExtra("index", (selectedOptionIndex + 1) % 4);
                intent.putExtra("startTime2", calendarDate.getYear() + "-" + monthStr + "-" + dayStr);
                // Result code 2 carries the "time", "index" and "startTime2" extras; "startTime2"
                // holds the padded date alone.
                setResult(2, intent);
                finish();
            } else {
                loadSchedule();
            }
        } else {
            // Redraws the calendar and keeps the activity open when the tapped date is one of the
            // reserved markers.
            calendarView.update();
            AppUtils.showToast(HuiyitingYudingActivity.this, "会议厅预订已满");
        }
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendarDate) {

    }

    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.iv_return:
                    finish();
                    break;
                case R.id.iv_left:
                    // Paging only moves the calendar view. Any schedule reload comes through
                    // onCalendarSelect.
                    calendarView.scrollToPre();
                    calendarView.update();
                    break;
                case R.id.iv_right:
                    calendarView.scrollToNext();
                    calendarView.update();
                    break;
                case R.id.cl_shijian:
                    // Opens a full-screen slot picker sized to the screen height minus the status
                    // bar.
                    final Dialog dialog = new Dialog(HuiyitingYudingActivity.this, R.style.FullScreenDialog);
                    dialog.show();
                    View rootView = View.inflate(HuiyitingYudingActivity.this, R.layout.dialog_huiyiting_yuding, null);
                    //获取屏幕宽高
                    Display defaultDisplay = HuiyitingYudingActivity.this.getWindowManager().getDefaultDisplay();
                    // getWidth and getHeight are the fallback if the reflective reads below fail.
                    int width = defaultDisplay.getWidth();
                    int height = defaultDisplay.getHeight();
                    //通过反射获取包含虚拟键的整体屏幕高度
                    try {
                        // Reads Display's private mTempMetrics to get a height that includes the
                        // navigation bar. If that fails, the trace is printed and the getHeight
                        // value is kept.
                        Class c = Class.forName("android.view.Display");
                        Field field = c.getDeclaredField("mTempMetrics");
                        field.setAccessible(true);
                        DisplayMetrics dm = (DisplayMetrics) field.get(defaultDisplay);
                        height = dm.heightPixels;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //获取顶部状态栏高度
                    int statusHeight = 0;
                    try {
                        // Looks up the internal status_bar_height dimension id by reflection and
                        // converts it to pixels. On failure statusHeight stays 0 and the dialog
                        // uses the full height.
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object obj = c.newInstance();
                        Field field = c.getField("status_bar_height");
                        int x = Integer.parseInt(field.get(obj).toString());
                        statusHeight = getResources().getDimensionPixelSize(x);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.setContentView(rootView, new ViewGroup.LayoutParams(width, height - statusHeight));
                    TextView tv_wancheng = (TextView) rootView.findViewById(R.id.tv_wancheng);
                    WheelPicker wheelPicker = (WheelPicker) rootView.findViewById(R.id.wp_wheelpicker);
                    tv_wancheng.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing the dialog with the done button reloads the schedule, so the
                            // markers match the newly chosen stage.
                            loadSchedule();
                            dialog.dismiss();
                        }
                    });
                    wheelPicker.setData(timeOptions);
                    wheelPicker.setSelectedItemPosition(selectedOptionIndex);
                    // Opening the dialog commits the current index at once. For example,
                    // "07:00-12:00" splits into startTime "07:00" and endTime "12:00".
                    timeText.setText(timeOptions.get(selectedOptionIndex));
                    timeText.setTextColor(getResources().getColor(R.color.colorBlack5));
                    String[] time = timeOptions.get(selectedOptionIndex).split(" ")[1].split("-");
                    startTime = time[0];
                    endTime = time[1];
                    wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {
                            // Each wheel change updates the index and both times straight away;
                            // the done button only reloads and dismisses.
                            selectedOptionIndex = position;
                            timeText.setText(timeOptions.get(selectedOptionIndex));
                            String[] time = timeOptions.get(selectedOptionIndex).split(" ")[1].split("-");
                            startTime = time[0];
                            endTime = time[1];
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the reserved dates for the month in selectedDate and the current stage. The result
     * reaches the UI only through handler messages.
     */
    public final void loadSchedule() {
        final AsyncHttpClient client = HttpHelper.createClient();
        // The token goes in as a request parameter, and the server's 401 code sends the user to
        // login.
        RequestParams params = HttpHelper.createParams(client, "token", AppUtils.token);
        int month = selectedDate.getMonth();
        String monthStr = month < 10 ? ("0" + month + "") : (month + "");
        // The month is zero-padded the same way as in onCalendarSelect, for example "YYYY-03".
        params.add("month", selectedDate.getYear() + "-" + monthStr);
        // Same stage mapping as the "index" extra: (selectedOptionIndex + 1) % 4.
        params.add("stage", (selectedOptionIndex + 1) % 4 + "");
        // hotelId and roomTypeId come from the intent unchanged and form the last two path
        // segments.
        client.get("https://app.booking-service.example/api/hotel/queryConferenceHall/" + hotelId + "/" + roomTypeId, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Success is decided by the "code" field in the body, not by the HTTP status.
                    // Any code other than 200 or 401 posts 500 with the server's message.
                    if (response.optInt("code") == 200) {
                        // The list is replaced, not appended to, so each reply fully defines the
                        // reserved dates.
                        reservedSlots.clear();
                        JSONArray data = response.optJSONArray("data");
                        // A missing "data" array leaves the list empty, so the 200 message clears
                        // every marker.
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                reservedSlots.add(data.optString(i));
                            }
                        }
                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String message = response.optString("message");
                        Message msg2 = Message.obtain();
                        msg2.what = 401;
                        msg2.obj = message;
                        handler.sendMessage(msg2);
                    } else {
                        String message = response.optString("message");
                        Message msg2 = Message.obtain();
                        msg2.what = 500;
                        msg2.obj = message;
                        handler.sendMessage(msg2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads post 404 with the same fixed message. This covers
                // transport errors and bodies that are not a JSON object.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds a Calendar for one day with the given marker colour and text. It is used for both the
     * key and the value in schemeDates.
     */
    public final Calendar createDate(int year, int month, int day, int color, String scheme) {
        Calendar calendarDate = new Calendar();
        calendarDate.setYear(year);
        calendarDate.setMonth(month);
        calendarDate.setDay(day);
        calendarDate.setSchemeColor(color);
        calendarDate.setScheme(scheme);
        return calendarDate;
    }

}
