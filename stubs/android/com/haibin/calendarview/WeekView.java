// Stand-in for CalendarView (com.haibin.calendarview): base of a one-week row of seven days starting
// on Sunday. Subclasses draw the selection, the scheme and the day text of each cell.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends BaseView {

    private static final int DEFAULT_ITEM_HEIGHT_DP = 56;

    public WeekView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) {
            return;
        }
        setItemSize((getWidth() - getPaddingLeft() - getPaddingRight()) / 7,
                getHeight() - getPaddingTop() - getPaddingBottom());
        onPreviewHook();
        for (int index = 0; index < mItems.size() && index < 7; index++) {
            int x = getPaddingLeft() + index * mItemWidth;
            Calendar calendar = mItems.get(index);
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = isSelected(calendar);
            // onDrawSelected returns true when the scheme should still be drawn over the selection.
            boolean drawScheme = hasScheme;
            if (isSelected) {
                drawScheme = onDrawSelected(canvas, calendar, x, hasScheme) && hasScheme;
            }
            if (drawScheme) {
                prepareSchemePaint(calendar);
                onDrawScheme(canvas, calendar, x);
            }
            onDrawText(canvas, calendar, x, hasScheme, isSelected);
        }
    }

    @Override
    Calendar getCalendarAt(float x, float y) {
        if (mItemWidth <= 0 || x < getPaddingLeft()) {
            return null;
        }
        int column = (int) ((x - getPaddingLeft()) / mItemWidth);
        if (column >= 7 || column >= mItems.size()) {
            return null;
        }
        return mItems.get(column);
    }

    /** Draws the selection; returns true when the scheme should be drawn on top of it. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
