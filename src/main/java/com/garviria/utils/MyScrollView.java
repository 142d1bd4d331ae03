/*
 * Scroll view that tells a listener when it has scrolled to the bottom of its content, and offers
 * a short animation that resizes a view to screen width and a 16:9 height. Target sizes come from
 * World.width. head_layout is assigned only in the context-only constructor, so initHead does
 * nothing after the other two constructors.
 */
package com.garviria.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 继承ScrollView，主要复写onScrollChanged，实现滑动监听
 * 
 */

public class MyScrollView extends ScrollView {
	private OnBorderListener mOnBorderListener;
	private ViewGroup head_layout;

	public MyScrollView(Context context) {
		super(context);
		if (getChildCount() > 0) {
			head_layout = (ViewGroup) getChildAt(0);
		}
		initHead(0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHead(0);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHead(0);
	}

	/**
	 * 回弹动画
	 */
	@SuppressLint("NewApi")
	public void replyImage(final View view) {
		if (view != null) {
			final ViewGroup.LayoutParams params =  view.getLayoutParams();
			final float startWidth = view.getLayoutParams().width;
			final float startHeight = view.getLayoutParams().height;
			
			final float targetWidth = World.width;
			// Height for a 16:9 ratio, computed in integers: a width of 1080 gives 9720 / 16 =
			// 607.
			final float targetHeight =(9*World.width)/16;
			
			// Animates a fraction from 0 to 1 over 200 ms; each frame's value moves the size from
			// its start toward the target.
			final ValueAnimator va = ObjectAnimator.ofFloat(0.0f, 1.0f).setDuration(200);

			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(final ValueAnimator va1) {
					final float fraction = (Float) va1.getAnimatedValue();
					// At fraction 0 this is startWidth and at 1 it is targetWidth; start 1200,
					// target 1080 and fraction 0.5 give 1140.
					params.width = (int) (startWidth - (startWidth - targetWidth) * fraction);
					params.height = (int) (startHeight - (startHeight - targetHeight) * fraction);
					view.setLayoutParams(params);
				}
			});

			va.start();
		}
	}

	/**
	 * 重写ScrollView的onScrollChanged方法
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 判断到达底部
		View contentView = getChildAt(getChildCount() - 1);
		// Pixels between the content's bottom edge and the bottom of the visible area; zero means
		// the view is scrolled to the end.
		int scrollY = contentView.getBottom()
				- (getHeight() + getScrollY());
		// At the bottom only onBottom is sent and the superclass callback is not called for that
		// change; this class does not call onTop.
		if (scrollY == 0) {
			if (mOnBorderListener != null) {
				mOnBorderListener.onBottom();
			}
		} else {
			super.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public void setOnBorderListener(OnBorderListener onBorderListener) {
		mOnBorderListener = onBorderListener;
	}

	/**
	 *接口回调
	 */
	public interface OnBorderListener {
		void onTop();
		void onBottom();
	}
	
	private void initHead(int paddTop){
		if(head_layout!=null){
			ViewGroup.LayoutParams params=head_layout.getLayoutParams();
			params.width=World.width+paddTop;
			// Only paddTop is scaled by 9/16 here: with paddTop 0 both sides become World.width,
			// and with paddTop 32 the height is World.width plus 18.
			params.height=World.width+paddTop*9/16;
			head_layout.setLayoutParams(params);
		}
	}
}
