/*
 * Handles a tap on an alternate room type tab. It sets the room type, reloads the room detail and
 * turns the booking button on or off by the item's status. It then marks the order as the
 * alternate kind.
 */
package app.hotel.callbacks;

import android.view.View;

import app.entity.BankCard;

import com.solraro.demo.R;
import com.solraro.demo.hotel.HotelXiangqingActivity;

public class ReservationTabClickListener implements View.OnClickListener {

    public final HotelXiangqingActivity.AltRoomTypeAdapter owner;
    public final BankCard item;

    public ReservationTabClickListener(HotelXiangqingActivity.AltRoomTypeAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Set before loadRoomDetail so the reload fetches the tapped room type.
        owner.activity.roomtypeId = item.roomtypeId;
        owner.activity.loadRoomDetail();
        // Status "0" disables booking and greys the button; any other value enables it with the
        // blue background.
        if (item.status.equals("0")) {
            owner.activity.bookTextView.setEnabled(false);
            owner.activity.bookTextView.setBackgroundColor(owner.activity.getResources().getColor(R.color.colorBlack10));
        } else {
            owner.activity.bookTextView.setEnabled(true);
            owner.activity.bookTextView.setBackgroundColor(owner.activity.getResources().getColor(R.color.colorBlue));
        }
        // true marks the choice as coming from the alternate room type list.
        owner.activity.useAltOrder = true;
    }
}
