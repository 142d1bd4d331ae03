/*
 * Shows one level of the goods category tree and leads the user to a publish or edit screen for
 * the chosen leaf. The top level is opened with shopType selfPlay, goods or auction and requests
 * categories without a filter; a deeper level gets the parent's name as shopType and its catid,
 * which is sent as a filter. Picking an item with children opens another instance of this screen
 * one level down, carrying where_page along. Picking a leaf opens the screen named by where_page,
 * except that in auction contexts a category flagged isskip 1 asks for a deposit first.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.market.EditAuctionActivity;
import com.garviria.activity.market.EditGoodsActivity;
import com.garviria.activity.market.EditSelfPlayActivity;
import com.garviria.activity.market.HonestBailActivity;
import com.garviria.activity.market.PublishAuctionActivity;
import com.garviria.activity.market.PublishGoodsActivity;
import com.garviria.activity.market.PublishSelfPlayActivity;
import com.garviria.adapter.ShopTypeAdapter;
import com.garviria.api.ResponseParser2;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.GoodsListModle;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品分类设置
 */
public class ShopGoodsTypeActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	private LinearLayout back;
	private TextView zm_tv_header;
	private RelativeLayout rl_head;
	private ListView listview;
	private ShopTypeAdapter adapter;
	/**
	 * Parent category id from the extras; sent only on levels below the top.
	 */
	private String catid = "";
	private List<GoodsListModle> mList = new ArrayList<GoodsListModle>();
	private SimpleTask mSimpleTask;
	private String path = "";
	/**
	 * Either one of the three top-level kinds or, on deeper levels, the parent category name,
	 * which then becomes the header text.
	 */
	private String shopType = "";
	/**
	 * Names the screen that started the chain; passed unchanged to each deeper level and used by
	 * skipActivity to pick the target screen.
	 */
	private String where_page = "";
	/**
	 * 接收异步加载数据的消息
	 */
	private Handler handler = new UserInfoHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// mList takes the reply even when it is empty, but the adapter is only built and
				// set for a non-empty list, so an empty reply leaves the list as it was.
				mList = (List<GoodsListModle>) msg.obj;
				if(mList != null && mList.size() > 0){
					adapter = new ShopTypeAdapter(ShopGoodsTypeActivity.this, mList ,path);
					listview.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	protected void initView() {
		setContentView(R.layout.type_set);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		listview = (ListView) findViewById(R.id.type_set_listview);
		back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
	}

	@Override
	protected void initData() {
		shopType = this.getIntent().getStringExtra("shopType");
		catid = this.getIntent().getStringExtra("catid");
		where_page = this.getIntent().getStringExtra("where_page");
		path = UserStatusManager.apiUrl + "&mod=Goods&act=category&auth="+mAuth;
		if ("selfPlay".equals(shopType)) {
			zm_tv_header.setText("商品分类");
		}else if ("goods".equals(shopType)) {
			zm_tv_header.setText("商品分类");
		}
		else if ("auction".equals(shopType)) {
			zm_tv_header.setText("拍卖分类");
		}else {
			zm_tv_header.setText(shopType);
		}
		if(World.isNetWorkConnect(this)){
		// The null check limits each instance to one category request.
		if (mSimpleTask == null) {
			HashMap<String, String> params = new HashMap<String, String>();
			// Only the three top-level kinds go without catid; any other shopType is treated as a
			// sub-level.
			if (!"selfPlay".equals(shopType) && !"goods".equals(shopType) && !"auction".equals(shopType)) {
				params.put("catid", catid);
			}
			mSimpleTask = new SimpleTask(this, params, handler, path) {
				
				@Override
				protected Object parseResponse(JSONObject jsonObject) {
					Object object = ResponseParser2.getInstance().parseCategories(jsonObject);
					return object;
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
			}
		}else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		rl_head.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// The page name is the current header text plus a fixed suffix, set before super runs.
		String headString= zm_tv_header.getText().toString().trim();
		if(headString!=null){
			mFragementPageName = headString+"页面";
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		String headString= zm_tv_header.getText().toString().trim();
		if(headString!=null){
			mFragementPageName = headString+"页面";
		}
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:// 返回
			finish();
			break;
		case R.id.rl_head:
			// Tapping the header scrolls the list back to its first row, and only when it has
			// rows.
			if (listview.getCount() > 0) {
				listview.smoothScrollToPositionFromTop(0, 0, 10);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from whatever adapter the list holds; this local catid shadows the field.
		GoodsListModle item = (GoodsListModle) parent.getAdapter().getItem(position);
		if(item!=null){
			String catid = item.getCatid();
			String catname = item.getCatname();
			String isskip = item.getIsskip();
			String children = item.getChildren();
			// children 1 means another level follows and 0 means a leaf; any other value does
			// nothing.
			if("1".equals(children)){
				Intent intent = new Intent(ShopGoodsTypeActivity.this, ShopGoodsTypeActivity.class);
				intent.putExtra("shopType", catname);
				intent.putExtra("catid", catid);
				intent.putExtra("where_page", where_page);
				startActivity(intent);
			}else if("0".equals(children)){
				if("PublishAuction".equals(where_page) || "EditAuction".equals(where_page)){
				// From PublishAuction or EditAuction, a leaf with isskip 1 shows a confirm dialog
				// whose confirm opens HonestBailActivity instead of the target screen; isskip 0
				// goes straight to skipActivity.
				if("1".equals(isskip)){
					AbstractDialogFactory af = new AbstractDialogFactory() {
						
						@Override
						protected void onConfirm() {
							Intent intent = new Intent(ShopGoodsTypeActivity.this, HonestBailActivity.class);
							startActivity(intent);
						}
						
						@Override
						protected void onCancel() {
						}
					};
					af.createConfirmDialog(this, "温馨提示", "该分类需要缴纳保障金才可发布哦~", "去缴纳", "取消");
				}else{
					skipActivity(catid ,catname);
				}
				}else{
					skipActivity(catid ,catname);
				}
			}
		}
	}
	/**
	 * Maps where_page to one of six publish or edit screens and hands over the chosen catid and
	 * catname; where_page must be one of those six names for an intent to exist.
	 */
	private void skipActivity(String catid ,String catname){
		Intent intent = null;
		if ("PublishSelfPlay".equals(where_page)) {
			intent = new Intent(ShopGoodsTypeActivity.this, PublishSelfPlayActivity.class);
		}/**发布商品 */
		else if ("PublishGoods".equals(where_page)) {
			intent = new Intent(ShopGoodsTypeActivity.this, PublishGoodsActivity.class);
		} /**发布拍卖 */
		else if ("PublishAuction".equals(where_page)) {
			intent = new Intent(ShopGoodsTypeActivity.this, PublishAuctionActivity.class);
		}
		/**编辑自摆*/
		else if ("EditSelfPlay".equals(where_page)) {
			intent = new Intent(ShopGoodsTypeActivity.this, EditSelfPlayActivity.class);
		} else if ("EditGoods".equals(where_page)) {
			intent = new Intent(ShopGoodsTypeActivity.this,EditGoodsActivity.class);
		} else if ("EditAuction".equals(where_page)) {
			intent = new Intent(ShopGoodsTypeActivity.this,EditAuctionActivity.class);
		}
		intent.putExtra("catid", catid);
		intent.putExtra("catname", catname);
		startActivity(intent);
	}
}
