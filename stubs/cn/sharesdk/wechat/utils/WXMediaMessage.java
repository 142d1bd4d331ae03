package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's WXMediaMessage: a message WeChat hands to the app, with its media.
 */
public class WXMediaMessage {

	/** The kinds of media a message can carry. */
	public interface IMediaObject {
	}

	/**
	 * Only the media object is kept here; the SDK's message also carries a title, a description
	 * and thumbnail data.
	 */
	public IMediaObject mediaObject;
}
