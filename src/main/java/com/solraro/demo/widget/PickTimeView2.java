package com.solraro.demo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Month picker of the date filter (SelectDateActivity): year and month wheels. The picked month is
 * reported as the milliseconds of its first day, 00:00.
 */
public class PickTimeView2 extends LinearLayout implements NumberPicker.OnValueChangeListener {

    public interface OnSelectedChangeListener {
        void onSelected(PickTimeView2 view, long timeMillis);
    }

    public NumberPicker yearPicker, monthPicker;
    public OnSelectedChangeListener listener;

    public PickTimeView2(Context context) {
        this(context, null);
    }

    public PickTimeView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        yearPicker = addWheel(context, year - 10, year + 10);
        monthPicker = addWheel(context, 1, 12);
        yearPicker.setValue(year);
        monthPicker.setValue(now.get(Calendar.MONTH) + 1);
    }

    private NumberPicker addWheel(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    public long getTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (listener != null) {
            listener.onSelected(this, getTimeMillis());
        }
    }
}
