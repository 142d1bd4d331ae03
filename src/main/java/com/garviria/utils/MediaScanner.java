/*
 * Asks the media scanner to index one file path.
 */
package com.garviria.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Adds a new file (a photo just taken) to the media store, so the gallery lists it.
 */
public class MediaScanner {
	public static void scanFile(Context context, String path) {
		// With null types the type is inferred from the file extension, and with no callback the
		// caller learns nothing about completion.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
