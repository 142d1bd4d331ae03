/*
 * Runs as an IntentService, so each download happens on its worker thread and queued intents are
 * handled one after another. It posts a progress notification and streams the response body into
 * the file while updating the percentage. On success it clears the notification and starts the
 * installer; on an error status or any IOException it changes the text to a failure message and
 * returns without installing.
 */
package com.garviria.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version named by the extra "downLoadUrl" (from Update/updateEdition) to
 * garviria/update.apk on external storage, showing the progress in a notification titled by the
 * string id "titleId", then hands the file to the package installer. A failed download leaves the
 * notification saying so.
 */
public class UpdateService extends IntentService {

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "update";

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String title = getString(intent.getIntExtra("titleId", 0));
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels exist from API 26 on, and a builder there must name one; the
		// channel is created on every run with the same id.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(getApplicationInfo().icon).setContentTitle(title)
				.setContentText("正在下载").setProgress(100, 0, false);
		manager.notify(NOTIFICATION_ID, builder.build());

		File apk = new File(Environment.getExternalStorageDirectory(), "garviria/update.apk");
		try {
			apk.getParentFile().mkdirs();
			// A missing or malformed address throws MalformedURLException, which is an
			// IOException, so it ends in the failure notification.
			HttpURLConnection connection = (HttpURLConnection) new URL(
					intent.getStringExtra("downLoadUrl")).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				// This is -1 when the server sends no length; the loop then skips every progress
				// update and the bar stays at 0.
				int total = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(apk);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int shown = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						// the notification is redrawn only when the whole percentage changes
						if (total > 0 && done * 100 / total > shown) {
							// done is a long so done * 100 cannot overflow on files past about 21
							// MB; for a total of 2,000,000 bytes the bar first moves to 1 after
							// 20,000 bytes.
							shown = (int) (done * 100 / total);
							builder.setProgress(100, shown, false).setContentText("正在下载 " + shown + "%");
							manager.notify(NOTIFICATION_ID, builder.build());
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// A zero maximum removes the progress bar from the notification.
			builder.setProgress(0, 0, false).setContentText("下载失败");
			manager.notify(NOTIFICATION_ID, builder.build());
			return;
		}
		manager.cancel(NOTIFICATION_ID);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed to start an activity from a service, which has no task of its own.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
