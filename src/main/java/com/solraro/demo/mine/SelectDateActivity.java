/*
 * Lets the user pick either a day range (start and end dates) or a single month, and returns the
 * choice to the caller as result 1002. Both PickTimeView pickers report to one listener method,
 * which formats the picked millis into the start or end text and keeps the end from falling before
 * the start, while the PickTimeView2 picker feeds the month text. Clicking the mode label swaps
 * the day and month panels, and clicking either date text shows its picker. The complete and
 * return views put the texts into the result intent, tagged by a "type" extra, before finishing.
 */
package com.solraro.demo.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import common.base.util.AppUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.R;
import com.solraro.demo.widget.PickTimeView;
import com.solraro.demo.widget.PickTimeView2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectDateActivity extends androidx.appcompat.app.AppCompatActivity implements PickTimeView.OnSelectedChangeListener, PickTimeView2.OnSelectedChangeListener {

    /**
     * Starts in day mode, and each click on ll_select_date flips it together with the visible
     * panel.
     */
    public Boolean isDayMode = true;
    public TextView endText;
    public TextView startText;
    public ImageView startIcon;
    public ImageView endIcon;
    public PickTimeView startPicker;
    public PickTimeView endPicker;
    public PickTimeView2 monthPicker;
    public ConstraintLayout dateLayout;
    public ConstraintLayout monthLayout;
    public TextView selectText;
    public TextView monthText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // Lets the content draw under a transparent status bar; setStatusBarColor exists only from
        // API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View window = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        startText = findViewById(R.id.tv_start);
        endText = findViewById(R.id.tv_end);
        startIcon = findViewById(R.id.iv_start);
        endIcon = findViewById(R.id.iv_end);
        startPicker = findViewById(R.id.pv_date);
        endPicker = findViewById(R.id.pv_date2);
        monthPicker = findViewById(R.id.pv_month);
        dateLayout = findViewById(R.id.cl_date);
        monthLayout = findViewById(R.id.cl_moth);
        selectText = findViewById(R.id.tv_select_text);
        monthText = findViewById(R.id.tv_month);

        // Both pull gestures are switched off, so this layout performs no refresh or load-more
        // here.
        SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);


        // The activity listens to all three pickers: the overloads are told apart by picker type,
        // and the day overload then by which instance called.
        startPicker.setOnSelectedChangeListener(this);
        endPicker.setOnSelectedChangeListener(this);
        monthPicker.setOnSelectedChangeListener(this);

        // Both date texts start at today in year-month-day form, the same pattern onSelected
        // writes later.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String orderTime = sdf.format(new Date());
        startText.setText(orderTime);
        endText.setText(orderTime);

        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM");
        String orderTime3 = sdf3.format(new Date());
        monthText.setText(orderTime3);
    }

    @Override
    public void onSelected(PickTimeView2 picker, long mills) {
        // SimpleDateFormat.format accepts a Number and reads it as epoch milliseconds, so the
        // picked long formats straight to year-month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String orderTime = sdf.format(mills);
        monthText.setText(orderTime);
    }

    @Override
    public void onSelected(PickTimeView picker, long mills) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String orderTime = sdf.format(mills);
        // A reference comparison works because the listener was registered on exactly these
        // instances in onCreate.
        if (picker == startPicker) {
            startText.setText(orderTime);

            // Picking a start later than the current end pulls the end picker and end text up to
            // the start; for example, an end at 1,000 ms and a start set to 5,000 ms leave both at
            // the start picker's time.
            if (endPicker.getTimeMillis() < mills) {
                endPicker.setTimeMillis(startPicker.getTimeMillis());
                orderTime = sdf.format(startPicker.getTimeMillis());
                endText.setText(orderTime);
            }
        } else if (picker == endPicker) {
            // An end picked before the start snaps back to the start picker's time, and the end
            // text then shows that date instead of the picked one.
            if (startPicker.getTimeMillis() > mills) {
                endPicker.setTimeMillis(startPicker.getTimeMillis());
                orderTime = sdf.format(startPicker.getTimeMillis());
            }
            endText.setText(orderTime);
        }
    }

    public void onclick(View view) {
        try {
            Intent intent = new Intent();
            int id = view.getId();
            // The three finishing views share one branch, so each sets result 1002 and then
            // finishes; the caller tells them apart by "type": "1" with the start and end texts,
            // "2" with the month, and the literal string "null" for return.
            if (id == R.id.tv_return || id == R.id.tv_complete || id == R.id.tv_complete2) {
                if (id == R.id.tv_complete) {
                    intent.putExtra("type", "1");
                    intent.putExtra("tv_start", startText.getText());
                    intent.putExtra("tv_end", endText.getText());
                    setResult(1002, intent);
                } else if (id == R.id.tv_complete2) {
                    intent.putExtra("type", "2");
                    intent.putExtra("tv_month", monthText.getText());
                    setResult(1002, intent);
                } else if (id == R.id.tv_return) {
                    intent.putExtra("type", "null");
                    setResult(1002, intent);
                }
                finish();
            } else if (id == R.id.ll_select_date) {
                // The label changes along with the mode, and the panel being left becomes GONE so
                // that only one panel takes up space.
                if (isDayMode) {
                    selectText.setText("按月选择");
                    dateLayout.setVisibility(View.GONE);
                    monthLayout.setVisibility(View.VISIBLE);
                    isDayMode = false;
                } else {
                    selectText.setText("按日选择");
                    dateLayout.setVisibility(View.VISIBLE);
                    monthLayout.setVisibility(View.GONE);
                    isDayMode = true;
                }
            } else if (id == R.id.tv_end) {
                startText.setTextColor(getResources().getColor(R.color.colorBlack4));
                endText.setTextColor(getResources().getColor(R.color.colorBlue));
                startIcon.setBackgroundColor(getResources().getColor(R.color.colorBlack4));
                endIcon.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                // The hidden picker is made INVISIBLE rather than GONE, so it keeps its space and
                // the layout doesn't shift when switching between start and end.
                startPicker.setVisibility(View.INVISIBLE);
                endPicker.setVisibility(View.VISIBLE);
            } else if (id == R.id.tv_start) {
                startText.setTextColor(getResources().getColor(R.color.colorBlue));
                endText.setTextColor(getResources().getColor(R.color.colorBlack4));
                startIcon.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                endIcon.setBackgroundColor(getResources().getColor(R.color.colorBlack4));
                startPicker.setVisibility(View.VISIBLE);
                endPicker.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
