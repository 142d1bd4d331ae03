/*
 * Lets the user pick gallery images for publishing, up to nine minus the images already passed in
 * as "environment". initData groups the images by folder on the calling thread and reads all
 * gallery paths on a background thread, then posts the list to the handler. The handler fills the
 * grid and, on its first delivery, builds the folder popup; choosing a folder posts that folder's
 * list through the same handler. Taps on grid cells update newimglist and the title count, and the
 * finish button sends the picks on through sendfiles. onActivityResult forwards a camera photo or
 * a recorded video, and both that method and sendfiles choose the destination by the "tag" extra.
 */
package com.garviria.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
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
import com.google.common.io.Files;
import com.garviria.adapter.ChoiceGoodImgAdapter;
import com.garviria.adapter.FolderAdapter;
import com.garviria.framework.BaseActivity;
import com.garviria.modle.TagItem;
import com.garviria.utils.EditResult;
import com.garviria.utils.FileTraversal;
import com.garviria.utils.ImageLoader;
import com.garviria.utils.LogUtils;
import com.garviria.utils.MediaScanner;
import com.garviria.utils.RecordFiles;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceGoodImgActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout back;
	private TextView wancheng;
	private TextView title, choice_file;
	private GridView imgGridView;
	private ImageLoader util;
	private ChoiceGoodImgAdapter adapter;
	private List<String> FileList;
	private FolderAdapter mFolderAdapter;
	private ListPopupWindow ListPopupWindow;
	private List<FileTraversal> locallist;
	/**
	 * Holds the marker entries followed by every gallery path, and is reused as the grid data when
	 * the popup's "all pictures" row is chosen.
	 */
	private ArrayList<String> filelist = new ArrayList<String>();
	/**
	 * Paths picked so far, in tap order; it lives across folder switches, so a pick made in one
	 * folder still shows as checked in another.
	 */
	private ArrayList<String> newimglist = new ArrayList<String>();
	/**
	 * Its size is taken off mPictureConunt to give the remaining quota, e.g. 3 environment images
	 * leave 6 picks.
	 */
	private ArrayList<String> environment = new ArrayList<String>();// 环境图的集合
	/**
	 * Static, so it outlives this instance; initData replaces it with a new list each time the
	 * screen loads.
	 */
	public static ArrayList<String> newlist;
	private List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	/**
	 * Starts at 1 so the folder popup is built only on the first handler delivery; later
	 * deliveries come from folder switches and reuse that popup.
	 */
	private int page = 1;
	private String tag = "";
	private TagItem tagItem;
	private View rl_choiceimg_bottom;
	private int mPictureConunt = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		World.getInstance().addTagActivity(this);
	}

	@Override
	protected void initView() {
		// The loading dialog stays up until the handler receives the gallery paths.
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

	@Override
	protected void initData() {
		util = new ImageLoader(this);
		try {
			// If grouping throws, locallist stays null, initpopwindowdata adds nothing, and no
			// folder popup is built, so only the full list can be shown.
			locallist = util.groupImagesByFolder();
		} catch (Exception e) {
			Toast.makeText(ChoiceGoodImgActivity.this, "您的存储设备异常，暂时未找到图片，请检查",
					Toast.LENGTH_SHORT).show();
		}

		newlist = new ArrayList<String>();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			environment = bundle.getStringArrayList("environment");
			tag = bundle.getString("tag");
			// 点击标签添加商品的
			tagItem = (TagItem) bundle.getSerializable("tagItem");
		}
		// With 2 environment images the title reads "选择图片(0/7)张"; OnItemClick rewrites it after
		// every change.
		title.setText("选择图片(0/" + (mPictureConunt - environment.size()) + ")张");
		// The list starts with marker entries rather than file paths: "photo_graph", then "video"
		// only when publishPostType is 1. Real image paths begin at index 2 in that case and at index 1
		// otherwise, and initpopwindowdata relies on this offset.
		filelist.add("photo_graph"); // 照相
		if (UserStatusManager.publishPostType == 1) {
			filelist.add("video"); // 录制的视频
		}

		// The gallery query runs off the main thread and hands back the filelist object itself,
		// not a copy, through the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				filelist.addAll(util.getGalleryImagePaths());
				message.obj = filelist;
				handler.sendMessage(message);
			}
		}).start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (mDialog != null && !isFinishing()) {
				mDialog.cancel();
				mDialog.dismiss();
			}
			FileList = (List<String>) msg.obj;
			if (FileList != null && FileList.size() > 0) {
				// Only the first list to arrive is used to build the popup rows, because
				// initpopwindowdata reads FileList for the "all pictures" count and cover.
				if (page == 1) {
					initpopwindowdata();
					if (listdata != null && listdata.size() > 0) {
						initpopwindow(listdata);
					}
					page++;
				}
				// A new adapter is created for every list, so its check flags are restored from
				// the earlier picks kept in newimglist.
				adapter = new ChoiceGoodImgAdapter(ChoiceGoodImgActivity.this,
						FileList, onItemClickClass);
				// Flags are matched by path, not position, because each folder list orders its
				// items differently.
				for (int i = 0; i < FileList.size(); i++) {
					if (newimglist.contains(FileList.get(i))) {
						adapter.getSparseBooleanArray().put(i, true);
					}
				}
				imgGridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				adapter.mTag = tag;
				adapter.mTagItem = tagItem;
			}
		};
	};

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		wancheng.setOnClickListener(this);
		rl_choiceimg_bottom.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		mFragementPageName = "发布商品和帖子选择图片的页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "发布商品和帖子选择图片的页面";
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Stops the image loader's running task so it does no more work after the screen
			// closes.
			if (util.loadTask != null) {
				util.loadTask.cancel(true);
			}
			finish();
			break;
		case R.id.choiceimg_wancheng:
			if (newimglist != null && newimglist.size() > 0) {
				sendfiles();
			} else {
				Toast.makeText(ChoiceGoodImgActivity.this, "您未选择图片",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.rl_choiceimg_bottom:
			// The popup is null when no folder groups were found, so a tap on the bottom bar then
			// does nothing.
			if (ListPopupWindow != null) {
				if (ListPopupWindow.isShowing()) {
					ListPopupWindow.dismiss();
				} else {
					ListPopupWindow.show();
				}
			}

			break;
		}
	}

	ChoiceGoodImgAdapter.OnItemClickClass onItemClickClass = new ChoiceGoodImgAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View mView, int Position, TextView filecheck) {
			// A tap on a checked cell always unchecks it and removes its path; a tap on an
			// unchecked cell adds it only while the count is under the quota.
			String item = (String) adapter.getItem(Position);
			if (adapter.getSparseBooleanArray().get(Position)) {
				filecheck.setBackgroundResource(R.drawable.no_select);
				newimglist.remove(item);
				adapter.getSparseBooleanArray().put(Position, false);
				title.setText("选择图片(" + newimglist.size() + "/"
						+ (mPictureConunt - environment.size()) + ")张");
			} else {
				try {
					// With quota 9 and no environment images, the ninth pick passes (8 < 9) and a
					// tenth tap shows "只能选9张了".
					if ((newimglist.size() >= 0 && newimglist.size() < (mPictureConunt - environment
							.size()))) {
						filecheck.setBackgroundResource(R.drawable.select);
						newimglist.add(item);
						adapter.getSparseBooleanArray().put(Position, true);
						title.setText("选择图片(" + newimglist.size() + "/"
								+ (mPictureConunt - environment.size()) + ")张");
					} else {
						Toast.makeText(
								ChoiceGoodImgActivity.this,
								"只能选"
										+ (mPictureConunt - environment.size())
										+ "张了", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void tobreak(View v) {
		finish();
	}

	public void sendfiles() {
		// 判断当选择必须要传的图片的数量
		if (newimglist.size() > mPictureConunt) {
			for (int i = 0; i < mPictureConunt; i++) {
				newlist.add(newimglist.get(i));
			}
		} else {
			newlist = newimglist;
		}
		// Both publish tags open AddPictureTag without finishing this screen, and
		// "tagpublishthread" also passes tagItem; any other tag returns the picks as result code
		// 100 and closes.
		if (tag.equals("publishthread")) { // 如果图片遍选择发帖子
			Bundle bundle = new Bundle();
			bundle.putString("tag", tag);
			bundle.putStringArrayList("newimglist", newimglist);
			Intent in = new Intent(ChoiceGoodImgActivity.this,
					AddPictureTag.class);
			in.putExtras(bundle);
			startActivity(in);
		} else if (tag.equals("tagpublishthread")) {
			Bundle bundle = new Bundle();
			bundle.putString("tag", tag);
			bundle.putStringArrayList("newimglist", newimglist);
			bundle.putSerializable("tagItem", tagItem);
			Intent in = new Intent(ChoiceGoodImgActivity.this,
					AddPictureTag.class);
			in.putExtras(bundle);
			startActivity(in);
		} else {
			// Set to 1 when picks are returned; the back key sets it to 0.
			UserStatusManager.totalPoints = 1;
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putStringArrayList("newimglist", newimglist);
			intent.putExtras(b);
			setResult(100, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is the camera. It is handled only if a file exists at the path held in
		// UserStatusManager.cameraPhotoPath. The scan makes the new photo visible to the gallery, and the
		// photo replaces any earlier picks.
		if (requestCode == 1 && new File(UserStatusManager.cameraPhotoPath).exists()) { // 照相
			MediaScanner.scanFile(this, UserStatusManager.cameraPhotoPath);
			if (tag.equals("publishthread")) {
				if (newimglist != null && newimglist.size() > 0) {
					newimglist.clear();
				}
				newimglist.add(UserStatusManager.cameraPhotoPath);
				Intent in = new Intent(ChoiceGoodImgActivity.this,
						AddPictureTag.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("newimglist", newimglist);
				in.putExtras(bundle);
				startActivity(in);
			} else if (tag.equals("tagpublishthread")) {
				if (newimglist != null && newimglist.size() > 0) {
					newimglist.clear();
				}
				newimglist.add(UserStatusManager.cameraPhotoPath);
				Intent in = new Intent(ChoiceGoodImgActivity.this,
						AddPictureTag.class);
				Bundle bundle = new Bundle();
				bundle.putString("tag", tag);
				bundle.putSerializable("tagItem", tagItem);
				bundle.putStringArrayList("newimglist", newimglist);
				in.putExtras(bundle);
				startActivity(in);
			} else {
				// For any other tag the photo is only flagged through cameraPhotoTaken; its path
				// is not put into a result intent.
				UserStatusManager.cameraPhotoTaken = 1;
			}
			finish();
		} else if (resultCode == -1) {
			// 获得存储卡的路径
			String videoPath;
			// A millisecond timestamp keeps each copied video name distinct under garviria/qupai.
			String fileName = System.currentTimeMillis() + ".mp4";
			// A RESULT_OK from any request other than a successful camera shot is read as a video
			// recording and copied under garviria/qupai on external storage.
			videoPath = Environment.getExternalStorageDirectory() + "/garviria"
					+ "/qupai/" + fileName;

			EditResult editResult = new EditResult(data);
			String Videopath = editResult.getPath();
			File video = new File(Videopath);
			// A failed copy is only logged; the exists check on the target file below then decides
			// between going on and the "读写文件失败" toast.
			File file = RecordFiles.createFile(Environment
					.getExternalStorageDirectory() + "/garviria" + "/qupai/",
					fileName);
			if (video != null && video.exists()) {
				try {
					Files.copy(video, file);
				} catch (Exception e) {
					LogUtils.log("///", e.toString());
				}
				if (file != null && file.exists()) {
					LogUtils.log("videoPath", videoPath);
					// The first thumbnail from the edit result becomes the video's cover image.
					String[] str = editResult.getThumbnails();
					String mPicturePath = str[0];
					LogUtils.log("mPicturePath", mPicturePath);
					editResult.getDuration();
					if (tag.equals("tagpublishthread")) {
						Bundle bundle = new Bundle();
						bundle.putString("tag", tag);
						bundle.putString("vpath", videoPath);
						bundle.putSerializable("tagItem", tagItem);
						bundle.putString("picturePath", mPicturePath);
						Intent in = new Intent(ChoiceGoodImgActivity.this,
								AddPictureTag.class);
						in.putExtras(bundle);
						startActivity(in);
					} else if (tag.equals("market")) { // 来自话题营销
						Intent intent = new Intent();
						intent.putExtra("vpath", videoPath);
						intent.putExtra("picturePath", mPicturePath);
						setResult(300, intent);
					} else {
						Intent i = new Intent(ChoiceGoodImgActivity.this,
								AddPictureTag.class);
						Bundle b = new Bundle();
						b.putString("vpath", videoPath);
						b.putString("picturePath", mPicturePath);
						i.putExtras(b);
						startActivity(i);
					}
					finish();
				} else {
					Toast.makeText(ChoiceGoodImgActivity.this, "读写文件失败",
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(ChoiceGoodImgActivity.this, "录制视频文件失败",
						Toast.LENGTH_LONG).show();
			}

		}
		// The base class handles the result after the branches above, including after finish() has
		// been called.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key consumes the event, resets totalPoints and finishes; the on-screen back
		// button cancels the load task instead and leaves totalPoints as it is.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UserStatusManager.totalPoints = 0;
			finish();
			return true;
		} else

		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化ListPopWindow
	 */
	private void initpopwindow(List<HashMap<String, String>> listdata) {
		// The popup is white at alpha 230 of 255, spans the screen width, takes 5/8 of the screen
		// height, and opens from the bottom bar as a modal window.
		ListPopupWindow = new ListPopupWindow(this);
		ColorDrawable cd = new ColorDrawable(getResources().getColor(
				R.color.white));
		cd.setAlpha(230);
		mFolderAdapter = new FolderAdapter(ChoiceGoodImgActivity.this, listdata);
		ListPopupWindow.setAdapter(mFolderAdapter);
		ListPopupWindow.setBackgroundDrawable(cd);
		ListPopupWindow.setContentWidth(World.width);
		ListPopupWindow.setWidth(World.width);
		ListPopupWindow.setHeight(World.height * 5 / 8);
		ListPopupWindow.setAnchorView(rl_choiceimg_bottom);
		ListPopupWindow.setModal(true);
		ListPopupWindow
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mFolderAdapter.setSelectIndex(position);
						Message message = new Message();
						// Row 0 is the added "all pictures" row, so row n maps to locallist entry
						// n-1; the chosen list goes through the handler, which rebuilds the grid
						// and restores the checks.
						if (position == 0) {
							choice_file.setText("所有图片");
							message.obj = filelist;
						} else {
							List<String> mlist = locallist.get(position - 1).files;
							String foldername = locallist.get(position - 1).path;
							choice_file.setText(foldername);
							message.obj = mlist;
						}

						handler.sendMessage(message);
						ListPopupWindow.dismiss();
					}
				});
	}

	/**
	 * 初始化文件夹弹窗的数据
	 */
	private void initpopwindowdata() {
		if (locallist != null && locallist.size() > 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			// When publishPostType is neither 1 nor 2, the "all pictures" row gets no count and no cover
			// image.
			if (UserStatusManager.publishPostType == 1) {
				// 当有视频的时候图片的长度要 -2
				map.put("filecount", (FileList.size() - 2) + "张");
				map.put("imgpath", FileList.get(2));
			}else if(UserStatusManager.publishPostType == 2){
				// 没有视频的时候图片的长度要 -1
				map.put("filecount", (FileList.size() - 1) + "张");
				map.put("imgpath", FileList.get(1));
			}

			map.put("filename", "所有图片");
			listdata.add(map);
			for (int i = 0; i < locallist.size(); i++) {
				// Null folder entries get no row.
				if (locallist.get(i) != null) {
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("filecount", locallist.get(i).files.size() + "张");
					// Each folder row shows its file count, its path as the name, and its first
					// file as the cover.
					maps.put("imgpath",
							locallist.get(i).files.get(0) == null ? null
									: locallist.get(i).files.get(0));
					maps.put("filename", locallist.get(i).path);
					listdata.add(maps);
				}
			}
		}
	}
}
