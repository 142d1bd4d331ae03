/*
 * Adds nothing to AbstractWheelAdapter except c, which passes its id straight to
 * setItemTextResource; subclasses still supply the item count and the texts.
 */
package com.garviria.wheel.adapters;

import android.content.Context;

/**
 * A text adapter over an item layout; c(id) names the TextView of the layout that shows the text
 * (as setItemTextResource).
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		super(context, itemResource, itemTextResource);
	}

	public void c(int itemTextResourceId) {
		setItemTextResource(itemTextResourceId);
	}
}
