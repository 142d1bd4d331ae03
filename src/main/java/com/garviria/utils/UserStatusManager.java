/*
 * Holds app-wide state: server addresses built when the class loads from World's build config and
 * version, static flags and counters that screens read and write, and per-user counts that a
 * singleton pushes into badge views. parseUserInfo stores counts taken from a server map.
 * refreshAll adds the chat unread count, then calls refreshBadges to update every badge, the
 * red-bag button and the level-up dialog, then clears the reward so its toast shows only once.
 * fetchSign stores the video signature in apiSign.
 */
package com.garviria.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.IndexActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.asynchttp.AsyncHttpHelper;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.chat.IMManager;
import com.garviria.customview.ToastHelper;
import com.garviria.fragment.CommunityFindFragment1;
import com.garviria.fragment.CommunityIndexFragment;
import com.garviria.fragment.MarketHomeFragment;
import com.garviria.fragment.PersonFragment;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserStatusManager
{
	public static UserStatusManager instance;
	public static String cameraPhotoPath = "";
	public static int requestCode = 10001;
	private Context context;
	/**
	 * Each address is fixed at class load from the values World reports at that moment; later
	 * changes in World do not alter them.
	 */
	public static final String apiUrl = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/api.php?app=api&api_version=" + World.getInstance().getVersion();
	public static final String homeUrl = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/index.php?app=wap";
	public static final String goldUrl = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/index.php?app=wap&mod=Gold&act=";
	public static final String adsUrl = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/act=ads";
	public static final String threadUrl = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/index.php?app=wap&mod=Thread&act=title";
	public static final String defaultLogoUrl = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/data/upload/default/logo.jpg";
	/**
	 * The thumbnail prefixes differ only in the size parameter, and callers append the file path
	 * after file=.
	 */
	public static final String thumbUrl150 = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/thumb.php?size=150x150&file=";
	public static final String thumbUrl200 = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/thumb.php?size=200x200&file=";
	public static final String thumbUrl300 = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/thumb.php?size=300x300&file=";
	public static final String thumbUrl400x0 = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/thumb.php?size=400x0&file=";
	public static final String thumbUrl400 = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/thumb.php?size=400x400&file=";
	public static final String thumbUrl640 = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/thumb.php?size=640x640&file=";
	public static final String thumbUrl640x0 = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/thumb.php?size=640x0&file=";
	public static final String thumbUrl750x0 = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/thumb.php?size=750x0&file=";
	/**
	 * Unlike the fixed-size prefixes, this one ends at size=, so the caller appends both the size
	 * and the file parameter.
	 */
	public static final String thumbUrlPrefix = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/thumb.php?size=";
	public static final String mallRulesUrl = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/index.php?app=wap&mod=Mall&act=rules";
	public static final String realNameRuleUrl = "http://" + World.getInstance().getBuildConfig() + ".auctionapp.example/index.php?app=wap&mod=Mall&act=realNameRule";
	// Other names that screens use for the same addresses.
	public static final String ApiUrl = apiUrl, GET_APIURL = apiUrl, baseUrl = apiUrl, apiBaseUrl = apiUrl, API_URL = apiUrl;
	public static final String H5_URL = homeUrl;
	public static final String imageBaseUrl = thumbUrl300, attachmentBaseUrl = thumbUrl300, SMALL_IMAGE_PREFIX = thumbUrl300;
	public static final String MIDDLE_IMAGE_PREFIX = thumbUrl640, IMAGE_PREFIX = thumbUrl750x0;
	public static String wechatAuthCode = "";
	public static String currentTab = "0";
	public static int totalPoints = 0;
	public static int shopSettingSaved = 0;
	public static int orderCount = 0;
	public static int iconPickPending = 0;
	public static int coverPickPending = 0;
	public static int serviceListNeedsReload = 0;
	public static int communityFeedNeedsReload = 0;
	public static int postCount = 0;
	public static int replyCount = 0;
	public static int cameraPhotoTaken = 0;
	public static int coinCount = 0;
	public static int levelValue = 0;
	public static int expValue = 0;
	public static int goldValue = 0;
	public static int creditValue = 0;
	public static int wechatAuthPending = 0;
	public static int shareStarted = 0;
	public static int vipLevel = 0;
	public static int publishPostType = 0;
	public static int taskCount = 0;
	public static int selectedIndex = -1;
	public static String shopCarriage = "0.00";
	public static boolean isMuted = false;
	public static int pageIndex = 0;
	public static int personInfoNeedsReload = 0;
	public static int retryCount = 0;
	public static int maxCount = 0;
	public static boolean autoRefresh = true;
	public static boolean chatEnabled = false;
	public static boolean jpushAliasRegistered = false;
	public static boolean attentionFeedNeedsReload = false;
	public static boolean signRankNeedsReload = false;
	public static boolean forceUpdate = false;
	public static boolean topicListNeedsReload = false;
	public static int videoCount = 0;
	public static boolean isLoaded = false;
	public static int uploadProgress = 0;
	public static String appId = "YOUR_APP_ID";
	public static String payingOrderSn = "-1";
	public static String apiSign = "";
	public static String uploadedVideoUrl = "";
	public static String avatarUrl = "";
	public static String phone = "";
	public static int promoEntryVisible = 0;
	public static int commentCount = 0;
	public static int goodsDetailNeedsReload = 0;
	public static int shopListNeedsReload = 0;
	public static int shopHomeNeedsReload = 0;
	public static int returnToCommunityTab = 0;
	public static int serviceOrderNeedsReload = 0;
	public static int browserNeedsReload = 0;
	public static int articleDetailNeedsReload = 0;
	public static int justLoggedOut = 0;
	public static int signedInToday = 0;
	public static String wechatPayFlow = "";
	public static String redBagShareId = "";
	public static String grabbedLuckyBagId = "";
	public static String scannedCode = "";
	public static String scanResultPending = "0";
	public static boolean isFirstLaunch = true;
	// LogUtils logs only while this is true; AboutMeActivity switches it (20 taps on the icon).
	public static boolean isDebug = false;
	/**
	 * Both directories are resolved from external storage once, when the class loads.
	 */
	public static String qupaiDir = Environment.getExternalStorageDirectory() + "/auctionapp/qupai";
	public static String qupaiWorkspaceDir = Environment.getExternalStorageDirectory() + "/Android/data/com.example.auctionapp/files/qupai_workspace";
	/**
	 * parseUserInfo fills messageCount, personCount, rewardGold and the strings below, and
	 * refreshBadges reads them; chatUnreadCount comes from setChatCount.
	 */
	private int messageCount = 0;
	private int personCount = 0;
	private int chatUnreadCount = 0;
	private int rewardGold = 0;
	private String displayFlag = "";
	private String targetUrl = "";
	private String userLevel = "";
	private String groupTitle = "";
	private Dialog levelDialog;
	/**
	 * Time of the last accepted red-bag tap. Every listener this instance installs shares it.
	 */
	private long lastClickTime = 0L;
	/**
	 * The user's auth token is appended when the tap happens.
	 */
	private String clickPacketUrl = apiUrl + "&mod=Common&act=clickPacket&auth=";

	/**
	 * This Handler is built with no Looper argument, so it binds to the looper of the thread that
	 * creates the instance. The first getInstance call must therefore come from a thread with a
	 * Looper, normally the main thread, which is where dialog dismissal has to run.
	 */
	private Handler dismissHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (UserStatusManager.this.levelDialog != null)
			{
				UserStatusManager.this.levelDialog.dismiss();
				// Any message, whatever its code, closes the level dialog.
				UserStatusManager.this.levelDialog.cancel();
			}
			super.handleMessage(msg);
		}
	};

	public static UserStatusManager getInstance()
	{
		if (instance == null)
			instance = new UserStatusManager();
		return instance;
	}

	/**
	 * The dialog plays an animated resource through Fresco and fills its window (-1 is
	 * MATCH_PARENT). It stays open when the user touches outside it, and the caller shows and
	 * dismisses it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.ivanprogressdialog, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
		SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.img);
		Uri uri = Uri.parse("res://" + context.getPackageName() + "/2130838440");
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
		imageView.setController(controller);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(-1, -1));
		return dialog;
	}

	/**
	 * The badge views are static fields of their screens and may be null when a screen is not
	 * alive, so each one is checked before use.
	 */
	public void refreshBadges()
	{
		// Example: 3 messages and 2 unread chats show "5" on each of the four message badges; a
		// total of 0 hides them.
		int messageTotal = messageCount + chatUnreadCount;
		if (CommunityIndexFragment.jg_message_total_count != null)
		{
			if (messageTotal > 0L)
			{
				CommunityIndexFragment.jg_message_total_count.setVisibility(View.VISIBLE);
				CommunityIndexFragment.jg_message_total_count.setText("" + messageTotal);
			}
			else
			{
				CommunityIndexFragment.jg_message_total_count.setVisibility(View.GONE);
			}
		}
		if (CommunityFindFragment1.jg_message_total_count != null)
		{
			if (messageTotal > 0L)
			{
				CommunityFindFragment1.jg_message_total_count.setVisibility(View.VISIBLE);
				CommunityFindFragment1.jg_message_total_count.setText("" + messageTotal);
			}
			else
			{
				CommunityFindFragment1.jg_message_total_count.setVisibility(View.GONE);
			}
		}
		if (MarketHomeFragment.jg_message_total_count != null)
		{
			if (messageTotal > 0L)
			{
				MarketHomeFragment.jg_message_total_count.setVisibility(View.VISIBLE);
				MarketHomeFragment.jg_message_total_count.setText("" + messageTotal);
			}
			else
			{
				MarketHomeFragment.jg_message_total_count.setVisibility(View.GONE);
			}
		}
		if (PersonFragment.jg_message_total_count != null)
		{
			if (messageTotal > 0L)
			{
				PersonFragment.jg_message_total_count.setVisibility(View.VISIBLE);
				PersonFragment.jg_message_total_count.setText("" + messageTotal);
			}
			else
			{
				PersonFragment.jg_message_total_count.setVisibility(View.GONE);
			}
		}
		if (IndexActivity.jg_person_total_count != null)
		{
			// The person badge only changes visibility and never shows a number.
			if (personCount > 0L)
			{
				IndexActivity.jg_person_total_count.setVisibility(View.VISIBLE);
			}
			else
			{
				IndexActivity.jg_person_total_count.setVisibility(View.GONE);
			}
		}
		// rewardGold stays set until resetRewardGold runs, so calling this method again before a
		// reset repeats the toast.
		if (rewardGold > 0L)
		{
			ToastHelper.showToast(World.instance, R.drawable.reward_yuanbao, "获得" + rewardGold + "个元宝", Toast.LENGTH_SHORT).show();
		}
		// "1" shows the animated red-bag button and rebinds its tap handler, "0" hides it, and any
		// other value leaves it as it was.
		if (displayFlag.equals("1"))
		{
			if (CommunityIndexFragment.iv_red_bag != null)
			{
				CommunityIndexFragment.iv_red_bag.setVisibility(View.VISIBLE);
				Uri uri = Uri.parse("res://" + CommunityIndexFragment.instance.getPackageName() + "/2130838746");
				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
				CommunityIndexFragment.iv_red_bag.setController(controller);
				CommunityIndexFragment.iv_red_bag.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// A logged-out user is sent to LoginActivity instead of opening the red
						// bag.
						if (World.Is_login())
						{
							String auth = World.sharedPreferences.getString("auth", "");
							// ignore repeated taps within two seconds
							if (System.currentTimeMillis() - lastClickTime > 2000L)
							{
								// Example: after an accepted tap at t, a tap at t+1500 ms is
								// ignored and one at t+2100 ms goes through; the timestamp is
								// taken only after loadRedBag returns.
								RedBagManager.getInstance().loadRedBag(CommunityIndexFragment.instance, CommunityIndexFragment.iv_red_bag, dismissHandler, clickPacketUrl + auth, auth);
								lastClickTime = System.currentTimeMillis();
							}
						}
						else
						{
							Intent intent = new Intent(CommunityIndexFragment.instance, LoginActivity.class);
							CommunityIndexFragment.instance.startActivity(intent);
						}
					}
				});
			}
		}
		else if ((displayFlag.equals("0")) && (CommunityIndexFragment.iv_red_bag != null))
		{
			CommunityIndexFragment.iv_red_bag.setVisibility(View.GONE);
		}
		if (!userLevel.equals(""))
		{
			try
			{
				// level dialogs exist for levels 2 to 11
				int level = Integer.valueOf(userLevel).intValue();
				// Example: level "5" becomes index 3 into IconResources.iconIds. "1" and "12" fall
				// outside 0..9 and show nothing, and non-numeric text throws inside the try and is
				// ignored.
				level -= 2;
				if ((level >= 0) && (level <= 9))
				{
					showLevelDialog(level);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * The setters only replace stored counts; nothing redraws until refreshBadges or refreshAll
	 * runs.
	 */
	public void setMessageCount(int count)
	{
		this.messageCount = count;
	}

	public void setPersonCount(int count)
	{
		this.personCount = count;
	}

	public void setChatCount(int count)
	{
		chatUnreadCount = count;
	}

	public void resetRewardGold()
	{
		rewardGold = 0;
	}

	/**
	 * On status 1, the signature from content.sign is stored in the static apiSign; otherwise the
	 * server's msg is shown as a toast. A parse error is shown as the exception text, and a
	 * network failure shows a fixed failure toast.
	 */
	public static void fetchSign(final Context context)
	{
		String url = apiUrl + "&mod=Video&act=getSign";
		AsyncHttpHelper client = new AsyncHttpHelper();
		client.get(url, new AsyncResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				LogUtils.log("statusCode", String.valueOf(statusCode));
				LogUtils.log("responseBody", new String(responseBody));
				try
				{
					JSONObject responseObj = new JSONObject(new String(responseBody));
					int status = responseObj.getInt("status");
					String msg = responseObj.getString("msg");
					if (status == 1)
					{
						String sign = responseObj.getJSONObject("content").getString("sign");
						UserStatusManager.apiSign = sign;
					}
					else
					{
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				Toast.makeText(context, "网络访问失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Order matters: the chat count is fetched first so refreshBadges includes it, and
	 * resetRewardGold runs last so the reward toast appears only once. Chat is queried only when
	 * the user is logged in and chat is enabled; otherwise the last stored chat count is kept.
	 */
	public void refreshAll()
	{
		if ((World.Is_login()) && (chatEnabled))
		{
			String uid = World.sharedPreferences.getString("uid", "");
			IMManager.getInstance().initIMKit(uid);
			int unreadCount = IMManager.getInstance().getIMKit().getUnreadCount();
			setChatCount(unreadCount);
			LogUtils.log("xxx", unreadCount + "");
		}
		refreshBadges();
		resetRewardGold();
	}

	/**
	 * The context is stored even when userInfo is null, because showLevelDialog inflates its
	 * layout with it later; call this before refreshBadges whenever a level may be shown. Counts
	 * arrive as strings and go through Integer.valueOf, so a missing or non-numeric value throws,
	 * is logged, and leaves that field and every later one at its previous value. Example: a bad
	 * "personCount" keeps the new messageCount but the old personCount, rewardGold and strings.
	 */
	public void parseUserInfo(HashMap<String, ?> userInfo, Context context)
	{
		this.context = context;
		if (userInfo != null)
		{
			try
			{
				this.messageCount = Integer.valueOf((String) userInfo.get("messageCount"));
				this.personCount = Integer.valueOf((String) userInfo.get("personCount"));
				this.rewardGold = Integer.valueOf((String) userInfo.get("rewardGold"));
				this.userLevel = ((String) userInfo.get("level"));
				this.groupTitle = ((String) userInfo.get("grouptitle"));
				this.displayFlag = ((String) userInfo.get("display"));
				this.targetUrl = ((String) userInfo.get("url"));
			}
			catch (Exception e)
			{
				LogUtils.log("///", e.toString());
			}
		}
	}

	/**
	 * levelIndex must be in 0..9 to index IconResources.iconIds, which refreshBadges ensures. The
	 * dialog closes when the user taps its view or the close button, or when the timed message
	 * below arrives.
	 */
	private void showLevelDialog(int levelIndex)
	{
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View dialogView = inflater.inflate(R.layout.activity_update_level, null);
		TextView signCircle = (TextView) dialogView.findViewById(R.id.tv_sign_cicle);
		TextView updateLevel = (TextView) dialogView.findViewById(R.id.tv_update_level);
		TextView close = (TextView) dialogView.findViewById(R.id.tv_close);
		updateLevel.setBackgroundResource(IconResources.iconIds[levelIndex]);
		AnimationHelper animationHelper = new AnimationHelper(signCircle, "infiniteScale");
		animationHelper.play();
		// Each call replaces levelDialog, so the timed dismissal and the tap handlers close
		// whichever dialog is newest.
		this.levelDialog = new Dialog(this.context, R.style.dialog);
		this.levelDialog.setContentView(dialogView);
		this.levelDialog.setCanceledOnTouchOutside(false);
		this.levelDialog.show();
		// close the dialog automatically after ten seconds
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep(10000L);
					// The sleeping thread does not touch the dialog itself; it posts to
					// dismissHandler, which runs on that Handler's looper.
					UserStatusManager.this.dismissHandler.sendEmptyMessage(1);
				}
				catch (Exception e)
				{
				}
			}
		}).start();
		dialogView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (UserStatusManager.this.levelDialog != null)
				{
					UserStatusManager.this.levelDialog.dismiss();
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (UserStatusManager.this.levelDialog != null)
				{
					UserStatusManager.this.levelDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Does the same lookup as refreshAll but only returns the count without storing it; it returns
	 * 0 when the user is logged out or chat is disabled.
	 */
	public int getChatUnreadCount()
	{
		int count = 0;
		if ((World.Is_login()) && (chatEnabled))
		{
			String loginUid = World.sharedPreferences.getString("uid", "");
			IMManager.getInstance().initIMKit(loginUid);
			count = IMManager.getInstance().getIMKit().getUnreadCount();
		}
		return count;
	}
}
