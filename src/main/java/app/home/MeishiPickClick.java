package app.home;

import android.view.View;

import app.entity.BankCard;
import com.bumptech.glide.Glide;
import com.solraro.demo.home.MeishiYudingActivity;

public class MeishiPickClick implements View.OnClickListener {
    public final MeishiYudingActivity.PayTypeAdapter owner;
    public final BankCard item;

    public MeishiPickClick(MeishiYudingActivity.PayTypeAdapter owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Copies the picked pay type into the screen: its icon, its name, payType and bankId.
        // The dialog closes only after the choice is stored.
        Glide.with(owner.activity).load(item.imageUrl).into(owner.activity.ivPayType);
        owner.activity.tvPayType.setText(item.name);
        owner.activity.payType = item.type;
        owner.activity.bankId = item.bankId;
        owner.activity.payTypeDialog.dismiss();
    }
}
