package com.alibaba.mobileim.contact;

/**
 * Stand-in for the Alibaba IM SDK's IYWContactProfileCallback: the app's own lookup of a user's
 * profile by user id.
 */
public interface IYWContactProfileCallback {

	IYWContact onFetchContactInfo(String userId);
}
