/*
 * Requests goods detail from the fixed goodsDetail endpoint, with the caller's params appended as
 * query pairs by VolleyTask. The reply is parsed by parseGoodsDetail and posted to the Handler as
 * message what 1. VolleyTask keeps the same Handler and sends it a what 99 message after
 * onSuccess, while errors go to a toast and the log.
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

public class GoodsDetailTask extends VolleyTask {
	
	private Handler handler10;

	private Map<String, Object> params;

	public GoodsDetailTask(Context context, Map<String, Object> params,
			Handler handler) {
		
		super(context, handler);

		this.params = params;
		this.handler10 = handler;
	}

	@Override
	protected String getUrl() {
		// buildUrl appends each param after act as &key=value, so this base must end without a
		// trailing separator.
		return UserStatusManager.apiUrl + "&mod=Goods&act=goodsDetail";
	}

	@Override
	protected Map<String, Object> getParams() {
		return params;
	}

	// 成功获取信息后，数据在Handler中传给ui层显示
	@Override
	protected void onSuccess(JSONObject jsonObject) {

		LogUtils.log("ShopDetailTask", jsonObject.toString());
		
		Message msg = Message.obtain();
		msg.what = 1; // (1表示获取数据成功)
		msg.obj = ResponseParser2.getInstance().parseGoodsDetail(
				jsonObject);
		handler10.sendMessage(msg);
	}

	@Override
	protected void onError(String errorStr) {

		Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
		LogUtils.log("taskerror", errorStr);
	}

	
}
