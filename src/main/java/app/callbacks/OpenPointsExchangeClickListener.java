package app.callbacks;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.mine.HuiyuanJifenActivity;
import com.solraro.demo.mine.JifenDuihuanActivity;

/**
 * Opens the points exchange screen for one reward row.
 */
public class OpenPointsExchangeClickListener implements View.OnClickListener {
    public final HuiyuanJifenActivity.CouponAdapter owner;
    public final BankCard order;

    public OpenPointsExchangeClickListener(final HuiyuanJifenActivity.CouponAdapter owner, final BankCard order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, JifenDuihuanActivity.class);
        // The BankCard fields are reused under the extra names shown. Their meaning comes from the
        // key, not the field name.
        intent.putExtra("name", order.name);
        intent.putExtra("value", order.icon);
        intent.putExtra("tradeCount", order.status);
        intent.putExtra("count", order.cardType);
        intent.putExtra("score", order.accountNo);
        intent.putExtra("manual", order.type);
        intent.putExtra("notice", order.voucherId);
        intent.putExtra("help", order.id);
        intent.putExtra("couponId", order.couponId);
        // The activity-wide coupon type and current score are sent along with the row data.
        intent.putExtra("type", owner.activity.couponType);
        intent.putExtra("jifen", owner.activity.score);
        // Request code 3 lets HuiyuanJifenActivity receive the exchange result.
        owner.activity.startActivityForResult(intent, 3);
    }
}
