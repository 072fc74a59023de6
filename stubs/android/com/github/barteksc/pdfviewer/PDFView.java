// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer): holds a loaded PDF's bytes, counts
// its pages and keeps the current page. No PDF renderer is available here, so each page is drawn as
// a blank sheet with its number, sized from the document's first MediaBox. One page shows at a
// time, so double-tap zoom, annotation rendering and page spacing have no effect.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final String TAG = "PDFView";
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    private byte[] mBytes;
    private int mPageCount;
    private int mCurrentPage;
    /** Height of a page divided by its width; A4 until a MediaBox says otherwise. */
    private float mPageRatio = 842f / 595f;
    private boolean mSwipeEnabled = true;
    private boolean mSwipeHorizontal;
    private float mDownX;
    private float mDownY;
    private final Paint mPagePaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPagePaint.setColor(0xFFFFFFFF);
        mTextPaint.setColor(0xFF999999);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setBackgroundColor(0xFFEEEEEE);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(null, bytes);
    }

    /** Options for a document; load() applies them. */
    public class Configurator {

        private final File file;
        private final byte[] bytes;
        private int defaultPage;
        private boolean enableSwipe = true;
        private boolean enableDoubletap = true;
        private boolean enableAnnotationRendering;
        private boolean swipeHorizontal;
        private int spacing;

        Configurator(File file, byte[] bytes) {
            this.file = file;
            this.bytes = bytes;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enableAnnotationRendering) {
            this.enableAnnotationRendering = enableAnnotationRendering;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /** Space between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /** Reads the document and shows its default page. */
        public void load() {
            byte[] data = bytes;
            if (file != null) {
                try {
                    data = Files.readAllBytes(file.toPath());
                } catch (IOException e) {
                    Log.e(TAG, "cannot read " + file, e);
                    data = null;
                }
            }
            mSwipeEnabled = enableSwipe;
            mSwipeHorizontal = swipeHorizontal;
            setDocument(data);
            jumpTo(defaultPage);
        }
    }

    private void setDocument(byte[] data) {
        mBytes = data;
        mPageCount = 0;
        if (data == null) {
            return;
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        Matcher pages = PAGE.matcher(text);
        while (pages.find()) {
            mPageCount++;
        }
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            float width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
            float height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
            if (width > 0 && height > 0) {
                mPageRatio = height / width;
            }
        }
    }

    public int getPageCount() {
        return mPageCount;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** Shows the page (0-based); may be called from any thread. */
    public void jumpTo(int page) {
        mCurrentPage = Math.max(0, Math.min(page, mPageCount - 1));
        postInvalidate();
    }

    /** Height of a page scaled to the view's width. */
    public float getOptimalPageHeight() {
        return getWidth() * mPageRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageCount == 0) {
            return;
        }
        float pageHeight = getOptimalPageHeight();
        canvas.drawRect(0, 0, getWidth(), pageHeight, mPagePaint);
        canvas.drawText((mCurrentPage + 1) + " / " + mPageCount, getWidth() / 2f, pageHeight / 2f, mTextPaint);
    }

    /** A swipe of a quarter of the view (sideways or up and down) turns the page. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (mSwipeEnabled) {
                    float moved = mSwipeHorizontal ? event.getX() - mDownX : event.getY() - mDownY;
                    float size = mSwipeHorizontal ? getWidth() : getHeight();
                    if (moved < -size / 4) {
                        jumpTo(mCurrentPage + 1);
                    } else if (moved > size / 4) {
                        jumpTo(mCurrentPage - 1);
                    }
                }
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
