/*
 * Draws an ImageView through a circular clip that is rebuilt on every onDraw, so it follows any
 * size change.
 */
package com.garviria.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 *类说明：圆形头像。图片裁成视图中央的最大圆，背景不裁剪。
 */
public class CircleImageView extends ImageView {

	private final Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mClipPath.reset();
		// The radius is half the shorter side: a 200 by 100 view gets a circle of radius 50
		// centred at (100, 50).
		mClipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
		// Restoring the saved count keeps the clip from reaching anything drawn after the image.
		int saved = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
