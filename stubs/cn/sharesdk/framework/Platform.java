package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform: one place to share to (ShareSDK.getPlatform gives one). A share
 * is taken as done at once: share() hands the given listener onComplete with ACTION_SHARE and the
 * values shared, so the app's after-share paths run; the last share is kept (lastShare).
 */
public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;

	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** What was shared last (its values and the platform's name as "platform"), for a host to look at. */
	private static HashMap<String, Object> lastShare;

	public void share(ShareParams params) {
		lastShare = new HashMap<String, Object>(params.values);
		lastShare.put("platform", getName());
		if (listener != null) {
			// Only onComplete is ever called here; ShareSDK also reports a failed share through
			// onError and a user backing out through onCancel, so those listener paths never run
			// against this class.
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.values));
		}
	}

	/** The values of the last share and its "platform"; null before any share. */
	public static HashMap<String, Object> lastShare() {
		return lastShare;
	}

	@Override
	public String toString() {
		return getName();
	}

	/** What is shared: type, title, text, link and picture. */
	public static class ShareParams {

		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}
	}
}
