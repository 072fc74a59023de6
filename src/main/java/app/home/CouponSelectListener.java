/*
 * Handles a click on one coupon row in the card-package list. It checks the coupon's minimum
 * amount and minimum months against the activity's current order, and shows a toast naming the
 * first unmet threshold. Otherwise it returns the coupon to the caller with result code 1 and
 * finishes the activity.
 */
package app.home;

import android.content.Intent;
import android.view.View;

import app.entity.CouponInfo;
import com.solraro.demo.home.CardPackageActivity;

import common.base.util.AppUtils;

public class CouponSelectListener implements View.OnClickListener {
  public final CardPackageActivity.CouponAdapter holder;
  public final CouponInfo coupon;

  @Override
  public void onClick(View v) {
    // A null or non-numeric minAmount or amount throws here and is only logged, so the click then
    // does nothing.
    try {
      if (Double.parseDouble(coupon.minAmount) > Double.parseDouble(holder.activity.amount)) {
        AppUtils.showToast(holder.activity, "办理金额至少要达到" + coupon.minAmount + "元才可使用此券");
      } else if (coupon.minMonths > holder.activity.month) {
        AppUtils.showToast(holder.activity, "办理周期至少要达到" + coupon.minMonths + "个月才可使用此券");
      } else {
        Intent intent = new Intent();
        intent.putExtra("couponId", coupon.couponId + "");
        // type is a Long, so it is unboxed here and a null type throws into the catch. The label
        // is prefix plus amount followed by 元 for types 1 and 3, or by % for type 2.
        if (coupon.type == 1) {
          intent.putExtra("caifuquan", coupon.prefix + coupon.amount + "元");
        } else if (coupon.type == 2) {
          intent.putExtra("caifuquan", coupon.prefix + coupon.amount + "%");
        } else if (coupon.type == 3) {
          intent.putExtra("caifuquan", coupon.prefix + coupon.amount + "元");
        }
        intent.putExtra("type", coupon.type);
        intent.putExtra("value", coupon.amount);
        holder.activity.setResult(1, intent);
        holder.activity.finish();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public CouponSelectListener(CardPackageActivity.CouponAdapter holder, CouponInfo coupon) {
    this.holder = holder;
    this.coupon = coupon;
  }
}
