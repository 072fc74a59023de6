// Stand-in for ShareSDK (cn.sharesdk.tencent.qq). Only the platform name, which OnekeyShare.setPlatform takes.
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
