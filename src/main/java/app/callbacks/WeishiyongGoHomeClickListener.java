/*
 * Leaves WeishiyongCardsActivity for the home screen: it starts HomeActivity, sets mainTab on the
 * shared MyApplication object to 2 and finishes the current activity.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.solraro.demo.HomeActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.mine.WeishiyongCardsActivity;

public class WeishiyongGoHomeClickListener implements View.OnClickListener {
    public final WeishiyongCardsActivity.CardsAdapter owner;

    public WeishiyongGoHomeClickListener(final WeishiyongCardsActivity.CardsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, HomeActivity.class);
        owner.activity.startActivity(intent);
        // The cast requires the app's Application class to be MyApplication; any other class would
        // raise a ClassCastException here.
        MyApplication app = (MyApplication)owner.activity.getApplication();
        app.mainTab = 2;
        owner.activity.finish();
    }
}
