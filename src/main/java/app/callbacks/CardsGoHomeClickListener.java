/*
 * Leaves the coupon list for the home screen: it starts HomeActivity, sets mainTab on the
 * MyApplication object to 2 and finishes the current activity.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.solraro.demo.HomeActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.mine.CardsActivity;

public class CardsGoHomeClickListener implements View.OnClickListener {
    public final CardsActivity.CouponAdapter owner;

    public CardsGoHomeClickListener(final CardsActivity.CouponAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, HomeActivity.class);
        owner.activity.startActivity(intent);
        MyApplication app = (MyApplication)owner.activity.getApplication();
        // mainTab lives on the Application object shared by all activities in the process, so the
        // value outlives this activity's finish.
        app.mainTab = 2;
        owner.activity.finish();
    }
}
