/*
 * Handles a click on one bank-card row in ChongzhiActivity. It records the row index as
 * selectedIndex, loads the card's icon into bankIcon with Glide and shows the given text in
 * bankName.
 */
package app.home;

import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.home.ChongzhiActivity;

public class RechargeCardListener implements View.OnClickListener {
  public final ChongzhiActivity.BankCardAdapter holder;
  public final int index;
  public final BankCard card;
  public final String text;

  @Override
  public void onClick(View v) {
    ChongzhiActivity activity = holder.activity;
    activity.selectedIndex = index;
    com.bumptech.glide.Glide.with(activity).load(card.icon).into(holder.activity.bankIcon);
    holder.activity.bankName.setText(text);
  }

  public RechargeCardListener(
      ChongzhiActivity.BankCardAdapter holder, int index, BankCard card, String text) {
    this.holder = holder;
    this.index = index;
    this.card = card;
    this.text = text;
  }
}
