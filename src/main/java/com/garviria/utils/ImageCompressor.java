/*
 * Downsamples and EXIF-rotates a JPEG or other image file given by path, either writing the result
 * to external storage or returning it as a Bitmap. Both entry points share one pipeline. A
 * bounds-only decode reads the source size, computeSampleSize turns it into a sample size, and a
 * full decode follows. When readExifRotation reports a non-zero angle, the decoded bitmap is
 * rotated, and the unrotated one is kept if memory runs out. A static helper decodes raw resources
 * in a low-memory pixel format.
 */
package com.garviria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageCompressor {
    private String path;
    /**
     * Fixed JPEG quality of 100, so any size reduction comes from downsampling alone.
     */
    private final int maxQuality = 100;
    /**
     * Used as the base name of the output file in external storage.
     */
    private int fileName;

    public ImageCompressor(String resolverPath, int fileName) {
        path = resolverPath;
        this.fileName = fileName;
    }

    /**
     * 获取文件大小
     */
    public int getFileSize() throws Exception {
        File file = new File(path);
        // available() on a FileInputStream gives the bytes left to read, which for a freshly
        // opened local file is its length; an int holds at most about 2 GB. A missing file throws.
        FileInputStream fis = new FileInputStream(file);
        int length = fis.available();
        fis.close();
        return length;
    }

    /**
     * 压缩图片至指定大小
     */
    public File compressToFile(float width, float height) throws Exception {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        float srcWidth = opts.outWidth;
        float srcHeight = opts.outHeight;
        opts.inSampleSize = 1;
        File file = null;
        // An unreadable file leaves the dimensions non-positive, and then null is returned without
        // writing anything.
        if (srcWidth > 0 && srcHeight > 0) {
            opts.inSampleSize = computeSampleSize(srcWidth, srcHeight, width, height);
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = null;
            int degree = readExifRotation(path);
            if (degree != 0) {
                bitmap = BitmapFactory.decodeFile(path, opts);
                Matrix m = new Matrix();
                m.postRotate(degree);
                Bitmap bitmap2 = null;
                try {
                    // createBitmap may return the same instance, which is why the identity check
                    // below guards recycle.
                    bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                } catch (OutOfMemoryError e) {
                    bitmap2 = null;
                }
                if (bitmap2 == null) {
                    bitmap2 = bitmap;
                }
                if (bitmap != bitmap2) {
                    bitmap.recycle();
                    bitmap = bitmap2;
                }
            } else {
                bitmap = BitmapFactory.decodeFile(path, opts);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The data is JPEG-encoded in memory before being written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, maxQuality, baos);
            byte[] result = baos.toByteArray();
            // Both branches build the same path pattern: fileName 7 gives "<external
            // storage>/7.png". Any existing file there is overwritten, and the bytes are JPEG
            // despite the extension.
            if(fileName == 100){
                FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory()+"/" + 100 +".png");
                fos.write(result);
                fos.close();
                file = new File(Environment.getExternalStorageDirectory()+"/" + 100 +".png");
            }else{
                FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory()+"/" + fileName +".png");
                fos.write(result);
                fos.close();
                file = new File(Environment.getExternalStorageDirectory()+"/" + fileName +".png");
            }
        }
        return file;
    }


    /**
     * 返回图片的缩略图
     */
    public Bitmap decodeScaledBitmap(float width, float height) throws Exception {
        // Same decode and rotation steps as compressToFile, but the Bitmap is returned; the result
        // is null if the bounds cannot be read.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        float srcWidth = opts.outWidth;
        float srcHeight = opts.outHeight;
        opts.inSampleSize = 1;
        Bitmap bitmap = null;
        if (srcWidth > 0 && srcHeight > 0) {
            opts.inSampleSize = computeSampleSize(srcWidth, srcHeight, width, height);
            opts.inJustDecodeBounds = false;
            int degree = readExifRotation(path);
            if (degree != 0) {
                bitmap = BitmapFactory.decodeFile(path, opts);
                Matrix m = new Matrix();
                m.postRotate(degree);
                Bitmap bitmap2 = null;
                try {
                    bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                } catch (OutOfMemoryError e) {
                    bitmap2 = null;
                }
                if (bitmap2 == null) {
                    bitmap2 = bitmap;
                }
                if (bitmap != bitmap2) {
                    bitmap.recycle();
                    bitmap = bitmap2;
                }
            } else {
                bitmap = BitmapFactory.decodeFile(path, opts);
            }
        }
        return bitmap;
    }

    /**
     * Takes the larger of the truncated per-axis ratios. For a 4000x3000 source and an 800x800
     * target, the ratios are 5 and 3, giving 5. A source smaller than the target on both axes
     * gives 0, which the decoder treats as 1. The decoder may also round the value down to a power
     * of two.
     */
    private int computeSampleSize(float srcWidth, float srcHeight, float targetWidth, float targetHeight) {
        int widthSize = (int) (srcWidth / targetWidth);
        int heightSize = (int) (srcHeight / targetHeight);
        int sampleSize = 0;
        if (widthSize > 0 || heightSize > 0) {
            sampleSize = widthSize < heightSize ? heightSize : widthSize;
        }
        return sampleSize;
    }

    /**
     * 获取图片方向
     *
     * @param filepath 图片路径
     * @return 图片角度
     */
    public static int readExifRotation(String filepath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);

            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return degree;
    }

    public static Bitmap decodeRawResource(Context context, int raw) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(raw);
        return BitmapFactory.decodeStream(is, null, opts);
    }

}
