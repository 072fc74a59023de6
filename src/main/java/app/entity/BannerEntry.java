/*
 * Plain banner item holding image, title and link text in public fields; getXBannerUrl always
 * returns null.
 */
package app.entity;

import com.stx.xhb.androidx.entity.SimpleBannerInfo;

public class BannerEntry extends SimpleBannerInfo {

  public String imageUrl;

  public String title;

  public String linkUrl;

  @Override
  public Object getXBannerUrl() {
    return null;
  }

}
