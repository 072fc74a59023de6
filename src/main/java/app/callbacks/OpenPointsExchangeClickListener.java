package app.callbacks;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.mine.HuiyuanJifenActivity;
import com.solraro.demo.mine.JifenDuihuanActivity;

public class OpenPointsExchangeClickListener implements View.OnClickListener {
    public final HuiyuanJifenActivity.CouponAdapter owner;
    public final BankCard order;

    public OpenPointsExchangeClickListener(final HuiyuanJifenActivity.CouponAdapter owner, final BankCard order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        // Opens the points exchange screen for a tapped coupon row. It sends the coupon's
        // descriptive fields together with two values taken from the owning activity, and waits
        // for a result under request code 3.
        Intent intent = new Intent(owner.activity, JifenDuihuanActivity.class);
        // Each BankCard field goes out under the extra of the same name.
        intent.putExtra("name", order.name);
        intent.putExtra("value", order.value);
        intent.putExtra("tradeCount", order.tradeCount);
        intent.putExtra("count", order.count);
        intent.putExtra("score", order.score);
        intent.putExtra("manual", order.manual);
        intent.putExtra("notice", order.notice);
        intent.putExtra("help", order.help);
        intent.putExtra("couponId", order.couponId);
        // The last two extras come from the activity, not the row: couponType goes out as "type"
        // and score as "jifen". They are read at tap time, so every row sends the same values at
        // that moment.
        intent.putExtra("type", owner.activity.couponType);
        intent.putExtra("jifen", owner.activity.score);
        // Request code 3 is the code the activity's result handling receives when the exchange
        // screen returns.
        owner.activity.startActivityForResult(intent, 3);
    }
}
