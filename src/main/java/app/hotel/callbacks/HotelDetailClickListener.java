package app.hotel.callbacks;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;

import com.solraro.demo.hotel.HotelActivity;
import com.solraro.demo.hotel.HotelXiangqingActivity;

/**
 * Opens the hotel detail screen for one row.
 */
public class HotelDetailClickListener implements View.OnClickListener {

    public final HotelActivity.HotelAdapter owner;
    public final BankCard item;

    public HotelDetailClickListener(HotelActivity.HotelAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Request code is 0. startTime and endTime are read from the activity when clicked, not
        // when the row was bound.
        Intent detailIntent = new Intent(owner.activity, HotelXiangqingActivity.class);
        detailIntent.putExtra("sellerId", item.markedPrice);
        detailIntent.putExtra("startTime", owner.activity.startTime);
        detailIntent.putExtra("endTime", owner.activity.endTime);
        owner.activity.startActivityForResult(detailIntent, 0);
    }
}
