/*
 * Plain data holder with no methods: every field is public, starts as null, and is written and
 * read directly. Apart from imageList and images, which are ArrayList<String>, every value is a
 * String, including amounts, prices, rates, counts, coordinates and times. Readers therefore parse
 * the text before any arithmetic or comparison, and check for null when a reply leaves a field
 * out.
 */
package app.entity;

import java.util.ArrayList;

/**
 * The row bean most lists fill from the server's JSON (banks, coupons, hotels, rooms, orders,
 * messages, partners, reviews); handlers set the public fields and adapters read them.
 */
public class BankCard {
    public String accountNo;

    public String address;

    public String addTime;

    /**
     * Text, not a number: a value such as "12.50" needs parsing, and parsing fails on null or
     * blank.
     */
    public String amount;

    public String autoCancelTime;

    public String avatar;

    public String background;

    public String balance;

    public String bankCode;

    public String bankDate;

    public String bankDepict;

    public String bankId;

    public String bankName;

    public String bankNumberDate;

    public String bankNumberImage;

    public String bankType;

    public String bankYajin;

    public String branch;

    public String buyTotal;

    public String cardNumber;

    public String cardType;

    public String category;

    public String content;

    public String costTotal;

    public String count;

    public String countOrTime;

    public String couponId;

    public String current;

    public String date;

    public String dayLimit;

    public String discounts;

    public String distance;

    /**
     * Kept separately from distance; nothing here derives one from the other, so each holds only
     * what the handler set.
     */
    public String distanceStr;

    public String dizhi;

    public String endTime;

    public String extra;

    public String goodsId;

    public String goodsName;

    public String help;

    public String hotelName;

    public String huanxing;

    public String icon;

    public String iconUrl;

    public String id;

    public String image;

    /**
     * Starts null rather than empty, so loop over it only after a null check.
     */
    public ArrayList<String> imageList;

    /**
     * A second, independent image list; setting imageList leaves this one null.
     */
    public ArrayList<String> images;

    public String imageUrl;

    public String img;

    public String imgUrl;

    public String jianjie;

    public String jine;

    public String key;

    public String label;

    /**
     * Held as text, like longitude; convert both to double before handing them to a map.
     */
    public String latitude;

    public String leaveTime;

    public String leixing;

    public String levelCode;

    public String location;

    public String longitude;

    public String manual;

    public String markedPrice;

    public String mianji;

    public String mobile;

    public String money;

    public String name;

    public String notice;

    public String nowPrice;

    public String nowTime;

    public String operationMode;

    public String orderId;

    public String orderType;

    public String originalPrice;

    public String partnerId;

    public String phone;

    public String price;

    public String pushMoney;

    public String rate;

    public String realName;

    public String reducePrice;

    public String reply;

    public String review;

    public String roomType;

    public String roomtypeId;

    public String roomTypeName;

    public String score;

    public String sellerId;

    public String sellerName;

    public String shareCount;

    public String shortAddress;

    public String singleLimit;

    public String sourceName;

    public String specials;

    public String startTime;

    /**
     * status, statusLabel and statusStr are separate fields; nothing here keeps them in step.
     */
    public String status;

    public String statusLabel;

    public String statusStr;

    public String tag;

    public String text;

    public String thumbImage;

    public String timeOrRankId;

    public String title;

    public String tradeCount;

    public String type;

    public String typeName;

    public String url;

    public String userName;

    public String useTime;

    public String value;

    public String videoUrl;
}
