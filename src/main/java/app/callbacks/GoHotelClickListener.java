/*
 * Opens the hotel screen from the coupon list and then finishes the current activity, which
 * removes this list from the back stack.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.solraro.demo.hotel.HotelActivity;
import com.solraro.demo.mine.CardsActivity;

public class GoHotelClickListener implements View.OnClickListener {
    public final CardsActivity.CouponAdapter owner;

    public GoHotelClickListener(final CardsActivity.CouponAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, HotelActivity.class);
        owner.activity.startActivity(intent);
        owner.activity.finish();
    }
}
