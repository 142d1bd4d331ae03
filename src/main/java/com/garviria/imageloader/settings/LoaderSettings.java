/*
 * Keeps one process-wide thread count, 1 until setThreadCount replaces it; any int is stored and
 * returned unchanged.
 */
package com.garviria.imageloader.settings;

/**
 * How many images mImageLoader fetches and decodes at once; set before mImageLoader.init.
 */
public class LoaderSettings {

    private static int threadCount = 1;

    public static void setThreadCount(int count) {
        threadCount = count;
    }

    public static int getThreadCount() {
        return threadCount;
    }
}
