package com.tencent.upload;

import android.content.Context;
import android.net.Uri;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.VideoUploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Tencent cloud upload SDK's UploadManager. The cloud is a folder of the app:
 * upload copies the task's file to <files>/tencent_upload/<appId>/<bucket><destPath> before it
 * returns, and answers the task's listener with the progress and success, with a FileInfo whose url
 * is that copy (a file: URI) and whose fileId is the path in the bucket; a copy that fails is
 * answered with onUploadFailed.
 */
public class UploadManager {

	private final Context context;
	private final String appId;

	public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
		// fileType and persistenceId are ignored in this stub; upload copies to a local folder
		// instead of sending the file over the network as the Tencent cloud SDK does.
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	public boolean upload(ITask task) {
		VideoUploadTask video = (VideoUploadTask) task;
		IUploadTaskListener listener = video.getListener();
		File source = new File(video.getSrcFilePath());
		File target = new File(new File(new File(context.getFilesDir(), "tencent_upload"), appId),
				video.getBucket() + video.getDestFilePath());
		listener.onUploadStateChange(ITask.TaskState.SENDING);
		try {
			target.getParentFile().mkdirs();
			copy(source, target);
		} catch (IOException e) {
			listener.onUploadStateChange(ITask.TaskState.FAILED);
			listener.onUploadFailed(-1, e.toString());
			return true;
		}
		listener.onUploadProgress(source.length(), source.length());
		listener.onUploadStateChange(ITask.TaskState.SUCCEED);
		FileInfo info = new FileInfo();
		info.url = Uri.fromFile(target).toString();
		info.fileId = video.getDestFilePath();
		listener.onUploadSucceed(info);
		return true;
	}

	/** Releases the manager's resources; the stand-in copies in upload() and holds none open. */
	public void close() {
	}

	private static void copy(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
