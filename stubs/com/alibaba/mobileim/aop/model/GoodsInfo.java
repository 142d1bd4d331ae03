package com.alibaba.mobileim.aop.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Alibaba IM SDK's GoodsInfo: goods shown for a link in a chat (title, price,
 * original price, postage, picture).
 */
public class GoodsInfo {

	private final String title;
	private final String price;
	private final String originalPrice;
	private final String postFee;
	private final Bitmap picture;

	public GoodsInfo(String title, String price, String originalPrice, String postFee, Bitmap picture) {
		this.title = title;
		this.price = price;
		this.originalPrice = originalPrice;
		this.postFee = postFee;
		this.picture = picture;
	}
}
