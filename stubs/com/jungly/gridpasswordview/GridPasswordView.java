package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jungly.gridpasswordview.imebugfixer.ImeDelBugFixedEditText;

/**
 * Stand-in for the gridpasswordview library's GridPasswordView: a row of six boxes for a numeric
 * password, one dot per digit typed. The digits go into an ImeDelBugFixedEditText (the first
 * child, lying under the boxes with its own text invisible, so a tap on the boxes focuses it). The
 * listener hears every change and, once all six digits are in, onInputFinish.
 */
public class GridPasswordView extends FrameLayout {

	public interface OnPasswordChangedListener {
		void onTextChanged(String psw);

		void onInputFinish(String psw);
	}

	private static final int PASSWORD_LENGTH = 6;

	private final ImeDelBugFixedEditText input;
	private final TextView[] boxes = new TextView[PASSWORD_LENGTH];
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		input = new ImeDelBugFixedEditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		input.setTextColor(Color.TRANSPARENT);
		input.setCursorVisible(false);
		input.setBackgroundColor(Color.TRANSPARENT);
		addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout grid = new LinearLayout(context);
		grid.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			TextView box = new TextView(context);
			box.setGravity(Gravity.CENTER);
			box.setTextColor(Color.BLACK);
			GradientDrawable border = new GradientDrawable();
			border.setColor(Color.WHITE);
			border.setStroke(1, Color.parseColor("#cccccc"));
			box.setBackground(border);
			grid.addView(box, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			boxes[i] = box;
		}
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String psw = s.toString();
				for (int i = 0; i < PASSWORD_LENGTH; i++) {
					boxes[i].setText(i < psw.length() ? "\u25cf" : "");
				}
				if (listener != null) {
					listener.onTextChanged(psw);
					if (psw.length() == PASSWORD_LENGTH) {
						listener.onInputFinish(psw);
					}
				}
			}
		});
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	/** Empties the password and the boxes. */
	public void clearPassword() {
		input.setText("");
	}
}
