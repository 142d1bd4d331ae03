/*
 * Builds the label in code as a horizontal row: left text, a fixed-size dot cell, right text, with
 * only one text visible. init binds a TagItem and its direction. draw adds the label to a shown
 * picture and positions it from a dot point, while updateLocation moves an already added label by
 * its edges and writes the result back into the bound TagItem. Both paths measure the label on
 * demand and place it through margins plus an immediate layout, so the position holds both before
 * and after the parent's next layout pass.
 */
package com.garviria.lable.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.modle.TagItem;
import com.garviria.utils.World;

/**
 * A topic label on a picture: a white dot with the topic name beside it. Direction "left" puts the
 * name left of the dot (label_text_left shown), "right" puts it right of the dot (label_text_right
 * shown).
 *
 * While editing, the TagItem's x and y hold the label's left and top edge in pixels of the
 * picture. On a shown picture, draw places the label so that its dot sits on the given point: for
 * "left" the label's right edge is on x, for "right" the point is DOT_WIDTH/2 right of its left
 * edge; vertically the label is centred on y. (AddPictureTag turns edges into that point before
 * saving.)
 */
public class LabelView extends LinearLayout {

	/**
	 * A default TagItem lets updateLocation record positions before init; init swaps in the
	 * caller's object, so later positions are written into it.
	 */
	private TagItem tagInfo = new TagItem();
	private TextView labelTxtLeft;
	private TextView labelTxtRight;
	private View labelDot;
	/**
	 * Height of the picture the label is drawn on; 0 means the parent's height, or World.width
	 * (the square picture area) while the parent has no size yet.
	 */
	private int imageHeight = 0;

	public LabelView(Context context) {
		this(context, null);
	}

	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		labelTxtLeft = createText(context);
		labelTxtLeft.setId(R.id.label_text_left);
		labelTxtRight = createText(context);
		labelTxtRight.setId(R.id.label_text_right);

		// The dot sits centred in a DOT_WIDTH wide cell, so its centre is DOT_WIDTH/2 from the
		// cell's edge.
		FrameLayout dotCell = new FrameLayout(context);
		labelDot = new View(context);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.WHITE);
		dot.setStroke(dp(1), 0x66000000);
		labelDot.setBackgroundDrawable(dot);
		// An 8dp dot in the middle of the 20dp cell: at density 160 the cell is 20px and the dot's
		// centre is 10px from either edge.
		dotCell.addView(labelDot, new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.CENTER));

		addView(labelTxtLeft, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(dotCell, new LayoutParams(dotWidth(), dotWidth()));
		addView(labelTxtRight, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Until init runs, the right text shows.
		setShowDirection("right");
	}

	private TextView createText(Context context) {
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		text.setSingleLine(true);
		text.setPadding(dp(8), dp(3), dp(8), dp(3));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0x99000000);
		bg.setCornerRadius(dp(10));
		text.setBackgroundDrawable(bg);
		return text;
	}

	/** dp in pixels, by the app's screen density World.dp (160 = 1x). */
	private int dp(int value) {
		int density = World.dp > 0 ? World.dp : 160;
		// Integer division truncates: at World.dp 240, dp(1) is 240/160 = 1 and dp(8) is 12.
		return value * density / 160;
	}

	/** Width of the dot's cell: 20dp, the offset AddPictureTag uses for "right" labels is half. */
	private int dotWidth() {
		return dp(20);
	}

	/**
	 * Shows the topic of tagItem. A label without a direction shows "right" and records it.
	 */
	public void init(TagItem tagItem) {
		tagInfo = tagItem;
		labelTxtLeft.setText(tagItem.getTagname());
		labelTxtRight.setText(tagItem.getTagname());
		// The default is written into tagItem itself, so the caller's object reads "right"
		// afterwards.
		if (tagItem.getDirection() == null || "".equals(tagItem.getDirection())) {
			tagItem.setDirection("right");
		}
		setShowDirection(tagItem.getDirection());
	}

	/** The empty marker: no text, only a position. */
	public void setEmpty() {
		labelTxtLeft.setText("");
		labelTxtRight.setText("");
		// Both texts are hidden; a later init or setShowDirection makes one visible again.
		labelTxtLeft.setVisibility(View.GONE);
		labelTxtRight.setVisibility(View.GONE);
	}

	public TagItem getTagInfo() {
		return tagInfo;
	}

	/** "left" shows the name left of the dot, any other value right of it. */
	public void setShowDirection(String direction) {
		if ("left".equals(direction)) {
			labelTxtLeft.setVisibility(View.VISIBLE);
			labelTxtRight.setVisibility(View.GONE);
		} else {
			labelTxtLeft.setVisibility(View.GONE);
			labelTxtRight.setVisibility(View.VISIBLE);
		}
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	/**
	 * Adds the label to parent with its dot on (x, y) and shows it. The label is kept inside the
	 * parent's width (World.width while the parent has no size) and the picture's height.
	 */
	public void draw(ViewGroup parent, int x, int y, String direction) {
		setShowDirection(direction);
		// The label must have no parent yet, because ViewGroup.addView throws
		// IllegalStateException for a child that already has one.
		parent.addView(this, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured here because getMeasuredWidth is still 0 before the parent's first layout pass.
		measureSelf();
		int left;
		if ("left".equals(direction)) {
			// Example: x 500 and a measured width of 180 give left 320, so the right edge is on x.
			left = x - getMeasuredWidth();
		} else {
			// Example at density 160: x 100 gives left 90, which puts the dot's centre on x.
			left = x - dotWidth() / 2;
		}
		int top = y - getMeasuredHeight() / 2;
		int maxWidth = parent.getWidth() > 0 ? parent.getWidth() : World.width;
		int maxHeight = imageHeight > 0 ? imageHeight
				: (parent.getHeight() > 0 ? parent.getHeight() : World.width);
		// Example: with a parent 720 wide and a label 180 wide, left 600 becomes 540; a label
		// wider than the parent goes to 0.
		placeAt(clamp(left, maxWidth - getMeasuredWidth()), clamp(top, maxHeight - getMeasuredHeight()));
		setVisibility(View.VISIBLE);
	}

	/**
	 * Moves the label's left and top edge to (left, top) in its parent, kept inside the parent once
	 * the parent has a size, and records the position in its TagItem.
	 */
	public void updateLocation(int left, int top) {
		measureSelf();
		ViewGroup parent = (ViewGroup) getParent();
		// Without a parent, or before the parent is laid out, the position is taken as given.
		if (parent != null && parent.getWidth() > 0) {
			left = clamp(left, parent.getWidth() - getMeasuredWidth());
			top = clamp(top, parent.getHeight() - getMeasuredHeight());
		}
		placeAt(left, top);
		tagInfo.setX(left);
		tagInfo.setY(top);
	}

	private void measureSelf() {
		// Measures again when the label was never measured, or when a change such as new text has
		// asked for layout since.
		if (getMeasuredWidth() == 0 || isLayoutRequested()) {
			// UNSPECIFIED lets the single-line text take its full width.
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measure(unspecified, unspecified);
		}
	}

	/** 0 .. max, or 0 when max is negative. */
	private static int clamp(int value, int max) {
		// Example with max 540: 600 gives 540, -20 gives 0, and 300 stays.
		if (value > max) {
			value = max;
		}
		return value < 0 ? 0 : value;
	}

	/**
	 * Sets the margins that keep the position across layout passes, and moves the view at once so
	 * that getLeft and getTop tell the new position before the next layout pass.
	 */
	private void placeAt(int left, int top) {
		ViewGroup.LayoutParams params = getLayoutParams();
		// With other params, only the immediate layout below moves the view.
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
			margins.leftMargin = left;
			margins.topMargin = top;
			setLayoutParams(margins);
		}
		// Uses the measured size, so measureSelf must have run first.
		layout(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
	}

	/** The dot pulses, so the label is seen on the picture. */
	public void wave() {
		// The dot grows to 1.6 times its size around its own centre over 800ms, shrinks back, and
		// repeats until the animation is cleared; the texts do not move.
		ScaleAnimation pulse = new ScaleAnimation(1f, 1.6f, 1f, 1.6f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		pulse.setDuration(800);
		pulse.setRepeatCount(Animation.INFINITE);
		pulse.setRepeatMode(Animation.REVERSE);
		labelDot.startAnimation(pulse);
	}
}
