/*
 * Shows an unpaid order's payment details, lets the buyer switch a coupon on or off, and starts a
 * WeChat Pay request. initData fills the fixed fields from the intent's "data" map and sets up the
 * WeChat API, and each onResume fetches the order and coupon state again. Every network call is a
 * SimpleTask whose parsed result reaches mHandler tagged with a what value: 2 updates the coupon
 * section and totals, and 1 builds and sends the PayReq. Pressing confirm either applies the
 * coupon first through useConpon, which then calls visitInternet, or calls visitInternet directly.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.LogUtils;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDetailActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout jg_ll_back;
	private TextView zm_tv_header, tv_order_comfirm;
	private TextView tv_ordersn,tv_couponidMsg;
	private ImageView iv_thumb;
	private TextView tv_title, tv_value, tv_num, tv_pricecarriage,
			tv_value_total, tv_value_total_2, tv_ispost;
	private String ordersn, couponid, isUsedCoupon, sum, couponAmount;
	/**
	 * Both are parsed in handler case 2. While the coupon is selected, the shown total is sumFloat
	 * minus couponAmountFloat, so a sum of "30" with a coupon of "5" shows ¥25.00.
	 */
	private float sumFloat, couponAmountFloat;
	private SimpleTask mSimpleTask;
	private LinearLayout ll_coupon, ll_coupon_select;
	private String WXPayUrl;
	private IWXAPI api;
	/**
	 * Holds the latest parsed response. Both what 1 (pay parameters) and what 2 (order details)
	 * overwrite it.
	 */
	private HashMap<String, Object> result = new HashMap<String, Object>();
	private HashMap<String, Object> data = new HashMap<String, Object>();
	/**
	 * Tracks whether the coupon is selected. It is flipped by tapping ll_coupon_select and read
	 * when confirm is pressed.
	 */
	private boolean useConpon = true;
	/**
	 * Always prints two decimals, so 45.5f becomes "45.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	@Override
	protected void onResume() {

		// Refetches on every resume so the coupon state and totals match the server after the user
		// comes back from paying.
		visitInternet4Data();

		// The confirm button is disabled when a payment starts, and is enabled again here so the
		// user can retry.
		tv_order_comfirm.setEnabled(true);

		mFragementPageName = "付款详情";

		super.onResume();
	}

	@Override
	protected void onPause() {

		mFragementPageName = "付款详情";
		super.onPause();
	}

	@Override
	protected void initView() {

		setContentView(R.layout.activity_pay_detail);

		tv_order_comfirm = (TextView) findViewById(R.id.tv_order_comfirm);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);

		tv_ordersn = (TextView) findViewById(R.id.tv_ordersn);
		iv_thumb = (ImageView) findViewById(R.id.iv_thumb);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_value = (TextView) findViewById(R.id.tv_value);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_pricecarriage = (TextView) findViewById(R.id.tv_pricecarriage);
		tv_value_total = (TextView) findViewById(R.id.tv_value_total);
		tv_value_total_2 = (TextView) findViewById(R.id.tv_value_total_2);
		tv_couponidMsg = (TextView) findViewById(R.id.tv_couponidMsg);
		ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
		ll_coupon_select = (LinearLayout) findViewById(R.id.ll_coupon_select);
		tv_ispost = (TextView) findViewById(R.id.tv_ispost);
	}

	@Override
	protected void initData() {

		// 添加未付款activity
		World.getInstance().addPayActivity(PayDetailActivity.this);
		// 待付款url
		WXPayUrl = UserStatusManager.apiUrl + "&mod=Pay" + "&act=startPay";

		zm_tv_header.setText("付款详情");

		// The extra must be a HashMap with String values under ordersn, title, num, thumb, price,
		// pricecarriage and sum, or the casts below fail.
		data = (HashMap<String, Object>) (getIntent().getSerializableExtra("data"));
		ordersn = (String) data.get("ordersn");
		UserStatusManager.payingOrderSn = ordersn;

		tv_title.setText((String) data.get("title"));
		tv_ordersn.setText("订单编号：" + ordersn);
		tv_num.setText((String) data.get("num") + "件");

		String thumb = (String) data.get("thumb");
		World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + thumb,
				iv_thumb);

		tv_value.setText("¥" + (String) data.get("price"));
		tv_pricecarriage.setText("¥" + (String) data.get("pricecarriage"));
		// These totals are only the first display. Handler case 2 replaces them once the server
		// reply for a coupon arrives.
		tv_value_total.setText("¥" + (String) data.get("sum"));
		tv_value_total_2.setText("¥" + (String) data.get("sum"));
		UserStatusManager.goodsDetailNeedsReload = 1;

		// 微信支付
		api = WXAPIFactory.createWXAPI(getApplicationContext(),
				"YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	protected void initListener() {

		tv_order_comfirm.setOnClickListener(this);
		jg_ll_back.setOnClickListener(this);
		ll_coupon_select.setOnClickListener(this);
	}

	private void visitInternet4Data() {

		if (World.isNetWorkConnect(PayDetailActivity.this)) {

			String url = UserStatusManager.apiUrl + "&mod=Buyer"
					+ "&act=waitPayDetail";

			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("ordersn", ordersn);
			paramMap.put("auth", mAuth);

			// parseResponse turns the JSON into the order map. setWhat(2) tags the message so
			// mHandler routes it to the coupon and total update.
			mSimpleTask = new SimpleTask(PayDetailActivity.this, paramMap,
					mHandler, url) {

				@Override
				protected Object parseResponse(JSONObject jsonObj) {

					return ResponseParser.getInstance()
							.parseOrderGoodsInfo(jsonObj);
				}
			};
			mSimpleTask.setWhat(2);
			mSimpleTask.setShowDialog(true);			
			 
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(PayDetailActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();

		}
	}

	private Handler mHandler = new UserInfoHandler(PayDetailActivity.this) {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			// 微信支付
			case 1:
				result = (HashMap<String, Object>) msg.obj;
				sendWxPayRequest();
				break;

			// 订单详情与优惠券
			case 2:

				result = (HashMap<String, Object>) msg.obj;
				couponid = (String) result.get("couponid");
			
				// An empty couponid hides the whole coupon section. In that case sum, isUsedCoupon
				// and the float amounts keep their earlier values.
				if ("".equals(couponid)) {
					
					ll_coupon.setVisibility(View.GONE);
				} else {
					
					tv_couponidMsg.setText((String)result.get("couponidMsg"));
					isUsedCoupon = (String) result.get("isUsedCoupon");
					sum = (String) result.get("sum");
					ll_coupon.setVisibility(View.VISIBLE);
					sumFloat = Float.parseFloat(sum);	
					couponAmount = (String) result.get("couponAmount");
					couponAmountFloat = Float.parseFloat(couponAmount);
					
					// "1" means the coupon is already applied on the server, so sum is shown as
					// the final total and the toggle is hidden. Any other value pre-selects the
					// coupon and shows the discounted total.
					if("1".equals(isUsedCoupon)){
						ll_coupon_select.setVisibility(View.GONE);	
						tv_value_total.setText("¥" + decimalFormat.format(sumFloat));
						tv_value_total_2.setText("¥" +decimalFormat.format(sumFloat));
					}else{
						
						useConpon = true;
						tv_ispost.setBackgroundResource(R.drawable.select);
						ll_coupon_select.setVisibility(View.VISIBLE);
						float sumCal=sumFloat-couponAmountFloat;	
						tv_value_total.setText("¥" + decimalFormat.format(sumCal));
						tv_value_total_2.setText("¥" + decimalFormat.format(sumCal));
						
					}
					
				}
				break;
			default:
				break;
			}
		}

		// The API level is checked again here before paying. The request is filled from result
		// keys mch_id, prepay_id, nonce_str, time_stamp, package and sign, and a missing key makes
		// toString throw.
		private void sendWxPayRequest() {

			// 判断是否支持支付功能 570425345 版本号高，说明支持微信支付
			if (api != null && api.getWXAppSupportAPI() >= 570425345) {

				PayReq req = new PayReq();
				req.appId = "YOUR_WX_APP_ID";
				req.partnerId = result.get("mch_id").toString();
				req.prepayId = result.get("prepay_id").toString();
				req.nonceStr = result.get("nonce_str").toString();
				req.timeStamp = result.get("time_stamp").toString();
				req.packageValue = result.get("package").toString();

				LogUtils.log("PayDebug", "mch_id"
						+ result.get("mch_id").toString());
				LogUtils.log("PayDebug", "prepay_id"
						+ result.get("prepay_id").toString());
				LogUtils.log("PayDebug", "nonce_str"
						+ result.get("nonce_str").toString());
				LogUtils.log("PayDebug", "time_stamp"
						+ result.get("time_stamp").toString());
				LogUtils.log("PayDebug", "package"
						+ result.get("package").toString());

				req.sign = result.get("sign").toString();
				api.sendReq(req);
			}
		}
	};

	/**
	 * 微信支付
	 * 
	 */
	private void visitInternet() {

		if (World.isNetWorkConnect(PayDetailActivity.this)) {

			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("ordersn", ordersn);
			paramMap.put("auth", mAuth);
			mSimpleTask = new SimpleTask(PayDetailActivity.this, paramMap,
					mHandler, WXPayUrl) {

				@Override
				protected Object parseResponse(JSONObject jsonObj) {

					return ResponseParser.getInstance().getWxPayInfo(jsonObj);
				}
			};
			mSimpleTask.setWhat(1);
			mSimpleTask.setShowDialog(true);
			 
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(PayDetailActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Applies the selected coupon by posting couponid to orderCoupon. The result is tagged what 3,
	 * which mHandler ignores, so all follow-up happens inside parseResponse.
	 */
	private void useConpon() {
		if (World.isNetWorkConnect(PayDetailActivity.this)) {

			String url = UserStatusManager.apiUrl + "&mod=Buyer"
					+ "&act=orderCoupon";

			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("ordersn", ordersn);
			paramMap.put("auth", mAuth);
			paramMap.put("couponid", couponid);

			mSimpleTask = new SimpleTask(PayDetailActivity.this, paramMap,
					mHandler, url) {

				@Override
				protected Object parseResponse(JSONObject jsonObj) {

					try {
						Integer status = (Integer) ResponseParser
								.getInstance().extractValue(jsonObj, "int",
										"status");

						// On status 1, an update broadcast is sent and then visitInternet chains
						// straight into the pay request. On any other status, the server's msg is
						// shown and payment does not start.
						if (status == 1) {

							// 在次页面修改订单状态后，同时返回成功后，修改前一页面的状态信息
							Intent intent = new Intent();
							intent.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
							PayDetailActivity.this.sendBroadcast(intent);

							visitInternet();
							return "";
						} else {
							String msg = (String) ResponseParser.getInstance().extractValue(jsonObj, "String","msg");
							ToastUtil.showToast(PayDetailActivity.this, msg);	
						}

					} catch (JSONException e) {
						// A JSON parse failure is only printed, and no payment request follows.
						e.printStackTrace();
					}
					return "";
				}
			};
			mSimpleTask.setWhat(3);
			mSimpleTask.setShowDialog(true); // 数据处理大时显示框
			 
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(PayDetailActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回
		case R.id.jg_ll_back:

			finish();
			break;
		// 处理红包选择
		case R.id.ll_coupon_select:

			// The toggle recomputes the total locally from the floats stored in case 2, without
			// calling the server.
			if (useConpon) {
				useConpon = false;
				tv_ispost.setBackgroundResource(R.drawable.no_select);		
				tv_value_total.setText("¥" + decimalFormat.format(sumFloat));
				tv_value_total_2.setText("¥" +decimalFormat.format(sumFloat));
			} else {
				
				useConpon = true;
				tv_ispost.setBackgroundResource(R.drawable.select);
				float sumCal=sumFloat-couponAmountFloat;	
				tv_value_total.setText("¥" + decimalFormat.format(sumCal));
				tv_value_total_2.setText("¥" + decimalFormat.format(sumCal));
				
			}
			break;
		// 确认按钮
		case R.id.tv_order_comfirm:

			// 判断是否安装微信
			if (!api.isWXAppInstalled()) {
				Toast.makeText(PayDetailActivity.this,
						"您的手机未安装微信，请安装后再进行支付", Toast.LENGTH_SHORT)
						.show();
			} else {

				if (api.getWXAppSupportAPI() < 570425345) {
					Toast.makeText(PayDetailActivity.this,
							"您的微信版本不支持支付，请升级后再进行支付", Toast.LENGTH_SHORT).show();
				} else {

					// 直接调用支付
					tv_order_comfirm.setEnabled(false);
					UserStatusManager.wechatPayFlow = "1";
				
					//使用优惠券
					if(useConpon){
						
						// The coupon is applied first only when it is selected and the server
						// marked it unused ("0"). When there is no coupon, isUsedCoupon is never
						// set, so the flow goes straight to visitInternet.
						if("0".equals(isUsedCoupon)){
							
							useConpon();		
							
						}else{
							
							visitInternet();
							
						}			
								
					}else{
											
						visitInternet();				
					}
				}
			}

			break;
		}
	}

}
