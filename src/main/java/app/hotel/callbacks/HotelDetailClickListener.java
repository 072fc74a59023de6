/*
 * Opens the hotel detail screen for one list item. It passes the hotel id and the activity's stay
 * dates, and waits for a result with request code 0.
 */
package app.hotel.callbacks;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;

import com.solraro.demo.hotel.HotelActivity;
import com.solraro.demo.hotel.JiudianXiangqingActivity;

public class HotelDetailClickListener implements View.OnClickListener {

    public final HotelActivity.HotelAdapter owner;
    public final BankCard item;

    public HotelDetailClickListener(HotelActivity.HotelAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Intent detailIntent = new Intent(owner.activity, JiudianXiangqingActivity.class);
        detailIntent.putExtra("id", item.id);
        // The dates come from the activity at click time, so any date change made before the tap
        // is included.
        detailIntent.putExtra("startTime", owner.activity.startDate);
        detailIntent.putExtra("endTime", owner.activity.endDate);
        owner.activity.startActivityForResult(detailIntent, 0);
    }
}
