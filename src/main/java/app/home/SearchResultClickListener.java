package app.home;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.home.HomeSousuo2Activity;
import com.solraro.demo.home.MeishiXiangqingActivity;
import com.solraro.demo.hotel.JiudianXiangqingActivity;

public class SearchResultClickListener implements View.OnClickListener {
  public final HomeSousuo2Activity.ShopAdapter holder;
  public final BankCard card;

  @Override
  public void onClick(View v) {
    Intent intent = null;
    // Same routing as the home list: category "1" goes to hotel detail and other categories to
    // food detail, with the seller id. No dates are passed here.
    if ("1".equals(card.category)) {
      intent = new Intent(holder.activity, JiudianXiangqingActivity.class);
      intent.putExtra("id", card.sellerId);
    } else {
      intent = new Intent(holder.activity, MeishiXiangqingActivity.class);
      intent.putExtra("sellerId", card.sellerId);
    }
    holder.activity.startActivityForResult(intent, 0);
  }

  public SearchResultClickListener(HomeSousuo2Activity.ShopAdapter holder, BankCard card) {
    this.holder = holder;
    this.card = card;
  }
}
