/*
 * Merchant and product data holder that extends the XBanner item type, so instances can be handed
 * to a banner as items. Store fields such as name, address, coordinates, opening hours and image
 * lists come first, and a second group carries product terms and price lists. Every field is
 * public and stays unset until a caller fills it, and getXBannerUrl returns null.
 */
package app.entity;

import com.stx.xhb.androidx.entity.SimpleBannerInfo;

import java.util.ArrayList;

public class MerchantInfo extends SimpleBannerInfo {
  public Long id;
  public String name;
  public String logo;
  public String address;
  public String phone;
  public Long categoryId;
  public Long districtId;
  public String description;
  public ArrayList<String> images;
  public Long sortOrder;
  public String openTime;
  public String closeTime;
  public Long status;
  public ArrayList<String> tags;
  public String city;
  /**
   * Coordinates are kept as strings, so callers must parse them before doing any arithmetic.
   */
  public String latitude;
  public String longitude;
  public ArrayList<String> services;
  public ArrayList<String> sellerIds;
  public ArrayList<String> photos;
  public ArrayList<String> menus;
  public ArrayList<String> reviews;
  public String logo2;
  // Bid (product) fields set by StarFragment.
  public String money;
  public Long month;
  public Long yearRate;
  public Long count;
  public Long saleCount;
  public String couponDiscount;
  public String icon;
  public String agreementUrl;
  public String subtitle;
  public String roomTitle;
  public String leaseMode;
  public String leaseProfit;
  public String leaseMarketTotal;
  public ArrayList<String> typeList;
  /**
   * These are separate lists of strings; nothing in this class keeps their lengths equal.
   */
  public ArrayList<String> marketPriceList;
  public ArrayList<String> groupPriceList;
  public ArrayList<String> countList;
  public ArrayList<String> daysList;
  public ArrayList<String> imageList;
  public ArrayList<String> roomList;

  @Override
  public Object getXBannerUrl() {
    return null;
  }
}
