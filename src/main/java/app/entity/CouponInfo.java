/*
 * Coupon data holder with only public fields; callers fill and read every field directly.
 */
package app.entity;

public class CouponInfo {
  public Long couponId;

  public String prefix;

  public String amount;

  public Long type;

  public String title;

  public String note;

  public Long expireTime;

  public int minMonths;

  public String minAmount;

  public String remark;
}
