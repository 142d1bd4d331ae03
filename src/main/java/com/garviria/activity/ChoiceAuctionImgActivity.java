/*
 * Lets the user pick gallery images, up to mPictureConunt minus the paths passed in as
 * "environment", and returns the picks to the caller. initData groups images by folder and starts
 * a thread that gathers every gallery path after a camera marker. The handler takes each delivered
 * list, builds the folder popup on the first one, and binds a fresh grid adapter that restores
 * earlier picks. Picking a folder in the popup sends that folder's list back through the same
 * handler. The done button, the back key and a camera result each set a UserStatusManager flag
 * before finishing.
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
import com.garviria.utils.World;
import com.garviria.utils.MediaScanner;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceAuctionImgActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The all-images list. Index 0 holds the camera marker added in initData and gallery paths
	 * follow, so real images start at index 1.
	 */
	private ArrayList<String> filelist = new ArrayList<String>();
	private RelativeLayout back;
	private ImageLoader util;
	private List<FileTraversal> locallist;
	/**
	 * Paths the user has ticked, in tick order. It outlives adapter rebuilds and is what gets
	 * returned.
	 */
	private ArrayList<String> newimglist = new ArrayList<String>();
	private TextView wancheng;
	private GridView imgGridView;
	private List<String> FileList;
	public ArrayList<String> newlist;
	private TextView title,choice_file;

	private ArrayList<String> environment = new ArrayList<String>();

	private View rl_choiceimg_bottom;

	private ListPopupWindow ListPopupWindow;

	private FolderAdapter mFolderAdapter;

	private List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();

	/**
	 * Stays 1 until the first non-empty list arrives and then becomes 2, so the folder popup is
	 * built only once.
	 */
	private int page = 1;
	
	private int mPictureConunt = 9;//最大张数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		// The dialog is shown before loading starts and dismissed by the handler when a list
		// arrives; it is skipped if the activity is already finishing.
		if(mDialog!=null && !isFinishing()) {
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
			// If this throws, locallist stays null. initpopwindowdata then adds no rows, no popup
			// is created, and tapping the bottom bar does nothing.
			locallist =util.groupImagesByFolder();
		} catch (Exception e) {
			Toast.makeText(this, "您的存储设备异常，暂时未找到图片，请检查", Toast.LENGTH_SHORT).show();;
		}
		
		
		newlist = new ArrayList<String>();

		//环境布置已选的图片
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			environment = bundle.getStringArrayList("environment");

			
		}
		// The remaining capacity is the cap minus images already chosen. With 3 paths in
		// environment, the title reads 选择图片(0/6)张.
		title.setText("选择图片(0/" + (mPictureConunt - environment.size()) + ")张");

		//"照相机"按钮
		filelist.add("photo_graph");
		//开启数据加载线程

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The handler was created on the main thread, so the list is handed back there for
				// all view work. msg.what stays 0 and is not checked.
				Message message = new Message();
				//获取设备上图片的源
				filelist.addAll(util.getGalleryImagePaths());
				message.obj = filelist;
				handler.sendMessage(message);
			}
		}).start();
	}


	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//若加载对话框还在，关闭对话框
			if(mDialog!=null && !isFinishing()) {
				mDialog.cancel();
				mDialog.dismiss();
			}
			// Receives either the full list from the loader thread or one folder's list from the
			// popup.
			FileList = (List<String>) msg.obj;
			if (FileList!=null && FileList.size()>0) {

				if (page==1) {

					//获取要展示的列表数据并展示
					initpopwindowdata();

					if (listdata!=null && listdata.size()>0) {
						initpopwindow(listdata);
					}

					page++;
				}

				// A new adapter for each list means positions now index this list, which is why
				// the selection flags are rebuilt from paths.
				adapter = new ChoiceGoodImgAdapter(ChoiceAuctionImgActivity.this, FileList,onItemClickClass);
				// Carry the images already chosen over to the new adapter's selection flags.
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

	private ChoiceGoodImgAdapter adapter;


	/** 点击选中图片，更新勾选框 */
	ChoiceGoodImgAdapter.OnItemClickClass onItemClickClass = new ChoiceGoodImgAdapter.OnItemClickClass() {

		@Override
		public void OnItemClick(View view, int position, TextView textView) {
			//根据gridview获取点击的图片
			String value = (String) adapter.getItem(position);
			// 若该图片已被选中
			if (adapter.getSparseBooleanArray().get(position)) {
				textView.setBackgroundResource(R.drawable.no_select);
				newimglist.remove(value);
				adapter.getSparseBooleanArray().put(position, false);
				title.setText("选择图片(" + newimglist.size() + "/" + (mPictureConunt - environment.size()) + ")张");
			} else {
				try {
					//若选择的图片数量小于选择数量
					if (newimglist.size() >= 0 && newimglist.size() < mPictureConunt - environment.size()) {
						textView.setBackgroundResource(R.drawable.select);
						newimglist.add(value);
						adapter.getSparseBooleanArray().put(position, true);
				title.setText("选择图片(" + newimglist.size() + "/" + (mPictureConunt - environment.size()) + ")张");

					} else {
						Toast.makeText(ChoiceAuctionImgActivity.this, "只能选"+(mPictureConunt - environment.size())+"张了", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};




	@Override
	public void onResume() {
		mFragementPageName = "商品选择图片页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "商品选择图片页面";
		super.onPause();
	}
	
	
	@Override
	protected void initListener() {		
		back.setOnClickListener(this);
		wancheng.setOnClickListener(this);
		rl_choiceimg_bottom.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			
			// Cancels the loader's pending task, if there is one, before leaving; onDestroy does
			// the same.
			if (util.loadTask!=null) {
				util.loadTask.cancel(true);
			}
			finish();

			break;
		case R.id.choiceimg_wancheng:
			// Done needs at least one pick; otherwise a toast is shown and the page stays open.
			if (null != newimglist && newimglist.size()>0) {

				sendfiles();

			}else {
				Toast.makeText(ChoiceAuctionImgActivity.this, "您未选择图片", Toast.LENGTH_SHORT).show();
			}


			break;

		case R.id.rl_choiceimg_bottom:

			// The popup exists only if initpopwindowdata produced rows. The bar toggles it between
			// shown and hidden.
			if (ListPopupWindow !=null) {
				//若当前正在显示，隐藏
				if (ListPopupWindow.isShowing()) {
					ListPopupWindow.dismiss();
				}else {

					ListPopupWindow.show();
				}
			}


			break;

		default:
			break;
		}

	}
	
	

	public void tobreak(View view){
		finish();
	
	}


	public void sendfiles(){
		// A list longer than the cap is trimmed to its first mPictureConunt paths. Otherwise
		// newlist becomes the newimglist object itself.
		if(newimglist.size()>mPictureConunt) {
			for (int i = 0; i < mPictureConunt; i++) {
				newlist.add(newimglist.get(i));
			}
		}else {
			newlist = newimglist;
		}
		// Flags a completed pick, then returns the paths under "newimglist" with result code 100.
		UserStatusManager.totalPoints=1;
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("newimglist", newlist);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(100, intent);
		finish();
	}


	//摄像获取图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch(requestCode){
	    case 1:
	    	// Request 1 expects the photo at the path held in UserStatusManager.cameraPhotoPath. Only if
	    	// that file exists is it scanned and the activity finished, without setting a result.
	    	if(new File(UserStatusManager.cameraPhotoPath).exists()){
	    		MediaScanner.scanFile(ChoiceAuctionImgActivity.this, UserStatusManager.cameraPhotoPath);
	    		UserStatusManager.cameraPhotoTaken=1;
		    	finish();
	    	}
	    	break;
	    default:
	    	break;	    	
	    }
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 	物理按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: totalPoints is reset to 0 and the activity finishes. Every other
		// key goes to the default handling.
		boolean blresult;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			UserStatusManager.totalPoints=0;;
			finish();
			blresult=true;
			break;
		default:
			blresult=super.onKeyDown(keyCode, event);
			break;
		}
		
		return blresult;
}
	

	private void initpopwindow(List<HashMap<String, String>> data) {

		// A new popup is built each time this runs; the handler calls it only on its first
		// delivery.
		ListPopupWindow = new ListPopupWindow(this);

		ColorDrawable colorDrawable = new ColorDrawable(this.getResources().getColor(R.color.white));
		// An alpha of 230 out of 255 leaves the white background slightly see-through.
		colorDrawable.setAlpha(230);
		mFolderAdapter = new FolderAdapter(this, data);

		ListPopupWindow.setAdapter(mFolderAdapter);
		ListPopupWindow.setBackgroundDrawable(colorDrawable);
		ListPopupWindow.setContentWidth(World.width);
		ListPopupWindow.setWidth(World.width);
		// The popup takes the full screen width and five-eighths of the screen height, anchored to
		// the bottom bar. It is modal, so it takes touches while shown.
		ListPopupWindow.setHeight(5*World.height/8);
		ListPopupWindow.setAnchorView(rl_choiceimg_bottom);
		ListPopupWindow.setModal(true);

		ListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mFolderAdapter.setSelectIndex(position);

				Message message = new Message();
				List<String> dataList = null;
				String folderPath = null;
				// Row 0 is the "all images" row built first in initpopwindowdata; row n maps to
				// locallist entry n-1.
				if (position==0) {
					choice_file.setText("所有图片");
					dataList = filelist;
					message.obj = dataList;
				}else {
					dataList = locallist.get(position-1).files;
					folderPath = locallist.get(position-1).path;
					choice_file.setText(folderPath);
					message.obj = dataList;
				}


				// The chosen list goes through the same handler as the first load. That handler
				// rebuilds the grid and keeps existing picks ticked.
				handler.sendMessage(message);
				
				ListPopupWindow.dismiss();
			}  
		}
				);  


	}


	//初始化查看图片路径popwindow数据
	private void initpopwindowdata() {
		//默认显示所有图片
		if (locallist!=null && locallist.size()>0) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The count skips the camera marker at index 0, and index 1, the first real image,
			// becomes this row's thumbnail. The marker plus 120 paths gives 120张.
			map.put("filecount", FileList.size()-1+"张");
			map.put("imgpath", FileList.get(1));
			map.put("filename", "所有图片");
			listdata.add(map);
			for (int i = 0; i < locallist.size(); i++) {
				if (locallist.get(i)!=null) {
					HashMap<String, String> map2 = new HashMap<String, String>();
					// Each non-null folder gets a row with its file count, its first file as the
					// thumbnail and its path as the name.
					map2.put("filecount", locallist.get(i).files.size()+"张");
					map2.put("imgpath", locallist.get(i).files.get(0)==null?null:(String)locallist.get(i).files.get(0));
					map2.put("filename", locallist.get(i).path);
					listdata.add(map2);
				}
			}

		}

	}
	
	@Override
	protected void onDestroy() {
		// Cancels any pending load task held by the ImageLoader before the activity is destroyed.
		if (util.loadTask!=null) {
			util.loadTask.cancel(true);
			
		}
		super.onDestroy();
	}


}
