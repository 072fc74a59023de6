package app.callbacks;

import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.mine.ShangjiaRuzhu2Activity;

/**
 * Selecting a card sets the activity's seller id from card.sellerId and reloads the apply
 * result.
 */
public class BankCardClickListener implements View.OnClickListener {
    public final ShangjiaRuzhu2Activity.SellerAdapter owner;
    public final BankCard card;

    public BankCardClickListener(ShangjiaRuzhu2Activity.SellerAdapter owner, BankCard card) {
        this.owner = owner;
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        // sellerId has to be set before loadApplyResult is called.
        owner.activity.sellerId=card.sellerId;
        owner.activity.loadApplyResult();
    }
}
