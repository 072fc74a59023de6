package app.order.list;

import android.view.View;

import app.entity.BankCard;
import com.bumptech.glide.Glide;

import com.solraro.demo.order.OrderDetailActivity;

/**
 * Click handler for one row of the pay type dialog on the order detail screen. It copies that
 * pay type into the activity's selected fields.
 */
public class OrderItemSelectListener implements View.OnClickListener {
    public final OrderDetailActivity.PayTypeAdapter holder;
    public final BankCard item;

    public OrderItemSelectListener(OrderDetailActivity.PayTypeAdapter holder, BankCard item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Glide.with(holder.activity).load(this.item.imageUrl).into(holder.activity.payTypeIconView);
        // The name, type and bank id are stored before the dialog closes. This way
        // the selection is already in place once the dialog is gone.
        holder.activity.payTypeText.setText(this.item.name);
        holder.activity.payType = this.item.type;
        holder.activity.bankCardId = this.item.bankId;
        holder.activity.payTypeDialog.dismiss();
    }
}
