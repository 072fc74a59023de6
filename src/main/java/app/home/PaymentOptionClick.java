package app.home;

import android.view.View;

import app.main.common.model.PayType;
import com.bumptech.glide.Glide;
import com.solraro.demo.home.ZhifuActivity;

public class PaymentOptionClick implements View.OnClickListener {
    public final ZhifuActivity.ProductAdapter owner;
    public final PayType item;

    public PaymentOptionClick(ZhifuActivity.ProductAdapter owner, PayType item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Glide.with(owner.activity).load(item.imageUrl).into(owner.activity.imageView);
        owner.activity.payModeView.setText(item.name);
        owner.activity.bankType = item.type;
        owner.activity.bankCardId = item.bankId;
        // INVISIBLE keeps the layout's space, unlike GONE. The picked item's type becomes
        // bankType and its bankId becomes bankCardId.
        owner.activity.dialogLayout.setVisibility(View.INVISIBLE);
    }
}
