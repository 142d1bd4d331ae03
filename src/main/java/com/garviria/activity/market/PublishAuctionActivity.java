/*
 * Lets a seller compose and submit an auction listing: start price, bid step, carriage,
 * description, category, end time, deposit choice, and a grid of pictures with an optional video
 * in the first cell. The list `environment` is the shared state: picker, camera and recorder
 * results are merged into it, the grid adapter renders it, and the upload reads it in order.
 * Tapping publish validates the inputs, then uploadimg posts each entry one at a time and collects
 * the returned aids. After the last upload, publishAuction submits the listing with those ids and
 * opens the detail page on success. Every change to the list installs a new adapter instead of
 * notifying the old one.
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.google.common.io.Files;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.ChoiceAuctionImgActivity;
import com.garviria.activity.ShopGoodsTypeActivity;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.utils.CacheUtils;
import com.garviria.utils.EditResult;
import com.garviria.utils.EditTextClear;
import com.garviria.utils.Gridview;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.RecordFiles;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.VideoUploader;
import com.garviria.utils.World;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class PublishAuctionActivity extends BaseActivity implements OnClickListener {

	/**
	 * 返回
	 */
	private LinearLayout back;
	/**
	 * 标题文本
	 */
	private TextView zm_tv_header;
	/**
	 * 完成按钮
	 */
	private TextView finish;
	/**
	 * Replaced with a new instance each time the list changes, so it never holds stale positions.
	 */
	private GridView_imageAdapter_PublishAuction adapter;
	/**
	 * Last tile size computed in getView; each bind overwrites it.
	 */
	private LayoutParams params;
	private String imgpath;
	/**
	 * Holds the most recent picker result (request 100); it is cleared and refilled, then merged
	 * into environment.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	/**
	 * 起拍价格
	 */
	private EditText et_price;
	/**
	 * 描述
	 */
	private EditText et_message;
	/**
	 * 分类
	 */
	private RelativeLayout rl_type;
	/**
	 * 显示分类
	 */
	private TextView typename;
	/**
	 * 结束时间
	 */
	private RelativeLayout rl_endtime;

	/**
	 * 截拍日期和时间
	 */
	private TextView tv_endtime_t;
	/**
	 * 截拍时间id
	 */
	private String timeid;
	/**
	 * 截拍小时
	 */
	private String time;
	/**
	 * 截拍日期
	 */
	private String date;

	/**
	 * 至少3张、最多9张
	 */
	private Gridview gridview;
	/**
	 * Paths or URLs shown in the grid and uploaded on publish. It is null until initData runs.
	 * While isPostVideo is true, index 0 is the video entry.
	 */
	private ArrayList<String> environment;
	/**
	 * Ids returned by each successful image upload, in upload order; cleared at the start of every
	 * publish attempt.
	 */
	private ArrayList<String> aids = new ArrayList<String>();
	/**
	 * Input values captured when publish is tapped and read later by publishAuction.
	 */
	private String messageString = "", auctionString, typeString, addRangeString, pricecarriage;
	/**
	 * Starts at 1. The first tap on either add tile clears environment and increments it, so that
	 * clear happens once per activity instance.
	 */
	private int count = 1;
	/**
	 * Set from the category result in onNewIntent and sent as-is; stays empty until a category is
	 * chosen.
	 */
	private String catid = "";
	/**
	 * Index of the next environment entry to upload; reset to 0 before each publish.
	 */
	private int uploadimgNum = 0;
	private String msg;

	/**
	 * 加价幅度
	 */
	private EditText et_add_range;
	/**
	 * The recorder result, kept so a successful publish can delete its draft through deleteDraft.
	 */
	private Intent mIntent;
	/**
	 * 邮费
	 */
	private EditTextClear et_carriage;

	/**
	 * 保证金
	 */
	private LinearLayout ll_no_need;
	private ImageView iv_no_need;
	private LinearLayout ll_need;
	private ImageView iv_need;
	private LinearLayout ll_rule;
	/**
	 * Either "0" or "1", toggled by the two deposit rows and sent unchanged as isBail.
	 */
	private String isBail = "0";
	/**
	 * Receives the outcome of VideoUploader.upload2. Message 2 stores the string in msg.obj, marks
	 * a video as posted and inserts it at index 0. Message 3 clears the flag, removes entry 0 and
	 * rebuilds the grid.
	 */
	private Handler mHandler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				Object previewVideo = msg.obj;
				// Kept so startPlayer can pass it as the previewVideo extra.
				PublishAuctionActivity.this.previewVideo = (String) previewVideo;
				isPostVideo = true;
				dealVideo((String) previewVideo);
				break;
			case 3:
				isPostVideo = false;
				environment.remove(0);
				gridview.setAdapter(new GridView_imageAdapter_PublishAuction(PublishAuctionActivity.this));
				break;
			default:
				break;
			}
		}
	};
	private String previewVideo;
	/**
	 * True while entry 0 of environment is the video. It changes the cell count in getCount and
	 * the tiles, badge and delete behaviour in getView.
	 */
	private boolean isPostVideo = false;
	/**
	 * The last compressed image produced by uploadimg.
	 */
	private File compressFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void initView() {
		setContentView(R.layout.activity_publish_auction);
		back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		finish = (TextView) findViewById(R.id.tv_finish_shop);
		gridview = (Gridview) findViewById(R.id.publish_good_gridview);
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
		// Carriage is prefilled from UserStatusManager.shopCarriage.
		et_carriage.setText(UserStatusManager.shopCarriage);
		zm_tv_header.setText("拍卖发布");
		finish.setVisibility(View.VISIBLE);
		finish.setText("发布");
		// On the first call environment is null, so it becomes an empty copy of imageList. The
		// adapter's getCount needs a non-null list before the grid is shown.
		connectFileList(imageList);
		adapter = new GridView_imageAdapter_PublishAuction(this);
		gridview.setAdapter(adapter);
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
		switch (v.getId()) {
		case R.id.rl_endtime:
			// Request code 1 is handled in onActivityResult, which fills timeid, time and date.
			startActivityForResult(new Intent(this, ChoiceEndTimeActivity.class), 1);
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
			Intent intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("title", "7天无理由退货");
			intent.putExtra("url", UserStatusManager.homeUrl + "&mod=Mall&act=rules");
			startActivity(intent);
			break;
		case R.id.rl_type:
			// startActivity is used, not startActivityForResult, so the chosen category comes back
			// through onNewIntent as the catname and catid extras.
			Intent intent1 = new Intent(this, ShopGoodsTypeActivity.class);
			intent1.putExtra("shopType", "auction");
			intent1.putExtra("where_page", "PublishAuction");
			startActivity(intent1);
			break;
		case R.id.jg_ll_back:
			World.getInstance().hideSoftKeyboard(PublishAuctionActivity.this);
			finish();
			break;
		case R.id.tv_finish_shop:
			// Checks run in this order and the first failure shows a toast and stops. The category
			// check compares against the placeholder text. The picture check needs at least three
			// entries, and a video entry counts: one video plus two pictures gives size 3 and
			// passes.
			messageString = et_message.getText().toString().trim();
			typeString = typename.getText().toString().trim();
			auctionString = et_price.getText().toString().trim();
			addRangeString = et_add_range.getText().toString().trim();
			pricecarriage = et_carriage.getText().toString().trim();
			if (TextUtils.isEmpty(auctionString)) {
				Toast.makeText(this, "亲，请填写起拍价格", 0).show();
			} else if (TextUtils.isEmpty(time)) {
				Toast.makeText(this, "亲，请选择截止时间", 0).show();
			} else if (TextUtils.isEmpty(addRangeString)) {
				Toast.makeText(this, "亲，请填写加价幅度", 0).show();
			} else if (TextUtils.isEmpty(pricecarriage)) {
				Toast.makeText(this, "亲，请填个运费吧", 0).show();
			} else if (messageString == null || messageString.equals("")) {
				Toast.makeText(this, "亲，写个商品描述吧", 0).show();
			} else if (typeString.equals("未分类")) {
				Toast.makeText(this, "亲,请选择分类", 0).show();
			} else if (environment == null || environment.size() <= 2) {
				Toast.makeText(this, "亲,请选择至少3张图片", 0).show();
			} else {
				// Disabling the button blocks a second submit. Upload failures and any publish
				// response turn it back on.
				finish.setEnabled(false);
				// Both are reset so a retry starts from the first entry with no ids left from an
				// earlier partial run.
				aids.clear();
				uploadimgNum = 0;
				uploadimg();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		String title = zm_tv_header.getText().toString().trim();
		if (title != null) {
			// For example, header 拍卖发布 gives the page name 拍卖发布页面.
			mFragementPageName = title + "页面";
		}
		super.onResume();
		// When cameraPhotoTaken is 1, UserStatusManager.cameraPhotoPath is appended as one grid entry. Resetting
		// the count to 0 keeps it from being added again on the next resume.
		if (UserStatusManager.cameraPhotoTaken == 1) {
			dealPhoto(UserStatusManager.cameraPhotoPath);
			UserStatusManager.cameraPhotoTaken = 0;
		}
	}

	@Override
	protected void onPause() {
		String title = zm_tv_header.getText().toString().trim();
		if (title != null) {
			mFragementPageName = title + "页面";
		}
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (null != intent) {
			String type = intent.getStringExtra("catname");
			// If the extra is absent, getStringExtra returns null and catid becomes null.
			catid = intent.getStringExtra("catid");
			if (null != typename) {
				typename.setText(type);
			}
		}
	}

	/**
	 * 处理截拍时间、图片选择和视频录制的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && data != null) {
			timeid = data.getStringExtra("timeid");
			time = data.getStringExtra("time");
			date = data.getStringExtra("date");
			// Shown as date, a space, then time; time alone is what the publish validation checks.
			tv_endtime_t.setText(date + " " + time);
			tv_endtime_t.setTextColor(getResources().getColor(R.color.text333));
		} else if (requestCode == 100 && data != null) {
			imageList.clear();
			// The picker returns its whole selection, and connectFileList merges it into
			// environment, skipping paths already present and stopping at nine entries.
			imageList.addAll(data.getStringArrayListExtra("newimglist"));
			dealImage(imageList);
		} else if (resultCode == RESULT_OK) {
			// Any request other than 1 or 100 that returns RESULT_OK is handled as a recorder
			// result.
			mIntent = data;
			// The recording is copied to <external>/garviria/qupai/<millis>.mp4. The first thumbnail
			// is uploaded with it, and mHandler gets the result.
			final String fileName = System.currentTimeMillis() + ".mp4";
			final String videoPath = Environment.getExternalStorageDirectory() + "/garviria/qupai/" + fileName;
			EditResult result = new EditResult(data);
			String s = result.getPath();
			File file = new File(s);
			File filepath = RecordFiles.createFile(Environment.getExternalStorageDirectory() + "/garviria/qupai/", fileName);
			if (file != null && file.exists()) {
				try {
					// Copy errors are only logged; whether the destination exists afterwards
					// decides between uploading and the file error toast.
					Files.copy(file, filepath);
				} catch (Exception e) {
					LogUtils.log("///", e.toString());
				}
				if (filepath != null && filepath.exists()) {

					LogUtils.log("videoPath", videoPath);
					// 视频缩略图
					String[] thumbnailsList = result.getThumbnails();
					// Only the first thumbnail is sent with the video.
					String mPicturePath = thumbnailsList[0];
					LogUtils.log("mPicturePath", mPicturePath);
					result.getDuration();
					// If the activity is already finishing, the user is told to upload again and
					// no upload starts.
					if (isFinishing()) {
						Toast.makeText(PublishAuctionActivity.this, "视频上传失败,请重新上传！", Toast.LENGTH_SHORT).show();
					} else {
						VideoUploader videoUploader = new VideoUploader();
						videoUploader.upload2(videoPath, mPicturePath, this, mHandler);
					}
				} else {
					Toast.makeText(PublishAuctionActivity.this, "读写文件失败", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(PublishAuctionActivity.this, "录制视频文件失败", Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Cached child views of one grid tile, stored as the view's tag so recycled views skip
	 * findViewById.
	 */
	class AuctionPublishViewHolder {
		public ImageView image, videoBadge;
		private TextView deleteButton;
	}

	/**
	 * Renders the entries of environment, then an add-picture tile at index size, then an
	 * add-video tile at size+1 when no video is posted.
	 */
	public class GridView_imageAdapter_PublishAuction extends BaseAdapter {
		private LayoutInflater inflater;

		public GridView_imageAdapter_PublishAuction(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Under nine entries it adds one cell with a video posted and two without. For
			// example, 4 pictures give 6 cells, and a video plus 4 pictures (size 5) also give 6.
			// At nine or more entries the count is capped at 9.
			int dataCount = environment.size();
			if (dataCount < 9) {
				if (isPostVideo) {
					++dataCount;
				} else {
					dataCount = dataCount + 2;
				}
			} else {
				dataCount = 9;
			}
			return (dataCount);
		}

		@Override
		public Object getItem(int i) {
			return environment.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			AuctionPublishViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.publish_good_gridviewitem, null);
				holder = new AuctionPublishViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_gridviewimage);
				holder.deleteButton = (TextView) convertView.findViewById(R.id.delete);
				holder.videoBadge = (ImageView) convertView.findViewById(R.id.video);
				convertView.setTag(holder);
			} else {
				holder = (AuctionPublishViewHolder) convertView.getTag();
			}

			// Three columns across the screen width minus a margin, in integer math. For example,
			// with a width of 1080 and dp of 480: 40*480/160 = 120, and (1080 - 120) / 3 = 320.
			int width = (World.width - 40 * World.dp / 160) / 3;
			params = new LayoutParams(width, width);

			holder.image.setLayoutParams(params);
			// The default click opens the image pager at this position. The video and add-tile
			// branches below replace this listener.
			holder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PublicMethodUtil.getInstance().openImagePager(PublishAuctionActivity.this, position, environment);
				}
			});

			// 设置图片
			if (position < environment.size()) {
				imgpath = environment.get(position);
				// Remote entries are loaded through the thumbUrl400 prefix; local paths are loaded
				// directly.
				if (imgpath.startsWith("https") || imgpath.startsWith("http")) {
					World.scrollimageloader.displayImage(UserStatusManager.thumbUrl400 + imgpath, holder.image);
				} else {
					World.scrollimageloader.displayImage(imgpath, holder.image);
				}
			}
			/**
			 * 点击位置为0的图片预览视频
			 */
			if (position == 0 && isPostVideo) {
				// Position 0 plays the uploaded video URL instead of opening the pager.
				holder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startPlayer(UserStatusManager.uploadedVideoUrl);
					}
				});
			}
			// 图片右上角的删除按钮
			if ((position <= environment.size() - 1) || environment.size() == 9) {
				if (position != environment.size()) {
					holder.deleteButton.setVisibility(View.VISIBLE);
					// Deleting the video entry also clears the flag and the uploaded URL. A fresh
					// adapter is installed so the positions captured in listeners match the
					// shortened list.
					holder.deleteButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (position == 0 && isPostVideo == true) {
								isPostVideo = false;
								UserStatusManager.uploadedVideoUrl = "";
							}
							environment.remove(position);
							gridview.setAdapter(new GridView_imageAdapter_PublishAuction(PublishAuctionActivity.this));
						}
					});

				} else {
					holder.deleteButton.setVisibility(View.GONE);
				}
			}
			// 添加图片
			if (environment.size() < 9 && environment.size() == position) {
				holder.image.setBackgroundResource(R.drawable.tianjiatupian);
				holder.image.setLayoutParams(params);
				holder.image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PublishAuctionActivity.this, ChoiceAuctionImgActivity.class);
						Bundle bundle = new Bundle();
						// 第一次选择图片时，将原图片清除
						if (count == 1) {
							environment.clear();
							count++;
						}
						// Passed under the key environment with the tag publishshop.
						bundle.putStringArrayList("environment", environment);
						bundle.putString("tag", "publishshop");
						intent.putExtras(bundle);
						startActivityForResult(intent, 100);
					}
				});
			}
			// 添加视频
			if (environment.size() < 9 && environment.size() + 1 == position && !isPostVideo) {
				holder.image.setBackgroundResource(R.drawable.tianjiashipin);
				holder.image.setLayoutParams(params);
				holder.image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (count == 1) {
							environment.clear();
							count++;
						}
						// 先清除之前的视频地址
						UserStatusManager.uploadedVideoUrl = "";
						// The recorder is opened with UserStatusManager.requestCode, and its
						// result reaches the RESULT_OK branch of onActivityResult.
						World.getInstance().qupaiService.showRecordPage(PublishAuctionActivity.this, UserStatusManager.requestCode, World.getInstance().isGuideShow);
						World.getInstance().qupaiSp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
					}
				});
			}
			// The badge visibility is set on every bind because tile views are recycled between
			// positions.
			if (isPostVideo && position == 0) {
				// 显示视频类型角标
				holder.videoBadge.setVisibility(View.VISIBLE);
			} else {
				holder.videoBadge.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * 动态的刷新图片表
	 * 
	 * @param connectList
	 */
	private void connectFileList(ArrayList<String> connectList) {
		// The first call copies the list. Later calls append each path not already present and
		// stop once nine entries exist.
		if (environment == null) {
			environment = new ArrayList<String>(connectList);
		} else {
			if (environment.size() == 9) {
				return;
			} else if (environment.size() < 9) {
				if (connectList.size() > 0) {
					for (int i = 0; i < connectList.size(); i++) {
						if (environment.size() >= 9) {
							return;
						}
						// This local count, not the field of the same name, counts non-matching
						// entries and equals size only when no entry matched. For example,
						// environment [a,b] with [b,c]: b matches at j=1 so count 1 ≠ 2 and it is
						// skipped; c gives count 2 = size and is appended, giving [a,b,c].
						int count = 0;
						for (int j = 0; j < environment.size(); j++) {
							if (environment.size() >= 9) {
								return;
							}
							if (connectList.get(i).equals(environment.get(j))) {
								break;
							} else {
								count++;
							}
						}
						if (count == environment.size()) {
							environment.add(connectList.get(i));
						}
					}
				}
			}

		}
	}

	/**
	 * 逐张上传图片，全部上传完成后发布拍卖
	 */
	private void uploadimg() {
		// Called once per entry. Each call posts one file, and the next call starts only from a
		// successful response, so uploads run strictly in sequence.
		mDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String urlString = UserStatusManager.apiUrl + "&mod=selfPlay&act=upload&auth=" + mAuth;
		try {
			ImageCompressor imageCompressor = new ImageCompressor(environment.get(uploadimgNum), uploadimgNum);
			long size = imageCompressor.getFileSize();
			// Files over 1 MiB (1,048,576 bytes) are compressed with the bounds 480 by 800 and the
			// compressed file is sent; smaller files are sent unchanged.
			if (size > 1024 * 1024) {
				compressFile = imageCompressor.compressToFile(480.0F, 800.0F);
				params.put("filedata", compressFile);
			} else {
				params.put("filedata", new File(environment.get(uploadimgNum)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.log("path", urlString);
		client.post(urlString, params, new AsyncResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					LogUtils.log("返回值", new String(responseBody));
					int status = object.getInt("status");
					String msg = object.getString("msg").trim();
					// Status 1 records the aid and moves to the next entry. publishAuction runs
					// only when the id count equals the entry count, so it runs once after the
					// last upload.
					if (status == 1) {
						aids.add(object.getString("aid"));
						uploadimgNum++;
						if (uploadimgNum != environment.size()) {
							uploadimg();
						}
						if (aids.size() == environment.size() && messageString != null) {
							publishAuction();
						}
					} else {
						// Any other status stops the sequence, closes the dialog, re-enables the
						// button and shows the server message.
						if (mDialog != null) {
							mDialog.cancel();
							mDialog.dismiss();
						}
						finish.setEnabled(true);
						Toast.makeText(PublishAuctionActivity.this, msg, 0).show();
					}
				} catch (Exception e) {
					finish.setEnabled(true);
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A transport failure ends the sequence the same way, with a fixed message.
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				finish.setEnabled(true);
				Toast.makeText(PublishAuctionActivity.this, "上传图片失败！", 0).show();
			}
		});
	}

	private void publishAuction() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String urlString = UserStatusManager.apiUrl + "&mod=Auction&act=addAuction&auth=" + mAuth;
		// Ids are joined with commas and the trailing comma is removed, so [11,12,13] becomes
		// "11,12,13". This needs a non-empty aids list, which the caller guarantees by running
		// only when it matches at least three entries.
		StringBuilder aid = new StringBuilder();
		for (String string : aids) {
			aid.append(string + ",");
		}

		params.put("aids", aid.substring(0, aid.length() - 1));
		params.put("message", messageString);
		params.put("catid", catid);
		params.put("price", auctionString);
		params.put("stepprice", addRangeString);
		params.put("pricecarriage", pricecarriage);
		params.put("timeid", timeid);
		params.put("time", time);
		params.put("isBail", isBail);

		// The uploaded video URL is sent only while a video is posted; otherwise an empty value is
		// sent.
		if (isPostVideo) {
			params.put("videoUrl", "" + UserStatusManager.uploadedVideoUrl);
		} else {
			params.put("videoUrl", "");
		}

		params.setContentEncoding("UTF-8");
		client.post(urlString, params, new AsyncResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				finish.setEnabled(true);
				// On any HTTP success it removes files named 0.png up to (n-1).png in external
				// storage, one per entry.
				if (environment != null && environment.size() > 0) {
					for (int i = 0; i < environment.size(); i++) {
						File file = new File(Environment.getExternalStorageDirectory() + "/" + i + ".png");
						if (file != null && file.exists()) {
							file.delete();
						}
					}
				}
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					LogUtils.log("返回值", new String(responseBody));
					int status = object.getInt("status");
					msg = object.getString("msg");
					// Status 1 deletes the recorder draft when a recording was made, removes the
					// UserStatusManager.qupaiDir directory, opens the detail page with the
					// returned gid and the tag publish, and closes this screen.
					if (status == 1) {
						if (mIntent != null) {
							World.getInstance().qupaiService.deleteDraft(getApplicationContext(), mIntent);
						}

						File file = new File(UserStatusManager.qupaiDir);

						if (file != null && file.exists()) {
							CacheUtils.deleteDir(file);
						}

						aids.clear();
						String gid = object.getString("gid");
						Intent intent = new Intent(getApplicationContext(), AuctionGoodsDetailActivity.class);
						intent.putExtra("gid", gid);
						intent.putExtra("tag", "publish");
						startActivity(intent);
						finish();
					} else {
						// Any other status shows the server message, and a response that cannot be
						// parsed shows a generic failure toast.
						Toast.makeText(PublishAuctionActivity.this, msg, 0).show();
					}
				} catch (Exception e) {
					Toast.makeText(PublishAuctionActivity.this, "发布拍卖失败！", 0).show();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				finish.setEnabled(true);
				Toast.makeText(PublishAuctionActivity.this, "发布拍卖失败！", 0).show();

			}
		});

	}

	/**
	 * Sends both the uploaded video URL and the local preview path kept from the upload handler.
	 */
	private void startPlayer(String videoPath) {
		Intent intent = new Intent(PublishAuctionActivity.this, PreviewVideoActivity.class);
		intent.putExtra("videoPath", videoPath);
		intent.putExtra("previewVideo", previewVideo);
		startActivity(intent);
	}

	/**
	 * Merges a picked list with the duplicate and nine-entry checks, then rebuilds the grid.
	 */
	public void dealImage(ArrayList<String> strings) {
		connectFileList(strings);
		adapter = new GridView_imageAdapter_PublishAuction(this);
		gridview.setAdapter(adapter);
	}

	/**
	 * Appends a camera photo without the duplicate and nine-entry checks of connectFileList.
	 */
	public void dealPhoto(String path) {
		environment.add(path);
		adapter = new GridView_imageAdapter_PublishAuction(this);
		gridview.setAdapter(adapter);
	}

	/**
	 * Inserts at index 0 so the video fills the first cell, which is what the position-0 checks in
	 * the adapter expect.
	 */
	public void dealVideo(String path) {
		environment.add(0, path);
		adapter = new GridView_imageAdapter_PublishAuction(this);
		gridview.setAdapter(adapter);
	}
}
