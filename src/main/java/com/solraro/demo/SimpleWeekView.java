/*
 * Single-row week version of the month view for the same calendar library. onPreviewHook sets
 * circleRadius, the two circle hooks centre it in each day cell, and onDrawText picks the text
 * paint. Scheme marks are drawn here as rings, because the scheme paint uses STROKE rather than
 * FILL.
 */
package com.solraro.demo;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.haibin.calendarview.WeekView;

import com.haibin.calendarview.Calendar;

//// 视图自定制部分
public class SimpleWeekView extends WeekView
{

    public int circleRadius;

    public SimpleWeekView(Context context)
    {
        super(context);

        // 选中的背景圆开启
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint);
        // Uses the same software layer and SOLID blur as the month view, so selected days look
        // alike in both views.
        BlurMaskFilter filter = new BlurMaskFilter(25, BlurMaskFilter.Blur.SOLID);
        mSelectedPaint.setMaskFilter(filter);
    }

    /**
     * The radius uses the same integer arithmetic as the month view: a 90 by 120 cell gives 90 / 5
     * * 2 = 36.
     */
    @Override
    public void onPreviewHook()
    {
        // 设置圆形的半径
        circleRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        // 设置画笔的样式是，空心
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme)
    {
        int cx = x + mItemWidth / 2;
        // Only x is passed for a week row, so the vertical centre is half the item height with no
        // row offset.
        int cy = mItemHeight / 2;
        canvas.drawCircle(cx, cy, circleRadius, mSelectedPaint);
        return false;
    }

    @Override
    public void onDrawScheme(Canvas canvas, Calendar calendar, int x)
    {
        int cx = x + mItemWidth / 2;
        int cy = mItemHeight / 2;
        canvas.drawCircle(cx, cy, circleRadius, mSchemePaint);

    }

    /**
     * @param canvas       绘制树所画布
     * @param calendar     日期对象
     * @param x            日历Card x起点坐标
     * @param hasScheme    是否有事件标记
     * @param isSelected   是否已经被选中的
     */
    @Override
    public void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected)
    {
        // There are no month or range checks here. Any day that is not today uses the scheme or
        // current-month paint, and today keeps mCurDayTextPaint even when it is marked.
        float cy = mTextBaseLine;
        int cx = x + mItemWidth / 2;
        if(isSelected)
        {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, mSelectTextPaint);
        }
        else if(hasScheme)
        {
            if(!calendar.isCurrentDay())
            {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, mSchemeTextPaint);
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
                canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, mCurMonthTextPaint);
            }
            else
            {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, mCurDayTextPaint);
            }
        }
    }

}
