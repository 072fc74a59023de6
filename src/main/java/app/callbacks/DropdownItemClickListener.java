package app.callbacks;

import android.animation.ObjectAnimator;
import android.view.View;

import com.solraro.demo.mine.DaijinquanMingxiActivity;

/**
 * Handles a tap on one row of the coupon filter dropdown.
 */
public class DropdownItemClickListener implements View.OnClickListener {
    public final DaijinquanMingxiActivity.CouponDropdownAdapter owner;
    public final int position;

    public DropdownItemClickListener(final DaijinquanMingxiActivity.CouponDropdownAdapter owner, final int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The last option only closes the list and keeps the current filter. Every other index
        // applies a new filter.
        if (position < owner.activity.typeNames.size() - 1) {
            owner.activity.clicked = position;
            owner.activity.tv_quanbu.setText(owner.activity.typeNames.get(owner.activity.clicked));
            owner.activity.cl_content.setVisibility(View.INVISIBLE);
            // Rotating 180→360 returns the arrow to its resting orientation.
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(owner.activity.iv_sanjiao, "rotation", 180, 360);
            anim1.setDuration(200);
            anim1.start();

            // The dropdown is redrawn and page and hasNextPage are set before loadRecords, so the fetch
            // starts at page 1 with the new value.
            owner.notifyDataSetChanged();
            // types must run parallel to typeNames, with the same index for the same entry.
            owner.activity.type = owner.activity.types.get(owner.activity.clicked);
            owner.activity.page = 1;
            owner.activity.hasNextPage = false;
            owner.activity.loadRecords();
        } else {
            owner.activity.cl_content.setVisibility(View.INVISIBLE);
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(owner.activity.iv_sanjiao, "rotation", 180, 360);
            anim1.setDuration(200);
            anim1.start();
        }
    }
}
