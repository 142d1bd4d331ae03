package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the Alibaba IM SDK's YWGeoMessageBody: a place (latitude, longitude, address); its
 * content is the address.
 */
public class YWGeoMessageBody extends YWMessageBody {

	private final double latitude;
	private final double longitude;

	YWGeoMessageBody(double latitude, double longitude, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		setContent(address);
		setSummary("[位置]");
	}
}
