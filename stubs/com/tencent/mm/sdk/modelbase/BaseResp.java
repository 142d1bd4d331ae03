package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request. errCode is 0 on success,
 * -1 on an error, -2 when the user cancelled.
 */
public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		/**
		 * Only three codes in this stub; the WeChat SDK also defines codes for a failed send, a
		 * denied authorisation and an unsupported request.
		 */
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public String errStr;

	public String transaction;

	/** One of ConstantsAPI's command types. */
	public abstract int getType();

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{type=" + getType() + ", errCode=" + errCode
				+ ", errStr=" + errStr + ", transaction=" + transaction + "}";
	}
}
