/*
 * Uses the same keyboard detection as InputMethodLayout on a LinearLayout: each size change goes
 * to InputMethodLayout.heightChanged with this layout's own listener.
 */
package com.garviria.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 *类说明：监听软键盘弹出与收起的LinearLayout。
 * With the window resized for the soft keyboard, this layout (the screen's root) shrinks when the
 * keyboard opens and grows back when it closes; each change is reported as a state.
 */
public class InputMethodLinearLayout extends LinearLayout {

	private onKeyboardsChangeListener keyboardsChangeListener;

	public InputMethodLinearLayout(Context context) {
		super(context);
	}

	public InputMethodLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputMethodLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The listener type extends InputMethodLayout's, so heightChanged accepts it as it is.
	 */
	public void setOnkeyboarddStateListener(onKeyboardsChangeListener listener) {
		this.keyboardsChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rule is shared: the first layout is ignored, a shrink reports -3 and a growth
		// reports -2.
		InputMethodLayout.heightChanged(keyboardsChangeListener, h, oldh);
	}

	/**
	 * 软键盘状态回调：-3 弹出，-2 收起
	 */
	public interface onKeyboardsChangeListener extends InputMethodLayout.onKeyboardsChangeListener {
	}
}
