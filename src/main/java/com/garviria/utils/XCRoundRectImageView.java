/*
 * Clips an ImageView's drawing to a rounded rectangle covering the whole view, rebuilt on every
 * onDraw so it follows size changes.
 */
package com.garviria.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 *类说明：圆角矩形图片。图片的四角裁成 8dp 的圆角，背景不裁剪。
 */
public class XCRoundRectImageView extends ImageView {

	private static final float RADIUS_DP = 8;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public XCRoundRectImageView(Context context) {
		super(context);
		init(context);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// Converted to pixels once, so at density 2 the corner radius is 16 px.
		mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		// Both corner radii are equal, so the corners are circular arcs.
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// The clip is undone after the image draws, so later drawing is not rounded.
		int saved = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
