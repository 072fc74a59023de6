package app.home;

import android.view.View;

import app.entity.BankCard;
import com.bumptech.glide.Glide;
import com.solraro.demo.home.FukuanActivity;

/** 银行卡选择监听器 */
public class PaymentCardListener implements View.OnClickListener {
  public final FukuanActivity.PaymentHolder holder;
  public final BankCard card;

  @Override
  public void onClick(View v) {
    // Applies the chosen card to the activity: its icon into ivpayImg, type and bankId for the
    // payment, and hides the pay-type sheet cl_dialog1.
    Glide.with(holder.activity).load(card.imgUrl).into(holder.activity.ivpayImg);
    holder.activity.tvpayName.setText(card.name);
    holder.activity.type = card.type;
    holder.activity.typeId = card.bankId;
    holder.activity.cl_dialog1.setVisibility(View.INVISIBLE);
  }

  public PaymentCardListener(FukuanActivity.PaymentHolder holder, BankCard card) {
    this.holder = holder;
    this.card = card;
  }
}
