package app.order.list;

import android.view.View;

import app.entity.BankCard;

import com.solraro.demo.order.OrderDetailActivity;

/**
 * Click handler for one row of the selection dialog on the order detail screen. It copies that
 * order into the activity's selected fields.
 */
public class OrderItemSelectListener implements View.OnClickListener {
    public final OrderDetailActivity.SelectAdapter holder;
    public final BankCard item;

    public OrderItemSelectListener(OrderDetailActivity.SelectAdapter holder, BankCard item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        d.b.a.c_2.a(holder.activity).a(this.item.orderId).a(holder.activity.selectedImage);
        // The seller name, goods name and start time are stored before the dialog closes. This way
        // the selection is already in place once the dialog is gone.
        holder.activity.selectedName.setText(this.item.sellerName);
        holder.activity.selectedGoodsName = this.item.goodsName;
        holder.activity.selectedStartTime = this.item.startTime;
        holder.activity.selectDialog.dismiss();
    }
}
