/*
 * Shows the evaluations left for one seller, whose uid and evaluation count arrive as intent
 * extras, as a paged list with pull-to-refresh and loading of more rows when scrolled to the
 * bottom. visitInternet fetches page 1 and pullUpToLoadMore fetches the next page; both post to
 * the evaluateList API with mHandler as the receiver of the parsed rows. mHandler hands the rows
 * to analysisResult, which appends them to tempList, the list the adapter reads, so rows build up
 * until a page-1 response clears them. Each row can open an image pager for its attached pictures
 * or a goods detail screen chosen by the row's type.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.garviria.activity.ShopGoodsDetailActivity;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.ActivityHandler;
import com.garviria.api.ResponseParser;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ActionEntity;
import com.garviria.utils.PublicMethodUtil;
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
 * 评价列表
 */
public class EvaluateListActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header;
	private PtrClassicFrameLayout ptrLayout;
	private ListView mListView;
	private EvaluateListAdapter mAdapter;
	private View footerview;
	private LinearLayout ll_footer;
	/**
	 * Number of the last page requested; visitInternet resets it to 1, pullUpToLoadMore raises it
	 * before each request, and the load-more test divides by it.
	 */
	private int page = 1;
	private SimpleTask mSimpleTask;
	private String ListUrl;
	/**
	 * Rows of the most recent response only; replaced on every case-1 message.
	 */
	private List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
	/**
	 * Every row shown so far; the adapter keeps this same list object, so it is changed in place
	 * and never reassigned.
	 */
	private List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
	private Handler mHandler = new ActivityHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				result = (List<HashMap<String, Object>>) msg.obj;
				// The refresh header and loading footer are closed for every response, while a
				// null or empty page leaves tempList unchanged.
				ptrLayout.refreshComplete();
				ll_footer.setVisibility(View.GONE);
				if(result !=null&& result.size()>0){
					analysisResult();
				}
				break;
			}
			}
		}
	};

	private String sellerUid;

	/**
	 * 数据解析
	 */
	private void analysisResult() {
		// A page-1 response replaces the contents and later pages are appended, e.g. 10 rows
		// followed by a 7-row page 2 gives 17.
		if (page == 1) {// 第一页
			tempList.clear();
		}
		tempList.addAll(result);
		// The adapter is built once around tempList; later responses change that same list, so a
		// notify is enough to redraw.
		if (mAdapter == null) {// 首次绘制
			mAdapter = new EvaluateListAdapter(tempList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

	
	}

	@Override
	protected void onResume() {
		// Assigned before the super call so the value is already set when the base class's
		// onResume runs.
		mFragementPageName = "评价列表";
		super.onResume();
	}

	@Override
	protected void onPause() {
		mFragementPageName = "评价列表";
		super.onPause();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_post_price_list);
		ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.staggered_ptr_frame);
		mListView = (ListView) findViewById(R.id.lv_listview);
		footerview = View.inflate(this, R.layout.normal_footer, null);
		ll_footer = (LinearLayout) footerview.findViewById(R.id.ll_footer);
		// The footer is added before any adapter is set, which older ListView versions require; it
		// stays hidden except while a further page is loading.
		mListView.addFooterView(footerview);
		ll_footer.setVisibility(View.GONE);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
	}

	@Override
	protected void initData() {
		// The first page and later pages share this URL; only the page parameter differs between
		// requests.
		ListUrl = ActionEntity.apiUrl + "&mod=Auction&act=evaluateList";
		sellerUid=getIntent().getStringExtra("sellerUid");
		String evaluateNum = getIntent().getStringExtra("evaluateNum");
		zm_tv_header.setText(evaluateNum+"人评价");
		initPtrLayout();
		initListView();
		visitInternet();
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
	}

	/**
	 * 加载更多，滚动监听
	 */
	private void initListView() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Loads more only when scrolling has stopped with the last position visible;
					// getCount includes the footer, so that position is the footer row.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// Integer division checks whether each page so far came back full at 10
						// rows: 10 rows on page 1 gives 10 and requests page 2, 17 rows after page
						// 2 gives 8 and stops.
						if (tempList.size() / page >= 10) { // 显示加载更多
							ll_footer.setVisibility(View.VISIBLE);
							pullUpToLoadMore();
						}
					}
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
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts a refresh only when the list cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				visitInternet();
				// When offline visitInternet only shows a toast and sends nothing, so no response
				// would reach mHandler to close the header; it is closed here instead.
				if (!World.isNetWorkConnect(EvaluateListActivity.this)) {
					frame.refreshComplete();
				}
			}
		});
	}

	/**
	 * 上拉加载更多
	 */
	private void pullUpToLoadMore() {
		if (World.isNetWorkConnect(this)) {
			// Incremented before the map is built so the request carries the new page number.
			page++;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("auth", mAuth);
			map.put("sellerUid", sellerUid);
			map.put("page", page);
			mSimpleTask = new SimpleTask(this, map, mHandler, ListUrl) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance()
							.getOrderList(response);
				}

			};
			// Paging happens without a blocking dialog, unlike the first load in visitInternet.
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	private void visitInternet() {
		if (World.isNetWorkConnect(this)) {
			// Every refresh restarts at page 1, so its response clears tempList in analysisResult.
			page = 1;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("auth", mAuth);
			map.put("sellerUid", sellerUid);
			map.put("page", page);
			mSimpleTask = new SimpleTask(this, map, mHandler, ListUrl) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance()
							.getOrderList(response);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.jg_ll_back:
			finish();
			break;
		}
	}
	
	/**
	 * Binds the list it was given, which is tempList, so rows added there appear after
	 * notifyDataSetChanged.
	 */
	public class EvaluateListAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		public EvaluateListAdapter(List<HashMap<String, Object>> list) {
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
		public View getView(final int i, View convertView, ViewGroup parent) {
			EvaluateItemHolder holder = null;
			// A new row view is inflated only when none is recycled; its child views are looked up
			// once and kept in the holder tag.
			if (convertView == null) {
				holder = new EvaluateItemHolder();
				convertView = View.inflate(EvaluateListActivity.this, R.layout.item_evaluate_list, null);
				holder.avatar = (ImageView) convertView .findViewById(R.id.iv_avatar);
				holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_goodsimage);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.message = (TextView) convertView.findViewById(R.id.tv_message);
				holder.reply = (TextView) convertView.findViewById(R.id.tv_reply);
				holder.goodsMessage = (TextView) convertView.findViewById(R.id.tv_goods_message);
				holder.donetime = (TextView) convertView .findViewById(R.id.tv_donetime);
				holder.imageContainer = (LinearLayout) convertView.findViewById(R.id.ll_evaluate_image_container);
				holder.goodsDetail = (LinearLayout) convertView.findViewById(R.id.ll_go_goods_detail);
				convertView.setTag(holder);
			}else{
				holder = (EvaluateItemHolder) convertView.getTag();
			}

			// 头像
			holder.avatar.setImageDrawable(null);
			// Showing the placeholder first keeps a recycled row from displaying the previous
			// row's picture while the new one loads.
			holder.avatar.setImageDrawable(getResources().getDrawable(R.drawable.cang100));
			World.scrollimageloader.displayImage(ActionEntity.thumbUrl150+ list.get(i).get("avatar"), holder.avatar);
			
			//商品图片
			holder.goodsImage.setImageDrawable(null);
			holder.goodsImage.setImageDrawable(getResources().getDrawable(R.drawable.cang100));
			World.scrollimageloader.displayImage(ActionEntity.thumbUrl150+ list.get(i).get("cover"), holder.goodsImage);
			
			//名字
			holder.name.setText((String)list.get(i).get("username"));
			
			//时间
			holder.date.setText((String)list.get(i).get("dateline"));
			
			//评论
			holder.message.setText((String)list.get(i).get("message"));
			
			//回复
			holder.reply.setText((String)list.get(i).get("post"));
			
			//商品描述
			holder.goodsMessage.setText((String)list.get(i).get("goodsMessage"));
			
			//成交时间
			holder.donetime.setText((String)list.get(i).get("donetime"));
			
			//评分（星级）
			Float level=Float.parseFloat((String)list.get(i).get("level"));
			
			//评价图片
			holder.imageContainer.removeAllViews();
			
			// Attachment paths in order, shared by every thumbnail of this row so the pager can
			// browse all of them.
			final ArrayList<String> attachmentUrls=new ArrayList<String>();
			ArrayList<HashMap<String, String>> attachs=(ArrayList<HashMap<String, String>>)list.get(i).get("attachs");
			for(HashMap<String, String> map:attachs){
				attachmentUrls.add(map.get("attachment"));
			}
			if(attachs!=null && attachs.size()>0){
				for(int z=0;z<attachs.size();z++){
				 	View view = LayoutInflater.from(EvaluateListActivity.this).inflate(R.layout.item_imageview80, null);
					ImageView image = (ImageView) view.findViewById(R.id.iv_image);
					 World.scrollimageloader.displayImage(ActionEntity.thumbUrl300+attachs.get(z).get("attachment"), image);
					 holder.imageContainer.addView(view);
					 // A final copy of z lets each listener open the pager at its own image, e.g.
					 // tapping the second thumbnail passes index 1.
					 final int index=z;
					 image.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick(View v) {
							 PublicMethodUtil.getInstance().openImagePager(
									 EvaluateListActivity.this, index, attachmentUrls);
						  }
					 });
				}
			}
			
			//详情
			holder.goodsDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// type and gid are read when tapped, from position i; a type other than 1, 2
					// or 3 opens nothing.
					String type=(String)list.get(i).get("type");
					String gid=(String)list.get(i).get("gid");
					if("1".equals(type)){//一口价
						Intent intent = new Intent(EvaluateListActivity.this, ShopGoodsDetailActivity.class);
						intent.putExtra("gid", gid);
						startActivity(intent);
					}else if("2".equals(type)){//自营
						Intent intent = new Intent(EvaluateListActivity.this, SelfPlayGoodsDetailActivity.class);
						intent.putExtra("gid", gid);
						startActivity(intent);
					}else if("3".equals(type)){//拍卖
						Intent intent = new Intent(EvaluateListActivity.this, AuctionGoodsDetailActivity.class);
						intent.putExtra("gid", gid);
						startActivity(intent);
					}
				}
			});
			
			return convertView;
		}
		
		
		
		/**
		 * Caches the child views of one row so recycled rows skip findViewById.
		 */
		class EvaluateItemHolder {
			ImageView avatar;// 头像
			ImageView goodsImage;// 商品图片
			TextView name;// 用户名
			TextView date;// 时间
			TextView message;// 留言
			TextView reply;// 回复
			TextView goodsMessage;//商品描述
			TextView donetime; //成交时间
			LinearLayout imageContainer;//图片容器
			LinearLayout goodsDetail;//商品详情
		}

	}
}
