/*
 * Shows the user's change balance and lets them withdraw it or bind a WeChat account. Each
 * onResume calls requestData, whose MyWalletTask response reaches handler as a PersonModle;
 * initHandler then writes the balance and enables the withdraw and bind buttons from its deposit
 * and binding flags. The bind button sets UserStatusManager.wechatAuthPending to 1 and hands off
 * to the WeChat app through its SDK. When this activity resumes with that flag and an auth code in
 * UserStatusManager, bindWeiXin sends the code to the server and, on status 1, reloads the wallet;
 * the flag is cleared after one attempt.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncHttpResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.PersonModle;
import com.garviria.task.MyWalletTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description:我的零钱
 */
public class PersonInfoMyMoneyActivity extends BaseActivity implements OnClickListener {

	private TextView tv_header, tv_money_detal;// 标题
	/**
	 * Null until the first wallet response arrives; until then the withdraw click does nothing.
	 */
	private PersonModle mPersonModle;// 用户信息对象
	private TextView tv_my_money, tv_kf;// 我的零钱
	private Button btn_tx, btn_bd;// 提现
	private MyWalletTask mMyMoneyTask;

	@Override
	protected void initView() {
		setContentView(R.layout.my_money);
		initHeader();
		btn_tx = (Button) findViewById(R.id.btn_tx);
		btn_bd = (Button) findViewById(R.id.btn_bd);
		tv_my_money = (TextView) findViewById(R.id.tv_my_money);
		tv_kf = (TextView) findViewById(R.id.tv_kf);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		// mFragementPageName is set before super.onResume so the base class sees it; the name is
		// the header text that initHeader set, plus a suffix.
		String string = tv_header.getText().toString().trim();
		if (string != null) {
			mFragementPageName = string + "页面";
		}
		super.onResume();
		// Reloads the wallet on every return, including coming back from the withdraw page or from
		// the WeChat app.
		requestData();
		// Closes a dialog left open by the bind button, which shows it before handing off to
		// WeChat.
		if (mDialog != null && !isFinishing()) {
			mDialog.cancel();
			mDialog.dismiss();
		}
		if (World.Is_login()) {
			// A value of 1 means the bind button started an authorization. It is reset to 0
			// whether or not a code came back, so a later resume does not bind again.
			if(UserStatusManager.wechatAuthPending == 1){
				// 从微信授权返回后，用授权码绑定微信
				if (UserStatusManager.wechatAuthCode != null && !UserStatusManager.wechatAuthCode.equals("")) {
					if (World.isNetWorkConnect(PersonInfoMyMoneyActivity.this)) {
						// The auth code and auth go in the query string; the logged line leaves
						// both out.
						String path = UserStatusManager.apiUrl + "&mod=UCenter&act=bindWeiXin&code=" + UserStatusManager.wechatAuthCode + "&auth=" + mAuth;
						LogUtils.log("weixinpath", UserStatusManager.apiUrl + "&mod=UCenter&act=bindWeiXin");
						bindWeiXin(path);
					} else {
						Toast.makeText(getApplicationContext(), "网络异常，登录前请检查网络连接", Toast.LENGTH_SHORT).show();
					}
				}
				UserStatusManager.wechatAuthPending=0;
			}
		}

		
	}

	
	

	@Override
	protected void onPause() {

		String string = tv_header.getText().toString().trim();
		if (string != null) {
			mFragementPageName = string + "页面";
		}
		super.onPause();

	}

	private void initHeader() {
		tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_header.setText("零钱");
		tv_money_detal = (TextView) findViewById(R.id.tv_finish_shop);
		tv_money_detal.setVisibility(View.VISIBLE);
		tv_money_detal.setText("零钱明细");

		LinearLayout jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		jg_ll_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonInfoMyMoneyActivity.this.finish();
			}
		});
		tv_money_detal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonInfoMyMoneyActivity.this, MoneyDetalActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initListener() {
		btn_tx.setOnClickListener(this);
		btn_bd.setOnClickListener(this);
		tv_kf.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tx:
			// 提示后转到提现页面
			if (mPersonModle != null) {
				// The confirm dialog is offered only when deposits are allowed. PersonModle and
				// its balance travel to PersonInfoTxActivity as extras, which requires PersonModle
				// to be Parcelable or Serializable.
				if (mPersonModle.getIsDeposit() == 1) {
					new AbstractDialogFactory() {
						
						@Override
						protected void onConfirm() {
							Intent intent = new Intent(PersonInfoMyMoneyActivity.this, PersonInfoTxActivity.class);
							intent.putExtra("enable_money", mPersonModle.getMoney());
							intent.putExtra("PersonModle", mPersonModle);
							startActivity(intent);
							
						}
						
						@Override
						protected void onCancel() {
							
						}
					}.createTypeSetDialog(PersonInfoMyMoneyActivity.this, "温馨提示", "请注意,提现后钱将打到绑定微信中");
				}
			}
			break;
			
		case R.id.btn_bd:
			// Set before the SDK call so onResume knows to look for an auth code when the user
			// comes back.
			UserStatusManager.wechatAuthPending=1;//表示绑定微信

			if (mDialog != null && !isFinishing()) {
				mDialog.show();
			}
			try {
				IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false);
				// If WeChat is missing, the flag stays 1 and the dialog stays open; the next
				// onResume cancels the dialog and resets the flag, since no code is bound.
				if (api.isWXAppInstalled()) {
					api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "garviria";
					api.sendReq(req);
				} else {
					Toast.makeText(PersonInfoMyMoneyActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Any SDK error is only logged; the flag and dialog are left as set above.
				LogUtils.log("Exception", e.toString());
			}
			break;
		
		case R.id.tv_kf:
			Intent intent=new Intent(this,LiuLanQiActivity.class);
			intent.putExtra("url",UserStatusManager.homeUrl+"&mod=Thread&act=help");
			intent.putExtra("title","帮助及反馈");
			startActivity(intent);
			
			break;

		default:
			break;
		}

	}

	private Handler handler = new UserInfoHandler(PersonInfoMyMoneyActivity.this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mPersonModle = (PersonModle) msg.obj;
				initHandler();
				break;
			default:
				break;
			}
		}
	};

	private void initHandler() {
		tv_my_money.setText("￥ " + mPersonModle.getMoney());
		// Withdraw needs both flags at 1. Bind is offered only while unbound (binding 0) and is
		// hidden and disabled otherwise.
		if (mPersonModle.getIsDeposit() == 1&&mPersonModle.getIsBinding()==1) {
			btn_tx.setEnabled(true);
		} else {
			btn_tx.setEnabled(false);
		}
		if (mPersonModle.getIsBinding() == 0) {
			btn_bd.setVisibility(View.VISIBLE);
			btn_bd.setEnabled(true);
		} else {
			btn_bd.setVisibility(View.GONE);
			btn_bd.setEnabled(false);
		}

	}

	private void bindWeiXin(String path) {
		if (mDialog != null && !isFinishing()) {
			mDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Status 1 reloads the wallet, so initHandler hides the bind button; any other status
		// shows the server's msg. A body that is not JSON or lacks status or msg is only logged.
		client.a(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (mDialog != null && !isFinishing()) {
					mDialog.dismiss();
					mDialog.cancel();
				}
				LogUtils.log("statusCode", String.valueOf(statusCode));
				LogUtils.log("responseBody", new String(responseBody));
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					int status = object.getInt("status");
					String msg = object.getString("msg");
					if (status == 1) {
						requestData();
					} else {
						// A duration of 0 equals Toast.LENGTH_SHORT.
						Toast.makeText(getApplicationContext(), msg, 0).show();
					}
				} catch (Exception e) {
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (mDialog != null && !isFinishing()) {
					mDialog.dismiss();
					mDialog.cancel();
				}
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void requestData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("auth", mAuth);
		// A new MyWalletTask is built on each call and carries only auth as its parameter.
		mMyMoneyTask = new MyWalletTask(PersonInfoMyMoneyActivity.this, params, handler);
		mMyMoneyTask.setShowDialog(true);
		mMyMoneyTask.createRequest();
	}

}
