/*
 * Handles a tap on a bank card row in one of two modes, chosen by whether the owning activity's
 * title is null. With no title, it opens the card detail screen and waits for a result. Otherwise
 * it hands the card back to the calling screen and closes. Both paths copy fields of the BankCard
 * held at construction into Intent extras.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.mine.YinhangkaActivity;
import com.solraro.demo.mine.YinhangkaXiangqingActivity;

public class BankCardDetailClickListener implements View.OnClickListener {
    public final YinhangkaActivity.BankCardAdapter owner;
    public final BankCard order;

    public BankCardDetailClickListener(final YinhangkaActivity.BankCardAdapter owner, final BankCard order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        // A null title selects browse mode. Any non-null title, even an empty one, selects
        // pick-and-return mode.
        if (owner.activity.title == null) {
            Intent intent = new Intent(owner.activity, YinhangkaXiangqingActivity.class);
            intent.putExtra("background", order.background);
            intent.putExtra("icon", order.icon);
            intent.putExtra("branch", order.branch);
            intent.putExtra("cardType", order.cardType);
            intent.putExtra("accountNo", order.accountNo);
            intent.putExtra("singleLimit", order.singleLimit);
            intent.putExtra("dayLimit", order.dayLimit);
            intent.putExtra("id", order.id);
            // Request code 3 lets the activity's result callback tell this launch apart from its
            // other launches.
            owner.activity.startActivityForResult(intent, 3);
        } else {
            Intent intent = new Intent();
            intent.putExtra("background", order.background);
            intent.putExtra("icon", order.icon);
            intent.putExtra("branch", order.branch);
            intent.putExtra("cardType", order.cardType);
            intent.putExtra("accountNo", order.accountNo);
            intent.putExtra("id", order.id);
            // Result code 1 carries only the display fields and the id; singleLimit and dayLimit
            // are not sent back on this path.
            owner.activity.setResult(1, intent);
            owner.activity.finish();
        }
    }
}
