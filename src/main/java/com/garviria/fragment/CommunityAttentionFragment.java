/*
 * Shows the feed of followed content in a pull-to-refresh list, with a header that holds a daily
 * sign-in banner and a row of the user's tags. CommunityTask fetches pages and hands each parsed
 * reply to the handler as message 1. The handler merges the reply into mAllList, binds the adapter
 * and rebuilds the header. Broadcasts from detail screens record pending edits in operationMap,
 * threadRefreshMap and postRefreshMap. onPartRefresh later applies those edits to the cached items
 * through updata, then sends message 2 to redraw, so the feed changes without a new request.
 * initIsSign and SignIn call the user-center endpoints to show the sign-in state or to sign in.
 */
package com.garviria.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dordeno.garviria.R;
import com.garviria.activity.IndexActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.SearchActivity;
import com.garviria.activity.TagListActivity;
import com.garviria.activity.YuanBaoIndexActivity;
import com.garviria.adapter.CommunityAttentionAdapter;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;
import com.garviria.task.CommunityTask;
import com.garviria.utils.LogUtils;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Registered as the list's scroll listener in initListener, so that reaching the last row while
 * idle can trigger loading the next page.
 */
@SuppressLint("NewApi")
public class CommunityAttentionFragment extends BaseFragment implements
		AbsListView.OnScrollListener {

	/**
	 * Header views taken from the activity_sign layout in initView. They are shown, hidden or
	 * filled by initIsSign and onBindHeadData.
	 */
	private LinearLayout ll_tag_parent, ll_sign;
	private LinearLayout ll_footer;
	private LinearLayout ll_tag;
	private TextView yuanbao_count;

	private RefreshListView jg_listview;
	/**
	 * Created by the first message 1, or replaced by smoothTop. It wraps mAllList itself, so edits
	 * to that list show after notifyDataSetChanged.
	 */
	public CommunityAttentionAdapter adapter;
	/**
	 * Built by the first load and reused by later loads through buildUrl and execute. onResume and
	 * onRefresh replace it when a reload is flagged.
	 */
	private CommunityTask mCommunityTask;
	private View headview;

	/**
	 * Items from the latest reply only. It is null when the reply carried no usable map.
	 */
	private ArrayList<CommunityModle> mEveryList;
	/**
	 * The accumulated feed that the adapter shows. Message 1 appends to it or replaces it, and
	 * updata edits it in place. Both run on the main thread.
	 */
	private ArrayList<CommunityModle> mAllList = new ArrayList<CommunityModle>();
	/**
	 * A 1-based page counter. Pull-to-refresh resets it to 1 and load-more raises it before each
	 * request. A reply for page 1 replaces mAllList instead of adding to it.
	 */
	private int page = 1;

	/**
	 * The last parsed reply. onBindHeadData reads "myTagInfo" from it.
	 */
	private HashMap<String, Object> hash;

	/**
	 * Set in initView so other screens can reach this fragment.
	 */
	public static CommunityAttentionFragment instance;

	private String Path = UserStatusManager.apiUrl + "&mod=Index&act=indexFollow";

	/**
	 * Selects the request's action value: 1 is "all", 2 is "tag", 3 is "member".
	 */
	private int tagindex = 1;

	/**
	 * Taken from each reply and sent with load-more requests. Pull-to-refresh and reloads send 0
	 * instead.
	 */
	private String since_time = "0";

	/**
	 * Set by any handled broadcast and required by onPartRefresh. Message 2 clears it once the
	 * adapter exists.
	 */
	private boolean isReresh;

	/**
	 * The id from the latest broadcast: a thread id for thread actions, or a reply id for
	 * PostDelete. Case 7 of updata removes nothing while it is still "0".
	 */
	private String refresh_tid = "0";

	/**
	 * The code for the latest thread action. Codes run from 1 to 9, as assigned in handleReceiver.
	 */
	private int threadRefreshType = 0;

	/**
	 * Both maps are written by broadcasts and read by updata. Keys equal values, so each map acts
	 * as a set of pending operation types.
	 */
	private ConcurrentHashMap<Integer, Integer> threadRefreshMap = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * The code for the latest reply action. Only 1, reply deletion, is assigned.
	 */
	private int postRefreshType = 0;

	private ConcurrentHashMap<Integer, Integer> postRefreshMap = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * The keys "thread", "post" and "signIn" mark which kinds of edit are pending, while "tid" and
	 * "pid" carry the target id. A later broadcast overwrites the id, so only the latest target
	 * per kind is applied.
	 */
	private ConcurrentHashMap<String, String> operationMap = new ConcurrentHashMap<String, String>();

	/**
	 * The reply carried by an UpdataReplyThreadData broadcast. Case 9 of updata inserts it at the
	 * front of the matching item's reply list.
	 */
	private PersonModle mPersonModle;

	/**
	 * Counts rows removed locally by case 7. The load-more check adds it to the list size, so
	 * removed rows still count toward a full page.
	 */
	private int mDeleteCount = 0;

	/**
	 * Message 1 carries CommunityTask's parsed HashMap. Message 2 comes from onPartRefresh after
	 * updata has edited mAllList.
	 */
	private Handler handler = new UserInfoHandler(IndexActivity.instance) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				hash = (HashMap<String, Object>) msg.obj;
				// Ends the pull-to-refresh state on every reply, including empty or failed ones.
				jg_listview.onRefreshFinished();
				// A reply that failed to parse (null) adds nothing, not the previous page again.
				mEveryList = null;
				if (hash != null && hash.size() > 0) {
					mEveryList = (ArrayList<CommunityModle>) hash.get("list");
					since_time = (String) hash.get("since_time");
				}
				// A page-1 reply replaces the feed. The list is cleared before the new items are
				// added, so no entries repeat.
				if (page == 1) {
					mAllList.clear();
				}
				// Runs before the append so the header and the reload flag are updated even when
				// the page is empty.
				onBindHeadData();
				if (mEveryList != null && mEveryList.size() > 0) {
					mAllList.addAll(mEveryList);
					// Exactly 10 items suggests more pages, so the footer keeps its space. For
					// example, 7 items hide it with GONE.
					if (mEveryList.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					} else {
						ll_footer.setVisibility(View.GONE);
					}
				} else {
					ll_footer.setVisibility(View.GONE);
				}
				// The first reply creates the adapter over mAllList. Later replies only notify it,
				// because it already holds that list.
				if (adapter == null) {
					adapter = new CommunityAttentionAdapter(mActivity, handler,
							mAllList, "attention");
					jg_listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// isReresh is cleared only when an adapter exists, so pending edits stay flagged
				// until the feed has been shown.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					isReresh = false;
				}
				break;
			}
		}
	};

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		if (intent != null) {
			String mAction = intent.getAction();
			if (mAction.equals("ThreadDatailSignIn")) {
				// Only records the key. updata takes no action for "signIn" beyond clearing it.
				operationMap.put("signIn", "signIn");
			} else {
				LogUtils.log("action", mAction);
				// Read for every other action. For PostDelete this value is a reply id and is
				// stored under "pid".
				refresh_tid = intent.getStringExtra("tid");
				// 点赞
				if (mAction.equals("ThreadDatailZan")) {
					threadRefreshType = 1;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				// 取消点赞
				if (mAction.equals("ThreadDatailCancleZan")) {
					threadRefreshType = 2;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				// 关注
				if (mAction.equals("ThreadDatailAttention")) {
					threadRefreshType = 3;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				// 取消关注
				if (mAction.equals("ThreadDatailCancleAttention")) {
					threadRefreshType = 4;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				// 评论列表中点赞
				if (mAction.equals("ThreadDatailReplyZan")) {
					threadRefreshType = 5;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				// 评论列表中取消点赞
				if (mAction.equals("ThreadDatailReplyCancleZan")) {
					threadRefreshType = 6;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				// 删除帖子
				if (mAction.equals("ThreadDatailDelete")) {
					threadRefreshType = 7;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				// 帖子详情回复
				if (mAction.equals("ThreadDatailReply")) {
					threadRefreshType = 8;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				// 删除回复
				if (mAction.equals("PostDelete")) {
					postRefreshType = 1;
					postRefreshMap.put(postRefreshType, postRefreshType);
					operationMap.put("post", "post");
					operationMap.put("pid", refresh_tid);
				}
				// 帖子回复刷新数据
				if (mAction.equals("UpdataReplyThreadData")) {
					threadRefreshType = 9;
					mPersonModle = (PersonModle) intent
							.getSerializableExtra("object");
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
					isReresh = true;
					onPartRefresh();
				}
			}
			// Set after every broadcast so the next onResume, onUserVisible or onRefresh applies
			// the pending edits.
			isReresh = true;
		}
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		instance = this;
		mContentView = inflater.inflate(R.layout.community_attention, null);
		jg_listview = (RefreshListView) getViewById(R.id.jg_listview);
		View footview = inflater.inflate(R.layout.normal_footer, null);
		headview = inflater.inflate(R.layout.activity_sign, null);
		jg_listview.addHeaderView(headview);
		jg_listview.addFooterView(footview);

		ll_footer = (LinearLayout) footview.findViewById(R.id.ll_footer);

		ll_sign = (LinearLayout) headview.findViewById(R.id.ll_sign);
		yuanbao_count = (TextView) headview.findViewById(R.id.yuanbao_count);
		ll_tag_parent = (LinearLayout) headview.findViewById(R.id.ll_tag_parent);
		ll_tag = (LinearLayout) headview.findViewById(R.id.ll_tag);
	}

	@Override
	protected void initData() {
		registerReceiver(new String[] { "ThreadDatailAttention",
				"ThreadDatailCancleAttention", "ThreadDatailZan",
				"ThreadDatailCancleZan", "ThreadDatailDelete",
				"ThreadDatailReply", "ThreadDatailReplyZan",
				"ThreadDatailReplyCancleZan", "ThreadDatailSignIn",
				"PostDelete", "UpdataReplyThreadData" });
		if (World.isNetWorkConnect(mActivity)) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pages", page);
			params.put("auth", mAuth);
			params.put("since_time", 0);
			params.put("action", "all");
			mCommunityTask = new CommunityTask(mActivity, params, handler, Path);
			mCommunityTask.setType(1);
			mCommunityTask.setShowDialog(true);
			mCommunityTask.execute();

		} else {
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void initListener() {
		jg_listview.setOnScrollListener(this);
		jg_listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void toRefresh() {
				initOnRefreshBegin();
			}
		});

		ll_sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Signed-in users send the request, and the button stays disabled until SignIn's
				// callback re-enables it, so repeated taps send no more requests. Other users are
				// sent to the login screen.
				if (isLogin) {
					StatService.onEvent(mActivity, "attation_page_signIn", "关注页顶部签到");
					ll_sign.setEnabled(false);
					SignIn();
				} else {
					Intent loginable = new Intent(mActivity, LoginActivity.class);
					mActivity.startActivity(loginable);
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int visibleLastIndex = view.getLastVisiblePosition();
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

			if (visibleLastIndex == view.getCount() - 1) {
				// 加上已删除的条数，按每页 10 条判断是否还有下一页
				if ((mAllList.size() + mDeleteCount) / page >= 10) {
					ll_footer.setVisibility(View.VISIBLE);
					if (World.isNetWorkConnect(mActivity)) {
						// Raised before the request so the reply's page number matches. It is used
						// by the page-1 check in message 1 and by the average above.
						page++;
						HashMap<String, Object> params = new HashMap<String, Object>();
						if (tagindex == 1) {
							params.put("pages", page);
							params.put("auth", mAuth);
							params.put("action", "all");
							params.put("since_time", since_time);
							
							mCommunityTask.showLoadingDialog();
							mCommunityTask.buildUrl(params);
							mCommunityTask.setShowDialog(false);
							mCommunityTask.execute();
						} else if (tagindex == 2) {
							params.put("pages", page);
							params.put("auth", mAuth);
							params.put("action", "tag");
							params.put("since_time", since_time);
							mCommunityTask.showLoadingDialog();
							mCommunityTask.buildUrl(params);
							mCommunityTask.setShowDialog(false);
							mCommunityTask.execute();
						} else if (tagindex == 3) {
							params.put("pages", page);
							params.put("auth", mAuth);
							params.put("action", "member");
							params.put("since_time", since_time);
							mCommunityTask.showLoadingDialog();
							mCommunityTask.buildUrl(params);
							mCommunityTask.setShowDialog(false);
							mCommunityTask.execute();
						}
					} else {
						Toast.makeText(mActivity, "网络异常，请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		jg_listview.firstItemIndex = view.getFirstVisiblePosition();
	}

	/**
	 * Pull-to-refresh always asks for page 1 with since_time 0. It builds a task if none exists
	 * yet, or reuses the existing one with new parameters.
	 */
	private void initOnRefreshBegin() {
		if (World.isNetWorkConnect(mActivity)) {
			page = 1;
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (mCommunityTask == null) {
				if (tagindex == 1) {
					params.put("pages", page);
					params.put("auth", mAuth);
					params.put("since_time", 0);
					params.put("action", "all");
					mCommunityTask = new CommunityTask(mActivity, params,
							handler, Path);
					mCommunityTask.setType(1);
					mCommunityTask.setShowDialog(false);
					mCommunityTask.execute();
				} else if (tagindex == 2) {
					params.put("pages", page);
					params.put("auth", mAuth);
					params.put("action", "tag");
					params.put("since_time", 0);
					mCommunityTask = new CommunityTask(mActivity, params,
							handler, Path);
					mCommunityTask.setType(1);
					mCommunityTask.setShowDialog(false);
					mCommunityTask.execute();
				} else if (tagindex == 3) {
					params.put("pages", page);
					params.put("auth", mAuth);
					params.put("action", "member");
					params.put("since_time", 0);
					mCommunityTask = new CommunityTask(mActivity, params,
							handler, Path);
					mCommunityTask.setType(1);
					mCommunityTask.setShowDialog(false);
					mCommunityTask.execute();
				}
			} else {
				if (tagindex == 1) {
					params.put("pages", page);
					params.put("auth", mAuth);
					params.put("action", "all");
					params.put("since_time", 0);
					mCommunityTask.showLoadingDialog();
					mCommunityTask.buildUrl(params);
					mCommunityTask.setShowDialog(false);
					mCommunityTask.execute();
				} else if (tagindex == 2) {
					params.put("pages", page);
					params.put("auth", mAuth);
					params.put("action", "tag");
					params.put("since_time", 0);
					mCommunityTask.showLoadingDialog();
					mCommunityTask.buildUrl(params);
					mCommunityTask.setShowDialog(false);
					mCommunityTask.execute();
				} else if (tagindex == 3) {
					params.put("pages", page);
					params.put("auth", mAuth);
					params.put("action", "member");
					params.put("since_time", 0);
					mCommunityTask.showLoadingDialog();
					mCommunityTask.buildUrl(params);
					mCommunityTask.setShowDialog(false);
					mCommunityTask.execute();
				}
			}
		} else {
			// Offline, the refreshing state is ended here, because no reply will arrive to end it.
			jg_listview.onRefreshFinished();
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onResume() {
		mFragementPageName = "关注页面";
		LogUtils.log("关注", "onResume");
		super.onResume();
		ll_sign.setEnabled(true);
		if (World.Is_login()) {
			onPartRefresh();
		}
		// The auth value comes from shared preferences here, while feed requests use mAuth.
		String url = UserStatusManager.apiUrl + "&mod=UCenter&act=signTip&auth="
				+ World.sharedPreferences.getString("auth", "");
		initIsSign(url);

		// attentionFeedNeedsReload requests one full reload; onBindHeadData clears it.
		if (UserStatusManager.attentionFeedNeedsReload) {
			LogUtils.log("执行onresume", "xxx");
			if (World.isNetWorkConnect(mActivity)) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Sends the current page value with since_time 0. Message 1 clears the feed only
				// when page is 1.
				params.put("pages", page);
				params.put("auth", mAuth);
				params.put("since_time", 0);
				params.put("action", "all");
				mCommunityTask = new CommunityTask(mActivity, params, handler,
						Path);
				mCommunityTask.setType(1);
				mCommunityTask.setShowDialog(true);
				mCommunityTask.execute();
			} else {
				Toast.makeText(mActivity, "网络异常，请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onPause() {
		mFragementPageName = "关注页面";
		super.onPause();
		ll_sign.setEnabled(true);
	}

	@Override
	protected void onUserVisible() {
		if (World.Is_login()) {
			onPartRefresh();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		mFragementPageName = "关注页面";
		if (isVisibleToUser) {
			StatService.onPageStart(mActivity, mFragementPageName);
		} else {
			StatService.onPageEnd(mActivity, mFragementPageName);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Called from onResume, onUserVisible, onRefresh and the reply-update broadcast.
	 */
	private void onPartRefresh() {
		LogUtils.log("关注", "onPartRefresh");
		// Work on the cached list is posted to the main thread, where the adapter reads it, so runs
		// never overlap; message 2 then redraws the adapter through the handler. Nothing runs while
		// the list is empty or before any broadcast has arrived.
		if (isReresh && mAllList != null && mAllList.size() > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					updata();
					handler.sendEmptyMessage(2);
				}
			});
		}
	}

	@SuppressWarnings("unused")
	private void updata() {
		if (operationMap != null && operationMap.size() > 0) {
			Iterator<String> it = operationMap.keySet().iterator();
			while (it != null && it.hasNext()) {
				String operationKey = it.next();
				CommunityModle model = null;
				if (operationKey.equals("thread")) {// 帖子操作
					int position = -1;
					String operationTid = operationMap.get("tid");
					List<PersonModle> list = null;
					List<PersonModle> listA = null;
					for (CommunityModle communityModle : mAllList) {
						if (communityModle.getTid().equals(operationTid)
								&& operationTid != null) {
							position = mAllList.indexOf(communityModle);
							model = communityModle;
							break;
						}
					}
					// Nothing is applied if the thread is no longer in mAllList. threadRefreshMap
					// is still cleared below, and operationMap at the end.
					if (position != -1) {
						// Read once before the loop, so each like and unlike case computes from
						// the count before this pass.
						String approvesStr = model.getApproves();
						String uid = World.sharedPreferences.getString("uid",
								"");
						String avatar = World.sharedPreferences.getString(
								"avatar", "");
						if (threadRefreshMap != null
								&& threadRefreshMap.size() > 0) {
							Iterator<Integer> ite = threadRefreshMap.keySet()
									.iterator();
							while (ite != null && ite.hasNext()) {
								int operationType = ite.next();
								LogUtils.log("帖子操作", operationType + "");
								switch (operationType) {
								// Marks the thread liked and raises the count, for example "12" to
								// "13". It also prepends the current user, built from the stored
								// uid and avatar, to the nice list.
								case 1:
									model.setIsnice("1");
									if (approvesStr != null
											&& !approvesStr.equals("")) {
										int approves = Integer
												.valueOf(approvesStr) + 1;
										model.setApproves(approves + "");
									}
									PersonModle personModle = new PersonModle();
									personModle.setUid(uid);
									personModle.setAvatar(avatar);
									model.getNice().add(0, personModle);
									mAllList.set(position, model);
									break;
								// Lowers the count and removes only the first nice entry whose uid
								// matches the current user.
								case 2:
									model.setIsnice("0");
									if (approvesStr != null
											&& !approvesStr.equals("")) {
										int approves = Integer
												.valueOf(approvesStr) - 1;
										model.setApproves(approves + "");
									}
									for (int i = 0; i < model.getNice().size(); i++) {
										PersonModle model2 = model.getNice()
												.get(i);
										String uid2 = model2.getUid();
										if (uid2.equals(uid)) {
											model.getNice().remove(i);
											break;
										}
									}
									mAllList.set(position, model);
									break;
								case 3:
									model.setFollow("1");
									mAllList.set(position, model);
									break;
								case 4:
									model.setFollow("0");
									mAllList.set(position, model);
									break;
								// Removes the row and counts it in mDeleteCount, so the load-more
								// check still treats the page as full.
								case 7:
									if (!"0".equals(refresh_tid)) {
										mAllList.remove(position);
										mDeleteCount++;
									}
									break;
								// Items of type "2" keep replies in the AePost list, and other
								// items in the post list. The new reply goes to the front either
								// way.
								case 9:
									if ("2".equals(model.getType())) {
										listA = model.getAePost();
										if (listA != null && listA.size() > 0) {
											listA.add(0, mPersonModle);
										} else {// 第一个回复
											listA.add(mPersonModle);
										}
										model.setAePost(listA);
									} else {
										list = model.getPost();
										if (list != null && list.size() > 0) {
											list.add(0, mPersonModle);
										} else {// 第一个回复
											list.add(mPersonModle);
										}
										model.setPost(list);
									}
									String replies = model.getReplies();
									// A non-numeric reply count throws inside the try and is left
									// unchanged. An empty count is skipped.
									if (!"".equals(replies)) {
										try {
											replies = Integer
													.valueOf(replies) + 1 + "";
											model.setReplies(replies);
										} catch (Exception e) {
										}
									}
									mAllList.set(position, model);
									break;
								default:
									break;
								}
							}
						}
					}
					// Cleared even when no item matched, so stale codes are not applied to a later
					// thread.
					threadRefreshMap.clear();
				}

				if (operationKey.equals("post") && postRefreshMap != null
						&& postRefreshMap.size() > 0) {
					Iterator<Integer> ite = postRefreshMap.keySet().iterator();
					while (ite != null && ite.hasNext()) {
						int operationType = ite.next();
						LogUtils.log("回复操作", operationType + "");
						switch (operationType) {
						case 1:
							LogUtils.log("删除回复", "删除回复");
							// 删除回复
							int postPosition = -1;
							// Searches each item's reply list for the pid. The outer loop stops at
							// the first item that holds it.
							String operationPid = operationMap.get("pid");
							List<PersonModle> list = null;
							for (CommunityModle communityModle : mAllList) {
								list = communityModle.getPost();
								if (list != null && list.size() > 0) {
									for (PersonModle personModle : list) {
										if (operationPid != null
												&& operationPid
														.equals(personModle
																.getPid())) {
											postPosition = list
													.indexOf(personModle);
											break;
										}
									}
								}
								if (postPosition != -1) {
									break;
								}
							}

							// postPosition stays -1 when no reply matches, which skips the
							// removal. Otherwise the reply is removed from the list that getPost
							// returned.
							if (list != null && list.size() > 0
									&& postPosition != -1) {
								list.remove(postPosition);
							}

							break;
						default:
							break;
						}
					}
					postRefreshMap.clear();
				}
				if (operationKey.equals("signIn")) {
				}
			}
			// The "tid" and "pid" keys are also visited in the loop above, but no branch acts on
			// them. They are dropped here with the rest.
			operationMap.clear();
		}
	}

	/**
	 * Rebinds a fresh adapter over the same mAllList when IndexActivity's two flags allow it, so
	 * the list redraws from its first row.
	 */
	public void smoothTop() {
		if (jg_listview != null && jg_listview.getChildCount() > 0
				&& IndexActivity.instance.CommunityAttentionIsRefresh
				&& IndexActivity.instance.CommunityAttentionCount == 2) {
			adapter = new CommunityAttentionAdapter(mActivity, handler,
					mAllList, "attention");
			jg_listview.setAdapter(adapter);
		}
	}

	/**
	 * Repeats onResume's work for callers outside the lifecycle: pending edits, the sign-in check
	 * and the flagged reload.
	 */
	public void onRefresh() {
		ll_sign.setEnabled(true);
		if (World.Is_login()) {
			onPartRefresh();
		}
		String url = UserStatusManager.apiUrl + "&mod=UCenter&act=signTip&auth="
				+ World.sharedPreferences.getString("auth", "");
		initIsSign(url);

		if (UserStatusManager.attentionFeedNeedsReload) {
			LogUtils.log("执行onresume", "xxx");
			if (World.isNetWorkConnect(mActivity)) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("pages", page);
				params.put("auth", mAuth);
				params.put("since_time", 0);
				params.put("action", "all");
				mCommunityTask = new CommunityTask(mActivity, params, handler,
						Path);
				mCommunityTask.setType(1);
				mCommunityTask.setShowDialog(true);
				mCommunityTask.execute();
			} else {
				Toast.makeText(mActivity, "网络异常，请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A status of 1 with todayIsSign "1" hides the banner and stores 1 in signedInToday. Otherwise
	 * it stores 0 and shows today's reward. Any other status hides the banner. Parse errors are
	 * only logged, and the banner keeps its state.
	 */
	public void initIsSign(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		client.get(url, params, new AsyncResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// 不把 auth 的值写进日志
				LogUtils.log("path", url == null || url.indexOf("auth=") == -1 ? url
						: url.substring(0, url.indexOf("auth=") + 5));
				LogUtils.log("statusCode", String.valueOf(statusCode));
				LogUtils.log("responseBody", new String(responseBody));
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					int status = json.getInt("status");
					String msg = json.getString("msg");
					if (status == 1) {
						JSONObject con = json.getJSONObject("content");
						String todayIsSign = con.getString("todayIsSign")
								.trim();
						String todayGold = con.getString("todayGold").trim();
						if (todayIsSign.equals("1")) {
							ll_sign.setVisibility(View.GONE);
							UserStatusManager.signedInToday = 1;
						} else {
							UserStatusManager.signedInToday = 0;
							ll_sign.setVisibility(View.VISIBLE);
							// The prefix "今日签到可得 " is 7 characters long. The themecolor span
							// covers the amount plus " 元宝". For example, todayGold "20" gives a
							// 15-character string with themecolor over 7 to 12.
							String str = "今日签到可得 " + todayGold + " 元宝 哦~";
							SpannableStringBuilder builder = new SpannableStringBuilder(
									str);
							ForegroundColorSpan redSpan = new ForegroundColorSpan(
									getResources().getColor(R.color.text333));
							ForegroundColorSpan blueSpan = new ForegroundColorSpan(
									getResources().getColor(R.color.themecolor));
							builder.setSpan(redSpan, 0, 7,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							builder.setSpan(blueSpan, 7,
									7 + 3 + todayGold.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							builder.setSpan(redSpan, 7 + 3 + todayGold.length(),
									str.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							yuanbao_count.setText(builder);
						}
					} else {
						ll_sign.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Uses IndexActivity.instance as the context for the toast.
				Toast.makeText(IndexActivity.instance, "网络访问失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Runs on every message 1, so the first reply after a reload request clears
	 * attentionFeedNeedsReload and hides the footer. The tag row is rebuilt from "myTagInfo": old
	 * views are removed, one view is added per tag, and a final button opens search.
	 */
	private void onBindHeadData() {
		if (UserStatusManager.attentionFeedNeedsReload) {
			ll_footer.setVisibility(View.GONE);
			UserStatusManager.attentionFeedNeedsReload = false;
		}
		// A reply that failed to parse leaves the header as it was.
		if (hash == null) {
			return;
		}
		// 我的话题
		List<HashMap<String, String>> mMyTagHash = (List<HashMap<String, String>>) hash
				.get("myTagInfo");
		if (mMyTagHash != null && mMyTagHash.size() > 0) {
			ll_tag_parent.setVisibility(View.VISIBLE);
			if (ll_tag.getChildCount() > 0) {
				ll_tag.removeAllViews();
			}
			// Applied only to the trailing search button. Tag views keep their layout's own size.
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					72 * World.dp / 160, 72 * World.dp / 160);
			for (int i = 0; i < mMyTagHash.size(); i++) {
				final HashMap<String, String> tagInfo = mMyTagHash.get(i);
				View myTagView = View.inflate(mActivity,
						R.layout.attation_my_tag, null);
				ImageView thread_img = (ImageView) myTagView
						.findViewById(R.id.thread_img);
				TextView tv_detail = (TextView) myTagView
						.findViewById(R.id.tv_detail);

				World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300
						+ tagInfo.get("icon"), thread_img);
				tv_detail.setText(tagInfo.get("tagname"));
				ll_tag.addView(myTagView);
				myTagView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StatService.onEvent(mActivity, "attation_page_head_tagList", "关注页头部话题进入话题列表页");
						// Passes the tag's "tagid" to TagListActivity.
						final String tid = tagInfo.get("tagid");
						Intent intent = new Intent(mActivity,
								TagListActivity.class);
						intent.putExtra("tagid", tid);
						mActivity.startActivity(intent);
					}

				});
			}
			ImageView more_tip = new ImageView(mActivity);
			more_tip.setBackgroundResource(R.drawable.find_more);
			more_tip.setLayoutParams(params);
			more_tip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Đi đến trang tìm kiếm
					Intent intent = new Intent(mActivity, SearchActivity.class);
					mActivity.startActivity(intent);
				}
			});
			ll_tag.addView(more_tip);
		} else {
			ll_tag_parent.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the dialog and sends the sign-in request with mAuth added to the URL. Both callbacks
	 * dismiss the dialog and re-enable the button that the click handler disabled.
	 */
	private void SignIn() {
		String url = UserStatusManager.apiUrl + "&mod=UCenter&act=signIn&auth=";
		if (mDialog != null && !mActivity.isFinishing())
			mDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		client.get(url + mAuth, params, new AsyncResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// 不把 auth 的值写进日志
				LogUtils.log("path", url);
				LogUtils.log("statusCode", String.valueOf(statusCode));
				LogUtils.log("responseBody", new String(responseBody));
				ll_sign.setEnabled(true);
				if (mDialog != null && !mActivity.isFinishing()) {
					mDialog.dismiss();
				}
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					int status = json.getInt("status");
					String msg = json.getString("msg");
					// On status 1, opens YuanBaoIndexActivity with the returned skipurl. Any other
					// status shows the server's msg as a toast.
					if (status == 1) {
						String gold = json.getString("gold").trim();
						String skipurl = json.getString("skipurl").trim();
						Intent intent = new Intent(mActivity,
								YuanBaoIndexActivity.class);
						intent.putExtra("url", skipurl);
						mActivity.startActivity(intent);
					} else {
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ll_sign.setEnabled(true);
				if (mDialog != null && !mActivity.isFinishing()) {
					mDialog.dismiss();
				}
				Toast.makeText(mActivity, "网络访问失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
