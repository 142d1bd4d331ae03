/*
 * Shows a seller's deposit state and lets the user pay it from their wallet balance or through the
 * WeChat SDK, or move it back to the balance. Each server call (visitInternet, startWXPay,
 * startMoneyPay, getBail) builds a SimpleTask carrying the auth token and hands its parsed HashMap
 * to mHandler. The handler branches on the map's "type" entry: "bail" redraws the views, "WXPay"
 * launches the payment request, and "bailDeposit" and "moneyPay" re-fetch the state and show a
 * dialog or toast. onResume re-fetches every time the screen comes back. The shared result field
 * carries the latest response into analysisResult and sendPayReq, which read it instead of taking
 * parameters.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

public class HonestBailActivity extends BaseActivity implements OnClickListener{

	private TextView tv_pay,tv_bail,tv_money,
	zm_tv_header;
	private LinearLayout ll_parent,jg_ll_back;
	private SimpleTask mSimpleTask;
	/**
	 * Latest parsed response. Every what==1 message overwrites it, even with null, so
	 * analysisResult and sendPayReq must run right after the assignment in the handler.
	 */
	private HashMap<String, Object> result = new HashMap<String, Object>();//返回集合
	/**
	 * Flags copied as strings from the "bail" response. They stay null until the first load, so
	 * tapping pay before then fails the "1".equals check and opens the WeChat dialog.
	 */
	private String isEnough,isBail,isDeposit,sellerBail;
	private IWXAPI api;

	/**
	 * Receives every SimpleTask result. The superclass handler runs first, and only what==1 is
	 * acted on here.
	 */
	private Handler mHandler = new UserInfoHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 判断请求是否成功
				case 1:
					// The content is revealed on the first successful reply, even if the parsed
					// map turns out to be null.
					ll_parent.setVisibility(View.VISIBLE);
					result = (HashMap<String, Object>) msg.obj;
					if (result != null) {
						String type=(String) result.get("type");
						switch (type) {
							case "bail":
								analysisResult();
								break;
							case "WXPay":
								sendPayReq();
								break;
							case "bailDeposit":
								// The state is reloaded first so that the withdrawn amount and the
								// buttons update behind the confirmation dialog.
								visitInternet();
								new AbstractDialogFactory() {
									@Override
									protected void onConfirm() {
									}

									@Override
									protected void onCancel() {
									}
								}.createUpdateDialog(HonestBailActivity.this, "温馨提示", "诚信保障金提现成功,请到【我的>零钱】里查看");
								break;
							case "moneyPay":
								Toast.makeText(HonestBailActivity.this,(String)result.get("msg"),Toast.LENGTH_SHORT).show();
								visitInternet();
								break;
							default:
								break;
						}
					}
					break;
			}
		}
	};
	@Override
	protected void onResume() {
		// Re-enables the pay button that the WeChat branch disables. Returning from the external
		// payment app resumes this activity, so a payment that was abandoned does not leave the
		// button stuck.
		this.tv_pay.setEnabled(true);
		mFragementPageName = "诚信保障金页面";
		super.onResume();
		visitInternet();
	}
	@Override
	protected void onPause() {
		mFragementPageName = "诚信保障金页面";
		super.onPause();
	}
	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_honest_bail);
		tv_pay=(TextView) findViewById(R.id.tv_pay);
		tv_bail=(TextView) findViewById(R.id.tv_bail);
		tv_money=(TextView) findViewById(R.id.tv_money);
		ll_parent=(LinearLayout) findViewById(R.id.ll_parent);
		jg_ll_back=(LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header=(TextView) findViewById(R.id.zm_tv_header);
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("诚信保障金");
		//============微信支付初始化 开始===========================
		final String APP_ID = "YOUR_WECHAT_APP_ID";
		// The api instance is created and registered once. Both the pay dialog's install and
		// version checks and sendPayReq rely on it.
		api = WXAPIFactory.createWXAPI(getApplicationContext(),APP_ID ,false);
		api.registerApp(APP_ID);
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		tv_bail.setOnClickListener(this);
	}
	//点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_pay:
			// The stored isShop status picks the path. "1" allows payment, "2" reports a pending
			// review, and "0" (also used when the key is missing) and "-2" offer
			// RealNameConfirmPhoneActivity. Any other value does nothing.
			switch (World.sharedPreferences.getString("isShop", "0")){
				case "1":
					// isEnough "1" means the balance covers the deposit, so the wallet path is
					// offered. Any other value, including null, falls to WeChat.
					if ("1".equals(isEnough)) {
						new AbstractDialogFactory() {
							@Override
							protected void onConfirm() {
								startMoneyPay();
							}

							@Override
							protected void onCancel() {

							}
						}.createTypeSetDialog(this, "温馨提示", "是否从零钱账户支付1000元作为缴纳的诚信保障金？");
					} else {
						new AbstractDialogFactory() {
							@Override
							protected void onConfirm() {
								if(api.isWXAppInstalled()){
									// 微信支付所需的最低 SDK 版本
									if(api.getWXAppSupportAPI() >= 570425345){
										// Disabled before the order request goes out so that
										// repeated taps cannot start a second order. onResume
										// re-enables it.
										tv_pay.setEnabled(false);
										UserStatusManager.wechatPayFlow="4";
										startWXPay();
									}else{
										Toast.makeText(HonestBailActivity.this,"您的微信版本不支持支付，请升级后再进行支付",Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(HonestBailActivity.this, "您的手机未安装微信，请安装后再进行支付",Toast.LENGTH_SHORT).show();
								}
							}
							@Override
							protected void onCancel() {

							}
						}.createTypeSetDialog(this, "温馨提示", "是否从微信账户支付1000元作为缴纳的诚信保障金？");
					}
					break;
				case "2":
					new AbstractDialogFactory() {
						@Override
						protected void onConfirm() {

						}

						@Override
						protected void onCancel() {

						}
					}.createUpdateDialog(HonestBailActivity.this, "温馨提示", "您的实名认证正在审核中，请先通过实名认证再缴纳诚信保障金");
					break;
				case "0":
					new AbstractDialogFactory() {
						@Override
						protected void onConfirm() {
							Intent intent = new Intent(getApplicationContext(), RealNameConfirmPhoneActivity.class);
							startActivity(intent);
						}

						@Override
						protected void onCancel() {

						}
					}.createConfirmDialog(HonestBailActivity.this, "温馨提示", "请先进行实名认证再缴纳诚信保障金",
							"去认证", "再看看");
					break;
				case "-2":
					new AbstractDialogFactory() {
						@Override
						protected void onConfirm() {
							Intent intent = new Intent(getApplicationContext(), RealNameConfirmPhoneActivity.class);
							startActivity(intent);
						}

						@Override
						protected void onCancel() {

						}
					}.createConfirmDialog(HonestBailActivity.this, "温馨提示", "请先通过实名认证再缴纳诚信保障金，是否要重新实名认证？",
							"去认证", "再看看");
					break;
			}
			break;
		case R.id.tv_bail:
			new AbstractDialogFactory() {
				@Override
				protected void onConfirm() {
					getBail();
				}

				@Override
				protected void onCancel() {

				}
			}.createTypeSetDialog(this, "温馨提示", "确定将诚信保障金转至零钱账户？转出后您享有的特权将会取消");
			break;
		case R.id.jg_ll_back:
			this.finish();
			break;

			default:
			break;
		}

	}
	// 访问网络
	private void visitInternet() {
		// Loads the deposit state. The parsed reply reaches the handler, which passes it to
		// analysisResult.
		String url=UserStatusManager.apiUrl+"&mod=Bail&act=sellerBailShow";
		if (World.isNetWorkConnect(this)) {
			HashMap<String, Object> queries = new HashMap<String, Object>();
			queries.put("auth", mAuth);
			mSimpleTask = new SimpleTask(this, queries, mHandler, url) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().getSellerBailInfo(response);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	private void startWXPay() {
		String url=UserStatusManager.apiUrl+"&mod=Bail&act=startPay&type=seller";
		if (World.isNetWorkConnect(this)) {
			HashMap<String, Object> queries = new HashMap<String, Object>();
			queries.put("auth", mAuth);
			mSimpleTask = new SimpleTask(this, queries, mHandler, url) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().getWxPayInfo(response);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	//钱包支付
	private void startMoneyPay() {
		// Pays from the wallet balance. The handler toasts the reply's "msg" and reloads the
		// state.
		String url=UserStatusManager.apiUrl+"&mod=Bail&act=payBail&type=seller";
		if (World.isNetWorkConnect(this)) {
			HashMap<String, Object> queries = new HashMap<String, Object>();
			queries.put("auth", mAuth);
			mSimpleTask = new SimpleTask(this, queries, mHandler, url) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().getMoneyPayResult(response);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	//分析传回的数据
	private void analysisResult() {
		isEnough=(String) result.get("isEnough");
		isBail=(String) result.get("isBail");
		isDeposit=(String) result.get("isDeposit");
		sellerBail=(String) result.get("sellerBail");
		// isBail "0" shows ¥0.00 and the pay button. "1" shows sellerBail and the withdraw button,
		// which is enabled only when isDeposit is "1". Unknown values leave the views as they
		// were.
		if("0".equals(isBail)){
			tv_money.setText("¥0.00");
			tv_pay.setText("立即缴纳1000元诚信保障金");
			tv_bail.setVisibility(View.GONE);
			tv_pay.setVisibility(View.VISIBLE);
		}else if("1".equals(isBail)){
			tv_money.setText("¥"+sellerBail);
			tv_pay.setVisibility(View.GONE);
			tv_bail.setVisibility(View.VISIBLE);
			if("1".equals(isDeposit)){
				tv_bail.setEnabled(true);
				tv_bail.setText("诚信保障金可转出零钱");
			}else if("0".equals(isDeposit)){
				tv_bail.setEnabled(false);
				tv_bail.setText("诚信保障金不可提现");
			}
		}
	}
	/**
	 * Builds the payment request from the "WXPay" reply's mch_id, prepay_id, nonce_str,
	 * time_stamp, package and sign entries. If the API check fails, nothing is sent and tv_pay
	 * stays disabled until the next onResume.
	 */
	private void sendPayReq() {
		if(api!=null){
			if(api.getWXAppSupportAPI() >= 570425345){
				final PayReq req = new PayReq();
				req.appId =  "YOUR_WECHAT_APP_ID";
				req.partnerId = result.get("mch_id").toString();
				req.prepayId = result.get("prepay_id").toString();
				req.nonceStr = result.get("nonce_str").toString();
				req.timeStamp = result.get("time_stamp").toString();
				req.packageValue = result.get("package").toString();
				req.sign = result.get("sign").toString();
				api.sendReq(req);
			}
		}
	}
	/**
	 * Moves the deposit to the balance. The "bailDeposit" reply triggers a reload and the success
	 * dialog in the handler.
	 */
	private void getBail() {
		String url=UserStatusManager.apiUrl+"&mod=Bail&act=sellerBailDeposit";
		if (World.isNetWorkConnect(this)) {
			HashMap<String, Object> queries = new HashMap<String, Object>();
			queries.put("auth", mAuth);
			mSimpleTask = new SimpleTask(this, queries, mHandler, url) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().getBailDepositResult(response);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
}
