/*
 * Applies a chosen payment entry to the order detail screen. It loads the entry's icon, shows its
 * name, stores its pay type and bank card id, and hides the card picker.
 */
package app.hotel.callbacks;

import android.view.View;

import app.entity.BankCard;

import com.solraro.demo.hotel.DingdanXiangqingActivity;

import com.bumptech.glide.Glide;

public class OrderDetailClickListener implements View.OnClickListener {

    public final DingdanXiangqingActivity.OrderDetailOwner owner;
    public final BankCard item;

    public OrderDetailClickListener(DingdanXiangqingActivity.OrderDetailOwner owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Glide loads the image asynchronously, so the icon may show after the other fields are
        // updated.
        Glide.with(owner.activity)
                .load(item.imgUrl)
                .into(owner.activity.payIcon);
        owner.activity.payNameText.setText(item.name);
        // These values are stored on the activity for later steps of the order.
        owner.activity.payType = item.type;
        owner.activity.bankCardId = item.bankId;
        // INVISIBLE hides the picker but keeps its layout space.
        owner.activity.cardDialogLayout.setVisibility(View.INVISIBLE);
    }
}
