package app.home;

import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.home.MeishiYudingActivity;

public class MeishiPickClick implements View.OnClickListener {
    public final MeishiYudingActivity.MeishiBookOwner owner;
    public final BankCard item;

    public MeishiPickClick(MeishiYudingActivity.MeishiBookOwner owner, BankCard item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Copies the picked item into the screen: value becomes selectedCode and extra becomes
        // selectedName. The dialog closes only after the choice is stored.
        d.b.a.c_2.a(owner.activity).a(item.name).a(owner.activity.imageView);
        owner.activity.titleView.setText(item.text);
        owner.activity.selectedCode = item.value;
        owner.activity.selectedName = item.extra;
        owner.activity.dialog.dismiss();
    }
}
