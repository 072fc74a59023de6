/*
 * Clamps a review's text to three lines and shows the expand control, but only when the laid-out
 * text is longer than three lines.
 */
package app.hotel.callbacks;

import android.view.View;

import com.solraro.demo.hotel.JiudianPingjiaActivity;

public class CommentCollapseRunnable implements Runnable {

    public final JiudianPingjiaActivity.ReviewAdapter.ReviewHolder holder;

    public CommentCollapseRunnable(JiudianPingjiaActivity.ReviewAdapter owner, JiudianPingjiaActivity.ReviewAdapter.ReviewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // getLineCount is 0 until the TextView has a layout, so this check only works after
        // layout. Text of three lines or fewer is left untouched.
        if (holder.contentText.getLineCount() > 3) {
            holder.contentText.setMaxLines(3);
            holder.expandLayout.setVisibility(View.VISIBLE);
        }
    }
}
