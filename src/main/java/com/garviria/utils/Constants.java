/*
 * Copies the two thumbnail prefixes from UserStatusManager when the class is initialized;
 * AVATAR_URL and HEAD_URL hold the same value.
 */
package com.garviria.utils;

/**
 * Image address prefixes: a path from the API is appended to one of them.
 */
public class Constants {
	public static final String AVATAR_URL = UserStatusManager.thumbUrl150;
	public static final String HEAD_URL = UserStatusManager.thumbUrl150;
	public static final String ATTACHMENT_URL = UserStatusManager.thumbUrl300;
}
