/*
 * Loads images into one SimpleDraweeView with Fresco. The last URL that was shown is kept in a
 * view tag, so the same URL is not requested twice in a row. showImage is a plain static shortcut.
 */
package com.garviria.utils;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageLoader2 {

	private SimpleDraweeView imageView;

	public ImageLoader2(SimpleDraweeView imageView) {
		this.imageView = imageView;
	}

	public void loadImage(final String url,final int tagKey) {
		
		BaseControllerListener controllerListener = new BaseControllerListener<Object>() {
			@Override
			public void onFinalImageSet(String id, Object imageInfo,Animatable animatable) {
				super.onFinalImageSet(id, imageInfo, animatable);
				// The tag is written only once the final image is set, so a failed or unfinished
				// load leaves the old URL in place.
				imageView.setTag(tagKey, url);
			}

		};
		
		if (needsReload(url, imageView,tagKey)) {
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
							.setControllerListener(controllerListener)
							.setUri(Uri.parse(url)).build();
			imageView.setController(controller);
		}
	}
	
	public static void showImage(SimpleDraweeView sdv,String url){
		sdv.setImageURI(Uri.parse(url));
	}

	/**
	 * Reloads only when the URL is non-empty and differs from the tag's text. A tag that was never
	 * set becomes the string "null" through concatenation, which is non-empty, so the first load
	 * goes ahead.
	 */
	private boolean needsReload(String url, SimpleDraweeView imageView,int tagKey) {
		return !TextUtils.isEmpty(url)
				&& !TextUtils.isEmpty(imageView.getTag(tagKey) + "")
				&& !(imageView.getTag(tagKey) + "").equals(url);
	}
}
