/*
 * Shows a clear icon as the right compound drawable and empties the text when a touch is released
 * on it. The icon is re-evaluated on every focus change and text change, and onTouchEvent acts
 * only while that icon is the one in the right slot.
 */
package com.garviria.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 *类说明：带清除按钮的输入框。获得焦点且有内容时右侧显示清除图标，点击图标清空内容。
 */
public class EditTextClear extends EditText {

	private Drawable mClearDrawable;

	public EditTextClear(Context context) {
		super(context);
		init();
	}

	public EditTextClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextClear(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is as tall as one line of text.
		int size = getLineHeight();
		mClearDrawable.setBounds(0, 0, size, size);
		updateClearIcon(isFocused());
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon(focused);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon(isFocused());
	}

	/**
	 * The clear icon takes the right compound drawable while the field is focused and not empty.
	 */
	private void updateClearIcon(boolean focused) {
		// TextView's constructor sets the text before init has made the icon.
		if (mClearDrawable == null) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = focused && length() > 0 ? mClearDrawable : null;
		// Setting the drawables only when they change avoids a new layout pass on every keystroke.
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release over the icon (between the text area and the right padding) clears the text.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mClearDrawable) {
			float x = event.getX();
			// The icon zone runs from the width minus the total right padding (icon, drawable
			// padding and right padding) to the width minus the right padding; in a 300 px field
			// with 10 px padding and a 40 px icon, that is x from 250 to 290.
			if (x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight()) {
				setText("");
			}
		}
		// The event still goes to EditText, so its normal touch handling runs as well.
		return super.onTouchEvent(event);
	}
}
