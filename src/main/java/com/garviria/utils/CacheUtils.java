/*
 * Measures and clears the app's internal and external cache directories, adding the external one
 * only when external storage is mounted. getCacheSize sums file lengths recursively through
 * getFileSize and turns the byte total into a readable string with formatSize. clearCache removes
 * each directory depth-first through deleteDir.
 */
package com.garviria.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

    public static String getCacheSize(Context context)throws Exception {
    	// 获取缓存大小
        long fileSize = getFileSize(context.getCacheDir());
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
			fileSize += getFileSize(context.getExternalCacheDir());
		}
        return formatSize(fileSize);
    }
    
    public static void clearCache(Context context){
    	//清除缓存
    	deleteDir(context.getCacheDir());
    	String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
        	deleteDir(context.getExternalCacheDir());
        }
    }
    
    /**
     * Returns false without deleting anything when external storage is not mounted, even for the
     * internal cache directory. Children go first because File.delete fails on a non-empty
     * directory, and the first failing child stops the walk. A null or already missing dir counts
     * as success.
     */
    public static boolean deleteDir(File dir) {   
    	 String state = Environment.getExternalStorageState();
         if (state.equals(Environment.MEDIA_MOUNTED)) { 
        	 if (dir != null && dir.isDirectory()) {   
        		 String[] children = dir.list();   
        		 for (int i=0; i<children.length; i++) {   
        			 boolean success = deleteDir(new File(dir, children[i]));   
        			 if (!success) {   
        				 return false;   
        			 }
        		 }
        	 } 
        	 // 目录此时为空，可以删除   
        	 return dir != null && dir.exists() ? dir.delete() : true;
         }
         return false;
    }
    
    /**
     * Adds the lengths of regular files and recurses into subdirectories. Any exception, such as
     * listFiles returning null for a missing directory, is printed, and the sum reached so far is
     * returned.
     */
    public static long getFileSize(File f)throws Exception{
    	long size = 0;   
		try {  
		    java.io.File flist[] = f.listFiles();   
		    for (int i = 0; i < flist.length; i++)   
		    {   
		        if (flist[i].isDirectory())   
		        {   
		            size = size + getFileSize(flist[i]);   
		        }   
		        else   
		        {   
		            size = size + flist[i].length();   
		        }   
		    }   
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;   
    }
    
    /**
     * Divides by 1024 step by step and reports in the largest unit whose value stays at least 1,
     * rounded half-up to two decimals. For example, 1536000 bytes gives 1500 KB, then 1.4648 MB,
     * so the result is "1.46MB". Anything under 1024 bytes shows as "0K".
     */
    public static String formatSize(double fileSize){
    	double kiloByte = fileSize/1024;   
		if(kiloByte < 1){   
		    return "0K";   
		}  
		double megaByte = kiloByte/1024;   
		if(megaByte < 1){   
		    // Going through Double.toString gives BigDecimal the short decimal form rather than
		    // the double's full binary expansion.
		    BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));   
		    return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";   
		}  
		double gigaByte = megaByte/1024;   
		if(gigaByte < 1){
		    BigDecimal result2  = new BigDecimal(Double.toString(megaByte));   
		    return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";   
		} 
		double teraBytes = gigaByte/1024;   
		if(teraBytes < 1){   
		    BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));   
		    return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";   
		}   
		BigDecimal result4 = new BigDecimal(teraBytes);   
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
    
}
