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
        if (position < owner.activity.options.size() - 1) {
            owner.activity.selectedIndex = position;
            owner.activity.dropdownText.setText(owner.activity.options.get(owner.activity.selectedIndex));
            owner.activity.dropdownList.setVisibility(View.INVISIBLE);
            // Rotating 180→360 returns the arrow to its resting orientation.
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(owner.activity.arrowIcon, "rotation", 180, 360);
            anim1.setDuration(200);
            anim1.start();

            // The list is reset and page and loading are set before loadCoupons, so the fetch
            // starts at page 1 with the new value.
            owner.activity.couponList.itemHelper.reset();
            // optionValues must run parallel to options, with the same index for the same entry.
            owner.activity.selectedValue = owner.activity.optionValues.get(owner.activity.selectedIndex);
            owner.activity.page = 1;
            owner.activity.loading = false;
            owner.activity.loadCoupons();
        } else {
            owner.activity.dropdownList.setVisibility(View.INVISIBLE);
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(owner.activity.arrowIcon, "rotation", 180, 360);
            anim1.setDuration(200);
            anim1.start();
        }
    }
}
