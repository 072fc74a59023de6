/*
 * Toggles a review between collapsed and full text. The current state is read from the label text
 * itself, and the arrow icon is rotated to match.
 */
package app.hotel.callbacks;

import android.animation.ObjectAnimator;
import android.view.View;

import com.solraro.demo.hotel.JiudianPingjiaActivity;

public class CommentToggleClickListener implements View.OnClickListener {

    public final JiudianPingjiaActivity.ReviewAdapter.ReviewHolder holder;

    public CommentToggleClickListener(JiudianPingjiaActivity.ReviewAdapter owner, JiudianPingjiaActivity.ReviewAdapter.ReviewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The label text is the only state: it decides whether this click expands or collapses.
        if (holder.expandText.getText().equals("展开")) {
            holder.expandText.setText("收起");
            // Expanding turns the icon from 0 to 180 degrees over 200 ms.
            ObjectAnimator.ofFloat(holder.expandIcon, "rotation", 0.0f, 180.0f).setDuration(200L).start();
            holder.contentText.setMaxLines(Integer.MAX_VALUE);
        } else {
            holder.expandText.setText("展开");
            // Collapsing continues from 180 to 360 degrees, which looks the same as 0, so the next
            // expand from 0 shows no jump.
            ObjectAnimator.ofFloat(holder.expandIcon, "rotation", 180.0f, 360.0f).setDuration(200L).start();
            holder.contentText.setMaxLines(3);
        }
    }
}
