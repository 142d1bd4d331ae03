package com.tencent.upload;

/**
 * Stand-in for the Tencent cloud upload SDK's Const: the kinds of files an UploadManager takes.
 */
public final class Const {

	private Const() {
	}

	public enum FileType {
		Video
	}
}
