/*
 * Lets the user attach topic labels to one or more images, or to the picture passed along with a
 * video, and hands the labelled result to the publish screen. Each image has a map in mImgList:
 * "id" holds an id of the form imgN, and the key imgN holds the LabelView objects placed on that
 * image. The large preview's view tag holds the id of the image on show. addLabel reads that tag
 * to pick the target image, while HideShowTag and the delete dialog match ids stored on the icons
 * and labels. Topics arrive from a background TagDataThread at the handler, which lays them out as
 * paged flow layouts in a ViewPager. Pressing next copies each label's TagItem, moves its point to
 * the label's anchor, and sends the per-image lists with the image paths to PublishTagActivity.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.adapter.MyPagerAdapter;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.lable.helper.LabelHelper;
import com.garviria.lable.imagezoom.ImageViewTouch;
import com.garviria.lable.view.FlowLayout;
import com.garviria.lable.view.LabelView;
import com.garviria.lable.view.MyHighlightView;
import com.garviria.lable.view.MyImageViewDrawableOverlay;
import com.garviria.modle.TagItem;
import com.garviria.net.TagDataThread;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.ConfirmDialog;
import com.garviria.utils.ImgCallBack;
import com.garviria.utils.StringUtils;
import com.garviria.utils.ViewMeasurer;
import com.garviria.utils.World;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.VideoUploadTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The screen shows a square preview of the current image, with a drawable overlay the same size
 * stacked on it for labels. Above it is a strip of image icons, and below it a pager of topic
 * chips. It also receives results from the text editor, from the image picker and from the camera.
 */
public class AddPictureTag extends BaseActivity implements OnClickListener {

	/**
	 * Header bar, close and next buttons, the icon strip that holds one thumbnail per image plus
	 * an optional add button, and the page-dot row under the topic pager.
	 */
	private LinearLayout ll_tag_head, ll_tag_close, ll_tag_next, ll_tag_icon,
			ll_dots;
	/**
	 * Container that holds the overlay and every LabelView added through LabelHelper.
	 */
	private ViewGroup drawArea;
	private ImageView gpuimage;
	private MyImageViewDrawableOverlay mImageView;
	private ViewPager viewPager;
	/**
	 * Pages of the topic pager, each a FlowLayout of topic chips. It is rebuilt each time
	 * initHotTag runs.
	 */
	private List<View> imgList;

	/**
	 * Paths of every image being labelled, in display order. Position i matches the map at
	 * position i of mImgList and the icon tagged imgi.
	 */
	private ArrayList<String> imglist = new ArrayList<String>();
	/**
	 * Filled only when next is pressed: one list of adjusted TagItem copies per image, in the same
	 * order as mImgList.
	 */
	private ArrayList<List<TagItem>> tagItemList = new ArrayList<List<TagItem>>();
	/**
	 * Result of the last "any label present" check in the next handler.
	 */
	private boolean hasTag;
	private ArrayList<String> newimglist = new ArrayList<String>();

	/**
	 * One map per image. The map at position i always gets the id "img" + i, because each new map
	 * takes the list's current size as its number before it is added.
	 */
	private List<HashMap<String, Object>> mImgList = new ArrayList<HashMap<String, Object>>();

	private LabelView emptyLabelView;
	private TextView nomal_tag, act_tag;
	/**
	 * Passed to addLabel as its pager argument. Nothing here changes it from 0.
	 */
	private int Tagpager = 0;
	private View nomal_tag_line, act_tag_line;
	/**
	 * Layer position handed to LabelHelper. It starts at 3, the placeholder takes 2, and it goes
	 * up by one after each label added.
	 */
	private int index = 3;
	/**
	 * Set true when a video upload starts and back to false when it succeeds or fails.
	 */
	private Boolean isupload = false;
	/**
	 * Dialog used by addLabel only to show refusal messages. Its confirm and cancel do nothing.
	 */
	private ConfirmDialog mHintDialog;
	/**
	 * Base URL for the topic list. Callers append isAct=0 or isAct=1 and the auth value.
	 */
	private String HotTagPath = ApiConfig.apiBaseUrl
			+ "&mod=Thread&act=hotTagList";

	/**
	 * Chips for the current topic tab. On the normal tab, its first entry is the "添加话题" entry
	 * built locally in the handler.
	 */
	private List<TagItem> list = new ArrayList<TagItem>();

	/**
	 * Value of the stored "isTagHint" preference. "1" shows the hint overlay, and "0" hides it.
	 */
	private String isTagHint = "";
	private RelativeLayout rl_addtag_hint;
	/**
	 * Selected topic tab: "0" for normal topics, "1" for activity topics.
	 */
	private String isActTag = "0";

	/**
	 * Picture path from the launching intent. getVideoCapture shows it as the single image after a
	 * video upload.
	 */
	private String mPicturePath = "";
	private ProgressDialog mProgressDialog;

	/**
	 * Topic handed in by the launching intent when its "tag" extra is "tagpublishthread". It
	 * becomes the first label on img0.
	 */
	private TagItem tagItem1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with World so that World's ExitTag call, made from the close dialog, can act
		// on this activity.
		World.getInstance().addTagActivity(this);
	}

	@Override
	protected void initView() {
		// LabelHelper.init runs before any label is created, and the placeholder label below
		// depends on that.
		setContentView(R.layout.add_picture_tag);
		LabelHelper.init();
		ll_tag_head = (LinearLayout) findViewById(R.id.ll_tag_head);
		ll_tag_close = (LinearLayout) findViewById(R.id.ll_tag_close);
		ll_tag_next = (LinearLayout) findViewById(R.id.ll_tag_next);
		gpuimage = (ImageView) findViewById(R.id.gpuimage);

		ll_tag_icon = (LinearLayout) findViewById(R.id.ll_tag_icon);
		drawArea = (ViewGroup) findViewById(R.id.drawing_view_container);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
		nomal_tag = (TextView) findViewById(R.id.nomal_tag);
		act_tag = (TextView) findViewById(R.id.act_tag);
		nomal_tag_line = (View) findViewById(R.id.nomal_tag_line);
		act_tag_line = (View) findViewById(R.id.act_tag_line);
		rl_addtag_hint = (RelativeLayout) findViewById(R.id.rl_addtag_hint);

		View emptyView = getLayoutInflater().inflate(
				R.layout.view_drawable_overlay, null);
		mImageView = (MyImageViewDrawableOverlay) emptyView
				.findViewById(R.id.drawable_overlay);
		// The overlay and the preview are both squares as wide as the screen, so label coordinates
		// on the overlay line up with the image under it.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(World.width, World.width);
		mImageView.setLayoutParams(params);
		emptyView.setLayoutParams(params);
		drawArea.addView(emptyView);
		gpuimage.setLayoutParams(new RelativeLayout.LayoutParams(World.width, World.width));
		/**
		 * 创建一个空的标签，它始终处于隐藏状态。点击屏幕时，空的标签被移到那个点上
		 */
		emptyLabelView = new LabelView(this);
		emptyLabelView.setEmpty();
		// The placeholder sits one layer below the first real label. Tapping the image or a topic
		// chip moves it, and addLabel reads its left and top as the position for the next label.
		LabelHelper.addLabelView(mImageView, drawArea,
				emptyLabelView, mImageView.getWidth() / 2, mImageView.getWidth() / 2,index - 1);
		emptyLabelView.setVisibility(View.INVISIBLE);

		// Keeps the keyboard hidden on entry and resizes the window when it does open.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The anonymous subclass leaves both buttons empty, so the dialog only shows a message.
		mHintDialog = new ConfirmDialog() {
			@Override
			protected void onConfirm() {
			}

			@Override
			protected void onCancel() {
			}
		};

	}

	@Override
	protected void initData() {
		// 请求网络获取热门话题数据
		if (World.isNetWorkConnect(this)) {
			// Fetches the normal-topic list (isAct=0) as soon as the screen opens. The handler's
			// case 1 builds the chip pages from the result.
			new TagDataThread(handler, mDialog,
					(HotTagPath + "&isAct=0&auth=" + mAuth), 1).start();
		} else {
			Toast.makeText(getApplicationContext(), "网络异常，请检查网络设置!",
					Toast.LENGTH_SHORT).show();
		}

		// The intent extras choose the mode. For publish type 4 (video), the video at "vpath" is
		// uploaded. If no "tag" extra is present, the method returns right after starting the
		// upload, so image setup, the hint check and the preset topic are skipped. For other
		// types, an optional preset topic is read and the images in "newimglist" are set up.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mPicturePath = bundle.getString("picturePath");
			if (ApiConfig.publishPostType != 4) {
				if (!TextUtils.isEmpty(bundle.getString("tag"))
						&& bundle.getString("tag").equals("tagpublishthread")) {
					tagItem1 = (TagItem) bundle.getSerializable("tagItem");
				}
			}
			if (ApiConfig.publishPostType == 4) {
				if (!TextUtils.isEmpty(bundle.getString("tag"))
						&& bundle.getString("tag").equals("tagpublishthread")) {
					String vpath = bundle.getString("vpath");
					tagItem1 = (TagItem) bundle.getSerializable("tagItem");
					OnUploadVideo(vpath);
				}
			}
			if (ApiConfig.publishPostType == 4 && TextUtils.isEmpty(bundle.getString("tag"))) {
				OnUploadVideo(bundle.getString("vpath"));
				return;
			}
			// The field is cleared and then replaced by the extra's list. It is null if the extra
			// is absent, which the size check below allows for.
			newimglist.clear();
			newimglist = bundle.getStringArrayList("newimglist");
			// Makes one map per incoming image. Starting from an empty mImgList, three paths give
			// img0, img1 and img2, each with an empty label list and an empty "tagItemN" list.
			if (newimglist != null && newimglist.size() > 0) {
				int num = 0;
				for (int i = 0; i < newimglist.size(); i++) {
					if (mImgList != null && mImgList.size() > 0) {
						num = mImgList.size();
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", "img" + num);
					map.put("img" + num, new ArrayList<LabelView>());
					map.put("tagItem" + num, new ArrayList<List<TagItem>>());
					mImgList.add(map);
				}
				// After this, imglist and mImgList have the same length and order, which the icon
				// tags and the "img" + i lookups depend on.
				imglist.addAll(newimglist);
			}
			if (imglist != null && imglist.size() > 0) {

				// 调用加载网络图片进行展示
				World.scrollimageloader.a(imglist.get(0),
						gpuimage);
				// The preview's tag is set through the handler rather than directly, so it changes
				// only when the main thread handles message 2. Until then, addLabel reads the old
				// tag.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = mImgList.get(0).get("id");
						handler.sendMessage(msg);
					}
				}).start();

				// Each icon gets index i, and so tag "img" + i, which matches the map id for that
				// image. An icon that throws while being built is skipped.
				for (int i = 0; i < imglist.size(); i++) {
					try {
						ll_tag_icon.addView(iconImage(imglist.get(i), i));
					} catch (Exception e) {

					}
				}
				// The add button appears only while fewer than 8 images are loaded. It opens the
				// picker with the current paths, and the picker's result is handled in
				// onActivityResult.
				if (imglist.size() < 8) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ll_tag_head.getMeasuredHeight() - 10,
							ll_tag_head.getMeasuredHeight() - 10);
					ImageView addImage = new ImageView(this);
					addImage.setLayoutParams(params);
					addImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					addImage.setImageDrawable(getResources().getDrawable(
							R.drawable.add_img));
					ll_tag_icon.addView(addImage);
					addImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (ApiConfig.publishPostType == 1) {
								e.a(AddPictureTag.this,
										"picture_word_photo", "图文贴上传图片");
							} else if (ApiConfig.publishPostType == 2) {
								e.a(AddPictureTag.this, "identify_photo",
										"鉴定贴上传图片");
							}
							Intent intent = new Intent(AddPictureTag.this,
									ChoiceGoodImgAgainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("environment", imglist);
							intent.putExtras(bundle);
							startActivityForResult(intent, 201);
						}
					});
				}
			}
		}
		// An empty or other value leaves the hint overlay as the layout defines it.
		isTagHint = World.sharedPreferences.getString("isTagHint", "");
		if (isTagHint.equals("1")) {
			rl_addtag_hint.setVisibility(View.VISIBLE);
		} else if (isTagHint.equals("0")) {
			rl_addtag_hint.setVisibility(View.GONE);
		}
		// Adds the preset topic to the first image. The preview tag is set to "img0" directly
		// here, because addLabel looks up the target image from that tag.
		if (tagItem1 != null) {
			tagItem1.setImgid("img0");
			gpuimage.setTag("img0");
			addLabel(tagItem1, 0, index);
			index++;
		}
	}

	@Override
	protected void initListener() {
		nomal_tag.setOnClickListener(this);
		act_tag.setOnClickListener(this);
		ll_tag_close.setOnClickListener(this);
		ll_tag_next.setOnClickListener(this);
		rl_addtag_hint.setOnClickListener(this);
		// Clicks and long presses on labels inside the overlay are routed to wpEditListener.
		mImageView.setOnDrawableEventListener(wpEditListener);
		mImageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
			@Override
			public void onSingleTapConfirmed() {
			
				// A tap on empty image moves the hidden placeholder to the last touch point. It
				// then opens the text editor with request code 8 * 1010 (8080). When a topic comes
				// back, onActivityResult adds it at that point.
				emptyLabelView.updateLocation((int) mImageView
						.getmLastMotionScrollX(), (int) mImageView
						.getmLastMotionScrollY());
				EditTextActivity.openTextEdit(AddPictureTag.this, "", 8,
						8 * 1010);
				drawArea.postInvalidate();
			}
		});
	}

	/**
	 * Runs on the main thread. Case 1 takes a topic list and rebuilds the chip pages. Case 2 takes
	 * an image id and makes it the preview's current target.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new UserInfoHandler(this) {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 取消进度条并隐藏
				if (mDialog != null && !AddPictureTag.this.isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				// The chip list is rebuilt from scratch on every response, so switching tabs never
				// mixes the two lists.
				if (list != null && list.size() > 0) {
					list.clear();
				}
				// Only the normal tab gets the local "add topic" entry, and it is put first.
				// initHotTag then styles index 0 as that entry.
				if ("0".equals(isActTag)) {
					TagItem addTags = new TagItem();
					addTags.setTagname("添加话题");
					list.add(addTags); // 先加入“添加话题”入口
				}
				// A null or empty response still shows the page. On the normal tab, that page
				// holds only the add entry.
				List<TagItem> msgList = (List<TagItem>) msg.obj;
				if (msgList != null && msgList.size() > 0) {
					list.addAll(msgList);
				}
				initHotTag(list);
				break;
			case 2:
				if (msg.obj != null) {
					gpuimage.setTag(msg.obj);
				}
				break;
			}
		}
	};
	/**
	 * Puts the delivered bitmap on the given image view.
	 */
	ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView iv, Bitmap bitmap) {
			iv.setImageBitmap(bitmap);
		}
	};

	/**
	 * 响应标签的单击、长按等事件
	 */

	private MyImageViewDrawableOverlay.OnDrawableEventListener wpEditListener = new MyImageViewDrawableOverlay.OnDrawableEventListener() {

		@Override
		public void onMove(MyHighlightView view) {
		}

		@Override
		public void onFocusChange(MyHighlightView newFocus,
				MyHighlightView oldFocus) {
		}

		@Override
		public void onDown(MyHighlightView wp) {
		}

		@Override
		public void onClick(MyHighlightView wp) {
		}

		// A click switches the label between its left and right text views. It records the new
		// side as the TagItem's direction, which the next handler later uses to choose the anchor
		// offset.
		@Override
		public void onClick(LabelView label) {
			TextView tv_left = (TextView) label.findViewById(R.id.label_text_left);
			TextView tv_right = (TextView) label.findViewById(R.id.label_text_right);
			if (tv_left.isShown()) {
				tv_left.setVisibility(View.GONE);
				tv_right.setVisibility(View.VISIBLE);
				label.getTagInfo().setDirection("right");
			} else {
				tv_left.setVisibility(View.VISIBLE);
				tv_right.setVisibility(View.GONE);
				label.getTagInfo().setDirection("left");
			}
		}

		@Override
		public void onLongClick(LabelView label) {
			// The hidden placeholder cannot be deleted. Any other label opens a confirm dialog
			// that removes it.
			if (!label.equals(emptyLabelView)) {
				HintTagEdit(AddPictureTag.this, "温馨提示", "是否需要删除该话题！",
						label);
			}
		}
	};

	/**
	 * Splits the topic chips into ViewPager pages that fit the space under the square preview.
	 * Chips fill rows until a row is wider than the screen. When the rows pass the page limit, a
	 * new FlowLayout page starts, and paging stops after five pages.
	 */
	private void initHotTag(List<TagItem> list) {
		// Height left for topics: screen height, minus 125 dp of fixed UI, minus the square
		// preview. For example, height 1920, width 1080 and World.dp 480 give 1920 - 375 - 1080 =
		// 465 px.
		int maxHeight = World.height - 125 * World.dp / 160 - World.width;
		imgList = new ArrayList<View>();
		FlowLayout rel = new FlowLayout(this);
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
				FlowLayout.LayoutParams.WRAP_CONTENT,
				FlowLayout.LayoutParams.WRAP_CONTENT);
		
		// counter is the current row on the page (from 1), width2 is the running width of that
		// row, and pager is the number of pages made so far.
		int counter = 1;
		int width2 = 0;
		int pager = 1;

		imgList.add(rel);
		Random random = new Random();

		// Bounds for the random offset from the overlay's origin at which a chip-added label
		// appears: between width/8 and width/5.
		int offsetLeft = World.width/5;
		int mul = World.width/8;
		
		for (int i = 0; i < list.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.activity_tag, null);
			TextView name = (TextView) view.findViewById(R.id.tag_name);
			TextView firetv = (TextView) view.findViewById(R.id.hot_fire);
			TextView search_icon = (TextView) view.findViewById(R.id.search_icon);
			// The first chip on the normal tab is the local add entry. Instead of adding a label,
			// it opens the same text editor as a tap on the image.
			if (i == 0 && "0".equals(isActTag)) {
				name.setTextColor(getResources().getColor(R.color.white));
				search_icon.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.drawable.rectange_cicle_themecolor);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 添加话题跳转
						EditTextActivity.openTextEdit(AddPictureTag.this, "", 8, 8 * 1010);
					}
				});
			} else {
				// Captured per chip, so each listener adds its own topic.
				final TagItem model = list.get(i);
				name.setTextColor(getResources().getColor(R.color.text333));
				search_icon.setVisibility(View.GONE);
				view.setBackgroundResource(R.drawable.rectange_cicle_whitecolor);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						e.a(AddPictureTag.this, "add_picture_tag", "添加图片话题页添加话题");
						// 当前有图片时才添加
						if (gpuimage.getTag() != null) {
							// nextInt(offsetLeft) % (offsetLeft - mul + 1) + mul puts the offset
							// in [mul, offsetLeft]. With width 1080: offsetLeft 216 and mul 135,
							// nextInt gives 0..215, % 82 gives 0..81, and + 135 gives 135..216.
							// The same offset is used for x and y, so the label lands on a
							// diagonal.
							int cc = random.nextInt(offsetLeft) % (offsetLeft - mul + 1) + mul;
							emptyLabelView.updateLocation(
									(int) mImageView.getX() + cc,
									(int) mImageView.getY() + cc
									);
							String tagid = model.getTagid();
							String tagname = model.getTagname();
							String typetId = model.getTagType();
							// A chip with an empty name adds nothing. A missing id becomes "0",
							// which addLabel treats as a custom topic that is checked for
							// duplicates by name.
							if (StringUtils.isNotEmpty(tagname)) {
								TagItem serializableExtra = new TagItem(0, tagname, tagid);
								if (tagid != null) {
									serializableExtra.setTagid(tagid);
								} else {
									serializableExtra.setTagid("0");
								}

								serializableExtra.setTagType(typetId);
								serializableExtra.setImgid(gpuimage.getTag()
										.toString());
								addLabel(serializableExtra, Tagpager, index);
								index++;
							}
						}
					}
				});
			}
			// The same LayoutParams object is shared by every chip, with a 10 dp top and left
			// margin.
			lp.setMargins(10 * World.dp / 160, 10 * World.dp / 160, 0, 0);
			view.setLayoutParams(lp);
			name.setText(list.get(i).getTagname());
			// Row height is the measured chip plus its margin. Carrying on the example with a 90
			// px chip: 90 + 30 = 120, and total = (465 - 30) / 120 = 3 rows per page.
			int tvheight = ViewMeasurer.getInstance().measure(view).getHeight() + 10
					* World.dp / 160;
			int total = (maxHeight - 10 * World.dp / 160) / tvheight;
			int tvwidth = ViewMeasurer.getInstance().measure(view).getWidth() + 10
					* World.dp / 160;
			width2 += tvwidth;
			// When a chip would push the row past screen width, it starts a new row, and the
			// running width restarts at that chip's own width.
			if (width2 > World.width) {
				width2 = ViewMeasurer.getInstance().measure(view).getWidth() + 10
						* World.dp / 160;
				counter++;
			}
			// When rows spill past total, the chip opens a new page and row counting restarts at
			// 1. When pager goes past 5, the loop stops and the remaining topics are dropped.
			if (counter > total) {
				counter = 1;
				pager++;
				if (pager > 5) {
					break;
				}
				rel = new FlowLayout(this);
				rel.addView(view);
				imgList.add(rel);
			} else {
				rel.addView(view);
			}
		}
		// Dots are made after paging, so there is one dot per page.
		initDots();
		MyPagerAdapter adapter = new MyPagerAdapter(imgList, 2);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.ll_tag_close:
			HintMessage(this, "信息提示", "确定退出此次编辑?", 1);
			break;
		case R.id.ll_tag_next:
			// tagItemList is rebuilt from the current labels on every press, so labels deleted
			// since the last press are left out.
			if (tagItemList != null && tagItemList.size() > 0) {
				tagItemList.clear();
			}
			// Reads each image's labels with the key "img" + i, which works because the map at
			// position i has that id.
			for (int i = 0; i < mImgList.size(); i++) {
				HashMap<String, Object> map = mImgList.get(i);
				List<TagItem> tagItems = new ArrayList<TagItem>();
				for (LabelView tag : (ArrayList<LabelView>) map.get("img" + i)) {
					// A serialized copy is changed, not the label's own TagItem, so pressing next
					// again does not shift the stored points twice.
					TagItem info = copyTagItem(tag.getTagInfo());
					String direction = info.getDirection();
					double y = info.getY();
					double x = info.getX();
					// The stored point moves from the label's corner to its anchor: vertically to
					// the centre, and horizontally to the far edge for "left" labels. With
					// World.dp 480, "right" labels shift 30. A copy of the TagItem is changed.
					info.setY(y + tag.getHeight() / 2);
					if (direction.equals("left")) {
						info.setX(x + tag.getWidth());
					} else if (direction.equals("right")) {
						info.setX(x + 10*World.dp/160);
					}
					tagItems.add(info);
				}
				tagItemList.add(tagItems);
			}
			// The loop stops at the first image with at least one label. hasTag is therefore true
			// if any image has a label, and false if every list is empty.
			if (tagItemList != null && tagItemList.size() > 0) {
				// 判断有没有选择话题
				for (int i = 0; i < tagItemList.size(); i++) {
					if (tagItemList.get(i) != null && tagItemList.get(i).size()>0) {
						hasTag = true;
						if (hasTag) {
							break;
						}
					} else {
						hasTag = false;
					}
				}
			}
			// Paths and per-image tag lists go out in matching order, so list i belongs to path i.
			if (hasTag) {
				Intent intent = new Intent(AddPictureTag.this,PublishTagActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("imglist", imglist);
				bundle.putSerializable("tagItemList", tagItemList);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(),"请至少添加一个话题哦~", Toast.LENGTH_SHORT).show();
			}
			break;
		// Switches to the normal tab, restyles both tab headers and reloads topics with isAct=0.
		case R.id.nomal_tag:
			isActTag = "0";
			nomal_tag
					.setTextColor(getResources().getColor(R.color.themecolor));
			nomal_tag_line.setBackgroundColor(getResources().getColor(
					R.color.themecolor));
			act_tag.setTextColor(getResources().getColor(R.color.text999));
			act_tag_line.setBackgroundColor(getResources().getColor(
					R.color.textf0f0));
			if (World.isNetWorkConnect(this)) {
				new TagDataThread(handler, mDialog,
						(HotTagPath + "&isAct=0&auth=" + mAuth), 1).start();
			} else {
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络设置!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Switches to the activity tab and reloads with isAct=1. In the handler, the add entry is
		// not put first for this tab.
		case R.id.act_tag:
			isActTag = "1";
			nomal_tag.setTextColor(getResources().getColor(R.color.text999));
			nomal_tag_line.setBackgroundColor(getResources().getColor(
					R.color.textf0f0));
			act_tag.setTextColor(getResources().getColor(R.color.themecolor));
			act_tag_line.setBackgroundColor(getResources().getColor(
					R.color.themecolor));
			if (World.isNetWorkConnect(this)) {
				new TagDataThread(handler, mDialog,
						(HotTagPath + "&isAct=1&auth=" + mAuth), 1).start();
			} else {
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络设置!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Dismissing the hint stores "0", so the hint stays hidden on later visits.
		case R.id.rl_addtag_hint:
			if (rl_addtag_hint.isShown()) {
				SharedPreferences.Editor editor = World.sharedPreferences.edit();
				editor.putString("isTagHint", "0");
				editor.commit();
				rl_addtag_hint.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Click handler for one icon in the strip. The icon's own tag, imgN, chooses which labels are
	 * shown and becomes the preview's target id.
	 */
	class IconClickListener implements OnClickListener {
		String imagePath;

		public IconClickListener(String imagePath) {
			super();
			this.imagePath = imagePath;
		}

		@Override
		public void onClick(View v) {
			// Labels of the picked image are shown and labels on every other image are hidden,
			// before the preview changes.
			HideShowTag(v.getTag().toString());
			World.scrollimageloader.a(imagePath,
					gpuimage);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = v.getTag().toString();
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Builds a 60 dp square thumbnail with a 10 dp right margin. With World.dp 320 that is 120 px
	 * with a 20 px gap.
	 */
	@SuppressLint("NewApi")
	public ImageView iconImage(String imagePath, int i)
			throws FileNotFoundException {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				60 * World.dp / 160, 60 * World.dp / 160);
		ImageView itemIcon = new ImageView(this);
		itemIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The view id and the tag both carry the image's position. IconClickListener relies on the
		// tag.
		itemIcon.setId(i);
		itemIcon.setTag("img" + i);
		params.setMargins(0, 0, 10 * World.dp / 160, 0);
		itemIcon.setLayoutParams(params);
		itemIcon.setBackgroundColor(getResources().getColor(R.color.white));
		World.scrollimageloader.a(imagePath,
				itemIcon);
		itemIcon.setOnClickListener(new IconClickListener(imagePath));
		return itemIcon;
	}

	/**
	 * 添加标签到当前显示的图片
	 */
	private void addLabel(final TagItem serializableExtra, int pager, int labelIndex) {
		// Adds a TagItem as a new label on the image named by the preview's tag. Three checks can
		// refuse it with a dialog: a second activity topic (type "1") on any image, more than 8
		// labels on this image, or a duplicate on this image.
		emptyLabelView.setVisibility(View.INVISIBLE);
		String tagid = gpuimage.getTag().toString();
		// The activity-topic rule covers all images. If any label anywhere already has type "1",
		// another type "1" topic is refused.
		for (int i = 0; i < mImgList.size(); i++) {
			ArrayList<LabelView> tagList = (ArrayList<LabelView>) mImgList.get(
					i).get("img" + i);
			for (LabelView tagitem : tagList) {
				if (tagitem.getTagInfo().getTagType().equals("1")) {
					if (serializableExtra.getTagType().equals("1")) {
						mHintDialog.createUpdateDialog(this, "温馨提示",
								"只能添加一个活动话题");
						return;
					}
				}
			}
		}
		// Only the map whose id equals the preview's tag gets the label. If none matches, nothing
		// is added.
		for (int i = 0; i < mImgList.size(); i++) {
			if (mImgList.get(i).get("id").toString().equals(tagid)) {
				ArrayList<LabelView> mTAgList = (ArrayList<LabelView>) mImgList
						.get(i).get(tagid);

				if (mTAgList.size() >= 8) {
					mHintDialog.createUpdateDialog(this, "温馨提示",
							"您只能添加8个话题!");
					return;
				}

				// Custom topics (id "0") count as duplicates only when both id and name match.
				// Server topics count as duplicates when their ids alone match.
				if (mTAgList.size() > 0) {
					for (LabelView view : mTAgList) {
						if (serializableExtra.getTagid().equals("0")) {
							if (view.getTagInfo().getTagid()
									.equals(serializableExtra.getTagid())
									&& view.getTagInfo().getTagname()
											.equals(serializableExtra.getTagname())) {
								mHintDialog.createUpdateDialog(this, "温馨提示",
										"不能添加重复话题");
								return;
							}
						} else {
							if (view.getTagInfo().getTagid()
									.equals(serializableExtra.getTagid())) {
								mHintDialog.createUpdateDialog(this, "温馨提示",
										"不能添加重复话题");
								return;
							}
						}

					}
				}
				// The placeholder's left goes to LabelHelper as the first coordinate and its top
				// as the second. When the image has no labels and the placeholder is still at 0,0,
				// the label goes near the centre: with a 1080 px overlay, 530 and 540.
				int top = emptyLabelView.getLeft();
				int lef = emptyLabelView.getTop();
				if (mTAgList.size() == 0 && top == 0 && lef == 0) {
					top = mImageView.getWidth() / 2 - 10;
					lef = mImageView.getWidth() / 2;
				}
				LabelView label = new LabelView(this);
				label.init(serializableExtra);
				// The label keeps its image id as its view tag, which the delete dialog uses to
				// find its list.
				label.setTag(tagid);
				// A failure while attaching the view is only logged. The label is still added to
				// the image's list below.
				try {
					LabelHelper.addLabelView(mImageView,
							drawArea, label, top, lef, labelIndex);
				} catch (Exception e) {
					com.garviria.utils.LogUtils.log("e", e.toString());
				}
				((ArrayList<LabelView>) mImgList.get(i).get(tagid)).add(label);
				return;
			}
		}
	}

	// 获取框中标签
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 8 * 1010 is the request code used for every text-editor launch. The returned topic is
		// added to the current preview image, with a missing id replaced by "0".
		if (8 * 1010 == requestCode && data != null) {
			TagItem serializableExtra = (TagItem) data
					.getSerializableExtra("tagItem");
			if (serializableExtra != null) {
				if (serializableExtra.getTagid() == null) {
					serializableExtra.setTagid("0");
				}
				serializableExtra.setImgid(gpuimage.getTag().toString());
				addLabel(serializableExtra, Tagpager, index);
				index++;
			}
		} else if (resultCode == 201 && data != null) {
			// Result code 201 carries the extra images picked from the add button, which
			// initNewImg appends.
			Bundle bundle = data.getExtras();
			initNewImg(bundle.getStringArrayList("newimglist"));
		} else if (resultCode == 202 && ApiConfig.cameraPhotoTaken == 1) {
			// Result code 202 counts only if the camera flag is set. The flag is reset after the
			// photo is appended, so one photo is added once.
			ArrayList<String> localImglist = new ArrayList<String>();
			localImglist.add(ApiConfig.cameraPhotoPath);
			initNewImg(localImglist);
			ApiConfig.cameraPhotoTaken = 0;
		}
	}

	/**
	 * 显示提示对话框，type 为 1 时确认后退出编辑
	 */
	private void HintMessage(Context context, String title, String name,
			final int type) {
		// Builds a two-button confirm dialog. Cancel only closes it. With type 1, confirm clears
		// and drops imglist and calls World's ExitTag before closing.
		View typeView = LayoutInflater.from(context).inflate(
				R.layout.type_set_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(typeView);
		// The dialog is shown before its texts and listeners are set. It is not shown once the
		// activity is finishing.
		if (dialog != null && !isFinishing()) {
			dialog.show();
		}
		TextView newtype_title = (TextView) typeView
				.findViewById(R.id.newtype_title);
		TextView newtype_name = (TextView) typeView
				.findViewById(R.id.newtype_name);
		newtype_title.setText(title);
		newtype_name.setText(name);
		RelativeLayout newtype_cancle = (RelativeLayout) typeView
				.findViewById(R.id.newtype_cancle);
		RelativeLayout newtype_ok = (RelativeLayout) typeView
				.findViewById(R.id.newtype_ok);
		newtype_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1) {
					imglist.clear();
					// imglist is null after this, so no other method here should run on this
					// activity after the exit path.
					imglist = null;
					World.getInstance().ExitTag();
				}
				if (dialog != null && !isFinishing()) {
					dialog.cancel();
					dialog.dismiss();
				}
			}
		});
		newtype_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && !isFinishing()) {
					dialog.cancel();
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 长按编辑标签弹出的对话框
	 */
	private void HintTagEdit(Context context, String title, String name,
			final LabelView label) {
		View typeView = LayoutInflater.from(context).inflate(
				R.layout.type_set_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(typeView);
		if (dialog != null && !isFinishing()) {
			dialog.show();
		}
		TextView newtype_title = (TextView) typeView
				.findViewById(R.id.newtype_title);
		TextView newtype_name = (TextView) typeView
				.findViewById(R.id.newtype_name);
		newtype_title.setText(title);
		newtype_name.setText(name);
		RelativeLayout newtype_cancle = (RelativeLayout) typeView
				.findViewById(R.id.newtype_cancle);
		RelativeLayout newtype_ok = (RelativeLayout) typeView
				.findViewById(R.id.newtype_ok);
		// Confirm first removes the label's view from the overlay. It then deletes the label from
		// its image's list, matching that image by the label's tag and the entry by reference, not
		// by equals.
		newtype_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				    // 先移除标签视图
					LabelHelper.removeLabelView(mImageView,
							drawArea, label);

                // 从对应图片的标签列表中删除该标签
					for (int i = 0; i < mImgList.size(); i++) {
						if (label.getTag().toString()
								.equals(mImgList.get(i).get("id").toString())) {
							ArrayList<LabelView> tagList = (ArrayList<LabelView>) mImgList.get(i).get(label.getTag().toString());
							for (int j = 0; j < tagList.size(); j++) {
								if (tagList.get(j) == label) {
									((ArrayList<LabelView>) mImgList.get(i).get(label.getTag().toString())).remove(j);
									break;
								}
							}
						}
					}
				if (dialog != null && !isFinishing()) {
					dialog.cancel();
					dialog.dismiss();
				}
			}
		});
		newtype_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && !isFinishing()) {
					dialog.cancel();
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Deep-copies a TagItem by writing it to a byte array and reading it back with Java
	 * serialization. If anything throws, the original is returned, and the next handler then
	 * changes the label's own TagItem.
	 */
	private TagItem copyTagItem(TagItem item) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(item);
			out.close();
			return (TagItem) new ObjectInputStream(new ByteArrayInputStream(
					bos.toByteArray())).readObject();
		} catch (Exception ex) {
			return item;
		}
	}

	/**
	 * Shows the labels of the image whose id equals imgid and sets labels on every other image to
	 * GONE. Other maps are reached with the key "img" + i.
	 */
	private void HideShowTag(String imgid) {
		for (int i = 0; i < mImgList.size(); i++) {
			if (imgid.equals(mImgList.get(i).get("id").toString())) {
				ArrayList<Object> tagList = (ArrayList<Object>) mImgList.get(i).get(imgid);
				for (int j = 0; j < tagList.size(); j++) {
					((LabelView) tagList.get(j)).setVisibility(View.VISIBLE);
				}
			} else {
				ArrayList<Object> tagList = (ArrayList<Object>) mImgList.get(i).get("img" + i);
				for (int j = 0; j < tagList.size(); j++) {
					((LabelView) tagList.get(j)).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the exit dialog and returns true, so the key never closes the screen
		// directly. Other keys go to the default handling.
		boolean isExit = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HintMessage(this, "信息提示", "确定退出此次编辑?", 1);
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	/**
	 * Appends images returned by the picker or the camera, then rebuilds the whole icon strip and
	 * shows the first image again.
	 */
	private void initNewImg(ArrayList<String> localImglist) {
		ll_tag_icon.removeAllViews();
		newimglist.clear();
		// New ids continue from the current count. With two images already present, two new paths
		// become img2 and img3. Unlike initData, these maps get no "tagItemN" entry.
		newimglist = localImglist;
		if (newimglist != null && newimglist.size() > 0) {
			int num = 0;
			for (int i = 0; i < newimglist.size(); i++) {
				if (mImgList != null && mImgList.size() > 0) {
					num = mImgList.size();
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", "img" + num);
				map.put("img" + num, new ArrayList<LabelView>());
				mImgList.add(map);
			}
		}
		imglist.addAll(newimglist);
		if (!(imglist != null && imglist.size() > 0)) {
			return;
		}
		// Labels of img0 are shown and all others hidden, because the preview goes back to the
		// first image.
		HideShowTag(mImgList.get(0).get("id").toString());
		World.scrollimageloader.a(imglist.get(0),
				gpuimage);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = mImgList.get(0).get("id");
				handler.sendMessage(msg);
			}
		}).start();
		// All icons are rebuilt with index i, so their tags keep matching the map ids.
		for (int i = 0; i < imglist.size(); i++) {
			try {
				ll_tag_icon.addView(iconImage(imglist.get(i), i));
			} catch (Exception e) {

			}
		}
		// The add button is offered again only while fewer than 8 images are loaded.
		if (imglist.size() < 8) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ll_tag_head.getMeasuredHeight() - 10,
					ll_tag_head.getMeasuredHeight() - 10);
			ImageView addImage = new ImageView(this);
			addImage.setLayoutParams(params);
			addImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addImage.setImageDrawable(getResources().getDrawable(
					R.drawable.add_img));
			ll_tag_icon.addView(addImage);
			addImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ApiConfig.publishPostType == 1) {
						e.a(AddPictureTag.this,
								"picture_word_photo", "图文贴上传图片");
					} else if (ApiConfig.publishPostType == 2) {
						e.a(AddPictureTag.this, "identify_photo",
								"鉴定贴上传图片");
					}
					Intent intent = new Intent(AddPictureTag.this,
							ChoiceGoodImgAgainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("environment", imglist);
					intent.putExtras(bundle);
					startActivityForResult(intent, 201);
				}
			});
		}
	}

	/**
	 * Uploads the video at path. Nothing happens if the path is null or the file does not exist.
	 * On success, the returned URL goes into ApiConfig.uploadedVideoUrl and getVideoCapture then
	 * sets up the picture. On failure, a toast is shown and the activity finishes.
	 */
	private void OnUploadVideo(final String path) {
		if (path != null) {
			isupload = true;
			com.garviria.utils.LogUtils.log("path", path);
			final File file = new File(path);
			if (file != null && file.exists()) {

				com.garviria.utils.LogUtils
						.log("isFileExists", file.exists() + "");

				if (mDialog != null && !AddPictureTag.this.isFinishing()) {
					mDialog.show();
				}

				// The remote path is "/video/" plus the local file name.
				VideoUploadTask uploadTask = new VideoUploadTask("example-bucket",
						file.getAbsolutePath(), ("/video/" + file.getName()),
						null, null, new IUploadTaskListener() {
							@Override
							public void onUploadSucceed(FileInfo result) {
								hideProgress();

								isupload = false;
								// 视频上传成功后返回视频Url地址
								if (result != null) {
									ApiConfig.uploadedVideoUrl = result.url;
								}
								getVideoCapture(path);
							}

							@Override
							public void onUploadStateChange(ITask.TaskState state) {
							}

							@Override
							public void onUploadProgress(long totalSize,
									long uploadedSize) {
								// From the first progress callback on, the general dialog is
								// closed and the percentage dialog takes over.
								if (mDialog != null
										&& !AddPictureTag.this.isFinishing()) {
									mDialog.cancel();
									mDialog.dismiss();
								}
								// Percent is uploaded * 100 / total, cut to a whole number. For
								// example, 500000 of 2000000 bytes gives 50000000 / 2000000.0 =
								// 25, shown as "上传中，进度:25%".
								long percent = (long) (100L * uploadedSize / (totalSize * 1.0f));
								showProgress("", "上传中，进度:" + percent + "%");
							}

							@Override
							public void onUploadFailed(int errorCode,
									String errorMsg) {
								com.garviria.utils.LogUtils.log("vvvvv",
										errorCode + "|" + errorMsg);
								hideProgress();
								isupload = false;
								Toast.makeText(AddPictureTag.this, "上传视频失败",
										Toast.LENGTH_SHORT).show();
								finish();
							}
						});

				// Signs the task with ApiConfig.apiSign before handing it to the shared video
				// manager.
				if (uploadTask != null) {
					uploadTask.setAuth(ApiConfig.apiSign); // 上传签名
					World.getVideoMgrInstance().upload(uploadTask);
				}
			}
		}
	}

	/**
	 * Shows a "generating thumbnail" dialog, runs a background step that returns true at once, and
	 * then on the main thread makes mPicturePath the single image img0.
	 */
	private void getVideoCapture(final String path) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress("", "正在生成缩略图");
			}

			@Override
			protected Boolean doInBackground(final Void... params) {
				return captureInBackground(params);
			}

			protected Boolean captureInBackground(Void... none) {
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onCaptureFinished(result);
			}

			protected void onCaptureFinished(Boolean result) {
				// onCaptureFinished is called from onPostExecute, so this super call still runs on
				// the main thread after the background step.
				super.onPostExecute(result);
				hideProgress();
				// Builds the only image entry for the video flow. The tag is set directly to
				// "img0" so addLabel can find that map straight away.
				if (mPicturePath != null) {
					com.garviria.utils.LogUtils.log("mPicturePath", mPicturePath);
					   World.scrollimageloader.a(mPicturePath,gpuimage);

					gpuimage.setTag("img0");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", "img0");
					map.put("img0", new ArrayList<LabelView>());
					mImgList.add(map);
					imglist.add(mPicturePath);
					// A preset topic from the intent becomes the first label on the picture.
					if (tagItem1 != null) {
						tagItem1.setImgid("img0");
						gpuimage.setTag("img0");
						addLabel(tagItem1, 0, index);
						index++;
					}
				}
			}
		}.execute();
	}

	/**
	 * Uses theme -1, which makes the themed branch below fall back to the default constructor.
	 */
	private ProgressDialog showProgress(String title, String msg) {
		return showProgress(title, msg, -1);
	}

	private ProgressDialog showProgress(String title, String msg, int theme) {
		// One ProgressDialog is made lazily and reused. Later calls only change its title and
		// message, until hideProgress drops it.
		if (mProgressDialog == null) {
			if (theme > 0) {
				mProgressDialog = new ProgressDialog(this, theme);
			} else {
				mProgressDialog = new ProgressDialog(this);
			}
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setIndeterminate(true);
		}
		// An empty title leaves any earlier title in place.
		if (!StringUtils.isEmpty(title)) {
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setMessage(msg);
		if (mProgressDialog != null && !AddPictureTag.this.isFinishing()) {
			mProgressDialog.show();
		}
		return mProgressDialog;
	}

	/**
	 * Dismisses the dialog and clears the field, so the next showProgress builds a fresh one.
	 * Nothing happens once the activity is finishing.
	 */
	public void hideProgress() {
		if (mProgressDialog != null && !AddPictureTag.this.isFinishing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Closes the progress dialog when the screen is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// 关闭进度弹出框
		hideProgress();
	}

	/**
	 * Closes the shared video upload manager before the base teardown.
	 */
	@Override
	protected void onDestroy() {
		World.getVideoMgrInstance().close();
		super.onDestroy();
	}

	/**
	 * Keeps the page dots in step with the topic pager.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			com.garviria.utils.LogUtils.log("pos", position + "");
			setCurrentDot(position);
		}
	}

	/**
	 * 初始化圆点
	 */
	private void initDots() {
		// Makes one dot per topic page, clearing old dots first, and marks the first page's dot as
		// current.
		if (imgList.size() > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					5 * World.dp / 160, 5 * World.dp / 160);
			if (ll_dots.getChildCount() > 0) {
				ll_dots.removeAllViews();
			}
			for (int i = 0; i < imgList.size(); i++) {
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(params);
				iv.setBackgroundResource(R.drawable.cicle_whitecolor);
				if (i == 0) {
					params.setMargins(0, 0, 0, 0);
				} else {
					params.setMargins(3 * World.dp / 160, 0, 0, 0);
				}
				iv.setLayoutParams(params);
				ll_dots.addView(iv);
			}
			ll_dots.getChildAt(0).setBackgroundResource(
					R.drawable.cicle_themecolor);
		}
	}

	/**
	 * Resets every dot to the plain drawable and then highlights the dot for the selected page.
	 * position has to be below the dot count.
	 */
	private void setCurrentDot(int position) {
		for (int i = 0; i < imgList.size(); i++) {
			ll_dots.getChildAt(i).setBackgroundResource(
					R.drawable.cicle_whitecolor);
		}

		ll_dots.getChildAt(position).setBackgroundResource(
				R.drawable.cicle_themecolor);
	}

	/* 事先定义一个view */
	private TextView initTextViewTag(Context context) {
		// -2 is WRAP_CONTENT for both sides. The margins and padding are fixed pixel values,
		// unlike the dp-scaled sizes elsewhere in this class.
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(-2, -2);
		TextView textview = new TextView(context);
		lp.setMargins(20, 20, 0, 0);
		textview.setLayoutParams(lp);
		textview.setPadding(30, 15, 30, 15);
		textview.setTop(20);
		return textview;
	}

	/**
	 * Sets the page name for post types 1, 2 and 4 before calling super. Any other type leaves the
	 * earlier value in place.
	 */
	@Override
	public void onResume() {
		if (ApiConfig.publishPostType == 1) {
			mFragementPageName = "添加图文贴页面";
		} else if (ApiConfig.publishPostType == 2) {
			mFragementPageName = "添加鉴定贴页面";
		} else if (ApiConfig.publishPostType == 4) {
			mFragementPageName = "添加视频贴页面";
		}
		super.onResume();
	}

	/**
	 * Sets the same page names as onResume, before the base pause runs.
	 */
	@Override
	public void onPause() {
		if (ApiConfig.publishPostType == 1) {
			mFragementPageName = "添加图文贴页面";
		} else if (ApiConfig.publishPostType == 2) {
			mFragementPageName = "添加鉴定贴页面";
		} else if (ApiConfig.publishPostType == 4) {
			mFragementPageName = "添加视频贴页面";
		}
		super.onPause();
	}

}
