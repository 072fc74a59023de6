/*
 * Custom month grid for the haibin CalendarView library, which calls these hooks for each day cell
 * and passes the cell's top-left corner. onPreviewHook sets circleRadius and the fill style.
 * onDrawSelected and onDrawScheme then centre a circle of that radius in the cell. onDrawText
 * picks a text paint from selection, scheme, today, month and range state.
 */
package com.solraro.demo;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.haibin.calendarview.MonthView;

import com.haibin.calendarview.Calendar;

//// 视图自定制部分
public class SimpleMonthView extends MonthView
{

    /**
     * Shared radius for the selected and scheme circles; it holds the int default of zero until
     * onPreviewHook runs.
     */
    public int circleRadius;

    public SimpleMonthView(Context context)
    {
        super(context);
        // 选中的背景圆开启
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint);
        // BlurMaskFilter is not drawn under hardware acceleration, which is why the view is
        // switched to a software layer just above. The SOLID blur of radius 25 adds a soft halo
        // outside the selected circle and keeps its inside solid.
        BlurMaskFilter filter = new BlurMaskFilter(25, BlurMaskFilter.Blur.SOLID);
        mSelectedPaint.setMaskFilter(filter);
    }

    /**
     * Integer division runs first. For a 100 by 80 cell, 80 / 5 = 16 and 16 * 2 = 32, so the
     * circle spans 64 of the 80 pixels.
     */
    @Override
    public void onPreviewHook()
    {
        // 设置圆形的半径
        circleRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        // 设置画笔的样式是，实心
        mSchemePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme)
    {
        // x and y are the cell's top-left corner, so adding half the cell size gives its centre.
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        canvas.drawCircle(cx, cy, circleRadius, mSelectedPaint);
        return false;
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y)
    {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        canvas.drawCircle(cx, cy, circleRadius, mSchemePaint);

    }

    @Override
    public void onLoopStart(int x, int y)
    {

    }

    /**
     * @param canvas         绘制树所画布
     * @param calendar       日期对象
     * @param x              日历Card x起点坐标
     * @param y              日历Card y起点坐标
     * @param hasScheme      是否有事件标记
     * @param isSelected     是否已经被选中的
     */
    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected)
    {
        float cy = y + mTextBaseLine;
        int cx = x + mItemWidth / 2;
        // isLog holds isInRange(calendar) and the local isInRange holds the negated
        // onCalendarIntercept result. A day needs both, plus isCurrentMonth, to get the month or
        // scheme text paint.
        boolean isLog = isInRange(calendar);
        boolean isInRange = !onCalendarIntercept(calendar);
        if(isSelected)
        {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, mSelectTextPaint);
        }
        else if(hasScheme)
        {
            // Today always uses mCurDayTextPaint, whatever its month or range. Any other marked
            // day outside the current month, or failing either check, falls back to
            // mOtherMonthTextPaint; a marked day from the next month shown in this grid is one
            // example.
            if(!calendar.isCurrentDay())
            {
                if(calendar.isCurrentMonth() && isLog && isInRange)
                {
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, mSchemeTextPaint);
                }
                else
                {
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, mOtherMonthTextPaint);
                }
            }
            else
            {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, mCurDayTextPaint);
            }
        }
        else
        {
            if(!calendar.isCurrentDay())
            {
                if(calendar.isCurrentMonth() && isLog && isInRange)
                {
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, mCurMonthTextPaint);
                }
                else
                {
                    canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, mOtherMonthTextPaint);
                }
            }
            else
            {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, mCurDayTextPaint);
            }
        }
    }

}
