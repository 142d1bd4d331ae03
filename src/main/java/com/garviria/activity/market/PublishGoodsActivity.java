/*
 * Runs the form a seller fills in to publish a goods listing: description, price, stock, category,
 * a shipping choice and up to nine images shown in a grid. Image paths arrive from the camera
 * through UserStatusManager in onResume, or from a picker result in onActivityResult. They collect
 * in listfile, and ConnectFileList merges them into environment, which the grid adapter displays
 * and edits. Publishing checks the fields, then uploads environment one image at a time, each
 * success starting the next, and gathers the returned aids. When every image has an aid,
 * publishgood posts the listing. hadPostImage lets a retry after a failed post reuse those aids.
 */
package com.garviria.activity.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.ChoiceAuctionImgActivity;
import com.garviria.activity.ShopGoodsTypeActivity;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.Gridview;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class PublishGoodsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Every path received so far, kept across merges. ConnectFileList skips entries already in
	 * environment, so re-merging this whole list only adds new paths.
	 */
	private ArrayList<String> listfile;
	private EditText et_price;
	private EditText et_store;
	private EditText et_message;
	private LinearLayout back;
	private TextView finish;
	private RelativeLayout rl_type;
	private TextView typename;
	/**
	 * The list the grid shows and the upload walks through, kept to at most nine by
	 * ConnectFileList. It stays null until the first merge in initData, which copies listfile
	 * (then empty) into it.
	 */
	private ArrayList<String> environment;
	private File compressFile;
	private LinearLayout ll_ispost;
	private TextView tv_ispost;
	private boolean flag = true;
	/**
	 * True only after an addGoods request failed, when aids still holds one id per current image.
	 * Every change to the image set resets it to false, forcing a fresh upload.
	 */
	private boolean hadPostImage = false;
	private LinearLayout ll_carriage, ll_set_carriage;
	private TextView tv_carriage;
	private ImageView iv_carriage;
	private String imgpath;
	private TextView zm_tv_header;
	/**
	 * Server ids for uploaded images, in upload order. They are cleared before each upload run and
	 * after a successful publish.
	 */
	private ArrayList<String> aids = new ArrayList<String>();
	private String priceString;
	private String storeString;
	private String messageString = "";
	private String typeString;
	/**
	 * Lets the add cell clear environment only on its first tap, because the tap raises this to 2.
	 */
	private int count = 1;
	private String msg;
	/**
	 * Filled by a category result or onNewIntent. publishgood sends this field, not its own catid
	 * parameter.
	 */
	private String catid = "";
	/**
	 * Index in environment of the image being uploaded, advanced by each successful upload
	 * response.
	 */
	private int uploadimg = 0;
	/**
	 * Read from the "where_publish" extra; the value "index_page" makes a successful publish
	 * finish without sending the refresh broadcast.
	 */
	private String index_page;
	private Gridview gridview;
	private GridView_imageAdapter_PublishGoods adapter;
	private RelativeLayout.LayoutParams params;
	/**
	 * "1" or "0", switched by the ll_ispost and ll_carriage rows and sent as the isPost parameter.
	 */
	private String isPost = "1";

	@Override
	protected void initView() {
		setContentView(R.layout.shop_publish_good);
		back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		finish = (TextView) findViewById(R.id.tv_finish_shop);
		gridview = (Gridview) findViewById(R.id.publish_good_gridview);
		et_price = (EditText) findViewById(R.id.et_publish_good_price);
		et_store = (EditText) findViewById(R.id.et_publish_good_store);
		et_message = (EditText) findViewById(R.id.et_publish_good_message);
		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		typename = (TextView) findViewById(R.id.typename);
		ll_ispost = (LinearLayout) findViewById(R.id.ll_ispost);
		tv_ispost = (TextView) findViewById(R.id.tv_ispost);
		ll_carriage = (LinearLayout) findViewById(R.id.ll_carriage);
		iv_carriage = (ImageView) findViewById(R.id.iv_carriage);
		tv_carriage = (TextView) findViewById(R.id.tv_carriage);
		ll_set_carriage = (LinearLayout) findViewById(R.id.ll_set_carriage);
	}

	@Override
	protected void initData() {

		index_page = getIntent().getStringExtra("where_publish");

		tv_carriage.setText("运费：" + UserStatusManager.shopCarriage + "元");
		// Only the exact strings "0.00" and "0" hide the carriage row, so a value such as "0.0"
		// still shows it.
		if ("0.00".equals(UserStatusManager.shopCarriage)
				|| "0".equals(UserStatusManager.shopCarriage)) {
			ll_carriage.setVisibility(View.GONE);
		} else {
			ll_carriage.setVisibility(View.VISIBLE);
		}

		zm_tv_header.setText("商品发布");
		finish.setVisibility(View.VISIBLE);
		finish.setText("发布");

		rl_type.setOnClickListener(this);
		back.setOnClickListener(this);
		finish.setOnClickListener(this);

		listfile = new ArrayList<String>();
		// The first merge turns environment into an empty list, so the grid starts with one cell,
		// the add-image cell.
		onEventMainThread(listfile);
	}

	@Override
	protected void initListener() {
		ll_ispost.setOnClickListener(this);
		ll_carriage.setOnClickListener(this);
		ll_set_carriage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_carriage:
			// Acts only when the current choice is "1", so tapping an already selected row changes
			// nothing.
			if ("1".equals(isPost)) {
				isPost = "0";
				iv_carriage.setBackgroundResource(R.drawable.select);
				tv_ispost.setBackgroundResource(R.drawable.no_select);
			}
			break;
		case R.id.rl_type:
			// 商品分类
			Intent intent2 = new Intent(this, ShopGoodsTypeActivity.class);
			intent2.putExtra("shopType", "goods");
			intent2.putExtra("where_page", "PublishGoods");
			startActivity(intent2);
			break;
		case R.id.ll_set_carriage:
			Intent newintent = new Intent(this, CarriageSetActivity.class);
			newintent.putExtra("carriage", UserStatusManager.shopCarriage);
			// Request code 1 is matched in onActivityResult, which redraws the fee from
			// UserStatusManager.shopCarriage rather than from the returned data.
			startActivityForResult(newintent, 1);
			break;
		case R.id.ll_ispost:
			if ("0".equals(isPost)) {
				isPost = "1";
				tv_ispost.setBackgroundResource(R.drawable.select);
				iv_carriage.setBackgroundResource(R.drawable.no_select);
			}
			break;
		case R.id.jg_ll_back:
			World.getInstance().hideSoftKeyboard(PublishGoodsActivity.this);
			finish();
			break;
		case R.id.tv_finish_shop:
			// Checks run in this order and stop at the first failure: description, price present,
			// price at least 1, stock, category, images. For example "0.5" stops at the at-least-1
			// check.
			priceString = et_price.getText().toString().trim();
			storeString = et_store.getText().toString().trim();
			messageString = et_message.getText().toString().trim();
			typeString = typename.getText().toString().trim();

			if (messageString == null || messageString.equals("")) {
				Toast.makeText(this, "亲，写个商品描述吧", Toast.LENGTH_SHORT).show();
				return;
			}
			if (priceString == null || priceString.equals("")) {
				Toast.makeText(this, "亲，写个商品价格吧", Toast.LENGTH_SHORT).show();
				return;
			}
			// Text that is not a number is treated like a missing price.
			try {
				if (Double.valueOf(priceString) < 1) {
					Toast.makeText(this, "亲，价格不能小于1元", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (NumberFormatException e) {
				Toast.makeText(this, "亲，写个商品价格吧", Toast.LENGTH_SHORT).show();
				return;
			}
			if (storeString == null || storeString.equals("")) {
				Toast.makeText(this, "亲，写个商品库存吧", Toast.LENGTH_SHORT).show();
				return;
			}
			// 选择商品分类
			if (typeString.equals("未分类")) {
				Toast.makeText(this, "亲,请选择分类", Toast.LENGTH_SHORT).show();
				return;
			}
			if (environment == null || environment.size() <= 0) {
				Toast.makeText(this, "亲,请选择图片", Toast.LENGTH_SHORT).show();
				return;
			}
			// Without reusable aids, the upload restarts from index 0 with an empty aids list.
			// Otherwise the earlier aids are posted straight away.
			if (!hadPostImage) {
				uploadimg = 0;
				aids.clear();
				uploadimg();
			} else {
				publishgood("1", priceString, storeString, catid,
						messageString, isPost);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		String classString = zm_tv_header.getText().toString().trim();
		if (classString != null) {
			this.mFragementPageName = classString + "页面";
		}
		super.onResume();
		// A value of 1 means one new image path waits in UserStatusManager.cameraPhotoPath. Resetting it to
		// 0 keeps that path from being added again on the next resume.
		if (UserStatusManager.cameraPhotoTaken == 1) {
			listfile.add(UserStatusManager.cameraPhotoPath);
			// The image set changed, so any aids from an earlier upload no longer match it.
			hadPostImage = false;
			onEventMainThread(listfile);
			UserStatusManager.cameraPhotoTaken = 0;
		}
	}

	@Override
	protected void onPause() {
		String classString = zm_tv_header.getText().toString().trim();
		if (classString != null) {
			this.mFragementPageName = classString + "页面";
		}
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String catname = intent.getStringExtra("catname");
			// catid is overwritten even when the intent lacks the extra, in which case
			// getStringExtra gives null.
			catid = intent.getStringExtra("catid");
			if (typename != null) {
				typename.setText(catname);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches are tried in order: result code 200 with data is a category pick; then any
		// result for request 1 is the carriage screen; then result code 100 with data carries new
		// image paths under "newimglist".
		if (resultCode == 200 && (data != null)) {
			Bundle bundle = data.getExtras();
			String catname = bundle.getString("catname");
			catid = bundle.getString("catid");
			typename.setText(catname);
		} else if (requestCode == 1) {
			tv_carriage.setText("运费：" + UserStatusManager.shopCarriage + "元");
			if ("0.00".equals(UserStatusManager.shopCarriage)
					|| "0".equals(UserStatusManager.shopCarriage)) {
				ll_carriage.setVisibility(View.GONE);
			} else {
				ll_carriage.setVisibility(View.VISIBLE);
			}
		} else if (resultCode == 100 && (data != null)) {
			// New paths are appended to the full history. Duplicates are filtered later by
			// ConnectFileList.
			listfile.addAll(data.getStringArrayListExtra("newimglist"));
			hadPostImage = false;
			onEventMainThread(listfile);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onEventMainThread(ArrayList<String> receiveobjects) {
		// Each call merges the new paths, then binds a fresh adapter and click listener to the
		// grid.
		ConnectFileList(environment, receiveobjects);
		adapter = new GridView_imageAdapter_PublishGoods(this);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View v,
					int position, long arg3) {
				// The cell at index environment.size() is the add cell and opens nothing. With
				// nine images no add cell exists, so every cell opens the pager.
				if (position != environment.size()) {
					// The pager gets a separate copy, so environment is not handed to it directly.
					ArrayList<String> newList = new ArrayList<String>();
					ArrayList<String> oldgridviewImgList = new ArrayList<String>(
							environment.subList(0, environment.size()));
					for (String picpic : oldgridviewImgList) {
						newList.add(picpic);
					}
					PublicMethodUtil.getInstance().openImagePager(
							PublishGoodsActivity.this, position, newList);
				}
			}
		});
	}

	// 将新选择的图片合并到已有列表中（去重，最多9张）
	private void ConnectFileList(ArrayList<String> flagflie,
			ArrayList<String> scrolllist) {
		// When environment is still null, the whole list is copied with no duplicate check or
		// nine-item cap.
		if (flagflie == null) {
			environment = new ArrayList<String>(scrolllist);
		} else if (flagflie.size() < 9 && scrolllist.size() > 0) {
			for (int i = 0; i < scrolllist.size() && flagflie.size() < 9; i++) {
				// same counts the existing entries passed before a match, so it equals the size
				// only when none matched. Example: existing [a,b], incoming [b,c]; b matches at
				// j=1 and is skipped, while c reaches same=2 and is added, giving [a,b,c].
				int same = 0;
				for (int j = 0; j < flagflie.size(); j++) {
					if (flagflie.size() >= 9) {
						return;
					}
					if (scrolllist.get(i).equals(flagflie.get(j))) {
						break;
					}
					same++;
				}
				if (same == flagflie.size()) {
					flagflie.add(scrolllist.get(i));
				}
			}
		}
	}

	private void uploadimg() {
		// The dialog is shown again on each chained call. It is closed by a failed upload, or by
		// publishgood's response.
		mDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String deletapi_url = UserStatusManager.apiUrl;
		String auth = World.sharedPreferences.getString("auth", "");
		// The auth token goes both in the query string and in the form fields.
		String url_str = deletapi_url + "&auth=" + auth;
		try {
			params.put("mod", "Goods");
			params.put("act", "upload");
			params.put("auth", auth);
			File file;
			ImageCompressor imageCompressor = new ImageCompressor(
					environment.get(uploadimg), uploadimg);
			// Files over 1 MiB (1,048,576 bytes) are sent as the output of compressToFile(480f,
			// 800f); smaller files are sent unchanged. Any exception while building the parameters
			// is swallowed.
			if (imageCompressor.getFileSize() > 1024 * 1024) {
				compressFile = imageCompressor.compressToFile(480f, 800f);
				file = compressFile;
			} else {
				file = new File(environment.get(uploadimg));
			}
			params.put("filedata", file);
		} catch (Exception e) {
		}

		LogUtils.log("path", deletapi_url);
		client.post(url_str, params, new AsyncResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response_result) {
				try {
					JSONObject jSONObject = new JSONObject(new String(
							response_result));
					LogUtils.log("返回值", new String(response_result));

					int status = jSONObject.getInt("status");
					String msg = jSONObject.getString("msg").trim();
					if (status == 1) {
						// Only a status of 1 appends an aid and moves on to the next image.
						aids.add(jSONObject.getString("aid"));
						uploadimg++;
						// With three images, the first two successes each start the next upload.
						// After the third, uploadimg is 3, no upload follows, and aids.size() of 3
						// triggers the publish.
						if (uploadimg != environment.size()) {
							uploadimg();
						}
						if (aids.size() == environment.size()
								&& messageString != null) {
							publishgood("1", priceString, storeString, catid,
									messageString, isPost);
						}

					} else {
						// A rejected upload ends the chain. hadPostImage stays false, so the next
						// publish clears aids and uploads from the first image again.
						mDialog.cancel();
						mDialog.dismiss();

						Toast.makeText(PublishGoodsActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				mDialog.cancel();
				mDialog.dismiss();
				Toast.makeText(PublishGoodsActivity.this, "上传图片失败！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts the listing, joining aids into one comma-separated value: ["11","12"] gives "11,12"
	 * once the trailing comma is cut. The substring needs at least one aid.
	 */
	private void publishgood(String type, String price, String storage,
			String catid, String message, String isPost) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String api_url = UserStatusManager.apiUrl
				+ "&mod=Goods&act=addGoods";
		String auth = World.sharedPreferences.getString("auth", "");
		StringBuilder builder = new StringBuilder();
		for (String s : aids) {
			builder.append(s + ",");
		}
		String s = builder.substring(0, builder.length() - 1);
		String url_str = api_url + "&auth=" + auth;
		try {
			params.put("type", type);
			params.put("price", price);
			params.put("storage", storage);
			params.put("message", message);
			// The field and the parameter hold the same value here, because both callers pass the
			// field.
			params.put("catid", this.catid);
			params.put("aids", s);
			params.put("isPost", isPost);
			LogUtils.log("params", params.toString());
		} catch (Exception e) {
		}
		// The form is sent as UTF-8 so that the description text is encoded consistently.
		params.setContentEncoding("UTF-8");
		LogUtils.log("path", api_url);
		client.post(url_str, params, new AsyncResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response_result) {
				// 删除外部存储中按序号命名的临时图片
				if (environment != null && environment.size() > 0) {
					// This runs on any HTTP success, before the status is read. It removes 0.png
					// up to (n-1).png from external storage, where n is the image count.
					for (int i = 0; i < environment.size(); i++) {
						File file = new File(Environment
								.getExternalStorageDirectory()
								+ "/"
								+ i
								+ ".png");
						if (file != null && file.exists()) {
							file.delete();
						}
					}
				}
				mDialog.cancel();
				mDialog.dismiss();
				try {
					JSONObject jSONObject = new JSONObject(new String(
							response_result));
					LogUtils.log("返回值", new String(response_result));
					int status = jSONObject.getInt("status");
					msg = jSONObject.getString("msg");
					// On success aids are cleared. A screen opened from the index page just
					// finishes; otherwise it first broadcasts the update action so the seller list
					// can refresh.
					if (status == 1) {
						aids.clear();
						Toast.makeText(PublishGoodsActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						if ("index_page".equals(index_page)) {
							PublishGoodsActivity.this.finish();
						} else {
							Intent intent = new Intent();
							intent.setAction("com.garviria.fragment.market.SellerMarketSelfPlayFragment.update");
							PublishGoodsActivity.this.sendBroadcast(intent);
							PublishGoodsActivity.this.finish();
						}
					} else {
						Toast.makeText(PublishGoodsActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						// Keeps the uploaded aids, so tapping publish again posts them without
						// uploading the images again.
						hadPostImage = true;
					}

				} catch (Exception e) {
					Toast.makeText(PublishGoodsActivity.this, "发布商品失败！",
							Toast.LENGTH_SHORT).show();
					hadPostImage = true;
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				hadPostImage = true;
				mDialog.cancel();
				mDialog.dismiss();
				Toast.makeText(PublishGoodsActivity.this, "发布商品失败！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Holds one cell's views. getView creates a new holder for every cell.
	 */
	class GridViewHolder {
		public ImageView imageView;
		private TextView deleteView;
	}

	/**
	 * Works directly on the activity's environment list, so any edit here changes what the next
	 * upload sends.
	 */
	public class GridView_imageAdapter_PublishGoods extends BaseAdapter {

		public List channelList;
		private LayoutInflater inflater;
		private boolean isItemShow = false;
		private Context context;
		private GridViewHolder viewholder;
		private int holdPosition;
		private boolean isChanged = false;
		boolean isVisible = true;
		public int remove_position = -1;
		private static final String TAG = "DragAdapter";

		public GridView_imageAdapter_PublishGoods(Context i_context) {
			context = i_context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Adds one cell for the add button while there are fewer than nine images. Four images
			// give 5 cells; nine images give exactly 9.
			int i = environment.size();
			if (i < 9) {
				return i + 1;
			} else {
				return 9;
			}
		}

		@Override
		public Object getItem(int position) {
			return environment.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			LogUtils.log("gridview.getChildCount()",
					String.valueOf(gridview.getChildCount()));

			// A new view is inflated for every position, and convertView is not reused.
			View view = inflater.inflate(R.layout.publish_good_gridviewitem,
					null);
			viewholder = new GridViewHolder();
			viewholder.imageView = (ImageView) view
					.findViewById(R.id.iv_gridviewimage);
			viewholder.deleteView = (TextView) view.findViewById(R.id.delete);
			view.setTag(viewholder);
			// Integer arithmetic: with World.width 1080 and World.dp 480, 40*480/160 is 120, so
			// each cell is (1080-120)/3 = 320 pixels square.
			int width = (World.width - (40 * World.dp / 160)) / 3;
			params = new RelativeLayout.LayoutParams(width, width);
			viewholder.imageView.setLayoutParams(params);
			// This branch covers image cells: every position below the list size, and all nine
			// positions when the list is full.
			if (position <= environment.size() - 1
					|| environment.size() == 9) {
				imgpath = environment.get(position);
				LogUtils.log("执行adapter", String.valueOf(position));
				try {
					if (position != environment.size()) {
						viewholder.deleteView.setVisibility(View.VISIBLE);
						viewholder.deleteView
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Removes the path from both lists, then binds a
										// fresh adapter so that each cell's captured position is
										// rebuilt.
										String removed = environment.remove(position);
										// Removing every copy from listfile stops a later merge
										// from bringing the deleted image back.
										listfile.removeAll(Collections.singleton(removed));
										hadPostImage = false;
										gridview.setAdapter(new GridView_imageAdapter_PublishGoods(
												PublishGoodsActivity.this));
									}
								});

					} else {
						viewholder.deleteView.setVisibility(View.GONE);
					}
					World.scrollimageloader.displayImage(imgpath, viewholder.imageView);
				} catch (Exception e) {
					LogUtils.log("error", e.toString());
				}
			}
			if (environment.size() < 9) {
				// The add cell sits right after the last image.
				if (environment.size() == position) {
					viewholder.imageView
							.setBackgroundResource(R.drawable.add_more_images);
					viewholder.imageView.setLayoutParams(params);
					viewholder.imageView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											PublishGoodsActivity.this,
											ChoiceAuctionImgActivity.class);
									Bundle bundle = new Bundle();
									if (count == 1) {
										// Empties the selection once before handing the live list
										// to the chooser under the "environment" key.
										environment.clear();
										count++;
									}

									bundle.putStringArrayList("environment",
											environment);
									bundle.putString("tag", "publishshop");
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
				}
			}

			// Shows the cell that exchange just moved as selected, one time, and only while no
			// drop item is being shown.
			if (isChanged && (position == holdPosition) && !isItemShow) {
				viewholder.imageView.setSelected(true);
				viewholder.imageView.setEnabled(true);
				isChanged = false;

			}

			if (!isVisible && position == channelList.size() - 1) {
				viewholder.imageView.setSelected(true);
				viewholder.imageView.setEnabled(true);
			}

			return view;
		}

		public void addItem(String imagePath) {
			// Appends directly, without ConnectFileList's duplicate check or nine-item cap.
			environment.add(imagePath);
			notifyDataSetChanged();
		}

		public void exchange(int startPosition, int endPosition) {
			try {
				Log.d(TAG, "startPostion=" + startPosition + ";endPosition="
						+ endPosition);
				holdPosition = endPosition;
				String imagePath = (String) getItem(startPosition);
				// Moving forward inserts after the target, then removes the original. [a,b,c,d]
				// from 0 to 2 becomes [a,b,c,a,d] and then [b,c,a,d]. Moving backward inserts
				// first, which shifts the original to start+1. [a,b,c,d] from 3 to 1 becomes
				// [a,d,b,c,d] and then [a,d,b,c].
				if (startPosition < endPosition) {
					LogUtils.log("移动", endPosition + "|" + startPosition);
					// A target equal to the list size is the add cell, so the move is skipped.
					if (endPosition != environment.size()) {
						environment.add(endPosition + 1, imagePath);
						environment.remove(startPosition);
					}
				} else {
					environment.add(endPosition, imagePath);
					environment.remove(startPosition + 1);
				}
				isChanged = true;
				notifyDataSetChanged();

			} catch (Exception e) {
			}
		}

		public List<String> getChannnelLst() {
			// Returns the live list, not a copy.
			return environment;
		}

		public void setRemove(int position) {
			// Records which cell remove() will delete. It must be called before remove(), which
			// then resets the marker to -1.
			remove_position = position;
			notifyDataSetChanged();
		}

		public void remove() {
			environment.remove(remove_position);
			remove_position = -1;
			notifyDataSetChanged();
		}

		public void setListDate(ArrayList<String> list) {
			// Replaces the shared reference, so later edits go to the list passed in.
			environment = list;
		}

		public boolean isVisible() {
			return isVisible;
		}

		/** 设置频道列表是否可见 **/
		public void setVisible(boolean visible) {
			isVisible = visible;
		}

		public void setShowDropItem(boolean show) {
			isItemShow = show;
		}
	}
}
