/*
 * Shows the buyer's refund orders as a paged list with pull-to-refresh and loading of more rows at
 * the list end. Every load goes through one SimpleTask, which is created on the first request and
 * reused afterwards with rebuilt parameters. Its parsed result arrives in handler, which replaces
 * the rows when page is 1 and appends them otherwise. Pull-to-refresh, onResume and the
 * BuyerServerOrderRefresh broadcast all restart at page 1, while reaching the list end advances
 * page. Row actions report back through mOpotionHandler, and a success there broadcasts
 * BuyerServerOrderRefresh so the list reloads.
 */
package com.garviria.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.adapter.BuyerServerManagerListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseFragment;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 买家服务列表——退款订单
 *
 */
public class CommunityBuyerServerRefundOrderFragment extends BaseFragment implements AbsListView.OnScrollListener{

	private PtrClassicFrameLayout ptrLayout;
	private ListView listview;
	private View footerview;
	private LinearLayout ll_footer;
	
	private BuyerServerManagerListAdapter adapter;

	/**
	 * Page number sent with the next request. handler reads it to choose between replacing and
	 * appending, so it must be set before the request is sent.
	 */
	private int page = 1;
	
	/**
	 * All rows shown so far, across every loaded page; list holds only the rows of the latest
	 * response.
	 */
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Created by the first requestNetwork call and reused for every later request, including
	 * loading more rows.
	 */
	private SimpleTask mSimpleTask;
	private String mPath = UserStatusManager.apiUrl + "&mod=Service&act=buyerOrderList";

	@Override
	protected void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_common_ptr_listview_layout, null);
		listview = (ListView) getViewById(R.id.listview);
		footerview = inflater.inflate(R.layout.normal_footer, null);
		// The footer is added here, before handler sets an adapter on the list.
		listview.addFooterView(footerview);
		ll_footer =  (LinearLayout) footerview.findViewById(R.id.ll_footer);		
		ptrLayout = (PtrClassicFrameLayout)getViewById(R.id.frame_ptr_classic);
	}

	@Override
	protected void initData() {
		// Registers for the action that mOpotionHandler broadcasts after a successful row action,
		// so that handleReceiver can reload the list.
		registerReceiver(new String[]{"BuyerServerOrderRefresh"});
		requestNetwork();
		initPtrLayout();
	}

	@Override
	protected void initListener() {
		listview.setOnScrollListener(this);
	}
	
	@Override
	protected void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		if(intent != null && intent.getAction().equals("BuyerServerOrderRefresh")){
			requestNetwork();
		} 
	}

	/**
	 * 处理下拉刷新
	 */
	private void initPtrLayout(){
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Lets a pull start only when the library's default check finds that the list
				// content can be pulled down.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,content,header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
					requestNetwork();
			}
		});
	}
	
	private void requestNetwork() {
		if (World.isNetWorkConnect(mActivity)) {			
				page = 1;//刷新时从第一页开始
				HashMap<String, Object> params = new HashMap<>();
					// The first call builds the task with its dialog shown. Later calls reuse it,
					// show the loading dialog and rebuild the URL from the new parameters before
					// sending.
					if (mSimpleTask == null) {
					params.put("page", page);
					params.put("auth", mAuth);
					params.put("nav", "refund");
					mSimpleTask = new SimpleTask(mActivity, params,handler, mPath) {
						@Override
						protected Object parseResponse(JSONObject jsonObject) {
							return ResponseParser.getInstance().parseOrderList(jsonObject);
						}
					};
					mSimpleTask.setShowDialog(true);
					mSimpleTask.createRequest();
				} else {
					params.put("page", page);
					params.put("auth", mAuth);
					params.put("nav", "refund");
					mSimpleTask.showLoadingDialog(); 
					mSimpleTask.buildUrl(params);
					mSimpleTask.setShowDialog(false);
					mSimpleTask.createRequest();
				}
			} else {
			// Offline, the pull-to-refresh header is closed here, since no response will arrive to
			// close it.
			if (null != ptrLayout) {
				ptrLayout.refreshComplete();
			}
			Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();

		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when the last item, which can be the footer, is visible and the rows
		// per loaded page come to at least 10 in integer division. For example, 20 rows on page 2
		// gives 10 and asks for page 3, while 15 rows gives 7 and stops. The check needs rows from
		// an earlier response, so mSimpleTask already exists here.
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& ((mList.size() / (page))) >= 10) {
			ll_footer.setVisibility(View.VISIBLE);
			if (World.isNetWorkConnect(mActivity)) {
				// Incremented before the request so that handler sees a page above 1 and appends
				// instead of clearing.
				page++;
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("page", page);
				params.put("auth", mAuth);
				params.put("nav", "refund");
				mSimpleTask.showLoadingDialog(); 
				mSimpleTask.buildUrl(params);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			} else {
				Toast.makeText(mActivity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onResume() {
		mFragementPageName = "买家服务列表订单售后";
		super.onResume();
		// Reloads page 1 only when the inherited isFirst flag is false; initData has already sent
		// the first request.
		if(!isFirst){
			requestNetwork();
		}
	}

	@Override
	public void onPause() {
		mFragementPageName = "买家服务列表订单售后";
		super.onPause();
	}
	
	@Override
	protected void onUserVisible() {
		mFragementPageName = "买家服务列表订单售后";
		e.a(mActivity, mFragementPageName);
	}
	
	/*
	 * handler 返回list 	 
	 * */
	
	private Handler handler = new UserInfoHandler(mActivity){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// msg.obj carries the list built by parseOrderList in the task's
					// parseResponse.
					list = (List<HashMap<String, Object>>)msg.obj;
					if (null != ptrLayout) {
						ptrLayout.refreshComplete();
					}
					/*更新 list 的数据*/
					if (page == 1 && mList != null) {
						mList.clear();
					}
					/*判断list.size 小于 pagesize  就把 footview 隐藏*/
					if (null != list && list.size() > 0) {
						mList.addAll(list);
						// Exactly 10 rows is a full page, so more may follow: the footer keeps its
						// space but is hidden. Fewer rows remove it.
						if (list.size() == 10) {
							ll_footer.setVisibility(View.INVISIBLE);
						} else {
							ll_footer.setVisibility(View.GONE);
						}
					} else {
						ll_footer.setVisibility(View.GONE);
					}	
					
					// The adapter is built on the first result with mList and mOpotionHandler;
					// later results only notify it after mList has changed.
					if (adapter == null) {
						adapter = new BuyerServerManagerListAdapter(mActivity, mOpotionHandler, mList ,"refund");
						listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}
	};
	
	private Handler mOpotionHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					HashMap<String,Object>result = (HashMap<String,Object>)msg.obj;
					if(result!=null ){
						// The result map carries a status and a message. Status 1 triggers a
						// reload through the broadcast, and the message is shown whatever the
						// status.
						int status = (Integer)result.get("status");
						String info = (String)result.get("msg");
						if(status==1){
							ThreadActions.getInstance().broadcastAction(mActivity, "BuyerServerOrderRefresh", "0");
						}
						Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		};
		
	};
}
