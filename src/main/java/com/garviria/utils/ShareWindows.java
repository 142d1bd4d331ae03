/*
 * Shows full-screen popups whose buttons share a web page to a WeChat chat or to WeChat Moments
 * through ShareSDK, and reacts to how each share ends. Every share button shows the optional
 * progress dialog, sets UserStatusManager.shareStarted, builds Wechat.ShareParams and attaches a
 * listener that turns the ShareSDK outcome into a Message with what 0 (complete), 1 (error) or 2
 * (cancel). The shared handler receives these, closes the dialog and, on success, picks an
 * ActionTask code from the shareType and targetId given to the constructor. The shareToMoments
 * flag, set by the Moments buttons, ties a click to its later callback for the Moments-only cases.
 * Each show method replaces the popupWindow field that all dismiss listeners read.
 */
package com.garviria.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.net.ActionTask;

import java.util.HashMap;

public class ShareWindows {

	/**
	 * Holds the popup from the latest show call; every dismiss listener reads this field, so after
	 * a second show call the buttons of an older popup dismiss the newer one instead.
	 */
	private PopupWindow popupWindow;
	private Activity activity;
	/**
	 * Optional progress dialog; every use checks it for null and checks that the activity is not
	 * finishing before showing or closing it.
	 */
	private Dialog dialog;
	/**
	 * Sent with every ActionTask request on success; when it is null the handler skips the
	 * shareType lookup and only runs the share_link call.
	 */
	private String targetId = "";
	/**
	 * Compared against six fixed strings in handleMessage to choose the follow-up request; any
	 * other value falls to the default branch, and a null value would make the String switch
	 * throw.
	 */
	private String shareType = "";
	/**
	 * Holds "1" while a Moments share started from this instance awaits its callback; set by the
	 * Moments buttons of the three image-sharing windows, and put back to "0" on error, on cancel,
	 * and when a case 3 or 4 success consumes it.
	 */
	private String shareToMoments = "0";

	/**
	 * 主线程下的handler，处理分享结果的回调
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// The no-argument Handler is bound to the looper of the thread that builds this object, so
		// constructing it on the main thread is what lets the ShareSDK callbacks close the dialog
		// and show toasts from here.
		@Override
		public void handleMessage(Message msg) {
			// 更新UI主线程
			super.handleMessage(msg);
			// what is 0 for onComplete, 1 for onError and 2 for onCancel, as posted by every
			// PlatformActionListener below.
			switch (msg.what) {
			case 0:
				if (targetId != null) {
					// Stays -1 when shareType matches none of the cases, which routes to the
					// default branch.
					int sharePosition = -1;
					switch (shareType) {
					case "thread":
						sharePosition = 0;
						break;
					case "thread_red_bag":
						sharePosition = 1;
						break;
					case "red_bag":
						sharePosition = 2;
						break;
					case "redBagShareJungle":
						sharePosition = 3;
						break;
					case "newManOnlyShare":
						sharePosition = 4;
						break;
					case "0YuanBuyCallback":
						sharePosition = 5;
						break;
					}
					// Maps the position to an ActionTask code: 0 to 15, 1 to 18, 2 to 22, 3 to 23,
					// 4 to 24, 5 to 25; for example shareType "red_bag" gives position 2 and a
					// request with code 22 for targetId.
					switch (sharePosition) {
					case 0://分享帖子
						(new ActionTask(activity, handler, 15, targetId)).sendRequest();
						e.a(activity, "share_thread", "分享帖子");
						break;
					case 1://分享红包
						(new ActionTask(activity, handler, 18, targetId)).sendRequest();
						e.a(activity, "share_red_bag", "分享红包");
						break;
					case 2:
						(new ActionTask(activity, handler, 22, targetId)).sendRequest();
						e.a(activity, "share_red_bag", "分享红包");
						break;
					// With shareType "redBagShareJungle", a Moments click sets the flag to "1", so
					// its success sends code 23; a chat share leaves the flag at "0" and nothing
					// is sent.
					case 3://仅在分享到朋友圈后回调
						if("1".equals(shareToMoments)) {
							// Cleared before the request so a later success from a chat share
							// cannot reuse this Moments marker.
							shareToMoments = "0";
							(new ActionTask(activity, handler, 23, targetId)).sendRequest();
							e.a(activity, "goodsDetailRedBag", "商品详情分享朋友圈红包");
						}
						break;
					// Same flag check and reset as case 3, with code 24.
					case 4://仅在分享到朋友圈后回调
						if("1".equals(shareToMoments)) {
							shareToMoments = "0";
							(new ActionTask(activity, handler, 24, targetId)).sendRequest();
							e.a(activity, "goodsDetailRedBag", "新人专享分享回调");
						}
						break;
					case 5://0元购
						(new ActionTask(activity, handler, 25, targetId)).sendRequest();
						e.a(activity, "0YuanBuyCallback", "0元购活动回调");
						break;
					// Unmatched shareType values only run the share_link call, with shareType as
					// its last argument.
					default:
						e.a(activity, "share_link", shareType);
						break;
					}
				} else {
					// A null targetId takes the same share_link call as an unmatched shareType,
					// whatever shareType holds.
					e.a(activity, "share_link", shareType);
				}
				// Closes the progress dialog after every success; skipped when the activity is
				// finishing so the dialog of a closing screen is left alone.
				if (dialog != null && !activity.isFinishing()) {
					dialog.cancel();
					dialog.dismiss();
				}
				break;
			case 1://分享出错
				// Reset so a failed Moments share cannot make a later chat share pass the case 3
				// or 4 check.
				shareToMoments = "0";
				if (dialog != null && !activity.isFinishing()) {
					dialog.cancel();
					dialog.dismiss();
				}
				// Every onError reaches this same message whatever the Throwable was; the real
				// cause appears only in the log lines written by the listener.
				Toast.makeText(activity, "微信客户端没有安装或者版本太低", Toast.LENGTH_SHORT).show();
				break;
			case 2://取消分享
				// Same reset as on error, so a cancelled Moments share triggers no follow-up
				// request.
				shareToMoments = "0";
				if (dialog != null && !activity.isFinishing()) {
					dialog.cancel();
					dialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * dialog may be null; targetId and shareType are fixed for the life of the instance and decide
	 * what a successful share triggers.
	 */
	public ShareWindows(Activity activity, Dialog dialog, String targetId, String shareType) {
		super();
		this.activity = activity;
		this.dialog = dialog;
		this.targetId = targetId;
		this.shareType = shareType;
	}

	/**
	 * 仅分享url
	 * 
	 * @param view
	 * @param parentview
	 * @param title
	 * @param content
	 * @param shareUrl
	 * @return
	 */
	public PopupWindow showShareWindowWithoutImage(View view, View parentview, final String title, final String content,
			final String shareUrl) {

		// parentview becomes the popup content at full width and height; it must already contain
		// rl_weixin, rl_friend and tv_cancel, since the findViewById results are used without null
		// checks.
		popupWindow = new PopupWindow(parentview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);

		ColorDrawable cd = new ColorDrawable(activity.getResources().getColor(R.color.dialogbg));
		// 200 of 255 keeps the dialogbg colour about 78% opaque.
		cd.setAlpha(200);
		popupWindow.setBackgroundDrawable(cd);

		// Centred over the window that holds view, with zero offsets.
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		popupWindow.setOutsideTouchable(true);

		RelativeLayout rl_weixin = (RelativeLayout) parentview.findViewById(R.id.rl_weixin);
		RelativeLayout rl_friend = (RelativeLayout) parentview.findViewById(R.id.rl_friend);
		TextView tv_cancel = (TextView) parentview.findViewById(R.id.tv_cancel);

		// Chat share; no image URL is set in this window, so only title, text and link are sent.
		rl_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays up until the handler closes it on complete, error or cancel.
				if (dialog != null && !activity.isFinishing()) {
					dialog.show();
				}
				// Static flag set before every share in this class; nothing here clears it.
				UserStatusManager.shareStarted = 1;
				// ShareSDK is initialised on each click, before getPlatform is called.
				ShareSDK.initSDK(activity);
				Wechat.ShareParams wx = new Wechat.ShareParams();
				wx.setShareType(Platform.SHARE_WEBPAGE);
				wx.setTitle(title);
				wx.setText(content);
				wx.setUrl(shareUrl);

				// Wechat.NAME targets a chat and WechatMoments.NAME targets Moments; the
				// Wechat.ShareParams object is used for both.
				Platform wxfriends = ShareSDK.getPlatform(Wechat.NAME);
				// The listener only posts a Message; all UI and follow-up work happens in the
				// handler.
				wxfriends.setPlatformActionListener(new PlatformActionListener() {

					public void onError(Platform arg0, int arg1, Throwable arg2) {
						LogUtils.log("weixinonError", String.valueOf(arg1));
						LogUtils.log("weixinarg0", arg0.toString());
						LogUtils.log("weixinarg2", arg2.toString());
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}

					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						LogUtils.log("weixinonComplete", String.valueOf(arg1));
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					}

					public void onCancel(Platform arg0, int arg1) {
						LogUtils.log("weixinonCancel", String.valueOf(arg1));
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				});
				// Unlike the other windows, this one stays open after a share click; tv_cancel is
				// what dismisses it.
				wxfriends.share(wx);
			}
		});
		rl_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && !activity.isFinishing()) {
					dialog.show();
				}
				UserStatusManager.shareStarted = 1;

				ShareSDK.initSDK(activity);
				Wechat.ShareParams wx = new Wechat.ShareParams();
				wx.setShareType(Platform.SHARE_WEBPAGE);
				wx.setTitle(title);
				wx.setText(content);
				wx.setUrl(shareUrl);
				// This Moments button does not set shareToMoments, so a success here never passes
				// the case 3 or 4 check.
				Platform wxfriends = ShareSDK.getPlatform(WechatMoments.NAME);
				wxfriends.setPlatformActionListener(new PlatformActionListener() {
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						LogUtils.log("onError", String.valueOf(arg1));
						LogUtils.log("arg0", arg0.toString());
						LogUtils.log("arg2", arg2.toString());
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}

					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						LogUtils.log("onComplete", String.valueOf(arg1));
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					}

					public void onCancel(Platform arg0, int arg1) {
						LogUtils.log("onCancel", String.valueOf(arg1));
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				});
				wxfriends.share(wx);
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses whichever popup the field currently holds.
				popupWindow.dismiss();
			}
		});
		// Returned so the caller can dismiss or keep a reference to the popup itself.
		return popupWindow;
	}

	/**
	 * 实现分享的popupWindow
	 * 
	 * @param view
	 * @param parentview
	 * @param title
	 *            分享的标题
	 * @param description
	 * @param uri
	 * @param shareUrl
	 * @return
	 */
	public PopupWindow showShareWindow(View view, View parentview, final String title, final String description,
			final String uri, final String shareUrl) {

		// Same setup as the URL-only window; parentview must hold the same three views.
		popupWindow = new PopupWindow(parentview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);

		ColorDrawable cd = new ColorDrawable(activity.getResources().getColor(R.color.dialogbg));
		cd.setAlpha(200);
		popupWindow.setBackgroundDrawable(cd);

		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		popupWindow.setOutsideTouchable(true);

		RelativeLayout rl_weixin = (RelativeLayout) parentview.findViewById(R.id.rl_weixin);
		RelativeLayout rl_friend = (RelativeLayout) parentview.findViewById(R.id.rl_friend);
		TextView tv_cancel = (TextView) parentview.findViewById(R.id.tv_cancel);

		rl_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && !activity.isFinishing()) {
					dialog.show();
				}
				UserStatusManager.shareStarted = 1;
				ShareSDK.initSDK(activity);
				Wechat.ShareParams wx = new Wechat.ShareParams();
				wx.setTitle(title);
				wx.setText(description);
				wx.setShareType(Platform.SHARE_WEBPAGE);
				wx.setUrl(shareUrl);
				// uri is passed as the image URL of the shared card.
				wx.setImageUrl(uri);
				Platform wxfriends = ShareSDK.getPlatform(Wechat.NAME);
				wxfriends.setPlatformActionListener(new PlatformActionListener() {

					public void onError(Platform arg0, int arg1, Throwable arg2) {
						LogUtils.log("weixinonError", String.valueOf(arg1));
						LogUtils.log("weixinarg0", arg0.toString());
						LogUtils.log("weixinarg2", arg2.toString());
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}

					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						LogUtils.log("weixinonComplete", String.valueOf(arg1));
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					}

					public void onCancel(Platform arg0, int arg1) {
						LogUtils.log("weixinonCancel", String.valueOf(arg1));
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				});
				wxfriends.share(wx);
				// Dismissed right after share() is called; the outcome still arrives later through
				// the handler, which does not depend on the popup.
				popupWindow.dismiss();
			}
		});
		rl_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && !activity.isFinishing()) {
					dialog.show();
				}
				// Marks this click as a Moments share so a later success can run case 3 or 4; it
				// is set before share() so the flag is in place when the callback posts.
				shareToMoments = "1";
				UserStatusManager.shareStarted = 1;
				ShareSDK.initSDK(activity);
				Wechat.ShareParams wx = new Wechat.ShareParams();
				wx.setShareType(Platform.SHARE_WEBPAGE);
				wx.setTitle(title);
				wx.setText(description);
				wx.setUrl(shareUrl);
				wx.setImageUrl(uri);
				Platform wxfriends = ShareSDK.getPlatform(WechatMoments.NAME);
				wxfriends.setPlatformActionListener(new PlatformActionListener() {
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						LogUtils.log("onError", String.valueOf(arg1));
						LogUtils.log("arg0", arg0.toString());
						LogUtils.log("arg2", arg2.toString());
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}

					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						LogUtils.log("onComplete", String.valueOf(arg1));
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					}

					public void onCancel(Platform arg0, int arg1) {
						LogUtils.log("onCancel", String.valueOf(arg1));
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				});
				wxfriends.share(wx);
				popupWindow.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}

	/**
	 * 实现分享的popupWindow，带复制链接
	 * 
	 * @param view
	 * @param parentview
	 * @param title
	 *            分享的标题
	 * @param description
	 * @param uri
	 * @param shareUrl
	 * @return
	 */
	public PopupWindow showShareWindowWithCopy(View view, View parentview, final String title,
			final String description, final String uri, final String shareUrl) {

		// Same window as showShareWindow plus a copy-link row, so parentview must also contain
		// rl_copy_url.
		popupWindow = new PopupWindow(parentview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);

		ColorDrawable cd = new ColorDrawable(activity.getResources().getColor(R.color.dialogbg));
		cd.setAlpha(200);
		popupWindow.setBackgroundDrawable(cd);

		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		popupWindow.setOutsideTouchable(true);

		RelativeLayout rl_weixin = (RelativeLayout) parentview.findViewById(R.id.rl_weixin);
		RelativeLayout rl_friend = (RelativeLayout) parentview.findViewById(R.id.rl_friend);
		RelativeLayout rl_copyurl = (RelativeLayout) parentview.findViewById(R.id.rl_copy_url);
		TextView tv_cancel = (TextView) parentview.findViewById(R.id.tv_cancel);

		rl_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && !activity.isFinishing()) {
					dialog.show();
				}
				UserStatusManager.shareStarted = 1;
				ShareSDK.initSDK(activity);
				Wechat.ShareParams wx = new Wechat.ShareParams();
				wx.setTitle(title);
				wx.setText(description);
				wx.setShareType(Platform.SHARE_WEBPAGE);
				wx.setUrl(shareUrl);
				wx.setImageUrl(uri);
				Platform wxfriends = ShareSDK.getPlatform(Wechat.NAME);
				wxfriends.setPlatformActionListener(new PlatformActionListener() {

					public void onError(Platform arg0, int arg1, Throwable arg2) {
						LogUtils.log("weixinonError", String.valueOf(arg1));
						LogUtils.log("weixinarg0", arg0.toString());
						LogUtils.log("weixinarg2", arg2.toString());
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}

					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						LogUtils.log("weixinonComplete", String.valueOf(arg1));
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					}

					public void onCancel(Platform arg0, int arg1) {
						LogUtils.log("weixinonCancel", String.valueOf(arg1));
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				});
				wxfriends.share(wx);
				popupWindow.dismiss();
			}
		});
		rl_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && !activity.isFinishing()) {
					dialog.show();
				}
				// Same Moments marker as in showShareWindow.
				shareToMoments = "1";
				UserStatusManager.shareStarted = 1;
				ShareSDK.initSDK(activity);
				Wechat.ShareParams wx = new Wechat.ShareParams();
				wx.setShareType(Platform.SHARE_WEBPAGE);
				wx.setTitle(title);
				wx.setText(description);
				wx.setUrl(shareUrl);
				wx.setImageUrl(uri);
				Platform wxfriends = ShareSDK.getPlatform(WechatMoments.NAME);
				wxfriends.setPlatformActionListener(new PlatformActionListener() {
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						LogUtils.log("onError", String.valueOf(arg1));
						LogUtils.log("arg0", arg0.toString());
						LogUtils.log("arg2", arg2.toString());
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}

					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						LogUtils.log("onComplete", String.valueOf(arg1));
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					}

					public void onCancel(Platform arg0, int arg1) {
						LogUtils.log("onCancel", String.valueOf(arg1));
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				});
				wxfriends.share(wx);
				popupWindow.dismiss();
			}
		});
		rl_copyurl.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// An empty shareUrl copies nothing and shows no toast, but the popup still closes
				// below.
				if (!"".equals(shareUrl)) {
					// Uses the older android.content.ClipboardManager.setText, hence the
					// deprecation suppression; the link is stored as plain text.
					ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
					cmb.setText(shareUrl);
					Toast.makeText(activity, "复制成功", Toast.LENGTH_LONG).show();
				}
				popupWindow.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}
	
	/**
	 * 带红包状态的分享popupWindow
	 * 
	 * @param view
	 * @param type
	 *            1 无红包，2 有红包，3 领券
	 * @param title
	 * @param description
	 * @param uri
	 * @param shareUrl
	 */
	public PopupWindow showRedBagShareWindow(View view, int type, final String title, final String description,
			final String uri, final String shareUrl) {
		// Inflates its own layout instead of taking a parentview, so every view looked up below
		// comes from popupwindow_publish_share_redbag.
		View parentview = View.inflate(activity, R.layout.popupwindow_publish_share_redbag, null);

		popupWindow = new PopupWindow(parentview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// popupwindow背景
		ColorDrawable cd = new ColorDrawable(activity.getResources().getColor(R.color.translucent_background_dd));
		// Unlike the other windows, no alpha is applied; the translucent_background_dd colour is
		// used as is.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setOutsideTouchable(true);
		// 在某个区域居中
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		// 红包状态
		ImageView iv_state_image = (ImageView) parentview.findViewById(R.id.iv_state_image);
		ImageView iv_share_have_redbag = (ImageView) parentview.findViewById(R.id.iv_share_have_redbag);
		TextView tv_state_text = (TextView) parentview.findViewById(R.id.tv_state_text);
		TextView tv_name = (TextView) parentview.findViewById(R.id.tv_name);

		// Types 1 and 3 show the no-red-bag image and hide the badge, type 2 shows the red-bag
		// image and the badge, and type 3 also retitles tv_name; any other value leaves the
		// layout's own defaults.
		switch (type) {
		case 1:
			iv_state_image.setImageResource(R.drawable.publish_no_redbag);
			iv_share_have_redbag.setVisibility(View.GONE);
			tv_state_text.setText("呼朋唤友来出价！");
			break;
		case 2:
			iv_state_image.setImageResource(R.drawable.publish_redbag);
			iv_share_have_redbag.setVisibility(View.VISIBLE);
			tv_state_text.setText("呼朋唤友领红包！");
			break;
		case 3:
			iv_state_image.setImageResource(R.drawable.publish_no_redbag);
			iv_share_have_redbag.setVisibility(View.GONE);
			tv_state_text.setText("快叫小伙伴来领券吧！");
			tv_name.setText("添加成功");
			break;
		}
		// 点击关闭按钮让其消失
		ImageView iv_guanbi = (ImageView) parentview.findViewById(R.id.iv_guanbi);
		// This layout has no tv_cancel; the close icon is its dismiss button.
		iv_guanbi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		RelativeLayout rl_weixin = (RelativeLayout) parentview.findViewById(R.id.rl_weixin);
		RelativeLayout rl_friend = (RelativeLayout) parentview.findViewById(R.id.rl_friend);

		// Chat and Moments handlers match those in showShareWindow; both dismiss the popup right
		// after starting the share.
		rl_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && !activity.isFinishing()) {
					dialog.show();
				}
				UserStatusManager.shareStarted = 1;
				ShareSDK.initSDK(activity);
				Wechat.ShareParams wx = new Wechat.ShareParams();
				wx.setTitle(title);
				wx.setText(description);
				wx.setShareType(Platform.SHARE_WEBPAGE);
				wx.setUrl(shareUrl);
				wx.setImageUrl(uri);
				Platform wxfriends = ShareSDK.getPlatform(Wechat.NAME);
				wxfriends.setPlatformActionListener(new PlatformActionListener() {

					public void onError(Platform arg0, int arg1, Throwable arg2) {
						LogUtils.log("weixinonError", String.valueOf(arg1));
						LogUtils.log("weixinarg0", arg0.toString());
						LogUtils.log("weixinarg2", arg2.toString());
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}

					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						LogUtils.log("weixinonComplete", String.valueOf(arg1));
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					}

					public void onCancel(Platform arg0, int arg1) {
						LogUtils.log("weixinonCancel", String.valueOf(arg1));
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				});
				wxfriends.share(wx);
				popupWindow.dismiss();
			}
		});
		rl_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && !activity.isFinishing()) {
					dialog.show();
				}
				// Lets case 3 or 4 run when this Moments share succeeds.
				shareToMoments = "1";
				UserStatusManager.shareStarted = 1;
				ShareSDK.initSDK(activity);
				Wechat.ShareParams wx = new Wechat.ShareParams();
				wx.setShareType(Platform.SHARE_WEBPAGE);
				wx.setTitle(title);
				wx.setText(description);
				wx.setUrl(shareUrl);
				wx.setImageUrl(uri);
				Platform wxfriends = ShareSDK.getPlatform(WechatMoments.NAME);
				wxfriends.setPlatformActionListener(new PlatformActionListener() {
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						LogUtils.log("onError", String.valueOf(arg1));
						LogUtils.log("arg0", arg0.toString());
						LogUtils.log("arg2", arg2.toString());
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}

					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						LogUtils.log("onComplete", String.valueOf(arg1));
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					}

					public void onCancel(Platform arg0, int arg1) {
						LogUtils.log("onCancel", String.valueOf(arg1));
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				});
				wxfriends.share(wx);
				popupWindow.dismiss();
			}
		});
		// Returned for the caller; the same object is also held in popupWindow.
		return popupWindow;
	}

}
