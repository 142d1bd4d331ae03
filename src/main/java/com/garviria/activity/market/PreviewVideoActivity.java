/*
 * Plays the video from the "videoPath" intent extra in a square view. A cover image from
 * "previewVideo" and a progress bar stay up until the player is prepared. Once prepared, the
 * overlays are hidden and playback starts on its own. Tapping the video toggles pause and play,
 * and the play icon reappears when playback pauses or finishes.
 */
package com.garviria.activity.market;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.World;
import com.yixia.camera.ui.widget.VideoView;

/**
 * 预览视频
 *
 */
public class PreviewVideoActivity extends BaseActivity {

	private ProgressBar progressBar;
	private SimpleDraweeView mRecordThemeImage;	//封面
	/**
	 * Play icon overlay, shown while the video is not playing.
	 */
	private ImageView mRecordPlay;
	private VideoView mVideoView;
	
	/**
	 * 初始化View
	 */
	protected void initView() {
		setContentView(R.layout.activity_preview_video);
		// Keeps the screen on while this window is visible so it does not dim during playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mVideoView = (VideoView) findViewById(R.id.preview);
		mRecordPlay = (ImageView) findViewById(R.id.record_play);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		mRecordThemeImage = (SimpleDraweeView) findViewById(R.id.record_theme_image);
	}
	/**
	 * 初始化数据
	 */
	protected void initData() {
		String videoPath = getIntent().getStringExtra("videoPath");
		mVideoView.setVideoPath(videoPath);
		String previewVideo = getIntent().getStringExtra("previewVideo");
		if(previewVideo.contains("http://")){
			mRecordThemeImage.setImageURI(Uri.parse(previewVideo));
		}else{
			mRecordThemeImage.setImageURI(Uri.parse("file://"+previewVideo));
		}
		mRecordThemeImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		
		// Video and cover share one square size, World.width on each side, so the cover sits over
		// the video frame.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(World.width, World.width);
		mVideoView.setLayoutParams(layoutParams);
		mRecordThemeImage.setLayoutParams(layoutParams);
	}
	/**
	 * 初始化监听
	 */
	protected void initListener() {
		
		mVideoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				} else {
					mVideoView.start();
				}
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
				mRecordThemeImage.setVisibility(View.GONE);
				mRecordPlay.setVisibility(View.GONE);
				// Playback starts automatically once the player is ready, so the user need not
				// tap.
				mVideoView.start();
			}
		});

		mVideoView.setOnPlayStateListener(new VideoView.OnPlayStateListener() {
			public void onStateChanged(boolean playing) {
				if (playing) {
					progressBar.setVisibility(View.GONE);
					mRecordPlay.setVisibility(View.GONE);
					mRecordThemeImage.setVisibility(View.GONE);
				} else {
					mRecordPlay.setVisibility(View.VISIBLE);
				}
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// At the end the play icon returns so a tap can start again; the cover stays
				// hidden.
				mRecordPlay.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				mRecordThemeImage.setVisibility(View.GONE);
			}
		});
	}
}
