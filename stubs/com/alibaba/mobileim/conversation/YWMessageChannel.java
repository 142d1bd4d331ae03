/*
 * Builds text, geo and custom messages, each tagged with a fixed subtype.
 */
package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the Alibaba IM SDK's YWMessageChannel: makes messages to send.
 */
public class YWMessageChannel {

	static final int SUB_TYPE_TEXT = 0;
	static final int SUB_TYPE_GEO = 8;
	static final int SUB_TYPE_CUSTOM = 0x42;

	public static YWMessage createTextMessage(String text) {
		YWMessageBody body = new YWMessageBody();
		body.setContent(text);
		body.setSummary(text);
		return new YWMessage(SUB_TYPE_TEXT, body);
	}

	public static YWMessage createGeoMessage(double latitude, double longitude, String address) {
		return new YWMessage(SUB_TYPE_GEO, new YWGeoMessageBody(latitude, longitude, address));
	}

	public static YWMessage createCustomMessage(YWCustomMessageBody body) {
		return new YWMessage(SUB_TYPE_CUSTOM, body);
	}
}
