/*
 * Shows the user's own threads or replies in a pull-to-refresh list, with two tabs to switch
 * between them. getTypeThread builds a ThreadListTask for the current tab and page, and the caller
 * starts it. The task reads the JSON reply on its own thread and posts messages to handler.
 * handler closes the dialog and passes parsed data to setHandlerData, which replaces the rows on
 * page 1 and appends them on later pages. The shared fields mtype and page choose both the URL and
 * the reply key, so they must be set before a task is started.
 */
package com.garviria.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.MyThreadPostAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.net.TextFetchThread;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.RefreshListView;
import com.garviria.utils.RefreshListView.OnRefreshListener;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的帖子  activity
 */
public class PersonInfoMyThreadActivity extends BaseActivity implements OnClickListener, OnScrollListener {
	
	private TextView tv_header;
	private TextView tv_mythread;
	private TextView tv_mypost;
	
	private String auth;
	
	/**
	 * initData appends "&auth=" to both base paths once. getTypeThread adds the "&page=" suffix to
	 * a copy for each request and never stores it.
	 */
	private String MyThreadPath = UserStatusManager.apiUrl
	+ "&mod=UCenter&act=myThreads";
	
	private String MyPostPath = UserStatusManager.apiUrl
	+ "&mod=UCenter&act=myPosts";
	
	private RefreshListView lv_thread;
	private MyThreadPostAdapter tadapter;
	private RelativeLayout rl_head;
	/**
	 * Rows gathered across pages for the current tab. The adapter holds this same list object, so
	 * it is cleared and refilled rather than replaced.
	 */
	private List<HashMap<String, Object>> mythreadlist;
	private HashMap<String, Object> mythread;
	/**
	 * One-based page number. It resets to 1 on refresh and on a tab switch, and goes up by one
	 * when the list is scrolled to its end.
	 */
	private int page = 1;
	private LinearLayout jg_ll_back;
	private LinearLayout ll_noshop;
	private View headview;
	/** 正在加载的布局 */
	private View footerview;
	/** 正在加载带布局对象 */
	private LinearLayout ll_footer;
	/** 标题下边的线 */
	private TextView zm_thread_line;
	private TextView zm_post_line;
	/**
	 * Either "mythread" or "mypost". getTypeThread and setHandlerData treat any value other than
	 * "mypost" like "mythread".
	 */
	private String mtype;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.my_thread);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		footerview = getLayoutInflater().inflate(R.layout.normal_footer, null);
		tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_header.setText("我的帖子");
		lv_thread = (RefreshListView) findViewById(R.id.my_thread_listview);
		lv_thread.addFooterView(footerview);
		// ll_footer is the loading indicator inside the footer. Scrolling to the end shows it, and
		// setHandlerData hides it again after each page.
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		tv_mythread = (TextView) findViewById(R.id.zm_mythread);
		tv_mypost = (TextView) findViewById(R.id.zm_mypost);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_thread_line = (TextView) findViewById(R.id.zm_thread_line);
		zm_post_line = (TextView) findViewById(R.id.zm_post_line);
		zm_thread_line.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		// If nothing is stored under "auth", it falls back to an empty string.
		auth = World.sharedPreferences.getString("auth", "");
		// These appends build on the current field value, so running initData a second time would
		// add a second auth parameter.
		MyThreadPath += "&auth=" + auth;
		MyPostPath += "&auth=" + auth;
		mythreadlist = new ArrayList<>();
		mtype = "mythread";
		if (World.isNetWorkConnect(PersonInfoMyThreadActivity.this)) {
			// Only the first load shows mDialog. Refresh and paging pass null and rely on the
			// list's own indicators.
			getTypeThread(mDialog, mtype, page).start();
			// The refresh listener is installed only when the network was available at startup.
			lv_thread.setOnRefreshListener(new OnRefreshListener() {

				@Override
				public void toRefresh() {
					page = 1;
					getTypeThread(null, mtype, page).start();
				}

			});
		} else {
			Toast.makeText(PersonInfoMyThreadActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
		

	}

	@Override
	protected void initListener() {
		lv_thread.setOnScrollListener(this);
		tv_mythread.setOnClickListener(this);
		tv_mypost.setOnClickListener(this);
		jg_ll_back.setOnClickListener(this);
		rl_head.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Sets the base class's page name to the header text with "页面" appended, both when the
		// activity resumes and when it pauses.
		String tv = tv_header.getText().toString().trim();
		if (tv != null) {
			mFragementPageName = tv + "页面";
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		String tv = tv_header.getText().toString().trim();
		if (tv != null) {
			mFragementPageName = tv + "页面";
		}
		super.onPause();
	}

	private Handler handler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Messages other than what == 0 and 1 (such as the 99 sent after a successful load) are
			// handled only by the base handler. The dialog is still dismissed on each of them.
			super.handleMessage(msg);
			// This also runs for messages from tasks started without a dialog. The isFinishing
			// check skips dismissal once the activity is closing.
			if (mDialog != null && !isFinishing()) {
				mDialog.dismiss();
				mDialog.cancel();
			}
			switch (msg.what) {
			case 0:
				// A non-success status: the server's msg is shown.
				lv_thread.onRefreshFinished();
				Toast.makeText(PersonInfoMyThreadActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Null when the parser returned nothing, or when onResponse's catch sent an empty
				// what 1.
				mythread = (HashMap<String, Object>) msg.obj;
				lv_thread.onRefreshFinished();
				if (mythread == null) {
					Toast.makeText(PersonInfoMyThreadActivity.this, "获取数据失败，请重新尝试",
							Toast.LENGTH_SHORT).show();
				} else {
					
					setHandlerData();
					
				}
				break;
			}
		}

	};

	private void setHandlerData() {
		List<HashMap<String, Object>> mlist;
		// The reply map holds its rows under "posts" for replies and under "threads" otherwise.
		if (mtype.equals("mypost")) {
			mlist = (List<HashMap<String, Object>>) mythread.get("posts");
		} else {
			mlist = (List<HashMap<String, Object>>) mythread.get("threads");
		}
		// 判断当前是否是第一页，如果是，则清空当前的list集合
		if (page == 1) {
			if (mythreadlist != null) {
				mythreadlist.clear();
			}
		}
		// 如果当前list中的数据不为空，则再次之前先判断是否下一页
		if ((mlist != null && mlist.size() > 0)) {
			mythreadlist.addAll(mlist);
			// A page of exactly 10 rows may have more after it, so the footer stays INVISIBLE and
			// keeps its space. A short page, for example 7 rows, sets it to GONE.
			if (mlist.size() == 10) {
				ll_footer.setVisibility(View.INVISIBLE);
			} else {
				ll_footer.setVisibility(View.GONE);
			}
		} else {
			ll_footer.setVisibility(View.GONE);
		}
		// The adapter is created on the first delivery. Later deliveries change the same list it
		// holds, so a notify is enough.
		if (tadapter == null) {
			tadapter = new MyThreadPostAdapter(this, mythreadlist);
			lv_thread.setAdapter(tadapter);
		} else {
			tadapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int lastVisibleItem = view.getLastVisiblePosition();
		lv_thread.firstItemIndex = view.getFirstVisiblePosition();
		// The last visible position must be one more than the row count plus one. With 10 rows,
		// this passes when the last visible position is 11.
		if (lastVisibleItem - 1 == mythreadlist.size()) {
			// Integer division, so paging goes on only while the pages average at least 10 rows.
			// At page 2, 20 rows gives 10 and loads page 3, while 15 rows gives 7 and stops.
			if ((mythreadlist.size() / page) >= 10) {
				ll_footer.setVisibility(View.VISIBLE);
				if (World.isNetWorkConnect(PersonInfoMyThreadActivity.this)) {
					page++;
					getTypeThread(null, mtype,page).start();
				} else {
					Toast.makeText(PersonInfoMyThreadActivity.this,
							"网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		// Setting page back to 1 makes setHandlerData clear the old tab's rows before adding the
		// new ones.
		case R.id.zm_mythread:
			if (World.isNetWorkConnect(PersonInfoMyThreadActivity.this)) {
				mtype = "mythread";
				page=1;
				zm_thread_line.setVisibility(View.VISIBLE);
				zm_post_line.setVisibility(View.INVISIBLE);
				getTypeThread(mDialog, mtype,page).start();
			} else {
				Toast.makeText(PersonInfoMyThreadActivity.this,
						"网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.zm_mypost:
			if (World.isNetWorkConnect(PersonInfoMyThreadActivity.this)) {
				mtype = "mypost";
				page=1;
				zm_thread_line.setVisibility(View.INVISIBLE);
				zm_post_line.setVisibility(View.VISIBLE);
				getTypeThread(mDialog, mtype, page).start();
			} else {
				Toast.makeText(PersonInfoMyThreadActivity.this,
						"网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_head:
			// 如果当前的数据大于0，则滚动到第一条
			if (lv_thread.getCount() > 0) {
				// Scrolls back to the first position over 10 milliseconds when the header bar is
				// tapped.
				lv_thread.smoothScrollToPositionFromTop(0, 0, 10);
			}
			break;
		}
	}

	/**
	 * Builds the task but does not start it, because the caller calls start(). The task's
	 * constructor shows the dialog at once, so call this on the UI thread. The page2 argument, not
	 * the page field, goes into the URL.
	 */
	private ThreadListTask getTypeThread(Dialog dialog, String type,int page2) {
		ThreadListTask tfthread = null;
		if (type.equals("mypost")) {
			String mpath = MyPostPath + "&page="+page2;
			tfthread = new ThreadListTask(dialog, handler, mpath, "mypost");
		} else {
			String mpath = MyThreadPath + "&page="+page2;
			tfthread = new ThreadListTask(dialog, handler, mpath, "mythread");
		}
		return tfthread;
	}

	/**
	 * 
	 * <p>
	 * 联网进行的网络请求操作
	 * </p>
	 * 
	 * 类名：ThreadListTask
	 */
	public class ThreadListTask extends TextFetchThread {

		/** 内置进度条对象 */
		private Dialog dialog;
		
		/**
		 * Set when the task is built, and it selects which parser reads the reply.
		 */
		private String type;

		/**
		 * 联网进行的网络请求操作
		 */
		public ThreadListTask(Dialog dialog, Handler handler, String path, String type) {
			super(handler, path);
			this.dialog = dialog;
			this.type = type;
			// The dialog is null for refresh and paging requests, so nothing is shown for them.
			if (this.dialog != null) {
				this.dialog.show();
			}
			LogUtils.log("path", path);
		}

		// 对接口返回数据进行解析。
		@Override
		public void onResponse(String response) {
			LogUtils.log("MyThreadData", response);
			try {
				JSONObject jsonobj = new JSONObject(response);
				int status = jsonobj.getInt("status");// 状态码
				// getString throws when "msg" is absent, so even a status-1 reply without "msg"
				// ends in the catch.
				String msg = jsonobj.getString("msg");// 提示信息
				// Status 1 sends what 1 with the parsed map, using parsePostsMap for "mypost" and
				// parseThreadPage with "my" otherwise. Any other status sends what 0 with the
				// server's msg.
				if (status == 1) {
					Message message = Message.obtain();
					message.what = 1;
					if(type.equals("mypost")){
						message.obj = ResponseParser.getInstance()
								.parsePostsMap(response);
					}else {
						message.obj = ResponseParser.getInstance()
								.parseThreadPage(response, "my");
					}
					
					// The list data is sent before the what 99 message, and handler receives them
					// in that order.
					getHandler().sendMessage(message);
					
					// 此处使用publicMethod中公共方法解析
							Message message2 = Message.obtain();
							message2.what = 99;
							message2.obj = PublicMethodUtil.getInstance().parseHomeInfo(jsonobj);
							getHandler().sendMessage(message2);
							
				} else {
					Message message = Message.obtain();
					message.what = 0;
					message.obj = msg;
					getHandler().sendMessage(message);
				}

			} catch (Exception e) {
				// A reply that cannot be read is reported like a failed parse, as what 1 with no obj.
				getHandler().sendEmptyMessage(1);
			}
		}
	}
}
