/*
 * Requests the user's cards from the myCards endpoint with cardType fixed at 1 in the URL and the
 * caller's params appended. The reply is turned into parseCouponList2's result and posted to the
 * Handler as message what 1. Errors are only shown as a toast.
 */
package com.garviria.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garviria.api.ResponseParser;
import com.garviria.utils.UserStatusManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Unlike most sibling tasks, this one has no setParams, so the params map given to the constructor
 * is used for every request.
 */
public class MyCardsTask extends VolleyTask {
	

	private Map<String, Object> params;
	
	private Handler handler3;

	public MyCardsTask(Context context, Map<String, Object> params, Handler handler) {
		
		super(context, handler);

		this.params = params;
		this.handler3 = handler;
	}

	@Override
	protected String getUrl() {
		// Because cardType=1 is already in the base, a cardType entry in params would be appended
		// as a second cardType pair.
		return UserStatusManager.apiUrl + "&mod=UCenter&act=myCards&cardType=1";
	}

	@Override
	protected Map<String, Object> getParams() {
		return params;
	}

	@Override
	protected void onSuccess(JSONObject jsonObject) {

		Message msg = Message.obtain();
		msg.what = 1; // (1表示获取数据成功)
		// Both callers take an ArrayList<MyCardModle> of lottery tickets (actname, coupons,
		// lotterytime, url), the list parseCouponList2 makes.
		msg.obj = ResponseParser.getInstance().parseCouponList2(
				jsonObject);
		handler3.sendMessage(msg);
	}

	@Override
	protected void onError(String errorStr) {

		Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
		
	}

}
