/*
 * Loads an existing auction listing from the server, lets the user change its prices, description,
 * category, end time, bail choice, images and an optional video, and then posts the edit back.
 * initData reads the goods id and calls visitInternet, whose task is given mHandler; case 1 of
 * that handler passes the loaded map to analysisResult, which fills the form and the two
 * index-aligned lists environment (image paths) and listaids (server attachment ids). Chosen
 * images, camera photos and recorded video covers are uploaded one at a time through uploadimg,
 * whose responses add to both lists and rebuild the grid adapter. Pressing publish validates the
 * form, and editAuction sends the joined ids with the form values; on success it broadcasts an
 * update and closes. While isPostVideo is true, index 0 of both lists is the video's cover.
 */
package com.garviria.activity.market;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.google.common.io.Files;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.ChoiceAuctionImgActivity;
import com.garviria.activity.ShopGoodsTypeActivity;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.customview.EditDragGrid;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.CacheUtils;
import com.garviria.utils.EditResult;
import com.garviria.utils.EditTextClear;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.RecordFiles;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.VideoUploader;
import com.garviria.utils.World;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditAuctionActivity extends BaseActivity implements OnClickListener {

	private EditText et_price;
	private EditText et_message;
	private EditText et_add_range;
	private LinearLayout ll_rule;
	private EditDragGrid gridview;
	private String imgpath;
	/**
	 * Holds the last selection returned by the image picker (request code 100); it is cleared
	 * before each refill.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	/**
	 * Server attachment ids in the same order as environment; each delete removes one position
	 * from both lists, and editAuction joins them into the aids parameter.
	 */
	private ArrayList<String> listaids = new ArrayList<String>();
	private TextView finish, typename, zm_tv_header, tv_endtime_t;
	private EditTextClear et_carriage;
	private RelativeLayout rl_type;
	/**
	 * These strings are snapshots of the form taken when publish is pressed, and editAuction reads
	 * them.
	 */
	private String messageString = "";
	private String typeString;
	private String auctionString;
	private String addRangeString;
	private String pricecarriage;

	/**
	 * Image entries shown in the grid; entries starting with "http" are displayed behind the
	 * thumbUrl400 prefix, and other entries are displayed as given.
	 */
	private ArrayList<String> environment = new ArrayList<String>();

	private String msg;

	private LinearLayout back;

	/**
	 * Category id sent with the edit; it comes from the loaded listing or from the category picker
	 * through onNewIntent.
	 */
	private String catid = "";

	private RelativeLayout rl_endtime;

	/**
	 * time, timeid and date start from the launching intent and are replaced by the end-time
	 * picker; an empty time blocks publishing.
	 */
	private String time;
	private String timeid;
	private String date;
	/**
	 * Goods id from the launching intent; both the load request and the edit request send it.
	 */
	private String gid;
	private HashMap<String, Object> result = new HashMap<String, Object>();

	private ImageView iv_no_need, iv_need;
	/**
	 * "0" or "1", toggled by the two bail option rows and sent unchanged.
	 */
	private String isBail = "0";

	private GridViewEditAuctionAdapter adapter;

	private LinearLayout ll_no_need;
	private LinearLayout ll_need;

	private SimpleTask mSimpleTask;
	/**
	 * Data of the last recording result; after a successful edit it is handed to
	 * qupaiService.deleteDraft.
	 */
	private Intent mIntent;
	/**
	 * Server video URL; editAuction sends it only while isPostVideo is true, and sends an empty
	 * string otherwise.
	 */
	private String videoUrl;

	/**
	 * True when the listing has a video whose cover sits at index 0; the adapter then drops the
	 * add-video cell and makes cell 0 play the video.
	 */
	private boolean isPostVideo =false;
	private String previewVideo;
	private String isVideo;

	private RelativeLayout.LayoutParams params;

	/**
	 * Message codes: 1 carries the parsed listing map, 2 carries a cover image path after a video
	 * upload, and 3 drops the video.
	 */
	private Handler mHandler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				result = (HashMap<String, Object>) msg.obj;
				analysisResult();
				break;
			case 2:
				// The cover becomes the preview image and is uploaded with isFront true, so it
				// lands at index 0 where isPostVideo expects it; videoUrl is read from
				// UserStatusManager at this point.
				String videoPath = (String) msg.obj;
				previewVideo = videoPath;
				isPostVideo = true;
				dealVideo(videoPath);
				videoUrl = UserStatusManager.uploadedVideoUrl;
				break;
			case 3:
				isPostVideo = false;
				// Removes the cover at index 0 and rebuilds the grid, so the add-video cell comes
				// back.
				environment.remove(0);
				gridview.setAdapter(new GridViewEditAuctionAdapter(EditAuctionActivity.this));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Copies the loaded listing into the form fields, the bail icons, the end-time label and the
	 * grid lists, and then rebuilds the adapter.
	 */
	protected void analysisResult()
	{
		catid = (String) result.get("catid");
		et_message.setText((String) result.get("message"));
		typename.setText((String) result.get("catname"));
		et_price.setText((String) result.get("price"));
		et_add_range.setText((String) result.get("stepprice"));
		et_carriage.setText((String) result.get("pricecarriage"));
		isBail = (String) result.get("isBail");
		isVideo = (String)result.get("isVideo");
		videoUrl = (String)result.get("videoUrl");
		// isVideo "1" means the first attachment is a video cover; any other value, null included,
		// clears isPostVideo.
		if("1".equals(isVideo))
		{
			isPostVideo = true;
		}else {
			isPostVideo = false;
		}
		// Only "0" shows no-bail as selected; any other value shows bail as selected.
		if ("0".equals(isBail)) {
			iv_need.setBackgroundResource(R.drawable.no_select);
			iv_no_need.setBackgroundResource(R.drawable.select);
		} else {
			iv_need.setBackgroundResource(R.drawable.select);
			iv_no_need.setBackgroundResource(R.drawable.no_select);
		}
		// The end time is shown only when both time and timeid came with the intent; otherwise the
		// label prompts the user to pick again.
		if (time != null && timeid != null) {
			tv_endtime_t.setText(date + " " + time);
			tv_endtime_t.setTextColor(getResources().getColor(R.color.text333));
		} else {
			tv_endtime_t.setText("请重新选择截止时间");
		}

		List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) result.get("attachs");
		// Attachments are appended in server order, so each environment index matches the same
		// listaids index.
		for (HashMap<String, Object> item : list) {
			environment.add((String)item.get("attachment"));
			listaids.add((String)item.get("aid"));

		}
		// The first attachment's path is kept as the preview image whether or not isVideo is "1".
		previewVideo = (String)list.get(0).get("attachment");
		adapter = new GridViewEditAuctionAdapter(EditAuctionActivity.this);
		gridview.setAdapter(adapter);

	}

	@Override
	@SuppressLint("CutPasteId")
	protected void initView() {
		setContentView(R.layout.activity_edit_auction);
		back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		finish = (TextView) findViewById(R.id.tv_finish_shop);
		gridview = (EditDragGrid) findViewById(R.id.publish_good_gridview);
		et_price = (EditText) findViewById(R.id.et_publish_good_price);
		et_message = (EditText) findViewById(R.id.et_publish_good_message);
		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		typename = (TextView) findViewById(R.id.typename);
		rl_endtime = (RelativeLayout) findViewById(R.id.rl_endtime);
		tv_endtime_t = (TextView) findViewById(R.id.tv_endtime_t);
		et_add_range = (EditText) findViewById(R.id.et_add_range);
		et_carriage = (EditTextClear) findViewById(R.id.et_carriage);
		ll_no_need = (LinearLayout) findViewById(R.id.ll_no_need);
		iv_no_need = (ImageView) findViewById(R.id.iv_no_need);
		ll_need = (LinearLayout) findViewById(R.id.ll_need);
		iv_need = (ImageView) findViewById(R.id.iv_need);
		ll_rule = (LinearLayout) findViewById(R.id.ll_rule);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		time = intent.getStringExtra("time");
		timeid = intent.getStringExtra("timeid");
		date = intent.getStringExtra("date");
		visitInternet();
		zm_tv_header.setText("拍卖编辑");
		finish.setVisibility(View.VISIBLE);
		finish.setText("发布");
	}

	@Override
	protected void initListener() {
		rl_type.setOnClickListener(this);
		back.setOnClickListener(this);
		finish.setOnClickListener(this);
		rl_endtime.setOnClickListener(this);
		ll_no_need.setOnClickListener(this);
		ll_need.setOnClickListener(this);
		ll_rule.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.rl_endtime:
			// Request code 1 is handled by the first branch of onActivityResult.
			i = new Intent(this, ChoiceEndTimeActivity.class);
			startActivityForResult(i, 1);
			break;
		case R.id.ll_no_need:
			iv_need.setBackgroundResource(R.drawable.no_select);
			iv_no_need.setBackgroundResource(R.drawable.select);
			isBail = "0";
			break;
		case R.id.ll_need:
			iv_need.setBackgroundResource(R.drawable.select);
			iv_no_need.setBackgroundResource(R.drawable.no_select);
			isBail = "1";
			break;
		case R.id.ll_rule:
			i = new Intent(this, BrowserActivity.class);
			i.putExtra("title", "7天无理由退货");
			i.putExtra("url", UserStatusManager.mallRulesUrl);
			startActivity(i);
			break;
		case R.id.rl_type:
			// Started without a result request; the chosen category comes back through
			// onNewIntent.
			Intent intent = new Intent(this, ShopGoodsTypeActivity.class);
			intent.putExtra("shopType", "auction");
			intent.putExtra("where_page", "EditAuction");
			startActivity(intent);

			break;
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.tv_finish_shop:
			// The checks run in order, and the first failing check shows a toast and breaks, so
			// the button stays enabled.
			messageString = et_message.getText().toString().trim();
			typeString = typename.getText().toString().trim();
			auctionString = et_price.getText().toString().trim();
			addRangeString = et_add_range.getText().toString().trim();
			pricecarriage = et_carriage.getText().toString().trim();

			if (TextUtils.isEmpty(auctionString)) {
				Toast.makeText(EditAuctionActivity.this, "亲，请填写起拍价格", 0).show();
				break;

			}
			if (TextUtils.isEmpty(time)) {
				Toast.makeText(EditAuctionActivity.this, "亲，请选择截止时间", 0).show();
				break;
			}

			if (TextUtils.isEmpty(addRangeString)) {
				Toast.makeText(EditAuctionActivity.this, "亲，请填写加价幅度", 0).show();
				break;
			}

			if (TextUtils.isEmpty(pricecarriage)) {
				Toast.makeText(EditAuctionActivity.this, "亲，请填个运费吧", 0).show();
				break;
			}
			if (messageString == null || messageString.equals("")) {
				Toast.makeText(EditAuctionActivity.this, "亲，写个商品描述吧", 0).show();
				break;
			}
			// The category label still holds its placeholder text, so no category has been chosen.
			if ((typeString.equals("未分类"))) {
				Toast.makeText(EditAuctionActivity.this, "亲,请选择分类", 0).show();
				break;
			}
			// At least 3 grid entries are required, and a video cover counts as one of them.
			if (environment == null || environment.size() <= 2) {
				Toast.makeText(EditAuctionActivity.this, "亲,请选择至少3张图片", 0).show();
				break;
			}

			// The button stays disabled until a callback in editAuction, or its empty-ids branch,
			// enables it again.
			finish.setEnabled(false);
			editAuction();

			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		String pageName = zm_tv_header.getText().toString().trim();
		if (pageName != null) {
			mFragementPageName = pageName + "页面";
		}
		super.onResume();
		// cameraPhotoTaken 1 triggers a single upload of UserStatusManager.cameraPhotoPath as a photo. The count
		// is reset so later resumes do not repeat it.
		if (UserStatusManager.cameraPhotoTaken == 1) {
			dealPhoto(UserStatusManager.cameraPhotoPath);
			UserStatusManager.cameraPhotoTaken = 0;
		}

	};

	@Override
	protected void onPause() {
		String pageName = zm_tv_header.getText().toString().trim();
		if (pageName != null) {
			mFragementPageName = pageName + "页面";
		}
		super.onPause();
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String catname = intent.getStringExtra("catname");
			catid = intent.getStringExtra("catid");
			if (typename != null)
				typename.setText(catname);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && data != null) {
			timeid = data.getStringExtra("timeid");
			time = data.getStringExtra("time");
			date = data.getStringExtra("date");
			tv_endtime_t.setText(date + " " + time);
			tv_endtime_t.setTextColor(getResources().getColor(R.color.text333));
		} else if (requestCode == 100 && data != null) {
			// Only the new selection is passed on, and connectFileList skips entries already in
			// the grid.
			imageList.clear();
			imageList.addAll(data.getStringArrayListExtra("newimglist"));
			dealImage(imageList);
		} else if (resultCode == RESULT_OK) {// 录制视频回调
			mIntent = data;

			// The recording is copied to <external storage>/garviria/qupai/<current millis>.mp4,
			// e.g. 1700000000000.mp4, and that copy is uploaded.
			String videoName = System.currentTimeMillis()+".mp4";
			String videoPath = Environment.getExternalStorageDirectory()+"/garviria/qupai/"+videoName;
			// EditResult supplies the recorded file's path and its thumbnails from the result
			// intent.
			EditResult result = new EditResult(data);
			String path = result.getPath();
			File originFile = new File(path);
			String destDir = Environment.getExternalStorageDirectory()+"/garviria/qupai/";
			File destFile = RecordFiles.createFile(destDir, videoName);

			// A failed copy is only logged; whether the copy exists then decides between uploading
			// and the read/write error toast.
			if (originFile != null && originFile.exists()) {
				try {
					Files.copy(originFile, destFile);
				} catch (Exception ex) {
					LogUtils.log("///", ex.toString());
				}
				if (destFile != null && destFile.exists()) {
					LogUtils.log("videoPath", videoPath);
					String[] pictures = result.getThumbnails();
					// The first thumbnail is sent as the video's cover image.
					LogUtils.log("mPicturePath", pictures[0]);

					if (this.isFinishing()) {
						Toast.makeText(EditAuctionActivity.this, "视频上传失败,请重新上传！", Toast.LENGTH_SHORT).show();
					} else {
						VideoUploader uploader = new VideoUploader();
						// The uploader is given mHandler, whose cases 2 and 3 handle the cover
						// path and the removal of the video.
						uploader.upload2(videoPath, pictures[0], EditAuctionActivity.this, mHandler);
					}
				} else {
					Toast.makeText(EditAuctionActivity.this, "读写文件失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(EditAuctionActivity.this, "录制视频文件失败", Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An empty grid uploads every selected path with its index as given. At 9 or more entries
	 * nothing is uploaded. Otherwise each selected path that matches no current entry is uploaded.
	 * Because uploads are asynchronous, environment only grows in their callbacks, so the size
	 * checks here count only uploads that have already finished.
	 */
	private void connectFileList(ArrayList<String> mFilelist) {
		if (environment.size() == 0) {
			for (int path1 = 0; path1 < mFilelist.size(); path1++) {
				uploadimg(mFilelist.get(path1), path1, false);
			}
		} else if (environment.size() == 9 || environment.size() >= 9) {

		} else if (environment.size() < 9 && mFilelist.size() > 0) {
			int flag = 0;
			for (int j = 0; j < mFilelist.size(); j++) {
				if (environment.size() >= 9) {
					return;
				}
				flag = 0;
				// upload only images that are not already in the grid
				for (int k = 0; k < environment.size(); k++) {
					if (environment.size() >= 9) {
						break;
					}
					if (mFilelist.get(j).equals(environment.get(k))) {
						break;
					} else {
						// flag counts the entries that differ from the path, so it equals the size
						// only when nothing matched; with environment [a, b] and the selection [b,
						// c], b stops at k = 1 with flag 1 and is skipped, while c reaches flag 2
						// and is uploaded.
						flag = flag + 1;
					}
				}
				if (flag == environment.size()) {
					uploadimg(mFilelist.get(j), j, false);
				}
			}
		}
	}

	/**
	 * Posts one image to the upload endpoint while a dialog is shown. On status 1, the returned
	 * attach and aid are inserted at the front when isFront is true and appended otherwise, and
	 * the grid is rebuilt; any other status, or a network failure, shows a toast.
	 */
	private void uploadimg(String imgpaths, final int path, final boolean isFront) {
		mDialog.show();
		String url = UserStatusManager.baseUrl + "&mod=selfPlay&act=upload&auth=" + mAuth;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			ImageCompressor compressor = new ImageCompressor(imgpaths, path);
			// Files over 1024 * 1024 = 1,048,576 bytes are compressed through compressToFile(480,
			// 800) before upload; for example, a 1,500,000-byte photo is compressed, while a
			// 900,000-byte photo is sent as is.
			if (compressor.getFileSize() > 1024 * 1024) {
				params.put("filedata", compressor.compressToFile(480.0F, 800.0F));
			} else {
				params.put("filedata", new File(imgpaths));
			}
		} catch (Exception e) {
		}

		LogUtils.log("path", UserStatusManager.baseUrl + "&mod=selfPlay&act=upload");
		client.post(url, params,new AsyncResponseHandler() {
		
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				try {
					String string = new String(arg2);
					JSONObject json = new JSONObject(string);
					LogUtils.log("test", json.toString());
					int status = json.getInt("status");
					if (status == 1) {
						if (isFront) {
							environment.add(0, String.valueOf(json.getString("attach")));
							listaids.add(0, String.valueOf(json.getString("aid")));
						} else {
							environment.add(String.valueOf(json.getString("attach")));
							listaids.add(String.valueOf(json.getString("aid")));
						}
						adapter = new GridViewEditAuctionAdapter(EditAuctionActivity.this);
						gridview.setAdapter(adapter);
					} else {
						Toast.makeText(getApplicationContext(), "上传图片失败！", 0).show();
					}
				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "上传图片失败！", 0).show();
			}
		});
	}

	/**
	 * Joins listaids with commas and posts them with the form snapshot and gid; for example,
	 * ["11", "12"] builds "11,12," and the substring drops the trailing comma to give "11,12".
	 * With no ids, nothing is sent, the button is enabled again and a toast asks for images.
	 */
	private void editAuction() {
		AsyncHttpClient aclient = new AsyncHttpClient();
		RequestParams aparams = new RequestParams();
		String url = UserStatusManager.baseUrl + "&mod=Auction&act=doEditAuction";
		StringBuilder aidstring = new StringBuilder();
		if (listaids != null && listaids.size() > 0) {
			for (String str : listaids) {
				aidstring.append(str + ",");
			}
			String aids = aidstring.substring(0, aidstring.length() - 1);
			LogUtils.log("aidstring", aids);
			aparams.put("aids", aids);
			aparams.put("gid", gid);
			aparams.put("auth", mAuth);
			aparams.put("message", messageString);
			aparams.put("catid", catid);
			aparams.put("price", auctionString);
			aparams.put("stepprice", addRangeString);
			aparams.put("pricecarriage", pricecarriage);

			aparams.put("timeid", timeid);
			aparams.put("time", time);
			aparams.put("isBail", isBail);
			if (isPostVideo) {
				aparams.put("videoUrl", videoUrl);
			} else {
				aparams.put("videoUrl", "");
			}

			aparams.setContentEncoding("UTF-8");

			aclient.post(url, aparams, new AsyncResponseHandler() {
			
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					finish.setEnabled(true);
					if (environment!=null&&environment.size()>0) {
						// Deletes files named 0.png, 1.png and so on, one for each grid index,
						// from the root of external storage when they exist.
						for (int i=0;i<environment.size();i++) {
						 File file = new File(Environment.getExternalStorageDirectory()+"/"+i+".png");
						 if (file!=null && file.exists()) {
							file.delete();
						}
					}
						
					
					}
					if (mDialog != null) {
						mDialog.cancel();
						mDialog.dismiss();
					}
					try {
						LogUtils.log("devuser", new String(arg2));
						JSONObject obj = new JSONObject(new String(arg2));
						int status = obj.getInt("status");
						msg = obj.getString("msg");
						// On status 1 the recording draft and the qupai directory are removed, the
						// server message is shown, the update broadcast is sent and the activity
						// closes; any other status only shows the server message.
						if (status == 1) {
							if(mIntent!=null){
								World.getInstance().qupaiService.deleteDraft(EditAuctionActivity.this.getApplicationContext(), mIntent);
							}
							File file = new File(UserStatusManager.qupaiDir);
							if(file!=null&&file.exists())
								CacheUtils.deleteDir(file);
							Toast.makeText(EditAuctionActivity.this, msg, 0).show();
							Intent intent = new Intent();
							intent.setAction("com.garviria.adapter.market.SellerMarketAuctionFragment.update");
							sendBroadcast(intent);
							finish();
						} else {
							Toast.makeText(EditAuctionActivity.this, msg, 0).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A response that cannot be parsed is shown to the user as the exception
						// text.
						Toast.makeText(EditAuctionActivity.this, e.toString(), 0).show();
					}
				}


				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

					if (mDialog != null) {
						mDialog.cancel();
						mDialog.dismiss();
					}
					finish.setEnabled(true);
					Toast.makeText(EditAuctionActivity.this, "修改拍卖失败！", 0).show();
				}
			});
		} else {
			finish.setEnabled(true);
			ToastUtil.showToast(EditAuctionActivity.this, "发布失败，请重新选择图片");
		}

	}

	

	/**
	 * When the network is up, parseResponse turns the JSON into goods detail through
	 * ResponseParser; the task is given mHandler, whose case 1 casts that map and calls
	 * analysisResult.
	 */
	private void visitInternet() {
		String url = UserStatusManager.baseUrl + "&mod=Auction&act=editAuctionShow";
		if (World.isNetWorkConnect(this)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gid", gid);
			params.put("auth", mAuth);
			mSimpleTask = new SimpleTask(this, params, mHandler, url) {

				@Override
				protected Object parseResponse(JSONObject result) {
					return ResponseParser.getInstance().getGoodsDetail(result);
				}

			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", 0).show();
		}
	}

	/**
	 * Cells 0 to size - 1 show the images, the cell at position size is the add-image button, and
	 * the cell at size + 1 is the add-video button, which exists only when there is no video.
	 */
	public class GridViewEditAuctionAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public GridViewEditAuctionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int total = environment.size();
			int ret = 0;
			
			// extra cells for the add-image and, without a video, the add-video button
			if (total < 9) {
				if(!isPostVideo){
					ret = total + 2;
				}else{
					ret = total + 1;
				}
			} else {
				ret = 9;
			}
			return ret;
		}

		@Override
		public Object getItem(int position) {
			// Only valid for positions below environment.size(); the button cells have no item.
			return environment.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.publish_good_gridviewitem, null);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_gridviewimage);
				holder.deleteButton = (TextView) convertView.findViewById(R.id.delete);
				holder.videoIcon = (ImageView) convertView.findViewById(R.id.video);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Three columns across the screen less a margin, using integer division; with
			// World.width 1080 and World.dp 480, 40 * 480 / 160 = 120, so each cell is (1080 -
			// 120) / 3 = 320 pixels square.
			int width = (World.width - 40 * World.dp / 160) / 3;

			params = new RelativeLayout.LayoutParams(width, width);
			holder.thumbnail.setLayoutParams(params);
			// By default a tap opens the image pager at this position; later branches replace this
			// listener for the video cover and the button cells.
			holder.thumbnail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PublicMethodUtil.getInstance().openImagePager(EditAuctionActivity.this, position, environment);
				}
			});
			if (position < environment.size()) {
				imgpath = environment.get(position);
				if (imgpath.startsWith("https") || imgpath.startsWith("http")) {
					World.scrollimageloader.displayImage(UserStatusManager.thumbUrl400 + imgpath, holder.thumbnail);
				} else {
					World.scrollimageloader.displayImage(imgpath, holder.thumbnail);
				}
			}
			if (position==0 && isPostVideo) {
				holder.thumbnail.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startPlayer(videoUrl, previewVideo);
						
					}
				});
			}

			// Every real entry gets a delete button; when the grid is full, every position is a
			// real entry.
			if (position <= environment.size() - 1 || environment.size() == 9) {
				if (position != environment.size()) {
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deleting the cover at index 0 also drops the video, so editAuction
							// sends an empty videoUrl.
							if(position == 0 && isPostVideo){
								isPostVideo =false;
								videoUrl ="";
							}
							// Removing the same index from both lists keeps them aligned; a new
							// adapter is built so the positions captured by the listeners match
							// the new layout.
							environment.remove(position);
							listaids.remove(position);
							gridview.setAdapter(new GridViewEditAuctionAdapter(EditAuctionActivity.this));
						}
					});
				} else {
					holder.deleteButton.setVisibility(View.GONE);
				}
			}

			// The add-image cell passes the current entries to the picker, and its result returns
			// under request code 100.
			if (environment.size() < 9 && environment.size() == position) {
				holder.thumbnail.setBackgroundResource(R.drawable.tianjiatupian);
				holder.thumbnail.setLayoutParams(params);
				holder.thumbnail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EditAuctionActivity.this, ChoiceAuctionImgActivity.class);

						Bundle bundle = new Bundle();
						bundle.putStringArrayList("environment", environment);
						bundle.putString("tag", "publishshop");

						intent.putExtras(bundle);
						startActivityForResult(intent, 100);
					}
				});
			}
			// The add-video cell clears videoUrl and opens the recorder; the recording returns
			// through the RESULT_OK branch of onActivityResult.
			if (environment.size() < 9 && environment.size() + 1 == position && !isPostVideo) {
				holder.thumbnail.setBackgroundResource(R.drawable.tianjiashipin);
				holder.thumbnail.setLayoutParams(params);
				holder.thumbnail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						videoUrl ="";
						World.getInstance().qupaiService.showRecordPage(EditAuctionActivity.this, UserStatusManager.requestCode, World.getInstance().isGuideShow);
						World.getInstance().qupaiSp.saveGlobalConfigItem(
								"Qupai_has_video_exist_in_user_list_pref", false);
					}
				});
			}
			// The video icon marks the cover cell, and it is hidden on every other cell, including
			// recycled ones.
			if(isPostVideo && position == 0){
				holder.videoIcon.setVisibility(View.VISIBLE);
			}else
			{
				holder.videoIcon.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Caches the views of a grid cell so that recycled cells skip findViewById.
	 */
	class ViewHolder {
		ImageView thumbnail;
		TextView deleteButton;
		ImageView videoIcon;
	}

	/**
	 * Opens the preview screen with the server video URL and the cover image path.
	 */
	private void startPlayer(String videoPath,String previewVideo) {
		Intent intent = new Intent(this, PreviewVideoActivity.class);
		intent.putExtra("videoPath", videoPath);
		intent.putExtra("previewVideo", previewVideo);
		startActivity(intent);
	}

	

	/**
	 * Passes the picker's selection to connectFileList, which uploads the entries that are new.
	 */
	public void dealImage(ArrayList<String> imgList) {
		ArrayList<String> mFilelist = imgList;
		connectFileList(mFilelist);
	}

	public void dealPhoto(String path) {
		// The value 100 is passed to the compressor as the index, and the photo is appended at the
		// end of the grid.
		uploadimg(path, 100, false);
	}

	public void dealVideo(String videoPath) {
		// Uploads the video's cover with isFront true, so it takes index 0 in both lists.
		uploadimg(videoPath, 100, true);
	
	}


}
