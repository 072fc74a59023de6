// Stand-in for ShareSDK (cn.sharesdk.wechat.friends). Only the platform name, which OnekeyShare.setPlatform takes.
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
