/*
 * Sends one HTTP GET or POST through AsyncHttpClient, shows a loading dialog while it runs, and
 * hands the parsed JSON reply to a subclass through handleJson. The client, params and response
 * handler are created on the first execute call and reused by later calls on the same instance.
 * When the reply's status field is 1, a what 99 message carrying parseHomeInfo's result is posted
 * to the caller's Handler before handleJson runs. A failed request closes the dialog and shows a
 * toast.
 */
package com.garviria.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.UserStatusManager;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class AsyncHttpTask {

	private static final String TAG = AsyncHttpTask.class.getSimpleName();

	private RequestParams params;
	private AsyncHttpClient httpClient;
	private Dialog loadingDialog;
	private AsyncResponseHandler responseHandler;
	private boolean showLoading = true;
	private int timeout = 30 * 1000;

	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	public void execute(final Context context, final Handler handler,
			String method, final String url, RequestParams requestParams) {

		// The context is cast to Activity, so execute needs an Activity; the dialog is only
		// created while that Activity is not finishing.
		if (!((Activity) context).isFinishing()) {
			// 滚动等待
			loadingDialog = UserStatusManager.createLoadingDialog(context,
					"正在加载中......");
		}

		if (httpClient == null) {
			httpClient = new AsyncHttpClient();
		}
		if (params == null) {
			params = new RequestParams();
		}
		// A non-null requestParams replaces what params held, while null keeps the params from an
		// earlier call or the empty RequestParams made above.
		if (requestParams != null) {
			params = requestParams;
		}

		// Built once per instance, so the anonymous handler keeps the context, handler and url of
		// the execute call that created it.
		if (responseHandler == null) {
			responseHandler = new AsyncResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (loadingDialog != null && showLoading) {
						// 滚动等待
						loadingDialog.cancel();
						loadingDialog.dismiss();
					}

					LogUtils.log("path", url);
					if (responseBody != null) {
						LogUtils.log("responseBody", new String(responseBody));
					}

					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(new String(responseBody));
						if (jsonObject != null) {
							// The cast unboxes what extractValue returns for the int status field;
							// if this throws, the catch below logs it and neither the message nor
							// handleJson runs.
							int code = (Integer) ResponseParser.getInstance().extractValue(
									jsonObject, "int", "status");
							if (code == 1) {
								Message msg = Message.obtain();
								msg.what = 99;
								msg.obj = PublicMethodUtil.getInstance().parseHomeInfo(jsonObject);
								handler.sendMessage(msg);
							}
							// handleJson runs whether or not status is 1, so subclasses also see
							// non-success replies.
							handleJson(jsonObject);
						}
					} catch (Exception e) {
						LogUtils.log(TAG, e.toString());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					if (loadingDialog != null && showLoading) {
						// 滚动等待
						loadingDialog.cancel();
						loadingDialog.dismiss();
					}
					Toast.makeText(context, "网络访问失败", Toast.LENGTH_SHORT).show();
				}
			};
		}

		httpClient.setTimeout(timeout);

		params.setContentEncoding("UTF-8");

		if (loadingDialog != null && showLoading) {
			loadingDialog.show();
		}

		// Matching is case-sensitive and only "get" and "post" send a request; the get branch
		// passes no params, so only a POST carries them.
		switch (method) {
		case "get":

			httpClient.get(context, url, responseHandler);

			break;

		case "post":

			httpClient.post(url, params, responseHandler);

			break;

		default:
			break;
		}
	}

	/**
	 * 处理json数据
	 * 
	 * @param jsonObj
	 */
	protected abstract void handleJson(JSONObject jsonObj);
}
