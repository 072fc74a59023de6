/*
 * Click listener with an empty onClick; the room type adapter given to the constructor is not
 * kept.
 */
package app.hotel.callbacks;

import android.view.View;

import com.solraro.demo.hotel.JiudianXiangqingActivity;

public class PlaceholderClickListener implements View.OnClickListener {

    public PlaceholderClickListener(JiudianXiangqingActivity.RoomTypeAdapter owner) {
    }

    @Override
    public void onClick(View v) {
    }
}
