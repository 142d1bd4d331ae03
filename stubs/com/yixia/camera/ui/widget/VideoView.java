package com.yixia.camera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the yixia camera library's VideoView: android.widget.VideoView that also tells an
 * OnPlayStateListener when playing starts (true) and when it pauses (false).
 */
public class VideoView extends android.widget.VideoView {

	public interface OnPlayStateListener {
		void onStateChanged(boolean isPlaying);
	}

	private OnPlayStateListener onPlayStateListener;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnPlayStateListener(OnPlayStateListener listener) {
		onPlayStateListener = listener;
	}

	@Override
	public void start() {
		super.start();
		notifyPlayState(true);
	}

	@Override
	public void pause() {
		super.pause();
		notifyPlayState(false);
	}

	private void notifyPlayState(boolean isPlaying) {
		if (onPlayStateListener != null) {
			onPlayStateListener.onStateChanged(isPlaying);
		}
	}
}
