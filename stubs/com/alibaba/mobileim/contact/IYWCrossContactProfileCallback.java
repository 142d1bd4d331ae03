package com.alibaba.mobileim.contact;

/**
 * Stand-in for the Alibaba IM SDK's IYWCrossContactProfileCallback: the app's own lookup of a
 * user's profile by user id and app key.
 */
public interface IYWCrossContactProfileCallback {

	IYWContact onFetchContactInfo(String userId, String appKey);
}
