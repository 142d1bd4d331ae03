/*
 * Lets the user tick gallery images, up to PHOTOCOUNT minus the paths already passed in, browsing
 * all images or one folder, and returns the chosen paths. initData groups images by folder into
 * locallist and reads the passed paths and caller tag. It then collects every gallery path on a
 * background thread, behind a leading "photo_graph" entry, and posts the list to handler. The
 * handler builds the folder popup once and rebuilds the grid; folder picks re-enter the same
 * handler. The finish button calls sendfiles, whose result code depends on the tag.
 */
package com.garviria.activity.market;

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
import com.garviria.utils.World;
import com.garviria.utils.MediaScanner;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceImageActivity extends BaseActivity implements View.OnClickListener {
	// 设定获取图片
	private int PHOTOCOUNT = 3;
	// 列表
	private GridView imgGridView;
	// 返回按钮
	private RelativeLayout back;
	// 完成按钮
	private TextView wancheng;
	// 标题控件
	private TextView title;
	// 批量上传的图片
	public static ArrayList<String> newlist;
	// 所有图片的list集合
	private ArrayList<String> filelist = new ArrayList<String>();
	// 适配器
	private ChoiceGoodImgAdapter adapter;
	// 选择的图片
	private ArrayList<String> newimglist = new ArrayList<String>();
	//选择图片文件夹
	private TextView choice_file;

	//一组文件的集合
	private List<FileTraversal> locallist;
	// 加载图片工具
	private ImageLoader util;
	// 当前显示的图片路径
	private List<String> FileList;
	// 传递过来的图片路径的集合
	private ArrayList<String> environment = new ArrayList<String>();
	// 画廊以下的布局控件
	private View rl_choiceimg_bottom;
	// 文件夹切换的popwindow
	private ListPopupWindow ListPopupWindow;
	/**
	 * Popup rows with keys filecount, imgpath and filename; row 0 is the all-images entry and row
	 * i is read as locallist entry i - 1 on click.
	 */
	private List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	/**
	 * Stays 1 until the first non-empty list reaches handler, so the popup data and window are
	 * built once and later folder switches add no rows.
	 */
	private int page = 1;
	private FolderAdapter mFolderAdapter;
	private String TAG = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		World.getInstance().addTagActivity(this);
	}

	@Override
	protected void initView() {
		mDialog.show();
		setContentView(R.layout.publish_good_choiceimg);
		back = (RelativeLayout) findViewById(R.id.back);
		wancheng= (TextView) findViewById(R.id.choiceimg_wancheng);
		title = (TextView) findViewById(R.id.choiceimg_title);
		imgGridView = (GridView) findViewById(R.id.choiceimg_gridview);
		choice_file = (TextView) findViewById(R.id.choice_file);
		rl_choiceimg_bottom = findViewById(R.id.rl_choiceimg_bottom);
	}

	@Override
	protected void initData() {
		util = new ImageLoader(ChoiceImageActivity.this);
		// If grouping throws, locallist stays null, so initpopwindowdata adds nothing, no popup is
		// made and tapping the bottom bar does nothing.
		try{
			locallist = util.groupImagesByFolder();
		}catch (Exception e){
			Toast.makeText(this, "您的存储设备异常，暂时未找到图片，请检查", Toast.LENGTH_SHORT).show();
		}
		newlist = new ArrayList<String>();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			environment = bundle.getStringArrayList("environment");
			TAG = bundle.getString("tag");
		}
		title.setText("选择图片(0/" + (PHOTOCOUNT - environment.size()) + ")张");

		filelist.add("photo_graph");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				filelist.addAll(util.getGalleryImagePaths());
				msg.obj = filelist;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		wancheng.setOnClickListener(this);
		rl_choiceimg_bottom.setOnClickListener(this);
	}

	/**
	 * Every message makes a new adapter over the delivered list, so positions in the selection
	 * array are indexes into that list. Ticks carry across folder switches only because paths in
	 * newimglist are matched again here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mDialog.cancel();
			mDialog.dismiss();
			FileList = (List<String>) msg.obj;
			if (FileList != null && FileList.size() > 0) {

				if (page == 1){
					initpopwindowdata();
					if (listdata != null && listdata.size() > 0){
						initpopwindow(listdata);
					}
					page ++;
				}

				adapter = new ChoiceGoodImgAdapter(ChoiceImageActivity.this, FileList, onItemClickClass);
				for (int i = 0; i < FileList.size(); i++) {
					if (newimglist.contains(FileList.get(i))) {
						adapter.getSparseBooleanArray().put(i, true);
					}
				}
				imgGridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	};



	@Override
	public void onResume() {
		mFragementPageName = "选择图片的页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "选择图片的页面";
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (util.loadTask != null) {
				util.loadTask.cancel(true);
			}
			finish();
			break;
		// 完成按钮
		case R.id.choiceimg_wancheng:
			if (newimglist != null && newimglist.size() > 0) {
				sendfiles();
			} else {
				Toast.makeText(ChoiceImageActivity.this, "您未选择图片", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_choiceimg_bottom:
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

	// 返回
	public void tobreak(View v) {
		finish();
	}

	// 选择界面点击多图也的点击实现
	ChoiceGoodImgAdapter.OnItemClickClass onItemClickClass = new ChoiceGoodImgAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View v, int Position, TextView sure_select) {
			String goodfile = (String) adapter.getItem(Position);
			if (adapter.getSparseBooleanArray().get(Position)) {
				sure_select.setBackgroundResource(R.drawable.no_select);
				newimglist.remove(goodfile);
				adapter.getSparseBooleanArray().put(Position, false);
				title.setText("选择图片(" + newimglist.size() + "/" + (PHOTOCOUNT - environment.size()) + ")张");
			} else {
				try {
					// 未超过可选数量时才加入
					if (newimglist.size() >= 0 && newimglist.size() < PHOTOCOUNT - environment.size()) {
						sure_select.setBackgroundResource(R.drawable.select);
						newimglist.add(goodfile);
						adapter.getSparseBooleanArray().put(Position, true);
						title.setText("选择图片(" + newimglist.size() + "/" + (PHOTOCOUNT - environment.size()) + ")张");
					} else {
						Toast.makeText(ChoiceImageActivity.this, "只能选" + (PHOTOCOUNT - environment.size()) + "张了", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	};

	// 传递选择的图片文件到上传图片界面
	public void sendfiles() {
		// Above PHOTOCOUNT picks, only the first PHOTOCOUNT are copied into newlist; otherwise
		// newlist becomes the newimglist object itself. AskRefundActivity gets result code 2 and
		// EvaluateActivity code 3. With any other tag no result is set and the screen stays open.
		if (newimglist.size() > PHOTOCOUNT) {
			for (int i = 0; i < PHOTOCOUNT; i++) {
				newlist.add(newimglist.get(i));
			}
		} else {
			newlist = newimglist;
		}
		if ("AskRefundActivity".equals(TAG)) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("imgData", newlist);
			setResult(2, intent);
			finish();
		} else if ("EvaluateActivity".equals(TAG)) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("imgData", newlist);
			setResult(3, intent);
			finish();
		}
	}

	// 拍照返回执行程序
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera. Only if a file exists at UserStatusManager.cameraPhotoPath is it scanned
		// into the media store and the screen closed; the result carries no image list.
		if (requestCode == 1) {
			File f = new File(UserStatusManager.cameraPhotoPath);
			if (f.exists()) {
				MediaScanner.scanFile(ChoiceImageActivity.this, UserStatusManager.cameraPhotoPath);
				// Marks that a camera photo was taken; the result code follows the same tag rule
				// as sendfiles, and any other tag finishes with no result set.
				UserStatusManager.cameraPhotoTaken = 1;
				if ("AskRefundActivity".equals(TAG)) {
					Intent intent = new Intent();
					setResult(2, intent);
				} else if ("EvaluateActivity".equals(TAG)) {
					Intent intent = new Intent();
					setResult(3, intent);
				}
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 界面按钮点击
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears UserStatusManager.totalPoints and closes the screen, consuming the
		// event; unlike the on-screen back button it does not cancel the loader task.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			UserStatusManager.totalPoints = 0;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Builds the folder popup anchored to the bottom bar at full screen width and 5/8 of the
	 * screen height, e.g. 1000 px on a 1600 px screen, over white at alpha 230 of 255.
	 */
	private void initpopwindow(List<HashMap<String, String>> listdata){
		ListPopupWindow = new ListPopupWindow(this);
		ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.white));
		color.setAlpha(230);//设置透明度;
		mFolderAdapter = new FolderAdapter(this,listdata);
		ListPopupWindow.setAdapter(mFolderAdapter);
		ListPopupWindow.setBackgroundDrawable(color);
		ListPopupWindow.setContentWidth(World.width);
		ListPopupWindow.setWidth(World.width);
		ListPopupWindow.setHeight(World.height * 5 / 8);
		ListPopupWindow.setAnchorView(rl_choiceimg_bottom);
		ListPopupWindow.setModal(true);
		ListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				mFolderAdapter.setSelectIndex(i);
				Message msg = new Message();
				// Row 0 shows every image including the leading entry; other rows show locallist
				// entry i - 1. Either list is posted to handler, which rebuilds the grid; page is
				// already past 1, so the popup is not rebuilt.
				if (i == 0){
					choice_file.setText("所有图片");
					msg.obj = filelist;
				}else{
					List<String> strings = locallist.get(i - 1).files;
					String path = locallist.get(i - 1).path;
					choice_file.setText(path);
					msg.obj = strings;
				}
				handler.sendMessage(msg);
				ListPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 初始化PopWindow数据
	 */
	private void initpopwindowdata(){
		// The all-images row counts FileList without its leading entry, e.g. 41 entries show 40张,
		// and uses index 1 as cover. Each non-null folder adds a row with its file count, its
		// first file as cover and its path as name.
		if (locallist != null && locallist.size() >0) {
			HashMap<String, String> alldata = new HashMap<String, String>();
			alldata.put("filecount", (FileList.size() - 1 )+ "张");
			alldata.put("imgpath",FileList.get(1));
			alldata.put("filename","所有图片");
			listdata.add(alldata);
			for (int i = 0; i < locallist.size(); i++) {
				if (locallist.get(i) != null) {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("filecount", locallist.get(i).files.size() + "张");
					data.put("imgpath", locallist.get(i).files.get(0) == null ? null : (String) locallist.get(i).files.get(0));
					data.put("filename", locallist.get(i).path);
					listdata.add(data);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
