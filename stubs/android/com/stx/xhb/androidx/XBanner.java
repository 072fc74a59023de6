// Stand-in for XBanner (com.stx.xhb.androidx): a FrameLayout holding one page view per banner item.
// Pages are an ImageView each, or a view inflated from the given layout; the adapter's loadBanner
// fills every page. One page shows at a time; auto play moves to the next page on a timer.
package com.stx.xhb.androidx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.stx.xhb.androidx.entity.SimpleBannerInfo;
import com.stx.xhb.androidx.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which pages through a swipeable ViewPager and calls loadBanner as each page
 * view is created, this stub cannot be swiped. It builds every page up front and calls loadBanner
 * once per page whenever the data or the adapter is set.
 */
public class XBanner extends FrameLayout {

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private static final int AUTO_PLAY_TIME = 5000;

    private final List<Object> mModels = new ArrayList<>();
    private final List<View> mPages = new ArrayList<>();
    private XBannerAdapter mAdapter;
    private int mCurrentItem;
    private int mPageChangeDuration = 800;
    private Transformer mTransformer = Transformer.Default;
    private boolean mAutoPlay;

    private final Runnable mAutoSwitchTask = new Runnable() {
        @Override
        public void run() {
            if (mPages.size() > 1) {
                showItem((mCurrentItem + 1) % mPages.size());
                postDelayed(this, AUTO_PLAY_TIME);
            }
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Each page is inflated from layoutResId. */
    public void setBannerData(int layoutResId, List<? extends SimpleBannerInfo> models) {
        setPages(layoutResId, models);
    }

    /** Each page is an ImageView. Tips (page captions) are not shown by this stand-in. */
    public void setData(List<?> models, List<String> tips) {
        setPages(0, models);
    }

    private void setPages(int layoutResId, List<?> models) {
        removeAllViews();
        mPages.clear();
        mModels.clear();
        if (models != null) {
            mModels.addAll(models);
        }
        for (int position = 0; position < mModels.size(); position++) {
            View page;
            if (layoutResId != 0) {
                page = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
            } else {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page = imageView;
            }
            mPages.add(page);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mCurrentItem = 0;
        showItem(0);
        loadPages();
        if (mAutoPlay) {
            startAutoPlay();
        }
    }

    public void loadImage(XBannerAdapter adapter) {
        mAdapter = adapter;
        loadPages();
    }

    public void setmAdapter(XBannerAdapter adapter) {
        loadImage(adapter);
    }

    private void loadPages() {
        if (mAdapter == null) {
            return;
        }
        for (int position = 0; position < mPages.size(); position++) {
            mAdapter.loadBanner(this, mModels.get(position), mPages.get(position), position);
        }
    }

    private void showItem(int position) {
        for (int index = 0; index < mPages.size(); index++) {
            mPages.get(index).setVisibility(index == position ? VISIBLE : INVISIBLE);
        }
        if (position != mCurrentItem && position < mPages.size()) {
            View page = mPages.get(position);
            page.setAlpha(0f);
            page.animate().alpha(1f).setDuration(mPageChangeDuration);
        }
        mCurrentItem = position;
    }

    /** Duration of the switch between two pages, in milliseconds. */
    public void setPageChangeDuration(int duration) {
        mPageChangeDuration = duration;
    }

    /** Only Transformer.Default exists here: the page is swapped with a fade. */
    public void setPageTransformer(Transformer transformer) {
        mTransformer = transformer;
    }

    public void startAutoPlay() {
        mAutoPlay = true;
        removeCallbacks(mAutoSwitchTask);
        if (mPages.size() > 1) {
            postDelayed(mAutoSwitchTask, AUTO_PLAY_TIME);
        }
    }

    public void stopAutoPlay() {
        mAutoPlay = false;
        removeCallbacks(mAutoSwitchTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoPlay) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoSwitchTask);
        super.onDetachedFromWindow();
    }
}
