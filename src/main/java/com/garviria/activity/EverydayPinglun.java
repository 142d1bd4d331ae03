/*
 * Shows a paged list of comments for the item whose id comes from the launching intent, and lets
 * the user post a new comment or a reply to one. requestNetWork creates one SimpleTask on first
 * use and reuses it for later pages, and results come back to the handler as message 1. The
 * handler appends them to mList, clearing it first when page is 1, and then refreshes the adapter.
 * Pull-to-refresh and a successful post reset page to 1, and scrolling to the bottom increments
 * it. onItemClick stores a comment's pid and uid so the next send goes to the reply URL; both are
 * cleared after a successful post, or when the keyboard reports state -2 with empty input.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.EverydayPinglunAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ConfirmDialog;
import com.garviria.utils.InputMethodLayout;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class EverydayPinglun extends BaseActivity implements AbsListView.OnScrollListener{
	private ListView listview;
	private TextView send,tv_header;
	private SimpleTask mSimpleTask;
	private PtrClassicFrameLayout ptrLayout;
	/**
	 * Ends with "id=" so the item id can be appended directly; requestNetWork then adds the auth
	 * token.
	 */
	private String path1 = UserStatusManager.apiUrl+"&mod=Thread&act=articlePostList&id=";
	private String id ="";
	private int page = 1;
	/**
	 * Set after a successful post so the next list load scrolls back to the top, and cleared once
	 * that has happened.
	 */
	private boolean ispost = false;
	private LinearLayout ll_footer;
	private EditText edittext;
	private String messageString;
	private View footerview;
	/**
	 * Assigned in initData, so it refers to the most recently initialised instance of this screen.
	 */
	public static EverydayPinglun instance = null;
	private EverydayPinglunAdapter adapter;
	/**
	 * Holds only the latest page delivered to the handler, while mList accumulates every loaded
	 * page and backs the adapter.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private InputMethodLayout jg_rl_parent;
	private List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	/**
	 * uid and pidString together form the reply target; when both are empty, a send posts a
	 * top-level comment.
	 */
	private String uid = "";
	private String pidString = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the activity from being registered twice in ActivityStack.
		if (!ActivityStack.activities.contains(this)) {
			ActivityStack.addActivity(this);
		}
	}
	@Override
	protected void initView() {
		setContentView(R.layout.everydaypinglun);
		tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_header.setText("评论");

		LinearLayout iv_fanhui = (LinearLayout) findViewById(R.id.jg_ll_back);
		iv_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listview = (ListView)findViewById(R.id.everyday_pinglun_listview);
		send = (TextView)findViewById(R.id.everyday_send_post);
		edittext = (EditText)findViewById(R.id.everyday_et);
		
		// The footer is added once, and ll_footer inside it serves as the load-more indicator
		// whose visibility the handler and the scroll listener toggle.
		footerview = getLayoutInflater().inflate(
				R.layout.normal_footer, null);
		listview.addFooterView(footerview);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.staggered_ptr_frame);

		jg_rl_parent = (InputMethodLayout) findViewById(R.id.jg_rl_parent);

	}

	@Override
	protected void initData() {
		instance = this;
		Intent intent = getIntent();
		id=intent.getStringExtra("id");
		// The pull-to-refresh handler is installed before the first request, so a refresh can
		// reuse the same task.
		initPtrLayout();
		requestNetWork();
		//软键盘
		initInputMethod();
	}
	@Override
	protected void initListener() {
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				messageString = edittext.getText().toString().trim();
				if(!"".equals(messageString))
				{
					if(World.isNetWorkConnect(EverydayPinglun.this))
					{
						if(isLogin)
						{
							// A stored "1" allows posting and "0" shows the muted notice; any
							// other value, or a missing one, makes the tap do nothing.
							String isgag = World.sharedPreferences.getString("isGag", "");
							if ("1".equals(isgag)) {
								String message = edittext.getText().toString();
								if(message.equals("") ){
									Toast.makeText(EverydayPinglun.this, "请说点什么吧！", Toast.LENGTH_SHORT).show();
								}else{
									// The reply URL is used when either pidString or uid is set,
									// because only both being empty selects the plain comment URL.
									if (pidString.equals("") && uid.equals("")) {
										String path = UserStatusManager.apiUrl +
												"&mod=Common&act=articlePost&id=" + id;
										onPost(path, message);
									}else{
										LogUtils.log("1111", "111");
										String path = UserStatusManager.apiUrl +
												"&mod=Common&act=articlePost&id=" + id + "&uid=" + uid + "&pid=" + pidString;
										LogUtils.log("回复接口", path);
										onPost(path, message);
									}
									// Send stays disabled until onPost's success or failure
									// callback re-enables it, which blocks repeated submissions
									// while a post is in flight.
									send.setEnabled(false);
								}
							} else if ("0".equals(isgag)) {
								ConfirmDialog dialog = new ConfirmDialog() {
									
									@Override
									protected void onConfirm() {
									}
									
									@Override
									protected void onCancel() {
									}
								};
								dialog.createUpdateDialog(EverydayPinglun.this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
							}
						}else
						{
							Intent intent = new Intent(EverydayPinglun.this,LoginActivity.class);
							startActivity(intent);
						}
					}else
					{
						Toast.makeText(EverydayPinglun.this,
								"网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
					}
				}else
				{
					// hintDialog is inherited from BaseActivity.
					hintDialog.createUpdateDialog(EverydayPinglun.this, "温馨提示", "发送内容不能为空");
				}
			}
		});
		listview.setOnScrollListener(this);
	}
	
	
	private Handler handler = new UserInfoHandler(this) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//获取评论列表
				list = (List<HashMap<String, Object>>) msg.obj;
				ptrLayout.refreshComplete();
				if (mDialog!=null && !EverydayPinglun.this.isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				// Page 1 replaces the accumulated rows, and later pages append to them.
				if(page == 1&&mList!=null)
				{
					mList.clear();
				}
				if(null!=list && list.size()>0)
				{
					mList.addAll(list);
					// A full page of 10 suggests more may exist, so the footer keeps its space as
					// INVISIBLE; for example, 10 rows gives INVISIBLE and 7 rows gives GONE.
					if (list.size() == 10) {
						ll_footer.setVisibility(View.INVISIBLE);
					}else {
						ll_footer.setVisibility(View.GONE);
					}
					//填充数据
					if (null==adapter) {
						adapter = new EverydayPinglunAdapter(EverydayPinglun.this, mList);
						listview.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
					//发布成功后移至list头部
					if(ispost)
					{
						listview.setSelection(0);
						ispost = false;
					}
				}else {
					ll_footer.setVisibility(View.GONE);
				}
			default:
				break;
			}
	        
		};
	};
	/** 请求网络 */
	private void requestNetWork() {
		// The first call builds the task with the base URL and marks it as the initial load; later
		// calls reuse it and add the current page through buildUrl.
		if (World.isNetWorkConnect(this)) {
			if (mSimpleTask==null) {
				HashMap<String,Object> map = new HashMap<String, Object>();
				map.put("page", page);
				mSimpleTask = new SimpleTask(this, null, handler,(path1+id+"&auth="+mAuth)) {

					@Override
					protected Object parseResponse(JSONObject jsonRootObject) {
						return ResponseParser.getInstance()
								.parseCommentList2(jsonRootObject);
					}
				};
				mSimpleTask.setInitialLoad(true);
				mSimpleTask.execute();
			}else {
				HashMap<String,Object> map = new HashMap<String, Object>();
				map.put("page", page);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setInitialLoad(false);
				mSimpleTask.execute();
			}
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}

	}
	private void initPtrLayout() {
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
						header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (World.isNetWorkConnect(EverydayPinglun.this)) {
					// Resetting page before the request makes the handler clear mList instead of
					// appending.
					page = 1;
					requestNetWork();
				} else {
					ptrLayout.refreshComplete();
					Toast.makeText(EverydayPinglun.this,
							"网络异常，请检查网络设置", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires once the footer row is visible. The integer
		// mList.size()/page must be at least 10: with 20 rows on page 2 it gives 10 and page 3
		// loads, but with 15 rows it gives 7 and loading stops.
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& mList.size() / page >= 10) {
			ll_footer.setVisibility(View.VISIBLE);
			if (World.isNetWorkConnect(EverydayPinglun.this)) {
				// page is advanced before the request, so buildUrl receives the next page number.
				page++;

				if (World.isNetWorkConnect(this)) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("page", page);
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(map);
					mSimpleTask.setInitialLoad(false);
					mSimpleTask.execute();
					}else {
						Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	/**
	 * Expects the map to carry pid, uid and uname; it sets the reply target and shows the
	 * replied-to name as the input hint.
	 */
	public void onItemClick(HashMap<String, Object> map)
	{
		if (World.Is_login()) {
			if (map != null) {
				//弹出键盘
				World.getInstance().showSoftKeyboard(edittext);
				//评论id
				pidString = map.get("pid").toString();
				uid = map.get("uid").toString();
				edittext.setHint("回复  " + map.get("uname").toString() + ":");
			}
		}else {
			Intent intent = new Intent(EverydayPinglun.this,
					LoginActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 点击发布
	 */
	private void onPost(String path, String message) {
		if (mDialog!=null && !isFinishing()) {
			mDialog.show();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// An empty message is left out of the parameters, while auth is always sent.
		if (!message.equals("")) {
			params.put("message", message);
		}
		String auth = World.sharedPreferences.getString("auth", "");
		params.put("auth", auth);
		LogUtils.log("path", path);
		params.setContentEncoding("UTF-8");
		client.post(path, params, new AsyncResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (mDialog!=null && !isFinishing()) {
					mDialog.dismiss();
					mDialog.cancel();
				}
				LogUtils.log("statusCode", String.valueOf(statusCode));
				LogUtils.log("responseBody", new String(responseBody));
				send.setEnabled(true);
				try {
					String responseString = new String(responseBody);
					JSONObject jsonObject = new JSONObject(responseString);
					int status = jsonObject.getInt("status");
					String message = jsonObject.getString("msg");
					// On status 1 the list reloads from page 1 with ispost set so it scrolls to
					// the top, and the reply target, input text and hint are reset.
					if (status == 1) {
						page = 1;
						ispost = true;
						requestNetWork();
						pidString = "";
						uid = "";
						edittext.setText("");
						edittext.setHint("说点什么吧~");
						Message msg = new Message();
						msg.what = 99;
						msg.obj = PublicMethodUtil.getInstance()
								.parseHomeInfo(jsonObject);
						handler.sendMessage(msg);
						World.getInstance().hideSoftKeyboard(
								EverydayPinglun.this);
					} else {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.toString(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (mDialog!=null && !isFinishing()) {
					mDialog.dismiss();
					mDialog.cancel();
				}
				send.setEnabled(true);
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Keyboard state -2 with empty input drops the reply target, so closing the keyboard without
	 * typing cancels a pending reply.
	 */
	private void initInputMethod() {
		jg_rl_parent.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -2:
					// 输入框为空时取消回复对象
					if (edittext.getText().toString().trim().equals("")) {
						pidString = "";
						uid = "";
						edittext.setHint("说点什么吧~");
						edittext.setText("");
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// The page name is set before super so the base class sees it in its lifecycle handling.
		mFragementPageName = "知识贴评论";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "知识贴评论";
		super.onPause();
	}
}
