package app.home;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.home.HomeSousuo2Activity;
import com.solraro.demo.home.MeishiXiangqingActivity;
import com.solraro.demo.hotel.HotelXiangqingActivity;

public class SearchResultClickListener implements View.OnClickListener {
  public final HomeSousuo2Activity.ShopAdapter holder;
  public final BankCard card;

  @Override
  public void onClick(View v) {
    Intent intent = null;
    // Same routing as the home list: id "1" goes to hotel detail and other ids to food detail,
    // with the seller id taken from dayLimit. No dates are passed here.
    if (card.id.equals("1")) {
      intent = new Intent(holder.activity, HotelXiangqingActivity.class);
      intent.putExtra("sellerId", card.dayLimit);
    } else {
      intent = new Intent(holder.activity, MeishiXiangqingActivity.class);
      intent.putExtra("sellerId", card.dayLimit);
    }
    holder.activity.startActivityForResult(intent, 0);
  }

  public SearchResultClickListener(HomeSousuo2Activity.ShopAdapter holder, BankCard card) {
    this.holder = holder;
    this.card = card;
  }
}
