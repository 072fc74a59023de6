/*
 * Handles a tap on a room type tab. It records the tapped room type on the detail activity,
 * reloads the room detail and turns the booking button on or off by the item's status. It also
 * marks the order as the non-alternate kind.
 */
package app.hotel.callbacks;

import android.view.View;

import app.entity.BankCard;

import com.solraro.demo.R;
import com.solraro.demo.hotel.HotelXiangqingActivity;

public class BookTabClickListener implements View.OnClickListener {

    public final HotelXiangqingActivity.RoomTypeAdapter owner;
    public final BankCard item;

    public BookTabClickListener(HotelXiangqingActivity.RoomTypeAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Set before loadRoomDetail so the reload uses the tapped room type.
        owner.activity.roomtypeId = item.roomtypeId;
        owner.activity.loadRoomDetail();
        // Status "0" disables booking and greys the button; any other status enables it with the
        // blue background.
        if (item.status.equals("0")) {
            owner.activity.bookTextView.setEnabled(false);
            owner.activity.bookTextView.setBackgroundColor(owner.activity.getResources().getColor(R.color.colorBlack10));
        } else {
            owner.activity.bookTextView.setEnabled(true);
            owner.activity.bookTextView.setBackgroundColor(owner.activity.getResources().getColor(R.color.colorBlue));
        }
        owner.activity.useAltOrder = false;
    }
}
