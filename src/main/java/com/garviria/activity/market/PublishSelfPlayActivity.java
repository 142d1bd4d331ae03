/*
 * Lets a seller compose and publish a self-play goods listing: a grid of image paths, optionally
 * led by a recorded video, plus a description, a category, and either a price with carriage or no
 * price at all. The list environment is the shared state. The picker, camera, recorder and delete
 * buttons all edit it, and each edit rebuilds the grid adapter, whose cells are derived from that
 * list and isPostVideo. Publishing first validates the form, then uploads the entries one at a
 * time, collecting one server aid per entry. After the last upload it posts the listing with the
 * joined aids and opens the new goods' detail page.
 */
package com.garviria.activity.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.garviria.handler.ActivityHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.CacheUtils;
import com.garviria.utils.EditResult;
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

public class PublishSelfPlayActivity extends BaseActivity implements View.OnClickListener {
	/*声明控件*/
	private LinearLayout ll_ispost,ll_rule;
	private ImageView iv_carriage;
	private TextView zm_tv_header,finish,tv_kaijia,tv_bukaijia,typename,tv_ispost;
	private SimpleTask mSimpleTask;
	private EditText et_price,et_message;
	private GridView_imageAdapter_PublishSelfPlay adapter;
	private LinearLayout back,ll_kaijia_price;
	private Gridview gridview;
	private RelativeLayout rl_type;
	/**
	 * Receives the paths returned by the image picker (request 100); they are merged into
	 * environment by connectFileList rather than shown directly.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	private Intent mIntent;
	private SeekBar seekBar1;
	/**
	 * Ordered paths shown in the grid and uploaded on publish. While isPostVideo is true, index 0
	 * is the video preview entry.
	 */
	private ArrayList<String> environment = new ArrayList<String>();
	/**
	 * True once a recording has been uploaded and inserted at index 0. It changes the grid's cell
	 * count, the click action of cell 0, and the videoUrl that gets published.
	 */
	private boolean isPostVideo = false;
	private String previewVideo;

	private File compressFile;
	private String priceString;
	/**
	 * Server ids returned by the upload calls, in the same order as environment. publishSelfplay
	 * sends them joined with commas.
	 */
	private ArrayList<String> aids=new ArrayList<String>();
	private String typeString;
	private String messageString ="";
	private String msg;
	/**
	 * Starts at 1 so the first tap on either add tile empties environment; after that it is 2 and
	 * later taps keep the list.
	 */
	private int count =1;
	private RelativeLayout.LayoutParams params;
	private String imgpath;
	private String catid = "";
	/**
	 * Index in environment of the entry being uploaded. It is reset to 0 before each publish and
	 * advanced after each successful upload.
	 */
	private int uploadimgNum = 0;
	/**
	 * Set to "1" or "0" by the two mutually exclusive ll_ispost / ll_carriage choices.
	 */
	private String isPost="1";
	private LinearLayout ll_carriage,ll_set_carriage;
	private TextView tv_carriage;
	private String pricecarriage;
	/**
	 * "1" means priced (price and carriage are required and sent); "2" means unpriced (both are
	 * sent empty). It is derived from the seek bar when publish is tapped.
	 */
	private String openPrice="1";
	/**
	 * 2：视频上传完成，加入图片集合首位；3：视频上传失败，移除首位
	 */
	private Handler mHandler = new ActivityHandler(this) {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
				// obj is the preview path of the uploaded video; dealVideo puts it at the front of
				// the grid.
				case 2:
					previewVideo = (String) message.obj;
					isPostVideo = true;
					dealVideo(previewVideo);
					break;
				case 3:
					isPostVideo = false;
					environment.remove(0);
					gridview.setAdapter(new GridView_imageAdapter_PublishSelfPlay(PublishSelfPlayActivity.this));
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_publish_selfplay);
		back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		finish = (TextView) findViewById(R.id.tv_finish_shop);
		gridview = (Gridview) findViewById(R.id.publish_good_gridview);
		et_price = (EditText) findViewById(R.id.et_publish_good_price);
		et_message = (EditText) findViewById(R.id.et_publish_good_message);
		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		typename = (TextView) findViewById(R.id.typename);
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		tv_kaijia = (TextView) findViewById(R.id.tv_kaijia);
		tv_bukaijia = (TextView) findViewById(R.id.tv_bukaijia);
		ll_kaijia_price = (LinearLayout) findViewById(R.id.ll_kaijia_price);
		ll_rule=(LinearLayout) findViewById(R.id.ll_rule);
		ll_ispost = (LinearLayout) findViewById(R.id.ll_ispost);
		tv_ispost = (TextView)findViewById(R.id.tv_ispost);
		ll_carriage = (LinearLayout) findViewById(R.id.ll_carriage);
		iv_carriage = (ImageView) findViewById(R.id.iv_carriage);
		tv_carriage = (TextView) findViewById(R.id.tv_carriage);
		ll_set_carriage = (LinearLayout) findViewById(R.id.ll_set_carriage);


	}

	@Override
	protected void initData() {
		zm_tv_header.setText("商品发布");
		tv_carriage.setText("运费："+UserStatusManager.shopCarriage+"元");
		// The carriage choice row is hidden when the shop's carriage is exactly "0.00" or "0"; any
		// other string, including "0.0", keeps it visible.
		if(("0.00").equals(UserStatusManager.shopCarriage)||("0").equals(UserStatusManager.shopCarriage)){
			ll_carriage.setVisibility(View.GONE);
		}else{
			ll_carriage.setVisibility(View.VISIBLE);
		}
		finish.setVisibility(View.VISIBLE);
		finish.setText("发布");
		initSeekBar();
		connectFileList(imageList);
		adapter = new GridView_imageAdapter_PublishSelfPlay(this);
		gridview.setAdapter(adapter);
	}


	@Override
	protected void initListener() {
		ll_ispost.setOnClickListener(this);
		ll_carriage.setOnClickListener(this);
		ll_set_carriage.setOnClickListener(this);
		rl_type.setOnClickListener(this);
		back.setOnClickListener(this);
		finish.setOnClickListener(this);
		tv_kaijia.setOnClickListener(this);
		tv_bukaijia.setOnClickListener(this);
		ll_rule.setOnClickListener(this);
	}
	/**
	 * 初始化seekbar
	 */
	private void initSeekBar(){
		// Progress 4 is below the 50 threshold, so the form opens in priced mode with the price
		// and carriage rows visible.
		seekBar1.setProgress(4);
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the thumb snaps to one end: below 50 goes to 0, otherwise 96. The bar
				// therefore works as a two-state switch.
				if(seekBar.getProgress()<50){
					seekBar.setProgress(0);
					seekBar.setThumbOffset(4);
				}else{
					seekBar.setProgress(96);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if(seekBar.getProgress()<50){
					seekBar.setProgress(4);
				}else{
					seekBar.setProgress(96);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Every progress change below 50 shows the price and carriage-setting rows and
				// highlights the priced label; 50 or more hides them and highlights the other
				// label.
				if(progress<50){
					ll_kaijia_price.setVisibility(View.VISIBLE);
					ll_set_carriage.setVisibility(View.VISIBLE);
					seekBar.setThumb(getResources().getDrawable(R.drawable.kaijia));
					tv_kaijia.setTextColor(getResources().getColor(R.color.deepbrown));
					tv_bukaijia.setTextColor(getResources().getColor(R.color.black));
				}else{
					ll_kaijia_price.setVisibility(View.GONE);
					ll_set_carriage.setVisibility(View.GONE);
					seekBar.setThumb(getResources().getDrawable(R.drawable.bukaijia));
					tv_bukaijia.setTextColor(getResources().getColor(R.color.deepbrown));
					tv_kaijia.setTextColor(getResources().getColor(R.color.black));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_carriage:
				// Choosing ll_carriage only acts when isPost is "1"; tapping the already selected
				// option returns early, so the pair behaves like radio buttons.
				if("1".equals(isPost)){
					isPost="0";
					iv_carriage.setBackgroundResource(R.drawable.select);
					tv_ispost.setBackgroundResource(R.drawable.no_select);
				}else{
					return;
				}
				break;
			case R.id.ll_rule:
				Intent intent=new Intent(PublishSelfPlayActivity.this,BrowserActivity.class);
				intent.putExtra("title", "7天无理由退货");
				intent.putExtra("url",UserStatusManager.homeUrl+"&mod=Mall&act=rules");
				startActivity(intent);
				break;
			case R.id.rl_type:
				Intent intent2 = new Intent(this,ShopGoodsTypeActivity.class);
				intent2.putExtra("shopType", "selfPlay");
				intent2.putExtra("where_page", "PublishSelfPlay");
				startActivity(intent2);
				break;
			case R.id.tv_kaijia:
				// The label taps move the bar to 4 or 96, which triggers onProgressChanged and
				// switches the visible rows.
				seekBar1.setProgress(4);
				break;
			case R.id.tv_bukaijia:
				seekBar1.setProgress(96);
				break;
			case R.id.ll_set_carriage:
				Intent intent3 = new Intent(this,CarriageSetActivity.class);
				intent3.putExtra("carriage",UserStatusManager.shopCarriage);
				// The result comes back in onActivityResult under request code 1, where the
				// carriage label is refreshed from UserStatusManager.shopCarriage.
				startActivityForResult(intent3,1);
				break;
			case R.id.ll_ispost:
				if("0".equals(isPost)){
					isPost="1";
					tv_ispost.setBackgroundResource(R.drawable.select);
					iv_carriage.setBackgroundResource(R.drawable.no_select);
				}else{
					return;
				}
				break;
			case R.id.jg_ll_back:
				finish();
				break;
			case R.id.tv_finish_shop:
				// The mode is read from the bar only at publish time, using the same 50 threshold
				// as the listener.
				if(seekBar1.getProgress()<50){
					openPrice = "1";
				}else{
					openPrice = "2";
				}
				if ("1".equals(openPrice)){
					priceString = et_price.getText().toString().trim();
					if(TextUtils.isEmpty(priceString)){
						Toast.makeText(this, "亲，请填个价格吧", Toast.LENGTH_SHORT).show();
						return;
					}
				}else if("2".equals(openPrice)){

				}
				pricecarriage= UserStatusManager.shopCarriage;
				messageString = et_message.getText().toString().trim();
				typeString = typename.getText().toString().trim();
				// Checks run in order: price (priced mode only), description, category still
				// "未分类", then fewer than three entries. Only the first failing check shows a
				// toast.
				if (messageString == null||messageString.equals("")) {
					Toast.makeText(this, "亲，写个商品描述吧", Toast.LENGTH_SHORT).show();
				}else if(typeString.equals("未分类")){
					Toast.makeText(this, "亲,请选择分类", Toast.LENGTH_SHORT).show();
				} else if(environment == null || environment.size() <= 2){
					Toast.makeText(this, "亲,请选择至少3张图片", Toast.LENGTH_SHORT).show();
				}else {
					// The button is disabled and the aids and index are reset before the chain
					// starts; every failure path in the upload and publish callbacks enables it
					// again.
					finish.setEnabled(false);
					aids.clear();
					uploadimgNum = 0;
					uploadimg();
				}
			default:
				break;
		}
	}

	/**
	 * 设置页面名称
	 */
	@Override
	protected void onResume() {
		String zm_tv_header_str = zm_tv_header.getText().toString().trim();
		if (zm_tv_header_str != null) {
			mFragementPageName = zm_tv_header_str +"页面";
		}
		super.onResume();
		// The flag is reset right after use so the picked photo (UserStatusManager.cameraPhotoPath) is
		// appended only once, not on every resume.
		if(UserStatusManager.cameraPhotoTaken ==1){
			dealPhoto(UserStatusManager.cameraPhotoPath);
			UserStatusManager.cameraPhotoTaken =0;
		}
	}

	@Override
	protected void onPause() {
		String zm_tv_header_str = zm_tv_header.getText().toString().trim();
		if (zm_tv_header_str != null) {
			mFragementPageName = zm_tv_header_str +"页面";
		}
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String catname = intent.getStringExtra("catname");
			// The category picker's answer arrives as a new intent. catid is kept for publishing,
			// and the visible name is what the "未分类" check reads.
			catid = intent.getStringExtra("catid");
			if(typename!=null){
				typename.setText(catname);
			}
		}
	}
	/**
	 * 处理运费设置、图片选择(code = 100)及视频录制的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The carriage is read from UserStatusManager.shopCarriage rather than from data, so this
		// runs whatever the result code.
		if(requestCode==1){
			tv_carriage.setText("运费："+UserStatusManager.shopCarriage+"元");
			if(("0.00").equals(UserStatusManager.shopCarriage)||("0").equals(UserStatusManager.shopCarriage)){
				ll_carriage.setVisibility(View.GONE);
			}else{
				ll_carriage.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == 100 && data != null) {
			// The picker's list replaces imageList; connectFileList then merges it into
			// environment.
			imageList.clear();
			imageList.addAll(data.getStringArrayListExtra("newimglist"));
			dealImage(imageList);
		} else {
			// Any request code other than 1, or other than 100 with data, is treated as a finished
			// recording when the result is OK. The file is copied to <external
			// storage>/garviria/qupai/<millis>.mp4 and uploaded with its first thumbnail. The
			// outcome comes back through mHandler as what 2 or 3.
			if (resultCode == Activity.RESULT_OK) {
				// The recording intent is kept so its draft can be deleted after a successful
				// publish.
				mIntent = data;
				String mVideoName = System.currentTimeMillis() + ".mp4";
				String videoPath = Environment.getExternalStorageDirectory() + "/garviria/qupai/" + mVideoName;
				EditResult editResult = new EditResult(data);
				String picPath = editResult.getPath();
				File file = new File(picPath);
				File file2 = RecordFiles.createFile(Environment.getExternalStorageDirectory() + "/garviria/qupai/", mVideoName);
				if (file != null && file.exists()) {
					try {
						Files.copy(file, file2);
					} catch (Exception e1) {
						LogUtils.log("///", e1.toString());
					}
					if (file2 != null && file2.exists()) {
						LogUtils.log("videoPath", videoPath);
						// The first thumbnail is uploaded with the copied video as its cover
						// image.
						String[] mPicturePath = editResult.getThumbnails();
						LogUtils.log("mPicturePath", mPicturePath[0]);
						editResult.getDuration();
						if (isFinishing()) {
							Toast.makeText(this, "视频上传失败,请重新上传！", Toast.LENGTH_SHORT).show();
						} else {
							new VideoUploader().upload2(videoPath, mPicturePath[0], this, mHandler);
						}
					} else {
						Toast.makeText(this, "读写文件失败", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "录制视频文件失败", Toast.LENGTH_LONG).show();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 图片集合处理
	 */
	private void connectFileList(ArrayList<String> data) {
		// An empty list takes data as it is. Otherwise items are appended only when they are new
		// and the list has fewer than nine; for example, [a,b] merged with [b,c] gives [a,b,c].
		if (environment.size() == 0) {
			environment.addAll(data);
		} else {
			if (environment.size() != 9) {
				if (environment.size() < 9) {
					if (data.size() > 0) {
						for (int i = 0; i < data.size(); i++) {
							if (environment.size() >= 9) {
								break;
							}
							int same = 0;
							for (int j = 0; j < environment.size(); j++) {
								if (environment.size() >= 9) {
									return;
								}
								if (data.get(i).equals(environment.get(j))) {
									break;
								}
								same++;
							}
							// same reaches environment.size() only when the inner loop found no
							// equal entry, which means the path is new.
							if (same == environment.size()) {
								environment.add(data.get(i));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 上传商品图片
	 */
	private void uploadimg(){
		mDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String path= UserStatusManager.apiUrl+"&mod=selfPlay&act=upload&auth="+mAuth;
		try {
			// Files larger than 1048576 bytes are compressed with the bounds 480 and 800 before
			// upload; smaller files are sent unchanged.
			ImageCompressor compressor = new ImageCompressor(environment.get(uploadimgNum),uploadimgNum);
			if (compressor.getFileSize()>1048576) {
				compressFile =compressor.compressToFile(480.0F, 800.0F);
				params.put("filedata", compressFile);
			}else{
				params.put("filedata", new File(environment.get(uploadimgNum)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.log("path", path);
		client.post(path, params, new AsyncResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg").trim();
					if(status==1){
						// Each success stores the aid and starts the next upload, so entries go up
						// strictly one after another. With three entries that means three posts,
						// and aids ends with three ids.
						aids.add(jsonObject.getString("aid"));
						uploadimgNum = uploadimgNum + 1;
						if(uploadimgNum!=environment.size()){
							uploadimg();
						}
						// The listing is published only when every entry has an aid, which happens
						// after the last upload returns.
						if(aids.size() == environment.size() && messageString!=null){
							publishSelfplay();
						}
					}else{
						if (mDialog != null) {
							mDialog.cancel();
							mDialog.dismiss();
						}
						finish.setEnabled(true);
						Toast.makeText(PublishSelfPlayActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					finish.setEnabled(true);
					LogUtils.log("e", e.toString());
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				finish.setEnabled(true);
				Toast.makeText(PublishSelfPlayActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 发布商品
	 */
	private void publishSelfplay(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String path= UserStatusManager.apiUrl+"&mod=selfPlay&act=addGoods&auth="+mAuth;//发布商品
		StringBuilder sBuilder = new StringBuilder();
		for (String aid : aids) {
			sBuilder.append(aid+",");
		}
		// The trailing comma is cut off, so aids [11,12,13] become "11,12,13". The list is never
		// empty here, because publishing requires at least three entries.
		params.put("aids", sBuilder.substring(0,sBuilder.length() -1));
		params.put("message", messageString);
		params.put("catid", catid);
		params.put("openPrice",openPrice);
		// In unpriced mode, price and pricecarriage are still sent, but as empty strings.
		if("1".equals(openPrice)){
			params.put("price",priceString);
			params.put("pricecarriage",pricecarriage);
		}else if("2".equals(openPrice)){
			params.put("price","");
			params.put("pricecarriage","");
		}
		if (isPostVideo) {
			// When a video is attached, the value in UserStatusManager.uploadedVideoUrl is what gets sent
			// as videoUrl.
			params.put("videoUrl", ""+UserStatusManager.uploadedVideoUrl);
		}else{
			params.put("videoUrl", "");
		}
		params.setContentEncoding("UTF-8");
		client.post(path, params, new AsyncResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				finish.setEnabled(true);
				// After the response arrives, files named 0.png up to (size-1).png at the external
				// storage root are deleted, one for each entry index.
				if(environment!=null&&environment.size()>0){
					for (int i = 0; i < environment.size(); i++) {
						File file=new File(Environment.getExternalStorageDirectory()+"/"+i+".png");
						if (file!=null&&file.exists()) {
							file.delete();
						}
					}
				}
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					LogUtils.log("返回值", new String(responseBody));
					int status = jsonObject.getInt("status");
					msg = jsonObject.getString("msg");
					if(status==1){
						// Only on status 1 are the recorder draft and the recording directory
						// removed, and the new goods' gid opened before this screen finishes.
						if (mIntent != null) {
							World.getInstance().qupaiService.deleteDraft(getApplicationContext(), mIntent);
						}
						File file=new File(UserStatusManager.qupaiDir);//删除视频录制文件
						if (file!=null&&file.exists()) {
							CacheUtils.deleteDir(file);
						}

						aids.clear();
						String gid = jsonObject.getString("gid");
						Intent intent = new Intent(getApplicationContext(), SelfPlayGoodsDetailActivity.class);
						intent.putExtra("gid", gid);
						intent.putExtra("tag", "publish");
						startActivity(intent);
						finish();
					}else{
						Toast.makeText(PublishSelfPlayActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(PublishSelfPlayActivity.this, "发布商品失败！", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				finish.setEnabled(true);
				Toast.makeText(PublishSelfPlayActivity.this, "发布商品失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Opens the preview screen with both the played path and the stored preview path.
	 */
	private void startPlayer(String filePath) {
		Intent intent = new Intent(this, PreviewVideoActivity.class);
		intent.putExtra("videoPath", filePath);
		intent.putExtra("previewVideo", previewVideo);
		startActivity(intent);
	}

	public void dealImage(ArrayList<String> data) {
		connectFileList(data);
		adapter = new GridView_imageAdapter_PublishSelfPlay(this);
		gridview.setAdapter(adapter);
	}

	public void dealPhoto(String data) {
		environment.add(data);
		adapter = new GridView_imageAdapter_PublishSelfPlay(this);
		gridview.setAdapter(adapter);
	}

	public void dealVideo(String data) {
		// Inserting at 0 keeps the video first, which the adapter relies on to show the badge and
		// the play action.
		environment.add(0, data);
		adapter = new GridView_imageAdapter_PublishSelfPlay(this);
		gridview.setAdapter(adapter);
	}

	public class GridView_imageAdapter_PublishSelfPlay extends BaseAdapter {
		private LayoutInflater inflater;

		public GridView_imageAdapter_PublishSelfPlay(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Without a video, the grid shows the entries plus an add-image tile and an add-video
			// tile (4 entries give 6 cells). With a video only the add-image tile is added. From
			// nine entries on, the count is fixed at 9.
			if (environment.size() < 9) {
				if (!isPostVideo) {
					return environment.size()+2;
				} else {
					return environment.size()+1;
				}
			} else {
				return 9;
			}
		}

		@Override
		public Object getItem(int position) {
			return environment.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.publish_good_gridviewitem, null);
				holder = new GridItemHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_gridviewimage);
				holder.deleteButton = (TextView) convertView.findViewById(R.id.delete);
				holder.videoBadge = (ImageView) convertView.findViewById(R.id.video);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}
			// Cells are square. For example, width 1080 with dp 480 gives (1080 - 480*40/160)/3 =
			// (1080-120)/3 = 320.
			int paramWidth = (int)(World.width-(World.dp*40)/160)/3;
			params = new RelativeLayout.LayoutParams(paramWidth, paramWidth);
			holder.image.setLayoutParams(params);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// By default, tapping a cell opens the image pager at this position over the
					// whole environment list.
					PublicMethodUtil.getInstance().openImagePager(PublishSelfPlayActivity.this, position, environment);
				}
			});

			//在每个GridView的Item布局中的ImageView加载图片显示
			if (position<environment.size()) {
				imgpath = environment.get(position);
				// Paths starting with http are loaded through the 400 thumbnail prefix; any other
				// path is loaded as a local path.
				if (imgpath.startsWith("https")||imgpath.startsWith("http")) {//是否是网络地址
					World.scrollimageloader.displayImage(UserStatusManager.thumbUrl400+imgpath, holder.image);
				}else{
					World.scrollimageloader.displayImage(imgpath, holder.image);
				}
			}
			// With a video attached, cell 0 replaces the pager listener with playback of the
			// uploaded video.
			if (position == 0 && isPostVideo) {
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startPlayer(UserStatusManager.uploadedVideoUrl);
					}
				});
			}
			// Cells that hold an entry get a delete button. Removing an entry shifts the later
			// ones down, and the grid is rebuilt from scratch.
			if (position <= environment.size() -1||environment.size()==9) {
				if(position!=environment.size()){
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Deleting index 0 while a video is attached also clears the video
							// flag and UserStatusManager.uploadedVideoUrl, so the next publish sends an
							// empty videoUrl.
							if (position == 0 && isPostVideo) {
								isPostVideo = false;
								UserStatusManager.uploadedVideoUrl = "";
							}
							environment.remove(position);
							gridview.setAdapter(new GridView_imageAdapter_PublishSelfPlay(PublishSelfPlayActivity.this));
						}
					});
				}else{
					holder.deleteButton.setVisibility(View.GONE);
				}
			}
			//图片集合长度小于9且当前位置紧接集合末尾时，显示添加图片的入口
			if(environment.size()<9&&environment.size()==position){
				holder.image.setBackgroundResource(R.drawable.tianjiatupian);
				holder.image.setLayoutParams(params);
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PublishSelfPlayActivity.this,ChoiceAuctionImgActivity.class);
						Bundle bundle = new Bundle();
						// The first tap on the add tile clears environment before it is handed to
						// the picker as its current selection.
						if(count == 1){
							environment.clear();
							count++;
						}
						bundle.putStringArrayList("environment", environment);
						bundle.putString("tag", "publishshop");
						intent.putExtras(bundle);
						startActivityForResult(intent, 100);
					}
				});
			}
			//图片集合长度小于9、尚无视频且当前位置为添加图片入口的下一个位置时，显示添加视频的入口
			if(environment.size()<9&&environment.size()+1==position&&!isPostVideo){
				holder.image.setBackgroundResource(R.drawable.tianjiashipin);
				holder.image.setLayoutParams(params);
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(count==1){
							environment.clear();
							count++;
						}
						// Starting a recording clears any earlier video URL; the result returns to
						// onActivityResult under UserStatusManager.requestCode.
						UserStatusManager.uploadedVideoUrl = "";
						World.getInstance().qupaiService.showRecordPage(PublishSelfPlayActivity.this, UserStatusManager.requestCode, World.getInstance().isGuideShow);
						World.getInstance().qupaiSp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
					}
				});
			}
			// The video badge is set on every call, so recycled cells do not keep it from an
			// earlier position.
			if (isPostVideo && position == 0) {
				holder.videoBadge.setVisibility(View.VISIBLE);
			} else {
				holder.videoBadge.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	class GridItemHolder {
		ImageView image;
		ImageView videoBadge;
		TextView deleteButton;
	}

}
