/*
 * Handles a tap on one search match. It returns that match's region id and name as the activity
 * result, then finishes the picker.
 */
package app.hotel.callbacks;

import android.content.Intent;
import android.view.View;

import com.solraro.demo.hotel.DingweiActivity;

public class ProvincePickClickListener implements View.OnClickListener {

    public final DingweiActivity.MatchAdapter owner;
    public final int index;

    public ProvincePickClickListener(DingweiActivity.MatchAdapter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        Intent resultIntent = new Intent();
        // The index must be valid in both matchIds and matchNames, which are read at the same
        // position.
        resultIntent.putExtra("regionId", owner.activity.matchIds.get(index));
        resultIntent.putExtra("shortName", owner.activity.matchNames.get(index));
        owner.activity.setResult(1, resultIntent);
        owner.activity.finish();
    }
}
