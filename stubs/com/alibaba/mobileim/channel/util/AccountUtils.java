package com.alibaba.mobileim.channel.util;

/**
 * Stand-in for the Alibaba IM SDK's AccountUtils. The service gives long ids (with a prefix of the
 * app) and short ones (the user id); the stand-in service uses plain user ids throughout, so the
 * short id is the id itself.
 */
public class AccountUtils {

	public static String getShortUserID(String userId) {
		// An id that does carry an app prefix comes back unchanged, where the SDK strips the
		// prefix.
		return userId;
	}
}
