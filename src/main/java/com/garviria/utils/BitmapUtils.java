/*
 * Shrinks an image file on decode: a bounds-only pass reads its size, calculateInSampleSize turns
 * that size and the requested size into a sampling factor, and a second pass decodes the pixels at
 * that factor.
 */
package com.garviria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * 计算显示大小
     * @param opts
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options opts,
                                             int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = opts.outHeight;
        final int width = opts.outWidth;
        int inSampleSize = 1;

        // Stays at 1 unless a side exceeds the request; otherwise it takes the smaller rounded
        // ratio. For example, 1000x300 against 200x200 gives round(1.5)=2 for height and 5 for
        // width, so 2.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 取宽高两个比例中较小的一个作为inSampleSize
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    /**
     * 根据传入的宽和高以及路径，获得缩略图
     * @param path
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight){
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
        // Reset so the second decodeFile returns pixels instead of only filling the bounds.
        opts.inJustDecodeBounds = false;

        Bitmap bm = BitmapFactory.decodeFile(path, opts);
        return bm;

    }
}
