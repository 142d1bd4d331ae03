/*
 * Callback interface that hands back an ImageView together with the Bitmap decoded for it.
 */
package com.garviria.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Receives the bitmap that ImageLoader.loadImage decoded for a view.
 */
public interface ImgCallBack {
	void resultImgCall(ImageView view, Bitmap bitmap);
}
