/*
 * Applies the bank card picked in the transfer dialog. It stores the card's id as the activity's
 * bankCardId, loads the card's icon with Glide into the activity's bankIcon view, shows the given
 * name and closes the dialog. The name comes as a separate constructor argument, not from the card
 * record.
 */
package app.callbacks;

import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.mine.DaijinquanZhuanmaiActivity;

public class SelectTransferItemClickListener implements View.OnClickListener {
    public final DaijinquanZhuanmaiActivity.TransferDialogAdapter owner;
    public final BankCard order;
    public final String name;

    public SelectTransferItemClickListener(final DaijinquanZhuanmaiActivity.TransferDialogAdapter owner, final BankCard order, final String name) {
        this.owner = owner;
        this.order = order;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        owner.activity.bankCardId = order.id;
        // show the selected item's icon
        com.bumptech.glide.Glide.with(owner.activity).load(order.icon).into(owner.activity.bankIcon);
        owner.activity.bankNameText.setText(name);
        // Dismissing comes last, so the activity's fields and views are already updated when the
        // dialog closes.
        owner.activity.dialog.dismiss();
    }
}
