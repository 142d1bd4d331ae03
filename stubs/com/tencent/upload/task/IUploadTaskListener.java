package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

/**
 * Stand-in for the Tencent cloud upload SDK's IUploadTaskListener: progress and outcome of an
 * upload.
 */
public interface IUploadTaskListener {

	void onUploadSucceed(FileInfo result);

	void onUploadStateChange(ITask.TaskState state);

	void onUploadProgress(long totalSize, long sendSize);

	void onUploadFailed(int errorCode, String errorMsg);
}
