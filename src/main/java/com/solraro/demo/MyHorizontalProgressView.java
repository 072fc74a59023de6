package com.solraro.demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar (PurchaseDetailsActivity: share of the product already sold). The
 * progress is a percentage from 0 to 100; the filled part is drawn over a grey track.
 */
public class MyHorizontalProgressView extends View {
    public int progress;
    public final Paint trackPaint = new Paint();
    public final Paint progressPaint = new Paint();

    public MyHorizontalProgressView(Context context) {
        this(context, null);
    }

    public MyHorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.RED);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
    }
}
