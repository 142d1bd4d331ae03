/*
 * Builds the views a wheel shows, one per index, from the count and the per-index text that
 * subclasses supply. When no convertView is passed, getItem makes a view: a bare TextView, or an
 * inflated layout. It then finds the TextView to fill, which is the view itself when the text id
 * is NO_RESOURCE and otherwise the child with that id. Only TextViews made by the adapter get the
 * default color, centering, size and padding; inflated layouts keep their own styling.
 */
package com.garviria.wheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a WheelView, each shown as text. An item is the layout itemResource with its text put
 * in the TextView itemTextResource; with TEXT_VIEW_ITEM_RESOURCE the item is a plain TextView made
 * here, in the adapter's text size.
 */
public abstract class AbstractWheelAdapter {

	/** The item is a TextView made by the adapter. */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** No text view id: the item layout itself is the TextView. */
	protected static final int NO_RESOURCE = 0;
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	/** In sp. */
	public static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * This is read each time getItem styles an adapter-made TextView, so a change affects only
	 * views that pass through getItem afterwards.
	 */
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/** The id of the TextView in the item layout that shows the text. */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Text size in sp of the TextViews made by the adapter. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * The view of item index (convertView reused when given), or null for an index outside the
	 * items.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Every index gives null while the count is 0, so callers must handle a missing view.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = createView(itemResourceId, parent);
		}
		TextView textView = findTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			// A null text becomes an empty string, so a reused view never keeps the text of an
			// earlier item.
			textView.setText(text == null ? "" : text);
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return convertView;
	}

	private View createView(int resource, ViewGroup parent) {
		if (resource == TEXT_VIEW_ITEM_RESOURCE) {
			return new TextView(context);
		}
		// attachToRoot is false, so parent only supplies the layout params and the view is not
		// added to it.
		return inflater.inflate(resource, parent, false);
	}

	private TextView findTextView(View view, int textResource) {
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		}
		if (textResource != NO_RESOURCE) {
			// The id must name a TextView, or the cast throws; a layout without the id yields
			// null, and getItem then sets no text.
			return (TextView) view.findViewById(textResource);
		}
		// This is reached only with NO_RESOURCE and an item that is not a TextView; getItem then
		// returns the view without any text.
		return null;
	}

	private void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setSingleLine(true);
		// This is 8dp above and below, converted to pixels for this display; at a density of 2 it
		// is 16 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		view.setPadding(0, padding, 0, padding);
	}
}
