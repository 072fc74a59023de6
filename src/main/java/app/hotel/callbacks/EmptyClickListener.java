/*
 * Click listener whose click does nothing; the room type adapter given to the constructor is not
 * kept.
 */
package app.hotel.callbacks;

import android.view.View;

import com.solraro.demo.hotel.JiudianXiangqingActivity;

public class EmptyClickListener implements View.OnClickListener {

    public EmptyClickListener(JiudianXiangqingActivity.RoomTypeAdapter owner) {
    }

    @Override
    public void onClick(View v) {
    }
}
