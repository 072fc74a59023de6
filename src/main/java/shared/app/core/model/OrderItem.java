package shared.app.core.model;

/**
 * One pay type offered on the confirm-order screen: its icon, name, remaining balance, type code
 * and the bank card id behind it (remark).
 */
public class OrderItem {
    public String name;
    public String imageUrl;
    public String balance;
    public String payType;
    public String remark;
}
