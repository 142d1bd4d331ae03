/*
 * Turns a view about the Y axis between two angles at a constant rate around the given center. At
 * the same time it moves the view along the camera's Z axis, so the view appears to recede or
 * approach.
 */
package com.garviria.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depth;
	private final boolean reverse;
	private Camera camera;

	/**
	 * 
	 * @param fromDegrees
	 *            动画旋转的起始角度
	 * @param toDegrees
	 *            动画旋转的结束角度
	 * @param centerX
	 *            动画旋转中心点的x坐标
	 * @param centerY
	 *            动画旋转中心点的y坐标
	 * @param depth
	 *            z轴的深度
	 * @param reverse
	 *            是否反向
	 */
	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.reverse = reverse;
		this.depth = depth;
		// A linear interpolator makes interpolatedTime grow evenly with elapsed time.
		this.setInterpolator(new LinearInterpolator());
	}

	/**
	 * 初始化一些属性
	 */
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is created here, so applyTransformation relies on initialize having run
		// first.
		camera = new Camera();
	}

	/**
	 * interpolatedTime:为动画的补帧因子  
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
	    // Linear blend: going from 0 to 90 degrees, an interpolatedTime of 0.5 gives 45 degrees.
	    float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
	    Matrix matrix = transformation.getMatrix();
	    camera.save();
	    // With reverse set, the view moves from Z 0 out to depth; otherwise it starts at depth and
	    // returns to 0.
	    if (reverse) {
	        camera.translate(0, 0, depth * interpolatedTime);
	    } else {
	    	camera.translate(0, 0, depth * (1 - interpolatedTime));
	    }
	    camera.rotateY(degrees);
	    camera.getMatrix(matrix);
	    camera.restore();
	    // The pre- and post-translation put the rotation pivot at (centerX, centerY) instead of
	    // the view's top-left corner.
	    matrix.preTranslate(-centerX, -centerY);
	    matrix.postTranslate(centerX, centerY);
	}
}
