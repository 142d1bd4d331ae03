package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Qupai recorder's QupaiService. The camera is a device, so the record page is
 * QupaiRecordActivity, which records nothing: it writes a blank video file and blank thumbnails
 * of the session's size and answers the calling activity's onActivityResult with RESULT_OK and the
 * bundle "qupai.edit.result" (path, thumbnail[], duration). deleteDraft removes those files.
 */
public class QupaiService {

	static final String RESULT = "qupai.edit.result";

	private VideoSessionCreateInfo createInfo;
	private ProjectOptions projectOptions;
	private UISettings uiSettings;
	private final List<String[]> musics = new ArrayList<String[]>();

	QupaiService() {
	}

	/** Keeps the session's options for the next record page. */
	public void initRecord(VideoSessionCreateInfo createInfo, ProjectOptions projectOptions,
			UISettings uiSettings) {
		this.createInfo = createInfo;
		this.projectOptions = projectOptions;
		this.uiSettings = uiSettings;
	}

	/** Keeps a background music offered by the record page. */
	public void addMusic(int index, String name, String path) {
		musics.add(new String[] { String.valueOf(index), name, path });
	}

	/** Opens the record page for a result under requestCode. */
	public void showRecordPage(Activity activity, int requestCode, boolean showGuide) {
		Intent intent = new Intent(activity, QupaiRecordActivity.class);
		intent.putExtra(QupaiRecordActivity.EXTRA_WIDTH, projectOptions.getVideoWidth());
		intent.putExtra(QupaiRecordActivity.EXTRA_HEIGHT, projectOptions.getVideoHeight());
		intent.putExtra(QupaiRecordActivity.EXTRA_DURATION,
				(long) (projectOptions.getDurationMin() * 1000));
		intent.putExtra(QupaiRecordActivity.EXTRA_THUMBNAILS,
				createInfo.getThumbnailExportOptions().getCount());
		activity.startActivityForResult(intent, requestCode);
	}

	/** Deletes the video and thumbnails named by a record page's result. */
	public void deleteDraft(Context context, Intent data) {
		Bundle result = data.getBundleExtra(RESULT);
		new File(result.getString("path")).delete();
		for (String thumbnail : result.getStringArray("thumbnail")) {
			new File(thumbnail).delete();
		}
	}
}
