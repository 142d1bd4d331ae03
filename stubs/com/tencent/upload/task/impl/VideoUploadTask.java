package com.tencent.upload.task.impl;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;

/**
 * Stand-in for the Tencent cloud upload SDK's VideoUploadTask: a local video file to put at a path
 * of a bucket; UploadManager.upload runs it and answers the listener.
 */
public class VideoUploadTask extends ITask {

	private final String bucket;
	private final String srcFilePath;
	private final String destFilePath;
	private final IUploadTaskListener listener;
	private String auth;

	public VideoUploadTask(String bucket, String srcFilePath, String destFilePath, String bizAttr,
			String videoAttr, IUploadTaskListener listener) {
		this.bucket = bucket;
		this.srcFilePath = srcFilePath;
		this.destFilePath = destFilePath;
		this.listener = listener;
	}

	/** The signature the upload is made with. */
	public void setAuth(String auth) {
		// Kept but never read in this stub, unlike the Tencent cloud SDK, which sends this
		// signature to authorise the upload.
		this.auth = auth;
	}

	public String getBucket() {
		return bucket;
	}

	public String getSrcFilePath() {
		return srcFilePath;
	}

	public String getDestFilePath() {
		return destFilePath;
	}

	public IUploadTaskListener getListener() {
		return listener;
	}
}
