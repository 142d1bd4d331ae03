/*
 * Lets the user pick more photos for a post after some were already chosen, up to nine in total.
 * initData reads the folder groups, then a worker thread collects the gallery paths behind a
 * leading "photo_graph" entry and posts them to handler. handler closes the loading dialog, builds
 * the folder popup on the first delivery and rebinds the grid with earlier picks marked again.
 * Picking a folder posts that folder's paths to the same handler, taps add or remove paths in
 * newimglist within the slots left, and confirming returns them with result code 201, while a
 * camera shot returns 202.
 */
package com.garviria.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.ChoiceGoodImgAdapter;
import com.garviria.adapter.FolderAdapter;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.FileTraversal;
import com.garviria.utils.ImageLoader;
import com.garviria.utils.LogUtils;
import com.garviria.utils.MediaScanner;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发布帖子再次选择图片的界面
 */
public class ChoiceGoodImgAgainActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title;// 界面标题
	private GridView imgGridView;// 图片容器视图
	private RelativeLayout back;// 返回按钮
	private ChoiceGoodImgAdapter adapter;// 图片容器适配器
	private TextView wancheng;// 选择完成按钮
	private ImageLoader util;// 获取本地图片util
	private List<String> FileList;// 获取的本地图片文件列表
	/**
	 * Entry 0 is the "photo_graph" marker added in initData and the rest are gallery paths, so
	 * this serves as the "all images" list with one extra item.
	 */
	private ArrayList<String> filelist = new ArrayList<String>();// 添加地址
	/**
	 * Holds picked paths rather than grid positions, so picks survive switching between folders.
	 */
	private ArrayList<String> newimglist = new ArrayList<String>();// 用户选择之后的图片原图返回结果
	/**
	 * Static and reset to an empty list in initData; sendfiles fills it from newimglist.
	 */
	public static ArrayList<String> newlist = null;// 用户选择的图片返回结果
	/**
	 * Paths already picked before this screen; its size is subtracted from mPictureConunt to get
	 * the slots left, and it stays empty when no extras arrive.
	 */
	private ArrayList<String> environment = new ArrayList<String>();//接受第一次传递来的图片个数
	private List<FileTraversal> locallist;
	private ListPopupWindow ListPopupWindow;
	private View rl_choiceimg_bottom;
	private FolderAdapter mFolderAdapter;
	private List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	private TextView choice_file;
	/**
	 * Stays 1 until the first non-empty list is handled, then becomes 2, so the folder popup is
	 * built only once.
	 */
	private int page = 1;// 用于选择文件夹标记
	private int mPictureConunt = 9;// 被选择的图片的总的张数
	// 本地文件的数据返回
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 关闭加载数据，准备填充图片
			if (mDialog != null && !isFinishing()) {
				mDialog.cancel();
				mDialog.dismiss();
			}
			FileList = (List<String>) msg.obj;
			if (null != FileList && FileList.size() > 0) {
				if (page == 1) {
					initpopwindowdata();// 加载pw的数据
					if (null != listdata && listdata.size() > 0) {
						initpopwindow(listdata);// 初始化pw
					}
					page++;
				}
				adapter = new ChoiceGoodImgAdapter(
						ChoiceGoodImgAgainActivity.this, FileList,
						onItemClickClass);
				// 恢复已选图片在新列表中的选中状态
				for (int i = 0; i < FileList.size(); i++) {
					if (newimglist.contains(FileList.get(i))) {
						adapter.getSparseBooleanArray().put(i, true);
					}
				}
				imgGridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		World.getInstance().addTagActivity(ChoiceGoodImgAgainActivity.this);
	}

	/*
	 * 初始化布局
	 */
	@Override
	protected void initView() {
		// 打开加载数据
		if (mDialog != null && !isFinishing()) {
			mDialog.show();
		}
		setContentView(R.layout.publish_good_choiceimg);
		back = (RelativeLayout) findViewById(R.id.back);
		wancheng = (TextView) findViewById(R.id.choiceimg_wancheng);
		title = (TextView) findViewById(R.id.choiceimg_title);
		imgGridView = (GridView) findViewById(R.id.choiceimg_gridview);
		choice_file = (TextView) findViewById(R.id.choice_file);
		rl_choiceimg_bottom = findViewById(R.id.rl_choiceimg_bottom);
	}

	/*
	 * 初始化数据 实例化对象， 接收上个activity传递的数据， 启动获取本地图片线程
	 */
	@Override
	protected void initData() {
		util = new ImageLoader(ChoiceGoodImgAgainActivity.this);
		// If this throws, locallist stays null, so no folder rows or popup are built and tapping
		// the bottom bar does nothing.
		try {
			locallist = util.groupImagesByFolder();
		} catch (Exception e) {
			Toast.makeText(ChoiceGoodImgAgainActivity.this,
					"您的存储设备异常，暂时未找到图片，请检查", Toast.LENGTH_SHORT).show();
		}
		newlist = new ArrayList<String>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			environment = bundle.getStringArrayList("environment");
			LogUtils.log("environment的大小", environment.size() + "");
		}
		// E.g. with three photos passed in, the title reads 0/6.
		title.setText("选择图片(0/" + (mPictureConunt - environment.size())
				+ ")张");
		// Placeholder at index 0 ahead of the gallery paths; initpopwindowdata leaves it out of
		// the count and the cover.
		filelist.add("photo_graph");
		// 开始加载线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				// Loads on this worker thread; handler reads the list only after the message
				// arrives.
				filelist.addAll(util.getGalleryImagePaths());
				message.obj = filelist;
				handler.sendMessage(message);
			}
		}).start();// 启动获取本地图片线程
	}

	/*
	 * 初始化监听
	 */
	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		wancheng.setOnClickListener(this);
		rl_choiceimg_bottom.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		mFragementPageName = "发布帖子再次选择图片的页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "发布帖子再次选择图片的页面";
		super.onPause();
	}

	/*
	 * 监听的具体方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回按钮
			// Stops the image loading task before leaving; unlike the back key, this leaves
			// totalPoints unchanged.
			if (util.loadTask != null) {
				util.loadTask.cancel(true);
			}
			finish();
			break;
		case R.id.choiceimg_wancheng:// 选择完成按钮
			if (newimglist == null || newimglist.size() <= 0) {
				Toast.makeText(ChoiceGoodImgAgainActivity.this, "您未选择图片",
						Toast.LENGTH_SHORT).show();
			} else {
				sendfiles();
			}
			break;
		case R.id.rl_choiceimg_bottom:
			if (ListPopupWindow != null) {
				if (ListPopupWindow.isShowing())
					ListPopupWindow.dismiss();
				else {
					ListPopupWindow.show();
				}
			}
			break;
		default:
			break;
		}

	}

	/*
	 * 选择完成之后执行sendfiles方法，将用户选中的图片集合返回给上一个界面
	 */
	public void sendfiles() {
		// Copies only the first mPictureConunt paths when more were picked; otherwise newlist
		// becomes the same list object as newimglist.
		if (newimglist.size() > mPictureConunt) {
			for (int i = 0; i < mPictureConunt; i++) {
				newlist.add(newimglist.get(i));
			}
		} else {
			newlist = newimglist;
		}
		// Set to 1 on confirm, while the back key sets it to 0.
		UserStatusManager.totalPoints = 1;
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("newimglist", newimglist);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// 201 marks a gallery pick, as against 202 from the camera branch.
		setResult(201, intent);
		finish();
	}

	/**
	 * 相机回调，拍照文件存在时通知扫描并返回上一个界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// The path of the file is read from UserStatusManager.cameraPhotoPath. If the file does not
			// exist, the screen stays open and no result is set.
			if (new File(UserStatusManager.cameraPhotoPath).exists()) {
				// Adds the new photo to the media store so the gallery lists it.
				MediaScanner.scanFile(ChoiceGoodImgAgainActivity.this,
						UserStatusManager.cameraPhotoPath);
				UserStatusManager.cameraPhotoTaken = 1;
				Intent intent = new Intent();
				setResult(202, intent);
				finish();
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the back key here, clearing totalPoints and closing without setting a
			// result.
			UserStatusManager.totalPoints = 0;
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 图片点击监听，对用户选中的图片添加视觉提示并加入集合，再次点击时取消选中并从集合中删除，同时更新标题中的数量
	 */
	ChoiceGoodImgAdapter.OnItemClickClass onItemClickClass = new ChoiceGoodImgAdapter.OnItemClickClass() {
		@SuppressWarnings("deprecation")
		@Override
		public void OnItemClick(View v, final int position, TextView back) {
			// Uses the adapter's flag for this position: a flagged item is unpicked, otherwise it
			// is picked only while slots remain.
			String imgurl = (String) adapter.getItem(position);
			if (adapter.getSparseBooleanArray().get(position)) {
				back.setBackgroundResource(R.drawable.no_select);
				newimglist.remove(imgurl);
				adapter.getSparseBooleanArray().put(position, false);
				title.setText("选择图片(" + newimglist.size() + "/"
						+ (mPictureConunt - environment.size()) + ")张");
			} else {
				try {
					// 已选数量未达到剩余可选数量
					if (newimglist.size() >= 0
							&& newimglist.size() < (mPictureConunt - environment
									.size())) {
						back.setBackgroundResource(R.drawable.select);
						newimglist.add(imgurl);
						adapter.getSparseBooleanArray().put(position, true);
						title.setText("选择图片(" + newimglist.size() + "/"
								+ (mPictureConunt - environment.size()) + ")张");
					} else {
						Toast.makeText(ChoiceGoodImgAgainActivity.this,
								"只能选" + (mPictureConunt - environment.size())
										+ "张了", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 返回按钮的调用代码
	 */
	public void tobreak(View view) {
		finish();
	}

	/**
	 * 选择文件夹的弹出列表
	 */
	private void initpopwindow(List<HashMap<String, String>> da) {
		ListPopupWindow = new ListPopupWindow(ChoiceGoodImgAgainActivity.this);
		ColorDrawable bd = new ColorDrawable(getResources().getColor(
				R.color.white));
		// Alpha 230 of 255 leaves the white background slightly see-through.
		bd.setAlpha(230);
		mFolderAdapter = new FolderAdapter(ChoiceGoodImgAgainActivity.this, da);
		ListPopupWindow.setAdapter(mFolderAdapter);
		ListPopupWindow.setBackgroundDrawable(bd);
		ListPopupWindow.setContentWidth(World.width);
		ListPopupWindow.setWidth(World.width);
		// E.g. a screen height of 1920 gives a popup 1200 high.
		ListPopupWindow.setHeight(World.height * 5 / 8);
		ListPopupWindow.setAnchorView(rl_choiceimg_bottom);
		ListPopupWindow.setModal(true);
		ListPopupWindow
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mFolderAdapter.setSelectIndex(position);
						Message msg = new Message();
						// Row 0 is the "all images" entry added first in initpopwindowdata, so
						// folder rows map to locallist at position minus one.
						if (position == 0) { // 所有图片
							choice_file.setText("所有图片");
							msg.obj = filelist;
						} else { // 具体某个目录下的图片
							List<String> files = locallist.get(position - 1).files;
							String name = locallist.get(position - 1).path;
							choice_file.setText(name);
							msg.obj = files;
						}
						// Goes back through the gallery handler; page is already 2 by now, so only
						// the grid is rebound.
						handler.sendMessage(msg);
						ListPopupWindow.dismiss();
					}
				});

	}

	/**
	 * 初始化文件夹详情，封装List<HashMap<String, String>> 集合数据
	 */
	private void initpopwindowdata() {
		if (null != locallist && locallist.size() > 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Subtracts one for the marker at index 0 and uses index 1, the first real photo, as
			// the cover; e.g. 31 entries show "30张".
			map.put("filecount", FileList.size() - 1 + "张");
			map.put("imgpath", FileList.get(1));
			map.put("filename", "所有图片");
			listdata.add(map);
			// Null folders are skipped; each other folder row shows its file count, its first file
			// as cover and its path as the name.
			for (int i = 0; i < locallist.size(); i++) {
				if (null != locallist.get(i)) {
					map = new HashMap<String, String>();
					map.put("filecount", locallist.get(i).files.size() + "张");
					map.put("imgpath",
							locallist.get(i).files.get(0) == null ? null
									: locallist.get(i).files.get(0));
					map.put("filename", locallist.get(i).path);
					listdata.add(map);
				}
			}
		}
	}

}
