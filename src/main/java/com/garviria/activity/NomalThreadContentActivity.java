/*
 * Shows one forum thread's detail screen: the main post with its images or video, likes, rewards
 * and tags, a paged list of replies, and a reply box. ThreadContentLoader fetches the detail and
 * PostListLoader fetches more reply pages, and both pass parsed results to the shared handler as
 * message codes. The handler renders the detail through setHandlerData or appends extra replies to
 * threadpostarr. Like, follow, share, chat and the more-actions sheet change the shown state at
 * once and then send a request. Broadcasts from other screens set RefreshType and isReresh, and
 * onPartRefresh acts on them either at once through message 3 or on the next onResume.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.adapter.PostAdapter;
import com.garviria.adapter.ThreadDetailRewardAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.chat.ChattingOperationCustomSample;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.imageloader.imageloader.mImageLoader;
import com.garviria.lable.view.FlowLayout;
import com.garviria.lable.view.LabelView;
import com.garviria.modle.TagItem;
import com.garviria.myphotoview.images.ImagePagerActivity;
import com.garviria.net.ActionTask;
import com.garviria.net.TextFetchThread;
import com.garviria.utils.AnimationHelper;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.ClipboardDialog;
import com.garviria.utils.ConfirmDialog;
import com.garviria.utils.ImgCallBack;
import com.garviria.utils.InputMethodLayout;
import com.garviria.utils.LogUtils;
import com.garviria.utils.Listview;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.RedBagManager;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.yixia.camera.ui.widget.VideoView;
import com.yixia.camera.ui.widget.VideoView.OnPlayStateListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements every listener itself, so one onClick switch on view id serves all
 * clickable views, and this one instance also receives the video, scroll and pager callbacks.
 */
public class NomalThreadContentActivity extends BaseActivity implements
		OnCompletionListener, OnPreparedListener, OnPageChangeListener,
		OnClickListener, OnLongClickListener, OnScrollListener,
		OnPlayStateListener {
	/**
	 * Chooses where the reply list lands after the next detail load. 1 selects list position 1,
	 * the first row below the header, and 2 selects position 0; setHandlerData resets it to 0
	 * after either. Because it is static, every instance of this screen shares it, and initData
	 * seeds it from the "jump" extra.
	 */
	private static int JUMPTOPOST = 0;
	private PtrClassicFrameLayout ptrLayout;
	private LinearLayout zm_goback;
	private LinearLayout zm_gocenter;
	private RelativeLayout rl_tiezi_ditail_head;
	private Listview listview_gold;
	private Listview listview_dibs;
	private Listview listview_cards;

	private LinearLayout ll_tags_parent;
	private LinearLayout ll_tags;

	private LinearLayout ll_reward_head_parent;
	private LinearLayout ll_reward_head;
	private LinearLayout ll_thread_detail_reward;
	private TextView tv_reward_head;
	private TextView tv_user_uname;
	private CircleImageView iv_user_avatar;

	/**
	 * Base detail URL. initData appends the auth token and thread id once, and pull-to-refresh,
	 * posting and onPartRefresh reuse the completed string.
	 */
	private String ContentPath = UserStatusManager.apiUrl
			+ "&mod=Thread&act=detail&since_time=0";
	/**
	 * Base URL for more reply pages. initData completes it with auth and tid, and
	 * onScrollStateChanged adds the page number and since_time to each request.
	 */
	private String PostPath = UserStatusManager.apiUrl
			+ "&mod=Thread&act=morePost";
	private String clickRedBagPath = UserStatusManager.apiUrl
			+ "&mod=Common&act=clickLuckybag";
	private LinearLayout ll_footer;
	/**
	 * The reply page last requested. Every full reload resets it to 1 and it is incremented before
	 * each PostListLoader. It is also the divisor in the check that decides whether another page
	 * exists.
	 */
	private int page = 1;

	private TextView zm_tv_zan;
	private TextView zm_tv_zantext;
	private TextView zm_tv_share;
	private LinearLayout zm_ll_zan;
	private LinearLayout zm_chat;
	private LinearLayout jg_ll_reply;
	private LinearLayout jg_ll_share;
	private LinearLayout jg_ll_more;
	private InputMethodLayout jg_rl_parent;

	/**
	 * handleReceiver sets this for any broadcast and onPartRefresh clears it, so one broadcast
	 * causes at most one refresh.
	 */
	private boolean isReresh;
	private LinearLayout ll_honor_icon;
	private ProgressBar progressBar;
	private ListView lv_post;
	private TextView tv_thread_uname;
	private ImageView iv_thread_avatar;
	private TextView tv_thread_fans;
	private TextView tv_thread_nice;
	private TextView tv_thread_dateline;
	private TextView tv_thread_message;
	private TextView thread_follow;

	private TextView jg_zan_count;
	private EditText et_post_msg;
	private TextView tv_send_post;

	private FlowLayout tag_flowLayout;

	private Dialog dialog;
	private PostAdapter adapter;
	private HashMap<String, Object> threadcontent;
	private LinearLayout vp_thread_attachs;

	/**
	 * Header view holding the main post. It is added to lv_post before the footer, so it is list
	 * position 0 and replies start at position 1.
	 */
	private View v;
	// 主贴的视频播放的controller
	private VideoView mVideoView;
	// 播放按钮
	private ImageView mRecordPlay;
	// 主贴视频的截图
	private SimpleDraweeView mRecordThemeImage;

	private View footer_view;
	private View popshare;
	private String auth;
	/**
	 * Number of replies loaded. Each detail load sets it from post_arr, and handler case 2 adds
	 * the size of each extra page.
	 */
	private int post_count = 0;
	private String thread_type = "";
	/**
	 * Thread type from the latest detail response; "4" switches setHandlerData to the video
	 * layout. It holds "1" until the first load replaces it.
	 */
	private String type = "1";

	// 用于图片的浏览
	private ArrayList<String> attach_large_arr;
	private List<HashMap<String, Object>> attach_arr;

	private ArrayList<ImageView> iv_attach_large_arr;
	private List<HashMap<String, Object>> threadpostarr = new ArrayList<HashMap<String, Object>>();
	/**
	 * Reply target. When both are empty, the reply goes to the thread itself. onItemClick fills
	 * them from a reply map. A successful post, the keyboard closing on an empty box, or onDestroy
	 * clears them.
	 */
	private String pidString = "";
	private String uid = "";
	/**
	 * Counts presses of the play button; only the first press, while count is still 1, shows the
	 * progress bar.
	 */
	private int count = 1;
	/**
	 * Replies removed locally by delete broadcasts. The paging check adds them back to the list
	 * size, so a deletion does not make a full page look short.
	 */
	private int mDeleteCount = 0;
	/**
	 * onPause sets this when it pauses a playing video, so onResume can start playback again.
	 */
	private boolean mNeedResume = false;
	/**
	 * Static reference to the most recently initialised screen, assigned in initData.
	 */
	public static NomalThreadContentActivity instance;
	private LinearLayout thread_nice_container_layout;
	private LinearLayout thread_nice_layout;

	// 用来判断刷新操作页面的数据Tid
	private String refresh_tid = "";
	/**
	 * Selects what onPartRefresh does. 1 and 2 reload the detail with different scroll targets, 3
	 * closes the screen when this thread was deleted, 4 removes a reply, and 5 reloads after
	 * login.
	 */
	private int RefreshType = 0;
	/**
	 * Cursor sent with each reply page request. A non-empty since_time from a detail response
	 * replaces it, and so does the since_time of the first item of each extra page.
	 */
	private String since_time = "0";
	/**
	 * Trimmed text of the main post from the last detail load; onLongClick copies it and skips the
	 * dialog while it is empty.
	 */
	private String message = "";

	/**
	 * Extra data passed to PostAdapter: the postPerm map and the isTagManager value from the
	 * detail response.
	 */
	private Map<String, Object> AdapterDataMap;
	/**
	 * Entries for the more-actions sheet, rebuilt each time the more button is pressed.
	 */
	private List<String> functionList;
	private Map<String, Object> mManagerMap;
	private ConfirmDialog hintDialog;
	/**
	 * Time of the last accepted like press. Presses within 1000 ms of it are ignored.
	 */
	private long mExitTime = 0;
	private String tid;
	/**
	 * One wrap-content LayoutParams object, reused for every video tag label added to
	 * tag_flowLayout.
	 */
	private FlowLayout.LayoutParams params;

	/**
	 * Inflates the main layout plus a header view (v) and a footer for the reply list, then looks
	 * up each view the later methods use. Views of the main post come from v; the title bar and
	 * input bar come from the activity layout. The soft input mode keeps the keyboard hidden on
	 * entry and resizes the window when it opens.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.common_tiezi_detail);
		v = getLayoutInflater().inflate(R.layout.tiezi_detail_comment, null);
		footer_view = getLayoutInflater().inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footer_view.findViewById(R.id.ll_footer);
		popshare = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog = UserStatusManager.createLoadingDialog(NomalThreadContentActivity.this, "正在加载中......");
		lv_post = (ListView) findViewById(R.id.post_arr);
		// Header and footer are added here, before any adapter is set, so position 0 is the main
		// post and the footer follows the last reply.
		lv_post.addHeaderView(v);
		lv_post.addFooterView(footer_view);
		tv_user_uname = (TextView) findViewById(R.id.user_uname);
		iv_user_avatar = (CircleImageView) findViewById(R.id.user_avatar);
		thread_nice_container_layout = (LinearLayout) v.findViewById(R.id.ll_good_parent);
		thread_nice_layout = (LinearLayout) v.findViewById(R.id.ll_Horizontal_img);
		tv_thread_nice = (TextView) v.findViewById(R.id.thread_nice);
		tv_thread_uname = (TextView) v.findViewById(R.id.thread_uname);
		iv_thread_avatar = (ImageView) v.findViewById(R.id.thread_uavatar);
		tv_thread_fans = (TextView) v.findViewById(R.id.thread_fans);
		tv_thread_dateline = (TextView) v.findViewById(R.id.thread_dateline);
		tv_thread_message = (TextView) v.findViewById(R.id.thread_message);
		tag_flowLayout = (FlowLayout) v.findViewById(R.id.tag_flowLayout);
		et_post_msg = (EditText) findViewById(R.id.zm_et_msg);
		tv_send_post = (TextView) findViewById(R.id.zm_send_post);
		vp_thread_attachs = (LinearLayout) v.findViewById(R.id.thread_attachs);
		zm_ll_zan = (LinearLayout) v.findViewById(R.id.zm_ll_zan);
		zm_tv_zantext = (TextView) v.findViewById(R.id.zm_tv_zantext);
		zm_tv_zan = (TextView) v.findViewById(R.id.zm_tv_zan);
		thread_follow = (TextView) v.findViewById(R.id.thread_follow);
		zm_goback = (LinearLayout) findViewById(R.id.ll_back);
		zm_gocenter = (LinearLayout) findViewById(R.id.zm_gocenter);
		zm_chat = (LinearLayout) findViewById(R.id.zm_chat);
		jg_ll_share = (LinearLayout) findViewById(R.id.jg_ll_share);
		jg_ll_more = (LinearLayout) findViewById(R.id.jg_ll_more);
		jg_rl_parent = (InputMethodLayout) findViewById(R.id.jg_rl_parent);
		jg_zan_count = (TextView) v.findViewById(R.id.jg_zan_count);
		jg_ll_reply = (LinearLayout) v.findViewById(R.id.jg_ll_reply);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		rl_tiezi_ditail_head = (RelativeLayout) findViewById(R.id.rl_tiezi_ditail_head);
		listview_gold = (Listview) v.findViewById(R.id.listview_gold);
		listview_dibs = (Listview) v.findViewById(R.id.listview_dibs);
		listview_cards = (Listview) v.findViewById(R.id.listview_cards);
		ll_tags_parent = (LinearLayout) v.findViewById(R.id.ll_tags_parent);
		ll_tags = (LinearLayout) v.findViewById(R.id.ll_tags);
		ll_reward_head_parent = (LinearLayout) v.findViewById(R.id.ll_reward_head_parent);
		ll_reward_head = (LinearLayout) v.findViewById(R.id.ll_reward_head);
		tv_reward_head = (TextView) v.findViewById(R.id.tv_reward_head);
		ll_honor_icon = (LinearLayout) v.findViewById(R.id.ll_honor_icon);

	}

	/**
	 * Depends on the views found in initView. It reads the intent extras and completes ContentPath
	 * and PostPath with the saved auth token and the tid extra. It then starts the first detail
	 * load with the loading dialog. If a reply map was passed in, it selects that reply as the
	 * target and opens the keyboard one second later.
	 */
	@Override
	protected void initData() {
		instance = this;
		functionList = new ArrayList<>();
		AdapterDataMap = new HashMap<>();
		mManagerMap = new HashMap<>();
		// handleReceiver maps each action listed here to a RefreshType.
		registerReceiver(new String[]{"ThreadDatailReward", "ThreadDatailReplyReward", "ThreadDatailDelete", "PostSelfDelete", "PostDelete", "LoginSuccess"
				, "ThreadLock", "ThreadLock", "ThreadTop", "ThreadBottom"});
		initvideo();
		initInputMethod();
		int jumpkey = getIntent().getIntExtra("jump", 0);
		tid = getIntent().getStringExtra("tid");
		thread_type = getIntent().getStringExtra("thread_type");
		auth = World.sharedPreferences.getString("auth", "");
		// The auth token and tid are appended here once, and every later reload reuses the
		// completed string.
		ContentPath = ContentPath + "&auth=" + auth + "&tid=" + tid;
		PostPath = PostPath + "&auth=" + auth + "&tid=" + tid;
		JUMPTOPOST = jumpkey;
		// Shared confirm dialog with empty callbacks, used for the ban and chat-limit notices.
		hintDialog = new ConfirmDialog() {
			@Override
			protected void onConfirm() {

			}

			@Override
			protected void onCancel() {


			}
		};
		params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
				FlowLayout.LayoutParams.WRAP_CONTENT);
		// Without a connection only a toast appears, and nothing loads until the user pulls to
		// refresh.
		if (World.isNetWorkConnect(NomalThreadContentActivity.this)) {
			new ThreadContentLoader(dialog, handler, ContentPath).start();
		} else {
			Toast.makeText(NomalThreadContentActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		// 准许REPLY回复
		mReplyMap = (HashMap<String, Object>) getIntent().getSerializableExtra("map");
		// A reply map passed in by the caller opens the screen already replying to that reply.
		if (mReplyMap != null) {
			// 进到详情页后自动弹出输入键盘
			onItemClick(mReplyMap);
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager =
							(InputMethodManager) et_post_msg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et_post_msg, 0);
				}
			}, 1000);
		}
	}

	/**
	 * Makes this activity the click handler of each clickable view so onClick can dispatch on id.
	 * It also sets the long-press copy on the post text and the scroll listener used for paging,
	 * then sets up pull-to-refresh.
	 */
	@Override
	protected void initListener() {
		lv_post.setOnScrollListener(this);
		tv_send_post.setOnClickListener(this);
		zm_ll_zan.setOnClickListener(this);
		thread_follow.setOnClickListener(this);
		zm_goback.setOnClickListener(this);
		zm_gocenter.setOnClickListener(this);
		zm_chat.setOnClickListener(this);
		jg_ll_share.setOnClickListener(this);
		rl_tiezi_ditail_head.setOnClickListener(this);
		jg_ll_more.setOnClickListener(this);
		tv_thread_message.setOnLongClickListener(this);
		thread_nice_container_layout.setOnClickListener(this);
		ll_reward_head_parent.setOnClickListener(this);
		initPtrLayout();
	}

	/**
	 * Pull-down is allowed only while the content cannot scroll further up. Starting a refresh
	 * pauses a playing video, resets page to 1 and reloads the detail without the loading dialog.
	 */
	private void initPtrLayout() {
		ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.staggered_ptr_frame);
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
											 View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
						header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				//视频播放控制
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				}
				if (World.isNetWorkConnect(NomalThreadContentActivity.this)) {
					page = 1;
					new ThreadContentLoader(null, handler, ContentPath).start();
				} else {
					// Offline, the pull header closes at once, because no load will reach the
					// refreshComplete call in handler case 1.
					ptrLayout.refreshComplete();
				}
			}
		});
	}

	/**
	 * Receives the loader results. Code 0 carries a server message to toast, 1 the parsed detail
	 * map, 2 a list of extra replies, and 3 a request to run onPartRefresh. Other codes, such as
	 * 99, reach only super.handleMessage.
	 */
	private Handler handler = new UserInfoHandler(this) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if (!isFinishing()) {
						if (dialog != null) {
							dialog.dismiss();
							dialog.cancel();
						}
					}
					// A status-0 detail response also disables the send button.
					tv_send_post.setEnabled(false);
					Toast.makeText(NomalThreadContentActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
							.show();
					break;

				case 1:
					if (!isFinishing()) {
						if (dialog != null) {
							dialog.dismiss();
							dialog.cancel();
						}
					}
					// Closes a pending pull-to-refresh; the first load and reloads after posting
					// pass through here too.
					ptrLayout.refreshComplete();
					threadcontent = (HashMap<String, Object>) msg.obj;
					if (threadcontent != null) {
						// The previous since_time is kept when the response carries an empty one.
						String since_time_s = threadcontent.get("since_time").toString().trim();
						if (since_time_s != null && !since_time_s.equals("")) {
							since_time = since_time_s;
						}
						setHandlerData();
					}
					break;

				case 2:
					List<HashMap<String, Object>> morePostLists = (List<HashMap<String, Object>>) msg.obj;
					if (morePostLists != null && morePostLists.size() > 0) {
						threadpostarr.addAll(morePostLists);
						// A page of exactly 10 means more may follow, so the footer stays
						// INVISIBLE and keeps its space. Fewer replies mean the end, and GONE
						// removes the footer.
						if (morePostLists.size() == 10) {
							ll_footer.setVisibility(View.INVISIBLE);
						} else {
							ll_footer.setVisibility(View.GONE);
						}
						HashMap<String, Object> map = morePostLists.get(0);
						if (map != null) {
							// The next page request uses the since_time of the first item in this
							// page.
							since_time = map.get("since_time").toString().trim();
						}
						post_count = post_count + morePostLists.size();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

					} else {
						ll_footer.setVisibility(View.GONE);
					}
					break;
				case 3:
					onPartRefresh();
					break;
			}
		}

		;
	};

	/**
	 * Sets a loaded bitmap onto the view it was requested for.
	 */
	ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView view, Bitmap bitmap) {
			view.setImageBitmap(bitmap);
		}
	};

	// 读取返回数据并且填充指定数据在界面上面
	public class ThreadContentLoader extends TextFetchThread {
		private Dialog dialog;

		public ThreadContentLoader(Dialog dialog, Handler handler, String path) {
			super(handler, path);
			this.dialog = dialog;
			if (dialog != null && !isFinishing()) {
				this.dialog.show();
			}
		}

		@Override
		public void onResponse(String response) {
			LogUtils.log("ThreadContentThreadData", response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("status");
				if (status == 1) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = ResponseParser.getInstance().parseDetail(response);
					getHandler().sendMessage(msg);
					Message managerMsg = Message.obtain();
					managerMsg.what = 99;
					managerMsg.obj = PublicMethodUtil.getInstance().parseHomeInfo(jsonObject);
					getHandler().sendMessage(managerMsg);
				} else if (status == 0) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = ResponseParser.getInstance().extractMessage(response);
					getHandler().sendMessage(msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// 读取返回数据并且填充指定数据在界面上面()
	public class PostListLoader extends TextFetchThread {

		public PostListLoader(Handler handler, String path) {
			super(handler, path);
		}

		/**
		 * Sends code 2 whatever parseSincePosts returns, so handler case 2 can hide the footer
		 * when a page is empty or missing.
		 */
		@Override
		public void onResponse(String response) {
			LogUtils.log("PostThreadData", response);
			Message msg = new Message();
			msg.what = 2;
			msg.obj = ResponseParser.getInstance().parseSincePosts(response);
			getHandler().sendMessage(msg);
		}

	}

	/**
	 * Stores the broadcast's tid extra and maps its action to a RefreshType. Actions followed by
	 * sendEmptyMessage(3) refresh at once through onPartRefresh. The others only set the flag and
	 * wait for onResume, which also calls onPartRefresh. Example: a PostDelete broadcast with tid
	 * "42" sets RefreshType 4, and on return to this screen the reply whose pid is "42" is
	 * removed.
	 */
	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		if (intent != null) {
			refresh_tid = intent.getStringExtra("tid");
			String action = intent.getAction();
			if (action.equals("ThreadDatailReward")) {
				RefreshType = 1;
			} else if (action.equals("ThreadDatailReplyReward")) {
				RefreshType = 2;
			} else if (action.equals("ThreadDatailDelete")) {
				RefreshType = 3;
			} else if (action.equals("PostDelete")) {
				RefreshType = 4;
			} else if (action.equals("PostSelfDelete")) {
				RefreshType = 4;
				handler.sendEmptyMessage(3);
			} else if (action.equals("LoginSuccess")) {
				RefreshType = 5;
			} else if (action.equals("ThreadLock")) {
				RefreshType = 2;
				handler.sendEmptyMessage(3);
			} else if (action.equals("ThreadLock")) {
				RefreshType = 2;
				handler.sendEmptyMessage(3);
			} else if (action.equals("ThreadTop")) {
				RefreshType = 2;
				handler.sendEmptyMessage(3);
			} else if (action.equals("ThreadBottom")) {
				RefreshType = 2;
				handler.sendEmptyMessage(3);
			}
			isReresh = true;
		}

	}

	/**
	 * Dispatches on view id. For send and like it checks connectivity, then login, then the saved
	 * isGag flag; follow checks connectivity and login only. Without login the user is sent to
	 * LoginActivity. For isGag, "1" allows the action and "0" shows the ban notice.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_tiezi_ditail_head:
				// Scrolls back to the header, position 0, over 10 ms.
				if (lv_post.getCount() > 0) {
					lv_post.smoothScrollToPositionFromTop(0, 0, 10);
				}
				break;
			case R.id.ll_back:
				World.getInstance().hideSoftKeyboard(this);
				finish();
				break;

			case R.id.zm_gocenter:
				// Before the detail has loaded there is no author to open.
				if (threadcontent == null) {
					break;
				}
				Intent gocenterNomalThreadIntent = new Intent(
						NomalThreadContentActivity.this,
						PersonInfoOtherCenterActivity.class);
				gocenterNomalThreadIntent.putExtra("uid",
						threadcontent.get("uid").toString());
				startActivity(gocenterNomalThreadIntent);
				break;


			// An empty message only shows a toast. Without a reply target the post goes to the
			// thread; with one, the chosen reply's uid and pid are added to the URL. The send
			// button stays disabled until the success or failure callback of onPost enables it.
			case R.id.zm_send_post:
				if (World.isNetWorkConnect(this)) {
					if (isLogin) {
						String gag = World.sharedPreferences.getString("isGag", "");
						if (("1").equals(gag)) {
							if (type.equals("1")) {
								e.a(this, "nomal_thread_reply", "普通帖回复");
							} else if (type.equals("4")) {
								e.a(this, "video_thread_reply", "视频帖回复");
							}
							String msg = et_post_msg.getText().toString();
							if (msg.equals("")) {
								Toast.makeText(this, "请说点什么吧！", Toast.LENGTH_SHORT).show();
							} else {
								if (pidString.equals("") && uid.equals("")) {
									String postPath = UserStatusManager.apiUrl + "&mod=Thread&act=post&tid=" + tid;
									onPost(postPath, msg);
								} else {
									LogUtils.log("1111", "111");
									String relayPath = UserStatusManager.apiUrl + "&mod=Thread&act=post&tid=" + tid + "&uid=" + uid + "&pid=" + pidString;
									LogUtils.log("回复接口", relayPath);
									onPost(relayPath, msg);
								}
								tv_send_post.setEnabled(false);
							}
						} else if (("0").equals(gag)) {
							new ConfirmDialog() {
								@Override
								protected void onConfirm() {
								}

								@Override
								protected void onCancel() {
								}
							}.createUpdateDialog(NomalThreadContentActivity.this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
						}
					} else {
						startActivity(new Intent(this, LoginActivity.class));
					}
				} else {
					Toast.makeText(NomalThreadContentActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// 分享操作
			case R.id.jg_ll_share:
				// Sharing needs at least one attachment. Its image and the post text feed the
				// share window, which also receives the loading dialog that onStart closes when
				// shareStarted is 1.
				if (isLogin) {
					String gag = World.sharedPreferences.getString("isGag", "");
					if (gag.equals("1")) {
						if (attach_arr != null && attach_arr.size() > 0) {
							String threadPath = UserStatusManager.homeUrl + "&mod=Thread&act=download&to=detail&tid=" + tid;
							new ShareWindows(NomalThreadContentActivity.this, dialog, tid, "thread").showShareWindow(jg_rl_parent, popshare, "示例应用",
									threadcontent.get("message").toString(), attach_arr.get(0).get("attachment").toString(), threadPath);
						}
					} else if (("0").equals(gag)) {
						hintDialog.createUpdateDialog(NomalThreadContentActivity.this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
					}
				} else {
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;

			// Starts playback only when the video is not already playing, and hides the play
			// button.
			case R.id.record_play:
				if (!mVideoView.isPlaying()) {
					mVideoView.start();
					mRecordPlay.setVisibility(View.GONE);
					if (count == 1) {
						progressBar.setVisibility(View.VISIBLE);
						count++;
					} else {
						progressBar.setVisibility(View.GONE);
					}
				}
				break;
			// Rebuilds the action sheet from the threadPerm flags of the last detail load. Each
			// entry is added only when its flag is "1", and the report entry always comes last.
			// Example: every flag "1", islock "0" and ishidepost "1" give nine entries, from 显示回复
			// through 举报.
			case R.id.jg_ll_more:
				if (functionList != null && functionList.size() > 0) {
					functionList.clear();
				}
				if (threadcontent == null) {
					break;
				}
				String threadUid = threadcontent.get("uid").toString().trim();
				HashMap<String, Object> ThreadPerm = (HashMap<String, Object>) threadcontent.get("threadPerm");
				String isTagManager = (String) threadcontent.get("isTagManager");
				// isTagManager goes to the action sheet along with the tid and the author uid.
				mManagerMap.put("isTagManager", isTagManager);
				String islock = (String) threadcontent.get("islock");
				// The isHidePost permission governs the show/hide replies entry; its label follows
				// the thread's current ishidepost value.
				String isRecommendIndex = (String) ThreadPerm.get("isHidePost");
				String ishidepost = (String) threadcontent.get("ishidepost");
				if ("1".equals(isRecommendIndex)) {
					if ("1".equals(ishidepost)) {
						functionList.add("显示回复");
					} else if ("0".equals(ishidepost)) {
						functionList.add("隐藏回复");
					}
				}

				// 推荐到发现
				if (((String) ThreadPerm.get("isRecommendIndex")).toString().equals("1")) {
					functionList.add("推荐到发现");
				}
				// 推荐到话题
				if (((String) ThreadPerm.get("isRecommendTag")).toString().equals("1")) {
					functionList.add("推荐到话题");
				}
				// 打赏帖子
				if (((String) ThreadPerm.get("isReward")).toString().equals("1")) {
					functionList.add("打赏帖子");
				}
				// 删除帖子
				if (((String) ThreadPerm.get("isDel")).toString().equals("1")) {
					functionList.add("删除帖子");
				}

				// 锁贴
				if (((String) ThreadPerm.get("lock")).toString().equals("1")) {
					if ("1".equals(islock)) {
						functionList.add("解锁");
					} else if ("0".equals(islock)) {
						functionList.add("锁帖");
					}
				}
				// 置顶,沉帖
				if (((String) ThreadPerm.get("location")).toString().equals("1")) {
					functionList.add("置顶");
					functionList.add("沉帖");
				}
				functionList.add("举报");
				ThreadActions.getInstance().showOperationSheet(NomalThreadContentActivity.this, functionList,
						tid, threadUid, mManagerMap);
				break;
			// 聊天操作
			case R.id.zm_chat:
				if (!isLogin) {
					startActivity(new Intent(this, LoginActivity.class));
					return;
				}
				try {
					if (thread_type.equals("1")) {
						e.a(this, "nomal_thread_weichat", "普通帖子详情私聊");
					} else if (thread_type.equals("4")) {
						e.a(this, "video_thread_weichat", "视频帖子详情私聊");
					}
					String isIm = (String) threadcontent.get("isim");
					String gag = World.sharedPreferences.getString("isGag", "");
					if (gag.equals("1")) {
						if (isIm.equals("1")) {
							ChattingOperationCustomSample.removeLocalData();
							// 获取自己的UID
							String myuid = World.sharedPreferences.getString("uid", "");
							ChatLauncher.launchChat(NomalThreadContentActivity.this, threadcontent.get("uid").toString().trim(), myuid, threadcontent, "Thread");
						} else {
							hintDialog.createUpdateDialog(NomalThreadContentActivity.this, "温馨提示", "您今天给太多人发过私信啦，请休息一会儿，明天再发");
						}
					} else if (("0").equals(gag)) {
						hintDialog.createUpdateDialog(NomalThreadContentActivity.this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
					}

				} catch (Exception e) {
					LogUtils.log("NomalThreadContentActivity", e.toString());
				}
				break;
			// 关注操作
			case R.id.thread_follow:
				if (threadcontent == null) {
					break;
				}
				if (World.isNetWorkConnect(this)) {
					if (isLogin) {
						String threaduid = threadcontent.get("uid").toString()
								.trim();
						String isfollow = threadcontent.get("follow").toString()
								.trim();
						if (isfollow.equals("0")) {
							if (type.equals("1")) {
								e.a(this, "nomal_thread_attation_person", "普通帖关注人");
							} else if (type.equals("4")) {
								e.a(this, "video_thread_attation_person", "视频帖关注人");
							}
							// 关注
							thread_follow.setText("已关注");
							thread_follow.setTextColor(getResources().getColor(R.color.gray));
							threadcontent.put("follow", "1");
							int status = new ActionTask(this, handler, 3, threaduid).sendRequest();
							if (status < 0) {
								threadcontent.put("follow", "0");
								thread_follow.setTextColor(getResources().getColor(R.color.black));
								thread_follow.setText("+ 关注");
							}
							// 广播
							ThreadActions.getInstance().broadcastAction(NomalThreadContentActivity.this, "ThreadDatailAttention", tid);
						} else {
							if (type.equals("1")) {
								e.a(this, "nomal_thread_cacle_attation_person", "普通帖取消关注人");
							} else if (type.equals("4")) {
								e.a(this, "video_thread_cacle_attation_person", "视频帖取消关注人");
							}
							// 取消关注
							thread_follow.setText("+ 关注");
							thread_follow
									.setTextColor(getResources().getColor(R.color.black));
							threadcontent.put("follow", "0");
							int status = new ActionTask(this, handler, 4, threaduid)
									.sendRequest();
							if (status < 0) {
								threadcontent.put("follow", "1");
								thread_follow.setTextColor(getResources()
										.getColor(R.color.gray));
								thread_follow.setText("已关注");
							}
							// 广播
							ThreadActions.getInstance().broadcastAction(
									NomalThreadContentActivity.this,
									"ThreadDatailCancleAttention", tid);
						}
					} else {
						startActivity(new Intent(this, LoginActivity.class));
					}
				} else {
					Toast.makeText(NomalThreadContentActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			// 点击头像进入打赏页面
			case R.id.ll_reward_head_parent:
				Intent likeNomalThreadIntent = new Intent(
						NomalThreadContentActivity.this, AllZanActivity.class);
				likeNomalThreadIntent.putExtra("tid", tid);
				likeNomalThreadIntent.putExtra("type", "reward_reply");
				startActivity(likeNomalThreadIntent);
				break;
			// 点赞操作
			case R.id.zm_ll_zan:
				if (World.isNetWorkConnect(this)) {
					if (System.currentTimeMillis() - mExitTime > 1000) {
						if (isLogin) {
							String gag = World.sharedPreferences.getString("isGag", "");
							if (("1").equals(gag)) {
								String myavatar = World.sharedPreferences.getString("avatar", "");
								String myuid = World.sharedPreferences.getString("uid", "");
								String threadzan = threadcontent.get("approves").toString();
								thread_nice_container_layout.setVisibility(View.VISIBLE);
								String ifzan = threadcontent.get("isnice").toString().trim();
								// 点赞
								if (ifzan.equals("0")) {
									if (type.equals("1")) {
										e.a(this, "nomal_thread_zan", "普通帖点赞");
									} else if (type.equals("4")) {
										e.a(this, "video_thread_zan", "视频帖点赞");
									}
									zm_tv_zan.setBackgroundResource(R.drawable.index_jg_zan);
									zm_tv_zantext.setText("已赞");
									threadcontent.put("isnice", "1");
									try {
										threadcontent.put("approves", ((Integer.valueOf(threadzan) + 1) + ""));
										tv_thread_nice.setText((Integer.valueOf(threadzan) + 1) + "人赞了");
										thread_nice_layout.addView(iconImage(myavatar, myuid), 0);
									} catch (Exception e) {
										e.printStackTrace();
									}
									int status = new ActionTask(this,
											handler, 5, tid).sendRequest();
									LogUtils.log("statuscode", status + "");
									ThreadActions.getInstance().broadcastAction(NomalThreadContentActivity.this,
											"ThreadDatailZan", tid);
								} else {
									if (type.equals("1")) {
										e.a(this, "nomal_thread_cacle_zan", "普通帖取消赞");
									} else if (type.equals("4")) {
										e.a(this, "video_thread_cacle_zan", "视频帖取消赞");
									}
									// 取消点赞
									zm_tv_zan.setBackgroundResource(R.drawable.jg_no_zan);
									zm_tv_zantext.setText("赞");
									try {
										threadcontent.put("approves", ((Integer.valueOf(threadzan) - 1) + ""));
										tv_thread_nice.setText((Integer.valueOf(threadzan) - 1) + "人赞了");
									} catch (Exception e) {
										LogUtils.log("e", e.toString());
									}

									if (thread_nice_layout.getChildCount() > 0) {
										for (int zan = 0; zan < thread_nice_layout
												.getChildCount(); zan++) {
											ImageView view = (ImageView) thread_nice_layout
													.getChildAt(zan);
											if (view.getId() == Integer
													.valueOf(myuid)) {
												thread_nice_layout
														.removeViewAt(zan);
												break;
											}
										}
									}
									// Once the last avatar is gone, the whole like row is hidden.
									if (thread_nice_layout.getChildCount() == 0) {
										thread_nice_container_layout.setVisibility(View.GONE);
									}
									threadcontent.put("isnice", "0");
									int status = new ActionTask(this,
											handler, 6, tid).sendRequest();
									LogUtils.log("statuscode", status + "");
									ThreadActions
											.getInstance()
											.broadcastAction(
													NomalThreadContentActivity.this,
													"ThreadDatailCancleZan", tid);
								}
								// The scale animation plays for both like and unlike.
								AnimationHelper animationHelper = new AnimationHelper(zm_tv_zan, "scale");
								animationHelper.play();
							} else if (("0").equals(gag)) {
								new ConfirmDialog() {
									@Override
									protected void onConfirm() {
									}

									@Override
									protected void onCancel() {
									}
								}.createUpdateDialog(NomalThreadContentActivity.this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
							}
						} else {
							startActivity(new Intent(this, LoginActivity.class));
						}
						mExitTime = System.currentTimeMillis();
					}
				} else {
					Toast.makeText(NomalThreadContentActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
				}
				break;
			// 点赞头像进入的界面
			case R.id.ll_good_parent:
				Intent likeNomalGoodIntent = new Intent(NomalThreadContentActivity.this, AllZanActivity.class);
				likeNomalGoodIntent.putExtra("tid", tid);
				startActivity(likeNomalGoodIntent);
				break;

		}
	}

	/**
	 * Opens the profile of the clicked avatar, taking the user id from the view's id, which
	 * iconImage sets from the uid.
	 */
	class AvatarClickListener implements OnClickListener {
		String uid;

		public AvatarClickListener(String uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
			// 头像控件的ID即用户UID
			Intent intent = new Intent(NomalThreadContentActivity.this,
					PersonInfoOtherCenterActivity.class);
			intent.putExtra("uid", v.getId() + "");
			startActivity(intent);

		}
	}

	/**
	 * Builds a circular avatar, 27 * World.dp / 160 pixels square with a right margin of 10 *
	 * World.dp / 160; for World.dp 320 that is 54 px with a 20 px margin. The view id is the
	 * numeric uid, so the unlike branch can find it. A non-numeric uid throws
	 * NumberFormatException, and every caller catches it.
	 */
	@SuppressLint("NewApi")
	public ImageView iconImage(String avatar, String uid)
			throws FileNotFoundException {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				27 * World.dp / 160, 27 * World.dp / 160);
		params.setMargins(0, 0, 10 * World.dp / 160, 0);
		final SimpleDraweeView simpleDraweeTagview = new SimpleDraweeView(this);
		simpleDraweeTagview.setId(Integer.valueOf(uid));
		simpleDraweeTagview.setLayoutParams(params);
		simpleDraweeTagview.setScaleType(ScaleType.CENTER_CROP);
		GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
				.newInstance(getResources())
				.setPlaceholderImage(
						getResources().getDrawable(R.drawable.moren_head))
				.setRoundingParams(RoundingParams.asCircle()).build();
		simpleDraweeTagview.setHierarchy(hierarchy);
		Uri uri = Uri.parse(UserStatusManager.thumbUrl150 + avatar);
		simpleDraweeTagview.setImageURI(uri);
		simpleDraweeTagview.setOnClickListener(new AvatarClickListener(avatar));

		return simpleDraweeTagview;
	}

	// 发帖
	private void onPost(String path, String message) {

		// Posts the message and the saved auth token as UTF-8 form fields to path while the
		// loading dialog is open; an empty message is left out of the form. Both callbacks close
		// the dialog and enable the send button again.
		if (dialog != null && !isFinishing()) {
			dialog.show();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		if (!message.equals("")) {
			params.put("message", message);
		}

		String auth = World.sharedPreferences.getString("auth", "");
		params.put("auth", auth);
		LogUtils.log("path", path);
		params.setContentEncoding("UTF-8");
		client.post(path, params,
				new AsyncResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						if (dialog != null && !isFinishing()) {
							dialog.dismiss();
							dialog.cancel();
						}
						LogUtils.log("statusCode", String.valueOf(statusCode));
						LogUtils.log("responseBody", new String(responseBody));
						tv_send_post.setEnabled(true);
						try {
							String response = new String(responseBody);
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.getInt("status");
							String msg = jsonObject.getString("msg");
							// On status 1 the paging state and reply target reset. JUMPTOPOST 1
							// makes the reload select the first reply row, and the detail is
							// fetched again so the new reply appears.
							if (status == 1) {
								LogUtils.log("2222", "222");
								post_count = 0;
								page = 1;
								JUMPTOPOST = 1;
								pidString = "";
								uid = "";
								et_post_msg.setText("");
								et_post_msg.setHint("说点什么吧~");
								Message managerMsg = new Message();
								managerMsg.what = 99;
								managerMsg.obj = PublicMethodUtil.getInstance().parseHomeInfo(jsonObject);
								handler.sendMessage(managerMsg);
								World.getInstance().hideSoftKeyboard(NomalThreadContentActivity.this);
								new ThreadContentLoader(null, handler,
										ContentPath).start();

							} else {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									e.toString(), Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						if (dialog != null && !isFinishing()) {
							dialog.dismiss();
							dialog.cancel();
						}
						tv_send_post.setEnabled(true);
						Toast.makeText(getApplicationContext(), "网络访问失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Adds nothing to BaseActivity's onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Renders threadcontent from the last detail response into the header view and builds a new
	 * reply adapter. It reads the map keys used below directly. Containers it fills are emptied
	 * first, so repeated loads do not stack children.
	 */
	private void setHandlerData() {
		//显示头像框
		PublicMethodUtil.getInstance().showHonors(this, ll_honor_icon, threadcontent,
				20 * World.dp / 160, 20 * World.dp / 160, false);

		tv_user_uname.setText(threadcontent.get("uname").toString());
		World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300
				+ threadcontent.get("avatar").toString(), iv_user_avatar);
		tv_thread_dateline.setText(threadcontent.get("dateline").toString());
		message = threadcontent.get("message").toString().trim();
		if (message.equals("")) {
			tv_thread_message.setVisibility(View.GONE);
		} else {
			tv_thread_message.setText(message);
		}

		tv_thread_uname.setText(threadcontent.get("uname").toString());
		World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300
				+ threadcontent.get("avatar").toString(), iv_thread_avatar);
		tv_thread_fans.setText("粉丝数 : "
				+ threadcontent.get("fans_num").toString());
		String threadzan = threadcontent.get("replies").toString().trim();
		// A replies value of "0" hides the reply counter row.
		if (threadzan.equals("0")) {
			jg_ll_reply.setVisibility(View.GONE);
		} else {
			jg_ll_reply.setVisibility(View.VISIBLE);
			jg_zan_count.setText(threadzan + "条回复");
		}
		// 设置标签

		String fromtype = (String) threadcontent.get("fromtype");
		// fromtype "1" hides the tag row and "2" shows it; any other value leaves its visibility
		// unchanged.
		if ("1".equals(fromtype)) {
			ll_tags_parent.setVisibility(View.GONE);
		} else if ("2".equals(fromtype)) {
			ll_tags_parent.setVisibility(View.VISIBLE);
			PublicMethodUtil.getInstance().showTagList(this, ll_tags, threadcontent);
		}

		// The author uid is passed to each reward adapter.
		String uid = threadcontent.get("uid").toString();
		List<HashMap<String, Object>> dibsRecord = (ArrayList<HashMap<String, Object>>) threadcontent.get("dibsRecord");
		if (dibsRecord != null && dibsRecord.size() > 0) {
			listview_dibs.setVisibility(View.VISIBLE);
			// 数据填充
			ThreadDetailRewardAdapter adapter = new ThreadDetailRewardAdapter(
					NomalThreadContentActivity.this, dibsRecord, "dibs", uid);
			listview_dibs.setAdapter(adapter);
		} else {
			listview_dibs.setVisibility(View.GONE);
		}

		List<HashMap<String, Object>> goldRecord = (ArrayList<HashMap<String, Object>>) threadcontent.get("goldRecord");
		if (goldRecord != null && goldRecord.size() > 0) {
			listview_gold.setVisibility(View.VISIBLE);
			// 数据填充
			ThreadDetailRewardAdapter adapter = new ThreadDetailRewardAdapter(
					NomalThreadContentActivity.this, goldRecord, "gold", uid);
			listview_gold.setAdapter(adapter);
		} else {
			listview_gold.setVisibility(View.GONE);
		}

		List<HashMap<String, Object>> couponRecord = (ArrayList<HashMap<String, Object>>) threadcontent.get("couponRecord");
		if (couponRecord != null && couponRecord.size() > 0) {
			listview_cards.setVisibility(View.VISIBLE);
			// 数据填充
			ThreadDetailRewardAdapter adapter = new ThreadDetailRewardAdapter(
					NomalThreadContentActivity.this, couponRecord, "cards", uid);
			listview_cards.setAdapter(adapter);
		} else {
			listview_cards.setVisibility(View.GONE);
		}

		iv_thread_avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NomalThreadContentActivity.this,
						PersonInfoOtherCenterActivity.class);
				intent.putExtra("uid", threadcontent.get("uid").toString());
				startActivity(intent);
			}
		});
		String localUid = World.sharedPreferences.getString("uid", "");

		// The follow button is hidden on the viewer's own thread.
		if (localUid.equals(threadcontent.get("uid").toString())) {
			thread_follow.setVisibility(View.GONE);
		} else {
			thread_follow.setVisibility(View.VISIBLE);
			String follow = threadcontent.get("follow").toString().trim();
			if (follow.equals("1")) {
				thread_follow.setText("已关注");
				thread_follow.setTextColor(getResources().getColor(R.color.gray));
			} else {
				thread_follow.setText("+ 关注");
				thread_follow.setTextColor(getResources().getColor(R.color.black));
			}
		}

		type = threadcontent.get("type").toString().trim();
		LogUtils.log("type", type);

		// Types 1 to 3 show the image column, type 2 also hides the like button, and type 4 swaps
		// in the video view, cover image and play button.
		if (type.equals("1")) {
			vp_thread_attachs.setVisibility(View.VISIBLE);
			mVideoView.setVisibility(View.GONE);
			mRecordThemeImage.setVisibility(View.GONE);
			mRecordPlay.setVisibility(View.GONE);
		} else if (type.equals("2")) {
			zm_ll_zan.setVisibility(View.GONE);
			vp_thread_attachs.setVisibility(View.VISIBLE);
			mVideoView.setVisibility(View.GONE);
			mRecordThemeImage.setVisibility(View.GONE);
			mRecordPlay.setVisibility(View.GONE);
		} else if (type.equals("3")) {
			vp_thread_attachs.setVisibility(View.VISIBLE);
			mVideoView.setVisibility(View.GONE);
			mRecordThemeImage.setVisibility(View.GONE);
			mRecordPlay.setVisibility(View.GONE);
		} else if (type.equals("4")) {
			progressBar.setVisibility(View.GONE);
			vp_thread_attachs.setVisibility(View.GONE);
			mVideoView.setVisibility(View.VISIBLE);
			mRecordThemeImage.setVisibility(View.VISIBLE);
			mRecordPlay.setVisibility(View.VISIBLE);

		}

		attach_arr = (List<HashMap<String, Object>>) threadcontent.get("attachs_arr");
		// The browse lists are reused across loads: emptied if they hold items, created otherwise.
		if (attach_large_arr != null && attach_large_arr.size() > 0) {
			attach_large_arr.clear();
		} else {
			// 用于图片的浏览
			attach_large_arr = new ArrayList<String>();
		}

		if (iv_attach_large_arr != null && iv_attach_large_arr.size() > 0) {
			iv_attach_large_arr.clear();
		} else {
			iv_attach_large_arr = new ArrayList<ImageView>();
		}
		// isluckybag and lid are read for every type, and the red-bag click listener captures
		// them.
		final String isluckybag = threadcontent.get("isluckybag").toString();
		final String lid = threadcontent.get("lid").toString();
		// Video threads use only the first attachment: its thumbnail as the cover and its videoUrl
		// as the source. Its tags become tappable labels in tag_flowLayout, each opening
		// TagListActivity, while the layout itself is set GONE.
		if (type.equals("4")) {
			mRecordThemeImage
					.setImageURI(Uri.parse(UserStatusManager.thumbUrl750x0
							+ attach_arr.get(0).get("attachment").toString()));
			mVideoView.setVideoPath(attach_arr.get(0).get("videoUrl").toString());
			//进入详情页面展示主贴的标签title
			tag_flowLayout.setVisibility(View.GONE);
			if (tag_flowLayout.getChildCount() > 0) {
				tag_flowLayout.removeAllViews();
			}
			List<HashMap<String, Object>> tags_arr = (List<HashMap<String,Object>>) attach_arr.get(0).get("tags_arr");
			if (tags_arr.size() > 0) {
				for (int j = 0; j < tags_arr.size(); j++) {
					final HashMap<String, Object> tagmap = tags_arr.get(j);
					TagItem item = new TagItem();
					// 标签的ID
					item.setTagid(tagmap.get("tagid").toString());
					// 标签的名字
					item.setTagname(tagmap.get("tagname").toString());
					// 标签的在图片上的显示方向
					item.setDirection("right");
					// 标签是否活动
					item.setTagType(tagmap.get("isAct").toString());
					LabelView labelView = new LabelView(NomalThreadContentActivity.this);
					labelView.init(item);
					labelView.setShowDirection("right");
					// params is one shared object, so each label gets the same 20 px left and top
					// margin.
					params.setMargins(20, 20, 0, 0);
					labelView.setLayoutParams(params);
					labelView.setTop(20);
					labelView.wave();
					labelView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent tagIntent = new Intent(NomalThreadContentActivity.this, TagListActivity.class);
							tagIntent.putExtra("tagid", tagmap.get("tagid").toString());
							tagIntent.putExtra("title", tagmap.get("tagname").toString());
							startActivity(tagIntent);
						}
					});
					tag_flowLayout.addView(labelView);
				}
			}
		} else {
			tag_flowLayout.setVisibility(View.GONE);
			// vp_thread_attachs如果有子VIEW需要清空避免下面重复添加
			if (vp_thread_attachs.getChildCount() > 0) {
				vp_thread_attachs.removeAllViews();
			}

			// Each attachment becomes an inflated item appended to vp_thread_attachs, and its full
			// URL is collected for the image pager.
			if (attach_arr.size() > 0) {
				for (int i = 0; i < attach_arr.size(); i++) {
					final RelativeLayout item = (RelativeLayout) getLayoutInflater()
							.inflate(R.layout.thread_detail_img, null);
					HashMap<String, Object> attach_map = attach_arr.get(i);
					final SimpleDraweeView imageview = (SimpleDraweeView) item
							.findViewById(R.id.imageview);
					final TextView thread_bag = (TextView) item
							.findViewById(R.id.thread_bag);
					imageview.setImageBitmap(null);
					RelativeLayout.LayoutParams imageViewlayoutParams = (RelativeLayout.LayoutParams) imageview
							.getLayoutParams();
					// Each image starts as a World.width square until its bitmap arrives and the
					// loader listener resizes it.
					imageViewlayoutParams.width = World.width;
					imageViewlayoutParams.height = World.width;
					imageview.setLayoutParams(imageViewlayoutParams);
					// 设置scaleType为FIT_XY，使图片填满
					imageview.setScaleType(ScaleType.FIT_XY);

					vp_thread_attachs.addView(item);

					// Images after the first get a top gap of 10 * World.dp / 160 pixels.
					if (i > 0) {
						LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
								World.width, World.width);
						layout.setMargins(0, 10 * World.dp / 160, 0, 0);
						item.setLayoutParams(layout);
					} else {
						item.setLayoutParams(new LinearLayout.LayoutParams(
								World.width, World.width));
					}
					// The red-bag button appears only on the last image and only when isluckybag
					// is "1". Tapping it while logged out opens LoginActivity.
					if (i == attach_arr.size() - 1) {
						if (isluckybag.equals("1")) {
							thread_bag.setVisibility(View.VISIBLE);
							thread_bag.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									boolean islogin = World.Is_login();
									if (islogin) {
										String path = clickRedBagPath + "&tid="
												+ tid + "&lid=" + lid + "&auth="
												+ mAuth;
										RedBagManager
												.getInstance()
												.loadThreadRedBag(
														NomalThreadContentActivity.this,
														thread_bag, handler,
														path, mAuth, tid, lid);
									} else {
										Intent loginIntent = new Intent(
												NomalThreadContentActivity.this,
												LoginActivity.class);
										startActivity(loginIntent);
									}
								}
							});
						} else {
							thread_bag.setVisibility(View.GONE);
						}

					} else {
						thread_bag.setVisibility(View.GONE);
					}

					// The loader listener resizes the item to the bitmap's proportions and then
					// places the attachment's tags on it.
					World.scrollimageloader.displayImage(
							UserStatusManager.thumbUrl750x0
									+ attach_map.get("attachment").toString(),
							imageview, new mImageLoader.OnImageLoaderListener() {
								@Override
								public void onProgressImageLoader(ImageView t, int percent, int total) {

								}

								@Override
								public void onFinishedImageLoader(ImageView t, Bitmap bitmap) {
									if (bitmap != null) {
										int width = bitmap.getWidth();
										int height = bitmap.getHeight();
										// Scales the bitmap height to the screen width. The
										// multiply and divide are done in integers before the
										// result becomes a double. For an 800 x 600 bitmap and
										// World.width 1080, 600 * 1080 / 800 = 810.
										double height1 = height * World.width / width;

										LogUtils.log("width and height", width
												+ "||||" + height1);
										LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) item.getLayoutParams();
										itemParams.width = World.width;
										itemParams.height = (int) height1;
										item.setLayoutParams(itemParams);
										RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageview
												.getLayoutParams();
										param.width = World.width;
										param.height = (int) height1;
										imageview.setLayoutParams(param);
										List<HashMap<String, Object>> tags_arr = (List<HashMap<String, Object>>) attach_map.get("tags_arr");
										if (tags_arr.size() > 0) {
											for (int j = 0; j < tags_arr.size(); j++) {
												final HashMap<String, Object> tagmap = tags_arr.get(j);
												TagItem tagItem = new TagItem();
												// 从后台拿数据的TagItemd的ID对象
												tagItem.setTagid(tagmap.get("tagid").toString());
												// 	设置标签左指或者右指的XY轴坐标值
												String xStr = tagmap.get("x").toString().trim();
												// A missing or unparsable coordinate falls back to
												// 0.
												if (!xStr.equals("")) {
													try {
														tagItem.setX(Double.parseDouble(xStr));
													} catch (Exception e) {
														tagItem.setX(0);
													}
												} else {
													tagItem.setX(0);
												}
												String yStr = tagmap.get("y").toString().trim();
												if (!yStr.equals("")) {
													try {
														tagItem.setY(Double.parseDouble(yStr));
													} catch (Exception e) {
														tagItem.setY(0);
													}
												} else {
													tagItem.setY(0);
												}

												tagItem.setTagname(tagmap.get("tagname").toString());
												tagItem.setDirection(tagmap.get("direction").toString());
												tagItem.setTagType(tagmap.get("isAct").toString());
												LabelView labelView = new LabelView(NomalThreadContentActivity.this);
												labelView.setVisibility(View.INVISIBLE);
												labelView.init(tagItem);
												labelView.setImageHeight((int) height1);
												// 把标签添加到图片上，按图片与屏幕宽度的差值居中
												if (height1 > World.width) {
													// Coordinates are fractions of the shown square. For
													// a tall image (height1 1440, width 1080) the offset
													// is 180, so x 0.5 and y 0.25 land at 540 and 180 +
													// 270 = 450. For a wide one (height1 810) the offset
													// of 135 shifts x instead: x 0.5 gives 135 + 405 =
													// 540, and y 0.5 gives 405.
													double $tempY = (height1 - World.width)
															/ 2f;
													labelView.draw(
															item,
															(int) (tagItem.getX() * World.width),
															(int) ($tempY + (tagItem
																	.getY() * World.width)),
															tagItem.getDirection());

												} else if (height1 < World.width) {
													double $tempX = (World.width - height1)
															/ 2f;
													labelView.draw(
															item,
															(int) ($tempX + (tagItem
																	.getX() * height1)),
															(int) (tagItem.getY() * height1),
															tagItem.getDirection());
												} else {
													labelView.draw(
															item,
															(int) (tagItem.getX() * World.width),
															(int) (tagItem.getY() * World.width),
															tagItem.getDirection());

												}
												labelView.wave();
												labelView.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View v) {
														Intent tagIntent = new Intent(NomalThreadContentActivity.this, TagListActivity.class);
														tagIntent.putExtra("tagid", tagmap.get("tagid").toString());
														tagIntent.putExtra("title", tagmap.get("tagname").toString());
														startActivity(tagIntent);
													}
												});

											}
										}
									}

								}
							});
					// 用于图片的浏览
					attach_large_arr.add(UserStatusManager.thumbUrl750x0
							+ attach_map.get("attachment").toString());
					iv_attach_large_arr.add(imageview);
				}

				// Index i of iv_attach_large_arr matches index i of attach_large_arr, so a tap
				// opens the pager at the tapped image.
				for (int i = 0; i < iv_attach_large_arr.size(); i++) {
					// 内部类引用必须定义final
					final int index = i;
					ImageView imageIV = iv_attach_large_arr.get(i);
					imageIV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							imageBrower(index, attach_large_arr);
						}
					});
				}
			}
		}
		// 点赞列表
		List<HashMap<String, Object>> nice_arr = (List<HashMap<String, Object>>) threadcontent.get("nice_arr");
		// A non-empty like list rebuilds the avatar row. When the user is logged in and isnice is
		// "1", the button shows the liked state. The count label uses approves, not the list size.
		if (nice_arr.size() > 0) {
			thread_nice_container_layout.setVisibility(View.VISIBLE);
			thread_nice_layout.removeAllViews();
			if (isLogin) {
				String isnice = threadcontent.get("isnice").toString().trim();
				if (isnice.equals("1")) {
					zm_tv_zan.setBackgroundResource(R.drawable.index_jg_zan);
					zm_tv_zantext.setText("已赞");
				}
			}
			for (int i = 0; i < nice_arr.size(); i++) {
				HashMap<String, Object> map = nice_arr.get(i);
				try {
					thread_nice_layout.addView(iconImage(map.get("avatar").toString(), map.get("uid").toString()));
				} catch (Exception e) {
				}

			}
			tv_thread_nice.setText(threadcontent.get("approves").toString()
					+ "人赞了");
		} else {
			LogUtils.log("nicesize", nice_arr.size() + "");
			thread_nice_container_layout.setVisibility(View.GONE);
		}
		// 打赏用户列表
		List<HashMap<String, Object>> user_arr = (List<HashMap<String, Object>>) threadcontent.get("user_arr");
		// The reward row shows the number of rewarding users; e.g. 3 entries give 回复被打赏3人.
		if (user_arr.size() > 0) {
			ll_reward_head_parent.setVisibility(View.VISIBLE);
			ll_reward_head.removeAllViews();
			tv_reward_head.setText("回复被打赏" + user_arr.size() + "人");
			for (int i = 0; i < user_arr.size(); i++) {
				HashMap<String, Object> map = user_arr.get(i);
				try {
					ll_reward_head.addView(iconImage(map
							.get("avatar").toString(), map.get("uid").toString()));
				} catch (Exception e) {
				}

			}
		} else {
			ll_reward_head_parent.setVisibility(View.GONE);
		}


		// The adapter is built over the new post_arr list on each load, so pages added earlier are
		// dropped and post_count restarts at this list's size.
		threadpostarr = (List<HashMap<String, Object>>) threadcontent
				.get("post_arr");
		post_count = threadpostarr.size();
		// 满一页的回复时显示下一页
		if (threadpostarr != null && threadpostarr.size() > 0) {
			// The same exactly-10 rule as in handler case 2 decides whether the footer keeps its
			// space.
			if (threadpostarr.size() == 10) {
				ll_footer.setVisibility(View.INVISIBLE);
			} else {
				ll_footer.setVisibility(View.GONE);
			}
		} else {
			ll_footer.setVisibility(View.GONE);
		}
		HashMap<String, Object> postPermMap = (HashMap<String, Object>) threadcontent
				.get("postPerm");
		AdapterDataMap.put("postPerm", postPermMap);
		String isTagManager = (String) threadcontent.get("isTagManager");
		AdapterDataMap.put("isTagManager", isTagManager);
		adapter = new PostAdapter(this, threadpostarr, AdapterDataMap);
		lv_post.setAdapter(adapter);

		// getCount includes the header and footer, so it is at least 2 even with no replies. 1
		// selects the first reply row, and 2 selects the header.
		if (JUMPTOPOST == 1) {
			if (lv_post.getCount() >= 2) {
				lv_post.setSelection(1);
			}
			JUMPTOPOST = 0;
		}

		if (JUMPTOPOST == 2) {
			if (lv_post.getCount() >= 2) {
				lv_post.setSelection(0);
			}
			JUMPTOPOST = 0;
		}

		// A box holding only whitespace is emptied; typed text survives the reload.
		String commentStr = et_post_msg.getText().toString().trim();
		if (commentStr != null && commentStr.length() <= 0) {
			et_post_msg.setText("");
		}

	}

	/**
	 * Needed to satisfy OnPageChangeListener; none of the pager callbacks does anything here.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * Opens the full-screen pager with every image URL and the starting index.
	 */
	private void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * When scrolling stops on the last row and loaded plus deleted replies reach at least 10 per
	 * requested page, the next page is requested. Example: page 1 with 10 replies gives 10 / 1 =
	 * 10, so page 2 loads. If page 2 brings 7 more, 17 / 2 rounds down to 8 and paging stops.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int last = view.getLastVisiblePosition();
		LogUtils.log("lastitem", last + "");
		LogUtils.log("post_count", post_count + "");
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (last == (view.getCount() - 1)
						&& (threadpostarr.size() + mDeleteCount) / page >= 10) {
					if (World.isNetWorkConnect(this)) {
						ll_footer.setVisibility(View.VISIBLE);
						page++;
						new PostListLoader(
								handler,
								PostPath + "&pages=" + page + "&since_time="
										+ since_time).start();
					} else {
						Toast.makeText(NomalThreadContentActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
		}

	}

	/**
	 * Paging is decided only in onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Closes the loading dialog, the same instance handed to ShareWindows, when
	 * UserStatusManager.shareStarted is 1.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// shareStarted is a one-shot flag, consumed and reset to 0 here.
		if (UserStatusManager.shareStarted == 1) {
			if (dialog != null && !NomalThreadContentActivity.this.isFinishing()) {
				dialog.dismiss();
				dialog.cancel();
			}
			UserStatusManager.shareStarted = 0;
		}

	}

	/**
	 * mFragementPageName is assigned before super.onResume runs. A video that onPause stopped
	 * starts again, and onPartRefresh handles any broadcast received while the screen was in the
	 * background.
	 */
	@Override
	public void onResume() {
		if (thread_type.equals("1")) {
			mFragementPageName = "普通帖详情";
		} else if (thread_type.equals("4")) {
			mFragementPageName = "视频帖详情";
		}
		super.onResume();

		if (mVideoView != null && type != null && type.equals("4")
				&& mNeedResume) {
			mVideoView.start();
		}
		//刷新类型
		onPartRefresh();
	}

	/**
	 * Sets the same page name before super.onPause. If a video is playing, it pauses and
	 * mNeedResume records that.
	 */
	@Override
	public void onPause() {
		if (thread_type.equals("1")) {
			mFragementPageName = "普通帖详情";
		} else if (thread_type.equals("4")) {
			mFragementPageName = "视频帖详情";
		}
		super.onPause();
		if (mVideoView != null && type != null && type.equals("4")
				&& mVideoView.isPlaying()) {
			mVideoView.pause();
			mNeedResume = true;
		}
	}

	/**
	 * Clears the reply target and the typed text and closes the keyboard before the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		pidString = "";
		uid = "";
		et_post_msg.setText("");
		// 关闭软键盘
		World.getInstance().hideSoftKeyboard(this);
		super.onDestroy();

	}

	// 初始化视频控件相关内容
	private void initvideo() {
		// Finds the video views and keeps the screen on while this activity is shown. It registers
		// this activity for prepare, play-state and completion callbacks. Video and cover share
		// one World.width-square LayoutParams object.
		mVideoView = (VideoView) findViewById(R.id.record_preview);
		mRecordPlay = (ImageView) findViewById(R.id.record_play);
		mRecordThemeImage = (SimpleDraweeView) findViewById(R.id.record_theme_image);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mRecordPlay.setOnClickListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnPlayStateListener(this);
		mVideoView.setOnCompletionListener(this);
		RelativeLayout.LayoutParams videoView = new RelativeLayout.LayoutParams(
				World.width, World.width);
		mVideoView.setLayoutParams(videoView);
		mRecordThemeImage.setLayoutParams(videoView);

	}

	/**
	 * Once the video is prepared the cover image is shown, unless the activity is finishing, in
	 * which case the cover and progress bar are hidden.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (!isFinishing()) {
			mRecordThemeImage.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
			mRecordThemeImage.setVisibility(View.GONE);
		}
	}

	/**
	 * true hides the progress bar and the play button; false brings the play button back.
	 */
	@Override
	public void onStateChanged(boolean state) {
		if (state) {
			progressBar.setVisibility(View.GONE);

			mRecordPlay.setVisibility(View.GONE);
		} else {
			mRecordPlay.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// 监听视频播放完成设置按钮可见
		mRecordPlay.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	// 键盘收起且输入框为空时，恢复为回复主帖
	private void initInputMethod() {
		// 这里来监听键盘
		jg_rl_parent
				.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {
					@Override
					public void onKeyBoardStateChange(int state) {
						switch (state) {
							// Only state -2 is acted on. A box that still holds text keeps its
							// reply target.
							case -2:
								if (et_post_msg.getText().toString().trim()
										.equals("")) {
									pidString = "";
									uid = "";
									et_post_msg.setHint("说点什么吧~");
									et_post_msg.setText("");
								}
								break;
						}
					}
				});
	}

	/**
	 * Reply map from the starting intent, read in initData.
	 */
	private HashMap<String, Object> mReplyMap;

	/**
	 * Makes a reply the target of the next send. It stores the reply's pid and uid for the reply
	 * URL and shows its author in the hint. Logged-out users go to LoginActivity, and a null map
	 * changes nothing.
	 */
	public void onItemClick(HashMap<String, Object> map) {
		boolean islogin = World.Is_login();
		if (islogin) {
			if (map != null) {
				pidString = map.get("pid").toString();
				uid = map.get("uid").toString();
				et_post_msg.setHint("回复  " + map.get("uname").toString() + ":");
				// 给edittext获取焦点
				World.getInstance().showSoftKeyboard(et_post_msg);
			}
		} else {
			startActivity(new Intent(NomalThreadContentActivity.this,
					LoginActivity.class));
		}
	}

	/**
	 * 细节性刷新数据
	 */
	private void onPartRefresh() {
		// Acts only when handleReceiver has set isReresh, and clears the flag afterwards whatever
		// RefreshType held, so each broadcast is handled once.
		LogUtils.log("isReresh", isReresh + "");
		if (isReresh) {
			switch (RefreshType) {
				case 1:
					if (World.isNetWorkConnect(NomalThreadContentActivity.this)) {
						// A reward reload shows the dialog and, through JUMPTOPOST 2, selects
						// position 0 after loading.
						JUMPTOPOST = 2;
						page = 1;
						new ThreadContentLoader(dialog, handler, ContentPath).start();
					} else {
						Toast.makeText(NomalThreadContentActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					if (World.isNetWorkConnect(NomalThreadContentActivity.this)) {
						// Lock, pin and reply-reward reloads select the first reply row through
						// JUMPTOPOST 1.
						JUMPTOPOST = 1;
						page = 1;
						new ThreadContentLoader(dialog, handler, ContentPath).start();
					} else {
						Toast.makeText(NomalThreadContentActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
					break;
				// When the id matches this thread, re-broadcasts the deletion with the same id and
				// closes this screen.
				case 3:
					if (tid != null && tid.equals(refresh_tid)) {
						ThreadActions.getInstance().broadcastAction(this, "ThreadDatailDelete", refresh_tid);
						finish();
					}
					break;
				case 4:
					// 移除已删除的POST回复
					if (refresh_tid != null && !"".equals(refresh_tid)) {
						if (threadpostarr != null && threadpostarr.size() > 0) {
							for (int i = 0; i < threadpostarr.size(); i++) {
								HashMap<String, Object> threadPostMap = threadpostarr.get(i);
								String pid = (String) threadPostMap.get("pid");
								if (pid != null && !"".equals(pid)) {
									if (refresh_tid.equals(pid)) {
										threadpostarr.remove(i);
										mDeleteCount++;
									}
								}
							}
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					break;

				case 5:
					// After login the detail reloads without the dialog, and mAuth and tid are
					// appended to ContentPath.
					if (World.isNetWorkConnect(NomalThreadContentActivity.this)) {
						JUMPTOPOST = 2;
						page = 1;
						ContentPath = ContentPath + "&auth=" + mAuth + "&tid=" + tid;
						new ThreadContentLoader(null, handler, ContentPath).start();
					} else {
						Toast.makeText(NomalThreadContentActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
					break;
			}
			isReresh = false;
		}
	}

	/**
	 * 长按复制文本
	 */
	@Override
	public boolean onLongClick(View v) {
		// Returns true in every case, so the long press is consumed even when there is no text to
		// copy.
		if (!message.equals("")) {
			ClipboardDialog.showCopyDialog(NomalThreadContentActivity.this,
					message);
		}
		return true;
	}

}
