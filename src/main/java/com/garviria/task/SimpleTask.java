/*
 * Generic Volley task for a URL the caller supplies. A subclass implements parseResponse, and a
 * non-null result is posted to the Handler with the current what value. what starts at 1, can be
 * changed with setWhat for the next result, and returns to 1 after each result is sent or an error
 * arrives.
 */
package com.garviria.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garviria.utils.ToastUtil;
import com.garviria.utils.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public abstract class SimpleTask extends VolleyTask {
	
	private Map<String, Object> params;
	
	private Handler handler12;

	private String url; // 请求路径

	private int what = 1;

	public SimpleTask(Context context, Map<String, ?> params,
			Handler handler, String url) {
		
		super(context, handler);

		// Unchecked cast: the wildcard map is stored as Map<String, Object>, and buildUrl only
		// reads its keys and toString values.
		this.params = (Map<String, Object>) params;
		this.handler12 = handler;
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

	@Override
	protected void onSuccess(JSONObject jsonObject) {

		LogUtils.log("SimpleTask", jsonObject.toString());
		
		Object obj = parseResponse(jsonObject);
		// The public sendResult(Object) does the send, so a subclass can also call it directly
		// with a result it built.
		sendResult(obj);
	}

	@Override
	protected void onError(String errorStr) {

		ToastUtil.showToast(context, errorStr);
		LogUtils.log("SimpleTask", "error");
		// Resets what so that a value given to setWhat does not carry over past a failed request.
		what = 1;
	}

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
		this.params = params;
	}

	/**
	 * 解析网络json
	 * @param jsonObject
	 */
	protected abstract Object parseResponse(JSONObject jsonObject);

	/**
	 * 发送解析成功后的结果给ui层
	 * @param obj
	 */
	public void sendResult(Object obj) {
		// A null parse result sends nothing and leaves what unchanged for the next result.
		if (obj != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = obj;
			handler12.sendMessage(msg);
			// For example, after setWhat(5) one result goes out as what 5 and the next as what 1.
			what = 1;
		}
	}

	/**
	 * sendResult(true/false), as some screens call it before the request, is the dialog switch:
	 * it sets showDialog and sends nothing.
	 */
	public void sendResult(boolean showDialog) {
		setShowDialog(showDialog);
	}

	public void setWhat(int what) {
		this.what = what;
	}

	/**
	 * Empties the params before new ones are given.
	 */
	public void reset() {
		// Same as clearParams: the current map is emptied in place.
		clearParams();
	}
	
}
