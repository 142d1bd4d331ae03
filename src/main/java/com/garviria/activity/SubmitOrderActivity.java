/*
 * Confirms and pays for a service order through WeChat. The calling intent's "result" map fills
 * the seller header and supplies `sid` and price. Tapping pay checks WeChat support, then
 * `visitInternet` posts `sid`, `comment` and `price` to the startpay endpoint. Its response is
 * parsed into `data`, and `sendPayReq` turns `data` into a `PayReq` for the WeChat app.
 */
package com.garviria.activity;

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
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.EditTextClear;
import com.garviria.utils.World;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * A single params object is created in `initData` and reused for every pay attempt, so each
	 * tap overwrites the same keys.
	 */
	private RequestParams RequestParams;
	private LinearLayout back;
	private TextView zm_tv_header;
	//小店主数据
	private CircleImageView submit_order_head;
	private TextView submit_order_name;
	private ImageView submit_order_img;
	private TextView submit_order_can;
	private TextView submit_order_price;
	//订单信息
	private EditTextClear submit_order_message;
	private TextView submit_order_confirm_price;
	private TextView submit_order_chat_pay;
	
	private LinearLayout ll_parent;
	
	
	private String getOrderPath;
	private HashMap<String, Object> result;
	//微信支付结果
	private HashMap<String, Object> data = new HashMap<String, Object>();
	private String comment;
	private IWXAPI api;
	
	//2次点击间隔时间
	private long mExitTime = 0;
		
	@Override
	protected void initView() {
		// 注册Activity
		World.getInstance().addServerPaysActivity(this);
		setContentView(R.layout.activity_submit_order);
		back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		submit_order_head = (CircleImageView) findViewById(R.id.submit_order_head);
		submit_order_name = (TextView) findViewById(R.id.submit_order_name);
		submit_order_img = (ImageView) findViewById(R.id.submit_order_img);
		submit_order_can = (TextView) findViewById(R.id.submit_order_can);
		submit_order_price = (TextView) findViewById(R.id.submit_order_price);
		submit_order_message = (EditTextClear) findViewById(R.id.submit_order_message);
		submit_order_confirm_price = (TextView) findViewById(R.id.submit_order_confirm_price);
		submit_order_chat_pay = (TextView) findViewById(R.id.submit_order_chat_pay);
		zm_tv_header.setText("提交订单");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		
		//初始化微信api
		api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID",false);
		api.registerApp("YOUR_WX_APP_ID");
		getOrderPath = ApiConfig.apiUrl + "&mod=Service&act=startpay&auth=" + mAuth;
		Intent intent = getIntent();
		if (intent != null) {
			// The map must hold `avatar`, `uname`, `skill`, `price`, `attachs` and `sid`;
			// `bindHeadData` and `visitInternet` both read from it.
			result = (HashMap<String, Object>) intent.getSerializableExtra("result");
			bindHeadData(result);
		}
		RequestParams = new RequestParams();
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		ll_parent.setOnClickListener(this);
		submit_order_chat_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_parent:
			World.getInstance().hideSoftKeyboard(SubmitOrderActivity.this);
			break;
		case R.id.jg_ll_back:
			World.getInstance().hideSoftKeyboard(SubmitOrderActivity.this);
			finish();
			break;
		case R.id.submit_order_chat_pay:
			comment = submit_order_message.getText().toString().trim();
			
			// Taps less than 1000 ms after the last accepted one are ignored. For example, taps at
			// t=5000 and t=6100 both go through, but one at t=5600 does not. The timestamp is
			// updated even when a WeChat check fails.
			if (System.currentTimeMillis() - mExitTime > 1000) { 
				if (api.isWXAppInstalled()) {
					if (api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
						//这里去微信支付
						ApiConfig.wechatPayFlow = "2";
						visitInternet();
				    }else {
				    	Toast.makeText(this, "您的微信版本不支持支付，请升级后再进行支付", Toast.LENGTH_SHORT).show();
				    }
				}else {
					Toast.makeText(this, "您的手机未安装微信，请安装后再进行支付", Toast.LENGTH_SHORT).show();
				}
				mExitTime = System.currentTimeMillis(); 
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 支付，需要提交的services确定和微信支付（其他支付平台）之后调用
	 */
	private void sendPayReq() {
		// The support check is repeated because this runs later, from the response callback.
		if (api != null && api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
			PayReq req = new PayReq();
			req.appId = "YOUR_WX_APP_ID";
			// Each key must be present in `data`, because calling `toString` on a missing value
			// throws.
			req.partnerId = data.get("mch_id").toString();
			req.prepayId = data.get("prepay_id").toString();
			req.nonceStr = data.get("nonce_str").toString();
			req.timeStamp = data.get("time_stamp").toString();
			req.packageValue = data.get("package").toString();
			req.sign = data.get("sign").toString();
			api.sendReq(req);
		}
	}
	
	
	/**
	 * Adds nothing to `UserInfoHandler`; it is only the handler passed to `AsyncHttpTask`.
	 */
	private Handler mHandler = new UserInfoHandler(this){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 掉接口，下订单
	 */
	private void visitInternet(){
		if (World.isNetWorkConnect(this)) {
			AsyncHttpTask httpTask = new AsyncHttpTask(){

				@SuppressWarnings("unchecked")
				@Override
				protected void handleJson(JSONObject response) {
					// The order number is kept in `ApiConfig.payingOrderSn` so it is still
					// available after control passes to WeChat.
					data = (HashMap<String, Object>) ResponseParser.getInstance().getWxPayInfo(response);
					ApiConfig.payingOrderSn = (String) data.get("ordersn");
					sendPayReq();
				}
			};
			// `sid` and `price` come from the intent map, and `comment` comes from the message
			// box.
			RequestParams.put("sid", (String) result.get("sid"));
			RequestParams.put("comment", comment);
			RequestParams.put("price", (String) result.get("price"));
			httpTask.execute(this, mHandler, "post", getOrderPath, RequestParams);
		}else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 绑定头部数据
	 */
	private void bindHeadData(HashMap<String, Object> data){
		// The avatar is loaded from the 150-pixel thumbnail base URL.
		World.scrollimageloader.displayImage(ApiConfig.thumbUrl150+(String)data.get("avatar"), submit_order_head);
		submit_order_name.setText((String)data.get("uname"));
		submit_order_can.setText((String)data.get("skill"));
		submit_order_price.setText((String) data.get("price")+"元/次");
		
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> innerList2 = (ArrayList<HashMap<String, Object>>) data.get("attachs");
		if (innerList2 != null && innerList2.size() > 0) {
			submit_order_img.setVisibility(View.VISIBLE);
			World.scrollimageloader.displayImage(ApiConfig.imageBaseUrl + (String)innerList2.get(0).get("attachment"), submit_order_img);
		}else {
			submit_order_img.setVisibility(View.GONE);
		}
		// The same price is shown twice, once per use ("元/次") in the header and once as the total
		// ("元").
		submit_order_confirm_price.setText((String)data.get("price")+"元");
		
	}

	@Override
	protected void onResume() {
		// The page name is set before the base class's lifecycle call, as in `onPause`.
		mFragementPageName = "提交订单";
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mFragementPageName = "提交订单";
		super.onPause();
	}

	
}
