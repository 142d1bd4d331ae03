/*
 * A builder-style settings object. Each setter stores one value and returns this so calls can be
 * chained, and mImageLoader reads the package-private fields directly.
 */
package com.garviria.imageloader.imageloader;

import android.graphics.Bitmap;

/**
 * Settings for mImageLoader.init: images are decoded at most maxWidth pixels wide (0: full size)
 * in bitmapConfig, kept in a memory cache of memoryCacheSize bytes, and downloaded files are kept
 * in the folder diskCachePath.
 */
public class ImageLoaderConfig {

    int maxWidth;
    /**
     * ARGB_8888 takes 4 bytes per pixel.
     */
    Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * Must be positive and fit in an int. mImageLoader casts it to int for LruCache, which rejects
     * a size of zero or less, so the default 0 cannot be used.
     */
    long memoryCacheSize;
    String diskCachePath;

    public ImageLoaderConfig setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageLoaderConfig setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
        return this;
    }

    public ImageLoaderConfig setMemoryCacheSize(long memoryCacheSize) {
        this.memoryCacheSize = memoryCacheSize;
        return this;
    }

    public ImageLoaderConfig setDiskCachePath(String diskCachePath) {
        this.diskCachePath = diskCachePath;
        return this;
    }
}
