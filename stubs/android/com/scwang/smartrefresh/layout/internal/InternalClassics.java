// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): shared body of the classic
// header and footer, a small spinner next to a line of text.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The title text stays fixed in this stub. The library's classic header and footer change their
 * text and icon as the state moves through pulling, refreshing and finished.
 */
public abstract class InternalClassics<T extends InternalClassics<T>> extends LinearLayout {

    protected final ProgressBar mProgressView;
    protected final TextView mTitleText;

    public InternalClassics(Context context, CharSequence title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        mProgressView = new ProgressBar(context);
        mProgressView.setIndeterminate(true);
        addView(mProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitleText = new TextView(context);
        mTitleText.setText(title);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = pad;
        addView(mTitleText, textParams);
    }

    /** Size of the spinner, in dp. */
    @SuppressWarnings("unchecked")
    public T setDrawableSize(float size) {
        int px = (int) (size * getResources().getDisplayMetrics().density);
        LayoutParams params = (LayoutParams) mProgressView.getLayoutParams();
        params.width = px;
        params.height = px;
        mProgressView.setLayoutParams(params);
        return (T) this;
    }

    public View getView() {
        return this;
    }

    /** First colour is the background, second the text colour. */
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            mTitleText.setTextColor(colors[1]);
        }
    }
}
