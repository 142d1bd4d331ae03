package com.duanqu.qupai.engine.session;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Qupai recorder's MovieExportOptions: how a recording is written out (bit rate,
 * muxer options). Kept as given; the stand-in recorder writes a blank file.
 */
public class MovieExportOptions {

	private final int videoBitrate;
	private final Map<String, String> muxerOptions;

	MovieExportOptions(Builder builder) {
		videoBitrate = builder.videoBitrate;
		muxerOptions = new LinkedHashMap<String, String>(builder.muxerOptions);
	}

	public static class Builder {

		private int videoBitrate;
		private final Map<String, String> muxerOptions = new LinkedHashMap<String, String>();

		public Builder setVideoBitrate(int bitrate) {
			videoBitrate = bitrate;
			return this;
		}

		public Builder configureMuxer(String key, String value) {
			muxerOptions.put(key, value);
			return this;
		}

		public MovieExportOptions build() {
			return new MovieExportOptions(this);
		}
	}
}
