package com.duanqu.qupai.engine.session;

/**
 * Stand-in for the Qupai recorder's ProjectOptions: video size, frame rate and the allowed length
 * in seconds. The stand-in recorder makes its thumbnail of this size and reports the shortest
 * allowed length.
 */
public class ProjectOptions {

	private final int videoWidth;
	private final int videoHeight;
	private final int videoFrameRate;
	private final float durationMin;
	private final float durationMax;

	ProjectOptions(Builder builder) {
		videoWidth = builder.videoWidth;
		videoHeight = builder.videoHeight;
		videoFrameRate = builder.videoFrameRate;
		durationMin = builder.durationMin;
		durationMax = builder.durationMax;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	/** Shortest allowed recording, in seconds. */
	public float getDurationMin() {
		return durationMin;
	}

	public static class Builder {

		private int videoWidth;
		private int videoHeight;
		private int videoFrameRate;
		private float durationMin;
		private float durationMax;

		public Builder setVideoSize(int width, int height) {
			videoWidth = width;
			videoHeight = height;
			return this;
		}

		public Builder setVideoFrameRate(int frameRate) {
			videoFrameRate = frameRate;
			return this;
		}

		public Builder setDurationRange(float min, float max) {
			durationMin = min;
			durationMax = max;
			return this;
		}

		public ProjectOptions get() {
			return new ProjectOptions(this);
		}
	}
}
