package shared.app.core.callback;

import android.view.View;

import com.bumptech.glide.Glide;
import com.solraro.demo.home.QuerenDingdanActivity;

import shared.app.core.model.OrderItem;

/**
 * Click handler for one row of the pay type dialog on the confirm-order screen. It copies that
 * pay type into the activity's selected fields and closes the dialog.
 */
public class OrderItemClickListener implements View.OnClickListener {
    public final QuerenDingdanActivity.OrderDetailAdapter adapter;
    public final OrderItem item;

    public OrderItemClickListener(QuerenDingdanActivity.OrderDetailAdapter adapter, OrderItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Glide.with(adapter.activity).load(item.imageUrl).into(adapter.activity.payTypeIcon);
        adapter.activity.payTypeName.setText(item.name);
        adapter.activity.payType = item.payType;
        adapter.activity.payTypeDialog.dismiss();
    }
}
