// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare). Nothing is shared on this
// machine (no share page opens, nothing is sent): show() only keeps this share as the last one
// shown, so a test can read what was set on it.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

    private static OnekeyShare lastShown;

    private String platform;
    private String title;
    private String url;
    private String text;
    private String imageUrl;
    private String imagePath;
    private boolean ssoDisabled;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void show(Context context) {
        lastShown = this;
    }

    public static OnekeyShare getLastShown() {
        return lastShown;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isSSODisabled() {
        return ssoDisabled;
    }
}
