package com.gxz.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * Stand-in for the gxz library's StickyNavLayout: a vertical layout of a header
 * (R.id.id_stickynavlayout_topview), a tab bar (R.id.id_stickynavlayout_indicator) and a pager
 * (R.id.id_stickynavlayout_viewpager) that fills the height below the tab bar. Dragging up first
 * scrolls the header away until the tab bar sticks at the top; then the list of the shown page
 * (R.id.id_stickynavlayout_innerscrollview in it, else the page itself) scrolls. Dragging down
 * brings the header back once that list is at its top. The listener hears how far the header is
 * scrolled away (0 to 1) and when the tab bar sticks or comes loose.
 */
public class StickyNavLayout extends LinearLayout {

	public interface onStickStateChangeListener {
		void isStick(boolean isStick);

		void scrollPercent(float percent);
	}

	private View mTop;
	private View mNav;
	private ViewGroup mViewPager;
	private int mTopViewHeight;
	private boolean mStick;
	private onStickStateChangeListener mListener;

	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	private float mLastX;
	private float mLastY;
	private boolean mDragging;

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setOnStickStateChangeListener(onStickStateChangeListener listener) {
		mListener = listener;
	}

	/** The header's content changed: measure it again and keep the scroll within its new height. */
	public void updateTopViews() {
		requestLayout();
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, getScrollY());
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTop = findViewById(R.id.id_stickynavlayout_topview);
		mNav = findViewById(R.id.id_stickynavlayout_indicator);
		mViewPager = (ViewGroup) findViewById(R.id.id_stickynavlayout_viewpager);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mTop.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int pagerHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - mNav.getMeasuredHeight());
		mViewPager.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(pagerHeight, MeasureSpec.EXACTLY));
		mTopViewHeight = mTop.getMeasuredHeight();
		setMeasuredDimension(getMeasuredWidth(),
				mTopViewHeight + mNav.getMeasuredHeight() + mViewPager.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mLastY = y;
			mDragging = false;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(x - mLastX)) {
				boolean topHidden = getScrollY() >= mTopViewHeight;
				if (!topHidden || (dy > 0 && !innerCanScrollUp())) {
					mDragging = true;
					mLastY = y;
					return true;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				scrollBy(0, (int) -dy);
				mLastY = y;
				if (getScrollY() >= mTopViewHeight && dy < 0) {
					// The tab bar sticks: the rest of this drag goes to the page's list.
					mDragging = false;
					MotionEvent down = MotionEvent.obtain(event);
					down.setAction(MotionEvent.ACTION_DOWN);
					dispatchTouchEvent(down);
					down.recycle();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityY = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocityY) > mMinimumVelocity) {
					mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mTopViewHeight);
					postInvalidateOnAnimation();
				}
			}
			endDrag();
			return true;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			return true;
		default:
			return true;
		}
	}

	private void endDrag() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** Whether the list of the page now shown can still scroll towards its top. */
	private boolean innerCanScrollUp() {
		View page = null;
		int nearest = Integer.MAX_VALUE;
		for (int i = 0; i < mViewPager.getChildCount(); i++) {
			View child = mViewPager.getChildAt(i);
			int distance = Math.abs(child.getLeft() - mViewPager.getScrollX());
			if (distance < nearest) {
				nearest = distance;
				page = child;
			}
		}
		if (page == null) {
			return false;
		}
		View inner = page.findViewById(R.id.id_stickynavlayout_innerscrollview);
		return (inner != null ? inner : page).canScrollVertically(-1);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	/** Keeps the scroll between the header shown (0) and the header scrolled away. */
	@Override
	public void scrollTo(int x, int y) {
		y = Math.max(0, Math.min(y, mTopViewHeight));
		if (y != getScrollY()) {
			super.scrollTo(x, y);
		}
		if (mListener != null) {
			mListener.scrollPercent(mTopViewHeight == 0 ? 0 : y / (float) mTopViewHeight);
			boolean stick = mTopViewHeight > 0 && y == mTopViewHeight;
			if (stick != mStick) {
				mStick = stick;
				mListener.isStick(stick);
			}
		}
	}
}
