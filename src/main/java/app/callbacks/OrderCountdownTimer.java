/*
 * Counts down an order's remaining time inside a list row. Each tick writes the order's status
 * text followed by the time left as HH:mm:ss. When the time runs out, the row shows cancelled text
 * and the order's status becomes "5". The timer writes through the holder it was given, so it
 * updates whatever row that holder displays at tick time.
 */
package app.callbacks;

import android.os.CountDownTimer;

import app.entity.BankCard;
import com.solraro.demo.R;
import com.solraro.demo.mine.WodeDingdanActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class OrderCountdownTimer extends CountDownTimer {
    public final WodeDingdanActivity.OrderListAdapter owner;
    public final WodeDingdanActivity.OrderListAdapter.OrderViewHolder holder;
    public final BankCard order;

    public OrderCountdownTimer(final WodeDingdanActivity.OrderListAdapter owner, long millisInFuture, long countDownInterval, final WodeDingdanActivity.OrderListAdapter.OrderViewHolder holder, final BankCard order) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
        this.holder = holder;
        this.order = order;
    }

    @Override
    public void onTick(long l) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        // Formatting in GMT+0 makes the remaining milliseconds read as a duration: l = 3,723,000
        // gives "01:02:03". Spans of 24 hours or more wrap around, because HH shows the hour of
        // the day.
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        String text = format.format(new Date(l));
        holder.stateText.setText(order.statusStr + ", " + text);
        holder.stateText.setTextColor(owner.activity.getResources().getColor(R.color.colorBlue));
    }

    @Override
    public void onFinish() {
        holder.stateText.setText("已取消");
        holder.stateText.setTextColor(owner.activity.getResources().getColor(R.color.colorBlack5));
        // "5" is the status OrderStatusClickListener maps to DingdanQuxiaoActivity, so a tap after
        // expiry opens that screen.
        order.status = "5";
    }
}
