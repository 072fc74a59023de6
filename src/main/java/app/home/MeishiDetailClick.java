/*
 * Opens the seller detail screen for a tapped list item, handing over only the item's sellerId.
 */
package app.home;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.home.MeishiActivity;
import com.solraro.demo.home.MeishiXiangqingActivity;

public class MeishiDetailClick implements View.OnClickListener {
    public final MeishiActivity.ItemAdapter owner;
    public final BankCard item;

    public MeishiDetailClick(MeishiActivity.ItemAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.activity, MeishiXiangqingActivity.class);
        intent.putExtra("sellerId", item.sellerId);
        // Plain startActivity, so nothing is returned to the list screen when the detail screen
        // closes, unlike the booking click that asks for a result.
        owner.activity.startActivity(intent);
    }
}
