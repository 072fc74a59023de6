// Stand-in for ShareSDK (cn.sharesdk.tencent.qzone). Only the platform name, which OnekeyShare.setPlatform takes.
package cn.sharesdk.tencent.qzone;

public class QZone {

    public static final String NAME = "QZone";
}
