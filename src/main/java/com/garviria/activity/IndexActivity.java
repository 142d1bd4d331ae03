/*
 * Hosts the app's main screen: a bottom tab bar switches four fragments (community, find, market,
 * person) inside one container, and a hidden reply bar lets the user answer a thread chosen
 * elsewhere. onCreate builds the views, then initData picks the first tab by login state and
 * starts a version check whose result comes back through mHandler and may open the update dialog.
 * SwitchFragment is the single path for changing tabs: it hides every created fragment, resets the
 * other tabs' counters and flags, restyles the bar and adds or shows the chosen fragment. Public
 * setOnClick stores the thread's tid and type, and the send button then posts the reply through
 * onPost. The static instance and jg_person_total_count give other classes this activity and a
 * badge view.
 */
package com.garviria.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.baidu.mobstat.StatService;
import com.dordeno.garviria.R;
import com.garviria.activity.market.NewManOnlyImageActivity;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.chat.IMManager;
import com.garviria.fragment.CommunityFindFragment1;
import com.garviria.fragment.CommunityIndexFragment;
import com.garviria.fragment.MarketHomeFragment;
import com.garviria.fragment.PersonFragment;
import com.garviria.framework.BaseGarviriaActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;
import com.garviria.service.UpdateService;
import com.garviria.task.UpdateVersionTask;
import com.garviria.utils.InputMethodLayout;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.PublishMenu;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick serves every tab button, the send button and the
 * keyboard overlay.
 */
public class IndexActivity extends BaseGarviriaActivity implements
		View.OnClickListener {
	/**
	 * The four fragments are created lazily by SwitchFragment and stay null until their tab is
	 * first opened, which is why HideFragment and onResume check each one for null.
	 */
	private CommunityIndexFragment community;
	private CommunityFindFragment1 find;
	private MarketHomeFragment shop;
	private PersonFragment person;
	private RelativeLayout firstpager_person, firstpager_add;
	private LinearLayout firstpager_find;
	private LinearLayout firstpager_shop;
	private LinearLayout firstpager_community;
	/**
	 * Static and assigned in initView, so it points at the badge view of the most recently created
	 * IndexActivity.
	 */
	public static TextView jg_person_total_count;

	private TextView firstpager_community_tv, firstpager_find_tv,
			firstpager_shop_tv, firstpager_person_tv;

	private TextView jg_tv_community, jg_tv_shop, jg_tv_find, jg_tv_my;// 刷新UI的字

	private FragmentManager fm;
	private Dialog mdialog, mDialog;
	private String localVersion;
	private ProgressDialog pd;

	/**
	 * Index 0 to 3 of the tab last passed to SwitchFragment, read by onResume to refresh only the
	 * visible fragment.
	 */
	private int positionFragment = 0;

	/**
	 * Each IsRefresh flag is set true by SwitchFragment for the tab it opens and set false by
	 * onResume and by ClearTheme for the other tabs.
	 */
	public boolean CommunityAttentionIsRefresh;
	public boolean CommunityServerIsRefresh;
	public boolean CommunityFindIsRefresh;
	public boolean MarketIsRefresh;
	/**
	 * Tap counters: a tap on a tab adds one, capped at 2, and ClearTheme resets the other tabs to
	 * 0. Example: at start SwitchFragment(0) sets CommunityFindCount to 0; the first tap on find
	 * makes it 1, and a second tap makes it 2.
	 */
	public int CommunityAttentionCount = 1;
	public int CommunityServerCount = 1;
	public int CommunityFindCount = 1;
	public int MarketCount = 1;
	private InputMethodLayout index_rl_parent; 
	// 社区
	private EditText et_post_msg;
	private LinearLayout ll_index_edit_bottom, ll_tab_bottom;
	/**
	 * Both stay empty until setOnClick stores them; tid is appended to the reply URL and type
	 * selects the stats event logged on send.
	 */
	private String type = "", tid = "";
	private TextView tv_send_post;
	private Set<String> tagSet = new HashSet<>();
	/**
	 * Created in initData and reused for every successful reply, carrying the user name and the
	 * reply text in the broadcast.
	 */
	private PersonModle mPersonModle;
	private TextView tv_bg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with World so that World.getInstance().exit() can close this activity along
		// with the others.
		World.getInstance().addActivity(this);
		instance = this;
		setContentView(R.layout.fistpager);
		initView();
		initData();
		initListener();
		// Logs in to chat only once per process; the callback sets chatEnabled, so later creations
		// skip this block after a successful login.
		if (World.Is_login()&&!UserStatusManager.chatEnabled) {
			final String uid =  World.sharedPreferences.getString("uid","");
			IMManager.getInstance().initIMKit(uid);
			// The stored uid is passed as both of the first two arguments.
			IMManager.getInstance().login2(uid, uid,
					new IWxCallback() {
						@Override
						public void onSuccess(Object... arg0) {
							UserStatusManager.chatEnabled = true;
						}
						@Override
						public void onProgress(int arg0) {
						}
						@Override
						public void onError(int arg0, String arg1) {
							UserStatusManager.chatEnabled = false;
						}
					});
		}
		//展示活动
		if("1".equals(World.sharedPreferences.getString("vipActShow","0"))){
			UserStatusManager.promoEntryVisible=1;
			if("1".equals(World.sharedPreferences.getString("newAct","0"))){
				SharedPreferences.Editor editor=World.sharedPreferences.edit();
				editor.putString("newAct", "0");
				editor.commit();
				startActivity(new Intent(IndexActivity.this,NewManOnlyImageActivity.class));
			}
		}
	}

	/**
	 * Saves nothing and does not call super, so no view or fragment state goes into the bundle;
	 * onRestoreInstanceState below is empty as well.
	 */
	protected void onSaveInstanceState(Bundle outState) {
	}

	public static IndexActivity instance;

	/**
	 * If the version name cannot be read, localVersion stays null and no check is sent; the check
	 * also needs a network connection.
	 */
	private void Updata() {
		try {
			localVersion = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (World.isNetWorkConnect(IndexActivity.this) && localVersion != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("version", localVersion);
			UpdateVersionTask mTask = new UpdateVersionTask(IndexActivity.this,
					params, mHandler);
			// The task is given mHandler, which acts on messages with what == 2 carrying the
			// update info map.
			mTask.createRequest();
		}

	}

	/**
	 * Stores the screen's densityDpi in World.dp; it runs first in initData, before any fragment
	 * is created.
	 */
	private void set_dp() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 密度

		World.dp = metrics.densityDpi;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tv_bg is the overlay shown while the keyboard is up (see initInputMethod), and tapping
		// it only hides the keyboard.
		case R.id.tv_bg:
			World.getInstance().hideSoftKeyboard(IndexActivity.this);
			break;
		case R.id.zm_send_post:
			if (World.isNetWorkConnect(IndexActivity.this)) {
				if (World.Is_login()) {
					// The stats event is logged before the empty-message check, so an empty send
					// still counts; a type other than "1", "2" or "4" logs nothing.
					if (type.equals("1")) {
						StatService.onEvent(IndexActivity.this, "attation_nomal_thread_reply",
								"关注列表普通帖回复");
					} else if (type.equals("2")) {
						StatService.onEvent(IndexActivity.this,
								"attation_indentify_thread_reply", "关注列表鉴定帖回复");
					} else if (type.equals("4")) {
						StatService.onEvent(IndexActivity.this, "attation_video_thread_reply",
								"关注列表视频帖回复");
					}
					String message = et_post_msg.getText().toString();
					if (message.equals("")) {
						Toast.makeText(IndexActivity.this, "请说点什么吧！",
								Toast.LENGTH_SHORT).show();
						return;
					}

					String path = UserStatusManager.apiUrl
							+ "&mod=Thread&act=post&tid=" + tid;
					onPost(path, message);
					// The button stays disabled until one of onPost's callbacks enables it again,
					// so a second tap cannot send the same reply twice.
					tv_send_post.setEnabled(false);
				} else {
					Intent intent = new Intent(IndexActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			} else {
				Toast.makeText(IndexActivity.this, "网络异常，请检查网络连接",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.firstpager_community:// 社区
			// Counter rule shared by the community, find and market tabs: increment, cap at 2,
			// then switch; the person tab keeps no counter.
			CommunityAttentionCount += 1;
			if (CommunityAttentionCount > 2) {
				CommunityAttentionCount = 2;
			}
			SwitchFragment(0, null);
			break;
		case R.id.firstpager_find:// 发现
			CommunityFindCount += 1;
			if (CommunityFindCount > 2) {
				CommunityFindCount = 2;
			}
			SwitchFragment(1, null);
			break;
		case R.id.firstpager_add:// 发布
			if (World.Is_login()) {
				// Publishing needs a login, and the menu is anchored on the root layout.
				PublishMenu firstpager_addmenu = new PublishMenu(
						IndexActivity.this, "index_page");
				firstpager_addmenu.showMenu(index_rl_parent);
			} else {
				Intent intent = new Intent(IndexActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.firstpager_shop:// 交易
			MarketCount += 1;
			if (MarketCount > 2) {
				MarketCount = 2;
			}
			SwitchFragment(2, null);
			break;
		case R.id.firstpager_person:// 我的
			SwitchFragment(3, null);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press is always consumed, whichever branch runs; other keys go to the base class.
		boolean handled = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Two presses within 2000 ms exit. Example: a press at t = 0 shows the toast and
			// records the time, a press at t = 1500 exits, and a press at t = 2500 would show the
			// toast again instead.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				World.getInstance().exit();
				// exit() closes the registered activities, and killing the process ends any
				// remaining work.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	long mExitTime = 0;// 退出监听

	protected void onResume() {
		super.onResume();
		LogUtils.log("首页", "首页onResume");
		// The flags are cleared before the tab is chosen; SwitchFragment then sets the flag of the
		// tab it opens back to true.
		CommunityAttentionIsRefresh = false;
		CommunityFindIsRefresh = false;
		MarketIsRefresh = false;
		// returnToCommunityTab == 1 is a one-shot request to come back to the community tab. It is reset
		// here, so the next resume refreshes the current tab instead.
		if (UserStatusManager.returnToCommunityTab == 1) {
			SwitchFragment(0, null);
			UserStatusManager.returnToCommunityTab = 0;
		} else {
			// A position with no fragment yet refreshes nothing.
			switch (positionFragment) {
			case 0:
				if (community != null) {
					community.onRefresh();
				}
				break;
			case 1:
				if (find != null) {
					find.onRefresh();
				}
				break;
			case 2:
				if (shop != null) {
					shop.onRefresh();
				}
				break;
			case 3:
				if (person != null) {
					person.onRefresh();
				}
				break;
			default:
				break;
			}
		}
	};

	protected void onPause() {
		super.onPause();
	}

	private Handler mHandler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// The base UserInfoHandler gets every message first; only what 2 is handled here, and
			// other codes, including the 0x63 sent by onPost, fall through to default.
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				@SuppressWarnings("unchecked")
				Map<String, Object> info = (Map<String, Object>) msg.obj;
				String url = (String) info.get("url");
				String isForceUpdate = (String) info.get("isForceUpdate");
				if (url != null && !"".equals(url)) {
					// A non-forced update is shown only after 72 hours (259200 seconds) since
					// cancleTime, which the cancel button stores in seconds. Example: cancelled at
					// 1,000,000 s and checked at 1,200,000 s gives 200,000 < 259,200, so no
					// dialog.
					if (isForceUpdate.equals("0")) {
						if (System.currentTimeMillis() / 1000
								- World.sharedPreferences.getLong("cancleTime",
										0) >= 72 * 60 * 60) {
							showUpdataDialog(info);
						}
					} else if (isForceUpdate.equals("1")) {
						showUpdataDialog(info);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 弹窗
	 *
	 * @param info
	 */
	protected void showUpdataDialog(final Map<String, Object> info) {
		// The map must supply isForceUpdate, msg, tip, confirm, cancel and url; the two button
		// blocks share one layout and only their visibility changes.
		String isForceUpdate = (String) info.get("isForceUpdate");
		View view = LayoutInflater.from(IndexActivity.this).inflate(
				R.layout.updata_dialog, null);
		LinearLayout ll_force_update = (LinearLayout) view
				.findViewById(R.id.ll_force_update);
		RelativeLayout rl_force_ok = (RelativeLayout) view
				.findViewById(R.id.rl_force_ok);
		TextView tv_force_ok = (TextView) view.findViewById(R.id.tv_force_ok);

		LinearLayout ll_no_force_update = (LinearLayout) view
				.findViewById(R.id.ll_no_force_update);
		RelativeLayout rl_no_force_ok = (RelativeLayout) view
				.findViewById(R.id.rl_no_force_ok);
		RelativeLayout rl_no_force_cancle = (RelativeLayout) view
				.findViewById(R.id.rl_no_force_cancle);
		TextView tv_no_force_ok = (TextView) view
				.findViewById(R.id.tv_no_force_ok);
		TextView tv_no_force_cancle = (TextView) view
				.findViewById(R.id.tv_no_force_cancle);

		TextView updata_title = (TextView) view
				.findViewById(R.id.newtype_title);
		TextView updata_name = (TextView) view.findViewById(R.id.newtype_name);
		updata_title.setText((String) info.get("msg"));
		updata_name.setText((String) info.get("tip"));
		updata_name.setGravity(Gravity.LEFT);

		tv_force_ok.setText((String) info.get("confirm"));
		tv_no_force_ok.setText((String) info.get("confirm"));
		tv_no_force_cancle.setText((String) info.get("cancel"));

		// Each call builds a new dialog and overwrites mdialog, and the button handlers close
		// whichever dialog mdialog holds at that moment.
		mdialog = new Dialog(IndexActivity.this, R.style.dialog);
		mdialog.setContentView(view);
		// Forced mode ignores back and shows a single confirm button; "0" allows back but not an
		// outside touch and shows confirm and cancel. Any other value leaves both blocks as the
		// layout inflated them.
		if (isForceUpdate.equals("1")) {
			mdialog.setCancelable(false);// 返回键
			ll_force_update.setVisibility(View.VISIBLE);
			ll_no_force_update.setVisibility(View.GONE);
		} else if (isForceUpdate.equals("0")) {
			mdialog.setCancelable(true);
			mdialog.setCanceledOnTouchOutside(false);
			ll_force_update.setVisibility(View.GONE);
			ll_no_force_update.setVisibility(View.VISIBLE);
		}
		if (mdialog != null && !isFinishing()) {
			mdialog.show();
		}
		// The dialog is closed even when there is no network and the download service is not
		// started, so in forced mode the user can pass the update this way.
		rl_force_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (World.isNetWorkConnect(IndexActivity.this)) {
					Intent updateIntent = new Intent(IndexActivity.this,
							UpdateService.class);
					updateIntent.putExtra("titleId", com.gxz.library.R.string.app_name);
					updateIntent.putExtra("downLoadUrl",
							(String) info.get("url"));
					startService(updateIntent);
				} else {
					Toast.makeText(IndexActivity.this, "网络异常，请检查网络设置", 0)
							.show();
				}
				if (null != mdialog && !isFinishing()) {
					mdialog.cancel();
					mdialog.dismiss();
				}
			}
		});
		rl_no_force_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (World.isNetWorkConnect(IndexActivity.this)) {
					Intent updateIntent = new Intent(IndexActivity.this,
							UpdateService.class);
					updateIntent.putExtra("titleId", com.gxz.library.R.string.app_name);
					updateIntent.putExtra("downLoadUrl",
							(String) info.get("url"));
					startService(updateIntent);
				} else {
					Toast.makeText(IndexActivity.this, "网络异常，请检查网络设置", 0)
							.show();
				}
				if (null != mdialog && !isFinishing()) {
					mdialog.cancel();
					mdialog.dismiss();
				}
			}
		});
		rl_no_force_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only cancelling records cancleTime, in seconds, which starts the 72-hour quiet
				// window that mHandler checks.
				if (null != mdialog && !isFinishing()) {
					mdialog.cancel();
					mdialog.dismiss();
					World.sharedPreferences
							.edit()
							.putLong("cancleTime",
									System.currentTimeMillis() / 1000).commit();
				}
			}
		});
	}

	private void SwitchFragment(int position, Bundle bundle) {
		// The order matters: hide all, reset the other tabs and all four styles, highlight the
		// chosen tab, then add or show the fragment, all in one committed transaction. A position
		// outside 0 to 3 hides everything and leaves every tab unhighlighted.
		UserStatusManager.getInstance().refreshAll();
		positionFragment = position;
		FragmentTransaction ft = fm.beginTransaction();
		HideFragment(ft);
		ClearTheme(position);
		SetTheme(position);
		switch (position) {
		case 0:
			// On a first visit the new fragment is added without refreshing; later visits show the
			// existing instance and call onRefresh.
			if (community == null) {
				community = new CommunityIndexFragment();
				if (!community.isAdded()) {
					ft.add(R.id.ll_container, community);
				}
			} else {
				ft.show(community);
				community.onRefresh();
			}
			CommunityAttentionIsRefresh = true;

			break;
		case 1:
			if (find == null) {
				find = new CommunityFindFragment1();
				if (!find.isAdded()) {
					ft.add(R.id.ll_container, find);
				}
			} else {
				ft.show(find);
				find.onRefresh();
			}
			CommunityFindIsRefresh = true;
			break;
		case 2:
			if (shop == null) {
				shop = new MarketHomeFragment();
				if (!shop.isAdded()) {
					ft.add(R.id.ll_container, shop);
				}
			} else {
				ft.show(shop);
				shop.onRefresh();
			}
			MarketIsRefresh = true;
			break;
		case 3:
			if (person == null) {
				person = new PersonFragment();
				if (!person.isAdded()) {
					ft.add(R.id.ll_container, person);
				}
			} else {
				ft.show(person);
				person.onRefresh();
			}
			// The person tab sets no refresh flag.
			break;
		default:
			break;
		}
		ft.commit();

	}

	/**
	 * Hides only the fragments that exist, so the chosen one becomes the only visible fragment
	 * once SwitchFragment shows or adds it.
	 */
	private void HideFragment(FragmentTransaction ft) {
		if (community != null) {
			ft.hide(community);
		}
		if (find != null) {
			ft.hide(find);
		}
		if (shop != null) {
			ft.hide(shop);
		}
		if (person != null) {
			ft.hide(person);
		}
	}

	/**
	 * Resets the counters and flags of the tabs other than position (all three for the person
	 * tab), then gives all four tabs the idle look; SetTheme must run after this, or the idle
	 * style would overwrite the highlight.
	 */
	private void ClearTheme(int position) {
		switch (position) {
		case 0:
			CommunityFindCount = 0;
			CommunityFindIsRefresh = false;
			MarketCount = 0;
			MarketIsRefresh = false;
			break;
		case 1:
			CommunityAttentionCount = 0;
			CommunityAttentionIsRefresh = false;
			MarketCount = 0;
			MarketIsRefresh = false;
			break;
		case 2:
			CommunityAttentionCount = 0;
			CommunityAttentionIsRefresh = false;
			CommunityFindCount = 0;
			CommunityFindIsRefresh = false;
			break;
		case 3:
			CommunityAttentionCount = 0;
			CommunityAttentionIsRefresh = false;
			CommunityFindCount = 0;
			CommunityFindIsRefresh = false;
			MarketCount = 0;
			MarketIsRefresh = false;
			break;
		default:
			break;
		}

		firstpager_community_tv.setBackgroundResource(R.drawable.jg_no_community);
		firstpager_find_tv.setBackgroundResource(R.drawable.jg_no_find);
		firstpager_shop_tv.setBackgroundResource(R.drawable.jg_no_shop);
		firstpager_person_tv.setBackgroundResource(R.drawable.jg_no_person);
		jg_tv_community.setTextColor(getResources().getColor(R.color.text666));
		jg_tv_find.setTextColor(getResources().getColor(R.color.text666));
		jg_tv_shop.setTextColor(getResources().getColor(R.color.text666));
		jg_tv_my.setTextColor(getResources().getColor(R.color.text666));
	}

	private void SetTheme(int position) {
		switch (position) {
		case 0:
			firstpager_community_tv.setBackgroundResource(R.drawable.jg_community);
			jg_tv_community
					.setTextColor(getResources().getColor(R.color.themecolor));
			break;
		case 1:
			firstpager_find_tv.setBackgroundResource(R.drawable.jg_find);
			jg_tv_find.setTextColor(getResources().getColor(R.color.themecolor));
			break;
		case 2:
			firstpager_shop_tv.setBackgroundResource(R.drawable.jg_shop);
			jg_tv_shop.setTextColor(getResources().getColor(R.color.themecolor));
			break;
		case 3:
			firstpager_person_tv.setBackgroundResource(R.drawable.jg_person);
			jg_tv_my.setTextColor(getResources().getColor(R.color.themecolor));
			break;
		default:
			break;
		}
	}

	/**
	 * Must run before initData, because the first SwitchFragment restyles these views; mDialog is
	 * the loading dialog onPost shows while a reply is being sent.
	 */
	protected void initView() {
		firstpager_community = (LinearLayout) findViewById(R.id.firstpager_community);
		firstpager_find = (LinearLayout) findViewById(R.id.firstpager_find);
		firstpager_add = (RelativeLayout) findViewById(R.id.firstpager_add);
		firstpager_shop = (LinearLayout) findViewById(R.id.firstpager_shop);
		firstpager_person = (RelativeLayout) findViewById(R.id.firstpager_person);

		firstpager_community_tv = (TextView) findViewById(R.id.firstpager_community_tv);
		firstpager_find_tv = (TextView) findViewById(R.id.firstpager_find_tv);
		firstpager_shop_tv = (TextView) findViewById(R.id.firstpager_shop_tv);
		firstpager_person_tv = (TextView) findViewById(R.id.firstpager_person_tv);
		jg_person_total_count = (TextView) findViewById(R.id.jg_person_total_count);
		index_rl_parent = (InputMethodLayout) findViewById(R.id.index_rl_parent);

		jg_tv_community = (TextView) findViewById(R.id.jg_tv_community);
		jg_tv_shop = (TextView) findViewById(R.id.jg_tv_shop);
		jg_tv_find = (TextView) findViewById(R.id.jg_tv_find);
		jg_tv_my = (TextView) findViewById(R.id.jg_tv_my);
		ll_index_edit_bottom = (LinearLayout) findViewById(R.id.ll_index_edit_bottom);
		ll_tab_bottom = (LinearLayout) findViewById(R.id.ll_tab_bottom);
		et_post_msg = (EditText) findViewById(R.id.zm_et_msg);
		tv_send_post = (TextView) findViewById(R.id.zm_send_post);
		mDialog = UserStatusManager.createLoadingDialog(this, "正在加载中......");
		tv_bg=(TextView) findViewById(R.id.tv_bg);

	}

	protected void initData() {
		set_dp();

		// fm must be set before the first SwitchFragment; logged-in users start on community and
		// others on find.
		fm = getSupportFragmentManager();
		if (World.Is_login()) {
			SwitchFragment(0, null);
		} else {
			SwitchFragment(1, null);
		}
		Updata();
		// The keyboard starts hidden, and adjust-resize makes the window shrink when it opens, the
		// layout change InputMethodLayout reports to initInputMethod.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initInputMethod();
		mPersonModle=new PersonModle();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A flag of "0", "1" or "2" switches the tab; any other or missing flag leaves it, and a
		// logged-out user is then sent to login whatever the flag.
		switchShop(intent);
		if(!World.Is_login()){
			Intent intents = new Intent();
			intents.setClass(this, LoginActivity.class);
			startActivity(intents);
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}
	
	private void switchShop(Intent intent){
		if(intent!=null){
			String index=intent.getStringExtra("flag");
			if("0".equals(index)){
				SwitchFragment(0, null);
			}else if("1".equals(index)){
				SwitchFragment(1, null);
			}else if("2".equals(index)){
				SwitchFragment(2, null);
			}
		}
	}

	protected void initListener() {
		firstpager_community.setOnClickListener(this);// 社区
		firstpager_shop.setOnClickListener(this);// 商城
		firstpager_add.setOnClickListener(this);// 发布
		firstpager_find.setOnClickListener(this);// 发现
		firstpager_person.setOnClickListener(this);// 我的
		tv_send_post.setOnClickListener(this);// 发送回复
		tv_bg.setOnClickListener(this);
	}

	private void initInputMethod() {
		index_rl_parent
				.setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {
					@Override
					public void onKeyBoardStateChange(int state) {
						// State -3 (keyboard up) swaps the tab bar for the reply bar and shows the
						// overlay; -2 (keyboard down) swaps back. Other states are ignored.
						switch (state) {
						case -3:// 键盘弹出
							ll_index_edit_bottom.setVisibility(View.VISIBLE);
							ll_tab_bottom.setVisibility(View.GONE);
							tv_bg.setVisibility(View.VISIBLE);
							break;
						case -2:// 键盘收起
							ll_index_edit_bottom.setVisibility(View.GONE);
							ll_tab_bottom.setVisibility(View.VISIBLE);
							// Whitespace-only input is cleared and the hint restored when the
							// keyboard closes; real text is kept for the next reply.
							if (et_post_msg.getText().toString().trim()
									.equals("")) {
								et_post_msg.setHint("说点什么吧~");
								et_post_msg.setText("");
							}
							tv_bg.setVisibility(View.GONE);
							break;
						}
					}
				});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void onPost(final String path, final String message) {
		if (mDialog != null && !isFinishing()) {
			mDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The message parameter is sent only when non-empty; onClick never calls this with an
		// empty one. The auth token comes from preferences.
		if (!message.equals("")) {
			params.put("message", message);
		}
		params.put("auth", World.sharedPreferences.getString("auth", ""));
		LogUtils.log("path", path);
		params.setContentEncoding("UTF-8");
		client.post(path, params,
				new AsyncResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						LogUtils.log("statusCode", String.valueOf(statusCode));
						LogUtils.log("responseBody", new String(responseBody));
						if (null != mDialog && !isFinishing()) {
							mDialog.cancel();
							mDialog.dismiss();
						}
						tv_send_post.setEnabled(true);
						// A status of 1 means success; any other status shows the server's msg,
						// and a body that is not valid JSON shows the exception text instead.
						try {
							String temp = new String(responseBody);
							final JSONObject json = new JSONObject(temp);
							int status = json.getInt("status");
							String msg = json.getString("msg");
							if (status == 1) {
								et_post_msg.setText("");
								et_post_msg.setHint("说点什么吧~");
								// The message parameter is read here, before the local Message of
								// the same name is declared; below that line, message means the
								// Message.
								mPersonModle.setUname(World.sharedPreferences.getString("uname", ""));
								mPersonModle.setMessage(message);
								// Broadcasts the thread's tid with the user name and reply text so
								// other screens can add the reply without reloading.
								ThreadActions.getInstance()
										.broadcastActionWithData(
												IndexActivity.this,
												"UpdataReplyThreadData", tid,mPersonModle);
								final Message message = Message.obtain();
								message.what = 0x00000063;
								message.obj = PublicMethodUtil.getInstance()
										.parseHomeInfo(json);
								mHandler.sendMessage(message);
								World.getInstance().hideSoftKeyboard(
										IndexActivity.this);
							} else {
								Toast.makeText(IndexActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(IndexActivity.this, e.toString(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Failure mirrors the success path's cleanup: close the loading dialog and
						// enable send again, so the user can retry.
						if (null != mDialog && !isFinishing()) {
							mDialog.cancel();
							mDialog.dismiss();
						}
						tv_send_post.setEnabled(true);
						Toast.makeText(IndexActivity.this, "网络访问失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void setOnClick(CommunityModle model) {
		// With a login and a model, stores the thread's tid and type, shows the reply bar and
		// opens the keyboard; a null model does nothing, and without a login the user is sent to
		// the login screen.
		if (World.Is_login()) {
			if (model != null) {
				tid = model.getTid();
				type = model.getType();
				ll_index_edit_bottom.setVisibility(View.VISIBLE);
				World.getInstance().showSoftKeyboard(et_post_msg);
			}
		} else {
			Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
			startActivity(intent);
		}

	}

	public void showHideSoftKeyboard() {
		World.getInstance().hideSoftKeyboard(IndexActivity.this);
	}

	@Override
	public void onDestroy() {
		// BaseGarviriaActivity.onDestroy() calls finish(), so the flag is read before it.
		boolean closing = isFinishing();
		super.onDestroy();
		// Only a real finish exits the app; a destroy that is not finishing skips this block.
		if (closing) {
			World.getInstance().exit();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
