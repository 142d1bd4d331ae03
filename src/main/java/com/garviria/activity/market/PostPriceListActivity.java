/*
 * Shows the bids placed on one item, named by the "gid" intent extra, and lets the owner sell to a
 * bidder. visitInternet reloads from page 1 after clearing the shared row list, and
 * pullUpToLoadMore asks for the next page. sellSelfPlay posts a sale. All three send their parsed
 * replies to mHandler as message 1. The handler tells the replies apart by the "flag" of the first
 * parsed map. A bid page is appended through analysisResult, while a sale reloads the list and
 * opens a chat, using the uid and target fields set when the sale was confirmed.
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
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.ChatLauncher;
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

public class PostPriceListActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;
	private PtrClassicFrameLayout ptrLayout;
	private ListView mListView;
	private SimpleTask mSimpleTask;
	private View footerview;
	private LinearLayout ll_footer;
	/**
	 * Highest page requested so far; reset to 1 on reload and raised before each load-more
	 * request.
	 */
	private int page = 1;

	/**
	 * Most recent parsed reply from any of the three requests; replaced on every message.
	 */
	private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> selfPlayContent = new HashMap<String, Object>();
	/**
	 * All rows loaded since the last reload. The adapter holds this same list, so the display
	 * changes by clearing or appending here and then calling notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
	private PostPriceListAdapter mAdapter;
	private String postPriceList;		//出价列表接口
	private String gid;
	
	/**
	 * The current user's uid and the chosen bidder's uid, filled in by the sell confirmation and
	 * read when the sale reply arrives.
	 */
	private String uid="";
	private String target ="";
	private String priceCarriage;
	private String logoImage;

	private Handler mHandler = new UserInfoHandler(PostPriceListActivity.this) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:    //请求返回
				result = (List<HashMap<String, Object>>) msg.obj;
				// Ends the pull animation and hides the load-more footer for every reply, so
				// neither indicator stays up.
				ptrLayout.refreshComplete();
				ll_footer.setVisibility(View.GONE);
				
				// A null or empty reply changes nothing else, so a load-more page with no rows
				// leaves the list as it was.
				if(result != null && result.size()>0){
					String flag = (String)result.get(0).get("flag");
					if("sellToUid".equals(flag)){//卖给TA
						String msg1 = (String)result.get(0).get("msg");
						// Reloads from page 1 so the sold bid's new state is shown alongside the
						// chat.
						visitInternet();
						ChatLauncher.launchChat(PostPriceListActivity.this, target, uid, result.get(0),
								"ZiWan");
						Toast.makeText(getApplicationContext(),msg1, Toast.LENGTH_SHORT).show();
					}else if("postPriceList".equals(flag)){	//出价列表
						analysisResult();
					}
				}
				break;
			case 2:
				break;
			}
		}
	};
	/**
	 * 初始化Android中的方法
	 */
	
	@Override
	protected void onResume() {
		// Set before the super call so the name is already in place when the base class's onResume
		// runs.
		mFragementPageName = "出价列表";
		super.onResume();
	}
	@Override
	protected void onPause() {
		mFragementPageName = "出价列表";
		super.onPause();
	}
	
	
	/**
	 * 初始化View
	 */
	protected void initView() {
		setContentView(R.layout.activity_post_price_list);
		ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.staggered_ptr_frame);
		mListView = (ListView) findViewById(R.id.lv_listview);
		footerview = View.inflate(PostPriceListActivity.this,R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		// The footer is added once here and afterwards only toggled by visibility; it stays hidden
		// until a load-more starts.
		mListView.addFooterView(footerview);
		ll_footer.setVisibility(View.GONE);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
	}
	/**
	 * 初始化数据
	 */
	protected void initData() {
		postPriceList = UserStatusManager.apiUrl + "&mod=selfPlay&act=priceList&auth="+mAuth;
		gid = getIntent().getStringExtra("gid");
		String priceNum = getIntent().getStringExtra("priceNum");
		// priceNum is only displayed as the header count; it is not derived from the loaded rows.
		zm_tv_header.setText(priceNum + "人出价");
		initPtrLayout();
		initListView();
		// The pull layout and scroll listener are wired before the first request so its reply can
		// be shown.
		visitInternet();
	}
	/**
	 * 初始化监听
	 */
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		
	}

	private void initListView() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 飞速滚动
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 停止滚动
					// Loads more only when scrolling stops with the last row (the footer counts)
					// in view and the rows average at least 10 per requested page, using integer
					// division. E.g. page 1 with 10 rows gives 10/1=10, so page 2 is loaded. If
					// page 2 brings 5 rows, 15/2=7 and loading stops. If it brings 10, 20/2=10 and
					// page 3 is tried, and an empty page 3 leaves 20/3=6.
					if (view.getLastVisiblePosition() == (view.getCount() - 1) && tempList.size()/page>=10) {
						ll_footer.setVisibility(View.VISIBLE);
						pullUpToLoadMore();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 滑动
					break;
				default:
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
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is offered only when the list cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull-to-refresh discards the loaded rows and starts again at page 1.
				visitInternet();
			}
		});
	}
	
	/**
	 * 上拉加载数据
	 */
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(this)) {
			// page is raised before the reply arrives, so the scroll check above already divides
			// by the new page number.
			page++;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("gid", gid);
			map.put("page", page);
			mSimpleTask = new SimpleTask(this, map, mHandler,postPriceList) {
				@Override
				protected Object parseResponse(JSONObject jsonObject) {
					return ResponseParser.getInstance().parsePostPriceList(jsonObject);
				}
			};
			// No dialog for load-more; the footer serves as the progress indicator.
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	/**
	 * 解析数据
	 */
	private void analysisResult(){
			// Appends rather than replaces, so pages accumulate until visitInternet clears the
			// list.
			tempList.addAll(result);
		// The adapter is created on the first non-empty page and bound to tempList itself, so
		// later pages only need a notify.
		if(mAdapter == null){
			mAdapter = new PostPriceListAdapter(tempList);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 访问网络
	 */
	private void visitInternet() {
		if (World.isNetWorkConnect(this)) {
			// Clears and notifies before the request so old rows disappear while the first page
			// loads.
			tempList.clear();
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			page = 1;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("gid", gid);
			map.put("page", page);
			mSimpleTask = new SimpleTask(this, map, mHandler,postPriceList) {
				@Override
				protected Object parseResponse(JSONObject jsonObject) {
					return ResponseParser.getInstance().parsePostPriceList(jsonObject);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			// Stops the pull animation here because no reply will reach the handler to do it.
			ptrLayout.refreshComplete();
			return;
		}
	}
	/**
	 * Renders each bid row from tempList's maps, reading the avatar, uname, postTip, price,
	 * isSell, isBuy, maxPrice, uid and pid keys.
	 */
	public class PostPriceListAdapter extends BaseAdapter{
		private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		public PostPriceListAdapter(List<HashMap<String, Object>> list){
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view and holder are made only when none is passed in;
			// otherwise the holder stored in the tag is reused.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(PostPriceListActivity.this, R.layout.item_postprice_list, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.topPrice = (ImageView) convertView.findViewById(R.id.iv_top_price);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.uselessTime = (TextView) convertView.findViewById(R.id.tv_useless_time);
				holder.price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.sell = (TextView) convertView.findViewById(R.id.tv_sell);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150+ (String)list.get(position).get("avatar"), holder.avatar);
			holder.name.setText((String)list.get(position).get("uname"));
			holder.uselessTime.setText((String)list.get(position).get("postTip"));
			holder.price.setText((String)list.get(position).get("price"));
			boolean isSell = (Boolean) list.get(position).get("isSell");
			String isBuy = (String)list.get(position).get("isBuy");
			
			// The button has three states. It is a live "sell to them" button when isSell is true.
			// It is a disabled "sold to them" label when isSell is false and isBuy is "1".
			// Otherwise no button is shown.
			if(isSell){
				holder.sell.setVisibility(View.VISIBLE);
				holder.sell.setText("卖给TA");
				holder.sell.setEnabled(true);
			}else{
				holder.sell.setVisibility(View.GONE);
			
				if("1".equals(isBuy)){
					holder.sell.setText("已卖给TA");
					holder.sell.setVisibility(View.VISIBLE);
				}
				holder.sell.setEnabled(false);
			}
			// The listener is attached to every row, but a disabled button does not fire clicks,
			// so only sellable rows reach the dialog.
			holder.sell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AbstractDialogFactory() {
						@Override
						protected void onCancel() {
						}
						@Override
						protected void onConfirm() {
							// Records buyer and seller before the request so the handler can open
							// the chat when the sale reply returns.
							uid = World.sharedPreferences.getString("uid", "");
							target = (String) list.get(position).get("uid");
							String pid = (String) list.get(position).get("pid");
							sellSelfPlay(pid);
						}
					}.createTypeSetDialog(PostPriceListActivity.this, "提示", "确定出售吗？");
				}
			});
			String maxPrice = (String) list.get(position).get("maxPrice");
			// maxPrice "1" marks the top bid with a badge and "0" hides it.
			if("0".equals(maxPrice)){
				holder.topPrice.setVisibility(View.GONE);
			}else if("1".equals(maxPrice)){
				holder.topPrice.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		class ViewHolder{
			ImageView avatar;
			ImageView topPrice;
			TextView name;
			TextView uselessTime;
			TextView price;
			TextView sell;
		}
	}
	
	/**
	 * 卖自玩
	 * @param pid
	 */
	private void sellSelfPlay(String pid){
		final String sellUrl = UserStatusManager.apiUrl + "&mod=selfPlay&act=sellToUid&auth=" + mAuth;
		if (World.isNetWorkConnect(this)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("gid", gid);
			map.put("pid", pid);

			mSimpleTask = new SimpleTask(this, map, mHandler, sellUrl) {
				@Override
				protected Object parseResponse(JSONObject jsonObject) {
					return ResponseParser.getInstance().parseSellToUid(jsonObject);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		
		default:
			break;
		}
		
	}
	
}
