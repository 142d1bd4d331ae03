/*
 * Builds one GET request URL for a single user action chosen by a numeric mode (follow or unfollow
 * a tag or member, like, approve, favourite, collect, share, delete, reward and similar), then
 * sends it asynchronously and reacts to the JSON reply. The constructor fixes the URL from the
 * mode, the stored auth and the target id. sendRequest fires the request, and its callbacks use
 * the same mode to pick statistics events, toasts, dialogs and the status value. Every reply whose
 * status is 1 sends a what=99 message with parsed home info to the handler before the
 * mode-specific step.
 */
package com.garviria.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.utils.ConfirmDialog;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用于各种点击用户交互的网络请求。
 */
public class ActionTask {
	/**
	 * 操作对象ID
	 */
	private String targetId;
	/**
	 * 操作类型
	 */
	private int mode;
	/**
	 * 请求接口地址
	 */
	private String requestUrl;
	/**
	 * handler
	 */
	private Handler handler;
	/**
	 * 登录凭证
	 */
	private String auth;
	/**
	 * 返回操作状态。-1：接口返回失败；-2：请求错误
	 */
	private int status;
	/**
	 * Used for toasts, statistics and dialogs; for mode 17 it is cast to Activity and finished, so
	 * it must be an Activity there.
	 */
	private Context context;
	/**
	 * Informational dialog only: both confirm and cancel callbacks are empty, so it just shows the
	 * text passed to createUpdateDialog in modes 18, 22 and 23.
	 */
	private ConfirmDialog tipDialog;

	/**
	 * 创建一个操作请求
	 * 
	 * @param context
	 * @param handler
	 * @param mode
	 *            操作类型（1-25）
	 * @param targetId
	 */
	public ActionTask(Context context, Handler handler, int mode,
			String targetId) {
		this.context = context;
		this.handler = handler;
		this.mode = mode;
		this.targetId = targetId;
		// Falls back to an empty string when no auth is stored, and the request is still built
		// with that value in the auth parameter.
		auth = World.sharedPreferences.getString("auth", "");
		if (tipDialog == null) {
			tipDialog = new ConfirmDialog() {

				@Override
				protected void onConfirm() {
				}

				@Override
				protected void onCancel() {
				}
			};
		}
		// Each mode maps to one module and action appended to UserStatusManager.apiUrl, with
		// targetId concatenated as-is and not URL-encoded; for modes 1 to 14 each even mode
		// reverses the preceding odd one. For example, mode 3 with targetId 42 gives apiUrl +
		// "&mod=Common&act=followMember&auth=<auth>&touid=42", and mode 4 gives the matching
		// removeMember URL. A mode outside 1-25 matches no case and leaves requestUrl null.
		switch (this.mode) {

		case 1:
			requestUrl = UserStatusManager.apiUrl + "&mod=Common&act=followTag&auth=" + auth
					+ "&tagid=" + targetId;
			break;
		case 2:
			requestUrl = UserStatusManager.apiUrl+"&mod=Common&act=removeTag&auth=" + auth
					+ "&tagid=" + targetId;
			break;

		case 3:
			requestUrl = UserStatusManager.apiUrl+
					"&mod=Common&act=followMember&auth=" + auth + "&touid="
					+ targetId;
			break;
		case 4:
			requestUrl = UserStatusManager.apiUrl+
					"&mod=Common&act=removeMember&auth=" + auth + "&touid="
					+ targetId;
			break;

		case 5:
			requestUrl = UserStatusManager.apiUrl+"&mod=Common&act=like&auth=" + auth
					+ "&tid=" + targetId;
			break;

		case 6:
			requestUrl =UserStatusManager.apiUrl+ "&mod=Common&act=dislike&auth=" + auth
					+ "&tid=" + targetId;
			break;

		case 7:
			requestUrl = UserStatusManager.apiUrl+"&mod=Thread&act=postApprove&auth=" + auth
					+ "&pid=" + targetId;
			break;
		case 8:
			requestUrl =UserStatusManager.apiUrl+ "&mod=Thread&act=postCancelApprove&auth=" + auth
					+ "&pid=" + targetId;
			break;

		case 9:
			requestUrl =UserStatusManager.apiUrl+ "&mod=Goods&act=addFavourite&auth=" + auth
					+ "&gid=" + targetId;
			break;
		case 10:
			requestUrl = UserStatusManager.apiUrl+"&mod=Goods&act=removeFavourite&auth=" + auth
					+ "&gid=" + targetId;
			break;

		case 11:
			requestUrl = UserStatusManager.apiUrl+"&mod=Shop&act=shopCollect&auth=" + auth
					+ "&shopid=" + targetId;
			break;
		case 12:
			requestUrl = UserStatusManager.apiUrl+"&mod=Shop&act=removeCollect&auth=" + auth
					+ "&shopid=" + targetId;
			break;

		case 13:
			requestUrl = UserStatusManager.apiUrl+"&mod=Goods&act=goodsCollect&auth=" + auth
					+ "&gid=" + targetId;
			break;
		case 14:
			requestUrl = UserStatusManager.apiUrl+"&mod=Goods&act=removeCollect&auth=" + auth
					+ "&gid=" + targetId;
			break;
		case 15:
			requestUrl = UserStatusManager.apiUrl+"&mod=Thread&act=share&auth=" + auth
					+ "&tid=" + targetId;

			break;
		case 16:
			requestUrl = UserStatusManager.apiUrl+"&mod=Thread&act=threadDel&auth=" + auth
					+ "&tid=" + targetId;
			break;
		case 17:
			requestUrl = UserStatusManager.apiUrl+"&mod=Common&act=reward&auth=" + auth
					+ "&tid=" + targetId;
			break;
		case 18:
			// Also attaches UserStatusManager.grabbedLuckyBagId as it is at construction time, so
			// that value must be set before this task is created.
			requestUrl = UserStatusManager.apiUrl+"&mod=Common&act=shareReward&auth=" + auth
					+ "&tid=" + targetId + "&lid=" + UserStatusManager.grabbedLuckyBagId;
			break;
		case 19:
			requestUrl = UserStatusManager.apiUrl+"&mod=Common&act=articleCollect&id="
					+ targetId + "&auth=" + auth;
			break;
		case 20:
			requestUrl = UserStatusManager.apiUrl+
					"&mod=Common&act=removeArticleCollect&id=" + targetId
					+ "&auth=" + auth;
			break;
		case 21:
			requestUrl = UserStatusManager.apiUrl+"&mod=Common&act=articlePost&id=" + targetId
					+ "&auth=" + auth;
			break;
		case 22:
			requestUrl = UserStatusManager.apiUrl+
					"&mod=Common&act=shareReward&auth=" + auth
					+ "&rid=" + targetId;
			break;
		case 23:
			requestUrl = UserStatusManager.apiUrl+"&mod=Common&act=callbackShare&auth=" + auth
					+ "&gid=" + targetId;
			break;
		case 24:
			requestUrl = UserStatusManager.apiUrl+"&mod=Activity&act=vipShareCallback&auth="
					+ auth + "&gid=" + targetId;
			break;
		case 25:
			requestUrl = UserStatusManager.apiUrl+"&mod=Activity&act=zeroShareCallback&auth="
					+ auth + "&gid=" + targetId;
			break;
		}
	}

	/**
	 * 发出请求
	 */
	public int sendRequest() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Fires the GET asynchronously; status is only assigned inside the callbacks below, when
		// the reply or error arrives.
		client.get(requestUrl, new AsyncResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// 日志中隐藏登录凭证
				LogUtils.log("mPath", requestUrl == null || auth == null || auth.isEmpty()
						? requestUrl : requestUrl.replace(auth, "***"));
				LogUtils.log("responseBody", new String(responseBody));
				try {
					JSONObject response = new JSONObject(new String(
							responseBody));
					// The body must be a JSON object with an integer status and a string msg; a
					// non-JSON body or a missing key throws and lands in the catch, which only
					// logs.
					int code = response.getInt("status");
					String msg = response.getString("msg");
					if (code == 1) {
						// Read for every successful reply but used only by modes 18 and 22, where
						// any value other than "0" shows the doubled share reward dialog.
						String str_freeze = (String) ResponseParser
								.getInstance().extractValue(response, "String",
										"share_reward");

						// Sent on every reply with status 1 whatever the mode, so the handler must
						// be non-null and must accept what 99.
						Message msg_home = new Message();
						msg_home.what = 99;
						msg_home.obj = PublicMethodUtil.getInstance()
								.parseHomeInfo(response);
						handler.sendMessage(msg_home);
						// Status rule: 1 after an add, follow or like action and 0 after its
						// reverse. Modes 15, 16, 17, 18, 22, 23, 24 and 25 never touch status, so
						// it keeps its earlier value.
						switch (mode) {

						case 1:
							status = 1;
							StatService.onEvent(context, "attention_tag",
									"关注话题");
							Toast.makeText(context, "已关注", Toast.LENGTH_SHORT)
									.show();
							break;
						case 2:
							status = 0;
							StatService.onEvent(context, "cacle_attention_tag",
									"取消关注话题");
							Toast.makeText(context, "取消关注", Toast.LENGTH_SHORT)
									.show();
							break;

						case 3:
							status = 1;
							StatService.onEvent(context, "attention_person",
									"关注人");
							Toast.makeText(context, "已关注", Toast.LENGTH_SHORT)
									.show();
							break;
						case 4:
							status = 0;
							StatService.onEvent(context, "cacle_attention_person",
									"取消关注人");
							Toast.makeText(context, "取消关注", Toast.LENGTH_SHORT)
									.show();
							break;

						case 5:
							StatService.onEvent(context, "thread_zan",
									"帖子点赞");
							status = 1;
							break;

						case 6:
							StatService.onEvent(context, "cacle_thread_zan",
									"帖子取消点赞");
							status = 0;
							break;

						case 7:
							StatService.onEvent(context, "reply_zan",
									"回复点赞");
							status = 1;
							break;
						case 8:
							StatService.onEvent(context, "cacle_reply_zan",
									"回复取消点赞");
							status = 0;
							break;

						case 9:
							StatService.onEvent(context, "goods_value",
									"商品点值");
							status = 1;
							break;
						case 10:
							StatService.onEvent(context, "cacle_goods_value",
									"商品取消点值");
							status = 0;
							break;

						case 11:
							status = 1;
							StatService.onEvent(context, "shop_store",
									"店铺收藏");
							// Modes 11, 12 and 25 show the server's msg text instead of a fixed
							// string.
							ToastUtil.showToast(context, msg);
							break;
						case 12:
							status = 0;
							StatService.onEvent(context, "cacle_shop_store",
									"店铺取消收藏");
							ToastUtil.showToast(context, msg);
							break;

						case 13:
							status = 0;
							StatService.onEvent(context, "goods_store",
									"商品收藏");
							Toast.makeText(context, "感谢收藏", Toast.LENGTH_SHORT)
									.show();
							break;
						case 14:
							status = 0;
							StatService.onEvent(context, "cacle_goods_store",
									"商品取消收藏");
							Toast.makeText(context, "没爱了", Toast.LENGTH_SHORT)
									.show();
							break;
						// 15 falls through to 16, and both do nothing beyond the what=99 message
						// already sent.
						case 15:

						case 16:

							break;
						case 17:
							// Broadcasts the reward for targetId and then closes the current
							// screen; if context is not an Activity the cast throws, and the catch
							// only logs it.
							ThreadActions
									.getInstance()
									.broadcastAction(
											(Activity) context,
											"ThreadDatailReward",
											targetId);
							((Activity) context).finish();
							break;
						case 18:
							if (!str_freeze.equals("0")) {
								tipDialog.createUpdateDialog(context, "温馨提示",
										"分享红包翻倍!");
							}
							break;
						case 19:
							status = 0;
							break;
						case 20:
							status = 0;
							break;
						case 21:
							status = 0;
							break;
						case 22:
							if (!str_freeze.equals("0")) {
								tipDialog.createUpdateDialog(context, "温馨提示",
										"分享红包翻倍!");
							}
							break;
						case 23:
							tipDialog.createUpdateDialog(context, "温馨提示",
									"分享朋友圈得红包啦");
							break;
						case 24:
							break;
						case 25:
							ToastUtil.showToast(context, msg);
							break;

						}
					} else {
						// Any status other than 1 shows the server's msg and sets -1; no what=99
						// message is sent in that case.
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						status = -1;// 失败
					}
				} catch (Exception e) {
					// JSON errors and cast failures end here and leave status unchanged; a what=99
					// message already sent before the failure is not withdrawn.
					LogUtils.log("action_log", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// Transport or HTTP error: the error body is ignored, and no toast or handler
				// message is produced.
				status = -2;// 请求错误
			}

		});
		return status;
	}

}
