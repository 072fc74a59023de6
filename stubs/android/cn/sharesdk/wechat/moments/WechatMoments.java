// Stand-in for ShareSDK (cn.sharesdk.wechat.moments). Only the platform name, which OnekeyShare.setPlatform takes.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
