/*
 * Compares each new height of the layout with the previous one in onSizeChanged and reports a
 * keyboard state to the registered listener through the static heightChanged, which
 * InputMethodLinearLayout shares.
 */
package com.garviria.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 *类说明：监听软键盘弹出与收起的RelativeLayout。
 * With the window resized for the soft keyboard, this layout (the screen's root) shrinks when the
 * keyboard opens and grows back when it closes; each change is reported as a state.
 */
public class InputMethodLayout extends RelativeLayout {

	/** 软键盘弹出 */
	private static final int KEYBOARD_STATE_SHOW = -3;
	/** 软键盘收起 */
	private static final int KEYBOARD_STATE_HIDE = -2;

	/**
	 * Stays null until setOnkeyboarddStateListener is called; size changes before then are not
	 * reported.
	 */
	private onKeyboardsChangeListener keyboardsChangeListener;

	public InputMethodLayout(Context context) {
		super(context);
	}

	public InputMethodLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputMethodLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * A later call replaces the earlier listener, and passing null stops the reports.
	 */
	public void setOnkeyboarddStateListener(onKeyboardsChangeListener listener) {
		this.keyboardsChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		heightChanged(keyboardsChangeListener, h, oldh);
	}

	/** Tells the listener of a root layout whose height changed from oldh to h. */
	static void heightChanged(onKeyboardsChangeListener listener, int h, int oldh) {
		// The first layout (old height 0) is not a keyboard change.
		if (listener == null || oldh == 0) {
			return;
		}
		// Only the height counts: 1920 to 1100 reports -3, 1100 back to 1920 reports -2, and a
		// change of width alone reports nothing.
		if (h < oldh) {
			listener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
		} else if (h > oldh) {
			listener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
		}
	}

	/**
	 * 软键盘状态回调：-3 弹出，-2 收起
	 */
	public interface onKeyboardsChangeListener {
		void onKeyBoardStateChange(int state);
	}
}
