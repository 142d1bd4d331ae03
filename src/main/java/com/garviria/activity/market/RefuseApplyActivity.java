/*
 * Lets a seller reject a refund request for an order by picking a reason, typing an explanation,
 * attaching photos and submitting. The reason comes back from RefuseReasonActivity with result
 * code 1. Photo paths come back from ChoiceImageActivity with code 2, and postimages uploads each
 * path separately, compressing files over 1 MB first. On each successful upload the server's
 * attachment id is stored in aidMap under the local path, the path is added to environment, and
 * showPhoto redraws the thumbnails. visitInternet joins the ids into an aids parameter and sends
 * the order number, reason and explanation through a SimpleTask. mHandler reacts to the success
 * message by broadcasting an update and closing the screen.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.BitmapUtils;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 拒绝退款申请
 */
public class RefuseApplyActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Replaced in initData by the launching intent's "ordersn" extra, which is null if that extra
	 * is missing.
	 */
	private String ordersn = ""; // 订单号
	/**
	 * Rebuilt on every submit, with or without the aids part.
	 */
	private String sendRemindUrl = ""; // 提交拒绝申请的url
	/**
	 * The task is kept across submits; mTaskUrl lets visitInternet tell whether the current URL
	 * still matches the one this task was created with.
	 */
	private SimpleTask mSimpleTask;
	private String mTaskUrl; // 创建任务时使用的url
	/**
	 * Used only as the log tag here; the "tag" extra sent to the image chooser is a separate
	 * literal with the same text.
	 */
	private static final String TAG = "AskRefundActivity";
	private EditText et_refund_explain; // 退款说明
	private TextView tv_finish_shop; // 提交申请
	private LinearLayout jg_ll_back; // 返回
	private TextView zm_tv_header;
	private LinearLayout ll_refund_reason; // 退款原因
	private TextView tv_refund_reason; // 退款原因名称
	/**
	 * Local paths of photos whose upload succeeded, in the order replies arrived; indexes 0, 1 and
	 * 2 map to photo 1, photo 2 and the upload slot in showPhoto.
	 */
	private ArrayList<String> environment = new ArrayList<String>(); // 放图片集合
	private ArrayList<String> imgList = new ArrayList<String>(); // 返回的图片集合
	private ImageView iv_photo1, iv_photo2; // 显示已选择的图片
	private ImageView iv_upload_image; // 上传图片
	private ImageView iv_photo_cancle1, iv_photo_cancle2, iv_photo_cancle3; // 取消图片
	private RelativeLayout rl_photo1, rl_photo2;
	private String imgPath;
	/**
	 * Empty until a reason is returned; visitInternet refuses to submit while it is still empty.
	 */
	private String reason = ""; // 退款原因
	/**
	 * The ids are the values later sent as aids; the keys let a cancel button find the id for the
	 * path it removes.
	 */
	private HashMap<String, String> aidMap = new HashMap<String, String>(); // 存放图片id和图片路径的集合

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode 请求码
		// resultCode 响应码
		if (data != null) {
			if (resultCode == 1) {
				reason = data.getStringExtra("data");
				tv_refund_reason.setText(reason);
				// 设置退款原因文本颜色
				tv_refund_reason.setTextColor(getResources().getColor(R.color.text333));
			} else if (resultCode == 2) {
				// 标志为1时只上传单张图片，否则上传返回的图片集合
				if (UserStatusManager.cameraPhotoTaken == 1) {
					// When cameraPhotoTaken is 1, the single image path is read from
					// UserStatusManager.cameraPhotoPath, not from the intent. The counter is then reset to 0
					// so the next result takes the list branch.
					imgPath = UserStatusManager.cameraPhotoPath;
					postimages(imgPath);
					UserStatusManager.cameraPhotoTaken = 0;

				} else {
					// The list is then replaced by the chooser's list. Each path starts its own
					// asynchronous upload, so photos appear as their replies arrive.
					imgList.clear();
					imgList = data.getStringArrayListExtra("imgData");
					for (int i = 0; i < imgList.size(); i++) {
						postimages(imgList.get(i));
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Redraws the photo area from environment alone, so it must be called after every add or
	 * remove. Zero to two photos keep the upload button enabled with its default icon. Three
	 * photos put the third thumbnail into the upload button itself, disable it and show the third
	 * cancel icon.
	 */
	private void showPhoto() {
		/** 图片显示 */
		LogUtils.log(TAG, "集合：" + environment.toString());
		if (environment.size() == 0) {
			rl_photo1.setVisibility(View.GONE);
			rl_photo2.setVisibility(View.GONE);
			iv_photo_cancle3.setVisibility(View.GONE);
			iv_upload_image.setEnabled(true);
			iv_upload_image.setImageDrawable(getResources().getDrawable(R.drawable.upload_3x));
			iv_photo_cancle3.setVisibility(View.GONE);
		} else if (environment.size() == 1) {
			// Thumbnails are decoded down toward 200 by 200 pixels rather than at full size.
			Bitmap bit1 = BitmapUtils.decodeSampledFile(environment.get(0), 200, 200);
			iv_photo1.setImageBitmap(bit1);
			rl_photo1.setVisibility(View.VISIBLE);
			rl_photo2.setVisibility(View.GONE);
			iv_photo_cancle3.setVisibility(View.GONE);
			iv_upload_image.setEnabled(true);
			iv_upload_image.setImageDrawable(getResources().getDrawable(R.drawable.upload_3x));
			iv_photo_cancle3.setVisibility(View.GONE);
		} else if (environment.size() == 2) {
			Bitmap bit1 = BitmapUtils.decodeSampledFile(environment.get(0), 200, 200);
			iv_photo1.setImageBitmap(bit1);
			Bitmap bit2 = BitmapUtils.decodeSampledFile(environment.get(1), 200, 200);
			iv_photo2.setImageBitmap(bit2);
			rl_photo1.setVisibility(View.VISIBLE);
			rl_photo2.setVisibility(View.VISIBLE);
			iv_photo_cancle3.setVisibility(View.GONE);
			iv_upload_image.setEnabled(true);
			iv_upload_image.setImageDrawable(getResources().getDrawable(R.drawable.upload_3x));
			iv_photo_cancle3.setVisibility(View.GONE);
		} else if (environment.size() == 3) {
			Bitmap bit1 = BitmapUtils.decodeSampledFile(environment.get(0), 200, 200);
			iv_photo1.setImageBitmap(bit1);
			Bitmap bit2 = BitmapUtils.decodeSampledFile(environment.get(1), 200, 200);
			iv_photo2.setImageBitmap(bit2);
			Bitmap bit3 = BitmapUtils.decodeSampledFile(environment.get(2), 200, 200);
			iv_upload_image.setImageBitmap(bit3);
			rl_photo1.setVisibility(View.VISIBLE);
			rl_photo2.setVisibility(View.VISIBLE);
			iv_photo_cancle3.setVisibility(View.VISIBLE);
			iv_upload_image.setEnabled(false);
		}
	}

	@Override
	public void onResume() {
		// The page name is set before the super call so it is already in place when the base
		// class's onResume runs.
		mFragementPageName = "拒绝申请";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "拒绝申请";
		super.onPause();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_refuse_apply);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back); // 返回
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop); // 提交申请
		ll_refund_reason = (LinearLayout) findViewById(R.id.ll_refund_reason);
		tv_refund_reason = (TextView) findViewById(R.id.tv_refund_reason); // 退款原因
		et_refund_explain = (EditText) findViewById(R.id.et_refund_explain); // 退款说明
		iv_photo1 = (ImageView) findViewById(R.id.iv_photo1); // 显示图片1
		iv_photo2 = (ImageView) findViewById(R.id.iv_photo2); // 显示图片2
		iv_upload_image = (ImageView) findViewById(R.id.iv_upload_image); // 上传图片
		iv_photo_cancle1 = (ImageView) findViewById(R.id.iv_photo_cancle1); // 取消图片1
		iv_photo_cancle2 = (ImageView) findViewById(R.id.iv_photo_cancle2); // 取消图片2
		iv_photo_cancle3 = (ImageView) findViewById(R.id.iv_photo_cancle3); // 取消图片3
		rl_photo1 = (RelativeLayout) findViewById(R.id.rl_photo1); // 图片1的布局
		rl_photo2 = (RelativeLayout) findViewById(R.id.rl_photo2); // 图片2的布局
	}

	@Override
	protected void initData() {
		// 获取传过来的订单号
		ordersn = getIntent().getStringExtra("ordersn");
		zm_tv_header.setText("拒绝申请");
		tv_finish_shop.setText("提交申请");
		tv_finish_shop.setVisibility(View.VISIBLE);
		tv_finish_shop.setTextColor(getResources().getColor(R.color.text333));

	}

	@Override
	protected void initListener() {
		ll_refund_reason.setOnClickListener(this);
		jg_ll_back.setOnClickListener(this);
		tv_finish_shop.setOnClickListener(this);
		iv_upload_image.setOnClickListener(this);
		iv_photo_cancle1.setOnClickListener(this);
		iv_photo_cancle2.setOnClickListener(this);
		iv_photo_cancle3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.ll_refund_reason:
			// Request code 1; the reason comes back with result code 1, which onActivityResult
			// handles.
			Intent intent = new Intent(this, RefuseReasonActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_finish_shop: // 提交申请
			visitInternet();
			break;
		case R.id.iv_upload_image: // 添加图片
			Intent intent1 = new Intent(this, ChoiceImageActivity.class);
			// The current path list is passed along as the "environment" extra; the chosen images
			// return with result code 2.
			intent1.putExtra("environment", environment);
			intent1.putExtra("tag", "AskRefundActivity");
			startActivityForResult(intent1, 2);
			break;
		case R.id.iv_photo_cancle1: // 取消图片
			LogUtils.log(TAG, "删除图1");
			// The id is removed first because it is looked up by the path still at that index;
			// removing the path first would shift the list and drop the wrong entry.
			this.aidMap.remove(environment.get(0));
			environment.remove(0);
			showPhoto();
			break;
		case R.id.iv_photo_cancle2: // 取消图片
			LogUtils.log(TAG, "删除图2");
			this.aidMap.remove(environment.get(1));
			environment.remove(1);
			showPhoto();
			break;
		case R.id.iv_photo_cancle3: // 取消图片
			LogUtils.log(TAG, "删除图3");
			this.aidMap.remove(environment.get(2));
			environment.remove(2);
			showPhoto();
			break;
		default:
			break;
		}

	}

	protected void visitInternet() {
		// The explanation is trimmed, so an entry of only spaces counts as empty below.
		String exlpain = et_refund_explain.getText().toString().trim(); // 退款说明

		String aids = null;
		// Joins every stored id with commas and removes the trailing one; ids "12" and "15" give
		// "12,15," and then "12,15". HashMap iteration order is not upload order, so the ids may
		// come out in any order.
		if (aidMap.size() > 0 && aidMap != null) { // 判断集合是否有数据
			StringBuffer sb = new StringBuffer();
			for (String value : aidMap.values()) {
				LogUtils.log(TAG, "map:" + value);
				sb.append(value + ",");
			}
			aids = sb.deleteCharAt(sb.length() - 1).toString();

		}
		LogUtils.log(TAG, "aids" + aids);
		// With no uploaded photos the aids parameter is left out of the URL entirely.
		if (aids == null) {
			sendRemindUrl = UserStatusManager.apiUrl + "&mod=Seller&act=refuseConfirm" + "&auth=" + mAuth;
		} else {
			sendRemindUrl = UserStatusManager.apiUrl + "&mod=Seller&act=refuseConfirm" + "&auth=" + mAuth + "&aids=" + aids;
		}
		// The URL is built before validation, but nothing is sent unless a reason is set, the
		// explanation is non-empty and the network is connected, checked in that order.
		if ("".equals(reason)) { // 退款原因
			Toast.makeText(this, "退款原因不能为空！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(exlpain)) { // 退款说明
			Toast.makeText(this, "请填个退款说明吧！", Toast.LENGTH_SHORT).show();
		} else if (World.isNetWorkConnect(this)) {
			// The first submit, or one whose URL has changed, creates the task. Later submits
			// reuse it and pass the current parameters through buildUrl.
			if (mSimpleTask == null || !sendRemindUrl.equals(mTaskUrl)) {
				mTaskUrl = sendRemindUrl;
				HashMap param = new HashMap();
				param.put("ordersn", ordersn); // 订单号
				param.put("reason", reason); // 退款原因
				param.put("reaMessage", exlpain); // 退款说明
				// The reply is parsed with ResponseParser.parseMessage, and the result is
				// delivered through mHandler.
				mSimpleTask = new SimpleTask(this, param, mHandler, sendRemindUrl) {

					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance().parseMessage(response);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				// Reusing the task: the current order number, reason and explanation are applied
				// through buildUrl before the request is created again.
				HashMap<String, Object> mParam = new HashMap<String, Object>();
				mParam.put("ordersn", ordersn); // 订单号
				mParam.put("reason", reason); // 退款原因
				mParam.put("reaMessage", exlpain); // 退款说明
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(mParam);
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}

		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 异步图片上传
	 */
	public void postimages(final String imagePath) {
		// Uploads go to a separate Shop upload endpoint that uses the same auth value as the
		// submit.
		String url = UserStatusManager.apiUrl + "&mod=Shop&act=upload" + "&auth=" + mAuth;
		// The dialog opened here is closed in both the success and the failure callback.
		mDialog.show();
		LogUtils.log(TAG, imagePath);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// A unique name on external storage for the compressed copy, so the callbacks can find it
		// and delete it afterwards.
		final File tempFile = new File(Environment.getExternalStorageDirectory(),
				"300_" + System.nanoTime() + ".png");
		try {
			ImageCompressor compressor = new ImageCompressor(imagePath, 300);
			long fileSize = compressor.getFileSize();
			// Files over 1,048,576 bytes are compressed to fit 400 by 400 before upload; for
			// example, a 2 MB photo is compressed and a 500 KB one is sent as it is.
			if (fileSize > 1024 * 1024) {
				File compressed = compressor.compressToFile(400.0f, 400.0f);
				// The compressed file is renamed to tempFile, which is the name the callbacks
				// delete.
				if (compressed != null && compressed.renameTo(tempFile)) {
					compressed = tempFile;
				}
				params.put("Filedata", compressed);
			} else {
				params.put("Filedata", new File(imagePath));
			}
		} catch (Exception e) {

		}
		client.post(url, params, new AsyncResponseHandler() {

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// This upload's compressed copy on external storage is deleted after every
				// successful reply.
				File thumbnail = tempFile;
				if (thumbnail.exists()) {
					thumbnail.delete();
				}
				mDialog.cancel();
				mDialog.dismiss();
				LogUtils.log(TAG, String.valueOf(statusCode));
				LogUtils.log(TAG, headers.toString());
				LogUtils.log(TAG, new String(responseBody));
				try {
					// A status of 1 counts as success. The returned aid is stored before the path
					// is added to environment, so aidMap already holds the id when showPhoto draws
					// the new thumbnail.
					JSONObject object = new JSONObject(new String(responseBody));
					int status = object.getInt("status");
					String msg = object.getString("msg");
					if (status == 1) {
						UserStatusManager.levelValue = 1;
						String aid = object.getString("aid");
						aidMap.put(imagePath, aid);
						environment.add(imagePath);
						showPhoto();
					} else {
						// For any other status, the server's msg is shown and the photo is not
						// added.
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the compressed copy is deleted as well, and the photo is not added.
				if (tempFile.exists()) {
					tempFile.delete();
				}
				mDialog.cancel();
				mDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A what of 1 is handled as a successful submit: obj is shown as text, and the broadcast lets
	 * listeners for that action refresh before this screen closes. Other values are left to the
	 * parent handler.
	 */
	private Handler mHandler = new UserInfoHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String data = (String) msg.obj;
				Toast.makeText(getApplicationContext(), data, Toast.LENGTH_SHORT).show();
				// 发送广播到SellerGoodsManagerListAdapter
				Intent intent = new Intent();
				intent.setAction("com.garviria.adapter.market.SellerGoodsManagerListAdapter.update");
				sendBroadcast(intent);
				finish();
				break;
			}
		}
	};

}
