package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Qupai recorder's record page (started by QupaiService.showRecordPage). There is
 * no camera: it writes a blank video file and blank white thumbnails in
 * <external files>/qupai_workspace and returns at once with RESULT_OK and the bundle
 * "qupai.edit.result": path (the video), thumbnail (the pictures), duration (ms). If the files
 * cannot be written it returns RESULT_CANCELED.
 */
public class QupaiRecordActivity extends Activity {

	static final String EXTRA_WIDTH = "width";
	static final String EXTRA_HEIGHT = "height";
	static final String EXTRA_DURATION = "duration";
	static final String EXTRA_THUMBNAILS = "thumbnails";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		File dir = new File(getExternalFilesDir(null), "qupai_workspace");
		String name = String.valueOf(System.currentTimeMillis());
		try {
			dir.mkdirs();
			File video = new File(dir, name + ".mp4");
			video.createNewFile();
			String[] thumbnails = new String[request.getIntExtra(EXTRA_THUMBNAILS, 1)];
			for (int i = 0; i < thumbnails.length; i++) {
				File thumbnail = new File(dir, name + "_" + i + ".jpg");
				writeBlank(thumbnail, request.getIntExtra(EXTRA_WIDTH, 480),
						request.getIntExtra(EXTRA_HEIGHT, 480));
				thumbnails[i] = thumbnail.getAbsolutePath();
			}
			Bundle result = new Bundle();
			result.putString("path", video.getAbsolutePath());
			result.putStringArray("thumbnail", thumbnails);
			result.putLong("duration", request.getLongExtra(EXTRA_DURATION, 0));
			Intent data = new Intent();
			data.putExtra(QupaiService.RESULT, result);
			setResult(RESULT_OK, data);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static void writeBlank(File file, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
	}
}
