/*
 * Handles a tap on one hot-city entry. It sends that entry's region id and short name back to the
 * caller as the activity result, then closes the picker.
 */
package app.hotel.callbacks;

import android.content.Intent;
import android.view.View;

import com.solraro.demo.hotel.DingweiActivity;

public class AreaPickClickListener implements View.OnClickListener {

    public final DingweiActivity.HotCityAdapter owner;
    public final int index;

    public AreaPickClickListener(DingweiActivity.HotCityAdapter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        Intent resultIntent = new Intent();
        // The index must be valid in both rIds and rShortNames, because both lists are read at the
        // same position.
        resultIntent.putExtra("regionId", owner.activity.rIds.get(index));
        resultIntent.putExtra("shortName", owner.activity.rShortNames.get(index));
        owner.activity.setResult(1, resultIntent);
        owner.activity.finish();
    }
}
