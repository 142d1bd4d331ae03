/*
 * Checks for an app update at the updateEdition endpoint. The auth value saved in the shared
 * preferences is added to the URL, and the caller's params are appended after it. The reply
 * becomes parseUpdateInfo's result and is posted to the Handler as message what 2, and errors are
 * shown as a toast and logged.
 */
package com.garviria.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garviria.api.ResponseParser;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.Map;

import org.json.JSONObject;

public class UpdateVersionTask extends VolleyTask {
	

	private Map<String, Object> params;
	
	private Handler handler13;

	public UpdateVersionTask(Context context, Map<String, Object> params,
			Handler handler) {
		
		super(context, handler);

		this.params = params;
		this.handler13 = handler;
	}

	@Override
	protected String getUrl() {
		// The auth value is read each time a URL is built, is not URL-encoded, and is the empty
		// string when no auth is stored.
		return UserStatusManager.apiUrl + "&mod=Update&act=updateEdition&auth=" + World.sharedPreferences.getString("auth", "");
	}

	@Override
	protected Map<String, Object> getParams() {
		return params;
	}

	@Override
	protected void onSuccess(JSONObject jsonObject) {

		LogUtils.log("UpdateVersionTask", jsonObject.toString());
		
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = ResponseParser.getInstance().parseUpdateInfo(
				jsonObject);
		handler13.sendMessage(msg);
	}

	@Override
	protected void onError(String errorStr) {

		Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
		LogUtils.log("taskerror", errorStr);
	}


	
}
