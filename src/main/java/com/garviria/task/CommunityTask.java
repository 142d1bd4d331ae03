/*
 * Fetches forum data from a URL the caller supplies, with the params appended by VolleyTask. The
 * reply goes through parseHomeData with the current type and reaches the Handler as message what
 * 1. Params can be replaced between requests with setParams, and errors are shown as a toast and
 * logged.
 */
package com.garviria.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garviria.api.ResponseParser;
import com.garviria.utils.LogUtils;

import java.util.Map;

import org.json.JSONObject;

// 论坛任务类
public class CommunityTask extends VolleyTask {
	
	private Handler handler2;

	private Map<String, Object> params;
	
	/**
	 * Must be set before the response arrives, because it is passed to parseHomeData.
	 */
	protected int type;
	
	private String url;

	public CommunityTask(Context context, Map<String, Object> params,
			Handler handler, String url) {
		
		super(context, handler);

		this.params = params;
		this.handler2 = handler;
		this.url = url;
	}

	@Override
	protected String getUrl() {
		return url;
	}

	@Override
	protected Map<String, Object> getParams() {
		return params;
	}

	// 成功获取信息后，数据在Handler中传给ui层显示
	@Override
	protected void onSuccess(JSONObject jsonObject) {

		LogUtils.log("CommunityTask", jsonObject.toString());
		
		Message msg = Message.obtain();
		msg.what = 1; // (1表示获取数据成功)
		// type is 0 unless setType was called, and the value read is the one set when the reply
		// arrives.
		msg.obj = ResponseParser.getInstance().parseHomeData(
				jsonObject, type);
		handler2.sendMessage(msg);
	}

	@Override
	protected void onError(String errorStr) {

		Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
		LogUtils.log("taskerror", errorStr);
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The map is emptied in place, so a map the caller passed in and still holds is emptied too.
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
		// clearParams empties the old map first, so passing the same map instance that is already
		// held leaves it empty.
		this.params = params;
	}
}
