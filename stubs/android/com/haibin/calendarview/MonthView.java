// Stand-in for CalendarView (com.haibin.calendarview): base of a month page, six rows of seven days
// starting on Sunday. Subclasses draw the selection, the scheme and the day text of each cell.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends BaseView {

    private static final int ROWS = 6;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 56;

    public MonthView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        int height = ROWS * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) {
            return;
        }
        setItemSize((getWidth() - getPaddingLeft() - getPaddingRight()) / 7,
                (getHeight() - getPaddingTop() - getPaddingBottom()) / ROWS);
        onPreviewHook();
        for (int index = 0; index < mItems.size() && index < ROWS * 7; index++) {
            int x = getPaddingLeft() + index % 7 * mItemWidth;
            int y = getPaddingTop() + index / 7 * mItemHeight;
            onLoopStart(x, y);
            Calendar calendar = mItems.get(index);
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = isSelected(calendar);
            // onDrawSelected returns true when the scheme should still be drawn over the selection.
            boolean drawScheme = hasScheme;
            if (isSelected) {
                drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme) && hasScheme;
            }
            if (drawScheme) {
                prepareSchemePaint(calendar);
                onDrawScheme(canvas, calendar, x, y);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    Calendar getCalendarAt(float x, float y) {
        if (mItemWidth <= 0 || mItemHeight <= 0 || x < getPaddingLeft() || y < getPaddingTop()) {
            return null;
        }
        int column = (int) ((x - getPaddingLeft()) / mItemWidth);
        int row = (int) ((y - getPaddingTop()) / mItemHeight);
        int index = row * 7 + column;
        if (column >= 7 || row >= ROWS || index >= mItems.size()) {
            return null;
        }
        return mItems.get(index);
    }

    /** Called at the start of each cell. */
    protected void onLoopStart(int x, int y) {
    }

    /** Draws the selection; returns true when the scheme should be drawn on top of it. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
