// Stand-in for CalendarView (com.haibin.calendarview): shows one month (a MonthView page), keeps the
// allowed date range, the scheme marks and the selection, and reports selections and month changes.
// It works in single-select mode, or in range-select mode once an OnCalendarRangeSelectListener is
// set. The month page class comes from the layout attribute app:month_view (a class name), the
// optional week row from app:week_view; the week row stays hidden as it does outside a collapsing
// calendar layout.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends FrameLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private final int mCurYear;
    private final int mCurMonth;
    private final int mCurDay;
    private int mShowYear;
    private int mShowMonth;
    private Calendar mMinRange;
    private Calendar mMaxRange;
    private final Map<String, Calendar> mSchemeDates = new HashMap<>();
    private Calendar mSelected;
    private Calendar mRangeStart;
    private Calendar mRangeEnd;
    private OnCalendarSelectListener mSelectListener;
    private OnCalendarRangeSelectListener mRangeSelectListener;
    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarInterceptListener mInterceptListener;
    private final MonthView mMonthView;
    private WeekView mWeekView;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        mCurYear = today.get(java.util.Calendar.YEAR);
        mCurMonth = today.get(java.util.Calendar.MONTH) + 1;
        mCurDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        mShowYear = mCurYear;
        mShowMonth = mCurMonth;
        mMinRange = newCalendar(1971, 1, 1);
        mMaxRange = newCalendar(2055, 12, 31);
        mSelected = newCalendar(mCurYear, mCurMonth, mCurDay);

        String monthViewClass = attributeValue(attrs, "month_view");
        mMonthView = monthViewClass == null ? new DefaultMonthView(context) : (MonthView) newView(monthViewClass);
        mMonthView.mCalendarView = this;
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        String weekViewClass = attributeValue(attrs, "week_view");
        if (weekViewClass != null) {
            mWeekView = (WeekView) newView(weekViewClass);
            mWeekView.mCalendarView = this;
            mWeekView.setVisibility(View.GONE);
            addView(mWeekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refreshItems();
    }

    /** Value of the layout attribute with this name, whatever its namespace prefix, or null. */
    private static String attributeValue(AttributeSet attrs, String name) {
        if (attrs != null) {
            for (int index = 0; index < attrs.getAttributeCount(); index++) {
                if (name.equals(attrs.getAttributeName(index))) {
                    return attrs.getAttributeValue(index);
                }
            }
        }
        return null;
    }

    private View newView(String className) {
        try {
            return (View) Class.forName(className).getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create calendar view " + className, e);
        }
    }

    public int getCurYear() {
        return mCurYear;
    }

    public int getCurMonth() {
        return mCurMonth;
    }

    public int getCurDay() {
        return mCurDay;
    }

    public Calendar getMaxRangeCalendar() {
        return newCalendar(mMaxRange.getYear(), mMaxRange.getMonth(), mMaxRange.getDay());
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        mRangeSelectListener = listener;
        refreshItems();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
        refreshItems();
    }

    /** Days outside min..max (both included) cannot be selected; paging stops at their months. */
    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        mMinRange = newCalendar(minYear, minYearMonth, minYearDay);
        mMaxRange = newCalendar(maxYear, maxYearMonth, maxYearDay);
        int shown = monthIndex(mShowYear, mShowMonth);
        if (shown < monthIndex(minYear, minYearMonth)) {
            showMonth(minYear, minYearMonth);
        } else if (shown > monthIndex(maxYear, maxYearMonth)) {
            showMonth(maxYear, maxYearMonth);
        }
        refreshItems();
    }

    /**
     * Selects start..end in range mode, shows the start's month and reports both ends to the range
     * listener. Ignored when end is before start or either end lies outside the range.
     */
    public void setSelectCalendarRange(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        Calendar start = newCalendar(startYear, startMonth, startDay);
        Calendar end = newCalendar(endYear, endMonth, endDay);
        if (start.compareTo(end) > 0 || !isInRange(start) || !isInRange(end)) {
            return;
        }
        mRangeStart = start;
        mRangeEnd = end;
        showMonth(startYear, startMonth);
        refreshItems();
        if (mRangeSelectListener != null) {
            mRangeSelectListener.onCalendarRangeSelect(newCalendar(startYear, startMonth, startDay), false);
            mRangeSelectListener.onCalendarRangeSelect(newCalendar(endYear, endMonth, endDay), true);
        }
    }

    public void clearSelectRange() {
        mRangeStart = null;
        mRangeEnd = null;
        refreshItems();
    }

    /**
     * Selects the day without a click: shows its month and reports it to the select listener with
     * isClick false. Days outside the range are ignored.
     */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar calendar = newCalendar(year, month, day);
        if (!isInRange(calendar)) {
            return;
        }
        mSelected = calendar;
        showMonth(year, month);
        refreshItems();
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(newCalendar(year, month, day), false);
        }
    }

    public void scrollToNext() {
        int next = monthIndex(mShowYear, mShowMonth) + 1;
        if (next <= monthIndex(mMaxRange.getYear(), mMaxRange.getMonth())) {
            pageTo(next / 12, next % 12 + 1);
        }
    }

    public void scrollToPre() {
        int previous = monthIndex(mShowYear, mShowMonth) - 1;
        if (previous >= monthIndex(mMinRange.getYear(), mMinRange.getMonth())) {
            pageTo(previous / 12, previous % 12 + 1);
        }
    }

    /** Pages to the month of today. */
    public void scrollToCurrent() {
        if (monthIndex(mShowYear, mShowMonth) != monthIndex(mCurYear, mCurMonth)) {
            pageTo(mCurYear, mCurMonth);
        }
    }

    /**
     * Shows another month. In single-select mode the page change selects a day of the new month,
     * today in today's month and the first day in range otherwise, and reports it with isClick false.
     */
    private void pageTo(int year, int month) {
        showMonth(year, month);
        if (mRangeSelectListener == null) {
            Calendar day = year == mCurYear && month == mCurMonth
                    ? newCalendar(mCurYear, mCurMonth, mCurDay) : newCalendar(year, month, 1);
            if (day.compareTo(mMinRange) < 0) {
                day = newCalendar(mMinRange.getYear(), mMinRange.getMonth(), mMinRange.getDay());
            }
            mSelected = day;
            refreshItems();
            if (mSelectListener != null && isInRange(day)) {
                mSelectListener.onCalendarSelect(day, false);
            }
        } else {
            refreshItems();
        }
    }

    /** Replaces the scheme marks; keys are Calendar.toString() of the marked days. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        mSchemeDates.clear();
        if (schemeDates != null) {
            mSchemeDates.putAll(schemeDates);
        }
        refreshItems();
    }

    public void clearSchemeDate() {
        mSchemeDates.clear();
        refreshItems();
    }

    /** Redraws the shown month with the current marks and selection. */
    public void update() {
        refreshItems();
    }

    boolean isInRange(Calendar calendar) {
        return calendar.compareTo(mMinRange) >= 0 && calendar.compareTo(mMaxRange) <= 0;
    }

    boolean isIntercepted(Calendar calendar) {
        return mInterceptListener != null && mInterceptListener.onCalendarIntercept(calendar);
    }

    boolean isSelected(Calendar calendar) {
        if (mRangeSelectListener != null) {
            if (mRangeStart == null) {
                return false;
            }
            if (mRangeEnd == null) {
                return calendar.equals(mRangeStart);
            }
            return calendar.compareTo(mRangeStart) >= 0 && calendar.compareTo(mRangeEnd) <= 0;
        }
        return calendar.equals(mSelected);
    }

    /**
     * A click on a day. Range mode: the first click (or a click on or before the start) sets the
     * start, the next click after it sets the end. Single mode: the day becomes the selection. A day
     * of another month also pages to that month.
     */
    void onDayClick(Calendar calendar) {
        if (isIntercepted(calendar)) {
            mInterceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        if (!isInRange(calendar)) {
            if (mRangeSelectListener != null) {
                mRangeSelectListener.onCalendarSelectOutOfRange(calendar);
            } else if (mSelectListener != null) {
                mSelectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        showMonth(calendar.getYear(), calendar.getMonth());
        Calendar day = newCalendar(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        if (mRangeSelectListener != null) {
            boolean isEnd = mRangeStart != null && mRangeEnd == null && day.compareTo(mRangeStart) > 0;
            if (isEnd) {
                mRangeEnd = day;
            } else {
                mRangeStart = day;
                mRangeEnd = null;
            }
            refreshItems();
            mRangeSelectListener.onCalendarRangeSelect(day, isEnd);
        } else {
            mSelected = day;
            refreshItems();
            if (mSelectListener != null) {
                mSelectListener.onCalendarSelect(day, true);
            }
        }
    }

    private void showMonth(int year, int month) {
        if (year == mShowYear && month == mShowMonth) {
            return;
        }
        mShowYear = year;
        mShowMonth = month;
        refreshItems();
        if (mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(year, month);
        }
    }

    /** Rebuilds the 42 days of the shown month page and the week row. */
    private void refreshItems() {
        GregorianCalendar date = new GregorianCalendar(mShowYear, mShowMonth - 1, 1);
        date.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - date.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> monthItems = new ArrayList<>();
        for (int index = 0; index < 42; index++) {
            monthItems.add(newCalendar(date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH) + 1,
                    date.get(java.util.Calendar.DAY_OF_MONTH)));
            date.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        mMonthView.setItems(monthItems);
        if (mWeekView != null) {
            Calendar focus = mSelected != null && mSelected.getYear() == mShowYear && mSelected.getMonth() == mShowMonth
                    ? mSelected : newCalendar(mShowYear, mShowMonth, 1);
            int start = monthItems.indexOf(focus) / 7 * 7;
            mWeekView.setItems(new ArrayList<>(monthItems.subList(start, start + 7)));
        }
    }

    /** A day with its flags for the shown month and today, and its scheme if one is set. */
    private Calendar newCalendar(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setCurrentMonth(year == mShowYear && month == mShowMonth);
        calendar.setCurrentDay(year == mCurYear && month == mCurMonth && day == mCurDay);
        Calendar scheme = mSchemeDates.get(calendar.toString());
        if (scheme != null) {
            calendar.setScheme(scheme.getScheme());
            calendar.setSchemeColor(scheme.getSchemeColor());
        }
        return calendar;
    }

    private static int monthIndex(int year, int month) {
        return year * 12 + month - 1;
    }
}
