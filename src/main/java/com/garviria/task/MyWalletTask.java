/*
 * Requests the user's wallet from the myWallet endpoint with the caller's params appended. The
 * reply becomes parseWallet's result and is posted to the Handler as message what 1, and errors
 * are shown as a toast.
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

public class MyWalletTask extends VolleyTask {
	

	private Map<String, Object> params;
	
	private Handler handler4;
	
	/**
	 * Holds the same Context that the constructor also gives to VolleyTask's context field, and it
	 * is used for the error toast.
	 */
	private Context context2;

	public MyWalletTask(Context context, Map<String, Object> params, Handler handler) {
		
		super(context, handler);

		this.params = params;
		this.handler4 = handler;
		this.context2 = context;
	}

	@Override
	protected String getUrl() {
		return UserStatusManager.apiUrl + "&mod=UCenter&act=myWallet";
	}

	@Override
	protected Map<String, Object> getParams() {
		return params;
	}

	@Override
	protected void onSuccess(JSONObject jsonObject) {

		Message msg = Message.obtain();
		msg.what = 1; // (1表示获取数据成功)
		msg.obj = ResponseParser.getInstance().parseWallet(
				jsonObject);
		handler4.sendMessage(msg);
	}

	@Override
	protected void onError(String errorStr) {

		Toast.makeText(context2, errorStr, Toast.LENGTH_SHORT).show();
		
	}

}
