/*
 * Routes each gesture to one target chosen on ACTION_DOWN: a label from LabelHelper first, then
 * the topmost highlight view, and otherwise the ImageViewTouch gesture handling in super. The
 * chosen target stays in touchedLabel or touchedView until ACTION_UP or ACTION_CANCEL. moved,
 * longPressed and the long-press Runnable decide whether the gesture ends as a drag, a tap or a
 * long press.
 */
package com.garviria.lable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.garviria.lable.helper.LabelHelper;
import com.garviria.lable.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch layer over the picture being tagged. A touch on a label (see LabelHelper) drags it, a
 * tap on it reports onClick(LabelView), holding it reports onLongClick(LabelView). A touch on a
 * highlight view gives it the focus and drags it (onDown, onFocusChange, onMove, onClick). Other
 * taps go to the single tap listener; getmLastMotionScrollX/Y tell where the last touch went down.
 */
public class MyImageViewDrawableOverlay extends ImageViewTouch {

	public interface OnDrawableEventListener {
		void onFocusChange(MyHighlightView newFocus, MyHighlightView oldFocus);

		void onDown(MyHighlightView view);

		void onMove(MyHighlightView view);

		void onClick(MyHighlightView view);

		void onClick(LabelView label);

		void onLongClick(LabelView label);
	}

	private OnDrawableEventListener drawableListener;
	private final List<MyHighlightView> highlightViews = new ArrayList<MyHighlightView>();
	private MyHighlightView focusedView;
	private MyHighlightView touchedView;
	private LabelView touchedLabel;
	private float mLastMotionScrollX, mLastMotionScrollY;
	/**
	 * Labels are dragged by raw screen offsets from the down point; highlight views are dragged by
	 * view offsets from the last handled event.
	 */
	private float downRawX, downRawY, lastX, lastY;
	private int labelStartLeft, labelStartTop;
	private boolean moved, longPressed;
	private final int touchSlop;

	/**
	 * Posted on a label's ACTION_DOWN and removed on drag, up or cancel, so it fires only for a
	 * label held still for the long-press timeout.
	 */
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			if (touchedLabel != null && !moved) {
				longPressed = true;
				if (drawableListener != null) {
					drawableListener.onLongClick(touchedLabel);
				}
			}
		}
	};

	public MyImageViewDrawableOverlay(Context context) {
		this(context, null);
	}

	public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnDrawableEventListener(OnDrawableEventListener listener) {
		drawableListener = listener;
	}

	public void addHighlightView(MyHighlightView view) {
		highlightViews.add(view);
		invalidate();
	}

	public float getmLastMotionScrollX() {
		return mLastMotionScrollX;
	}

	public float getmLastMotionScrollY() {
		return mLastMotionScrollY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn in list order, so later views cover earlier ones; highlightAt searches from the
		// end to match.
		for (MyHighlightView view : highlightViews) {
			view.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionScrollX = event.getX();
			mLastMotionScrollY = event.getY();
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			lastX = event.getX();
			lastY = event.getY();
			moved = false;
			longPressed = false;
			// Labels are tested first, so a label over a highlight view takes the touch.
			touchedLabel = LabelHelper.labelAt(event.getRawX(), event.getRawY());
			if (touchedLabel != null) {
				// The drag applies the total offset from the down point to this start, so rounding
				// does not build up over many events.
				labelStartLeft = touchedLabel.getLeft();
				labelStartTop = touchedLabel.getTop();
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				// Returning without calling super keeps this gesture away from the single tap
				// listener.
				return true;
			}
			touchedView = highlightAt(event.getX(), event.getY());
			// A down outside every highlight passes null and clears the focus.
			setFocus(touchedView);
			if (touchedView != null) {
				if (drawableListener != null) {
					drawableListener.onDown(touchedView);
				}
				return true;
			}
			// Unclaimed gestures fall through to super, which reports single taps.
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchedLabel != null) {
				int dx = (int) (event.getRawX() - downRawX);
				int dy = (int) (event.getRawY() - downRawY);
				// Example with touchSlop 16: dx 10 and dy 5 are ignored; dx 20 sets moved, and
				// from then on every event moves the label.
				if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
					return true;
				}
				moved = true;
				removeCallbacks(longPress);
				touchedLabel.updateLocation(labelStartLeft + dx, labelStartTop + dy);
				return true;
			}
			if (touchedView != null) {
				// lastX and lastY advance only once past the slop, so the first move covers the
				// whole distance from the down point.
				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
					return true;
				}
				moved = true;
				touchedView.offset(dx, dy);
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
				if (drawableListener != null) {
					drawableListener.onMove(touchedView);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchedLabel != null) {
				removeCallbacks(longPress);
				// A tap is reported only when the label neither moved nor fired a long press.
				if (!moved && !longPressed && drawableListener != null) {
					drawableListener.onClick(touchedLabel);
				}
				touchedLabel = null;
				return true;
			}
			if (touchedView != null) {
				if (!moved && drawableListener != null) {
					drawableListener.onClick(touchedView);
				}
				touchedView = null;
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			// The gesture is claimed if it had a target; the focus stays as it was set.
			if (touchedLabel != null || touchedView != null) {
				touchedLabel = null;
				touchedView = null;
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private MyHighlightView highlightAt(float x, float y) {
		for (int i = highlightViews.size() - 1; i >= 0; i--) {
			if (highlightViews.get(i).contains(x, y)) {
				return highlightViews.get(i);
			}
		}
		return null;
	}

	private void setFocus(MyHighlightView newFocus) {
		// The same focus again gives no redraw and no onFocusChange.
		if (newFocus == focusedView) {
			return;
		}
		MyHighlightView oldFocus = focusedView;
		if (oldFocus != null) {
			oldFocus.setFocused(false);
		}
		if (newFocus != null) {
			newFocus.setFocused(true);
		}
		focusedView = newFocus;
		invalidate();
		if (drawableListener != null) {
			drawableListener.onFocusChange(newFocus, oldFocus);
		}
	}
}
