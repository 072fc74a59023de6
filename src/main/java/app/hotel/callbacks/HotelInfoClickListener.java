/*
 * Opens the hotel detail screen from the fragment's hotel list. It passes the hotel's image, name,
 * location, phone, coordinates, id and thumbnail, plus the fragment's stay dates.
 */
package app.hotel.callbacks;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;

import com.solraro.demo.hotel.JiudianXiangqingActivity;

public class HotelInfoClickListener implements View.OnClickListener {

    public final HotelFragment.HotelAdapter owner;
    public final BankCard item;

    public HotelInfoClickListener(HotelFragment.HotelAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // The fragment's context is used because this adapter belongs to a fragment, not an
        // activity.
        Intent detailIntent = new Intent(owner.fragment.getContext(), JiudianXiangqingActivity.class);
        detailIntent.putExtra("image", item.image);
        detailIntent.putExtra("name", item.name);
        detailIntent.putExtra("location", item.location);
        detailIntent.putExtra("phone", item.phone);
        detailIntent.putExtra("longitude", item.longitude);
        detailIntent.putExtra("latitude", item.latitude);
        detailIntent.putExtra("id", item.id);
        detailIntent.putExtra("thumbImage", item.thumbImage);
        // The dates are read from the fragment when the tap happens.
        detailIntent.putExtra("startTime", owner.fragment.startDate);
        detailIntent.putExtra("endTime", owner.fragment.endDate);
        // Starting through the fragment sends the result to the fragment's onActivityResult, with
        // request code 1.
        owner.fragment.startActivityForResult(detailIntent, 1);
    }
}
