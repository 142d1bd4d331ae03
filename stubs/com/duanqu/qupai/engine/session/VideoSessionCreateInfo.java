/*
 * Holds the session options set on its builder. Only the thumbnail export options can be read
 * back, and any option left unset stays null or zero.
 */
package com.duanqu.qupai.engine.session;

/**
 * Stand-in for the Qupai recorder's VideoSessionCreateInfo: camera, beauty filter and export
 * options of a recording session, kept as given.
 */
public class VideoSessionCreateInfo {

	private final int cameraFacing;
	private final int beautyProgress;
	private final boolean beautySkinOn;
	private final MovieExportOptions movieExportOptions;
	private final ThumbnailExportOptions thumbnailExportOptions;

	VideoSessionCreateInfo(Builder builder) {
		cameraFacing = builder.cameraFacing;
		beautyProgress = builder.beautyProgress;
		beautySkinOn = builder.beautySkinOn;
		movieExportOptions = builder.movieExportOptions;
		thumbnailExportOptions = builder.thumbnailExportOptions;
	}

	public ThumbnailExportOptions getThumbnailExportOptions() {
		return thumbnailExportOptions;
	}

	public static class Builder {

		private int cameraFacing;
		private int beautyProgress;
		private boolean beautySkinOn;
		private MovieExportOptions movieExportOptions;
		private ThumbnailExportOptions thumbnailExportOptions;

		public Builder setCameraFacing(int facing) {
			cameraFacing = facing;
			return this;
		}

		public Builder setBeautyProgress(int progress) {
			beautyProgress = progress;
			return this;
		}

		public Builder setBeautySkinOn(boolean on) {
			beautySkinOn = on;
			return this;
		}

		public Builder setMovieExportOptions(MovieExportOptions options) {
			movieExportOptions = options;
			return this;
		}

		public Builder setThumbnailExportOptions(ThumbnailExportOptions options) {
			thumbnailExportOptions = options;
			return this;
		}

		public VideoSessionCreateInfo build() {
			return new VideoSessionCreateInfo(this);
		}
	}
}
