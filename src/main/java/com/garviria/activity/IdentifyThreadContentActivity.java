/*
 * Shows one appraisal thread in full: the thread body, its images with tag labels, reward records
 * and highlighted replies sit in a list header, and the paged replies sit below. initView inflates
 * the header and footer into the list, initData builds the request URLs from the intent's tid and
 * starts ThreadDetailLoader, and the shared handler turns what 1 into setHandlerData, which
 * rebuilds the header and list. Scrolling to the footer starts PostListLoader, whose what 2 rows
 * are appended. Broadcasts set RefreshType and isReresh, and onPartRefresh acts on them from
 * onResume or a what 3 message. onItemClick sets a reply target that the send button passes on to
 * onPost, and a successful post reloads the detail.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dordeno.garviria.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.adapter.IdentifyThreadDetailAdapter;
import com.garviria.adapter.ThreadDetailRewardAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.chat.ChattingOperationCustomSample;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.imageloader.imageloader.mImageLoader;
import com.garviria.lable.view.LabelView;
import com.garviria.modle.TagItem;
import com.garviria.myphotoview.images.ImagePagerActivity;
import com.garviria.net.ActionTask;
import com.garviria.net.TextFetchThread;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.ClipboardDialog;
import com.garviria.utils.InputMethodLayout;
import com.garviria.utils.Listview;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.RedBagManager;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页点击帖子的详情--鉴定帖类型
 */
public class IdentifyThreadContentActivity extends BaseActivity implements OnClickListener, OnLongClickListener, OnScrollListener {

	/**
	 * Footer row added to the reply list; its ll_footer is VISIBLE while a page loads, INVISIBLE
	 * after a full page of 10 rows and GONE once fewer rows arrive.
	 */
	private View footer_view;
	private LinearLayout ll_footer;
	private EditText et_post_msg;
	private ListView lv_post;
	private IdentifyThreadDetailAdapter newIdentifyAdapter;
	private TextView tv_thread_uname;
	private ImageView iv_thread_avatar;
	private TextView tv_thread_fans;
	private TextView thread_dateline;
	private TextView thread_follow;
	private TextView tv_thread_message;
	/**
	 * Detail URL; initData appends auth and tid, and every detail reload reuses the result.
	 */
	private String ContentPath = UserStatusManager.apiUrl + "&mod=Thread&act=detail&since_time=0";
	/**
	 * Paging URL; each page request appends pages and since_time to it.
	 */
	private String PostPath = UserStatusManager.apiUrl + "&mod=Thread&act=morePost";
	private String clickRedBagPath = UserStatusManager.apiUrl + "&mod=Common&act=clickLuckybag";
	/**
	 * Full-size image URLs handed to the image pager, index-aligned with iv_attach_large_arr so a
	 * tap on image k opens URL k.
	 */
	private ArrayList<String> attach_large_arr;
	private ArrayList<ImageView> iv_attach_large_arr;
	private List<String> functionList;
	private LinearLayout vp_thread_attachs;
	/**
	 * Static reference to the latest created screen, set in initView.
	 */
	public static IdentifyThreadContentActivity instance;
	/**
	 * Reply rows shown by newIdentifyAdapter; each detail load replaces the list and each page
	 * load appends to it.
	 */
	private List<HashMap<String, Object>> threadpostarr = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> attach_arr;
	private List<HashMap<String, Object>> hot_post_arr = new ArrayList<HashMap<String, Object>>();
	/**
	 * Highlighted replies from the "heartpost" field; onPartRefresh removes deleted replies from
	 * it as well.
	 */
	private List<HashMap<String, Object>> heartPostList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Parsed thread detail; null until the first what 1 message, which is why several click
	 * handlers check it first.
	 */
	private HashMap<String, Object> threadcontent;
	private TextView tv_send_post;
	/**
	 * Reply target set by onItemClick; when both pidString and uid are empty the send button
	 * replies to the thread itself.
	 */
	private String pidString = "";
	private String uid = "";
	/**
	 * 1-based page of replies; reset to 1 on pull refresh, after a post and on most broadcast
	 * refreshes.
	 */
	private int page = 1;
	/**
	 * Running count of loaded replies, reset to the first page size on each detail load and raised
	 * by each page load.
	 */
	private int post_count = 0;
	/**
	 * Static scroll request read by setHandlerData after a load: 1 selects list position 1, the
	 * first reply after the header, 2 selects position 0, the header; it is reset to 0 once used.
	 */
	private static int JUMPTOPOST = 0;
	/**
	 * Static flag checked and cleared by setHandlerData with the same effect as JUMPTOPOST 1.
	 */
	public static int tag = 0;// 回复底部导航--是否跳动到回复
	private String tid;
	private String refresh_tid = "";// 删除帖子的tid
	/**
	 * Written by handleReceiver and read by onPartRefresh only while isReresh is true.
	 */
	private int RefreshType = 0;// 刷新的类型 1-打赏，2-回复打赏，3-删除自身帖子，4-帖子作者删除回复主题，5-登录成功需要重新请求接口

	/**
	 * Cursor sent with each page request; taken from the detail's since_time and then from the
	 * first row of each loaded page.
	 */
	private String since_time = "0"; // 最新的since_time
	/**
	 * Trimmed thread text kept for the long-press copy dialog.
	 */
	private String message = "";
	/**
	 * Set by every received broadcast and cleared at the end of onPartRefresh, so a refresh runs
	 * once per broadcast batch.
	 */
	private boolean isReresh;// 是否进行刷新
	private View popshare;
	private LinearLayout jg_ll_share, jg_ll_more;

	private LinearLayout ll_tags;
	private LinearLayout zm_goback;// 返回
	private LinearLayout zm_gocenter;// 个人中心
	private TextView tv_user_uname;// 用户名
	private CircleImageView iv_user_avatar;// 用户在中头像
	private LinearLayout zm_chat;// 单聊
	private InputMethodLayout jg_rl_parent;
	private IdentifyThreadDetailAdapter heartAdapter;
	private TextView hot_identify_count;
	private LinearLayout ll_hot_identify_list;
	private IdentifyThreadDetailAdapter hotIdentifyAdapter;
	private TextView all_identify_count;
	private Listview hot_identify_listview;
	private AbstractDialogFactory hintDialog;
	/**
	 * One map holding postPerm, heartUrl and isTagManager, handed to both reply adapters, so both
	 * see the same permission values.
	 */
	private Map<String, Object> mAdapterDataMap;
	/**
	 * Extra data for the operation sheet; currently only isTagManager is put into it.
	 */
	private Map<String, Object> mManagerMap;
	private PtrClassicFrameLayout ptrLayout;
	private LinearLayout ll_reward_head_parent;
	private LinearLayout ll_reward_head;
	private TextView tv_reward_head;
	private Listview listview_dibs;
	private Listview listview_gold;
	private Listview listview_cards;
	private Listview listview_heart;
	private LinearLayout ll_tags_parent;
	private LinearLayout ll_honor_icon;
	private HashMap<String, Object> mReplyMap;
	private RelativeLayout rl_tiezi_ditail_head;
	private View commentHeaderView;
	/**
	 * Number of reply rows removed locally after delete broadcasts; the paging check adds it back
	 * so that removals do not make a full page look short.
	 */
	private int mDeleteCount = 0;

	/**
	 * All setup lives in the initView, initData and initListener overrides.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		instance = this;
		setContentView(R.layout.identify_common_tiezi_detail);
		// The header is inflated without a parent so the thread body scrolls together with the
		// replies; as a list header it takes position 0.
		commentHeaderView = this.getLayoutInflater().inflate(R.layout.identify_tiezi_detail_comment, null);
		footer_view = this.getLayoutInflater().inflate(R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footer_view.findViewById(R.id.ll_footer);
		popshare = this.getLayoutInflater().inflate(R.layout.popupwindow_share, null);
		// The keyboard starts hidden, and the window resizes so the input bar stays above the
		// keyboard when it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		lv_post = (ListView) this.findViewById(R.id.post_arr);
		// Header and footer are added before any adapter is set, which older Android releases
		// require for addHeaderView.
		lv_post.addHeaderView(commentHeaderView);
		lv_post.addFooterView(footer_view);
		zm_goback = (LinearLayout) findViewById(R.id.ll_back);
		zm_gocenter = (LinearLayout) findViewById(R.id.zm_gocenter);
		tv_send_post = (TextView) findViewById(R.id.zm_send_post);
		et_post_msg = (EditText) findViewById(R.id.zm_et_msg);
		tv_user_uname = (TextView) findViewById(R.id.user_uname);
		iv_user_avatar = (CircleImageView) findViewById(R.id.user_avatar);
		zm_chat = (LinearLayout) findViewById(R.id.zm_chat);
		jg_ll_share = (LinearLayout) findViewById(R.id.jg_ll_share);
		jg_ll_more = (LinearLayout) findViewById(R.id.jg_ll_more);

		// These views live inside the list header, so they are looked up in commentHeaderView
		// rather than in the activity layout.
		tv_thread_uname = (TextView) commentHeaderView.findViewById(R.id.thread_uname);
		iv_thread_avatar = (ImageView) commentHeaderView.findViewById(R.id.thread_uavatar);
		tv_thread_fans = (TextView) commentHeaderView.findViewById(R.id.thread_fans);
		thread_follow = (TextView) commentHeaderView.findViewById(R.id.thread_follow);
		vp_thread_attachs = (LinearLayout) commentHeaderView.findViewById(R.id.thread_attachs);
		tv_thread_message = (TextView) commentHeaderView.findViewById(R.id.thread_message);
		thread_dateline = (TextView) commentHeaderView.findViewById(R.id.thread_dateline);
		jg_rl_parent = (InputMethodLayout) findViewById(R.id.jg_rl_parent);
		hot_identify_listview = (Listview) commentHeaderView.findViewById(R.id.hot_identify_listview);
		hot_identify_count = (TextView) commentHeaderView.findViewById(R.id.hot_identify_count);
		all_identify_count = (TextView) commentHeaderView.findViewById(R.id.all_identify_count);
		ll_hot_identify_list = (LinearLayout) commentHeaderView.findViewById(R.id.ll_hot_identify_list);
		rl_tiezi_ditail_head = (RelativeLayout) this.findViewById(R.id.rl_tiezi_ditail_head);
		listview_dibs = (Listview) commentHeaderView.findViewById(R.id.listview_dibs);
		listview_gold = (Listview) commentHeaderView.findViewById(R.id.listview_gold);
		listview_cards = (Listview) commentHeaderView.findViewById(R.id.listview_cards);
		listview_heart = (Listview) commentHeaderView.findViewById(R.id.listview_heart);
		ll_tags_parent = (LinearLayout) commentHeaderView.findViewById(R.id.ll_tags_parent);
		ll_tags = (LinearLayout) commentHeaderView.findViewById(R.id.ll_tags);
		ll_reward_head_parent = (LinearLayout) commentHeaderView.findViewById(R.id.ll_reward_head_parent);
		ll_reward_head = (LinearLayout) commentHeaderView.findViewById(R.id.ll_reward_head);
		tv_reward_head = (TextView) commentHeaderView.findViewById(R.id.tv_reward_head);
		ll_honor_icon = (LinearLayout) commentHeaderView.findViewById(R.id.ll_honor_icon);
	}

	@Override
	protected void initData() {
		functionList = new ArrayList<String>();
		mAdapterDataMap = new HashMap<String, Object>();
		mManagerMap = new HashMap<String, Object>();
		// Each action listed here is mapped to a RefreshType in handleReceiver.
		registerReceiver(new String[] { "ThreadDatailReward", "ThreadDatailReplyReward", "ThreadDatailDelete", "PostSelfDelete", "PostDelete", "LoginSuccess", "PostSetHeart", "CancleIsHeart", "ThreadLock", "ThreadLock", "ThreadTop", "ThreadBottom" });
		// Needs jg_rl_parent and et_post_msg, so it must run after initView.
		initInputMethod();
		int jump = getIntent().getIntExtra("jump", 0);
		tid = getIntent().getStringExtra("tid");
		// The intent's tid and the current auth are appended once here; every later detail and
		// page request builds on these strings.
		ContentPath = ContentPath + "&auth=" + mAuth + "&tid=" + tid;
		PostPath = PostPath + "&auth=" + mAuth + "&tid=" + tid;
		// The "jump" extra defaults to 0, so without it the list keeps its position after the
		// first load.
		JUMPTOPOST = jump;
		// Both callbacks do nothing; this factory only shows notice dialogs for the share and chat
		// buttons.
		hintDialog = new AbstractDialogFactory() {

			@Override
			protected void onConfirm() {

			}

			@Override
			protected void onCancel() {

			}
		};
		if (World.isNetWorkConnect(this)) {
			// Passing mDialog makes the loader constructor show the progress dialog for the first
			// load.
			new ThreadDetailLoader(mDialog, handler, ContentPath).start();
		} else {
			Toast.makeText(IdentifyThreadContentActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		// 跳转过来的回复帖子的数据
		mReplyMap = (HashMap<String, Object>) getIntent().getSerializableExtra("map");
		if(mReplyMap!=null){
			onItemClick(mReplyMap);
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) et_post_msg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et_post_msg, 0);
				}
			}, 1000);
		}
	}

	@Override
	protected void initListener() {
		thread_follow.setOnClickListener(this);
		lv_post.setOnScrollListener(this);
		tv_send_post.setOnClickListener(this);
		zm_goback.setOnClickListener(this);
		zm_gocenter.setOnClickListener(this);
		zm_chat.setOnClickListener(this);
		jg_ll_share.setOnClickListener(this);
		jg_ll_more.setOnClickListener(this);
		rl_tiezi_ditail_head.setOnClickListener(this);
		tv_thread_message.setOnLongClickListener(this);
		ll_reward_head_parent.setOnClickListener(this);
		// Pull-to-refresh is wired here rather than in initView, after the other listeners.
		initPtrLayout();
	}

	private void initPtrLayout() {
		this.ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.staggered_ptr_frame);
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when the list is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// No dialog is passed, so only the pull header shows progress; handler messages
				// what 0 and 1 end it, and when offline it is ended at once.
				page = 1;
				if (World.isNetWorkConnect(IdentifyThreadContentActivity.this)) {
					new ThreadDetailLoader(null,handler, ContentPath).start();
				} else {
					ptrLayout.refreshComplete();
				}
			}
		});
	}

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
			} else if (action.equals("PostSetHeart")) {
				RefreshType = 2;
				handler.sendEmptyMessage(3);
			} else if (action.equals("CancleIsHeart")) {
				RefreshType = 2;
				handler.sendEmptyMessage(3);
			} else if (action.equals("ThreadLock")) {
				RefreshType = 2;
				handler.sendEmptyMessage(3);
			} else if (action.equals("ThreadLock")) {
				RefreshType = 2;
				handler.sendEmptyMessage(3);
			}else if (action.equals("ThreadTop")) {
				RefreshType = 2;
				handler.sendEmptyMessage(3);
			}else if (action.equals("ThreadBottom")) {
				RefreshType = 2;
				handler.sendEmptyMessage(3);
			}
			isReresh = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_tiezi_ditail_head:
			// Tapping the title bar scrolls back to the top of the list.
			if (lv_post.getCount() > 0) {
				lv_post.smoothScrollToPositionFromTop(0, 0, 10);
			}
			break;
		case R.id.ll_back:
			World.getInstance().hideSoftKeyboard(this);
			finish();
			break;
		case R.id.zm_gocenter:// 到个人详情
			// Before the detail has loaded there is no author to open.
			if (threadcontent == null) {
				break;
			}
			Intent intent = new Intent(this, PersonInfoOtherCenterActivity.class);
			intent.putExtra("uid", threadcontent.get("uid").toString());
			this.startActivity(intent);
			break;
		case R.id.zm_send_post:// 发送帖子
			// Sending needs network and a login; an isGag value of "1" allows posting, "0" shows
			// the muted notice, and any other value does nothing.
			if (World.isNetWorkConnect(this)) {
				if (isLogin) {
					String isGag = World.sharedPreferences.getString("isGag", "");
					if ("1".equals(isGag)) {
						StatService.onEvent(this, "identify_thread_reply", "鉴定帖回复");
						String content = et_post_msg.getText().toString();
						if (content.equals("")) {
							Toast.makeText(this, "请说点什么吧！", Toast.LENGTH_SHORT).show();
						} else {
							// With no reply target the post goes to the thread; otherwise the
							// target's uid and pid are added to the URL.
							if (pidString.equals("") && uid.equals("")) {
								onPost(UserStatusManager.apiUrl + "&mod=Thread&act=post&tid=" + tid, content);
							} else {
								LogUtils.log("1111", "111");
								String postUrl = UserStatusManager.apiUrl + "&mod=Thread&act=post&tid=" + tid + "&uid=" + uid + "&pid=" + pidString;
								LogUtils.log("回复接口", postUrl);
								onPost(postUrl, content);
							}
						}
					} else if ("0".equals(isGag)) {
						new AbstractDialogFactory() {

							@Override
							protected void onConfirm() {

							}

							@Override
							protected void onCancel() {

							}
						}.createUpdateDialog(this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
					}

				} else {
					Intent intent_login = new Intent(this, LoginActivity.class);
					startActivity(intent_login);
				}
			} else {
				Toast.makeText(IdentifyThreadContentActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
			}

			break;
		// 分享
		case R.id.jg_ll_share:
			// Sharing needs at least one image, which becomes the share picture, with the thread
			// text as description; a thread without images shares nothing.
			if (isLogin) {
				String isGag1 = World.sharedPreferences.getString("isGag", "");
				if (isGag1.equals("1")) {
					if (attach_arr != null && attach_arr.size() > 0) {
						String share_url = UserStatusManager.homeUrl + "&mod=Thread&act=download&to=detail&tid=" + tid;
						ShareWindows sharedWindows = new ShareWindows(this, mDialog, tid, "thread");
						sharedWindows.showShareWindow(jg_rl_parent, popshare, "示例应用", threadcontent.get("message").toString(), attach_arr.get(0).get("attachment").toString(), share_url);
					}
				} else if ("0".equals(isGag1)) {
					hintDialog.createUpdateDialog(this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
				}
			} else {
				Intent intent_login1 = new Intent(this, LoginActivity.class);
				startActivity(intent_login1);
			}

			break;
		// 更多
		case R.id.jg_ll_more:

			// The menu is rebuilt on every tap, so old entries are cleared first.
			if (functionList != null && functionList.size() > 0) {
				functionList.clear();
			}
			if (threadcontent == null) {
				break;
			}

			// This local uid is the thread author's id and hides the reply-target field of the
			// same name.
			String uid = threadcontent.get("uid").toString().trim();
			HashMap<String, Object> threadPerm = (HashMap<String, Object>) threadcontent.get("threadPerm");
			String isTagManager = (String) threadcontent.get("isTagManager");
			mManagerMap.put("isTagManager", isTagManager);
			String islock = (String) threadcontent.get("islock");// 帖子锁定的状态
			String isHidePost = (String) threadPerm.get("isHidePost");// 是否隐藏回复
			String ishidepost = (String) threadcontent.get("ishidepost");// 当前的隐藏状态
			// Each entry is added only when its threadPerm flag is "1", in the order of these
			// checks; the toggle entries pick their label from the thread's current state, and the
			// report entry is always added last.
			if ("1".equals(isHidePost)) {
				if ("1".equals(ishidepost)) {
					functionList.add("显示回复");
				} else if ("0".equals(ishidepost)) {
					functionList.add("隐藏回复");
				}
			}

			// 是否推荐为发现
			if (((String) threadPerm.get("isRecommendIndex")).toString().equals("1")) {
				functionList.add("推荐到发现");
			}
			// 是否推荐为话题
			if (((String) threadPerm.get("isRecommendTag")).toString().equals("1")) {
				functionList.add("推荐到话题");
			}
			// 是否打赏
			if (((String) threadPerm.get("isReward")).toString().equals("1")) {
				functionList.add("打赏帖子");
			}
			// 是否删除
			if (((String) threadPerm.get("isDel")).toString().equals("1")) {
				functionList.add("删除帖子");
			}
			// 是否锁定/解锁帖子
			if (((String) threadPerm.get("lock")).toString().equals("1")) {
				if ("1".equals(islock)) {
					functionList.add("解锁");
				} else if ("0".equals(islock)) {
					functionList.add("锁帖");
				}
			}
			// 是否可置顶和沉帖
			if (((String) threadPerm.get("location")).toString().equals("1")) {
				functionList.add("置顶");
				functionList.add("沉帖");
			}

			functionList.add("举报");
			ThreadActions.getInstance().showOperationSheet(this, functionList, tid, uid, mManagerMap);
			break;
		case R.id.zm_chat: // 单聊
			if (isLogin) {
				try {
					StatService.onEvent(this, "identify_thread_weichat", "鉴定帖子详情私聊");
					String isGag2 = World.sharedPreferences.getString("isGag", "");
					// Any exception here, such as threadcontent still being null before the detail
					// loads, is logged and the tap is ignored.
					String isim = (String) threadcontent.get("isim");// 是否私信

					if (isGag2.equals("1")) {
						// isim "1" allows a new private chat; any other value shows the daily
						// limit notice.
						if (isim.equals("1")) {
							ChattingOperationCustomSample.removeLocalData();
							String uid2 = World.sharedPreferences.getString("uid", "");// 当前登录用户的uid
							ChatLauncher.launchChat(this, threadcontent.get("uid").toString().trim(), uid2, threadcontent, "Thread");
						} else {
							hintDialog.createUpdateDialog(this, "温馨提示", "您今天给太多人发过私信啦，请休息一会儿，明天再发");
						}
					} else if ("0".equals(isGag2)) {
						hintDialog.createUpdateDialog(this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
					}
				} catch (Exception e) {
					LogUtils.log("IdentifyThreadContentActivity", e.toString());
					return;
				}

			} else {
				Intent intent_login2 = new Intent(this, LoginActivity.class);
				startActivity(intent_login2);
			}
			break;
		case R.id.thread_follow:
			if (threadcontent == null) {
				break;
			}
			if (World.isNetWorkConnect(this)) {
				if (isLogin) {
					String uidString = threadcontent.get("uid").toString().trim();
					// The button and threadcontent switch first; if sendRequest returns a negative
					// value both are put back. The broadcast is sent in either case.
					if (threadcontent.get("follow").toString().trim().equals("0")) {
						StatService.onEvent(this, "identify_thread_attation_person", "鉴定帖关注人");
						thread_follow.setText("已关注");
						thread_follow.setTextColor(this.getResources().getColor(R.color.gray));
						threadcontent.put("follow", "1");
						ActionTask friend_task = new ActionTask(this, handler, 3, uidString);
						if (friend_task.sendRequest() < 0) {
							threadcontent.put("follow", "0");
							thread_follow.setTextColor(this.getResources().getColor(R.color.black));
							thread_follow.setText("+ 关注");
						}

						ThreadActions.getInstance().broadcastAction(this, "ThreadDatailAttention", tid);
					} else {
						StatService.onEvent(this, "identify_thread_cacle_attation_person", "鉴定帖取消关注人");
						// 取消关注
						thread_follow.setText("+ 关注");
						thread_follow.setTextColor(this.getResources().getColor(R.color.black));
						threadcontent.put("follow", "0");
						ActionTask cancel_friend = new ActionTask(this, handler, 4, uidString);
						if (cancel_friend.sendRequest() < 0) {
							threadcontent.put("follow", "1");
							thread_follow.setTextColor(this.getResources().getColor(R.color.gray));
							thread_follow.setText("已关注");
						}

						ThreadActions.getInstance().broadcastAction(this, "ThreadDatailCancleAttention", tid);
					}

				} else {
					Intent intent_login5 = new Intent(this, LoginActivity.class);
					startActivity(intent_login5);
				}
			} else {
				Toast.makeText(IdentifyThreadContentActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.ll_reward_head_parent:
			// Opens the full list of rewarded reply users for this thread.
			Intent toAllZanIntent = new Intent(this, AllZanActivity.class);
			toAllZanIntent.putExtra("tid", tid);
			toAllZanIntent.putExtra("type", "reward_reply");
			startActivity(toAllZanIntent);
			break;
		default:
			break;
		}

	}

	/**
	 * Shows mDialog and posts the text and stored auth as a UTF-8 form; an empty message is left
	 * out of the form. tv_send_post is re-enabled in both callbacks.
	 */
	private void onPost(String postUrl, String message) {
		if (!IdentifyThreadContentActivity.this.isFinishing() && mDialog != null) {
			mDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		if (!message.equals("")) {
			params.put("message", message);
		}
		params.put("auth", World.sharedPreferences.getString("auth", ""));

		LogUtils.log("path", postUrl);
		params.setContentEncoding("UTF-8");
		client.post(postUrl, params, new AsyncResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				if (!IdentifyThreadContentActivity.this.isFinishing() && mDialog != null) {
					mDialog.dismiss();
					mDialog.cancel();
				}
				LogUtils.log("statusCode", String.valueOf(statusCode));
				LogUtils.log("responseBody", new String(responseBody));
				tv_send_post.setEnabled(true);
				try {
					String info = new String(responseBody);
					JSONObject jsonObject = new JSONObject(info);
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					// On status 1 the reply state is cleared, page returns to 1 and JUMPTOPOST 1
					// makes the reload select the first reply; home info goes out as what 99
					// before the detail is reloaded without a dialog.
					if (status == 1) {
						LogUtils.log("2222", "222");
						post_count = 0;
						page = 1;
						JUMPTOPOST = 1;
						pidString = "";
						uid = "";
						et_post_msg.setText("");
						et_post_msg.setHint("说点什么吧~");
						World.getInstance().hideSoftKeyboard(IdentifyThreadContentActivity.this);
						Message home = new Message();
						home.what = 99;
						home.obj = PublicMethodUtil.getInstance().parseHomeInfo(jsonObject);
						handler.sendMessage(home);
						new ThreadDetailLoader(null, handler, ContentPath).start();

					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// A reply that is not valid JSON, or lacks status or msg, shows the exception
					// text instead.
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				if (!IdentifyThreadContentActivity.this.isFinishing() && mDialog != null) {
					mDialog.dismiss();
					mDialog.cancel();
				}
				tv_send_post.setEnabled(true);
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * super.handleMessage runs first for every message, including what 99, which this switch does
	 * not handle.
	 */
	private Handler handler = new UserInfoHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Load failure: closes both progress displays, disables the send button and shows the
			// server or fallback text.
			case 0:
				if (!IdentifyThreadContentActivity.this.isFinishing() && mDialog != null) {
					mDialog.dismiss();
					mDialog.cancel();
				}
				ptrLayout.refreshComplete();
				tv_send_post.setEnabled(false);
				Toast.makeText(IdentifyThreadContentActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (!IdentifyThreadContentActivity.this.isFinishing() && mDialog != null) {
					mDialog.dismiss();
					mDialog.cancel();
				}
				ptrLayout.refreshComplete();
				threadcontent = (HashMap<String, Object>) msg.obj;//主题帖内容
				if (threadcontent != null) {
					// An empty since_time keeps the previous cursor rather than resetting it.
					String since_time_String = threadcontent.get("since_time").toString().trim();
					if (since_time_String != null && !since_time_String.equals("")) {
						since_time = since_time_String;
					}
					setHandlerData();
				}
				break;
			case 2:

				// Appends a page; exactly 10 rows keep the footer INVISIBLE so more can load,
				// fewer hide it. The first row's since_time becomes the cursor for the next page.
				List<HashMap<String, Object>> post_arr_list = (List<HashMap<String, Object>>) msg.obj;
				if (post_arr_list != null && post_arr_list.size() > 0) {
					threadpostarr.addAll(post_arr_list);// 加载更多数据--添加到已有数据中
					if (post_arr_list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}
					HashMap<String, Object> object = post_arr_list.get(0);
					if (object != null) {
						since_time = object.get("since_time").toString().trim();
					}
					post_count = post_count + post_arr_list.size();
					if (newIdentifyAdapter != null) {
						newIdentifyAdapter.notifyDataSetChanged();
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
	};

	/**
	 * Rebuilds the whole header and the reply list from threadcontent on each successful load, so
	 * views added by an earlier load, such as images and reward heads, are removed first.
	 */
	private void setHandlerData() {
		if (!IdentifyThreadContentActivity.this.isFinishing() && mDialog != null) {
			mDialog.dismiss();
			mDialog.cancel();
		}

		// Icon size is 20 units scaled by World.dp / 160; with World.dp at 480 that is 20 * 480 /
		// 160 = 60 pixels.
		PublicMethodUtil.getInstance().showHonors(this, ll_honor_icon, threadcontent, (20 * World.dp / 160), (20 * World.dp / 160), false);
		tv_user_uname.setText(threadcontent.get("uname").toString());
		thread_dateline.setText(threadcontent.get("dateline").toString());
		World.scrollimageloader.loadImage(UserStatusManager.thumbUrl300 + threadcontent.get("avatar").toString(), iv_user_avatar);

		message = threadcontent.get("message").toString().trim();
		// An empty thread text hides the message view.
		if (message.equals("")) {
			tv_thread_message.setVisibility(View.GONE);
		} else {
			tv_thread_message.setText(message);
		}

		tv_thread_uname.setText(threadcontent.get("uname").toString());
		World.scrollimageloader.loadImage(UserStatusManager.thumbUrl300 + threadcontent.get("avatar").toString(), iv_thread_avatar);
		tv_thread_fans.setText("粉丝数 : " + threadcontent.get("fans_num").toString());
		iv_thread_avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent user = new Intent(IdentifyThreadContentActivity.this, PersonInfoOtherCenterActivity.class);
				user.putExtra("uid", threadcontent.get("uid").toString());
				IdentifyThreadContentActivity.this.startActivity(user);
			}
		});
		// fromtype "1" hides the tag row and "2" shows and fills it; any other value leaves its
		// visibility as it was.
		String fromType = (String) threadcontent.get("fromtype");
		if ("1".equals(fromType)) {
			ll_tags_parent.setVisibility(View.GONE);
		} else if ("2".equals(fromType)) {
			ll_tags_parent.setVisibility(View.VISIBLE);
			PublicMethodUtil.getInstance().showTagList(this, ll_tags, threadcontent);
		}

		String current_uid = threadcontent.get("uid").toString();
		// The three reward records each get their own adapter and are hidden when missing or
		// empty; current_uid is the thread author's id.
		List<HashMap<String, Object>> dibsRecord = (ArrayList<HashMap<String, Object>>) threadcontent.get("dibsRecord");
		if (dibsRecord != null && dibsRecord.size() > 0) {
			listview_dibs.setVisibility(View.VISIBLE);
			ThreadDetailRewardAdapter dibsAdapter = new ThreadDetailRewardAdapter(this, dibsRecord, "dibs", current_uid);
			listview_dibs.setAdapter(dibsAdapter);
		} else {
			listview_dibs.setVisibility(View.GONE);
		}

		List<HashMap<String, Object>> goldRecord = (ArrayList<HashMap<String, Object>>) threadcontent.get("goldRecord");
		if (goldRecord != null && goldRecord.size() > 0) {
			listview_gold.setVisibility(View.VISIBLE);
			ThreadDetailRewardAdapter goldAdapter = new ThreadDetailRewardAdapter(this, goldRecord, "gold", current_uid);
			listview_gold.setAdapter(goldAdapter);
		} else {
			listview_gold.setVisibility(View.GONE);
		}

		List<HashMap<String, Object>> cardsRecord = (ArrayList<HashMap<String, Object>>) threadcontent.get("couponRecord");
		if (cardsRecord != null && cardsRecord.size() > 0) {
			listview_cards.setVisibility(View.VISIBLE);
			ThreadDetailRewardAdapter cardAdapter = new ThreadDetailRewardAdapter(this, cardsRecord, "cards", current_uid);
			listview_cards.setAdapter(cardAdapter);
		} else {
			listview_cards.setVisibility(View.GONE);
		}

		// The server list replaces heartPostList, and the heart adapter is recreated only when it
		// has rows.
		heartPostList = (ArrayList<HashMap<String, Object>>) threadcontent.get("heartpost");
		if (heartPostList != null && heartPostList.size() > 0) {
			HashMap<String, Object> postPermMap = (HashMap<String, Object>) threadcontent.get("postPerm");
			mAdapterDataMap.put("postPerm", postPermMap);
			mAdapterDataMap.put("heartUrl", (String) threadcontent.get("heartUrl"));
			mAdapterDataMap.put("isTagManager", (String) threadcontent.get("isTagManager"));
			listview_heart.setVisibility(View.VISIBLE);
			heartAdapter = new IdentifyThreadDetailAdapter(this, handler, heartPostList, mAdapterDataMap);
			listview_heart.setAdapter(heartAdapter);
		} else {
			listview_heart.setVisibility(View.GONE);
		}

		// The follow button is hidden on the viewer's own thread and otherwise reflects the follow
		// field.
		String uid = World.sharedPreferences.getString("uid", "");
		if (uid.equals(threadcontent.get("uid").toString())) {
			thread_follow.setVisibility(View.GONE);
		} else {
			thread_follow.setVisibility(View.VISIBLE);
			if (threadcontent.get("follow").toString().trim().equals("1")) {
				thread_follow.setText("已关注");
				thread_follow.setTextColor(this.getResources().getColor(R.color.gray));
			} else {
				thread_follow.setText("+ 关注");
				thread_follow.setTextColor(this.getResources().getColor(R.color.black));
			}

		}
		if (vp_thread_attachs.getChildCount() > 0) {
			vp_thread_attachs.removeAllViews();
		}
		// The URL and view lists are reused between loads; they are cleared, or created on the
		// first load.
		if (attach_large_arr != null && attach_large_arr.size() > 0) {
			attach_large_arr.clear();
		} else {
			attach_large_arr = new ArrayList<String>();
		}
		if (iv_attach_large_arr != null && iv_attach_large_arr.size() > 0) {
			iv_attach_large_arr.clear();
		} else {
			iv_attach_large_arr = new ArrayList<ImageView>();
		}
		attach_arr = (List<HashMap<String, Object>>) threadcontent.get("attachs_arr");
		final String isluckybag = threadcontent.get("isluckybag").toString();
		final String lid = threadcontent.get("lid").toString();
		// Each image starts as a square of screen width until its bitmap arrives, and every image
		// after the first gets a 10-unit top margin.
		if (attach_arr.size() > 0) {

			List<TagItem> mTagItems = new ArrayList<TagItem>();
			for (int i = 0; i < attach_arr.size(); i++) {
				final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.thread_detail_img, null);
				final HashMap<String, Object> attach = attach_arr.get(i);
				final SimpleDraweeView view = (SimpleDraweeView) layout.findViewById(R.id.imageview);
				final TextView threadBag = (TextView) layout.findViewById(R.id.thread_bag);
				view.setImageBitmap(null);
				final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
				lp.width = World.width;
				lp.height = World.width;
				view.setLayoutParams(lp);
				view.setScaleType(ScaleType.FIT_XY);
				vp_thread_attachs.addView(layout);
				if (i > 0) {
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(World.width, World.width);
					param.setMargins(0, (10 * World.dp / 160), 0, 0);
					layout.setLayoutParams(param);
				} else {
					layout.setLayoutParams(new LinearLayout.LayoutParams(World.width, World.width));
				}
				// 判断是否是最后一张图片
				if (i == (attach_arr.size() - 1) && isluckybag.equals("1")) {
					threadBag.setVisibility(View.VISIBLE);
					threadBag.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (World.Is_login()) {
								String loadPath = clickRedBagPath + "&tid=" + tid + "&lid=" + lid + "&auth=" + mAuth;
								RedBagManager.getInstance().loadThreadRedBag(IdentifyThreadContentActivity.this, threadBag, handler, loadPath, mAuth, tid, lid);
							} else {
								Intent intent = new Intent(IdentifyThreadContentActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						}
					});
				} else {
					threadBag.setVisibility(View.GONE);
				}

				World.scrollimageloader.loadImage(UserStatusManager.thumbUrl750x0 + attach.get("attachment").toString(), view, new mImageLoader.OnImageLoaderListener() {

					@Override
					public void onProgressImageLoader(ImageView view, int current, int total) {

					}

					@Override
					public void onFinishedImageLoader(ImageView loadedView, Bitmap loadedImage) {
						if (loadedImage != null) {
							// 按图片宽高比调整布局高度
							int srcWidth = loadedImage.getWidth();
							int srcHeight = loadedImage.getHeight();
							int viewWidth = World.width;
							double viewHight = (srcHeight * viewWidth) / srcWidth;
							LogUtils.log("width and height", srcWidth + "||||" + viewHight);
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
							layoutParams.width = viewWidth;
							layoutParams.height = (int) viewHight;
							layout.setLayoutParams(layoutParams);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
							lp.width = viewWidth;
							lp.height = (int) viewHight;
							view.setLayoutParams(lp);
							// 在图片上绘制标签
							List<HashMap<String, Object>> tags_arr = (List<HashMap<String, Object>>) attach.get("tags_arr");
							if (tags_arr.size() > 0) {
								final int length = tags_arr.size();
								for (int pp = 0; pp < length; pp++) {
									final HashMap<String, Object> map = tags_arr.get(pp);
									TagItem item = new TagItem();
									item.setTagid(map.get("tagid").toString());
									String x = map.get("x").toString().trim();
									if (!x.equals("")) {
										try {
											item.setX(Double.parseDouble(x));
										} catch (Exception e) {
											item.setX(0);
										}
									} else {
										item.setX(0);
									}
									String y = map.get("y").toString().trim();
									if (!y.equals("")) {
										try {
											item.setY(Double.parseDouble(y));
										} catch (Exception e) {
											item.setY(0);
										}
									} else {
										item.setY(0);
									}
									item.setTagname(map.get("tagname").toString());
									item.setDirection(map.get("direction").toString());
									item.setTagType(map.get("isAct").toString());
									final LabelView label = new LabelView(IdentifyThreadContentActivity.this);
									label.setVisibility(View.INVISIBLE);
									label.init(item);
									label.setImageHeight((int) viewHight);
									// Labels are placed on a centered square whose side is the
									// shorter of width and height. For 1080 wide and 1620 high the
									// offset is 270, so y = 0.5 lands at 270 + 540 = 810; for 720
									// high the x offset is 180, so x = 0.5 lands at 180 + 360 =
									// 540.
									if (viewHight > World.width) {
										// 特殊处理下标签
										double offset_x = (viewHight - World.width) / 2;
										label.draw(layout, (int) (World.width * item.getX()), (int) (offset_x + (World.width * item.getY())), item.getDirection());
									} else if (viewHight < World.width) {
										// 特殊处理下标签
										double offset_y = (World.width - viewHight) / 2;
										label.draw(layout, (int) (offset_y + (viewHight * item.getX())), (int) (viewHight * item.getY()), item.getDirection());
									} else {
										label.draw(layout, (int) (World.width * item.getX()), (int) (World.width * item.getY()), item.getDirection());
									}
									label.wave();
									// Tapping a label opens the list of threads for that tag.
									label.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(IdentifyThreadContentActivity.this, TagListActivity.class);
											intent.putExtra("tagid", map.get("tagid").toString());
											intent.putExtra("title", map.get("tagname").toString());
											startActivity(intent);
										}
									});

								}

							}

						}
					}
				});

				// Added in the same loop step as its view, keeping both lists index-aligned.
				attach_large_arr.add(UserStatusManager.thumbUrl750x0 + attach.get("attachment").toString());
				iv_attach_large_arr.add(view);
			}
			for (int i = 0; i < iv_attach_large_arr.size(); i++) {
				// k is a final copy of i so each listener opens the pager at its own image.
				final int k = i;
				iv_attach_large_arr.get(i).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						imageBrower(k, attach_large_arr);// 图片大缩列表地址
					}
				});
			}
		}

		// Reward users are drawn as small avatars; a user whose icon cannot be built, for example
		// with a non-numeric uid, is skipped.
		List<HashMap<String, Object>> user_arr = (List<HashMap<String, Object>>) threadcontent.get("user_arr");
		if (user_arr.size() > 0) {
			ll_reward_head_parent.setVisibility(View.VISIBLE);
			ll_reward_head.removeAllViews();
			tv_reward_head.setText("回复被打赏" + user_arr.size() + "人");
			for (int i = 0; i < user_arr.size(); i++) {
				HashMap<String, Object> user = user_arr.get(i);
				try {
					ll_reward_head.addView(iconImage(user.get("avatar").toString(), user.get("uid").toString()));
				} catch (Exception e) {
				}
			}
		} else {
			ll_reward_head_parent.setVisibility(View.GONE);
		}

		List<HashMap<String, Object>> post_arr_list = (List<HashMap<String, Object>>) threadcontent.get("post_arr");
		if (post_arr_list != null && post_arr_list.size() > 0) {
			// The server list replaces the reply rows; the count label uses the replies field, not
			// the list size, and the footer follows the same 10-row rule as paging.
			threadpostarr = post_arr_list;
			post_count = threadpostarr.size();
			String replies = threadcontent.get("replies").toString().trim();
			all_identify_count.setText(replies + "条回复");

			if (post_arr_list.size() == 10) {
				ll_footer.setVisibility(View.INVISIBLE);
			} else {
				ll_footer.setVisibility(View.GONE);
			}

		} else {
			all_identify_count.setText("0条回复");
			ll_footer.setVisibility(View.GONE);
		}

		HashMap<String, Object> postPermMap = (HashMap<String, Object>) threadcontent.get("postPerm");
		// Set again here so the reply adapter gets the permissions even when there are no
		// highlighted replies.
		mAdapterDataMap.put("postPerm", postPermMap);
		mAdapterDataMap.put("heartUrl", (String) threadcontent.get("heartUrl"));
		mAdapterDataMap.put("isTagManager", (String) threadcontent.get("isTagManager"));
		// A new adapter is created on every load, which also resets the list's scroll position
		// before the jump checks below.
		newIdentifyAdapter = new IdentifyThreadDetailAdapter(this, handler, threadpostarr, mAdapterDataMap);

		lv_post.setAdapter(newIdentifyAdapter);

		// 判断跳转
		if (tag == 1) {
			if (lv_post.getCount() > 0) {
				lv_post.setSelection(1);
			}
			tag = 0;
		}

		if (JUMPTOPOST == 1) {
			if (lv_post.getCount() > 0) {
				lv_post.setSelection(1);
			}
			JUMPTOPOST = 0;
		}

		if (JUMPTOPOST == 2) {
			if (lv_post.getCount() > 0) {
				lv_post.setSelection(0);
			}
			JUMPTOPOST = 0;
		}
		String message = et_post_msg.getText().toString().trim();
		// A blank input is cleared so leftover spaces do not stay in the box.
		if (message != null && message.length() <= 0) {
			et_post_msg.setText("");
		}
	}

	/**
	 * Opens the full-screen image pager at the tapped index over all thread images.
	 */
	private void imageBrower(int position, ArrayList<String> urls2) {

		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * Loads the next page when scrolling stops on the last row and every page so far was full:
	 * with page 2, 20 rows and no deletions, 20 / 2 = 10 loads page 3, while 15 rows give 7 and
	 * stop. page is raised before the request, so an empty reply makes the next check fail.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastitem = view.getLastVisiblePosition();
		LogUtils.log("lastitem", lastitem + "");
		LogUtils.log("post_count", post_count + "");
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_IDLE: {
			if(lastitem == view.getCount() - 1 && ((threadpostarr.size()+mDeleteCount)/page) >= 10){
				if (World.isNetWorkConnect(IdentifyThreadContentActivity.this)) {
					ll_footer.setVisibility(View.VISIBLE);
					page = page + 1;

					new PostListLoader(handler,PostPath + "&pages=" + page+"&since_time="+since_time).start();
				} else {
					Toast.makeText(IdentifyThreadContentActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 触屏幕滑动，并且手并没有离开屏幕
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
	}



	/**
	 * Parses one page of replies and posts it as what 2; an empty or null result only hides the
	 * footer.
	 */
	public class PostListLoader extends TextFetchThread {

		public PostListLoader(Handler handler, String path) {
			super(handler, path);
		}

		@Override
		public void onResponse(String response) {
			LogUtils.log("PostThreadData", response);
			Message msg = new Message();
			msg.what = 2;
			msg.obj = ResponseParser.getInstance().parseSincePosts(response);
			getHandler().sendMessage(msg);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// shareStarted is a one-shot flag: when it is 1 the dialog is dismissed and the flag is reset
		// to 0.
		if (UserStatusManager.shareStarted == 1) {
			if (!IdentifyThreadContentActivity.this.isFinishing() && mDialog != null) {
				mDialog.dismiss();
				mDialog.cancel();
			}
			UserStatusManager.shareStarted = 0;
		}
	}

	/**
	 * The page name is set before super.onResume, and any pending broadcast refresh runs each time
	 * the screen returns.
	 */
	@Override
	public void onResume() {
		mFragementPageName = "鉴定贴详情页面";
		super.onResume();
		onPartRefresh();
	}

	@Override
	public void onPause() {
		mFragementPageName = "鉴定贴详情页面";
		super.onPause();
	}

	/**
	 * Clears the reply target and input before the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		pidString = "";
		uid = "";
		et_post_msg.setText("");
		super.onDestroy();
	}

	/**
	 * Reloads the detail without a dialog and without resetting page or the scroll request.
	 */
	public void refresh() {
		if (World.isNetWorkConnect(IdentifyThreadContentActivity.this)) {
			new ThreadDetailLoader(null, handler, ContentPath).start();
		} else {
			Toast.makeText(IdentifyThreadContentActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * State -2 means the keyboard was hidden; a blank input then drops the reply target so the
	 * next send goes to the thread, while typed text keeps the target.
	 */
	private void initInputMethod() {
		jg_rl_parent.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				// 软键盘隐藏
				case -2:
					if (!et_post_msg.getText().toString().trim().equals("")) {

					} else {
						pidString = "";
						uid = "";
						et_post_msg.setHint("说点什么吧~");
						et_post_msg.setText("");
					}
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Stores the reply target from a row's pid and uid and shows its uname in the hint; without a
	 * login it opens the login screen instead.
	 */
	public void onItemClick(HashMap<String, Object> map) {
		if (World.Is_login()) {
			if (map != null) {
				World.getInstance().showSoftKeyboard(et_post_msg);
				pidString = map.get("pid").toString();
				uid = map.get("uid").toString();
				et_post_msg.setHint("回复  " + map.get("uname").toString() + ":");// 记录作者uid和pid号，发帖时
																			// 作为参数保存
			}
		} else {
			Intent intent_login6 = new Intent(this, LoginActivity.class);
			startActivity(intent_login6);
		}
	}

	/**
	 * 列表局部刷新
	 */
	private void onPartRefresh() {
		LogUtils.log("isReresh", isReresh + "");
		if (isReresh) {
			switch (RefreshType) {
			case 1:
				if (World.isNetWorkConnect(this)) {
					JUMPTOPOST = 2;
					page = 1;
					new ThreadDetailLoader(mDialog, handler, ContentPath).start();
				} else {
					Toast.makeText(IdentifyThreadContentActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (World.isNetWorkConnect(this)) {
					JUMPTOPOST = 1;
					page = 1;
					new ThreadDetailLoader(mDialog, handler, ContentPath).start();
				} else {
					Toast.makeText(IdentifyThreadContentActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// When this thread was deleted, the delete is passed on to other listeners with
				// the same tid, and this screen closes.
				if (tid != null && tid.equals(refresh_tid)) {
					ThreadActions.getInstance().broadcastAction(this, "ThreadDatailDelete", refresh_tid);
					finish();
				}
				break;
			case 4:
				if (refresh_tid != null && !"".equals(refresh_tid) && threadpostarr != null && threadpostarr.size() > 0) {
					for (int i = 0; i < threadpostarr.size(); i++) {
						// This local tid holds a reply pid and hides the thread tid field; each
						// removal also raises mDeleteCount for the paging check.
						String tid = (String) threadpostarr.get(i).get("pid");
						if (tid != null && !"".equals(tid) && refresh_tid.equals(tid)) {
							threadpostarr.remove(i);
							mDeleteCount++;
						}

					}
					if (newIdentifyAdapter != null) {
						newIdentifyAdapter.notifyDataSetChanged();
					}
				}

				if (refresh_tid != null && !"".equals(refresh_tid) && heartPostList != null && heartPostList.size() > 0) {
					for (int i = 0; i < heartPostList.size(); i++) {
						String tid = (String) heartPostList.get(i).get("pid");
						if (tid != null && !"".equals(tid) && refresh_tid.equals(tid)) {
							heartPostList.remove(i);
						}

					}
					if (heartAdapter != null) {
						heartAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 5:// 登录成功重新刷新接口
				if (World.isNetWorkConnect(this)) {
					JUMPTOPOST = 2;
					page = 1;
					ContentPath = ContentPath + "&auth=" + mAuth + "&tid=" + tid;
					new ThreadDetailLoader(null,handler, ContentPath).start();
				} else {
					Toast.makeText(IdentifyThreadContentActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			isReresh = false;
		}
	}

	// 长按复制
	@Override
	public boolean onLongClick(View v) {
		if (!message.equals("")) {
			ClipboardDialog.showCopyDialog(this, message);
		}
		return true;
	}

	/**
	 * When given a dialog the constructor shows it; the handler and setHandlerData dismiss it, not
	 * the loader.
	 */
	public class ThreadDetailLoader extends TextFetchThread {
		private Dialog progressDialog;

		public ThreadDetailLoader(Dialog dialog,Handler handler, String path) {
			super(handler, path);
			progressDialog = dialog;
			if (progressDialog != null && !IdentifyThreadContentActivity.this.isFinishing()) {
				progressDialog.show();
			}
		}

		@Override
		public void onResponse(String response) {
			LogUtils.log("ThreadContentThreadData", response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				int status = jsonObject.getInt("status");
				// Status 1 sends the parsed thread as what 1, then home info as what 99. Status 0
				// sends the server message as what 0, and so does a reply that is not valid JSON
				// or has no status. Other statuses send no message.
				if (status == 1) {
					int ret = 1;
					Message msg = Message.obtain();
					msg.what = ret;
					msg.obj = ResponseParser.getInstance().parseDetail(response);
					getHandler().sendMessage(msg);
					Message msg_message = Message.obtain();
					msg_message.what = 99;
					msg_message.obj = PublicMethodUtil.getInstance().parseHomeInfo(jsonObject);
					getHandler().sendMessage(msg_message);
				} else if (status == 0) {
					int ret = 0;
					Message msg = Message.obtain();
					msg.what = ret;
					msg.obj = ResponseParser.getInstance().extractMessage(response);
					getHandler().sendMessage(msg);
				}
			} catch (JSONException e) {
				// Invalid JSON, or a reply without status, is reported as a what 0 failure with a
				// fixed message.
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = "获取数据失败，请重新尝试";
				getHandler().sendMessage(msg);
			}

		}

	}

	@SuppressLint("NewApi")
	public ImageView iconImage(String str, final String id) throws FileNotFoundException {

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((27 * World.dp / 160), (27 * World.dp / 160));
		layoutParams.setMargins(0, 0, (10 * World.dp / 160), 0);
		SimpleDraweeView image = new SimpleDraweeView(this);
		image.setId(Integer.valueOf(id));
		image.setLayoutParams(layoutParams);
		image.setScaleType(ScaleType.CENTER_CROP);
		GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources()).setPlaceholderImage(getResources().getDrawable(R.color.graywhite)).setRoundingParams(RoundingParams.asCircle()).build();
		image.setHierarchy(hierarchy);
		image.setImageURI(Uri.parse(UserStatusManager.thumbUrl150 + str));
		image.setOnClickListener(new AvatarClickListener(str));
		return image;
	}

	/**
	 * Opens the profile whose uid is read from the tapped view's id, which iconImage set; a view
	 * id of 10234 opens uid "10234".
	 */
	class AvatarClickListener implements OnClickListener {
		String avatarUrl;

		public AvatarClickListener(String url) {
			avatarUrl = url;
		}

		@Override
		public void onClick(View arg0) {
			Intent user = new Intent(IdentifyThreadContentActivity.this, PersonInfoOtherCenterActivity.class);
			user.putExtra("uid", "" + arg0.getId());
			IdentifyThreadContentActivity.this.startActivity(user);
		}
	}

}
