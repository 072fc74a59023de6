package app.callbacks;

import android.content.Intent;
import android.view.View;

import app.entity.BankCard;
import com.solraro.demo.mine.DaijinquanMingxiActivity;
import com.solraro.demo.mine.KeyongXiangqingActivity;

public class OpenCouponDetailClickListener implements View.OnClickListener {
    public final DaijinquanMingxiActivity.CouponListAdapter owner;
    public final BankCard order;

    public OpenCouponDetailClickListener(final DaijinquanMingxiActivity.CouponListAdapter owner, final BankCard order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        // Opens KeyongXiangqingActivity for the tapped coupon row, with the BankCard record
        // serving as the row model. Only its type and id are passed; no other field of the record
        // travels with the Intent.
        Intent intent = new Intent(owner.activity, KeyongXiangqingActivity.class);
        // type and id arrive in the detail screen as "type" and "id". No result is expected
        // back.
        intent.putExtra("type", order.type);
        intent.putExtra("id", order.id);
        owner.activity.startActivity(intent);
    }
}
