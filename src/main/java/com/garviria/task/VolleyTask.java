/*
 * Base for JSON GET requests over Volley. Subclasses supply the base URL, query params and success
 * and error handling, and createRequest turns these into a JsonObjectRequest queued through
 * RequestHelper. A reply whose status is 1 goes to onSuccess, and then a what 99 message with
 * parseHomeInfo's result goes to the Handler; any other status goes to onError with the reply's
 * msg. Volley errors become a toast chosen by error type, and the loading dialog is dismissed on
 * both paths.
 */
package com.garviria.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.RequestHelper;
import com.garviria.utils.LogUtils;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class VolleyTask {
	
	private static final String TAG = VolleyTask.class.getSimpleName();
	// 重试机制
	private RetryPolicy policy;
	// 是否需要缓存返回结果
	private boolean shouldCache = false;
	// 是否显示等待框
	private boolean showDialog = true;
	// 加载对话框
	private Dialog loadingDialog;
	// 是否显示等待框（用于标记当次请求的showDialog是否为true）
	private boolean dialogPending = true;
	// 返回结果给ui层
	private Handler handler;
	
	protected Context context;

	// the last request queued, which cancel() stops
	private JsonObjectRequest request;
	// the URL that buildUrl built last, for the next request
	private String nextUrl;
	
	/**
	 * context may be null; when it is not, it must be an Activity, and the dialog is only made
	 * while that Activity is not finishing.
	 */
	public VolleyTask(Context context, Handler handler) {
		
		this.context = context;
		
		if (this.context != null && !((Activity) context).isFinishing()) {
			// 滚动等待
			loadingDialog = UserStatusManager.createLoadingDialog(context,
					"正在加载中......");
		}
		
		this.handler = handler;
	}
	
	protected abstract String getUrl();

	protected abstract Map<String, Object> getParams();

	protected abstract void onSuccess(JSONObject jsonObject);

	protected abstract void onError(String errorStr);

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
		// This only affects the next showLoadingDialog call; dismissing the dialog does not check
		// showDialog.
		dialogPending = true;
	}

	public void setShouldCache(boolean shouldCache) {
		this.shouldCache = shouldCache;
	}

	public String buildUrl(Map<String, Object> params) {
		String url;
		// With null or empty params the URL is getUrl() unchanged.
		if (params != null && params.size() > 0) {
			String str = "";
			try {
				Iterator iter = params.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					Object value = entry.getValue();
					// Pairs follow the map's iteration order; for example {page=2, kw="a b"} gives
					// "&page=2&kw=a+b". An exception, such as from a null value, ends the loop,
					// and the URL keeps only the pairs appended before it.
					str += "&" + key + "=" + URLEncoder.encode(value.toString(), "UTF-8"); // 对参数进行URL编码
				}
			} catch (Exception e) {
			}
			url = getUrl() + str; // 构建请求URL
		} else {
			url = getUrl();
		}
		// A caller that builds the URL itself sends its next request to it.
		return nextUrl = url;
	}

	public JsonObjectRequest createRequest() {
		// 显示对话框
		showLoadingDialog();
		// A URL from an earlier buildUrl call is used once and then cleared, so the next
		// createRequest rebuilds the URL from getParams().
		String url = nextUrl != null ? nextUrl : buildUrl(getParams());
		nextUrl = null;

		LogUtils.log("ccccc", url);

		// The request is a GET with no body, so params travel only in the URL query.
		request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handleResponse(response);
					}

					public void handleResponse(final JSONObject response) {
						try {

							// getInt and getString throw when status or msg is missing. The catch
							// below only logs this, and the dialog is still dismissed after it.
							int status = (int) response.getInt("status");
							String msg = response.getString("msg").toString()
									.trim();
							// onSuccess runs before the what 99 message, so if onSuccess throws,
							// that message is not sent.
							if (status == 1) {

								onSuccess(response);// 做进一步格式解析，数据传到各ui层

								Message msgg = Message.obtain();
								msgg.what = 99;
								msgg.obj = PublicMethodUtil.getInstance()
										.parseHomeInfo(response);
								handler.sendMessage(msgg);

							} else {
								onError(msg);
								LogUtils.log(TAG, msg);
							}
						} catch (Exception e) {
							e.getStackTrace();
							LogUtils.log("zhangyi", e.toString());
						}
						// 关闭对话框
						if (loadingDialog != null && loadingDialog.isShowing()
								&& context != null
								&& !((Activity) context).isFinishing()) {
							// The dialog is dismissed only while it is showing and the Activity is
							// still alive, which avoids touching a window that belongs to a
							// finished screen.
							loadingDialog.dismiss();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (loadingDialog != null && loadingDialog.isShowing()
								&& context != null
								&& !((Activity) context).isFinishing()) {
							loadingDialog.dismiss();
						}
						String errMsg;
						if (ServerError.class.isInstance(error)) {
							errMsg = "服务端出错了！";
						} else if (NoConnectionError.class.isInstance(error)) {
							errMsg = "无网络，请检查您的网络设置！";
						} else if (TimeoutError.class.isInstance(error)) {
							errMsg = "网络访问超时了，请您稍后再试！";
						} else if (NetworkError.class.isInstance(error)) {
							errMsg = "网络异常了！";
						} else if (ParseError.class.isInstance(error)) {
							errMsg = "解析数据出错了！";
						} else {
							// Other error types use the error's own message, which Volley may
							// leave null.
							errMsg = error.getMessage();
						}
						ToastUtil.showToast(context, errMsg);
					}
				});
		// 设置重连机制
		if (policy != null) {
			// When policy is null, the else branch uses a 30000 ms timeout with 0 retries and a
			// backoff multiplier of 0, so each request is tried once.
			request.setRetryPolicy(policy);
		} else {
			// 默认的重试机制
			request.setRetryPolicy(new DefaultRetryPolicy(30000,
					// 重试0次
					0,
					// 倍数因子
					0.0F));
		}

		// 设置请求是否需要缓存
		request.setShouldCache(shouldCache);
		// 加入队列
		RequestHelper.addRequest(request, context);
		// The same request is kept in the request field, so cancel() stops the most recent one.
		return request;
	}

	// start, startTask, execute and run all send the request as createRequest does.
	public void start() {
		createRequest();
	}

	public void startTask() {
		createRequest();
	}

	public void execute() {
		createRequest();
	}

	public void run() {
		createRequest();
	}

	// setShowLoading, setShowProgress, setInitialLoad and setRefresh all set showDialog.
	public void setShowLoading(boolean showDialog) {
		setShowDialog(showDialog);
	}

	public void setShowProgress(boolean showDialog) {
		setShowDialog(showDialog);
	}

	public void setInitialLoad(boolean showDialog) {
		setShowDialog(showDialog);
	}

	public void setRefresh(boolean showDialog) {
		setShowDialog(showDialog);
	}

	/**
	 * The answer of the last request is dropped; a request sent later is answered as usual.
	 */
	public void cancel() {
		if (request != null) {
			// Only the most recently created request is cancelled; earlier ones sent by this task
			// keep running.
			request.cancel();
		}
	}

	/**
	 * Forgets the last request, so a later cancel() leaves it alone.
	 */
	public void clearCancelFlag() {
		request = null;
	}

	public void showLoadingDialog() {
		// Shown only when showDialog is true, the dialog exists and the Activity is not finishing;
		// otherwise the request runs without a dialog.
		if (isShowDialog() && loadingDialog != null && context != null
				&& !((Activity) context).isFinishing()) {
			loadingDialog.show();
		}
	}

}
