/*
 * Text view that always reports itself focused and ignores focus changes, so marquee scrolling,
 * which a TextView runs only while focused, keeps running when focus moves elsewhere.
 */
package com.garviria.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// 忽略焦点变化，保持跑马灯一直滚动
	}

	@Override
	public boolean isFocused() {
		// Returns true whatever the real focus state is, so any caller checking focus here gets
		// true.
		return true;
	}

}
