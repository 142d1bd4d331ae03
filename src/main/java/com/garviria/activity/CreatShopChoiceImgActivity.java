/*
 * Lets the user pick one image from the device gallery, browsable by folder, and reports the pick
 * back according to the "tag" extra. initData groups images by folder and, on a background thread,
 * loads every gallery path behind a "photo_graph" entry. It posts that list to the handler, which
 * builds the folder popup on the first delivery and fills the grid on each one. The grid listener
 * keeps at most one path in newimglist. Done either crops that image first (tag 1) or goes
 * straight to sendfiles, which sets a UserStatusManager flag or a result code from 11 to 14 and
 * finishes.
 */
package com.garviria.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreatShopChoiceImgActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout back;
	private TextView wancheng; // 完成
	private GridView imgGridView;
	private TextView title;
	/**
	 * Public and static; initData resets it to a new list, and sendfiles later fills it or points
	 * it at newimglist.
	 */
	public static ArrayList<String> newlist;
	/**
	 * Current selection; the grid click listener lets it hold at most one path.
	 */
	private ArrayList<String> newimglist = new ArrayList<String>();
	private TextView preview;
	private TextView choice_file;
	/**
	 * Index 0 is the "photo_graph" entry, followed by every gallery path; the "all images" folder
	 * row shows this list.
	 */
	private ArrayList<String> filelist = new ArrayList<String>();
	private ChoiceGoodImgAdapter adapter;
	private FolderAdapter mFolderAdapter;
	private ListPopupWindow ListPopupWindow;
	private View rl_choiceimg_bottom;
	private ImageLoader util;
	/**
	 * Stays null if groupImagesByFolder throws, and then no folder popup is built.
	 */
	private List<FileTraversal> locallist;
	/**
	 * Rows for FolderAdapter with keys filecount, imgpath and filename; row 0 is the all-images
	 * entry, then one row per non-null folder.
	 */
	private List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();

	/**
	 * Stays -1 when the intent has no extras; it picks how the result is reported in sendfiles,
	 * onActivityResult and onKeyDown.
	 */
	private int tag = -1;
	/**
	 * Path of the last selected image, used as the crop source when tag is 1.
	 */
	private String filepath1;
	private List<String> FileList;
	/**
	 * Equals 1 only until the first list reaches the handler, so the folder popup is built once
	 * and later folder switches reuse it.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		// The progress dialog stays up until the handler receives the first image list.
		if (null != mDialog && !isFinishing()) {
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
		util = new ImageLoader(CreatShopChoiceImgActivity.this);
		try {
			locallist = util.groupImagesByFolder();
		} catch (Exception e) {
			Toast.makeText(CreatShopChoiceImgActivity.this, "您的存储设备异常，暂时未找到图片，请检查", 0)
					.show();
		}
		// A fresh list on every start keeps paths from an earlier run out of it.
		newlist = new ArrayList<String>();
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			tag = bundle.getInt("tag");
		}
		title.setText("完成(0/1)张");

		// Added before the thread appends gallery paths, so this entry is always at index 0 of
		// filelist.
		filelist.add("photo_graph");
		// The gallery query runs off the main thread; the handler, created on the main thread,
		// receives the result and updates the views.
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

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		wancheng.setOnClickListener(this);
		rl_choiceimg_bottom.setOnClickListener(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Case 111 does nothing; the loader thread's message (what 0) and folder-popup
			// messages both land in default.
			switch (msg.what) {
			case 111:

				break;
			default:
				if (null != mDialog && !isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				FileList = (List<String>) msg.obj;
				// An empty or null list leaves the grid as it was.
				if (null != FileList && FileList.size() > 0) {
					if (page == 1) {
						initpopwindowdata();
						if (listdata != null && listdata.size() > 0) {
							initpopwindow(listdata);
						}
						page++;
					}
					// A new adapter is built for each delivered list, so the grid's selection
					// marks start over for every folder.
					adapter = new ChoiceGoodImgAdapter(
							CreatShopChoiceImgActivity.this, FileList,
							onItemClickClass);
					imgGridView.setAdapter(adapter);
				}
				break;
			}

		}
	};

	@Override
	public void onResume() {
		mFragementPageName = "头像和小店头像选择图片的页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "头像和小店头像选择图片的页面";
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.choiceimg_wancheng:
			// With tag 1 the single selected image is cropped before sending, and filepath1 holds
			// that pick.
			if (tag == 1) {
				if (null != newimglist && newimglist.size() > 0) {
					startPhotoZoom(Uri.fromFile(new File(filepath1)));
				} else {
					Toast.makeText(CreatShopChoiceImgActivity.this, "您未选择图片", 0)
							.show();
				}
			} else {
				if (null != newimglist && newimglist.size() > 0) {
					sendfiles();
				} else {
					Toast.makeText(CreatShopChoiceImgActivity.this, "您未选择图片", 0)
							.show();
				}
			}
			break;
		case R.id.rl_choiceimg_bottom:
			// Null when locallist was null or empty, so tapping the bar does nothing.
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

	/**
	 * 返回事件
	 * 
	 * @param v
	 */
	public void tobreak(View v) {
		finish();
	}

	/**
	 * 完成选择发送图片
	 */
	public void sendfiles() {
		// Only more than nine paths are copied one by one; otherwise newlist becomes the same
		// object as newimglist. With the one-image cap, a single pick takes the else branch.
		if (newimglist.size() > 9) {
			for (int i = 0; i < 9; i++) {
				newlist.add(newimglist.get(i));
			}
		} else {
			newlist = newimglist;
		}

		// Tags 1 and 2 only raise a pending flag; tags 3 to 6 return the list under a tag-specific
		// extra key with codes 11 to 14; any other tag just finishes.
		if (tag == 1) {
			UserStatusManager.iconPickPending = 1;
		} else if (tag == 2) {
			UserStatusManager.coverPickPending = 1;
		} else if (tag == 3) {
			Intent checkIntent = new Intent();
			checkIntent.putStringArrayListExtra("imgData", newimglist);
			setResult(11, checkIntent);

		} else if (tag == 4) {
			Intent checkIntent = new Intent();
			checkIntent.putStringArrayListExtra("idPic_1", newimglist);
			setResult(12, checkIntent);

		} else if (tag == 5) {
			Intent checkIntent = new Intent();
			checkIntent.putStringArrayListExtra("idPic_2", newimglist);
			setResult(13, checkIntent);

		} else if (tag == 6) {
			Intent checkIntent = new Intent();
			checkIntent.putStringArrayListExtra("idPic_3", newimglist);
			setResult(14, checkIntent);
		}
		finish();
	}


	// 通过startActivityForResult方式开启该activity，数据处理，需要回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only acts if a file exists at cameraPhotoPath; otherwise the activity stays open. These
		// result intents carry no extras.
		if (requestCode == 1) {
			// 做拍照返回数据处理(拍照返回的路径结果只有1个，所以就没有循环)
			if (new File(UserStatusManager.cameraPhotoPath).exists()) {
				// 更新相册
				MediaScanner.scanFile(this, UserStatusManager.cameraPhotoPath);
				UserStatusManager.cameraPhotoTaken = 1;
				if (tag == 1) {
					UserStatusManager.iconPickPending = 1;
				} else if (tag == 2) {
					UserStatusManager.coverPickPending = 1;
				} else if (tag == 3) {
					Intent intentcheck = new Intent();
					setResult(11, intentcheck);
				} else if (tag == 4) {
					Intent intentcheck = new Intent();
					setResult(12, intentcheck);
				} else if (tag == 5) {
					Intent intentcheck = new Intent();
					setResult(13, intentcheck);
				} else if (tag == 6) {
					Intent intentcheck = new Intent();
					setResult(14, intentcheck);
				}
				finish();
			}

		} else if (requestCode == 5) {
			if (data != null) {
				getImageToView(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the pending flag for tags 1 and 2 before finishing, and returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tag == 1) {
				UserStatusManager.iconPickPending = 0;
			} else if (tag == 2) {
				UserStatusManager.coverPickPending = 0;
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initpopwindow(final List<HashMap<String, String>> list) {

		// The popup spans the full screen width and 5/8 of its height, for example 1000 px on a
		// 1600 px screen. It is anchored to the bottom bar and modal.
		ListPopupWindow = new ListPopupWindow(CreatShopChoiceImgActivity.this);

		final ColorDrawable cd = new ColorDrawable(getResources().getColor(
				R.color.white));
		// Alpha 230 out of 255 makes the white background slightly see-through.
		cd.setAlpha(230);

		mFolderAdapter = new FolderAdapter(CreatShopChoiceImgActivity.this,
				list);

		ListPopupWindow.setAdapter(mFolderAdapter);

		ListPopupWindow.setBackgroundDrawable(cd);
		ListPopupWindow.setContentWidth(World.width);
		ListPopupWindow.setWidth(World.width);

		ListPopupWindow.setHeight(World.height * 5 / 8);

		ListPopupWindow.setAnchorView(rl_choiceimg_bottom);
		ListPopupWindow.setModal(true);

		ListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mFolderAdapter.setSelectIndex(position);
				Message message = new Message();
				// Row 0 shows the full filelist; row p shows locallist.get(p - 1). This matches
				// listdata, where the all-images row comes first. The message takes the handler's
				// default branch and, since page is past 1, only rebuilds the grid.
				if (position == 0) {
					choice_file.setText("所有图片");
					message.obj = filelist;
				} else {
					List<String> files = locallist.get(position - 1).files;
					String hfilepath = locallist.get(position - 1).path;
					choice_file.setText(hfilepath);
					message.obj = files;
				}
				handler.sendMessage(message);
				ListPopupWindow.dismiss();
			}
		});

	}

	private void initpopwindowdata() {
		if (null != locallist) {
			if (locallist.size() > 0) {
				// 默认的
				HashMap<String, String> mHashMapone = new HashMap<String, String>();
				// Counts exclude the index-0 entry, and the cover is index 1, the first real
				// image. Example: the entry plus 40 paths gives size 41 and "40张". FileList needs
				// at least two entries here.
				mHashMapone.put("filecount", FileList.size() - 1 + "张");
				mHashMapone.put("imgpath", FileList.get(1));
				mHashMapone.put("filename", "所有图片");
				listdata.add(mHashMapone);

				for (int i = 0; i < locallist.size(); i++) {
					if (null != locallist.get(i)) {
						HashMap<String, String> mHashMap = new HashMap<String, String>();
						mHashMap.put("filecount", locallist.get(i).files.size()
								+ "张");

						// The folder's first file is its cover, so each folder's files list must
						// be non-empty.
						String imgpath = locallist.get(i).files.get(0) == null ? null
								: locallist.get(i).files.get(0);

						mHashMap.put("imgpath", imgpath);

						mHashMap.put("filename", locallist.get(i).path);

						listdata.add(mHashMap);
					}
				}
			}
		}
	}

	ChoiceGoodImgAdapter.OnItemClickClass onItemClickClass = new ChoiceGoodImgAdapter.OnItemClickClass() {

		@Override
		public void OnItemClick(View mView, int mPosition, TextView number)

		{
			String string = (String) adapter.getItem(mPosition);
			LogUtils.log("lllllll", string);
			// Selection is tracked by position in the adapter's sparse boolean array; deselecting
			// removes the path by value.
			if (adapter.getSparseBooleanArray().get(mPosition)) {
				number.setBackgroundResource(R.drawable.no_select);
				adapter.getSparseBooleanArray().put(mPosition, false);
				newimglist.remove(string);
				title.setText("选择(" + newimglist.size() + "/1)张");
			} else {
				try {
					// The size >= 0 test always holds, so a new pick is admitted only while
					// nothing is selected.
					if (newimglist.size() >= 0 && newimglist.size() < 1) {
						number.setBackgroundResource(R.drawable.select);
						adapter.getSparseBooleanArray().put(mPosition, true);
						newimglist.add(string);
						title.setText("选择图片(" + newimglist.size() + "/1)张");
						filepath1 = string;
					} else {
						Toast.makeText(CreatShopChoiceImgActivity.this, "只能选1张",
								0).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 320x320 with return-data true, so the bitmap comes back in
		// the "data" extra under request code 5.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 5);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			new BitmapDrawable(photo);
			newimglist.clear();
			// The name comes from the current time in milliseconds. The path below is built the
			// same way as in saveMyBitmap, so it points at the saved file.
			String fileName = System.currentTimeMillis() + "";
			saveMyBitmap(fileName, photo);
			String path = Environment.getExternalStorageDirectory() + "/"
					+ fileName + ".jpg";
			LogUtils.log("iiiiiiiio", path);
			newimglist.add(path);
			// Forcing tag 1 makes sendfiles raise iconPickPending and then finish.
			tag = 1;
			sendfiles();
		}
	}

	public void saveMyBitmap(String bitName, Bitmap mBitmap) {
		// A failed createNewFile is ignored; if the stream then cannot open, the method returns
		// without writing.
		File f = new File(Environment.getExternalStorageDirectory() + "/"
				+ bitName + ".jpg");
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// JPEG at quality 90; flush and close failures are only logged.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
