package com.solraro.demo;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.haibin.calendarview.MonthView;

import d.f.a.b_2;

//// 视图自定制部分
public class SimpleMonthView extends MonthView
{

    /**
     * Integer math divides before doubling: with q=100 and p=85 the minimum is 85, 85/5=17, times
     * 2 gives 34.
     */
    public int circleRadius;

    public SimpleMonthView(Context context)
    {
        super(context);
        // 选中的背景圆开启
        setLayerType(View.LAYER_TYPE_SOFTWARE, i);
        // The blur only draws on the software layer set above; SOLID keeps the circle opaque and
        // adds a 25 px soft edge outside it.
        BlurMaskFilter filter = new BlurMaskFilter(25, BlurMaskFilter.Blur.SOLID);
        i.setMaskFilter(filter);
    }

    @Override
    public void h()
    {
        // 设置圆形的半径
        circleRadius = Math.min(q, p) / 5 * 2;
        // 设置画笔的样式是，实心
        h.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean a(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme)
    {
        // The centre is x and y shifted by half of q and half of p.
        int cx = x + q / 2;
        int cy = y + p / 2;
        canvas.drawCircle(cx, cy, circleRadius, i);
        return false;
    }

    @Override
    public void a(Canvas canvas, b_2 calendar, int x, int y)
    {
        int cx = x + q / 2;
        int cy = y + p / 2;
        canvas.drawCircle(cx, cy, circleRadius, h);

    }

    @Override
    public void b(int x, int y)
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
    public void a(Canvas canvas, b_2 calendar, int x, int y, boolean hasScheme, boolean isSelected)
    {
        // The text baseline is y plus r, on the same horizontal centre as the circles.
        float cy = y + r;
        int cx = x + q / 2;
        boolean isLog = a(calendar);
        // isInRange is true when c(calendar) is false.
        boolean isInRange = !c(calendar);
        // Selected wins, then scheme. For other days, calendar.e always uses l; otherwise j or b
        // is used only when d_4, a(calendar) and isInRange all hold, else c_4.
        if(isSelected)
        {
            canvas.drawText(String.valueOf(calendar.c), cx, cy, k);
        }
        else if(hasScheme)
        {
            if(!calendar.e)
            {
                if(calendar.d_4 && isLog && isInRange)
                {
                    canvas.drawText(String.valueOf(calendar.c), cx, cy, j);
                }
                else
                {
                    canvas.drawText(String.valueOf(calendar.c), cx, cy, c_4);
                }
            }
            else
            {
                canvas.drawText(String.valueOf(calendar.c), cx, cy, l);
            }
        }
        else
        {
            if(!calendar.e)
            {
                if(calendar.d_4 && isLog && isInRange)
                {
                    canvas.drawText(String.valueOf(calendar.c), cx, cy, b);
                }
                else
                {
                    canvas.drawText(String.valueOf(calendar.c), cx, cy, c_4);
                }
            }
            else
            {
                canvas.drawText(String.valueOf(calendar.c), cx, cy, l);
            }
        }
    }

}
