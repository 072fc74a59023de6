/*
 * Handles a tap on a room type row. It sets roomtypeId from the item's id, reloads the room detail
 * and enables the book button unless the item's bankCode is "0".
 */
package app.hotel.callbacks;

import android.view.View;

import app.entity.BankCard;

import com.solraro.demo.hotel.JiudianXiangqingActivity;

public class RoomAvailabilityClickListener implements View.OnClickListener {

    public final JiudianXiangqingActivity.RoomTypeAdapter owner;
    public final BankCard item;

    public RoomAvailabilityClickListener(JiudianXiangqingActivity.RoomTypeAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Assigned before loadRoomDetail so the reload uses this room type.
        owner.activity.roomtypeId = item.id;
        owner.activity.loadRoomDetail();
        // Only the enabled state changes here; the button's colour is left as it is.
        if (item.bankCode.equals("0")) {
            owner.activity.bookText.setEnabled(false);
        } else {
            owner.activity.bookText.setEnabled(true);
        }
    }
}
