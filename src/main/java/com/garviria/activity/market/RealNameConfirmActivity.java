/*
 * Runs a real-name verification form in which the user enters a name and ID number, uploads three
 * ID photos and sets a contact address before submitting. Each photo slot opens an image picker;
 * its result path is uploaded by postimages, which files the server's attachment id in map under
 * the slot's key. The address is prefilled by getAddress and can be replaced from the address
 * screen. Submit validates the inputs, then visitInternet sends the text fields and the three ids,
 * and mHandler opens a browser page and closes this screen when the response flag is "1".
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.CreatShopChoiceImgActivity;
import com.garviria.activity.WriteAddressActivity;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 实名认证
 * 
 */
public class RealNameConfirmActivity extends BaseActivity implements View.OnClickListener {
	private TextView zm_tv_header, tv_finish_shop, tv_address, tv_reference;
	private LinearLayout jg_ll_back, ll_personal_id1, ll_personal_id2, ll_personal_id3, ll_address;
	private EditText et_realid, et_realname;
	private ImageView iv_id1, iv_id2, iv_id3;
	/**
	 * idImgPath1–3 are set when a picker result arrives, while aid1–aid3, realName and realId are
	 * only read at submit time; aid holds the most recent upload's id.
	 */
	private String imgUrlPath, postUrlPath, aid, aid1, aid2, aid3,
			idImgPath1, idImgPath2, idImgPath3,
			realName, realId;
	/**
	 * Maps the slot key ("12", "13" or "14") to the attachment id from that slot's last successful
	 * upload.
	 */
	private HashMap<String, String> map;
	/**
	 * Created on the first submit and reused for every later submit.
	 */
	private SimpleTask mSimpleTask;

	/**
	 * ID1–ID3 are the request codes for the photo pickers, the result codes tested in
	 * onActivityResult, and, as strings, the map and upload keys; ID4 is used the same way for the
	 * address screen.
	 */
	private final int ID1 = 12, ID2 = 13, ID3 = 14, ID4 = 15;
	private final String TAG = "RealNameConfirmActivity";

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);

		// The network check runs before any branch, so every result that arrives offline is
		// dropped, the address result included.
		if (!World.isNetWorkConnect(RealNameConfirmActivity.this)) {
			Toast.makeText(RealNameConfirmActivity.this, "上传失败，请检查网络连接", Toast.LENGTH_SHORT).show();
			return;
		}

		// Dispatches on the result code (arg1), not the request code.
		if (arg1 == ID1) {
			// When cameraPhotoTaken is 1 the path comes from UserStatusManager.cameraPhotoPath instead of the
			// intent. The count is reset to 0 so the next result reads the "idPic_n" extra again.
			if (UserStatusManager.cameraPhotoTaken == 1) {
				idImgPath1 = UserStatusManager.cameraPhotoPath;
				UserStatusManager.cameraPhotoTaken = 0;
				LogUtils.log(TAG, idImgPath1 + "9999999999999999999");
			} else {
				// Only the first path in the list is used; if the extra is missing or empty,
				// idImgPath1 keeps its earlier value (null before the first pick) and is uploaded
				// anyway.
				ArrayList<String> sbList = new ArrayList<String>();
				sbList = arg2.getStringArrayListExtra("idPic_1");
				if (sbList != null && sbList.size() > 0) {
					idImgPath1 = sbList.get(0).toString().trim();
				}

			}
			postimages(idImgPath1, String.valueOf(ID1));
		} else if (arg1 == ID2) {
			if (UserStatusManager.cameraPhotoTaken == 1) {
				idImgPath2 = UserStatusManager.cameraPhotoPath;
				UserStatusManager.cameraPhotoTaken = 0;
				LogUtils.log(TAG, idImgPath2 + "9999999999999999999");
			} else {
				ArrayList<String> sbList = new ArrayList<String>();
				sbList = arg2.getStringArrayListExtra("idPic_2");
				if (sbList != null && sbList.size() > 0) {
					idImgPath2 = sbList.get(0).toString().trim();
				}

			}
			postimages(idImgPath2, String.valueOf(ID2));
		} else if (arg1 == ID3) {
			if (UserStatusManager.cameraPhotoTaken == 1) {
				idImgPath3 = UserStatusManager.cameraPhotoPath;
				UserStatusManager.cameraPhotoTaken = 0;
				LogUtils.log(TAG, idImgPath3 + "9999999999999999999");
			} else {
				ArrayList<String> sbList = new ArrayList<String>();
				sbList = arg2.getStringArrayListExtra("idPic_3");
				if (sbList != null && sbList.size() > 0) {
					idImgPath3 = sbList.get(0).toString().trim();
				}

			}
			postimages(idImgPath3, String.valueOf(ID3));
		} else if (arg1 == ID4) {
			// This text is what the submit check and the request read as the address.
			String address = arg2.getStringExtra("address");
			tv_address.setText(address);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		mFragementPageName = "实名认证";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "实名认证";
		super.onPause();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_realname_confirm);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
		tv_address = (TextView) findViewById(R.id.tv_address);
		iv_id1 = (ImageView) findViewById(R.id.iv_id1);
		iv_id2 = (ImageView) findViewById(R.id.iv_id2);
		iv_id3 = (ImageView) findViewById(R.id.iv_id3);
		ll_personal_id1 = (LinearLayout) findViewById(R.id.ll_personal_id1);
		ll_personal_id2 = (LinearLayout) findViewById(R.id.ll_personal_id2);
		ll_personal_id3 = (LinearLayout) findViewById(R.id.ll_personal_id3);
		et_realid = (EditText) findViewById(R.id.et_realid);
		et_realname = (EditText) findViewById(R.id.et_realname);
		tv_reference = (TextView) findViewById(R.id.tv_reference);
	}

	@Override
	protected void initData() {
		// Both URLs embed mAuth once, so mAuth must already hold its value when initData runs.
		imgUrlPath = UserStatusManager.apiUrl + "&mod=Shop&act=upload&auth=" + mAuth;// 图片链接
		postUrlPath = UserStatusManager.apiUrl + "&mod=Shop&act=relNameAuth&auth=" + mAuth;// 图片审核提交接口
		map = new HashMap<String, String>();
		zm_tv_header.setText("实名认证");
		tv_finish_shop.setText("提交审核");
		tv_finish_shop.setVisibility(View.VISIBLE);
		getAddress(UserStatusManager.apiUrl + "&mod=Shop&act=sellerAddress");
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		tv_finish_shop.setOnClickListener(this);
		ll_personal_id1.setOnClickListener(this);
		ll_personal_id2.setOnClickListener(this);
		ll_personal_id3.setOnClickListener(this);
		tv_reference.setOnClickListener(this);
		ll_address.setOnClickListener(this);
	}

	/**
	 * Picks the file to send by size. Above 1 MiB (1,048,576 bytes) it sends a copy compressed
	 * within 400×400, so a 2,000,000-byte photo is compressed and an 800,000-byte one goes as is.
	 * Any exception while preparing the file is swallowed and the post still goes out.
	 */
	public void postimages(final String imgPath, final String key) {
		mDialog.show();
		LogUtils.log(TAG, imgPath);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			ImageCompressor compressor = new ImageCompressor(imgPath, 300);
			if (compressor.getFileSize() > 1024 * 1024) {
				params.put("Filedata", compressor.compressToFile(400.0F, 400.0F));
			} else {
				params.put("Filedata", new File(imgPath));
			}
		} catch (Exception e) {

		}
		client.post(imgUrlPath, params, new AsyncResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Removes a leftover "300.png" from external storage, if there is one, before
				// parsing the reply.
				File file = new File(Environment.getExternalStorageDirectory() + "/" + "300" + ".png");
				if (file.exists()) {
					file.delete();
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
					// On status 1 the id is filed under the slot key, which replaces any earlier
					// id for that slot, and a thumbnail scaled to 200×200 is shown in the matching
					// ImageView. Other statuses only show the server's msg, and parse errors are
					// only logged, so map is left unchanged in those cases.
					if (status == 1) {
						aid = jsonObject.getString("aid");
						map.put(key, aid);
						ImageCompressor compressor = new ImageCompressor(imgPath, 400);// 调用压缩类
						Bitmap bitmap = compressor.decodeScaledBitmap(200.0F, 200.0F);
						if (String.valueOf(ID1).equals(key)) {
							iv_id1.setImageBitmap(bitmap);
						} else if (String.valueOf(ID2).equals(key)) {
							iv_id2.setImageBitmap(bitmap);
						} else if (String.valueOf(ID3).equals(key)) {
							iv_id3.setImageBitmap(bitmap);
						}
						LogUtils.log(TAG, "map:" + map + " aid:" + aid);
					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}

			// A failed upload leaves map unchanged, so a later submit sends that slot's earlier
			// id, or null if it never had one.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				mDialog.cancel();
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Both branches build the same parameters. The first call creates the task, whose parsed
	 * status flag is meant for mHandler. Later calls reuse the task, rebuild its URL parameters
	 * with buildUrl and show its loading dialog before requesting.
	 */
	private void visitInternet(String imgPathUrl) {
		if (World.isNetWorkConnect(this)) {
			if (mSimpleTask == null) {
				HashMap<String, Object> mHashMap = new HashMap<String, Object>();
				mHashMap.put("relName", realName);
				mHashMap.put("idCard", realId);
				mHashMap.put("bg1Aid", aid1);
				mHashMap.put("bg2Aid", aid2);
				mHashMap.put("photoAid", aid3);
				mSimpleTask = new SimpleTask(this, mHashMap, mHandler, imgPathUrl) {
					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance().getStatusOkFlag(response);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> mHashMap = new HashMap<String, Object>();
				mHashMap.put("relName", realName);
				mHashMap.put("idCard", realId);
				mHashMap.put("bg1Aid", aid1);
				mHashMap.put("bg2Aid", aid2);
				mHashMap.put("photoAid", aid3);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(mHashMap);
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.tv_finish_shop:
			realId = et_realid.getText().toString().trim();
			realName = et_realname.getText().toString().trim();
			String addr = tv_address.getText().toString().trim();
			LogUtils.log(TAG, map.toString());
			// The ids are read from map before validation. The photo checks below test the chosen
			// paths, not map, so an aid here is null for a slot that has no successful upload.
			aid1 = map.get(String.valueOf(ID1));
			aid2 = map.get(String.valueOf(ID2));
			aid3 = map.get(String.valueOf(ID3));
			// Checks run in order: name, ID number, front photo, back photo, handheld photo, then
			// address. The first one that fails shows its toast and stops the submit.
			if (TextUtils.isEmpty(realName)) {
				Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(realId)) {
				Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
			} else if (idImgPath1 == null) {
				Toast.makeText(this, "请上传身份证正面照", Toast.LENGTH_SHORT).show();
			} else if (idImgPath2 == null) {
				Toast.makeText(this, "请上传身份证反面照", Toast.LENGTH_SHORT).show();
			} else if (idImgPath3 == null) {
				Toast.makeText(this, "请上传手持身份证正面照", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(addr)) {
				Toast.makeText(this, "请输入联系地址", Toast.LENGTH_SHORT).show();
			} else {
				visitInternet(postUrlPath);
			}
			break;
		case R.id.ll_personal_id1:
			Intent idIntent1 = new Intent(RealNameConfirmActivity.this, CreatShopChoiceImgActivity.class);
			// Each photo slot passes its own tag value (4, 5 or 6) along with its request code.
			idIntent1.putExtra("tag", 4);
			startActivityForResult(idIntent1, ID1);
			break;
		case R.id.ll_personal_id2:
			Intent idIntent2 = new Intent(RealNameConfirmActivity.this, CreatShopChoiceImgActivity.class);
			idIntent2.putExtra("tag", 5);
			startActivityForResult(idIntent2, ID2);
			break;
		case R.id.ll_personal_id3:
			Intent idIntent3 = new Intent(RealNameConfirmActivity.this, CreatShopChoiceImgActivity.class);
			idIntent3.putExtra("tag", 6);
			startActivityForResult(idIntent3, ID3);
			break;
		case R.id.ll_address:
			startActivityForResult(new Intent(RealNameConfirmActivity.this, WriteAddressActivity.class), ID4);
			break;
		case R.id.tv_reference:
			startActivity(new Intent(this, PictureDetailActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Case 1 expects msg.obj to be a String flag. Only "1" leads on, opening the real-name page in
	 * BrowserActivity (built from homeUrl, not apiUrl) and finishing this screen. The what-99
	 * message from getAddress falls to default here after super.handleMessage.
	 */
	private Handler mHandler = new UserInfoHandler((RealNameConfirmActivity) this) {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String flag = (String) msg.obj;
				if ("1".equals(flag)) {
					String urlPath = UserStatusManager.homeUrl + "&mod=Mall&act=relName&auth=" + mAuth;
					Intent conpanyIt2 = new Intent(getApplicationContext(), BrowserActivity.class);
					conpanyIt2.putExtra("title", "实名认证");
					conpanyIt2.putExtra("tag", "realNameComfirm");
					conpanyIt2.putExtra("url", urlPath);
					startActivity(conpanyIt2);
					finish();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Posts auth to the seller-address endpoint. On status 1 it first sends a what-99 message
	 * carrying the parsed home info. It then shows area with every comma removed, followed by
	 * detail, so area "A,B,C" and detail "D" give "ABCD". A missing key throws and is only logged,
	 * which leaves the address field as it was.
	 */
	private void getAddress(String url) {
		RequestParams params = new RequestParams();
		params.put("auth", mAuth);
		LogUtils.log("path", url);
		AsyncHttpTask mAsyncHttpTask = new AsyncHttpTask() {

			@Override
			protected void handleJson(JSONObject jsonObject) {
				try {
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					LogUtils.log("jsonObject", jsonObject.toString());
					if (status == 1) {
						Message message = Message.obtain();
						message.what = 99;
						message.obj = PublicMethodUtil.getInstance().parseHomeInfo(jsonObject);
						mHandler.sendMessage(message);
						JSONObject content = jsonObject.getJSONObject("content");
						String area = content.getString("area");
						if (area.contains(",")) {
							area = area.replace(",", "");
						}
						String detail = content.getString("detail");
						tv_address.setText(area + detail);
					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					LogUtils.log("///", e.toString());
				}
			}
		};
		mAsyncHttpTask.execute(this, mHandler, "post", url, params);
	}
}
