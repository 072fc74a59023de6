package app.home;

import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.home.ZhifuActivity;

public class PaymentOptionClick implements View.OnClickListener {
    public final ZhifuActivity.PaymentOwner owner;
    public final BankCard item;

    public PaymentOptionClick(ZhifuActivity.PaymentOwner owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        d.b.a.c_2.a(owner.activity).a(item.name).a(owner.activity.imageView);
        owner.activity.titleView.setText(item.text);
        owner.activity.selectedType = item.value;
        owner.activity.selectedAmount = item.extra;
        // INVISIBLE keeps the layout's space, unlike GONE. The picked item's value becomes
        // selectedType and its extra becomes selectedAmount.
        owner.activity.paymentLayout.setVisibility(View.INVISIBLE);
    }
}
