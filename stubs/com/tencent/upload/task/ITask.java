package com.tencent.upload.task;

/**
 * Stand-in for the Tencent cloud upload SDK's ITask: one upload, with the states it passes.
 */
public abstract class ITask {

	public enum TaskState {
		SENDING, SUCCEED, FAILED
	}
}
