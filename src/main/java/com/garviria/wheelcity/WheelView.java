/*
 * Draws a vertical picker by measuring the adapter's item views and painting them straight onto
 * its canvas, never adding them as children. Drags and Scroller animations all go through
 * doScroll, which adds pixels to scrollingOffset, turns each whole item height into a step of
 * currentItem and keeps the remainder. A drag that ends without a fling, or a fling that finishes,
 * calls settle, which animates to the nearest item. The settling flag tells computeScroll that
 * this second animation needs no further settle.
 */
package com.garviria.wheelcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.garviria.wheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: the adapter's items in a column, the current one in the middle between two lines.
 * Dragging or flinging turns the wheel; when it stops, it settles on the nearest item. Each change
 * of the current item is told to the changing listeners.
 */
public class WheelView extends View {

	/** Items shown when setVisibleItems was not given a positive count. */
	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int SETTLE_DURATION = 200;

	private AbstractWheelAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * The cached pixel height of one item; 0 means it has not been measured yet.
	 */
	private int itemHeight = 0;
	/** How far the items are moved from their resting place, in pixels (down is positive). */
	private int scrollingOffset = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * Views by index, each built once by the adapter and reused on every draw until setViewAdapter
	 * clears them.
	 */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	/** Parent the adapter inflates item layouts against; the items are drawn, not added. */
	private final LinearLayout itemsParent;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * The Scroller y already applied; every animation starts at 0, so this is reset to 0 along
	 * with it.
	 */
	private int lastScrollY;
	private boolean settling;
	private float lastTouchY;
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				settling = false;
				// Huge bounds leave the fling open, and doScroll stops it at the first or last
				// item.
				int max = Integer.MAX_VALUE / 2;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
				invalidate();
				return true;
			}
		});
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	/** Items shown at once (the view's height); 0 or less keeps the default of 5. */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * Shows the items of adapter. The current item index is kept; set a new one when the item
	 * count changes.
	 */
	public void setViewAdapter(AbstractWheelAdapter adapter) {
		viewAdapter = adapter;
		// The cached views and height belong to the old adapter, so measuring starts over.
		itemViews.clear();
		itemHeight = 0;
		scrollingOffset = 0;
		scroller.forceFinished(true);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item and tells the listeners if it changed. An index outside the
	 * adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0 || index < 0 || index >= count) {
			return;
		}
		// Stopping any animation and zeroing the offset make the wheel rest exactly on index.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Iterating over a copy lets a listener add listeners during the callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int shownItems() {
		return visibleItems > 0 ? visibleItems : DEF_VISIBLE_ITEMS;
	}

	private View itemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			// A null result is not cached, so the adapter is asked again next time.
			view = viewAdapter.getItem(index, null, itemsParent);
			if (view != null) {
				itemViews.put(index, view);
			}
		}
		return view;
	}

	private void measureItem(View view, int width) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// A width of 0, as before layout, measures the item at its natural width.
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : unspecified;
		view.measure(widthSpec, unspecified);
		// The view must be laid out before it is drawn, and no parent ever lays these views out.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/** The height of the first item, or 40dp while there are no items. */
	private int getItemHeight() {
		if (itemHeight == 0) {
			// Every item is taken to be as tall as item 0.
			View first = itemsCount() > 0 ? itemView(0) : null;
			if (first != null) {
				measureItem(first, getWidth());
				itemHeight = first.getMeasuredHeight();
			}
			if (itemHeight == 0) {
				itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; i < itemsCount(); i++) {
			View view = itemView(i);
			if (view != null) {
				measureItem(view, 0);
				width = Math.max(width, view.getMeasuredWidth());
			}
		}
		width += getPaddingLeft() + getPaddingRight();
		// Example: 5 rows of 120 px with 10 px of padding at top and bottom ask for 620 px.
		int height = getItemHeight() * shownItems() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemsCount();
		int h = getItemHeight();
		int centerTop = (getHeight() - h) / 2;
		// One extra row on each side covers items that are sliding in; with 5 shown, items
		// currentItem-3 to currentItem+3 are drawn.
		int half = shownItems() / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			View view = itemView(i);
			if (view == null) {
				continue;
			}
			measureItem(view, getWidth());
			// Example: a height of 600 and h of 120 give centerTop 240, so the next item with
			// offset -30 is drawn at 240 + 120 - 30 = 330.
			int top = centerTop + (i - currentItem) * h + scrollingOffset;
			canvas.save();
			canvas.translate(0, top + (h - view.getMeasuredHeight()) / 2);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			settling = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				doScroll(delta);
				// Advancing by only the whole pixels applied keeps the fraction for the next
				// event.
				lastTouchY += delta;
			}
			break;
		}
		// The detector must see ACTION_UP before the check below; a fling started there leaves the
		// scroller running, so settle waits for computeScroll.
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			settle();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		int delta = y - lastScrollY;
		lastScrollY = y;
		if (delta != 0) {
			doScroll(delta);
		}
		if (scroller.isFinished()) {
			// A finished settle ends here, while a finished fling still needs a settle to snap to
			// an item.
			if (settling) {
				settling = false;
			} else {
				settle();
			}
		} else {
			postInvalidate();
		}
	}

	/** Moves the items by delta pixels, stepping the current item; stops at the first and last. */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		scrollingOffset += delta;
		// Division truncates toward zero. With h 100, currentItem 5 and offset 250, steps is 2,
		// pos 3 and rest 50; an offset of -250 gives pos 7 and rest -50.
		int steps = scrollingOffset / h;
		int pos = currentItem - steps;
		int rest = scrollingOffset - steps * h;
		boolean atEnd = false;
		if (pos < 0) {
			pos = 0;
			rest = 0;
			atEnd = true;
		} else if (pos >= count) {
			pos = count - 1;
			rest = 0;
			atEnd = true;
		}
		// The first item cannot move further down, nor the last further up, so the remainder is
		// dropped at those ends too.
		if ((pos == 0 && rest > 0) || (pos == count - 1 && rest < 0)) {
			rest = 0;
			atEnd = true;
		}
		scrollingOffset = rest;
		if (atEnd) {
			scroller.forceFinished(true);
		}
		changeCurrentItem(pos);
		invalidate();
	}

	/** Turns the wheel to the nearest item. */
	private void settle() {
		if (scrollingOffset == 0 || itemsCount() == 0) {
			settling = false;
			return;
		}
		int h = getItemHeight();
		int target = 0;
		// Example: h 100 and offset 60 give target 100 and a scroll of 40, which doScroll turns
		// into one step with offset 0; an offset of 30 scrolls back by -30.
		if (scrollingOffset > h / 2) {
			target = h;
		} else if (scrollingOffset < -h / 2) {
			target = -h;
		}
		settling = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target - scrollingOffset, SETTLE_DURATION);
		invalidate();
	}
}
