/*
 * Shows a splash screen, prepares shared services and then sends the user on to the guide or the
 * home screen. onCreate sizes a banner to the screen width and reads the first-open flag. It also
 * starts sign-in and SDK setup and configures the Qupai recording service kept on the World
 * singleton, including six background music tracks. A worker thread then waits 2.5 seconds and
 * posts a message to the main-thread handler. That handler opens GuideActivity or IndexActivity
 * and finishes this screen.
 */
package com.garviria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.e;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiManager;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.dordeno.garviria.R;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.SdkManager;
import com.garviria.utils.AppConfig;
import com.garviria.utils.LogUtils;

public class WelcomeActivity extends Activity{

	private boolean isFirstOpen;
	/**
	 * Created while the activity is constructed on the main thread, so messages from the worker
	 * thread are handled on the UI thread. What 1 opens the guide and what 2 opens the home
	 * screen. Both finish this activity so Back does not return to the splash; any other value is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Intent i = new Intent(WelcomeActivity.this, GuideActivity.class);
				startActivity(i);
				WelcomeActivity.this.finish();
				break;
			case 2:
				Intent i2 = new Intent(WelcomeActivity.this, IndexActivity.class);
				startActivity(i2);
				WelcomeActivity.this.finish();
				break;
			}

		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		World.getInstance().addActivity(this);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		TextView tv_landscape= (TextView) findViewById(R.id.welcome_landscape);
		// The banner keeps a 3:1 ratio from World.width; a width of 1080 gives 1080 by 360.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(World.width, World.width/3);
		tv_landscape.setLayoutParams(lp);
		// Defaults to true when the key is absent, so a fresh install goes to the guide; nothing
		// here writes the flag back.
		isFirstOpen =World. loginOutSharedPreferences.getBoolean("isFirstOpen",true);
		// 百度统计
		e.a(World.getInstance(), "Baidu Market", true);
		e.a(World.getInstance(), 1);
		
		UserStatusManager.fetchSign(World.getInstance());
		SdkManager.getInstance().init(getApplicationContext(), "YOUR_APP_KEY", "YOUR_APP_SECRET", AppConfig.sessionId);
		World.getInstance().qupaiSp = new AppGlobalSetting(
                getApplicationContext());
		// Read from Qupai's global settings, defaulting to true when the item has never been
		// stored.
		World.getInstance().isGuideShow = World.getInstance().qupaiSp.getBooleanGlobalItem("Qupai_has_video_exist_in_user_list_pref", true);
		World.getInstance().qupaiService = QupaiManager.getQupaiService(
                getApplicationContext());
		// Turns on the editor and the guide, and leaves the importer at the library default.
		UISettings mUISettings = new UISettings() {
	        @Override
	        public boolean hasEditor() {
	            return true;
	        }

	        @Override
	        public boolean hasImporter() {
	            return super.hasImporter();
	        }
	        
	        @Override
			public boolean hasGuide() {
				return true;
			}
	    };
		// The faststart muxer flag places the MP4 index at the front of the file, so playback can
		// begin before the whole file is read.
		MovieExportOptions export = new MovieExportOptions.Builder()
		.setVideoBitrate(AppConfig.maxFileBytes)
		.configureMuxer("movflags", "+faststart")
		.build();
		// Records square 480 by 480 video at 30 frames per second, with length bounded by the
		// AppConfig minimum and maximum.
		ProjectOptions project = new ProjectOptions.Builder()
		.setVideoSize(480,480)
		.setVideoFrameRate(30)
		.setDurationRange(AppConfig.minSize, AppConfig.maxSize)
		.get();
		ThumbnailExportOptions thumb = new ThumbnailExportOptions.Builder()
		.setCount(1)
		.get();
		// Bundles the export and thumbnail options; the project options and UI settings are passed
		// separately to initRecord below.
		VideoSessionCreateInfo create = new VideoSessionCreateInfo.Builder()
		.setCameraFacing(0)
		.setBeautyProgress(80)
		.setBeautySkinOn(true)
		.setMovieExportOptions(export)
		.setThumbnailExportOptions(thumb)
		.build();
		World.getInstance().qupaiService.initRecord(create, project, mUISettings);
		if(World.getInstance().qupaiService != null){
			// Each track is registered under an index from 0 to 5 with a display name and an asset
			// path under Qupai/music.
			World.getInstance().qupaiService.addMusic(0,"Athena", "assets://Qupai/music/Athena");
			World.getInstance().qupaiService.addMusic(1,"Box Clever", "assets://Qupai/music/Box Clever");
			World.getInstance().qupaiService.addMusic(2,"Byebye love", "assets://Qupai/music/Byebye love");
			World.getInstance().qupaiService.addMusic(3,"chuangfeng", "assets://Qupai/music/chuangfeng");
			World.getInstance().qupaiService.addMusic(4,"Early days","assets://Qupai/music/Early days");
			World.getInstance().qupaiService.addMusic(5,"Faraway","assets://Qupai/music/Faraway");
		}
		// isFirstOpen is read only after the sleep. If the sleep throws, the exception is only
		// logged, no message is sent and the splash stays open.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2500);
					if (isFirstOpen) {
						// 弹导航
						handler.sendEmptyMessage(1);
					} else {
						// 进入首页
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					LogUtils.log("///", e.toString());
				}
			}
		}).start();
	}

	// 百度统计
	@Override
	protected void onResume() {
		e.a(this, "欢迎页面");
		super.onResume();
	}

	@Override
	protected void onPause() {
		e.b(this, "欢迎页面");
		super.onPause();
	}

}
