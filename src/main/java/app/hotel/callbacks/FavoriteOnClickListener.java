/*
 * Same as the regular room pick, but for the alternate room type list: it copies the room's name
 * and prices, sets useAltOrder to true and starts the login check and user load.
 */
package app.hotel.callbacks;

import android.view.View;

import app.entity.BankCard;

import com.solraro.demo.hotel.HotelXiangqingActivity;

public class FavoriteOnClickListener implements View.OnClickListener {

    public final HotelXiangqingActivity.AltRoomTypeAdapter owner;
    public final BankCard item;

    public FavoriteOnClickListener(HotelXiangqingActivity.AltRoomTypeAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // All fields must be set before checkLoginAndLoadUser runs, because that call works from
        // them.
        owner.activity.roomName = item.name;
        owner.activity.nowPrice = item.nowPrice;
        owner.activity.roomMarkedPrice = item.markedPrice;
        owner.activity.roomReducePrice = item.reducePrice;
        owner.activity.roomtypeId = item.roomtypeId;
        owner.activity.useAltOrder = true;
        owner.activity.checkLoginAndLoadUser();
    }
}
