package app.callbacks;

import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.mine.DaijinquanZhuanmaiActivity;

/**
 * Applies the bank chosen in the transfer dialog, then closes the dialog.
 */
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
        // The selected id comes from the row, but the shown name is the separate name argument.
        owner.activity.selectedId = order.id;
        // show the selected item's icon
        d.b.a.c_2.a(owner.activity).a(order.icon).a(owner.activity.iconView);
        owner.activity.nameText.setText(name);
        // Dismissed last, after the id, icon and name are already set.
        owner.activity.dialog.dismiss();
    }
}
