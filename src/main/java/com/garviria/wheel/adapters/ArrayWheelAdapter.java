/*
 * Serves a fixed array as wheel items, each shown in an adapter-made TextView that is itself the
 * text view.
 */
package com.garviria.wheel.adapters;

import android.content.Context;

/**
 * The items of an array, each shown by its text in a TextView made by the adapter.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		if (item instanceof CharSequence) {
			return (CharSequence) item;
		}
		// A CharSequence keeps its styling, other items use toString, and a null element shows as
		// empty text.
		return item == null ? null : item.toString();
	}
}
