/*
 * Shows the bids placed on one item, identified by the gid intent extra, in a pull-to-refresh list
 * that loads more rows when scrolled to the bottom, and lets the seller sell to a chosen bidder.
 * visitInternet loads page 1 with senceTime "0". pullUpToLoadMore raises page and sends the
 * senceTime from the last reply. Every request reports to mHandler with what 1, which tells
 * replies apart by the "flag" in their first row. A list reply is merged into tempList, which the
 * adapter shares. A sale reply reloads the list and opens a chat using the uid and target fields
 * that the row's confirm dialog set before the request.
 */
package com.garviria.activity.market;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.AbstractDialogFactory;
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
 * Implements the click listener itself, so the back button's clicks arrive in onClick.
 */
public class SellPlayPostPriceListActivity extends BaseActivity implements
		View.OnClickListener {
	private PtrClassicFrameLayout ptrLayout;
	private ListView mListView;
	private PostPriceListAdapter mAdapter;
	private SimpleTask mSimpleTask;
	private String postPriceList;
	private LinearLayout ll_footer;
	private View footerview;
	/**
	 * One-based number of the last requested page. visitInternet resets it to 1 and
	 * pullUpToLoadMore raises it before each request, so it also counts the pages merged into
	 * tempList.
	 */
	private int page = 1;
	private String gid;
	/**
	 * Sent with every list request. It is "0" on a fresh load and afterwards is copied from the
	 * first row of the latest list reply.
	 */
	private String senceTime = "0";
	/**
	 * Latest parsed reply only. It is replaced on each message and never accumulated.
	 */
	private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> selfPlayContent = new HashMap<String, Object>();// 交易详情
	/**
	 * All rows of the pages loaded so far. The adapter is built over this same list object, so it
	 * must be cleared and refilled in place, never reassigned.
	 */
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Set in the sell confirmation just before sellSelfPlay and read when the sellToUid reply
	 * arrives, so the chat opens between the current user and the chosen bidder.
	 */
	private String uid = "";
	private String target = "";
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;

	@Override
	protected void onResume() {
		mFragementPageName = "出价列表";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "出价列表";
		super.onPause();
	}

	private Handler mHandler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				result = (List<HashMap<String, Object>>) msg.obj;
				// Ends the pull-down indicator and hides the load-more footer on any reply,
				// whether it came from a refresh, a load-more or a sale.
				ptrLayout.refreshComplete();
				ll_footer.setVisibility(View.GONE);
				if (result != null && result.size() > 0) {
					String flag = (String) result.get(0).get("flag");
					if ("sellToUid".equals(flag)) {
						String msg1 = (String) result.get(0).get("msg");
						// After a sale the list is reloaded from page 1, so every row's sell state
						// is fetched again.
						visitInternet();
						ChatLauncher.launchChat(
								SellPlayPostPriceListActivity.this, target,
								uid, result.get(0), "ZiWan");
						Toast.makeText(getApplicationContext(), msg1,
								Toast.LENGTH_SHORT).show();
					} else if ("postPriceList".equals(flag)) {
						senceTime = (String) result.get(0).get("senceTime");
						analysisResult();
					}
				}
				break;
			}
		}
	};

	/**
	 * On page 1 the old rows are dropped first, so a refresh replaces the list while later pages
	 * append. For example, page 2 with 10 rows after page 1 with 10 rows leaves 20. The adapter is
	 * created once and only notified afterwards, because it reads tempList directly.
	 */
	private void analysisResult() {
		if (page == 1) {
			tempList.clear();
		}

		tempList.addAll(result);

		if (null == mAdapter) {
			mAdapter = new PostPriceListAdapter(tempList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_post_price_list);
		ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.staggered_ptr_frame);
		mListView = (ListView) findViewById(R.id.lv_listview);
		// The footer is added while no adapter is set yet, since older Android releases require
		// addFooterView before setAdapter.
		footerview = View.inflate(SellPlayPostPriceListActivity.this, R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		mListView.addFooterView(footerview);
		ll_footer.setVisibility(View.GONE);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
	}

	@Override
	protected void initData() {
		// Bid-list endpoint, with mAuth appended as the auth parameter.
		postPriceList = UserStatusManager.apiUrl + "&mod=selfPlay&act=priceList"
				+ "&auth=" + mAuth;
		gid = getIntent().getStringExtra("gid");
		String priceNum = getIntent().getStringExtra("priceNum");
		zm_tv_header.setText(priceNum + "人出价");
		// The refresh and scroll handlers are installed, and gid is read, before the first load,
		// because visitInternet sends gid.
		initPtrLayout();
		initListView();
		visitInternet();
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
	}

	private void initListView() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer, so this fires when the footer row is visible.
					// Integer division gives the average rows per loaded page. For example, 20
					// rows over 2 pages gives 10 and loads page 3, while 15 rows over 2 pages
					// gives 7 and loads nothing.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& tempList.size() / page >= 10) {
						// 到底自动加载更多
						ll_footer.setVisibility(View.VISIBLE);
						pullUpToLoadMore();
					}

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 快速滑动

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 触摸滑动

					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initPtrLayout() {
		// header
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows the pull only when the list is already scrolled to its top, using the
				// library's default check.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				visitInternet();
				// Offline, visitInternet only shows a toast and sends nothing, so no reply would
				// end the refresh; the indicator is closed here instead.
				if (!World.isNetWorkConnect(SellPlayPostPriceListActivity.this)) {
					frame.refreshComplete();
				}
			}
		});
	}

	/**
	 * Requests the next page with the senceTime of the previous reply. No loading dialog is shown,
	 * because the footer is already visible.
	 */
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(this)) {
			page++;

			HashMap<String, Object> maps = new HashMap<String, Object>();
			maps.put("gid", gid);
			maps.put("page", page);
			maps.put("senceTime", senceTime);
			mSimpleTask = new SimpleTask(SellPlayPostPriceListActivity.this,
					maps, mHandler, postPriceList) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().parsePostPriceList(
							response);
				}
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();

		} else {
			Toast.makeText(SellPlayPostPriceListActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 访问网络
	private void visitInternet() {
		// A fresh load always starts from page 1 with senceTime "0". Because page is 1, the
		// handler then clears tempList before adding the reply.
		if (World.isNetWorkConnect(this)) {
			page = 1;
			senceTime = "0";
			HashMap<String, Object> maps = new HashMap<String, Object>();
			maps.put("gid", gid);
			maps.put("page", page);
			maps.put("senceTime", senceTime);
			mSimpleTask = new SimpleTask(SellPlayPostPriceListActivity.this,
					maps, mHandler, postPriceList) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().parsePostPriceList(
							response);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(SellPlayPostPriceListActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 出售自玩话题
	private void sellSelfPlay(String pid) {
		// Asks the server to sell item gid to bid pid. The reply comes back with flag sellToUid
		// and is handled in mHandler like the list replies.
		String selfPlayPriceList = UserStatusManager.apiUrl
				+ "&mod=selfPlay&act=sellToUid" + "&auth=" + mAuth;
		if (World.isNetWorkConnect(this)) {
			HashMap<String, Object> maps = new HashMap<String, Object>();
			maps.put("gid", gid);
			maps.put("pid", pid);
			mSimpleTask = new SimpleTask(SellPlayPostPriceListActivity.this,
					maps, mHandler, selfPlayPriceList) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().parseSellToUid(response);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(SellPlayPostPriceListActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps the list it is given rather than a copy, so rows added to tempList appear after
	 * notifyDataSetChanged.
	 */
	public class PostPriceListAdapter extends BaseAdapter {

		private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		public PostPriceListAdapter(List<HashMap<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Row views are inflated once and then recycled; the holder caches their child views
			// in the tag so findViewById runs only on inflation.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(
						SellPlayPostPriceListActivity.this,
						R.layout.item_postprice_list, null);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.topPrice = (ImageView) convertView
						.findViewById(R.id.iv_top_price);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.uselessTime = (TextView) convertView
						.findViewById(R.id.tv_useless_time);
				holder.price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.sell = (TextView) convertView.findViewById(R.id.tv_sell);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			World.scrollimageloader
					.displayImage(UserStatusManager.thumbUrl150
							+ (String) list.get(position).get("avatar"),
							holder.avatar);
			holder.name.setText((String) list.get(position).get("uname"));
			holder.uselessTime.setText((String) list.get(position).get(
					"postTip"));
			holder.price.setText((String) list.get(position).get("price"));

			// Every row must carry isSell as a Boolean, because a missing value makes the unboxing
			// throw NullPointerException.
			boolean isSell = (Boolean) list.get(position).get("isSell");
			String isBuy = (String) list.get(position).get("isBuy");
			// There are three states. If isSell is true, an enabled "sell" button is shown.
			// Otherwise, isBuy "1" shows a disabled "already sold" label, and any other isBuy
			// hides the button.
			if (isSell) {
				holder.sell.setVisibility(View.VISIBLE);
				holder.sell.setText("卖给TA");
				holder.sell.setEnabled(true);
			} else {
				holder.sell.setVisibility(View.GONE);
				if ("1".equals(isBuy)) {
					holder.sell.setText("已卖给TA");
					holder.sell.setVisibility(View.VISIBLE);
				}
				holder.sell.setEnabled(false);
			}

			// A new listener is set on each bind, so even a recycled view acts on this row's
			// position.
			holder.sell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					new AbstractDialogFactory() {
						@Override
						protected void onConfirm() {
							// Both ids are stored in fields before the request, because the
							// sellToUid reply needs them to open the chat.
							uid = World.sharedPreferences
									.getString("uid", "");
							target = (String) list.get(position)
									.get("uid");
							String pid = (String) list.get(position)
									.get("pid");
							sellSelfPlay(pid);

						}

						@Override
						protected void onCancel() {

						}
					}.createTypeSetDialog(SellPlayPostPriceListActivity.this,
							"提示", "确定出售吗？");
				}
			});

			// A maxPrice of "1" shows the top-price badge and "0" hides it. Any other value leaves
			// the badge as the recycled view last had it.
			String maxPrice = (String) list.get(position).get("maxPrice");
			if ("0".equals(maxPrice)) {
				holder.topPrice.setVisibility(View.GONE);
			} else if ("1".equals(maxPrice)) {
				holder.topPrice.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView avatar;
			ImageView topPrice;
			TextView name;
			TextView uselessTime;
			TextView price;
			TextView sell;
		}

	}

}
