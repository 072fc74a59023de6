package app.entity;

import com.stx.xhb.androidx.entity.SimpleBannerInfo;

import java.util.ArrayList;

/**
 * Merchant record usable as a banner item; getXBannerUrl always returns null. List fields start
 * null, not empty, until assigned.
 */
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
  public String latitude;
  public String longitude;
  public ArrayList<String> services;
  public ArrayList<String> sellerIds;
  public ArrayList<String> photos;
  public ArrayList<String> menus;
  public ArrayList<String> reviews;

  @Override
  public Object getXBannerUrl() {
    return null;
  }
}
