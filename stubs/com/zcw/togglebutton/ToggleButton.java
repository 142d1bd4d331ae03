/*
 * An on/off switch whose tap, toggle(), toggleOn() and toggleOff() notify the listener; this stub
 * switches at once and ignores XML attributes, unlike the zcw library, which animates the knob and
 * reads its colours from attributes.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the zcw ToggleButton widget: an on/off switch drawn as a rounded track with a round
 * knob (green and knob right when on). A tap toggles it. toggle(), toggleOn() and toggleOff()
 * tell the OnToggleChanged listener; setToggleOff() changes the state without telling it.
 */
public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private static final int ON_COLOR = Color.parseColor("#4ebb7f");
	private static final int OFF_COLOR = Color.parseColor("#dadbda");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean toggleOn;
	private OnToggleChanged listener;

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public void toggle() {
		toggleOn = !toggleOn;
		changed();
	}

	public void toggleOn() {
		toggleOn = true;
		changed();
	}

	public void toggleOff() {
		toggleOn = false;
		changed();
	}

	public void setToggleOff() {
		toggleOn = false;
		invalidate();
	}

	private void changed() {
		invalidate();
		if (listener != null) {
			listener.onToggle(toggleOn);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2;
		track.set(0, 0, width, height);
		paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		float knob = radius - 2;
		canvas.drawCircle(toggleOn ? width - radius : radius, radius, knob, paint);
	}
}
