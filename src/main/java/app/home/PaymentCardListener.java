package app.home;

import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.home.FukuanActivity;

/** 银行卡选择监听器 */
public class PaymentCardListener implements View.OnClickListener {
  public final FukuanActivity.PaymentHolder holder;
  public final BankCard card;

  @Override
  public void onClick(View v) {
    // Applies the chosen card to the activity: background image into bankIcon, cardType and
    // accountNo for the payment, and hides tipView.
    d.b.a.c_2.a(holder.activity).a(card.background).a(holder.activity.bankIcon);
    holder.activity.bankName.setText(card.icon);
    holder.activity.cardType = card.cardType;
    holder.activity.accountNo = card.accountNo;
    holder.activity.tipView.setVisibility(View.INVISIBLE);
  }

  public PaymentCardListener(FukuanActivity.PaymentHolder holder, BankCard card) {
    this.holder = holder;
    this.card = card;
  }
}
