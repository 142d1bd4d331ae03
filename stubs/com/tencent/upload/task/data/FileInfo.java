package com.tencent.upload.task.data;

/**
 * Stand-in for the Tencent cloud upload SDK's FileInfo: where an uploaded file now is (url) and
 * its id in the bucket (fileId).
 */
public class FileInfo {

	public String url;

	public String fileId;
}
