package com.jungly.gridpasswordview.imebugfixer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the gridpasswordview library's ImeDelBugFixedEditText: the input field of a
 * GridPasswordView (its first child). GridPasswordView follows its text with a TextWatcher, which
 * also sees the deletions of keyboards that send no delete key, so a plain EditText does.
 */
public class ImeDelBugFixedEditText extends EditText {

	public ImeDelBugFixedEditText(Context context) {
		super(context);
	}

	public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
