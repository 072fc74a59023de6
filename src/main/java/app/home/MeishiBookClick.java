/*
 * Opens the booking screen for one tapped food item, passing the item's id as goodsId and the
 * owning activity's sellerId as extras.
 */
package app.home;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.home.MeishiXiangqingActivity;
import com.solraro.demo.home.MeishiYudingActivity;

public class MeishiBookClick implements View.OnClickListener {
    public final MeishiXiangqingActivity.FoodAdapter owner;
    public final BankCard item;

    public MeishiBookClick(MeishiXiangqingActivity.FoodAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.activity, MeishiYudingActivity.class);
        intent.putExtra("goodsId", item.id);
        intent.putExtra("sellerId", owner.activity.sellerId);
        // Started for a result with request code 1, so the result returns to the owning activity's
        // onActivityResult under that code.
        owner.activity.startActivityForResult(intent, 1);
    }
}
