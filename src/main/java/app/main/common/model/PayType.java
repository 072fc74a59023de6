package app.main.common.model;

/**
 * One pay channel from /api/hotel/order/payType (ZhifuActivity): icon, name, remaining balance,
 * channel type and the bank card id for card channels.
 */
public class PayType {
    public String imageUrl;
    public String name;
    public String money;
    public String type;
    public String bankId;
}
