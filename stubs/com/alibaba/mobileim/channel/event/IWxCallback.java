package com.alibaba.mobileim.channel.event;

/**
 * Stand-in for the Alibaba IM SDK's IWxCallback: the answer to a chat service call (login,
 * sending a message).
 */
public interface IWxCallback {

	void onSuccess(Object... result);

	void onProgress(int progress);

	void onError(int code, String info);
}
