/*
 * Runs a small state machine in onTouchEvent: finger movement divided by RATIO sets the header's
 * top padding and moves the state between DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH, and a
 * release while in RELEASE_TO_REFRESH enters REFRESHING. changeState keeps the header's text,
 * spinner and padding in step with the state.
 */
package com.garviria.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 *类说明：下拉刷新的ListView。
 * The list carries its own header row (position 0) that is hidden above the top. Pulling the list
 * down while its first row is showing draws the header out; releasing once the header is fully out
 * calls OnRefreshListener.toRefresh and keeps the header shown until onRefreshFinished. Loading
 * more pages is left to the owner's footer and scroll listener.
 */
public class RefreshListView extends ListView {

	/** 当前页第一项的索引，用于下拉刷新控制。由使用者的滚动监听赋值。 */
	public int firstItemIndex;

	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsTextview;
	private ProgressBar progressBar;
	private int headContentHeight;

	/**
	 * Starts at DONE with the header hidden; REFRESHING lasts until onRefreshFinished, and moves
	 * are ignored during it, so no second pull can start.
	 */
	private int state = DONE;
	/**
	 * True once a pull's start point is stored in startY; cleared on every up or cancel.
	 */
	private boolean isRecored;
	private int startY;

	private OnRefreshListener refreshListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(GONE);
		headView.addView(progressBar);
		tipsTextview = new TextView(context);
		tipsTextview.setPadding(padding, padding, padding, padding);
		headView.addView(tipsTextview);
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		tipsTextview.setText("下拉刷新");
		// Measured with no limits, before the padding is applied, to get the header's natural
		// height; that height is both the hide offset and the pull distance needed to refresh.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding as tall as the header keeps it hidden above the list.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a non-selectable header row, so it takes list position 0.
		addHeaderView(headView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recordStart(y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Also tried on moves, so a drag that scrolls the list up to its top can turn into a
			// pull without a new touch.
			recordStart(y);
			if (isRecored && state != REFRESHING) {
				// With RATIO 3 a finger move of 180 px gives an offset of 60; with a 60 px header
				// that is enough for release-to-refresh.
				int offset = (y - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					// Holds the list at its first row while the header is being drawn out.
					setSelection(0);
					if (offset <= 0) {
						changeState(DONE);
					} else if (offset < headContentHeight) {
						changeState(PULL_TO_REFRESH);
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (offset <= 0) {
						changeState(DONE);
					} else if (offset >= headContentHeight) {
						changeState(RELEASE_TO_REFRESH);
					}
				} else if (offset > 0) {
					changeState(PULL_TO_REFRESH);
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// An offset of 20 with a 60 px header gives padding -40, so 20 px of the
					// header show.
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released before the header was fully out: it snaps back hidden and no refresh is
			// asked for.
			if (state == PULL_TO_REFRESH) {
				changeState(DONE);
			} else if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.toRefresh();
				}
			}
			isRecored = false;
			break;
		}
		// The event always reaches ListView as well, so the list scrolls normally alongside the
		// pull.
		return super.onTouchEvent(event);
	}

	/**
	 * A pull starts only with the first row on screen: firstItemIndex is what the owner's scroll
	 * listener last saw, the live first position covers an owner that never sets it.
	 */
	private void recordStart(int y) {
		if (!isRecored && firstItemIndex == 0 && getFirstVisiblePosition() == 0) {
			isRecored = true;
			startY = y;
		}
	}

	private void changeState(int newState) {
		state = newState;
		switch (state) {
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(GONE);
			tipsTextview.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(GONE);
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(GONE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshFinished() {
		// The owner must call this once the work started by toRefresh ends; until then the header
		// stays showing and pulls are ignored.
		changeState(DONE);
	}

	/**
	 * 下拉刷新回调
	 */
	public interface OnRefreshListener {
		void toRefresh();
	}
}
