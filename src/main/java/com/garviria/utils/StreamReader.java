/*
 * Reads a whole input stream into one string using the platform default charset, and ends every
 * line with a newline, even if the source's last line had none.
 */
package com.garviria.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * @description 将输入流读取为文本
 */
public class StreamReader {
	

	File apkFile = new File(Environment.getExternalStorageDirectory(), "ExampleApp.apk");

	public String readStream(InputStream is) {
		String newVersionJSON = null;
		// A null stream yields null rather than an empty string; on a read error, the lines read
		// so far are returned.
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			InputStreamReader sr;
			sr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(sr);
			String readLine = null;
			try {
				while ((readLine = br.readLine()) != null) {
					sb.append(readLine+ "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("read stream", e.getMessage());// 异常信息
			}
			newVersionJSON = sb.toString();
		}
		return newVersionJSON;
	}

	
}
