/*
 * Final step of composing a post: it shows thumbnails of the chosen images, collects a message,
 * share choices, an optional invited identifier and, for managers, a hide flag, then sends
 * everything to the server. initData reads the image paths and their per-image tag lists from the
 * intent extras, builds one thumbnail per image, totals the tags and asks the server whether the
 * user is a manager. Tapping next validates the input and starts uploadimg, which posts one image
 * per request, storing each returned aid on that image's tags and in maids, and calls itself until
 * every image is uploaded. publishgood then posts the thread with the joined aids and one string
 * per tag. The shared counters uploadimg and maids are reset on every failure path, and the next
 * button stays disabled from the tap until an outcome is known.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.TagItem;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.CacheUtils;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.ImgCallBack;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishTagActivity extends BaseActivity implements View.OnClickListener {
	private TextView publish_tag_friends, publish_tag_weibo, publish_tag_weixin, identifier;
	private LinearLayout ll_publish_tag_weixin,ll_publish_tag_friends, ll_publish_tag_weibo, ll_tag_icon, ll_isShow_toggle_btn;
	private LinearLayout ll_tag_close, ll_tag_next;
	private EditText publish_tag_message;
	private RelativeLayout rl_request_identify;
	private ArrayList<String> imglist;
	private List<List<TagItem>> imagesTags;
	/**
	 * One entry per tag across all images, rebuilt in publishgood and sized by total_tag_count.
	 */
	private String[] tags_arr;
	private String messageString;
	/**
	 * Share flags toggle between 0 and 1, with weixin starting on; uploadimg is the index in
	 * imglist of the image being uploaded next.
	 */
	private int weixin = 1, friends = 0, weibo = 0,  uploadimg = 0, total_tag_count = 0;
	/**
	 * Filled from the identifier picker's result; a non-empty uname is what makes publishgood send
	 * inviteUid and gold for identify posts.
	 */
	private String uname = "", gold = "", uid = "";
	/**
	 * Server aids in upload order, so index n belongs to imglist index n; its size reaching
	 * imglist's size ends the upload loop.
	 */
	private ArrayList<String> maids = new ArrayList<String>();
	private AbstractDialogFactory hintDialog;
	/**
	 * "1" or "0" from the toggle, sent as ishidepost only when mIsManager is "1".
	 */
	private String mIsHidePost = "0";
	private String mIsManager = "";
	private ToggleButton toggle_btn;
	private File compressFile;

	/**
	 * Passed to the manager-check task and sent message 99 with the parsed thread info after a
	 * successful publish.
	 */
	private Handler handler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with World; World's ExitTag is what the exit dialog and a successful publish
		// call instead of finish().
		World.getInstance().addTagActivity(this);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.publish_picture_tag);
		ll_tag_close = (LinearLayout) findViewById(R.id.ll_tag_close);
		ll_tag_next = (LinearLayout) findViewById(R.id.ll_tag_next);
		ll_tag_icon = (LinearLayout) findViewById(R.id.ll_tag_icon);
		ll_isShow_toggle_btn = (LinearLayout) findViewById(R.id.ll_isShow_toggle_btn);
		toggle_btn = (ToggleButton) findViewById(R.id.toggle_btn);
		ll_publish_tag_weixin = (LinearLayout) findViewById(R.id.ll_publish_tag_weixin);
		ll_publish_tag_friends = (LinearLayout) findViewById(R.id.ll_publish_tag_friends);
		ll_publish_tag_weibo = (LinearLayout) findViewById(R.id.ll_publish_tag_weibo);
		publish_tag_weixin = (TextView) findViewById(R.id.tv_publish_tag_weixin);
		publish_tag_friends = (TextView) findViewById(R.id.tv_publish_tag_friends);
		publish_tag_weibo = (TextView) findViewById(R.id.tv_publish_tag_weibo);
		publish_tag_message = (EditText) findViewById(R.id.publish_tag_message);
		rl_request_identify = (RelativeLayout)findViewById(R.id.rl_request_identify);
		identifier = (TextView) findViewById(R.id.identifier);
	}
	
	@Override
	protected void initData() {
		hintDialog = new AbstractDialogFactory() {
			@Override
			protected void onConfirm() {
			}
			@Override
			protected void onCancel() {
			}
		};	
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// imglist and tagItemList are parallel: index i of tagItemList holds the tags placed
			// on image i.
			imglist = bundle.getStringArrayList("imglist");
			imagesTags = (List<List<TagItem>>) bundle.getSerializable("tagItemList");
			LogUtils.log("imglist", "-------" + imglist.toString());
			LogUtils.log("imagesTags", "-------" + imagesTags.toString());
			if (imglist != null && imglist.size() > 0) {
				for (int i = 0; i < imglist.size(); i++) {
					try {
						// Each thumbnail is tagged with its index, which ImageDeleteListener
						// relies on to remove the same position from imglist, imagesTags and the
						// layout.
						RelativeLayout rl = iconImage(imglist.get(i), i);
						ll_tag_icon.addView(rl);
					} catch (Exception e) {
					}
				}
			}
			// Sums tags over all images, for example lists of sizes 2, 0 and 1 give 3; the next
			// button recounts because deletions change it.
			if (null != imagesTags && imagesTags.size() > 0) {
				for (int i = 0; i < imagesTags.size(); i++) {
					total_tag_count += imagesTags.get(i).size();
				}
			}
		}
		LogUtils.log("type", UserStatusManager.publishPostType + "");
		// The post type picks the message hint; type 3 leaves the hint from the layout.
		if (UserStatusManager.publishPostType == 1) {// 发布图文贴
			publish_tag_message.setHint("说点什么吧");
		} else if (UserStatusManager.publishPostType == 2) {// 发布鉴定贴
			publish_tag_message.setHint("描述您的宝贝规格等信息，以及鉴定方面，越详细得到的鉴定结果越准。");
		} else if (UserStatusManager.publishPostType == 3) {

		} else if (UserStatusManager.publishPostType == 4) {// 发布视频贴
			publish_tag_message.setHint("说点什么吧");
		}
		// Asks the server whether the user is a manager, which decides whether the hide toggle is
		// shown.
		requestNetwork();
	}

	@Override
	protected void initListener() {
		ll_tag_close.setOnClickListener(this);
		ll_tag_next.setOnClickListener(this);
		ll_publish_tag_weixin.setOnClickListener(this);	
		ll_publish_tag_friends.setOnClickListener(this);
		ll_publish_tag_weibo.setOnClickListener(this);
		rl_request_identify.setOnClickListener(this);
		// Ends in the off state, matching the initial mIsHidePost of "0"; the listener set
		// afterwards only sees later user changes.
		toggle_btn.toggle();
		toggle_btn.setToggleOff();
		toggle_btn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				if (on) {
					mIsHidePost = "1";
				} else {
					mIsHidePost = "0";
				}
			}
		});
		LogUtils.log("mIsHidePost", mIsHidePost);
	}
	
	@Override
	protected void onResume() {
		// The page name is assigned before super.onResume() (and super.onPause() below) so the
		// base class already has the value for the current post type during those calls; type 3
		// keeps whatever name was set before.
		if (UserStatusManager.publishPostType == 1) {
			mFragementPageName = "发布图文贴页面";
		} else if (UserStatusManager.publishPostType == 2) {
			mFragementPageName = "发布鉴定贴页面";
		} else if (UserStatusManager.publishPostType == 3) {
			
		} else if (UserStatusManager.publishPostType == 4) {
			mFragementPageName = "发布视频贴页面";
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (UserStatusManager.publishPostType == 1) {
			mFragementPageName = "发布图文贴页面";
		} else if (UserStatusManager.publishPostType == 2) {
			mFragementPageName = "发布鉴定贴页面";
		} else if (UserStatusManager.publishPostType == 3) {
			
		} else if (UserStatusManager.publishPostType == 4) {
			mFragementPageName = "发布视频贴页面";
		}
		super.onPause();
	}
	//初始化每个缩略图
	@SuppressLint("NewApi")
	public RelativeLayout iconImage(String img, int i) throws FileNotFoundException {
		RelativeLayout rl = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.horizontal_img_item, null);
		rl.setTag(i);
		ImageView iv = (ImageView) rl.findViewById(R.id.img);
		// Width is a quarter of the screen and height a quarter minus 10*dp/160; with width 1080
		// and dp 480 that is 270 by 240.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(World.width / 4, (int) (World.width / 4 - 10* World.dp/ 160));
		iv.setLayoutParams(p);
		// The same params object is given to both the image and the row, so both get this left
		// margin (30 with dp 480).
		p.setMargins(10 * World.dp / 160, 0, 0, 0);
		rl.setLayoutParams(p);
		World.scrollimageloader.loadImage(img, iv);
		
		TextView delete = (TextView) rl.findViewById(R.id.delete);
		delete.setTag(i);
		// The index argument is not stored; the listener reads the current index from the button's
		// tag at click time, so it stays right after renumbering.
		delete.setOnClickListener(new ImageDeleteListener(img, i));
		return rl;
	}
	class ImageDeleteListener implements View.OnClickListener {
		String image;

		public ImageDeleteListener(String image, int i) {
			this.image = image;
		}

		@Override
		public void onClick(View v) {
			LogUtils.log("id", v.getTag() + "");
			try {
				// The position comes from the clicked delete button's tag, renumbered after every
				// deletion.
				int s = Integer.valueOf(v.getTag().toString());
				int tageditnum = 0;
				// Counts images that carry at least one tag.
				for (int j = 0; j < imagesTags.size(); j++) {
					if (imagesTags.get(j).size() > 0) {
						tageditnum++;
					} 
				}
				boolean boo = false;
				// Deletion is allowed if more than one image has tags, or if exactly one does and
				// it is not this one. For sizes [2, 0], deleting index 1 is allowed and deleting
				// index 0 is refused; with no tagged images nothing can be deleted.
				if (tageditnum > 1) {
					boo = true;
				} else if (tageditnum == 1) {
					if (imagesTags.get(s).size() == 0) {
						boo = true;
					} else {
						boo = false;
					}
				} else {
					boo = false;
				}
				if (boo) {
					// The layout child, path and tag list at the same index are removed together
					// to keep the three aligned.
					ll_tag_icon.removeViewAt(s);
					imglist.remove(s);
					imagesTags.remove(s);
					// Renumbers the remaining delete buttons to 0..n-1 so the next click maps to
					// the shifted position; the row tags keep their old numbers and are only
					// logged.
					for (int i = 0; i < imglist.size(); i++) {
						RelativeLayout n=(RelativeLayout)ll_tag_icon.getChildAt(i);
						LogUtils.log("rl.tag", n.getTag().toString());
						TextView delete = (TextView) n.findViewById(R.id.delete);
						delete.setTag(i);
					}
				} else {
					Toast.makeText(PublishTagActivity.this, "至少留一张有话题的图片", Toast.LENGTH_SHORT).show();
				}
				LogUtils.log("imglist", imglist.toString());
				LogUtils.log("imagesTags", imagesTags.toString());
			} catch (Exception e) {
				LogUtils.log("e", e.toString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tag_close:
			HintMessage(this, "信息提示", "确定退出此次编辑?", 1);
			break;
		case R.id.ll_tag_next:

			// Disabled to stop a second submit while uploading; each early return and each failure
			// path below enables it again.
			ll_tag_next.setEnabled(false);
			messageString = publish_tag_message.getText().toString().trim();
			if (messageString.length() > 0) {
				if (UserStatusManager.publishPostType == 1) {// 发布图文贴
					e.a(this, "publish_nomal_word", "普通帖文字添加");
				} else if (UserStatusManager.publishPostType == 2) {// 发布鉴定贴
					e.a(this, "publish_identify_word", "鉴定帖文字添加");
				} else if (UserStatusManager.publishPostType == 3) {

				} else if (UserStatusManager.publishPostType == 4) {// 发布视频贴
					e.a(this, "publish_video_word", "视频帖文字添加");
				}
			} else {
				// Only the identify post (publishPostType 2) requires text. The other types go on with an
				// empty message.
				if (UserStatusManager.publishPostType == 2) {// 发布鉴定贴
					hintDialog.createUpdateDialog(this, "温馨提示", "请详细描述您的鉴定要求,会得到更准确的鉴定结果!");
					ll_tag_next.setEnabled(true);
					break;
				}
			}
			// Recounted here because deletions may have dropped tags since initData.
			total_tag_count = 0;
			if (null != imagesTags && imagesTags.size() > 0) {
				for (int i = 0; i < imagesTags.size(); i++) {
					total_tag_count += imagesTags.get(i).size();
				}
			}
			// 发送数据到服务器

			if (imglist != null && imglist.size() > 0) {
				// This only checks that the tag list is non-empty, not that any image carries a
				// tag.
				if (imagesTags != null && imagesTags.size() > 0) {
					uploadimg();
				} else {
					Toast.makeText(PublishTagActivity.this, "图片至少添加一个话题", Toast.LENGTH_SHORT).show();
					ll_tag_next.setEnabled(true);
				}
			} else {
				Toast.makeText(PublishTagActivity.this, "至少选择一张图片", Toast.LENGTH_SHORT).show();
				ll_tag_next.setEnabled(true);
			}

			break;
		case R.id.ll_publish_tag_weixin:
			// Each share option flips between 0 and 1 and swaps its icon to match.
			if (weixin == 0) {
				publish_tag_weixin.setBackgroundResource(R.drawable.share_weixin);
				weixin = 1;
			} else {
				publish_tag_weixin.setBackgroundResource(R.drawable.share_weixin_no);
				weixin = 0;
			}
			break;
		case R.id.ll_publish_tag_friends:
			if (friends == 0) {
				publish_tag_friends.setBackgroundResource(R.drawable.share_friends);
				friends = 1;
			} else {
				publish_tag_friends.setBackgroundResource(R.drawable.share_friends_no);
				friends = 0;
			}
			break;
		case R.id.ll_publish_tag_weibo:
			if (weibo == 0) {
				publish_tag_weibo.setBackgroundResource(R.drawable.share_weibo);
				weibo = 1;
			} else {
				publish_tag_weibo.setBackgroundResource(R.drawable.share_weibo_no);
				weibo = 0;
			}
			break;
		case R.id.rl_request_identify:
			// The chosen identifier comes back through onActivityResult, which checks resultCode
			// 100.
			Intent intent = new Intent(PublishTagActivity.this, RequestPersonIdentifyActivity.class);
			intent.putExtra("imagesTags", (Serializable) imagesTags);
			startActivityForResult(intent, 100);
			break;
		}
	}

	// 提示返回编辑窗口
	private void HintMessage(Context context, String title, String content, int type) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View window = inflater.inflate(R.layout.type_set_dialog, null);
		// The views are looked up from the inflated layout after showing, which works because
		// window was inflated before being set as the content.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(window);
		if (dialog != null && !isFinishing()) {
			dialog.show();
		}

		TextView tv_title = (TextView) window.findViewById(R.id.newtype_title);
		TextView tv_content = (TextView) window.findViewById(R.id.newtype_name);
		tv_title.setText(title);
		tv_content.setText(content);
		RelativeLayout ok = (RelativeLayout) window.findViewById(R.id.newtype_ok);
		RelativeLayout cancle = (RelativeLayout) window.findViewById(R.id.newtype_cancle);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 is the leave-editing confirmation: it drops the chosen images and exits
				// the tagging flow through World.
				if (type == 1) {
					imglist.clear();
					World.getInstance().ExitTag();
				}
				if (dialog != null && !isFinishing()) {
					dialog.cancel();
					dialog.dismiss();
				}
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && !isFinishing()) {
					dialog.cancel();
					dialog.dismiss();
				}
			}
		});
	}

	// 上传图片
	private void uploadimg() {
		// The progress dialog stays up across all image requests and publishgood, and is closed on
		// the final response or on any failure.
		if (mDialog != null && !isFinishing()) {
			mDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		RequestParams params = new RequestParams();
		String path = UserStatusManager.apiUrl;
		String auth = World.sharedPreferences.getString("auth", "");
		try {
			params.put("auth", auth);
			params.put("mod", "Thread");
			params.put("act", "upload");
			// Reads the image at the current uploadimg index, so each recursive call sends the
			// next one.
			ImageCompressor compressor = new ImageCompressor(imglist.get(uploadimg), uploadimg);
			// Files over 524288 bytes are compressed within 640 by 960 before upload; a 700 KB
			// photo is compressed, a 300 KB one is sent as is.
			if (compressor.getFileSize() > 512 * 1024) {// 若图片的尺寸超过了512KB，那么压缩它
				compressFile = compressor.compressToFile(640.0F, 960.0F);
				params.put("filedata", compressFile);
			} else {
				params.put("filedata", new File(imglist.get(uploadimg)));
			}
		} catch (Exception e) {
			LogUtils.log("e", e.toString());
		}
		client.post(path, params, new AsyncResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					LogUtils.log("返回值", new String(responseBody));
					int status = obj.getInt("status");
					String msg = obj.getString("msg");
					if (status == 1) {
						String aid = obj.getString("aid");
						LogUtils.log("aid", obj.getString("aid"));
						// The aid is written onto every tag of the image just uploaded, because
						// publishgood includes it in each tag string.
						for (int j = 0; j < imagesTags.get(uploadimg).size(); j++) {
							imagesTags.get(uploadimg).get(j).setAid(aid);
						}
						maids.add(aid);
						LogUtils.log("aids", maids.toString());
						uploadimg++;
						// With three images this recurses after aids one and two and publishes
						// after the third.
						if (maids.size() == imglist.size()) {
							publishgood(maids, messageString);// 封装tags
							
						} else
							uploadimg();
					} else {
						// A non-1 status resets the counter and collected aids so the next tap
						// restarts from the first image, then shows the server's message.
						uploadimg = 0;
						maids.clear();
						if (mDialog != null && !isFinishing()) {
							mDialog.cancel();
							mDialog.dismiss();
						}
						ll_tag_next.setEnabled(true);
						Toast.makeText(PublishTagActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network failure resets the same state; the message names video for type 4 and
				// images otherwise.
				uploadimg = 0;
				maids.clear();
				if (mDialog != null && !isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				ll_tag_next.setEnabled(true);
				if (UserStatusManager.publishPostType == 4) {// 发布视频贴
					Toast.makeText(PublishTagActivity.this, "上传视频失败！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PublishTagActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 发表文字
	private void publishgood(ArrayList<String> maids, String mes) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String path = UserStatusManager.apiUrl;
		String auth = World.sharedPreferences.getString("auth", "");

		try {
			// Builds "a,b,c," and the substring below drops the trailing comma to send "a,b,c".
			String m_aids = "";
			for (int i = 0; i < maids.size(); i++) {
				m_aids = m_aids + maids.get(i) + ",";
			}
			if (UserStatusManager.publishPostType == 1) {// 发布图文贴
				params.put("type", "1");
			} else if (UserStatusManager.publishPostType == 2) {// 发布鉴定贴
				// inviteUid and gold are sent only once an identifier has been picked, that is
				// when uname is non-empty.
				if (null != uname && !uname.equals("")) {
					params.put("inviteUid", uid);
					params.put("gold", gold);
				}
				params.put("type", "2");
			} else if (UserStatusManager.publishPostType == 3) {

			} else if (UserStatusManager.publishPostType == 4) {// 发布视频贴
				params.put("type", "4");
				params.put("videoUrl", UserStatusManager.uploadedVideoUrl);
			}
			params.put("auth", auth);
			params.put("mod", "Thread");
			params.put("act", "add");
			if ("1".equals(mIsManager)) {
				params.put("ishidepost", mIsHidePost);
			}
			params.put("aids", m_aids.substring(0, m_aids.length() - 1));
			LogUtils.log("aids", m_aids.substring(0, m_aids.length() - 1));
			params.put("message", mes);
			// Relies on total_tag_count matching the tags currently in imagesTags, which the next
			// button recomputes just before uploading.
			tags_arr = new String[total_tag_count];
			int j = 0;
			for (int i = 0; i < imagesTags.size(); i++) {
				for (int k = 0; k < imagesTags.get(i).size(); k++) {
					TagItem tagItem = imagesTags.get(i).get(k);
					// Each tag becomes "tagid,aid,name,x,y,direction", with both x and y divided
					// by World.width, so positions are relative to the screen width.
					StringBuffer tags = new StringBuffer();
					tags.append(tagItem.getTagid().toString());
					tags.append(",");
					tags.append(tagItem.getAid().toString());
					tags.append(",");
					tags.append(tagItem.getName().toString());
					tags.append(",");
					tags.append(tagItem.getX() / World.width);
					tags.append(",");
					tags.append(tagItem.getY() / World.width);
					tags.append(",");
					tags.append(tagItem.getDirection().toString());
					tags_arr[j] = tags.toString();
					j = j + 1;
				}
			}
			params.put("tags", tags_arr);
		} catch (Exception e) {
			LogUtils.log("error_msg", e.toString());
		}
		// The message and tag names are encoded as UTF-8.
		params.setContentEncoding("UTF-8");
		LogUtils.log("path", path);
		client.post(path, params, new AsyncResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Success closes the dialog, re-enables next and resets the counter before the
				// body is parsed.
				if (mDialog != null && !isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				ll_tag_next.setEnabled(true);
				uploadimg = 0;
				if (null != imglist && imglist.size() > 0) {
					// Deletes files named 0.png, 1.png and so on at the external storage root, one
					// per image index.
					for (int i = 0; i < imglist.size(); i++) {
						File f = new File(Environment.getExternalStorageDirectory() + "/" + i + ".png");
						if (null != f && f.exists()) {
							f.delete();
						}
					}
				}
				try {
					String result = new String(responseBody);
					JSONObject obj = new JSONObject(result);
					int status = obj.getInt("status");
					String msg = obj.getString("msg").trim();
					LogUtils.log("msg1", msg);
					// Aids are cleared whatever the status, so a retry uploads all images again.
					maids.clear();
					if (status == 1) {
						// Message 99 hands the parsed thread info to the handler; the qupai
						// folders are then deleted.
						Message msg1 = Message.obtain();
						 msg1.what = 99;
				         msg1.obj = PublicMethodUtil.getInstance().parseHomeInfo(obj);
						handler.sendMessage(msg1);
						File f = new File(UserStatusManager.qupaiWorkspaceDir);
						if (null != f && f.exists()) {
							CacheUtils.deleteDir(f);
						}
						File f1 = new File(UserStatusManager.qupaiDir);
						if (null != f1 && f1.exists()) {
							CacheUtils.deleteDir(f1);
						}
						String threadId = obj.getString("tid");
						Intent intent = null;
						// publishPostType picks the detail page for the new thread (tid). Types 1 and 4
						// share one activity and are told apart by thread_type.
						if (UserStatusManager.publishPostType == 2) {// 发布鉴定帖
							intent = new Intent(PublishTagActivity.this, IdentifyThreadContentActivity.class);
						} else if (UserStatusManager.publishPostType == 1) {// 发布普通帖
							intent = new Intent(PublishTagActivity.this, NomalThreadContentActivity.class);
							intent.putExtra("thread_type", "1");
						} else if (UserStatusManager.publishPostType == 4) {// 发布视频贴
							intent = new Intent(PublishTagActivity.this, NomalThreadContentActivity.class);
							intent.putExtra("thread_type", "4");
						}
						// The new thread id opens its detail page before the tagging flow is
						// exited through World.
						intent.putExtra("tid", threadId);
						startActivity(intent);
						World.getInstance().ExitTag();

					} else {
						Toast.makeText(PublishTagActivity.this, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				maids.clear();
				uploadimg = 0;
				if (mDialog != null && !isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				ll_tag_next.setEnabled(true);
				Toast.makeText(PublishTagActivity.this, "网络异常，请检查网络设置!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the same leave-editing confirmation as the close button and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HintMessage(this, "信息提示", "确定退出此次编辑?", 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on resultCode 100, which the picker is expected to return, not on
		// requestCode.
		if (resultCode == 100 && null != data) {
			uname = data.getStringExtra("uname");
			identifier.setText(uname);
			gold = data.getStringExtra("gold");
			uid = data.getStringExtra("uid");
		}
	}

	private void requestNetwork() {
		// A GET whose query carries the auth from the base class.
		String path = UserStatusManager.apiUrl + "&mod=Thread&act=publish" + "&auth=" + mAuth;
		new AsyncHttpTask() {

            @Override
            protected void handleJson(JSONObject jsonObject) {
                try {
                    mIsManager = (String) ResponseParser.getInstance().extractValue(jsonObject, "String", "isManager");
                    // "1" shows the hide toggle and "0" hides it; any other value leaves the
                    // layout's visibility.
                    if ("1".equals(mIsManager)) {
						ll_isShow_toggle_btn.setVisibility(View.VISIBLE);
                    } else if ("0".equals(mIsManager)) {
                    	ll_isShow_toggle_btn.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(this, handler, "get", path, null);
	}
	
	/**
	 * Puts a loaded bitmap into the given image view.
	 */
	ImgCallBack imgCallBack=new ImgCallBack() {
		@Override
        public void resultImgCall(ImageView imv, Bitmap bitmap) {
			imv.setImageBitmap(bitmap);
        }
    };
}
