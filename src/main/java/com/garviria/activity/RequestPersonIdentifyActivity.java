/*
 * Lists recommended appraisers for the tags of the images passed in, and lets the user search
 * appraisers by keyword. initData joins every tag name into one comma-separated string and starts
 * a RecUserTask with it and the stored "auth" value. Both that task and SearchUserTask deliver to
 * the single handler, which tells the two replies apart by msg.what and rebuilds the list from the
 * reply's "contentList". Every edit of the search box calls search(): non-empty text sends a "key"
 * search, and empty text asks for the recommendations again. Each task is created on first use and
 * then reused through buildUrl with fresh parameters.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.RequestPersonIdentifyAdapter;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.TagItem;
import com.garviria.task.RecUserTask;
import com.garviria.task.SearchUserTask;
import com.garviria.utils.LogUtils;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请鉴定人：根据图片标签推荐鉴定人，并可搜索鉴定人
 */
public class RequestPersonIdentifyActivity extends BaseActivity implements View.OnClickListener {
	private static final int MAX = 10;

	private RelativeLayout rl_head;
	
	private LinearLayout jg_ll_back;

	private TextView zm_tv_header;
	
	private TextView cancle;

	private EditText search_identify_person;

	private TextView yuanbao_count;

	private TextView identify_person;

	private ListView listview;

	/**
	 * Comma-joined tag names, sent as the "tagnames" parameter and shown in the empty-result
	 * warning.
	 */
	private String tagnames = "";

	private RequestPersonIdentifyAdapter adapter;

	private RecUserTask mRequestPersonIdentifyTask;

	/**
	 * Reply map of the most recent handler message; each successful reply replaces it.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Static, so the latest gold count stays at class level after this activity instance is gone.
	 */
	public static String golds = "";
	
	private TextView tv_warn;
	
	private String auth;
	
	/**
	 * Length cap enforced in afterTextChanged.
	 */
	private int maxlength = 10; // 限制字数
	
	private SearchUserTask mSearchIdentifyPersonTask;// 搜索鉴定人网络请求任务
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.request_person_identify);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		cancle = (TextView) findViewById(R.id.cancle);
		search_identify_person = (EditText) findViewById(R.id.search_identify_person);
		yuanbao_count = (TextView) findViewById(R.id.yuanbao_count);
		identify_person = (TextView) findViewById(R.id.identify_person);
		listview = (ListView) findViewById(R.id.listview);
		tv_warn = (TextView) findViewById(R.id.tv_warn);
		
		//搜索框初始不可获取焦点，点击后再开启
		search_identify_person.setFocusable(false);
		// While the box cannot take focus, a tap reaches onClick, which is where search mode is
		// switched on.
		search_identify_person.setFocusableInTouchMode(false);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		Intent intent = getIntent();
		// The "imagesTags" extra is required: without it the size() call below throws.
		List<List<TagItem>> imagesTags = (List<List<TagItem>>) intent.getSerializableExtra("imagesTags");// 图片标签
		String tagname = "";
		
		// Example: tags [[A, B], [C]] build "A,B,C," and the substring below trims it to "A,B,C".
		for (int i = 0; i < imagesTags.size(); i++){
			for (int j = 0; j < imagesTags.get(i).size(); j++){
				tagname = tagname + imagesTags.get(i).get(j).getTagname() + ",";
			}
		}
		
		// Needs at least one tag: with none, tagname is empty, the end index becomes -1 and
		// substring throws.
		tagnames = tagname.substring(0,tagname.length() - 1);
		LogUtils.log("tagnames", tagnames);
		
		auth = World.sharedPreferences.getString("auth", "");
		zm_tv_header.setText("邀请鉴定");
		// When offline no task is created and mRequestPersonIdentifyTask stays null; search()
		// handles that case later.
		if (mApp.isNetWorkConnect(this)) {
			HashMap<String, Object> mParams =  new HashMap<String, Object>();
			mParams.put("tagnames", tagnames);
			mParams.put("auth", auth);
			mRequestPersonIdentifyTask = new RecUserTask(this, mParams, handler); 
			mRequestPersonIdentifyTask.setShouldCache(false);
			mRequestPersonIdentifyTask.setShowDialog(false);
			mRequestPersonIdentifyTask.createRequest();
		} else {
			Toast.makeText(RequestPersonIdentifyActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			return;
		}

	}

	@Override
	protected void initListener() {
		cancle.setOnClickListener(this);
		jg_ll_back.setOnClickListener(this);
		search_identify_person.setOnClickListener(this);
		search_identify_person.addTextChangedListener(mTextWatcher);
	}

	@Override
	protected void onResume() {
		// The page name is set before calling super, so it is in place when the base method runs.
		mFragementPageName = "邀请鉴定人页面";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "邀请鉴定人页面";
		super.onPause();
	}
	
	
	/**
	 * 封装请求成功后的数据
	 */
	private Handler handler = new UserInfoHandler(this) {
		@SuppressWarnings("rawtypes")
		@Override
		public void handleMessage(Message msg) {
			// Both tasks were given this handler, so msg.what alone decides how the reply is
			// shown, and codes other than 1 and 2 are ignored.
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1:// 获取推荐鉴定人成功
				map = (Map<String, Object>) msg.obj;
				// Only the recommendation reply refreshes the gold count; search replies leave the
				// header as it was.
				bindHeadData();

				List contentList = (List) map.get("contentList");
				// A null or empty contentList shows the warning instead, and the adapter is still
				// built from that list.
				if(null != contentList && contentList.size() > 0){
					tv_warn.setText("");
					tv_warn.setVisibility(View.GONE);
				} else {
					tv_warn.setText(tagnames + "话题下没有鉴定人");
					tv_warn.setVisibility(View.VISIBLE);				
				}
				
				adapter = new RequestPersonIdentifyAdapter(
						RequestPersonIdentifyActivity.this, contentList);
				listview.setAdapter(adapter);
				identify_person.setText("推荐鉴定人");
				break;

			case 2: // 获取搜索鉴定人成功

				map = (Map<String, Object>) msg.obj;
				List content_List = (List) map.get("contentList");
				if(null != content_List && content_List.size() > 0){
					tv_warn.setText("");
					tv_warn.setVisibility(View.GONE);
				} else {
					// The warning quotes the search box text as it is when the reply arrives,
					// which can differ from the key that was sent.
					tv_warn.setText("未搜索到与" + search_identify_person.getText().toString().trim() + "相关的鉴定人");
					tv_warn.setVisibility(View.VISIBLE);	
				}
				
				adapter = new RequestPersonIdentifyAdapter(
						RequestPersonIdentifyActivity.this, content_List);
				listview.setAdapter(adapter);
				identify_person.setText("搜索鉴定人");
				break;

			default:
				break;
			}
		}
	}; 
	

	/*
	 * 绑定头部数据
	 */
	private void bindHeadData() {
		// "golds" must be present in the reply, since toString is called on it directly.
		golds = map.get("golds").toString();// 用户元宝数
		yuanbao_count.setText(golds);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.jg_ll_back:
				finish();
				break;
			case R.id.search_identify_person://编辑
				// Focus is enabled only now, so typing and the TextWatcher start from the first
				// tap.
				search_identify_person.setFocusable(true);
				search_identify_person.setFocusableInTouchMode(true);
				search_identify_person.requestFocus();
				
				//打开软键盘
				World.getInstance().showSoftKeyboard(search_identify_person);
				
				if(!cancle.isShown()) { 
					cancle.setVisibility(View.VISIBLE);
				}
				
				// Search mode shows the cancel button and hides the header holding the gold count.
				if(rl_head.isShown()){
					rl_head.setVisibility(View.GONE);
				}
				
				break;
			case R.id.cancle://取消搜索
				cancle.setVisibility(View.GONE);
				rl_head.setVisibility(View.VISIBLE);
				// Clearing the text fires the TextWatcher, whose search() call then finds an empty
				// box and reloads the recommendations.
				search_identify_person.setText("");
				break;
			default:
				break;
	}
}    
	
	/**
	 * 监听搜索框中的输入
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private int selectionStart;
		private int selectionEnd;
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The cursor range is taken before any trimming, so the character just typed can be
			// removed.
			selectionStart = search_identify_person.getSelectionStart();
			selectionEnd = search_identify_person.getSelectionEnd();
			// Example: an 11th character typed with the cursor at 11 deletes range 10 to 11 and
			// puts the cursor back at 10. The setText call re-enters this watcher with the
			// shortened text.
			if (s.toString().length() > maxlength) {
				Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart - 1;
				search_identify_person.setText(s);
				search_identify_person.setSelection(tempSelection);
			}
			// Runs after every change, including deletions down to an empty box.
			search();
		}
	};	
	
	/**
	 * 发起搜索请求
	 */
	private void search(){
		
		String str = search_identify_person.getText().toString();
		if (str.trim().length() > 0) {
		    // The cursor goes to the end of the trimmed length, so for "ab " it lands at 2, before
		    // the trailing space.
		    search_identify_person.setSelection(str.trim().length());
			if (mApp.isNetWorkConnect(RequestPersonIdentifyActivity.this)) {
				// The first search builds the task; later searches reuse it and only swap in new
				// parameters through buildUrl.
				if(null == mSearchIdentifyPersonTask) {//首次搜索
					HashMap<String, Object> mParams =  new HashMap<String, Object>();
					mParams.put("key", str.trim());
					mParams.put("auth", auth);
					mSearchIdentifyPersonTask = new SearchUserTask(this, mParams, handler); 
					mSearchIdentifyPersonTask.setShowDialog(false);
					mSearchIdentifyPersonTask.createRequest();
				} else {//第二次或之后搜索
					HashMap<String, Object> mParams = new HashMap<String, Object>();
					mParams.put("key", str.trim());
					mParams.put("auth", auth);
					mSearchIdentifyPersonTask.showLoadingDialog();
					mSearchIdentifyPersonTask.buildUrl(mParams);
					mSearchIdentifyPersonTask.setShowDialog(false);
					mSearchIdentifyPersonTask.createRequest();
				}
				
			} else {
				Toast.makeText(RequestPersonIdentifyActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			//在搜索框为空时，数据要恢复未搜索之前的数据
			HashMap<String, Object> mParams =  new HashMap<String, Object>();
			mParams.put("tagnames", tagnames);
			mParams.put("auth", auth);
			if (null == mRequestPersonIdentifyTask) {//首次请求时无网络，任务未创建
				mRequestPersonIdentifyTask = new RecUserTask(this, mParams, handler);
				mRequestPersonIdentifyTask.setShouldCache(false);
			} else {
				// The task already exists, so it is reused with fresh parameters instead of a new
				// one being built.
				mRequestPersonIdentifyTask.showLoadingDialog();
				mRequestPersonIdentifyTask.buildUrl(mParams);
			}
			// Both branches end here, and the reply, as in initData, also refreshes the gold
			// count.
			mRequestPersonIdentifyTask.setShowDialog(false);
			mRequestPersonIdentifyTask.createRequest();
		}
	}
}
