/*
 * Opens the reservation screen for one dining item. It passes the item's status as goodsId plus
 * the activity's sellerId, and waits for a result with request code 1.
 */
package app.hotel.callbacks;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;

import com.solraro.demo.home.MeishiYudingActivity;
import com.solraro.demo.hotel.HotelXiangqingActivity;

public class BookingClickListener implements View.OnClickListener {

    public final HotelXiangqingActivity.DiningAdapter owner;
    public final BankCard item;

    public BookingClickListener(HotelXiangqingActivity.DiningAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Go to reservation activity
        Intent reservationIntent = new Intent(owner.activity, MeishiYudingActivity.class);
        // The item's status field is what gets sent as goodsId.
        reservationIntent.putExtra("goodsId", item.status);
        reservationIntent.putExtra("sellerId", owner.activity.sellerId);
        // Request code 1 lets the activity tell this reply apart in onActivityResult.
        owner.activity.startActivityForResult(reservationIntent, 1);
    }
}
