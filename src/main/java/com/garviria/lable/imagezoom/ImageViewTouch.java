/*
 * Feeds every touch event to a GestureDetector and reports only confirmed single taps to the
 * listener set through setSingleTapListener; the ImageView's own touch handling is never called.
 */
package com.garviria.lable.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that reports single taps (a tap that is not the start of a double tap) to its
 * OnImageViewTouchSingleTapListener.
 */
public class ImageViewTouch extends ImageView {

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	private OnImageViewTouchSingleTapListener singleTapListener;
	private final GestureDetector gestureDetector;

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming ACTION_DOWN makes onTouchEvent return true for it, so the view keeps
				// getting the rest of the gesture; without it no tap would be confirmed.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The listener may be unset; the tap is still consumed.
				if (singleTapListener != null) {
					singleTapListener.onSingleTapConfirmed();
				}
				return true;
			}
		});
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		singleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
