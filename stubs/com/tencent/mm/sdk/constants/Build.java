package com.tencent.mm.sdk.constants;

/**
 * Stand-in for the WeChat SDK's Build constants: the WeChat API level from which pay works.
 */
public final class Build {

	public static final int PAY_SUPPORTED_SDK_INT = 570425345;

	private Build() {
	}
}
