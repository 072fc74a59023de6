/*
 * Leaves the cards screen for the home screen: a click starts HomeActivity from the adapter's
 * activity, sets the application's mainTab to 1 and finishes the current activity, so pressing
 * back does not return to it.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.solraro.demo.HomeActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.mine.WeishiyongCardsActivity;

public class HomeNavigateClickListener implements View.OnClickListener {
    public final WeishiyongCardsActivity.CardsAdapter navigator;

    public HomeNavigateClickListener(WeishiyongCardsActivity.CardsAdapter navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(navigator.activity, HomeActivity.class);
        navigator.activity.startActivity(intent);
        ((MyApplication) navigator.activity.getApplication()).mainTab = 1;
        navigator.activity.finish();
    }
}
