/*
 * Loads a grid of topics from the interestedList endpoint, lets the user select them and posts the
 * chosen tag ids. initData records the "where" extra, shows the back button only for "attention",
 * and starts the list request. A what==1 message hands the parsed list to initGridView, which
 * marks every tag unselected and builds or refreshes the adapter. Selection lives in selectMap
 * ("1" selected, "0" not), which is shared by the cell click handler, getView and interestedAdd. A
 * cell tap sets every tag named in that item's comma-separated "relate" field. On finish, the
 * selected ids are joined with commas and posted; status 1 opens FindFriendActivity.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.market.FindFriendActivity;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 选择感兴趣的话题 */
public class InterestedActivity extends BaseActivity implements
		OnClickListener {
	private TextView tv_finish;
	private GridView mGridView;
	private LinearLayout jg_ll_back;

	/** 提交所选话题的url */
	private String interestedAddUrl = "";
	/** 获取话题列表的url */
	private String interestedListUrl = "";
	/**
	 * This is the parsed topic list. Each entry is read under the keys tagid, tagname, icon_image
	 * and relate.
	 */
	private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();

	/**
	 * The value "attention" shows the back button, lets the back key finish, and sets the
	 * attention reload flag after a successful submit.
	 */
	private String mWhere = "";
	private InterestedAdapter adapter;
	/**
	 * Maps tagid to "0" or "1". getView reads it, so cells scrolled back into view show the right
	 * state.
	 */
	private HashMap<String, String> selectMap = new HashMap<String, String>();
	/**
	 * Tag ids in the order of result, so an index here matches a grid position; the relate ids are
	 * mapped to positions through indexOf.
	 */
	private List<String> tagidList = new ArrayList<String>();
	/**
	 * Rebuilt from selectMap on each submit.
	 */
	private List<String> selectList = new ArrayList<String>();
	private SimpleTask mSimpleTask;
	/**
	 * Both requests use this handler. A null obj is still assigned to result but skips
	 * initGridView.
	 */
	private Handler mHandler = new UserInfoHandler(InterestedActivity.this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				result = (List<HashMap<String, Object>>) msg.obj;
				if (result != null) {
					initGridView();
				}
				break;
			}

		}

	};

	@Override
	protected void initView() {
		setContentView(R.layout.interested);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		mGridView = (GridView) findViewById(R.id.gv_gridview);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		((TextView) findViewById(R.id.zm_tv_header)).setText("关注我感兴趣的话题");
	}

	@Override
	protected void initData() {
		set_dp();
		// 记录从哪个页面进入
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra gives null when the extra is absent, and "attention".equals(null) is
			// false, so the back button stays hidden.
			mWhere = intent.getStringExtra("where");
		}
		/** 从关注页进入时才显示返回按钮 */
		if ("attention".equals(mWhere)) {
			jg_ll_back.setVisibility(View.VISIBLE);
		} else {
			jg_ll_back.setVisibility(View.GONE);
		}
		visitInternet();
	}

	@Override
	protected void initListener() {
		tv_finish.setOnClickListener(this);
		jg_ll_back.setOnClickListener(this);
	}

	/**
	 * Stores the screen's density dpi in World.dp before the grid loads.
	 */
	private void set_dp() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		World.dp = dm.densityDpi;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish:

			interestedAdd();
			break;
		case R.id.jg_ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	/** 加载适配器 */
	private void initGridView() {
		// Every tag starts as "0" (unselected), and tagidList is filled in the same order as
		// result.
		for (int i = 0; i < result.size(); i++) {
			String tagid = (String) result.get(i).get("tagid");
			tagidList.add(tagid);
			selectMap.put(tagid, "0");
		}

		// The adapter is created on the first result; later results only trigger
		// notifyDataSetChanged.
		if (adapter == null) {
			adapter = new InterestedAdapter(result);
			mGridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	/** 联网获取话题列表 */
	private void visitInternet() {
		interestedListUrl = UserStatusManager.apiUrl
				+ "&mod=UCenter&act=interestedList";
		if (World.isNetWorkConnect(this)) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("auth", mAuth);
			mSimpleTask = new SimpleTask(this, params, mHandler,
					interestedListUrl) {

				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().getTagList(response);
				}
			};
			mSimpleTask.setShowLoading(true);
			mSimpleTask.start();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Collects the ids marked "1", in tagidList order, which is the grid order.
	 */
	private void interestedAdd() {
		selectList.clear();
		for (int i = 0; i < tagidList.size(); i++) {
			if ("1".equals(selectMap.get(tagidList.get(i)))) {
				selectList.add(tagidList.get(i));
			}
		}

		if (selectList == null || selectList.size() == 0) {

			Toast.makeText(this, "请至少选择一个感兴趣的话题", Toast.LENGTH_SHORT).show();

		} else {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < selectList.size(); i++) {
				builder.append(selectList.get(i)).append(",");
			}
			// Drops the trailing comma. For example, ["3","7"] builds "3,7," and becomes "3,7".
			// This branch runs only with at least one id.
			String tagids = builder.substring(0, builder.length() - 1);
			interestedAddUrl = UserStatusManager.apiUrl
					+ "&mod=UCenter&act=interestedAdd";
			if (World.isNetWorkConnect(this)) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("auth", mAuth);
				params.put("tagids", tagids);
				mSimpleTask = new SimpleTask(this, params, mHandler,
						interestedAddUrl) {

					@Override
					protected Object parseResponse(JSONObject response) {

						try {
							// Here parseResponse does the UI work and returns null. Status 1 sets
							// the reload flag when coming from attention and starts
							// FindFriendActivity. Any other status shows the server's msg. A
							// JSONException is only printed.
							if (response.getInt("status") == 1) {
								if ("attention".equals(mWhere)) {
									UserStatusManager.attentionFeedNeedsReload = true;
								}
								Intent intent = new Intent(
										InterestedActivity.this,
										FindFriendActivity.class);
								InterestedActivity.this.startActivity(intent);
							} else {
								Toast.makeText(getApplicationContext(),
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						return null;
					}
				};
				mSimpleTask.setShowLoading(true);
				mSimpleTask.start();
			} else {
				Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * The back key is always consumed. From attention it finishes the screen. Otherwise the screen
	 * stays and shows a toast: with no topics loaded it asks for a pick, and if topics are loaded
	 * it points to the home entry. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean falg = false;
		if (keyCode == event.KEYCODE_BACK) {

			if ("attention".equals(mWhere)) {
				this.finish();
			} else {
				if (tagidList.size() == 0) {
					Toast.makeText(getApplicationContext(), "请至少选择一个感兴趣的话题",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "请点击进入首页",
							Toast.LENGTH_SHORT).show();
				}
			}

			falg = true;
		} else {
			falg = super.onKeyDown(keyCode, event);
		}

		return falg;
	}

	@Override
	public void onResume() {
		// The page name is set before super, here and in onPause.
		mFragementPageName = "选择感兴趣的页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "选择感兴趣的页面";
		super.onPause();
	}

	/** GridView适配器 */
	private class InterestedAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		public InterestedAdapter(List<HashMap<String, Object>> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0, so the adapter is used only through
			// getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final ViewHolder holder;
			// A new cell is inflated only when no view is recycled. Its sub-views are cached in a
			// ViewHolder through setTag.
			if (convertView == null) {
				convertView = View.inflate(InterestedActivity.this,
						R.layout.item_interested, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.select = (ImageView) convertView
						.findViewById(R.id.iv_select);
				holder.tagname = (TextView) convertView
						.findViewById(R.id.tv_tagname);
				holder.container = (FrameLayout) convertView
						.findViewById(R.id.fl_container);
				holder.circleCover = (ImageView) convertView.findViewById(R.id.iv_circle_cover);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (list != null && list.size() > 0) {
				World.scrollimageloader.loadImage(UserStatusManager.imageBaseUrl +
				 (String) list.get(position).get("icon_image") , holder.icon);
				holder.tagname.setText((String) list.get(position)
						.get("tagname"));
				// State comes from selectMap rather than the recycled view, so reused cells always
				// show the current selection.
				boolean selected = "1".equals(selectMap.get((String) list.get(position).get("tagid")));
				holder.select.setVisibility(selected ? View.VISIBLE : View.GONE);
				holder.circleCover.setVisibility(selected ? View.GONE : View.VISIBLE);
				// The listener is set again on each bind so that it captures this cell's current
				// position.
				holder.container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String tagid = (String) list.get(position).get("tagid");
						String relate = (String) selectMap.get(tagid);

						/** 当前没有选中 */
						if ("0".equals(relate)) {
							String itemRelate = (String) list.get(position)
									.get("relate");
							String[] split = itemRelate.split(",");
							for (int i = 0; i < split.length; i++) {
								int index = tagidList
										.indexOf(split[i]);

								if (index != -1) {
									// getChildAt counts only the children currently laid out, so
									// the list position is offset by the first visible position.
									// Cells not laid out take their state from selectMap in getView.
									View child = parent.getChildAt(index - mGridView.getFirstVisiblePosition());
									if (child != null) {
										child.findViewById(R.id.iv_select)
												.setVisibility(View.VISIBLE);
										child.findViewById(R.id.iv_circle_cover).setVisibility(View.GONE);
									}
									// This reads the tagid at that index, which equals split[i]
									// because result and tagidList share one order.
									String relateTagId = (String) list.get(index).get("tagid");
									selectMap.put(relateTagId, "1");
								}
							}
						} else if ("1".equals(relate)) {
							String itemRelate = (String) list.get(position)
									.get("relate");
							String[] split = itemRelate.split(",");
							for (int i = 0; i < split.length; i++) {
								int index = tagidList.indexOf(split[i]);

								if (index != -1) {
									View child = parent.getChildAt(index - mGridView.getFirstVisiblePosition());
									if (child != null) {
										child.findViewById(R.id.iv_select)
												.setVisibility(View.GONE);
										child.findViewById(R.id.iv_circle_cover).setVisibility(View.VISIBLE);
									}
									
									String relateTagId = (String) list.get(index).get("tagid");
									selectMap.put(relateTagId, "0");
								}
							}
						}

					}
				});
			}

			return convertView;
		}

		/**
		 * Caches the five sub-views of item_interested so recycled cells skip findViewById.
		 */
		class ViewHolder {
			ImageView select;
			ImageView icon;
			ImageView circleCover;
			TextView tagname;
			FrameLayout container;
		}
	}
};
