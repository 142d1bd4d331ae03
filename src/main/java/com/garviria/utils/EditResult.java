/*
 * Reads the output path, thumbnail list and duration from the Bundle stored under the
 * qupai.edit.result extra of an Intent.
 */
package com.garviria.utils;

import android.content.Intent;
import android.os.Bundle;

public class EditResult {
	private final Bundle result;

	public EditResult(Intent data) {
		result = data.getBundleExtra("qupai.edit.result");
	}

	public String getPath() {
		return result.getString("path");
	}

	public String[] getThumbnails() {
		return result.getStringArray("thumbnail");
	}

	public long getDuration() {
		return result.getLong("duration");
	}
}
