/*
 * Edits one shop goods listing identified by the gid extra: gooddatail loads its description,
 * price, stock, category, shipping choice and images from the server, and Editgood sends the
 * edited values back. Images live in environment and are shown by the inner grid adapter with a
 * trailing add cell while there are fewer than nine. listaids holds the server attachment id for
 * each image at the same index. Newly picked or camera images are appended and uploaded by
 * uploadimg, whose "" placeholder in listaids is replaced by the returned aid. xiugai sends the
 * soldOut, soldIn or delGoods action for the same gid.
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
import com.garviria.asynchttp.AsyncHttpResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.customview.EditDragGrid;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 商城商品编辑、下架、删除界面
 */
public class EditGoodsActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private TextView finish, bottom_withdrawn, bottom_delete;
	private LinearLayout back,ll_set_carriage;
	private RelativeLayout.LayoutParams params;
	private EditDragGrid gridview;
	private RelativeLayout rl_withdrawn, rl_delete, rl_type;
	private String imgpath, typeString;
	/**
	 * environment is the image list the adapter displays and edits and that validation checks;
	 * listfile collects the loaded URLs and later additions, and onActivityResult resets it to
	 * equal environment.
	 */
	private ArrayList<String> environment, listfile = new ArrayList<String>();
	private GridView_imageAdapter_EditGoods adapter;
	private EditText et_price, et_store, et_message;
	private TextView typename;
	private boolean flag = true;
	/**
	 * aids records each aid an upload returns, while listaids is kept index for index with
	 * environment and holds "" while that image's upload is pending.
	 */
	private ArrayList<String> aids = new ArrayList<String>();
	private ArrayList<String> listaids = new ArrayList<String>();
	/**
	 * path is the Goods module URL that xiugai extends with auth, gid and act; isPost is "1" or
	 * "0", loaded from the server and toggled by the two shipping rows.
	 */
	private String path = UserStatusManager.apiUrl + "&mod=Goods", price,
			store, message = "", gid, catid = "",isPost = "",type = "";
	/**
	 * sign comes from the intent: 1 labels the status button 下架 and makes it send soldOut, any
	 * other value sends soldIn.
	 */
	private int sign;
	private LinearLayout ll_ispost,ll_carriage;
	private TextView tv_ispost,tv_carriage;
	private ImageView iv_carriage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.edit_good);
		back = (LinearLayout) findViewById(R.id.jg_ll_back);
		finish = (TextView) findViewById(R.id.tv_finish_shop);
		bottom_withdrawn = (TextView) findViewById(R.id.bottom_edit_good_withdrawn);
		bottom_delete = (TextView) findViewById(R.id.bottom_edit_good_delete);
		gridview = (EditDragGrid) findViewById(R.id.edit_good_gridview);
		et_price = (EditText) findViewById(R.id.et_edit_good_price);
		et_store = (EditText) findViewById(R.id.et_edit_good_store);
		et_message = (EditText) findViewById(R.id.et_edit_good_message);
		rl_withdrawn = (RelativeLayout) findViewById(R.id.rl_edit_good_withdrawn);
		rl_delete = (RelativeLayout) findViewById(R.id.rl_edit_good_delete);
		typename = (TextView) findViewById(R.id.edit_good_typename);
		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		
		ll_ispost = (LinearLayout) findViewById(R.id.ll_ispost);
		tv_ispost = (TextView) findViewById(R.id.tv_ispost);
		ll_carriage = (LinearLayout) findViewById(R.id.ll_carriage);
		iv_carriage = (ImageView) findViewById(R.id.iv_carriage);
		tv_carriage = (TextView) findViewById(R.id.tv_carriage);
		ll_set_carriage = (LinearLayout) findViewById(R.id.ll_set_carriage);
	}

	@Override
	protected void initData() {
		finish.setVisibility(View.VISIBLE);
		finish.setText("完成");
		Bundle bundle = getIntent().getExtras();
		// Without extras gid stays null and sign stays 0, yet gooddatail still runs below.
		if (bundle != null) {
			gid = bundle.getString("gid");
			sign = bundle.getInt("sign");

			if (sign == 1) {
				bottom_withdrawn.setText("下架");
			} else if (sign == 2) {
				bottom_withdrawn.setText("上架");
			}
		}
		gooddatail();
	}

	@Override
	protected void initListener() {
		rl_type.setOnClickListener(this);
		back.setOnClickListener(this);
		finish.setOnClickListener(this);
		rl_withdrawn.setOnClickListener(this);
		rl_delete.setOnClickListener(this);
		ll_ispost.setOnClickListener(this);
		ll_carriage.setOnClickListener(this);
		ll_set_carriage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_type:
			Intent intent = new Intent(this, ShopGoodsTypeActivity.class);
			intent.putExtra("shopType", "goods");
			intent.putExtra("where_page", "EditGoods");
			startActivityForResult(intent, 200);
			break;
		case R.id.jg_ll_back:
			finish();
			break;
			
		case R.id.ll_ispost:
				// The two shipping rows act as a radio pair: a click only switches when the other
				// option is active, so tapping the selected row again changes nothing.
				if ("0".equals(isPost)) {
					isPost = "1";
					tv_ispost.setBackgroundResource(R.drawable.select);
					iv_carriage.setBackgroundResource(R.drawable.no_select);
				}
				break;
			case R.id.ll_carriage:
				if ("1".equals(isPost)) {
					isPost = "0";
					iv_carriage.setBackgroundResource(R.drawable.select);
					tv_ispost.setBackgroundResource(R.drawable.no_select);
				}
				break;
			case R.id.ll_set_carriage:
				Intent i = new Intent(this, CarriageSetActivity.class);
				// The carriage screen gets the current shop carriage and is answered under request
				// code 1, which onActivityResult reads back.
				i.putExtra("carriage", UserStatusManager.shopCarriage);
				startActivityForResult(i, 1);
				break;
		case R.id.tv_finish_shop:
			price = et_price.getText().toString().trim();
			store = et_store.getText().toString().trim();
			message = et_message.getText().toString().trim();
			typeString = typename.getText().toString().trim();
			// Checks run in this order and stop at the first failure, so one tap shows at most one
			// toast.
			if (message == null || message.equals("")) {
				Toast.makeText(this, "亲，写个商品描述吧", Toast.LENGTH_SHORT).show();
			} else if (price == null || price.equals("")) {
				Toast.makeText(this, "亲，写个商品价格吧", Toast.LENGTH_SHORT).show();
			} else if (!(parsePrice(price) >= 0.01)) {
				Toast.makeText(this, "亲，价格不能小于0.01", Toast.LENGTH_SHORT).show();
			} else if (store == null || store.equals("")) {
				Toast.makeText(this, "亲，写个商品库存吧", Toast.LENGTH_SHORT).show();
			} else if (typeString.equals("未分类")) {
				Toast.makeText(this, "亲，请选择分类", Toast.LENGTH_SHORT).show();
			} else if (environment == null || environment.size() <= 0) {
				Toast.makeText(this, "亲，加个商品图片吧", Toast.LENGTH_SHORT).show();
			} else {
				Editgood(price, store, message);
			}
			break;
		case R.id.rl_edit_good_withdrawn:
			// The button colours mark which action was tapped and are set before the request,
			// whatever its result.
			rl_withdrawn.setBackgroundResource(R.drawable.rectange_themecolor);
			rl_delete.setBackgroundResource(R.drawable.rectange_gray);
			bottom_withdrawn.setTextColor(getResources().getColor(R.color.white));
			bottom_delete.setTextColor(getResources().getColor(R.color.gray));
			// A sign of 1 sends soldOut; any other sign, including 0 when no extras came, sends
			// soldIn.
			if (sign == 1) {
				xiugai(path, "soldOut");
			} else {
				xiugai(path, "soldIn");
			}

			break;
		case R.id.rl_edit_good_delete:
			rl_withdrawn.setBackgroundResource(R.drawable.rectange_gray);
			rl_delete.setBackgroundResource(R.drawable.rectange_themecolor);
			bottom_withdrawn.setTextColor(getResources().getColor(R.color.gray));
			bottom_delete.setTextColor(getResources().getColor(R.color.white));
			xiugai(path, "delGoods");
			break;
		default:
			break;
		}
	}

	/**
	 * Returns NaN instead of throwing for text that isn't a number, leaving the rejection to the
	 * caller's range test.
	 */
	private static double parsePrice(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	protected void onResume() {
		mFragementPageName = "商品编辑页面";
		super.onResume();
		// cameraPhotoTaken == 1 marks a single image handed over through UserStatusManager.cameraPhotoPath. It is
		// appended to both path lists and uploaded with position 100. The flag is reset so it is
		// handled only once.
		if (UserStatusManager.cameraPhotoTaken == 1) {
			listfile.add(UserStatusManager.cameraPhotoPath);
			environment.add(UserStatusManager.cameraPhotoPath);
			gridview.setAdapter(adapter);
			uploadimg(UserStatusManager.cameraPhotoPath, 100);
			UserStatusManager.cameraPhotoTaken = 0;
		}
	};

	protected void onPause() {
		mFragementPageName = "商品编辑页面";
		super.onPause();
	};

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String catname = intent.getStringExtra("catname");
			// catid replaces the one loaded by gooddatail and is the value Editgood submits.
			catid = intent.getStringExtra("catid");
			if (typename != null) {
				typename.setText(catname);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the carriage screen, whose value is read back from
		// UserStatusManager.shopCarriage. A value of "0.00" or "0" hides the carriage row.
		if (requestCode == 1) {
			tv_carriage.setText("运费：" + UserStatusManager.shopCarriage + "元");
			if ("0.00".equals(UserStatusManager.shopCarriage)|| "0".equals(UserStatusManager.shopCarriage)) {
				ll_carriage.setVisibility(View.GONE);
			} else {
				ll_carriage.setVisibility(View.VISIBLE);
			}
		} else if (resultCode == 100 && data != null) {
			// Only the newly picked paths are merged, and listfile is then reset to match
			// environment, so paths that the cap of 9 drops are not kept.
			ConnectFileList(environment, data.getStringArrayListExtra("newimglist"));
			listfile.clear();
			listfile.addAll(environment);
			gridview.setAdapter(adapter);
		}
		super.onActivityResult(requestCode, resultCode, data);

	};

	public void initGridView(ArrayList<String> list) {
		// environment is a copy, so later edits to it leave the passed list (listfile) untouched.
		environment = new ArrayList<String>(list);
		adapter = new GridView_imageAdapter_EditGoods(this);
		gridview.setAdapter(adapter);
		gridview.setFlag("EditGoods");
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position equal to the list size is the add cell, which has its own click
				// listener; image cells open the pager at their index with a copy of the current
				// list.
				if (position != environment.size()) {
					ArrayList<String> arrags = new ArrayList<String>();

					ArrayList<String> list = new ArrayList<String>(environment
							.subList(0, environment.size()));
					for (String item : list) {
						arrags.add(item);
					}
					PublicMethodUtil.getInstance().openImagePager(
							EditGoodsActivity.this, position, arrags);
				}
			}
		});
	}

	/**
	 * Appends picked paths that aren't already in oldlist, stopping once nine images are held, and
	 * starts an upload for each appended path.
	 */
	private void ConnectFileList(ArrayList<String> oldlist,
			ArrayList<String> newlist) {
		if (oldlist == null) {
			// With no list yet, the picked list becomes environment as is and every entry is
			// uploaded with its index.
			environment = new ArrayList<String>(newlist);
			for (int i = 0; i < newlist.size(); i++) {
				uploadimg(newlist.get(i), i);
			}

			adapter.notifyDataSetChanged();
		} else if (oldlist.size() == 9) {

		} else if (oldlist.size() < 9 && newlist.size() > 0) {
			for (int j = 0; j < newlist.size(); j++) {
				if (oldlist.size() < 9) {
					// m counts entries scanned before a match and only reaches oldlist.size() when
					// no existing path equals the new one; e.g. with 7 images and picks [a
					// (present), b, c, d], a is skipped, b and c bring the list to 9, and d is
					// dropped.
					int m = 0;
					for (int i = 0; i < oldlist.size(); i++) {
						if (oldlist.size() >= 9) {
							return;
						} else {
							if (newlist.get(j).equals(oldlist.get(i))) {
								break;
							}
						}
						m++;
					}
					if (m == oldlist.size()) {
						oldlist.add(newlist.get(j));
						// The index j within the picked list is the position handed on to
						// ImageCompressor.
						uploadimg(newlist.get(j), j);
					}
				}
			}
		}
	}

	/**
	 * Grid adapter over the activity's environment list, also answering the drag grid's exchange
	 * and remove calls.
	 */
	public class GridView_imageAdapter_EditGoods extends BaseAdapter {

		private static final String TAG = "DragAdapter";
		private Context mContext;
		private LayoutInflater mInflater;
		private ViewHolder viewholder;
		private boolean isItemShow = false;
		private int holdPosition;
		private boolean isChanged = false;
		public List channelList;
		boolean isVisible = true;
		public int remove_position = -1;

		public GridView_imageAdapter_EditGoods(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(this.mContext);
		}

		public int getCount() {
			int number = environment.size();
			// One extra cell is counted for the add button while fewer than nine images are held;
			// e.g. 4 images give 5 cells, 9 images give 9.
			if (number < 9) {
				return number + 1;
			} else {
				return 9;
			}
		}

		public Object getItem(int item) {
			return environment.get(item);
		}

		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LogUtils.log("gridview.getChildCount()", String.valueOf(gridview.getChildCount()));
			// A new view is inflated on every call, so convertView is never reused and the holder
			// belongs only to this fresh view.
			convertView = mInflater.inflate(R.layout.publish_good_gridviewitem,
					null);
			viewholder = new ViewHolder();
			viewholder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_gridviewimage);
			viewholder.deleteView = (TextView) convertView
					.findViewById(R.id.delete);
			convertView.setTag(viewholder);
			// Cells are square with three per row: with World.width 1080 and World.dp 480 the side
			// is (1080 - 480 * 40 / 160) / 3 = (1080 - 120) / 3 = 320 pixels.
			int imageW = (World.width - World.dp * 40 / 160) / 3;
			params = new RelativeLayout.LayoutParams(imageW, imageW);
			viewholder.imageView.setLayoutParams(params);

			// True for every image cell; at nine images the count has no add cell, so every
			// position is an image.
			if (position <= environment.size() - 1 || environment.size() == 9) {

				imgpath = (String) environment.get(position);
				
				LogUtils.log("执行adapter", String.valueOf(position));
				try {

					try {
						if (position != environment.size()) {
							viewholder.deleteView.setVisibility(View.VISIBLE);
							viewholder.deleteView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The image, its listfile entry and its aid are
											// removed at this cell's index, and the whole adapter
											// is replaced so every cell's captured position is
											// rebuilt.
											environment.remove(position);
											listfile.remove(position);
											if(listaids!=null&&listaids.size()>0){
												listaids.remove(position);
											}
											
											gridview.setAdapter(new GridView_imageAdapter_EditGoods(
													EditGoodsActivity.this));
										}
									});
						} else {
							viewholder.deleteView.setVisibility(View.GONE);
						}
						// The cang200 background stays as the placeholder until the loader fills
						// the image; an empty path keeps only the placeholder.
						viewholder.imageView.setImageBitmap(null);
						viewholder.imageView.setBackgroundResource(R.drawable.cang200);
						if (!imgpath.equals("")) {
							
							World.scrollimageloader.loadImage(imgpath,viewholder.imageView);
						}

					} catch (Exception e) {
						LogUtils.log("error", e.toString());
					}
				} finally {

				}
			}

			if (environment.size() < 9) {

				// The add cell opens the picker with the current list under request code 100; a
				// result code of 100 is merged in onActivityResult.
				if (environment.size() == position) {
					viewholder.imageView
							.setBackgroundResource(R.drawable.add_more_images);
					viewholder.imageView.setLayoutParams(params);
					viewholder.imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(EditGoodsActivity.this,
									ChoiceAuctionImgActivity.class);
							Bundle b = new Bundle();
							b.putStringArrayList("environment", environment);
							intent.putExtras(b);
							startActivityForResult(intent, 100);

						}
					});
				}
			}
			// After exchange, the cell that received the moved image is marked selected once, and
			// clearing isChanged stops later redraws from repeating it.
			if (isChanged && (position == holdPosition) && !isItemShow) {
				viewholder.imageView.setSelected(true);
				viewholder.imageView.setEnabled(true);
				isChanged = false;
			}
			if (!isVisible && (position == -1 + channelList.size())) {
				viewholder.imageView.setSelected(true);
				viewholder.imageView.setEnabled(true);
			}
			return convertView;
		}

		public void remove() {
			// remove_position must have been set through setRemove; it is reset to -1 afterwards.
			environment.remove(remove_position);
			remove_position = -1;
			notifyDataSetChanged();
		}

		public void addItem(String imagePath) {
			environment.add(imagePath);
			notifyDataSetChanged();
		}

		/**
		 * Moves the image and its aid together so environment and listaids keep the same order.
		 */
		public void exchange(int startPosition, int endPosition) {
			try {
				Log.d(TAG, "startPostion=" + startPosition + ";endPosition="
						+ endPosition);
				holdPosition = endPosition;
				String imageurl = (String) getItem(startPosition);
				String aid = listaids.get(startPosition);

				// A forward move inserts after the target, then removes the original: [A,B,C,D]
				// from 0 to 2 gives [A,B,C,A,D], then [B,C,A,D]. A target equal to the list size
				// is the add cell and is ignored.
				if (startPosition < endPosition) {
					LogUtils.log("移动", endPosition + "|" + startPosition);
					if (endPosition != environment.size()) {
						environment.add(endPosition + 1, imageurl);
						environment.remove(startPosition);

						listaids.add(endPosition + 1, aid);
						listaids.remove(startPosition);
					}

				} else {
					// A backward move inserts first, which shifts the original one place right,
					// hence startPosition + 1: [A,B,C,D] from 3 to 1 gives [A,D,B,C,D], then
					// [A,D,B,C].
					environment.add(endPosition, imageurl);
					environment.remove(startPosition + 1);

					listaids.add(endPosition, aid);
					listaids.remove(startPosition + 1);
				}
				isChanged = true;
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}

		/**
		 * 获取图片列表
		 */
		public List<String> getChannnelLst() {
			// Returns the live list, so a caller's changes alter what the grid shows.
			return environment;
		}

		/**
		 * 设置删除的position
		 */
		public void setRemove(int position) {
			remove_position = position;
			notifyDataSetChanged();
		}

		public void setListDate(ArrayList<String> list) {
			// Replaces the activity's environment reference itself, so the passed list becomes the
			// one displayed and edited.
			environment = list;
		}

		class ViewHolder {
			public ImageView imageView;
			private TextView deleteView;
		}

		public boolean isVisible() {
			return isVisible;
		}

		public void setVisible(boolean visible) {
			isVisible = visible;
		}

		public void setShowDropItem(boolean show) {
			isItemShow = show;
		}
	}

	/**
	 * Sends act for this gid with the stored auth. On status 1 it sets postCount to 1 and closes
	 * the screen, returning result code 1 with flag true only when sign is 1; other statuses show
	 * the server msg and keep the screen open.
	 */
	private void xiugai(String path, final String act) {
		mDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		StringBuilder builder = new StringBuilder();
		builder.append(path);
		builder.append("&auth=").append(
				World.sharedPreferences.getString("auth", ""));
		builder.append("&gid=").append(gid);
		builder.append("&act=").append(act);

		client.b(builder.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				try {
					// A body that isn't JSON or lacks status or msg ends in the generic failure
					// toast.
					JSONObject jsonObject = new JSONObject(new String(arg2));
					LogUtils.log("responseBody", new String(arg2));
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					if (status == 1) {
						Toast.makeText(EditGoodsActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						UserStatusManager.postCount = 1;

						if (sign == 1) {
							Intent intent = new Intent();
							intent.putExtra("flag", true);
							setResult(1, intent);
							finish();
						} else {
							finish();
						}
					} else {
						Toast.makeText(EditGoodsActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(EditGoodsActivity.this, "商品修改失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				Toast.makeText(EditGoodsActivity.this, "商品修改失败",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Loads the goods details for gid and fills the form; the grid is only created on this success
	 * path, so until then environment and adapter stay null.
	 */
	private void gooddatail() {
		mDialog.show();
		String path = UserStatusManager.apiUrl
				+ "&mod=Goods&act=editGoodsShow";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		StringBuilder builder = new StringBuilder();
		builder.append(path);
		builder.append("&auth=").append(
				World.sharedPreferences.getString("auth", ""));
		builder.append("&gid=").append(gid);

		LogUtils.log("path", path);
		client.a(builder.toString(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				mDialog.cancel();
				mDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(new String(arg2));
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					if (status == 1) {
						JSONObject goodsInfo = jsonObject
								.getJSONObject("goodsInfo");

						// Each getString throws on a missing key, which skips the remaining fields
						// and shows 数据读取异常.
						et_message.setText(goodsInfo.getString("message")
								.toString().trim());
						et_message.setSelection(et_message.getText().length());
						et_price.setText(goodsInfo.getString("price")
								.toString().trim());
						et_store.setText(goodsInfo.getString("storage")
								.toString().trim());
						typename.setText(goodsInfo.getString("catname")
								.toString().trim());
						
						String carriage = goodsInfo.getString("pricecarriage").toString().trim();
						tv_carriage.setText("运费：" + carriage + "元");
						// Same rule as the carriage screen result: "0.00" or "0" hides the
						// carriage row.
						if ("0.00".equals(carriage)|| "0".equals(carriage)) {
							ll_carriage.setVisibility(View.GONE);
						} else {
							ll_carriage.setVisibility(View.VISIBLE);
						}
						
						type = goodsInfo.getString("type").toString().trim();
						catid = goodsInfo.getString("catid").toString().trim();
						isPost = goodsInfo.getString("isPost").toString().trim();
						// Any isPost other than "0" shows the free-shipping row as selected.
						if(isPost.equals("0")){
							tv_ispost.setBackgroundResource(R.drawable.no_select);
							iv_carriage.setBackgroundResource(R.drawable.select);
						}else{
							tv_ispost.setBackgroundResource(R.drawable.select);
							iv_carriage.setBackgroundResource(R.drawable.no_select);
						}
						// attachs arrives as a string holding a JSON array; each entry's
						// attachment and aid are appended in the same order, so index i of
						// listfile and of listaids describe the same image.
						String goodimg_json = goodsInfo.getString("attachs")
								.toString().trim();
						JSONArray jsonArray = new JSONArray(goodimg_json);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							String imgurl = object.getString("attachment");
							String aid = object.getString("aid");
							listfile.add(imgurl);
							listaids.add(aid);
						}

						initGridView(listfile);

					} else {
						Toast.makeText(EditGoodsActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					LogUtils.log("////////////", e.toString());
					Toast.makeText(EditGoodsActivity.this, "数据读取异常",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				mDialog.cancel();
				mDialog.dismiss();
				Toast.makeText(EditGoodsActivity.this, "访问网络失败",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void uploadimg(String imgpath, int position) {
		mDialog.show();
		// A placeholder keeps listaids in step with environment until the aid arrives.
		listaids.add("");
		final String uploadPath = imgpath;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String path = UserStatusManager.apiUrl;
		String auth = World.sharedPreferences.getString("auth", "");

		try {
			params.put("mod", "Goods");
			params.put("act", "upload");
			params.put("auth", auth);
			// position is ConnectFileList's index or 100 for the camera image.
			ImageCompressor i = new ImageCompressor(imgpath, position);
			// files above 1 MB are compressed before upload
			if (i.getFileSize() > 1048576) {
				params.put("filedata", i.compressToFile(480.0F, 800.0F));
			} else {
				params.put("filedata", new File(imgpath));
			}
		} catch (Exception e) {

		}
		LogUtils.log("path", path);
		client.a(path, params, new AsyncHttpResponseHandler() {

			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(new String(arg2));
					LogUtils.log("编辑商品上传图片", new String(arg2));
					int status = jsonObject.getInt("status");
					if (status == 1) {
						// Each aid is stored at the current index of its image, so listaids keeps
						// the image order whatever order the responses arrive in.
						String aid = String.valueOf(jsonObject.getString("aid"));
						for (int k = 0; k < environment.size() && k < listaids.size(); k++) {
							if (environment.get(k).equals(uploadPath) && "".equals(listaids.get(k))) {
								listaids.set(k, aid);
								break;
							}
						}
						// aids is only cleared after a successful edit, so it keeps ids even for
						// images later deleted from the grid.
						aids.add(String.valueOf(jsonObject.getString("aid")));

					} else {
						// On failure the "" placeholder stays in listaids, so this image's id
						// isn't submitted by Editgood.
						Toast.makeText(EditGoodsActivity.this, "上传图片失败！",
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}

			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (mDialog != null) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				Toast.makeText(EditGoodsActivity.this, "上传图片失败！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void Editgood(final String price, final String storage,
			final String message) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String path = UserStatusManager.apiUrl;
		String auth = World.sharedPreferences.getString("auth", "");
		StringBuilder builder = new StringBuilder();
		
		// At least one non-empty aid is required: listaids longer than its count of "" means some
		// loaded or uploaded image has an id.
		if(listaids!=null&&listaids.size()>Collections.frequency(listaids, "")){
			for (String item : listaids) {
				if (!"".equals(item)) {
					builder.append(item + ",");
				}
			}
			// Drops the trailing comma: ["12","","15"] gives "12,15," and then "12,15". Images
			// still uploading are left out.
			String aidstring = builder.substring(0, builder.length() - 1);
			LogUtils.log("aidstring", aidstring);
			params.put("aids", aidstring);
			params.put("gid", gid);
			params.put("type", type);
			params.put("message", message);
			params.put("price", price);
			params.put("storage", storage);
			params.put("catid", catid);
			params.put("mod", "Goods");
			params.put("act", "doEditGoods");
			params.put("auth", auth);
			params.put("isPost", isPost);
			params.setContentEncoding("UTF-8");
			LogUtils.log("path", path);
			client.a(path, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					
					// Removes numbered .png files from external storage, 0 up to the image count
					// minus one, plus 100.png, whatever status the server returns; these are the
					// same numbers uploadimg passes as positions.
					if (environment != null && environment.size() > 0) {
						for (int i = 0; i < environment.size(); i++) {
							
							File file = new File(Environment
									.getExternalStorageDirectory()
									+ "/"
									+ i
									+ ".png");
							
							if (file.exists()) {
								file.delete();
							}
						}
					}
					
					File file = new File(
							Environment.getExternalStorageDirectory()
									+ "/100.png");
					if (file != null && file.exists()) {

						file.delete();
					}
					if (mDialog != null) {
						mDialog.cancel();
						mDialog.dismiss();
					}
					try {
						JSONObject jsonObject = new JSONObject(
								new String(arg2));

						LogUtils.log("EditGoodActivity",
								new String(arg2));
						int status = jsonObject.getInt("status");
						String msg = jsonObject.getString("msg");

						// Success clears all id and image lists, sets postCount to 1 and returns
						// result code 1 with flag false, where a status change from xiugai sends
						// true.
						if (status == 1) {

							aids.clear();
							listaids.clear();
							if (environment != null) {
								environment.clear();
							}
							UserStatusManager.postCount = 1;

							Intent intent = new Intent();
							intent.putExtra("flag", false);
							setResult(1, intent);
							finish();
						} else {
							Toast.makeText(EditGoodsActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(EditGoodsActivity.this, "修改商品失败！",
								Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					if (mDialog != null) {
						mDialog.cancel();
						mDialog.dismiss();
					}
					Toast.makeText(EditGoodsActivity.this, "修改商品失败！",
							Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			// Shown when no image has an id yet, for instance when every upload is still pending
			// or has failed.
			ToastUtil.showToast(this, "发布失败，请重新选择图片");
		}
	}
}
