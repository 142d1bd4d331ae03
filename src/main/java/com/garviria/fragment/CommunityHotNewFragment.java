/*
 * Shows a paged community feed from the newFind endpoint, in the "hot" or "all" variant chosen by
 * the fragment's "action" argument. initData registers the broadcast actions and loads page 1,
 * CommunityTask posts each result to the handler as message 1, and the handler fills mList and the
 * adapter from it. Broadcasts from thread detail screens are not applied at once: handleReceiver
 * records them in operationMap, threadRefreshMap and postRefreshMap. On resume, when shown again,
 * or on a reply update, onPartRefresh replays them into mList on the main thread through updata,
 * and message 2 then tells the adapter. Scrolling to the bottom requests the next page.
 */
package com.garviria.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.IndexActivity;
import com.garviria.adapter.CommunityAttentionAdapter;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;
import com.garviria.task.CommunityTask;
import com.garviria.utils.LogUtils;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CommunityHotNewFragment extends BaseFragment implements View.OnClickListener,AbsListView.OnScrollListener{
	private ListView listview;
	private CommunityAttentionAdapter adapter; //发现Adapter
	/**
	 * Holds the last result map from message 1; the rows are read from its "list" key.
	 */
	private HashMap<String, Object> mHashMap = new HashMap<String, Object>();
	/**
	 * The one list the adapter shows: page loads append to it, and updata edits it in place.
	 */
	private ArrayList<CommunityModle> mList = new ArrayList<CommunityModle>(); // 发现集合
	/**
	 * Current page; while it is 1 the next message 1 clears mList first, so page 1 replaces the
	 * feed rather than adding to it.
	 */
	private int page = 1;
	/**
	 * INVISIBLE after a full page of 10, GONE when there is nothing more to load, VISIBLE while
	 * the next page is requested.
	 */
	private LinearLayout ll_footer;// 用于判断是否出现FootView，即加载下一页
	
	/**
	 * Callback handed to CommunityIndexFragment so that it can scroll this list back to the top.
	 */
	private CommunityIndexFragment.SmoothScrollToPosition1 mSmoothScrollToPosition;
	/**
	 * Both tasks use this endpoint; they differ only in the "action" parameter and the task type.
	 */
	private String Path = UserStatusManager.apiUrl + "&mod=Index&act=newFind";
	/**
	 * One task per action; it is created on the first request and reused after that with a rebuilt
	 * URL.
	 */
	private CommunityTask mCommunityHotTask;
	private CommunityTask mCommunityAllTask;
	private List<CommunityModle> everyList = new ArrayList<CommunityModle>();
	
	/**********************************发帖局部刷新***********************************/
	private ConcurrentHashMap<Integer, Integer> threadRefreshMap = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Pending post operation types, each stored with itself as the value, so a type is kept at
	 * most once however often its broadcast arrives.
	 */
	private ConcurrentHashMap<Integer, Integer> postRefreshMap = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Pending markers: "thread" with "tid", "post" with "pid", and "signIn". Only the latest tid
	 * or pid is kept, so every pending type applies to that one target.
	 */
	private ConcurrentHashMap<String, String> operationMap = new ConcurrentHashMap<String, String>();

	private int postRefreshType = 0; 	//回复操作类型
	private PersonModle mPersonModle;	//回复接口返回数据，用于增加回复
	private boolean isReresh;
	private String since_time = "0";
	private String refresh_tid = "0";
	private int threadRefreshType = 0;
	private String action = "";
	/**
	 * Rows removed locally; the paging check adds it back so that deletions don't make a full page
	 * look short.
	 */
	private int mDeleteCount = 0;	//删除贴子的总数量
	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_hot_new,null);
		listview = (ListView) getViewById(R.id.id_stickynavlayout_innerscrollview);
		View normal_footer = inflater.inflate(R.layout.normal_footer, null);
		// The footer is added before any adapter is set, which older ListView versions require.
		listview.addFooterView(normal_footer);
		ll_footer = (LinearLayout) normal_footer.findViewById(R.id.ll_footer);
	}

	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		if(bundle != null){
			// With no argument, action stays "" and requestNetwork matches neither branch, so
			// nothing is ever loaded.
			action = bundle.getString("action","");
		}
		
		registerReceiver(new String[]{ 
				"ThreadDatailAttention",
				"ThreadDatailCancleAttention",
				"ThreadDatailZan", 
				"ThreadDatailCancleZan",
				"ThreadDatailDelete",
				"ThreadDatailReply", 
				"ThreadDatailReplyZan",
				"ThreadDatailReplyCancleZan",
				"ThreadDatailSignIn",
				"PostDelete",
				"UpdataReplyThreadData",
				"CommunityHotStartRefresh",
				"CommunityHotNewScrollTop",
				});
		
		// The field page already starts at 1, so this first result replaces an empty list.
		requestNetwork(action, 1, "0", true);
	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);
		mSmoothScrollToPosition = new CommunityIndexFragment.SmoothScrollToPosition1() {
			@Override
			public void ScrollToPosition1() {
				// Scrolling is skipped while the list has no child views.
				if(listview.getChildCount() > 0){
					listview.smoothScrollToPosition(0);
				}
			}
		};
		CommunityIndexFragment.setSmoothScrollToPositionListener(mSmoothScrollToPosition);
	}
	
	/**
	 * 接收到广播时记录相应操作，用于之后局部刷新界面
	 */
	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		if(intent != null){
			String action = intent.getAction();
			// A sign-in only leaves the "signIn" marker, which updata does nothing with.
			if(!action.equals("ThreadDatailSignIn")){
				LogUtils.log("action", action);
				
				// The "tid" extra also serves as the pid for PostDelete.
				refresh_tid = intent.getStringExtra("tid");
				if(action.equals("ThreadDatailZan")){
					threadRefreshType = 1;
					// The type is both key and value, so repeated likes before a refresh collapse
					// into a single pending +1.
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				if(action.equals("ThreadDatailCancleZan")){
					threadRefreshType = 2;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				if(action.equals("ThreadDatailAttention")){
					threadRefreshType = 3;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				if(action.equals("ThreadDatailCancleAttention")){
					threadRefreshType = 4;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				if (action.equals("ThreadDatailReplyZan")) {
					threadRefreshType = 5;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}

				if (action.equals("ThreadDatailReplyCancleZan")) {
					threadRefreshType = 6;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}

				if (action.equals("ThreadDatailDelete")) {
					threadRefreshType = 7;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				if (action.equals("ThreadDatailReply")) {
					threadRefreshType = 8;
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
				}
				if(action.equals("PostDelete")){
					postRefreshType = 1;
					postRefreshMap.put(postRefreshType, postRefreshType);
					operationMap.put("post", "post");
					operationMap.put("pid", refresh_tid);
				}
				// A new reply is applied at once, instead of waiting for the next resume or
				// visibility change.
				if(action.equals("UpdataReplyThreadData")){
					threadRefreshType = 9;
					mPersonModle = (PersonModle) intent.getSerializableExtra("object");
					threadRefreshMap.put(threadRefreshType, threadRefreshType);
					operationMap.put("thread", "thread");
					operationMap.put("tid", refresh_tid);
					isReresh = true;
					onPartRefresh();
				}
				// Setting the same adapter again puts the list back at the top and keeps its rows.
				if("CommunityHotNewScrollTop".equals(action)){
					if(adapter != null){
						if(listview != null){
							listview.setAdapter(adapter);
						}
					}
				}
			}else{
				operationMap.put("signIn", "signIn");
			}
			// Set for every intent, scroll-to-top and sign-in included, so the next onPartRefresh
			// will run updata.
			isReresh = true;
		}
	}
	
	@Override
	public void onResume() {
		mFragementPageName = "发现页面";
		super.onResume();
		if(!isFirst){
			// Pending local edits are applied only while the user is logged in; otherwise they
			// stay recorded.
			if(World.Is_login()){
				onPartRefresh();
			}
			// communityFeedNeedsReload == 1 works as a one-shot request to reload page 1, and it is reset right
			// after the request is sent.
			if(UserStatusManager.communityFeedNeedsReload == 1){
				page = 1;
				requestNetwork(action, page,"0", false);
				UserStatusManager.communityFeedNeedsReload = 0;
			}
		}
	}
	
	@Override
	public void onPause() {
		mFragementPageName = "页面";
		super.onPause();
	}
	
	@Override
	protected void onUserVisible() {
		onPartRefresh();
	}
	
	/**
	 * Does nothing until a broadcast has set isReresh and the list has rows; until then the
	 * recorded operations wait in their maps.
	 */
	private void onPartRefresh(){
		LogUtils.log("关注", "onPartRefresh");
		if(isReresh){
			if(mList != null && mList.size() > 0){
				// updata edits mList on the main thread, where the adapter reads it, so runs never
				// overlap. Message 2 then tells the adapter, and that is also where isReresh is
				// cleared.
				handler.post(new Runnable(){
					@Override
					public void run() {
						updata();
						handler.sendEmptyMessage(2);
					};
				});
			}
		}
	}
	/**
	 * The parameters shadow the fields of the same name, so callers pass page, action and
	 * since_time in themselves.
	 */
	private void requestNetwork(String action,int page,String since_time,boolean isShowDialog){
		if(World.isNetWorkConnect(mActivity)){
			HashMap<String, Object> params = new HashMap<String, Object>();
			if("hot".equals(action)) {
				if(mCommunityHotTask == null){
					params.put("page", page);
					params.put("auth", mAuth);
					params.put("since_time", since_time);
					params.put("action", action);
					// On first creation the hot task always shows a dialog and the all task never
					// does, whatever isShowDialog is.
					mCommunityHotTask = new CommunityTask(mActivity, params, handler, Path);
					mCommunityHotTask.setType(2);
					mCommunityHotTask.setShowDialog(true);
					mCommunityHotTask.createRequest();
				}else{
					params.put("page", page);
					params.put("auth", mAuth);
					params.put("since_time", since_time);
					params.put("action", action);
					// A reused task shows its loading dialog before the new URL is built from
					// params.
					mCommunityHotTask.showLoadingDialog();
					mCommunityHotTask.buildUrl(params);
					mCommunityHotTask.setShowDialog(isShowDialog);
					mCommunityHotTask.createRequest();
				}
			}else if("all".equals(action)){
				if(mCommunityAllTask == null){
					params.put("page", page);
					params.put("auth", mAuth);
					params.put("since_time", since_time);
					params.put("action", action);
					mCommunityAllTask = new CommunityTask(mActivity, params, handler, Path);
					mCommunityAllTask.setType(3);
					mCommunityAllTask.setShowDialog(false);
					mCommunityAllTask.createRequest();
				}else{
					params.put("page", page);
					params.put("auth", mAuth);
					params.put("since_time", since_time);
					params.put("action", action);
					mCommunityAllTask.showLoadingDialog();
					mCommunityAllTask.buildUrl(params);
					mCommunityAllTask.setShowDialog(isShowDialog);
					mCommunityAllTask.createRequest();
				}
			}
		}else{
			// Without a network the request is skipped; the scroll handler checks this too before
			// it increments page.
			Toast.makeText(mActivity, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * super.handleMessage runs first, so the base class UserInfoHandler sees every message before
	 * this switch does.
	 */
	private Handler handler = new UserInfoHandler(IndexActivity.instance) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// msg.obj is expected to be a HashMap whose "list" entry is an ArrayList of
				// CommunityModle; an empty or null map leaves the feed unchanged.
				mHashMap = (HashMap<String, Object>) msg.obj;
				if (mHashMap != null && mHashMap.size() > 0) {
					everyList = (ArrayList<CommunityModle>) mHashMap.get("list");
					if(page == 1){
						mList.clear();
					}
					if(everyList != null && everyList.size() > 0){
						mList.addAll(everyList);
						// Exactly 10 rows means another page may exist, so the footer keeps its
						// space; fewer means this was the last page.
						if (everyList.size() == 10) {
							ll_footer.setVisibility(View.INVISIBLE);
						}else{
							ll_footer.setVisibility(View.GONE);
						}
					}else {
						ll_footer.setVisibility(View.GONE);
					}
					// The adapter is built once around mList itself, so later additions and edits
					// only need a notify.
					if (adapter == null) {
						adapter = new CommunityAttentionAdapter(mActivity,handler, mList, action);
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} 
				break;
			case 2:
				if(adapter != null){
					adapter.notifyDataSetChanged();
					// Clearing here rather than in onPartRefresh keeps the flag set until the
					// adapter has been told.
					isReresh = false;
				}
			    default:
			    break;
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so the bottom is reached when the footer is the last
		// visible item.
		int lastPos = view.getLastVisiblePosition();
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到底部
			if (lastPos == view.getCount() - 1) {
				// Integer division estimates rows per loaded page: on page 2 with 18 rows and 2
				// deleted, 20 / 2 = 10 loads page 3, while 15 rows give 7 and stop.
				if ((mList.size() + mDeleteCount) / page >= 10) {
					ll_footer.setVisibility(View.VISIBLE);
					if(World.isNetWorkConnect(mActivity)){
						// page rises before the request, so its result appends instead of
						// clearing.
						page++;
						requestNetwork(action,page,since_time,false);
					}
				}
			} 
			break;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		}
	}
	
	/**
	 * Runs only on the main thread, from onPartRefresh. It finds the first thread in mList with
	 * the pending tid, applies each pending type to it, then clears the maps.
	 */
	private void updata() {
		if (operationMap != null) {
			if (operationMap.size() > 0) {
				CommunityModle modle = null;
				int position = -1;
				for (String key : operationMap.keySet()) {
					if (key.equals("thread")) {
						String tid = operationMap.get("tid");
						// A non-matching row is skipped; only the first match is used.
						for (CommunityModle communityModle : mList) {
							// If no thread matches, position stays -1 and the pending thread types
							// are dropped without being applied.
							if (communityModle.getTid().equals(tid)) {
								if (tid != null) {
									modle = communityModle;
									position = mList.indexOf(modle);
									break;
								}
							}
						}
						if (position != -1) {
							String approves = modle.getApproves();
							// The user's own uid and avatar are added to or removed from the
							// thread's list of likers.
							String uid = World.sharedPreferences.getString("uid", "");
							String avatar = World.sharedPreferences.getString("avatar", "");
							if (threadRefreshMap != null) {
								if (threadRefreshMap.size() > 0) {
									for (Integer integer : threadRefreshMap.keySet()) {
										LogUtils.log("帖子操作", integer + "");
										switch (integer) {
										case 1:
											/**
											 * 点赞
											 */
											modle.setIsnice("1");
											if (approves != null) {
												if (!approves.equals("")) {
													// A count that is not numeric throws here, because
													// unlike the reply count below this parse is not
													// caught.
													modle.setApproves((Integer.valueOf(approves) + 1) + "");
												}
											}
											PersonModle person = new PersonModle();
											person.setUid(uid);
											person.setAvatar(avatar);
											// The current user is inserted at the head of the
											// likers.
											modle.getNice().add(0, person);
											mList.set(position, modle);
											break;
										case 2:
											/**
											 * 取消点赞
											 */
											modle.setIsnice("0");
											if (approves != null) {
												if (!approves.equals("")) {
													modle.setApproves((Integer.valueOf(approves) - 1) + "");
												}
											}
											// Only the first liker entry with this uid is removed.
											for (int i = 0; i < modle.getNice().size(); i++) {
												if (((PersonModle) modle.getNice().get(i)).getUid().equals(uid)) {
													modle.getNice().remove(i);
													break;
												}
											}
											mList.set(position, modle);
											break;
										case 3:
											/**
											 * 关注
											 */
											modle.setFollow("1");
											mList.set(position, modle);
											break;
										case 4:
											/**
											 * 取消关注
											 */
											modle.setFollow("0");
											mList.set(position, modle);
											break;
										case 7:
											/**
											 * 删除贴子
											 */
											if(!"0".equals(refresh_tid)){
												mList.remove(position);
												mDeleteCount = mDeleteCount + 1;
											}
											break;
										case 9:
	
											// Threads of type "2" keep replies in the ae_post list
											// and the others in post; the new reply goes to the
											// head of either.
											if ("2".equals(modle.getType())) {
												List<PersonModle> ae_post = modle.getAePost();
												if (ae_post != null && ae_post.size() > 0) {
													ae_post.add(0, mPersonModle);
												} else {
													ae_post.add(mPersonModle);
												}
												modle.setAePost(ae_post);
											} else {
												List<PersonModle> post = modle.getPost();
												if (post != null && post.size() > 0) {
													post.add(0, mPersonModle);
												} else {
													post.add(mPersonModle);
												}
												modle.setPost(post);
											}
											String replies = modle.getReplies();
											// A reply count that is not numeric is left as it is,
											// since the exception is swallowed.
											if (!"".equals(replies)) {
												try {
													modle.setReplies(""
															+ (Integer.valueOf(replies) + 1));
												} catch (Exception e) {
	
												}
											}
											mList.set(position, modle);
											break;
										default:
											break;
										}
									}
								}
							}
						}
						// Cleared even when no row matched, so those operations are dropped.
						threadRefreshMap.clear();
					}
					if (key.equals("post")) {
						if (postRefreshMap != null) {
							if (postRefreshMap.size() > 0) {
								for (Integer integer : postRefreshMap.keySet()) {
									LogUtils.log("回复操作", integer + "");
									switch (integer) {
									case 1:
										/**
										 * 删除回复
										 */
										LogUtils.log("删除回复", "删除回复");
										// The search covers each thread's post list and stops at
										// the first thread that holds this pid.
										String pid = operationMap.get("pid");
										List<PersonModle> post = null;
										int postPosition = -1;
										for (CommunityModle communityModle : mList) {
											post = communityModle.getPost();
											if (post != null) {
												if (post.size() > 0) {
													for (PersonModle P : post) {
														if (pid != null) {
															if (pid.equals(P.getPid())) {
																postPosition = post.indexOf(P);
																break;
															}
														}
													}
												}
											}
											if (postPosition != -1) {
												break;
											}
										}
										// When no pid was found, post refers to the last thread
										// scanned, and postPosition of -1 prevents any removal.
										if (post != null) {
											if (post.size() > 0) {
												if (postPosition != -1) {
													post.remove(postPosition);
												}
											}
										}
										break;
									default:
										break;
									}
								}
								postRefreshMap.clear();
							}
						}
					}
					if (key.equals("signIn")) {
					}
				}
				// Cleared after all keys are handled, so the next broadcast starts a fresh set of
				// operations.
				operationMap.clear();
			}
		}
	}

}
