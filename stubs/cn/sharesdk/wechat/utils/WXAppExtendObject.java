package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's WXAppExtendObject: app-defined media with its extra information.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}
