package com.duanqu.qupai.engine.session;

/**
 * Stand-in for the Qupai recorder's ThumbnailExportOptions: how many thumbnails a recording gets.
 */
public class ThumbnailExportOptions {

	private final int count;

	ThumbnailExportOptions(Builder builder) {
		count = builder.count;
	}

	public int getCount() {
		return count;
	}

	public static class Builder {

		private int count;

		public Builder setCount(int count) {
			this.count = count;
			return this;
		}

		public ThumbnailExportOptions get() {
			return new ThumbnailExportOptions(this);
		}
	}
}
