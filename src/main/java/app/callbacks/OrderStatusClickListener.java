/*
 * Routes a tap on an order row to the screen that matches the order's status string, passing the
 * order id and starting that screen for a result under request code 3. Statuses "0" through "6"
 * each pick a screen, and "4" and "6" share YifaqiTuikuanActivity. A null status, or any other
 * status, does nothing.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.mine.DaipingjiaActivity;
import com.solraro.demo.mine.DengdaiZhifuActivity;
import com.solraro.demo.mine.DingdanQuxiaoActivity;
import com.solraro.demo.mine.WodeDingdanActivity;
import com.solraro.demo.mine.YifaqiTuikuanActivity;
import com.solraro.demo.mine.YixiaofeiActivity;
import com.solraro.demo.mine.YudingChenggongActivity;

public class OrderStatusClickListener implements View.OnClickListener {
    public final WodeDingdanActivity.OrderListAdapter owner;
    public final BankCard order;

    public OrderStatusClickListener(final WodeDingdanActivity.OrderListAdapter owner, final BankCard order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Returning on a null status keeps the equals calls below from throwing.
        if (order.status == null) {
            return;
        }
        // The comparisons use exact strings, so values such as " 1" or "01" match no branch.
        if (order.status.equals("0")) {
            intent = new Intent(owner.activity, DengdaiZhifuActivity.class);
        } else if (order.status.equals("1")) {
            intent = new Intent(owner.activity, YudingChenggongActivity.class);
        } else if (order.status.equals("2")) {
            intent = new Intent(owner.activity, DaipingjiaActivity.class);
        } else if (order.status.equals("3")) {
            intent = new Intent(owner.activity, YixiaofeiActivity.class);
        } else if (order.status.equals("4")) {
            intent = new Intent(owner.activity, YifaqiTuikuanActivity.class);
        } else if (order.status.equals("5")) {
            intent = new Intent(owner.activity, DingdanQuxiaoActivity.class);
        } else if (order.status.equals("6")) {
            intent = new Intent(owner.activity, YifaqiTuikuanActivity.class);
        }
        // The Intent is still null for any status outside "0" through "6", and the tap is ignored.
        if (intent == null) {
            return;
        }
        // The order's id field carries the id that the detail screen receives.
        intent.putExtra("id", order.id);
        // Uses the same request code 3 as the bank card detail and points exchange listeners.
        owner.activity.startActivityForResult(intent, 3);
    }
}
