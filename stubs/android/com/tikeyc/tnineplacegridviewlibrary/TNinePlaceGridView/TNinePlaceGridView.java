// Stand-in for TNinePlaceGridView (com.tikeyc.tnineplacegridviewlibrary): a three-column GridView of
// square images, at most nine, loaded from the given urls with Glide. It grows to show every row,
// so it can sit inside a scrolling parent or a list item.
package com.tikeyc.tnineplacegridviewlibrary.TNinePlaceGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class TNinePlaceGridView extends GridView {

    private static final int MAX_IMAGES = 9;

    private final List<Object> mImageNames = new ArrayList<>();

    public TNinePlaceGridView(Context context) {
        this(context, null);
    }

    public TNinePlaceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
        setAdapter(new ImageAdapter());
    }

    /** Image urls; only the first nine are shown. */
    public void setImageNames(List<Object> imageNames) {
        mImageNames.clear();
        if (imageNames != null) {
            mImageNames.addAll(imageNames.subList(0, Math.min(MAX_IMAGES, imageNames.size())));
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImageNames.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new SquareImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(imageView).load(mImageNames.get(position)).into(imageView);
            return imageView;
        }
    }

    /** An image as tall as it is wide. */
    private static class SquareImageView extends ImageView {

        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
