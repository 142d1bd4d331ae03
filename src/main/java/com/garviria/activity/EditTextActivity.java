/*
 * Lets the user choose a tag and hands it back to the caller as a "tagItem" extra with RESULT_OK.
 * On start, two TagDataThread jobs fetch hot and history tags and post them to the handler as what
 * 1 and 2, which fills two FlowLayouts. Typing calls request with type 2 to search; matches go
 * into the list, with a header row that adds the typed text as a new tag, and clearing the text
 * reloads both tag groups. The delete view calls request with type 1.
 */
package com.garviria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.adapter.HotTagAdapter;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.lable.view.FlowLayout;
import com.garviria.modle.TagItem;
import com.garviria.net.TagDataThread;
import com.garviria.utils.LogUtils;
import com.garviria.utils.Listview;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.StringUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class EditTextActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Launches this screen for a result, so the caller receives the chosen tag in onActivityResult
	 * under requestCode. A maxSize of 0 leaves PARAM_MAX_SIZE out of the extras.
	 */
	public static void openTextEdit(Activity act, String textContent, int maxSize, int requestCode) {
		Intent intent = new Intent(act, EditTextActivity.class);
		intent.putExtra("PARAM_EDIT_TEXT", textContent);
		if (maxSize != 0) {
			intent.putExtra("PARAM_MAX_SIZE", maxSize);
		}
		act.startActivityForResult(intent, requestCode);
	}

	private LinearLayout back, histroy_tag, delete_histroy;
	private RelativeLayout headView;
	private EditText contentView;
	private TextView tagname;
	private Listview listview;
	private Intent intent;
	private TagItem tagItem;
	/**
	 * Upper bound on the trimmed input length, enforced in mTextWatcher.
	 */
	private static final int MAX = 10;
	private FlowLayout histroy_flow_tag, hot_flow_tag;
	private String HotTagPath = UserStatusManager.apiUrl
			+ "&mod=Thread&act=hotTagList";
	private String HistoryTagPath = UserStatusManager.apiUrl
			+ "&mod=Thread&act=historyTagList";
	private String DeleteHistoryTagPath = UserStatusManager.apiUrl
			+ "&mod=Thread&act=oldTagDel";
	private String SearchTagPath = UserStatusManager.apiUrl
			+ "&mod=Thread&act=changeTagList"; // 改变标签列表
	/**
	 * hotTagList is set by the handler with hot tags, then cleared and refilled with search
	 * results by request, so it holds whichever list arrived last.
	 */
	private List<TagItem> hotTagList, historyTagList;
	/**
	 * The trimmed current input, sent as the search key and used as the new tag's name by the
	 * header row.
	 */
	private String editTagName;
	private HotTagAdapter seardhAdapter;

	/**
	 * Receives TagDataThread results, with the list in msg.obj: what 1 carries hot tags and what 2
	 * carries history tags.
	 */
	private Handler handler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 热门话题
				// The dialog is closed only while the activity is still alive, since a result can
				// arrive after finish.
				if (mDialog != null && !isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				hotTagList = (List<TagItem>) msg.obj;
				// initHotTag only appends views, so hot_flow_tag is cleared first.
				hot_flow_tag.removeAllViews();
				if (hotTagList != null && hotTagList.size() > 0) {
					initHotTag(hotTagList);
				}
				// Hot tags replace the search view: the list and its header are hidden and the
				// flow is shown.
				listview.setVisibility(View.GONE);
				headView.setVisibility(View.GONE);
				hot_flow_tag.setVisibility(View.VISIBLE);

				break;
			case 2:// 历史话题
				if (mDialog != null && !isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				historyTagList = (List<TagItem>) msg.obj;
				// Old history views are removed first so that a reload does not duplicate them.
				if (histroy_flow_tag.getChildCount() > 0) {
					histroy_flow_tag.removeAllViews();
				}
				if (historyTagList != null && historyTagList.size() > 0) {
					histroy_tag.setVisibility(View.VISIBLE);
					for (int i = 0; i < historyTagList.size(); i++) {
						FlowLayout.LayoutParams lParams = new FlowLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						final TagItem item = historyTagList.get(i);
						TextView textView = new TextView(EditTextActivity.this);
						lParams.setMargins(20, 20, 0, 0);
						textView.setLayoutParams(lParams);
						textView.setPadding(30, 15, 30, 15);
						textView.setTop(20);
						textView.setTextColor(getResources().getColor(
								R.color.text333));
						textView.setTextSize(14);
						textView.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.rectange_tag_white));
						textView.setText(historyTagList.get(i).getTagname());
						// Tapping a history tag returns that item and closes the screen, the same
						// path a hot tag takes.
						textView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								e.a(EditTextActivity.this, "edit_tag", "编辑页添加话题");
						
								Intent intent = new Intent();
								intent.putExtra("tagItem", item);
								setResult(Activity.RESULT_OK, intent);
								World.getInstance().hideSoftKeyboard(EditTextActivity.this);
								EditTextActivity.this.finish();
	
							}
						});
						histroy_flow_tag.addView(textView);
					}
				} else {
					// A null or empty history list hides the whole history section.
					histroy_tag.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	TextWatcher mTextWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// For example, typing "abcdefghijkl" (12 chars) exceeds 10, so the text becomes
		// "abcdefghij" and the cursor moves to 10. That setText fires this watcher again, where
		// the length is 10 and no cut happens. Spaces at either end are trimmed before the cut.
		public void afterTextChanged(Editable s) {
			if (s.toString().trim().length() > MAX) {
				Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				String newText = s.toString().trim();
				contentView.setText(newText.substring(0, MAX));
				contentView.setSelection(MAX);
			}
			editTagName = contentView.getText().toString().trim();
			// Every edit that leaves non-blank text sends a search request. Blank text instead
			// reloads hot and history tags, but only if the network check passes.
			if (editTagName.length() > 0) {
				histroy_tag.setVisibility(View.GONE);
				request(SearchTagPath, 2);
			} else {
				if (World.isNetWorkConnect(getApplicationContext())) {
					new TagDataThread(handler, mDialog, HotTagPath
							+ "&auth=" + mAuth, 1).start();
					new TagDataThread(handler, mDialog, HistoryTagPath
							+ "&auth=" + mAuth, 2).start();
				} else {
					Toast.makeText(getApplicationContext(), "网络异常，请检查网络设置!",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_edit_text);
		contentView = (EditText) findViewById(R.id.text_input);
		back = (LinearLayout) findViewById(R.id.ll_edit_tag_back);
		histroy_tag = (LinearLayout) findViewById(R.id.ll_histroy_tag);
		delete_histroy = (LinearLayout) findViewById(R.id.ll_tag_delete);
		histroy_flow_tag = (FlowLayout) findViewById(R.id.histroy_flow_tag);
		hot_flow_tag = (FlowLayout) findViewById(R.id.hot_flow_tag);
		listview = (Listview) findViewById(R.id.edit_tag_listview);

		// The header row comes from a separately inflated item layout and stays hidden until a
		// search finds no exact match.
		View view = getLayoutInflater().inflate(
				R.layout.hot_tag_listview_item, null);
		headView = (RelativeLayout) view.findViewById(R.id.rl_head);
		tagname = (TextView) view.findViewById(R.id.tag_name);
		listview.addHeaderView(view);
		headView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		// intent and tagItem are created here but filled only when the header row is clicked.
		intent = new Intent();
		tagItem = new TagItem();
		
		if (World.isNetWorkConnect(getApplicationContext())) {
			new TagDataThread(handler, mDialog, HotTagPath
					+ "&auth=" + mAuth, 1).start();
			new TagDataThread(handler, mDialog, HistoryTagPath + "&auth="
					+ mAuth, 2).start();
		} else {
			Toast.makeText(getApplicationContext(), "网络异常，请检查网络设置!",
					Toast.LENGTH_SHORT).show();
		}
		// A non-empty PARAM_EDIT_TEXT is placed in the field as the starting text.
		final String text = getIntent().getStringExtra("PARAM_EDIT_TEXT");
		if(StringUtils.isNotEmpty(text)){
			contentView.setText(text);
		}
	}

	@Override
	protected void initListener() {
		contentView.addTextChangedListener(mTextWatcher);
		back.setOnClickListener(this);
		delete_histroy.setOnClickListener(this);
		headView.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		// Assigned before the super call so that it is already set when BaseActivity's onResume
		// runs.
		mFragementPageName = "添加话题页面";
		super.onResume();
	}
	
	@Override
	public void onPause() {
		mFragementPageName = "添加话题页面";
		super.onPause();
	}

	/**
	 * Inflates one activity_tag view per item and appends it to hot_flow_tag. It never clears the
	 * flow, so callers clear it first. The single LayoutParams object, with 20 px left and top
	 * margins, is set on every view.
	 */
	private void initHotTag(List<TagItem> hotTagList) {

		FlowLayout.LayoutParams lParams = new FlowLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < hotTagList.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.activity_tag, null);
			TextView textView = (TextView) view.findViewById(R.id.tag_name);
			TextView hot_fire = (TextView) view.findViewById(R.id.hot_fire);
			final TagItem item = hotTagList.get(i);
			view.setBackgroundResource(R.drawable.rectange_cicle_whitecolor);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					e.a(EditTextActivity.this, "edit_tag", "编辑页添加话题");
					
					Intent intent = new Intent();
					intent.putExtra("tagItem", item);
					setResult(Activity.RESULT_OK, intent);
					World.getInstance().hideSoftKeyboard(EditTextActivity.this);
					EditTextActivity.this.finish();
				}
			});

			lParams.setMargins(20, 20, 0, 0);
			view.setLayoutParams(lParams);
			view.setTop(20);
			textView.setText(hotTagList.get(i).getTagname());
			hot_flow_tag.addView(view);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_head:
			// The header row builds a tag from the typed text with tagid and tagType "0", then
			// returns it the same way a list tap does.
			e.a(EditTextActivity.this, "edit_tag", "编辑页添加话题");
			tagItem.setTagname(editTagName);
			tagItem.setTagid("0");
			tagItem.setTagType("0");
			intent.putExtra("tagItem", tagItem);
			setResult(Activity.RESULT_OK, intent);
			World.getInstance().hideSoftKeyboard(EditTextActivity.this);
			this.finish();
			break;
		case R.id.ll_edit_tag_back:
			finish();
			break;
		case R.id.ll_tag_delete:
			request(DeleteHistoryTagPath, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Type 1 sends only auth, for deleting history; type 2 adds the typed text as key, for the
	 * search. Any other type sends no params.
	 */
	private void request(String path, final int type) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		if (type == 1) {
			params.put("auth", mAuth);
		} else if (type == 2) {
			params.put("auth", mAuth);
			params.put("key", editTagName);
		}

		params.setContentEncoding("UTF-8");
		client.sendRequest(path, params, new AsyncResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				LogUtils.log("statusCode", String.valueOf(statusCode));
				LogUtils.log("responseBody", new String(responseBody));
				// Re-read because the field may have changed since the request was sent, so the
				// exact-match check below uses the current text.
				editTagName = contentView.getText().toString().trim();
				try {
					JSONObject jsonObject = new JSONObject(
							new String(responseBody));
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					
					// A status of 1 means success; any other status shows the server's msg as a
					// toast.
					if (status == 1) {
						if (type == 1) {
							histroy_tag.setVisibility(View.GONE);
						} else if (type == 2) {
							boolean result = false;
							JSONArray jsonArray = jsonObject
									.getJSONArray("content");
							// Search results reuse hotTagList: it is created if absent and emptied
							// before it is refilled.
							if (hotTagList == null) {
								hotTagList = new ArrayList<TagItem>();
							}
							if(hotTagList != null && hotTagList.size() > 0){
								hotTagList.clear();
							}
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int c = 0; c < jsonArray.length(); c++) {
									TagItem item = new TagItem();
									JSONObject jsonobject = jsonArray
											.getJSONObject(c);
									String tagid = jsonobject.getString("tagid")
											.toString().trim();
									item.setTagid(tagid);
									String tagname = jsonobject
											.getString("tagname").toString()
											.trim();
									item.setTagname(tagname);
									hotTagList.add(item);
									// For example, typing "abc" with results "abc" and "abcd" sets
									// result, which hides the header. Results of only "abcd" leave
									// result false, so the header offers "abc" as a new tag.
									if (tagname.equals(editTagName)) {
										result = true;
									}
								}

								if (result == false) {
									headView.setVisibility(View.VISIBLE);
									tagname.setText("添加新话题 :" + editTagName);
									tagname.setTextColor(getResources()
											.getColor(R.color.themecolor));
								} else {
									headView.setVisibility(View.GONE);
								}

							}else{
								// An empty result array also offers the typed text as a new tag.
								headView.setVisibility(View.VISIBLE);
								tagname.setText("添加新话题 :" + editTagName);
								tagname.setTextColor(getResources()
										.getColor(R.color.themecolor));
							}

							// The adapter is built in mode 1 over the refreshed list; the list is
							// shown and the hot tags are hidden.
							seardhAdapter = new HotTagAdapter(EditTextActivity.this, hotTagList, 1);
							listview.setAdapter(seardhAdapter);
							listview.setVisibility(View.VISIBLE);
							hot_flow_tag.setVisibility(View.GONE);
						}
						// 页面处理的结果加入到handle中
						Message msgs = Message.obtain();
						// Sent for both request types. The handler's switch has no case for 99, so
						// only its super.handleMessage call acts on it.
						msgs.what = 99;
						msgs.obj = PublicMethodUtil.getInstance().parseHomeInfo(
								jsonObject);
						handler.sendMessage(msgs);
					} else {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// JSON errors, such as a missing status, msg or content key, are only logged,
					// and processing stops at that point.
					LogUtils.log("/////", e.toString());
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Any transport failure shows a generic toast and leaves the views unchanged.
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
