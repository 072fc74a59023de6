package app.home;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.home.MeishiXiangqingActivity;
import com.solraro.demo.hotel.JiudianXiangqingActivity;

public class MerchantClickListener implements View.OnClickListener {
  public final HomeFragment.ShopAdapter holder;
  public final BankCard card;

  @Override
  public void onClick(View v) {
    Intent intent = null;
    // category "1" opens hotel detail with the fragment's start and end dates; any other category
    // opens food detail. sellerId carries the seller id in both.
    if ("1".equals(card.category)) {
      intent = new Intent(holder.fragment.getActivity(), JiudianXiangqingActivity.class);
      intent.putExtra("id", card.sellerId);
      intent.putExtra("startTime", holder.fragment.startDate);
      intent.putExtra("endTime", holder.fragment.endDate);
    } else {
      intent = new Intent(holder.fragment.getActivity(), MeishiXiangqingActivity.class);
      intent.putExtra("sellerId", card.sellerId);
    }
    holder.fragment.startActivityForResult(intent, 0);
  }

  public MerchantClickListener(HomeFragment.ShopAdapter holder, BankCard card) {
    this.holder = holder;
    this.card = card;
  }
}
