package app.hotel.callbacks;

import android.view.View;

import app.entity.BankCard;

import com.solraro.demo.hotel.DingdanXiangqingActivity;

import d.b.a.c_2;

/**
 * Copies the picked item's image, name and stay dates into the activity, then hides the popup.
 */
public class OrderDetailClickListener implements View.OnClickListener {

    public final DingdanXiangqingActivity.OrderDetailOwner owner;
    public final BankCard item;

    public OrderDetailClickListener(DingdanXiangqingActivity.OrderDetailOwner owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        c_2.a(owner.activity)
                .a(item.image)
                .a(owner.activity.headerImage);
        owner.activity.totalPriceText.setText(item.name);
        owner.activity.startTime = item.startTime;
        owner.activity.endTime = item.endTime;
        // INVISIBLE keeps the popup's layout space, unlike GONE.
        owner.activity.popupLayout.setVisibility(View.INVISIBLE);
    }
}
