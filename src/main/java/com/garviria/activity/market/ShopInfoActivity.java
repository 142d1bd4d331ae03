/*
 * Loads the shop's current info into an editable form, uploads a chosen avatar, and submits the
 * form to create or update the shop. initData builds three URLs from UserStatusManager.baseUrl and
 * mAuth, then requests the shop info. Both the info request and the submit go through SimpleTask
 * to mHandler, which tells their parsed maps apart by the "flag" entry. The avatar, phone and
 * address come back from child screens through onActivityResult, keyed on result codes 11, 14 and
 * 15. A successful upload stores the server's "aid", which the submit sends with the form fields.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.CreatShopChoiceImgActivity;
import com.garviria.activity.WriteAddressActivity;
import com.garviria.activity.WritePhoneActivity;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShopInfoActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout jg_ll_back; // 返回
	private LinearLayout ll_shop_avatar; // 头像
	private TextView tv_finish_shop; // 完成
	private LinearLayout ll_phone; // 电话
	private LinearLayout ll_address; // 地址
	private TextView zm_tv_header; // 标题
	private EditText et_shopname; // 店铺名称
	private EditText et_realname; // 姓名
	private TextView tv_phone; // 电话
	private TextView phone_jiantou; // 电话箭头
	private TextView tv_xiugai; // 电话修改
	private TextView tv_address; // 地址
	private CircleImageView circle_iv_avatar; // 头像

	private String postUrlPath;
	private String imgUrlPath;
	private String shopInfoPath;
	private String shopName;
	private String realName;
	private String phone;
	/**
	 * When this holds "1", the shop name field is disabled, because the name was already changed
	 * once.
	 */
	private String isChange; // 店铺名称能否修改

	/**
	 * This value is used twice: as the request code for the image chooser, and as the result code
	 * that onActivityResult expects back.
	 */
	private final int mRequestCode = 11;
	/**
	 * This is the local path of the last chosen image. It feeds the upload, the avatar preview and
	 * the non-empty avatar check on submit.
	 */
	private String imgPath;
	private String TAG = "ShopInfoActivity";

	private String info;
	private SimpleTask mSimpleTask;
	private HashMap<String, Object> result = new HashMap<String, Object>();
	/**
	 * This is the logo path from the server. Having it satisfies the avatar check even when no new
	 * image was picked.
	 */
	private String avatarUrl;
	/**
	 * The id stays empty until an upload succeeds, so a submit with no new image sends an empty
	 * "aid".
	 */
	private String aid = "";
	/**
	 * This is the shop name as loaded. On submit it decides whether the change-name confirmation
	 * appears.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		mFragementPageName = "店铺信息";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "店铺信息";
		super.onPause();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_shop_info);
		tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
		ll_shop_avatar = (LinearLayout) findViewById(R.id.ll_shop_avatar);
		circle_iv_avatar = (CircleImageView) findViewById(R.id.circle_iv_avatar);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		et_shopname = (EditText) findViewById(R.id.et_shopname);
		et_realname = (EditText) findViewById(R.id.et_realname);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_xiugai = (TextView) findViewById(R.id.tv_xiugai);
		phone_jiantou = (TextView)findViewById(R.id.phone_jiantou);
	}

	@Override
	protected void initData() {
		info = getIntent().getStringExtra("info");
		shopInfoPath = UserStatusManager.baseUrl
				+ "&mod=Shop&act=shopInfo&auth=" + mAuth; // 开店状态信息接口
		postUrlPath = UserStatusManager.baseUrl
				+ "&mod=Shop&act=shopCreate&auth=" + mAuth; // 创建店铺接口
		imgUrlPath = UserStatusManager.baseUrl
				+ "&mod=Shop&act=upload&auth=" + mAuth; // 图片上传地址
		tv_finish_shop.setVisibility(View.VISIBLE);
		tv_finish_shop.setText("完成");
		zm_tv_header.setText("店铺信息");

		visitInternetStart(shopInfoPath);
	}

	@Override
	protected void initListener() {
		ll_shop_avatar.setOnClickListener(this);
		tv_finish_shop.setOnClickListener(this);
		jg_ll_back.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		ll_address.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by resultCode, not requestCode, so each child screen must set 11,
		// 14 or 15 as its result code.
		if (resultCode == mRequestCode) {
			if (World.isNetWorkConnect(ShopInfoActivity.this)) {
				// A cameraPhotoTaken of 1 means the image path arrives in UserStatusManager.cameraPhotoPath
				// rather than in the intent. It is reset to 0 so the next result reads the
				// "imgData" extra. If neither source gives a path, the previous imgPath is
				// uploaded again.
				if (UserStatusManager.cameraPhotoTaken == 1) {
					imgPath = UserStatusManager.cameraPhotoPath;
					UserStatusManager.cameraPhotoTaken = 0;
					LogUtils.log(TAG, imgPath + "9999999999999999999");
				} else {
					List<String> mImgPaths = new ArrayList<String>();
					mImgPaths = data.getStringArrayListExtra("imgData");
					if (mImgPaths != null && mImgPaths.size() > 0) {
						imgPath = mImgPaths.get(0).toString().trim();
					}
				}
				// If neither source gave a path, the imgPath from an earlier pick is uploaded
				// again.
				postimages(imgPath);
			} else {
				Toast.makeText(ShopInfoActivity.this, "上传失败，请检查网络连接",
						Toast.LENGTH_SHORT).show();
			}
		} else if (resultCode == 14) { // 电话键盘页面
			String phone = data.getStringExtra("phone");
			tv_phone.setText(phone);
		} else if (resultCode == 15) { // 选择地址页面
			String address = data.getStringExtra("address");
			tv_address.setText(address);
		}

	}

	// 更新头像
	public void postimages(String paths) {
		mDialog.show();
		LogUtils.log(TAG, paths);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// If preparing the file throws, the exception is swallowed and the post goes out without
		// "Filedata".
		try {
			int size = 300;
			ImageCompressor compressor = new ImageCompressor(paths, size);
			// The limit is 1 * 1024 * 1024 = 1,048,576 bytes. For example, a 2 MB photo goes
			// through compressToFile(400, 400), while a 500 KB photo is sent as the original file.
			if (compressor.getFileSize() > 1 * 1024 * 1024) {
				// 超过1M时先压缩再上传
				params.put("Filedata", compressor.compressToFile(400.0F, 400.0F));
			} else {
				File file = new File(paths);
				params.put("Filedata", file);
			}

		} catch (Exception e) {
		}
		client.post(imgUrlPath, params, new AsyncResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// A file named 300.png in external storage is deleted on every successful
				// response, before the status is checked.
				File fileTemp = new File(Environment.getExternalStorageDirectory() + "/300.png");
				if (fileTemp.exists()) {
					fileTemp.delete();
				}

				mDialog.cancel();
				mDialog.dismiss();
				LogUtils.log(TAG, String.valueOf(arg0));
				LogUtils.log(TAG, arg1.toString());
				LogUtils.log(TAG, new String(arg2));
				try {
					JSONObject jsonObject = new JSONObject(new String(arg2));
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					// On status 1, the preview is decoded from the local imgPath at 200x200
					// instead of being downloaded from the server. Any other status shows the
					// server's "msg".
					if (status == 1) {
						UserStatusManager.levelValue = 1;
						aid = jsonObject.getString("aid");
						ImageCompressor compressor = new ImageCompressor(imgPath, 400);
						Bitmap bitmap = compressor.decodeScaledBitmap(200.0F, 200.0F);
						circle_iv_avatar.setImageBitmap(bitmap);
					} else {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable e) {
				// The dialog shown at the start of postimages is closed here as well, so a failed
				// upload does not leave it on screen.
				mDialog.cancel();
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败，请检查网络连接",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 创建店铺[ 修改店铺 ]
	private void visitInternet(String url) {
		if (World.isNetWorkConnect(ShopInfoActivity.this)) {
			// The values are the ones captured in onClick just before this call. "aid" is whatever
			// the last successful upload returned, or empty.
			HashMap<String, Object> postContent = new HashMap<String, Object>();
			postContent.put("title", shopName);
			postContent.put("relName", realName);
			postContent.put("mobile", phone);
			postContent.put("aid", aid);

			mSimpleTask = new SimpleTask(this, postContent, mHandler, url) {
				@Override
				protected Object parseResponse(JSONObject json) {
					// The parsed map reaches mHandler, where the flag "ShopInfoChange" sends the
					// user onward.
					return ResponseParser.getInstance().getShopInfoChange(json);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(ShopInfoActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 店铺开始信息
	private void visitInternetStart(String url) {
		if (World.isNetWorkConnect(ShopInfoActivity.this)) {
			// The map is empty because the request identifies the shop only through the auth in
			// the URL.
			HashMap<String, Object> postContent = new HashMap<String, Object>();

			mSimpleTask = new SimpleTask(this, postContent, mHandler, url) {
				@Override
				protected Object parseResponse(JSONObject json) {
					return ResponseParser.getInstance().getShopInfo(json);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(ShopInfoActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}

	private Handler mHandler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only case 1 is handled. The map's "flag" entry decides whether it is a submit reply
			// or the initial info load.
			switch (msg.what) {
			case 1:
				result = (HashMap<String, Object>) msg.obj;
				if (result != null) {
					String flag = (String) result.get("flag");

					if ("ShopInfoChange".equals(flag)) {
						// If the launching intent passed info "close", the screen just closes.
						// Otherwise it opens ShopOfMineActivity first.
						if ("close".equals(info)) {
							finish();
						} else {
							Intent intent = new Intent(getApplicationContext(),
									ShopOfMineActivity.class);
							startActivity(intent);
							finish();
						}
					} else if ("ShopInfo".equals(flag)) {
						title = (String) result.get("title");
						et_realname.setText((String) result.get("relName"));
						et_shopname.setText((String) result.get("title"));
						avatarUrl = (String) result.get("logo");
						// The logo is loaded from imageBaseUrl plus the server's relative "logo"
						// path.
						World.scrollimageloader.displayImage(UserStatusManager.imageBaseUrl
								+ (String) result.get("logo"), circle_iv_avatar);
						isChange = (String) result.get("isChange");
						String phone = (String) result.get("mobile");
						tv_phone.setText(phone);
						// An empty phone shows the arrow that prompts entry. A stored phone shows
						// the modify label instead.
						if("".equals(phone)){
							phone_jiantou.setVisibility(View.VISIBLE);
							tv_xiugai.setVisibility(View.GONE);
						}else{
							phone_jiantou.setVisibility(View.GONE);
							tv_xiugai.setVisibility(View.VISIBLE);
						}
						tv_address.setText((String) result.get("addressDetail"));
						if("1".equals(isChange)){
							et_shopname.setEnabled(false);
							et_shopname.setHint("店铺名称只能修改一次");
						}else{
							et_shopname.setEnabled(true);
							et_shopname.setHint("请输入店铺名称");
						}
					}
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.jg_ll_back:
			World.getInstance().hideSoftKeyboard(this);
			finish();
			break;
		// 创建店铺
		case R.id.tv_finish_shop:
			shopName = et_shopname.getText().toString().trim();
			realName = et_realname.getText().toString().trim();
			phone = tv_phone.getText().toString().trim();
			String address = tv_address.getText().toString().trim();
			// The checks run in order, and only the first failing one shows a toast. The avatar
			// check passes when there is either a new local image or a logo from the server.
			if (TextUtils.isEmpty(shopName)) {
				Toast.makeText(ShopInfoActivity.this, "店铺名称不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(realName)) {
				Toast.makeText(ShopInfoActivity.this, "姓名不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(phone)) {
				Toast.makeText(ShopInfoActivity.this, "电话不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(imgPath) && TextUtils.isEmpty(avatarUrl)) {
				Toast.makeText(ShopInfoActivity.this, "店铺头像不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(address)) {
				Toast.makeText(ShopInfoActivity.this,
						"请输入地址", Toast.LENGTH_SHORT).show();
			} else {
				// An unchanged name, for example title "A" and typed "A", submits directly. A
				// different name first asks for confirmation, because the dialog warns the name
				// cannot be changed again.
				if (shopName.equals(title)) {
					visitInternet(postUrlPath);
				} else {
					new AbstractDialogFactory() {
						@Override
						protected void onConfirm() {
							visitInternet(postUrlPath);
						}
						@Override
						protected void onCancel() {
						}
					}.createConfirmDialog(this, "温馨提示", "修改一次店铺名后店铺名将不可更改，请慎重考虑", "确认修改", "再看看");
				}
			}
			break;
		case R.id.ll_phone: // 电话
			Intent phoneIntent = new Intent(this, WritePhoneActivity.class);
			startActivityForResult(phoneIntent, 14);
			break;
		case R.id.ll_address: // 地址
			Intent addressIntent = new Intent(this, WriteAddressActivity.class);
			startActivityForResult(addressIntent, 15);
			break;
		case R.id.ll_shop_avatar: // 头像
			Intent intent = new Intent(this, CreatShopChoiceImgActivity.class);
			intent.putExtra("tag", 3);
			// The chooser must finish with result code 11 for the upload branch in
			// onActivityResult to run.
			startActivityForResult(intent, mRequestCode);
			break;
		}
	}
}
