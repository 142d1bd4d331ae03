/*
 * Holds a drawable and its own RectF. The overlay hit-tests it with contains, drags it with
 * offset, toggles its focus, and calls draw on each redraw.
 */
package com.garviria.lable.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A drawable placed on a MyImageViewDrawableOverlay at rect (overlay coordinates). It can be
 * moved, and it is drawn with a frame while it has the focus.
 */
public class MyHighlightView {

	private final Drawable drawable;
	private final RectF rect;
	private boolean focused;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyHighlightView(Drawable drawable, RectF rect) {
		this.drawable = drawable;
		// Copied so that offset moves only this view, not the caller's RectF.
		this.rect = new RectF(rect);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2);
		framePaint.setColor(Color.WHITE);
	}

	public boolean contains(float x, float y) {
		return rect.contains(x, y);
	}

	public void offset(float dx, float dy) {
		rect.offset(dx, dy);
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public boolean isFocused() {
		return focused;
	}

	public void draw(Canvas canvas) {
		// Bounds are set from the rect on every draw, truncated to ints, so moves show at the next
		// draw.
		drawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
		drawable.draw(canvas);
		if (focused) {
			// The frame is drawn after the drawable, on top of it.
			canvas.drawRect(rect, framePaint);
		}
	}
}
