package app.home;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.home.MeishiXiangqingActivity;
import com.solraro.demo.hotel.HotelXiangqingActivity;

public class MerchantClickListener implements View.OnClickListener {
  public final HomeFragment.ShopAdapter holder;
  public final BankCard card;

  @Override
  public void onClick(View v) {
    Intent intent = null;
    // id "1" opens hotel detail with the fragment's start and end dates; any other id opens food
    // detail. dayLimit carries the seller id in both.
    if (card.id.equals("1")) {
      intent = new Intent(holder.fragment.getActivity(), HotelXiangqingActivity.class);
      intent.putExtra("sellerId", card.dayLimit);
      intent.putExtra("startTime", holder.fragment.startDate);
      intent.putExtra("endTime", holder.fragment.endDate);
    } else {
      intent = new Intent(holder.fragment.getActivity(), MeishiXiangqingActivity.class);
      intent.putExtra("sellerId", card.dayLimit);
    }
    holder.fragment.startActivityForResult(intent, 0);
  }

  public MerchantClickListener(HomeFragment.ShopAdapter holder, BankCard card) {
    this.holder = holder;
    this.card = card;
  }
}
