/*
 * Requests the user's favourites from the myFavourites endpoint, with the caller's params appended
 * by VolleyTask. The reply becomes parseGoodsSummaries' result and is posted to the Handler as
 * message what 1, and errors are shown as a toast and logged. setParams replaces the params
 * between requests after emptying the old map.
 */
package com.garviria.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garviria.api.ResponseParser2;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;

import java.util.Map;

import org.json.JSONObject;

public class MyFavouritesTask extends VolleyTask {
	
	private Handler handler5;

	private Map<String, Object> params;

	public MyFavouritesTask(Context context, Map<String, Object> params,
			Handler handler) {
		
		super(context, handler);

		this.params = params;
		this.handler5 = handler;
	}

	@Override
	protected String getUrl() {
		return UserStatusManager.apiUrl + "&mod=UCenter&act=myFavourites";
	}

	@Override
	protected Map<String, Object> getParams() {
		return params;
	}

	// 成功获取信息后，数据在Handler中传给ui层显示
	@Override
	protected void onSuccess(JSONObject jsonObject) {

		LogUtils.log("shopindextask", jsonObject.toString());
		
		Message msg = Message.obtain();
		msg.what = 1; // (1表示获取数据成功)
		msg.obj = ResponseParser2.getInstance().parseGoodsSummaries(
				jsonObject);
		handler5.sendMessage(msg);
	}

	@Override
	protected void onError(String errorStr) {

		Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
		LogUtils.log("taskerror", errorStr);
	}


	/**
	 * The map is emptied in place, so the caller's own reference to it sees the clear.
	 */
	public void clearParams() {

		// 清空上次的参数
		if (params != null) {
			params.clear();
		}
	}

	// 设置参数
	public void setParams(Map<String, Object> params) {
		// 每次调setParams()，都要进行清空上次的内容设。
		clearParams();
		// Passing the map already held leaves it empty, because clearParams has just cleared it.
		this.params = params;
	}
	
}
