/*
 * Builds file locations under a fixed recording folder on external storage, creating the folder
 * when it is missing, and names new videos by the current time in milliseconds.
 */
package com.garviria.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;

public class RecordFiles {

    public static String recordDirName = "exampleapp/qupai/";
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

    /**
     * 获取录像目录，不存在则创建
     */
    public static File getRecordDir() {
    	File storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + recordDirName);
    	if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
        return storageDir;
    }

    /**
     * 以时间命名录像文件，封面文件则在末尾增加.jpg扩展名
     */

    public static String newVideoPath() {
    	// A clock reading of 12345 ms gives <record dir>/12345.mp4; two calls in the same
    	// millisecond get the same name.
    	final String videoFileName = System.currentTimeMillis() + "";
    	return getRecordDir() + File.separator + videoFileName + ".mp4";
    }

    /**
     * 创建文件
     */
    public static File createFile(String folderPath, String fileName) {
        makeDirs(folderPath);
        try {
            // folderPath and fileName are joined with no separator added, so folderPath must
            // already end with one.
            return new File(folderPath + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	public static void makeDirs(String str) {
		try {
            File dir = new File(str);
            if (!dir.exists()) {
                // mkdir creates only the last folder, so a path whose parent is missing is not
                // created; any exception is ignored.
                dir.mkdir();
            }
        } catch (Exception e) {
        }

	}
}
