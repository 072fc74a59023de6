/*
 * Counts down the time left before a row's order is auto-cancelled and, on each tick, rewrites
 * that row's state text as statusStr followed by the remaining time. OrderListFragment's adapter
 * creates one for each row whose status is "0", starts it and keeps it in countdownTimers. The
 * fragment cancels it when the row is rebound, when the list is replaced or when the view is
 * destroyed.
 */
package app.order.list;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;

import app.entity.BankCard;

import app.order.list.OrderListFragment.OrderAdapter;

import com.solraro.demo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class OrderCountdownTimer extends CountDownTimer {
    public final OrderAdapter adapter;
    public final OrderAdapter.OrderViewHolder holder;
    public final BankCard item;

    public OrderCountdownTimer(OrderAdapter adapter, long millisInFuture, long countDownInterval, OrderAdapter.OrderViewHolder holder, BankCard item) {
        super(millisInFuture, countDownInterval);
        this.adapter=adapter;
        this.holder=holder;
        this.item=item;
    }

    @Override
	public void onTick(long millisUntilFinished) {
        // The GMT+0 zone stops the device's offset from shifting the remaining milliseconds, so
        // 900000 ms shows as 00:15:00.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat=new SimpleDateFormat("HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        holder.stateText.setText(item.statusStr+", "+simpleDateFormat.format(new Date(millisUntilFinished)));
        holder.stateText.setTextColor(adapter.fragment.getResources().getColor(R.color.colorBlue));
    }
    @Override
	public void onFinish() {}
}
