/*
 * Copies the chosen room's name, prices and id onto the detail activity, then starts the login
 * check.
 */
package app.hotel.callbacks;

import android.view.View;

import app.entity.BankCard;

import com.solraro.demo.hotel.JiudianXiangqingActivity;

public class RoomSelectClickListener implements View.OnClickListener {

    public final JiudianXiangqingActivity.RoomTypeAdapter owner;
    public final BankCard item;

    public RoomSelectClickListener(JiudianXiangqingActivity.RoomTypeAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // The item's bank-named fields hold the values copied into the hotel name and the three
        // price fields.
        owner.activity.hotelName = item.bankName;
        owner.activity.nowPrice = item.bankNumberDate;
        owner.activity.markedPrice = item.bankType;
        owner.activity.reducePrice = item.bankDate;
        owner.activity.roomtypeId = item.id;
        // Called last so the login check sees the room data set just above.
        owner.activity.checkLogin();
    }
}
