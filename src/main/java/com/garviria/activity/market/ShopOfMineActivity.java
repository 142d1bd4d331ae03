/*
 * Shows the seller's own shop dashboard. Each resume re-reads the cached `haveSellerInfo`
 * preference and requests the shop summary through a `SimpleTask`. `mHandler` receives the parsed
 * map, stores it in `map`, and `setHandlerData` fills the counters, badges, name and avatar from
 * it. The `isShop` preference decides whether six entries route to `onClick` or to a shop-closed
 * hint, and whether the publish buttons are enabled. `onClick` either opens a management screen or
 * shows a dialog, depending on `isShop` and on whether seller details are filled in.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.handler.UserInfoHandler;
import com.garviria.framework.BaseActivity;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;

import org.json.JSONObject;

// 我的小店
public class ShopOfMineActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout jg_ll_back;

	private TextView zm_tv_header;
	private CircleImageView circle_iv_avatar;
	private TextView tv_shop_name;
	private TextView tv_yajin;
	private LinearLayout ll_carriage_set;
	private LinearLayout ll_shop_info;
	private TextView tv_goods_count;
	private TextView tv_order_count;
	private TextView tv_service_count;
	private LinearLayout ll_auction;
	private TextView tv_auction_off_duty;
	private LinearLayout ll_order_manager;
	private Button bt_publish_goods;
	private LinearLayout ll_goods_manager;
	private LinearLayout ll_shop_comfirm;
	private LinearLayout ll_refund_manager;
	private Button bt_publish_auction;
	private LinearLayout ll_shop_coupon;
	private TextView tv_order_count_red;
	private TextView tv_service_count_red;
	private TextView tv_yesterday_visit;
	private TextView tv_total_visit;
	private TextView tv_total_collect;
	private TextView tv_total_zhi;
	private TextView tv_coupon_num;

	/**
	 * Created on the first online request and reused afterwards; whether it is null decides which
	 * branch `visitInternet` takes.
	 */
	private SimpleTask mSimpleTask;
	/**
	 * Last parsed shop summary. It is empty until the first successful response, so extras that
	 * `onClick` copies from it before then are null.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();
	/**
	 * Assigned in `initView` and passed by `onResume`, so `initView` must have run before the
	 * first resume.
	 */
	private String getUrlPath;
	/**
	 * Shared dialog whose confirm and cancel do nothing; it only shows the shop-closed notice.
	 */
	private AbstractDialogFactory mHintDialog;
	private String haveSellerInfo = "";//是否有卖家信息;1有、0没有
	/**
	 * Re-reads `haveSellerInfo` and requests fresh data on every resume, so values changed while
	 * another screen was in front show up here.
	 */
	@Override
	protected void onResume() {
		mFragementPageName = "我的小店";
		super.onResume();
		haveSellerInfo = World.sharedPreferences.getString("haveSellerInfo","");
		// 请求我的小店的数据
        visitInternet(getUrlPath);
    }

	@Override
	protected void onPause() {
		mFragementPageName = "我的小店";
		super.onPause();
	}

	/**
	 * Runs only from `mHandler` after a successful response. It expects every key it reads to be
	 * present, since `toString` is called directly on each value.
	 */
	private void setHandlerData() {
		// A missing preference defaults to "0", which counts as an open shop here. Only "-1"
		// switches to the closed-shop listeners and disables both publish buttons.
		String isShop = World.sharedPreferences.getString("isShop","0");
		initCloseShopListener(isShop);
		if ("-1".equals(isShop)) {
			bt_publish_goods.setEnabled(false);
			bt_publish_auction.setEnabled(false);
		} else {
			bt_publish_goods.setEnabled(true);
			bt_publish_auction.setEnabled(true);
		}
		//更新未处理的服务单数量以及未发货的订单数量
		String serviceNums = map.get("serviceNums").toString();
		String orderNums = map.get("orderNums").toString();
		if("0".equals(serviceNums)){
			tv_service_count_red.setVisibility(View.INVISIBLE);
		}else{
			tv_service_count_red.setVisibility(View.VISIBLE);
			tv_service_count_red.setText(serviceNums);
		}
		if("0".equals(orderNums)){
			tv_order_count_red.setVisibility(View.INVISIBLE);
		}else{
			tv_order_count_red.setVisibility(View.VISIBLE);
			tv_order_count_red.setText(orderNums);
		}

		// Stored in the static `UserStatusManager.shopCarriage` so other code can read it. The
		// cast needs the parser to put a String, or null, under this key.
		UserStatusManager.shopCarriage = (String) map.get("pricecarriage");
		tv_shop_name.setText(map.get("title").toString());
		tv_total_visit.setText(map.get("views").toString());
		tv_yesterday_visit.setText(map.get("yesterdayViews").toString());
		tv_total_collect.setText(map.get("collects").toString());
		tv_total_zhi.setText(map.get("favouriteNum").toString());
		String logo = map.get("logo").toString();
		// The avatar URL is the 150 thumbnail prefix with the logo path appended, so `logo` is
		// expected to be a relative path.
		World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + logo, circle_iv_avatar);
		String goodsNum = map.get("goodsNum").toString();
		// Counts are wrapped in fixed labels; for example, `goodsNum` "5" becomes "商品数5个".
		tv_goods_count.setText("商品数"+goodsNum+"个");
		String orderNum = map.get("orderNum").toString();
		tv_order_count.setText("待发货"+orderNum+"单");
		String serviceNum = map.get("serviceNum").toString();
		tv_service_count.setText("待处理"+serviceNum+"单");
		// `auctionNum` and `coupons` are cast rather than converted, so they must arrive as
		// Strings; a null value prints as "null" inside the label.
		String auctionNum = (String) map.get("auctionNum");
		tv_auction_off_duty.setText("拍卖数"+auctionNum+"个");
		String coupons = (String) map.get("coupons");
		tv_coupon_num.setText("可领用"+coupons+"个");

	}

	// 加载界面控件
	@Override
	protected void initView() {
		getUrlPath = UserStatusManager.apiUrl+"&mod=Shop&act=shopManage&isShop=1";  //我的小店地址
		// The layout must be set before the `findViewById` calls below, which look views up in it.
		setContentView(R.layout.activity_shop_of_mine);
        ll_shop_info = (LinearLayout) findViewById(R.id.ll_shop_info);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);

		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_yajin = (TextView)findViewById(R.id.tv_yajin);
		tv_goods_count = (TextView)findViewById(R.id.tv_goods_count);
		tv_order_count = (TextView)findViewById(R.id.tv_order_count);
		tv_service_count = (TextView)findViewById(R.id.tv_service_count);
		circle_iv_avatar = (CircleImageView) findViewById(R.id.circle_iv_avatar);

		tv_yesterday_visit = (TextView)findViewById(R.id.tv_yesterday_visit);
		tv_total_visit = (TextView)findViewById(R.id.tv_total_visit);
		tv_total_collect = (TextView)findViewById(R.id.tv_total_collect);
		tv_total_zhi = (TextView)findViewById(R.id.tv_total_zhi);

		ll_order_manager = (LinearLayout)findViewById(R.id.ll_order_manager);
		bt_publish_goods = (Button) findViewById(R.id.bt_publish_goods);
		ll_goods_manager = (LinearLayout) findViewById(R.id.ll_goods_manager);
		ll_shop_comfirm = (LinearLayout)findViewById(R.id.ll_shop_comfirm);
		ll_refund_manager = (LinearLayout)findViewById(R.id.ll_refund_manager);
		ll_carriage_set = (LinearLayout)findViewById(R.id.ll_carriage_set);

		bt_publish_auction = (Button)findViewById(R.id.bt_publish_auction);
		ll_auction = (LinearLayout)findViewById(R.id.ll_auction);
		ll_shop_coupon = (LinearLayout)findViewById(R.id.ll_shop_coupon);
		tv_auction_off_duty = (TextView) findViewById(R.id.tv_auction_off_duty);

		tv_order_count_red = (TextView)findViewById(R.id.tv_order_count_red);
		tv_service_count_red = (TextView)findViewById(R.id.tv_service_count_red);
        tv_coupon_num = (TextView) findViewById(R.id.tv_coupon_num);
	}

	// 加载数据
	@Override
	protected void initData() {
		zm_tv_header.setText("我的小店");
		// Read here and again on every resume. The publish-goods and goods-manager clicks use this cached value,
		// while the auction clicks read preferences again on every tap.
		haveSellerInfo = World.sharedPreferences.getString("haveSellerInfo","");
		// Confirm and cancel are left empty because this dialog only informs the user.
		mHintDialog = new AbstractDialogFactory() {

			@Override
			protected void onConfirm() {

			}

			@Override
			protected void onCancel() {

			}
		};
	}

	// 加载监听
	@Override
	protected void initListener() {
		// Registers this activity for every entry. `initCloseShopListener` may later replace six
		// of these listeners once the shop status is known.
		jg_ll_back.setOnClickListener(this);
		ll_order_manager.setOnClickListener(this);
		ll_shop_comfirm.setOnClickListener(this);
		ll_refund_manager.setOnClickListener(this);
		ll_shop_coupon.setOnClickListener(this);

		bt_publish_goods.setOnClickListener(this);
		bt_publish_auction.setOnClickListener(this);
		ll_goods_manager.setOnClickListener(this);
		ll_auction.setOnClickListener(this);
		ll_carriage_set.setOnClickListener(this);
		ll_shop_info.setOnClickListener(this);
	}
	//店铺被关闭后 点击只给出提示
	private void initCloseShopListener(String shopStatus){
		// Called on every response, so a shop that becomes closed or reopens between resumes swaps
		// listeners each time. The back button, order, refund, confirm and coupon entries are
		// never replaced; the coupon entry handles "-1" itself inside `onClick`.
		if ("-1".equals(shopStatus)) {//被关闭
			bt_publish_goods.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHintDialog.createUpdateDialog(ShopOfMineActivity.this,"温馨提示","您的店铺违规已被关闭");
				}
			});
			bt_publish_auction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHintDialog.createUpdateDialog(ShopOfMineActivity.this,"温馨提示","您的店铺违规已被关闭");
				}
			});
			ll_goods_manager.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHintDialog.createUpdateDialog(ShopOfMineActivity.this,"温馨提示","您的店铺违规已被关闭");
				}
			});
			ll_auction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHintDialog.createUpdateDialog(ShopOfMineActivity.this,"温馨提示","您的店铺违规已被关闭");
				}
			});
			ll_carriage_set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHintDialog.createUpdateDialog(ShopOfMineActivity.this,"温馨提示","您的店铺违规已被关闭");
				}
			});
			ll_shop_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHintDialog.createUpdateDialog(ShopOfMineActivity.this,"温馨提示","您的店铺违规已被关闭");
				}
			});
		}else{
			// Restores the activity as listener in case an earlier response had installed the
			// closed-shop hints.
			bt_publish_goods.setOnClickListener(this);
			bt_publish_auction.setOnClickListener(this);
			ll_goods_manager.setOnClickListener(this);
			ll_auction.setOnClickListener(this);
			ll_carriage_set.setOnClickListener(this);
			ll_shop_info.setOnClickListener(this);
		}
	}

	// 网络数据请求
	private void visitInternet(String getUrlPath) {
		// 首先判断网络是否连接
		if (World.isNetWorkConnect(this)) {
			// First request: the task is built with the `auth` parameter and the URL argument and
			// shows its own dialog. The URL argument is only used here.
			if (null == mSimpleTask) {
				HashMap params = new HashMap();
				params.put("auth", mAuth);
				mSimpleTask = new SimpleTask(this, params, mHandler,getUrlPath) {
					@Override
					protected Object parseResponse(JSONObject jo) {
						return ResponseParser.getInstance().parseShopManage(jo);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				// Later requests reuse the existing task. The loading dialog is shown explicitly,
				// parameters are rebuilt, and `setShowDialog` is turned off before sending.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("auth", mAuth);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(params);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			// Offline, no request is made and `map` keeps whatever it held before.
			Toast.makeText(ShopOfMineActivity.this, "网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
		}
	}

	// 接收网络数据的Handler
	private Handler mHandler = new UserInfoHandler(ShopOfMineActivity.this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// `what` 1 carries the map built by `parseShopManage`; other codes cause no extra
				// work here after the base handler has run.
				case 1:
					// The unchecked cast replaces the whole map, so values from the previous
					// response are not merged.
					map = (HashMap<String, Object>) msg.obj;
					setHandlerData();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Screens that depend on shop data take their extras from the latest `map`, while
		// permission checks read preferences at the moment of the tap.
		switch (v.getId()) {
		   case R.id.jg_ll_back:
			   finish();
			   break;
		   case R.id.ll_order_manager:
			   intent = new Intent(this,SellerGoodsManagerActivity.class);
			   startActivity(intent);
			   break;
			case R.id.ll_refund_manager:
				intent = new Intent(this,SellerRefundActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_shop_info:
				intent = new Intent(this,ShopInfoActivity.class);
				// Before the first response these four extras are null, because `map` starts
				// empty.
				intent.putExtra("flag", "haveShop");
				intent.putExtra("avatar",(String) map.get("logo"));
				intent.putExtra("shopname",(String) map.get("title"));
				intent.putExtra("username",(String) map.get("username"));
				intent.putExtra("phonenumber",(String) map.get("mobile"));
				startActivity(intent);
				break;
			case R.id.bt_publish_goods://发商品
				// Only "1" opens the editor and "0" shows the fill-in-details dialog. Any other
				// value, such as the empty default when the preference is missing, does nothing.
				if("1".equals(haveSellerInfo)){
					intent = new Intent(this,PublishSelfPlayActivity.class);
					intent.putExtra("carriage",(String)map.get("pricecarriage"));
					startActivity(intent);
				}else if("0".equals(haveSellerInfo)){
					new AbstractDialogFactory() {
						@Override
						protected void onConfirm() {
							Intent intent = new Intent(ShopOfMineActivity.this, ShopInfoActivity.class);
							startActivity(intent);
						}
						@Override
						protected void onCancel() {
						}
					}.createUpdateDialog(this,"温馨提示","您需要在[我的>我的小店>店铺信息]里面填写姓名、手机号、地址才可以发商品哦");
				}
				break;
			case R.id.bt_publish_auction://发拍卖
				// Maps the stored status to a local case: "0" gives 2, "1" gives 0, "2" gives 1,
				// and "-2" gives 3. A missing preference falls back to "0", so it is treated as
				// not yet verified.
				String isShop1 = World.sharedPreferences.getString("isShop","0");
				int num1 = -1;
				switch (isShop1) {
					case "0"://无权限
						num1 = 2;
						break;
					case "1"://已认证
						num1 = 0;
						break;
					case "2":
						num1 = 1;
						break;
					case "-2":
						num1 = 3;
						break;
				}
				// Any other status, including "-1", leaves `num1` at -1; no case matches, so the
				// tap has no effect.
				switch (num1) {
					case 0://已认证
						// Read fresh from preferences rather than from the cached field, so this
						// branch sees the current stored value at tap time.
						String sellerInfo = World.sharedPreferences.getString("haveSellerInfo", "");
						if("1".equals(sellerInfo)){
							intent = new Intent(this,PublishAuctionActivity.class);
							startActivity(intent);
						}else if("0".equals(sellerInfo)){
							new AbstractDialogFactory() {
								@Override
								protected void onConfirm() {
									Intent intent = new Intent(ShopOfMineActivity.this, ShopInfoActivity.class);
									startActivity(intent);
								}
								@Override
								protected void onCancel() {
								}
							}.createUpdateDialog(this,"温馨提示","您需要在[我的>我的小店>店铺信息]里面填写姓名、手机号、地址才可以发拍卖哦");
					}
						break;
					case 1://审核中
						new AbstractDialogFactory() {
							@Override
							protected void onConfirm() {
							}
							@Override
							protected void onCancel() {
							}
						}.createUpdateDialog(this,"温馨提示","您的实名认证正在审核中哦~");
						break;
					case 2://无权限
						new AbstractDialogFactory() {
							@Override
							protected void onConfirm() {
								Intent intent = new Intent(getApplicationContext(),RealNameConfirmPhoneActivity.class);
								startActivity(intent);
							}
							@Override
							protected void onCancel() {
							}
						}.createConfirmDialog(this,"温馨提示","需要先进行实名认证后才能发拍卖哦~","去认证","再看看");
						break;
					case 3://审核未通过
						new AbstractDialogFactory() {
							@Override
							protected void onConfirm() {
								Intent intent = new Intent(getApplicationContext(),RealNameConfirmPhoneActivity.class);
								startActivity(intent);
							}
							@Override
							protected void onCancel() {
							}
						}.createConfirmDialog(this,"实名认证审核未通过","需要重新认证才能发布拍卖哦~","去认证","再看看");
						break;
				}
				break;
			case R.id.ll_goods_manager://管理商品（自玩）
				// Gated by the cached field, like publishing goods. A value other than "1" or "0"
				// does nothing.
				if("1".equals(haveSellerInfo)){
					intent = new Intent(this,SelfPlayManagerActivity.class);
					startActivity(intent);
				}else if ("0".equals(haveSellerInfo)){
					new AbstractDialogFactory() {
						@Override
						protected void onConfirm() {
							Intent intent = new Intent(ShopOfMineActivity.this, ShopInfoActivity.class);
							startActivity(intent);
						}
						@Override
						protected void onCancel() {
						}
					}.createUpdateDialog(this,"温馨提示","您需要在[我的>我的小店>店铺信息]里面填写姓名、手机号、地址才可以管理商品哦");
				}
				break;
			case R.id.ll_auction:
				// Uses the same status mapping and outcomes as publishing an auction, but a
				// verified seller with details filled in opens the auction manager instead.
				String isShop = World.sharedPreferences.getString("isShop","0");
				int num = -1;
				switch (isShop) {
					case "0"://无权限
						num = 2;
						break;
					case "1"://已认证
						num = 0;
						break;
					case "2":
						num = 1;
						break;
					case "-2":
						num = 3;
						break;
				}
				switch (num) {
					case 0:
						String sellerInfo = World.sharedPreferences.getString("haveSellerInfo", "");
						if("1".equals(sellerInfo)){
							intent = new Intent(this,AuctionManagerActivity.class);
							startActivity(intent);
						}else if("0".equals(sellerInfo)){
							new AbstractDialogFactory() {
								@Override
								protected void onConfirm() {
									Intent intent = new Intent(ShopOfMineActivity.this, ShopInfoActivity.class);
									startActivity(intent);
								}

								@Override
								protected void onCancel() {
								}
							}.createUpdateDialog(this,"温馨提示","您需要在[我的>我的小店>店铺信息]里面填写姓名、手机号、地址才可以发拍卖哦");
						}
						break;
					case 1:
						new AbstractDialogFactory() {
							@Override
							protected void onConfirm() {
							}
							@Override
							protected void onCancel() {
							}
						}.createUpdateDialog(this,"温馨提示","您的实名认证正在审核中哦~");
						break;
					case 2:
						new AbstractDialogFactory() {
							@Override
							protected void onConfirm() {
								Intent intent = new Intent(getApplicationContext(),RealNameConfirmPhoneActivity.class);
								startActivity(intent);
							}
							@Override
							protected void onCancel() {
							}
						}.createConfirmDialog(this,"温馨提示","需要先进行实名认证后才能发拍卖哦~","去认证","再看看");
						break;
					case 3:
						new AbstractDialogFactory() {
							@Override
							protected void onConfirm() {
								Intent intent = new Intent(getApplicationContext(),RealNameConfirmPhoneActivity.class);
								startActivity(intent);
							}
							@Override
							protected void onCancel() {
							}
						}.createConfirmDialog(this,"实名认证审核未通过","需要重新认证才能发布拍卖哦~","去认证","再看看");
						break;
				}
				break;
			case R.id.ll_shop_comfirm:
				intent = new Intent(this,ShopComfirmActivity.class);
				// Passes the raw preference string, which is "0" when nothing is stored.
				intent.putExtra("isShop",World.sharedPreferences.getString("isShop","0"));
				startActivity(intent);
				break;
			case R.id.ll_carriage_set:
				intent = new Intent(this,CarriageSetActivity.class);
				// Null if the summary has not arrived yet, since it comes from `map`.
				intent.putExtra("carriage",(String)map.get("pricecarriage"));
				startActivity(intent);
				break;
			case R.id.ll_shop_coupon:
				// Same mapping as the auction entries, plus "-1" mapped to 4. This entry keeps its
				// normal listener while the shop is closed, so it shows the closed notice itself.
				String isShop2 = World.sharedPreferences.getString("isShop","0");
				int num2 = -1;
				switch (isShop2) {
					case "0":
						num2 = 2;
						break;
					case "1":
						num2 = 0;
						break;
					case "2":
						num2 = 1;
						break;
					case "-1":
						num2=4;
						break;
					case "-2":
						num2 = 3;
						break;
				}
				switch (num2) {
					case 0://已认证
						intent = new Intent(this,ShopCouponManagerActivity.class);
						startActivity(intent);
						break;
					case 1:
						new AbstractDialogFactory() {
							@Override
							protected void onConfirm() {
							}
							@Override
							protected void onCancel() {
							}
						}.createUpdateDialog(this,"温馨提示","您的实名认证正在审核中哦~");
						break;
					case 2:
						new AbstractDialogFactory() {
							@Override
							protected void onConfirm() {
								Intent intent = new Intent(getApplicationContext(),RealNameConfirmPhoneActivity.class);
								startActivity(intent);
							}
							@Override
							protected void onCancel() {
							}
						}.createConfirmDialog(this,"温馨提示","需要先实名认证后才能添加优惠券哦~","去认证","再看看");
						break;
					case 3:
						new AbstractDialogFactory() {
							@Override
							protected void onConfirm() {
								Intent intent = new Intent(getApplicationContext(),RealNameConfirmPhoneActivity.class);
								startActivity(intent);
							}
							@Override
							protected void onCancel() {
							}
						}.createConfirmDialog(this,"实名认证审核未通过","需要重新认证才能添加优惠券哦~","去认证","再看看");
						break;
					// Reuses the shared hint dialog that the closed-shop listeners also use.
					case 4:
						mHintDialog.createUpdateDialog(this,"温馨提示","您的店铺违规已被关闭");
						break;
				}
				break;		
			default:
				break;
		}

	}
}
