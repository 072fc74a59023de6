/*
 * Shows an image clipped to a rectangle with 20 px rounded corners. onLayout records the view's
 * size, and onDraw builds the clip path from it before the image draws. Below API 18 the view
 * switches to a software layer.
 */
package com.solraro.demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundView extends AppCompatImageView {
    public RoundView(Context context) {
        super(context, null, 0);
        // 圆角被裁剪部分透明，关闭硬件加速开启软件加速
        useSoftwareLayer();
        useSoftwareLayer();
        useSoftwareLayer();
    }

    public final void useSoftwareLayer() {
        // Below API 18 hardware acceleration does not support clipPath, so a software layer is
        // used there; from 18 on the layer type is left as it is.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    // 宽度和高度
    public float viewWidth;
    public float viewHeight;

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 圆角大小
        float radius = 20;
        // Clipping needs width of at least 20 and height above 20; a view 15 px tall draws
        // unclipped.
        if (viewWidth >= radius && viewHeight > radius) {
            // 绘制圆角路径
            Path path = new Path();
            path.moveTo(radius, 0);
            path.lineTo(viewWidth - radius, 0);
            // Each quadTo uses the corner point as its control, curving across 20 px of each edge;
            // on a 100 x 60 view the straight top edge runs from x = 20 to x = 80.
            path.quadTo(viewWidth, 0, viewWidth, radius);
            path.lineTo(viewWidth, viewHeight - radius);
            path.quadTo(viewWidth, viewHeight, viewWidth - radius, viewHeight);
            path.lineTo(radius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - radius);
            path.lineTo(0, radius);
            path.quadTo(0, 0, radius, 0);
            // 裁剪画布
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }
}
