// Stand-in for WheelPicker (com.itheima.wheelpicker): a vertical wheel of text items. The selected
// item sits in the middle row; dragging the wheel, or tapping a row above or below the middle,
// selects another item and reports it to the OnItemSelectedListener.
package com.itheima.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ITEM_COUNT = 7;

    private List<?> mData = new ArrayList<>();
    private int mSelectedPosition;
    private OnItemSelectedListener mListener;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mItemHeight;
    private final int mTouchSlop;
    private float mDownY;
    private float mDragOffset;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(textSize);
        mLinePaint.setColor(0xFFDDDDDD);
        mItemHeight = (int) (textSize * 2.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(List<?> data) {
        mData = data;
        if (mSelectedPosition >= data.size()) {
            mSelectedPosition = Math.max(0, data.size() - 1);
        }
        requestLayout();
        invalidate();
    }

    /** Moves the wheel to the item without reporting it. */
    public void setSelectedItemPosition(int position) {
        mSelectedPosition = Math.max(0, Math.min(position, mData.size() - 1));
        invalidate();
    }

    public int getCurrentItemPosition() {
        return mSelectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : mData) {
            textWidth = Math.max(textWidth, mTextPaint.measureText(String.valueOf(item)));
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
        int height = VISIBLE_ITEM_COUNT * mItemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float baseLine = -(metrics.ascent + metrics.descent) / 2f;
        int half = VISIBLE_ITEM_COUNT / 2 + 1;
        int shift = Math.round(mDragOffset / mItemHeight);
        for (int row = -half - Math.abs(shift); row <= half + Math.abs(shift); row++) {
            int position = mSelectedPosition + row;
            if (position < 0 || position >= mData.size()) {
                continue;
            }
            float y = centerY + row * mItemHeight + mDragOffset;
            float distance = Math.abs(y - centerY) / mItemHeight;
            if (distance > half) {
                continue;
            }
            mTextPaint.setColor(distance < 0.5f ? 0xFF333333 : 0xFF999999);
            mTextPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance / half)));
            canvas.drawText(String.valueOf(mData.get(position)), centerX, y + baseLine, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragOffset = event.getY() - mDownY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                float moved = event.getY() - mDownY;
                int steps;
                if (Math.abs(moved) < mTouchSlop) {
                    steps = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                } else {
                    // This stub does not fling: a release only moves the wheel by the distance
                    // dragged, rounded to whole rows, so a 3.4-row drag upward selects 3 items
                    // later. The library's WheelPicker also keeps scrolling after a fast release,
                    // based on the release speed.
                    steps = -Math.round(moved / mItemHeight);
                }
                mDragOffset = 0;
                selectPosition(mSelectedPosition + steps);
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void selectPosition(int position) {
        int target = Math.max(0, Math.min(position, mData.size() - 1));
        invalidate();
        if (target == mSelectedPosition || mData.isEmpty()) {
            return;
        }
        mSelectedPosition = target;
        if (mListener != null) {
            mListener.onItemSelected(this, mData.get(target), target);
        }
    }
}
