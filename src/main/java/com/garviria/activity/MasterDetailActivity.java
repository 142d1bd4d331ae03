/*
 * Shows one master's profile page, fetched by the "masteruid" extra, with cover, avatar, follow
 * button, an embedded detail web page, the linked shop and a grid of market items. initData
 * configures the WebView and starts requestNetWork; the SimpleTask posts the parsed result to
 * handler as message 1, and bindHeadData then fills the views and stores masterInfoMap, uid,
 * shopid, shareInfoMap and detailHost. onClick reads that stored state, so follow, share, shop and
 * chat actions only work fully after the first response has been bound. MasterWebViewClient keeps
 * all in-page navigation inside the WebView and uses isOwnHost to decide whether to append the
 * auth token.
 */
package com.garviria.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.market.ShopMainActivity;
import com.garviria.adapter.MasterGoodsAuctionAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.net.ActionTask;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.Gridview;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;
import com.garviria.utils.XCRoundRectImageView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 大师详情
 */
public class MasterDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ScrollView scroll_view;
	private SimpleDraweeView master_cover_img;
	private SimpleDraweeView master_head_img;
	private TextView tv_master_name;
	private TextView tv_master_fans;
	private TextView tv_master_guanzhu;
	private WebView master_web;
	private Gridview gridview;
	private TextView master_back;
	/**
	 * Detail endpoint; requestNetWork adds masteruid and auth as parameters on the same task.
	 */
	private String Path = UserStatusManager.apiUrl + "&mod=Index&act=masterInfo";
	private LinearLayout ll_shop;
	private XCRoundRectImageView shop_img;
	private TextView tv_shop_name;
	private LinearLayout shop_main_ll_marks;
	private TextView tv_store;
	private MasterGoodsAuctionAdapter adapter;
	/**
	 * Replaced by the intent extra in initData; stays empty only if no intent is present.
	 */
	private String masteruid = "";// 大师id
	private HashMap<String, Object> masterInfoMap;
	private TextView master_views;
	private LinearLayout master_share;
	private HashMap<String, Object> shareInfoMap;
	private SimpleTask mSimpleTask;
	private LinearLayout ll_parent;
	private View popshare;
	/**
	 * Master's user id from masterInfo; used as the follow and chat target and stays null until
	 * bindHeadData runs.
	 */
	private String uid;
	/**
	 * Shop id from shopInfo; null before the data arrives, which makes the shop click do nothing.
	 */
	private String shopid;
	private LinearLayout ll_master_chat;
	/**
	 * Host of the detail page URL, recorded in bindHeadData so that isOwnHost can recognise later
	 * in-page links from the same site.
	 */
	private String detailHost;// 详情页所在域名

	/**
	 * super.handleMessage runs first for every message; only what == 1, the detail result, is
	 * handled here, and an empty or null map is ignored.
	 */
	private Handler handler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 大师详情
				HashMap<String, Object> result_data2 = (HashMap<String, Object>) msg.obj;
				if (result_data2 != null && result_data2.size() > 0) {
					bindHeadData(result_data2);
				}
				break;
			}
		}
	};

	/**
	 * 初始化控件
	 */

	@Override
	protected void initView() {
		setContentView(R.layout.activity_master_detail);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		// Inflated once here with no parent and handed to ShareWindows as the popup content on
		// each share click.
		popshare = getLayoutInflater().inflate(R.layout.popupwindow_share,
				null);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		master_cover_img = (SimpleDraweeView) findViewById(R.id.master_cover_img);
		master_head_img = (SimpleDraweeView) findViewById(R.id.master_head_img);
		tv_master_name = (TextView) findViewById(R.id.tv_master_name);
		tv_master_fans = (TextView) findViewById(R.id.tv_master_fans);
		tv_master_guanzhu = (TextView) findViewById(R.id.tv_master_guanzhu);
		master_web = (WebView) findViewById(R.id.master_web);
		gridview = (Gridview) findViewById(R.id.gridview);
		// Keeps the grid from taking focus so the ScrollView is not scrolled down to it when it
		// fills.
		gridview.setFocusable(false);
		master_back = (TextView) findViewById(R.id.master_back);
		ll_shop = (LinearLayout) findViewById(R.id.ll_shop);
		shop_img = (XCRoundRectImageView) findViewById(R.id.shop_img);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		shop_main_ll_marks = (LinearLayout) findViewById(R.id.shop_main_ll_marks);
		tv_store = (TextView) findViewById(R.id.tv_store);
		master_views = (TextView) findViewById(R.id.master_views);
		master_share = (LinearLayout) findViewById(R.id.master_share);
		ll_master_chat = (LinearLayout) findViewById(R.id.ll_master_chat);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			masteruid = intent.getStringExtra("masteruid");
		}
		WebSettings settings = master_web.getSettings();
		// 支持js
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		master_web.setWebViewClient(new MasterWebViewClient());
		master_web.setWebChromeClient(new WebChromeClient() {
		});
		// Below KitKat, images are held back until onPageFinished turns loading back on, so the
		// text appears first; from KitKat on they load normally.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 图片加载放在最后来加载
			master_web.getSettings().setLoadsImagesAutomatically(true);
		} else {
			master_web.getSettings().setLoadsImagesAutomatically(false);
		}
		requestNetWork();
	}

	@Override
	protected void initListener() {
		master_back.setOnClickListener(this);
		ll_shop.setOnClickListener(this);
		tv_master_guanzhu.setOnClickListener(this);
		master_share.setOnClickListener(this);
		ll_master_chat.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		// Set before super so the base class reads this page name in its resume and pause
		// handling.
		mFragementPageName = "大师详情页";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "大师详情页";
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.master_back:// 返回
			finish();
			break;
		case R.id.ll_shop:
			if (shopid != null) {
				Intent intent = new Intent(MasterDetailActivity.this,
						ShopMainActivity.class);
				intent.putExtra("shopid", shopid);
				startActivity(intent);
			}
			break;
		case R.id.tv_master_guanzhu:// 关注
			// The button changes immediately and isFollow in masterInfoMap is flipped locally
			// before the request is sent, so the next tap reads the new state. Action code 4
			// unfollows and 3 follows, both aimed at uid.
			if (World.Is_login()) {
				String guan = (String) masterInfoMap.get("isFollow");
				if ("1".equals(guan)) {
					tv_master_guanzhu.setText("+关注");
					tv_master_guanzhu.setTextColor(getResources().getColor(
							R.color.deepbrown));
					tv_master_guanzhu
							.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);// 设置背景
					masterInfoMap.put("isFollow", "0");// 取消关注
					new ActionTask(MasterDetailActivity.this, handler,
							4, uid).sendRequest();// 取消关注
				} else {
					tv_master_guanzhu.setText("已关注");
					tv_master_guanzhu.setTextColor(getResources().getColor(
							R.color.gray));
					tv_master_guanzhu
							.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);// 设置背景
					masterInfoMap.put("isFollow", "1");// 关注
					new ActionTask(MasterDetailActivity.this, handler,
							3, uid).sendRequest();// 关注
				}
			} else {
				startActivity(new Intent(MasterDetailActivity.this,
						LoginActivity.class));
			}
			break;
		case R.id.master_share:// 分享
			// Sharing needs a login; otherwise the login screen opens and nothing else happens.
			if (!isLogin) {
				startActivity(new Intent(MasterDetailActivity.this,
						LoginActivity.class));
				return;
			}
			// An "isGag" value of "1" lets the share go ahead, "0" shows a notice dialog, and any
			// other value, including the empty default, does nothing.
			String isgag = World.sharedPreferences.getString("isGag", "");
			if (isgag.equals("1")) {
				// shareInfoMap is null until bindHeadData runs, so a tap before the data loads is
				// ignored; the image path is prefixed with the 200 thumbnail base URL.
				if (shareInfoMap != null) {
					new ShareWindows(MasterDetailActivity.this, mDialog, null,
							"master").showShareWindow(ll_parent, popshare,
							(String) shareInfoMap.get("shareTitle"),
							(String) shareInfoMap.get("shareMessage"),
							UserStatusManager.thumbUrl200
									+ (String) shareInfoMap.get("shareImage"),
							(String) shareInfoMap.get("shareUrl"));
				}
			}else if ("0".equals(isgag)) {
				hintDialog
						.showHintDialog(this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
			}
			break;
		case R.id.ll_master_chat:
			// Without the master's uid from the detail response there is no chat target, so the
			// tap is ignored.
			if (uid == null) {
				return;
			}
			if (isLogin) {
				try {
					String isgag2 = World.sharedPreferences.getString("isGag",
							"");
					// Same "isGag" rule as sharing: "1" opens the chat between the master and the
					// current user's stored uid, "0" shows the notice.
					if (isgag2.equals("1")) {
						String curuid = World.sharedPreferences.getString(
								"uid", "");
						ChatLauncher.launchChat(MasterDetailActivity.this, uid, curuid);
					}else if ("0".equals(isgag2)) {
						hintDialog
								.showHintDialog(this, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
					}
				} catch (Exception e) {
					LogUtils.log("IdentifyThreadContentActivity", e.toString());
				}
			} else {
				startActivity(new Intent(MasterDetailActivity.this,
						LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取大师详情
	 */

	private void requestNetWork() {
		if (World.isNetWorkConnect(MasterDetailActivity.this)) {
			// The first call builds the task with a parser for this response; later calls reuse it
			// and just rebuild the URL with fresh parameters, showing the loading dialog directly
			// instead.
			if (mSimpleTask == null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("masteruid", masteruid);
				map.put("auth", mAuth);
				mSimpleTask = new SimpleTask(this, map, handler, Path) {
					@Override
					protected Object parseResponse(JSONObject response) {
						return ResponseParser.getInstance().parseShopDetail(
								response);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("masteruid", masteruid);
				map.put("auth", mAuth);
				mSimpleTask.showLoadingDialog();
				mSimpleTask.buildUrl(map);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.createRequest();
			}
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 把获取到的数据添加到适配器中去
	 * 
	 * @param result_data2
	 */
	private void bindHeadData(HashMap<String, Object> result_data2) {
		// Expects the parsed result to hold "masterInfo", "shopInfo", "shareInfo" and "market";
		// the image paths are prefixed with thumbnail base URLs of different sizes.
		masterInfoMap = (HashMap<String, Object>) result_data2
				.get("masterInfo");
		Uri uri_cover = Uri.parse(UserStatusManager.thumbUrl400
				+ (String) masterInfoMap.get("cover"));
		master_cover_img.setImageURI(uri_cover);
		Uri uri_head = Uri.parse(UserStatusManager.thumbUrl300
				+ (String) masterInfoMap.get("head"));
		master_head_img.setImageURI(uri_head);
		tv_master_name.setText((String) masterInfoMap.get("name"));
		tv_master_fans.setText("粉丝 " + (String) masterInfoMap.get("fans"));
		// 关注
		uid = (String) masterInfoMap.get("uid");
		SharedPreferences sp = World.sharedPreferences;
		String myuid = sp.getString("uid", "");
		// When the master is the logged-in user, the follow button is hidden. Otherwise "0" and
		// "1" pick the unfollowed or followed style; any other value keeps the layout default but
		// still shows the button.
		if (uid.equals(myuid)) {
			tv_master_guanzhu.setVisibility(View.GONE);
		} else {
			String isFollow = (String) masterInfoMap.get("isFollow");
			if ("0".equals(isFollow)) {
				tv_master_guanzhu.setText("+关注");
				tv_master_guanzhu.setTextColor(getResources().getColor(
						R.color.deepbrown));
				tv_master_guanzhu
						.setBackgroundResource(R.drawable.rectange_themecolor_follow);// 设置背景
			} else if ("1".equals(isFollow)) {
				tv_master_guanzhu.setText("已关注");
				tv_master_guanzhu.setTextColor(getResources().getColor(
						R.color.gray));
				tv_master_guanzhu
						.setBackgroundResource(R.drawable.rectange_whitecolor_grayborder);// 设置背景
			}
			tv_master_guanzhu.setVisibility(View.VISIBLE);
		}
		// 详情
		String url = (String) masterInfoMap.get("url");
		if (url != null) {
			detailHost = Uri.parse(url).getHost();
		}
		if (World.isNetWorkConnect(MasterDetailActivity.this)) {
			// The auth token is appended as an extra query parameter, which assumes the URL
			// already has a query string.
			master_web.loadUrl(url + "&auth=" + mAuth);
		}
		// views
		master_views.setText((String) masterInfoMap.get("views"));
		// 店铺
		HashMap<String, Object> shopInfoMap = (HashMap<String, Object>) result_data2
				.get("shopInfo");
		shopid = (String) shopInfoMap.get("shopid");
		// An empty shopid hides the shop row; shop logo, name, follower count and goods count are
		// shown only when it is non-empty.
		if (!"".equals(shopid)) {
			ll_shop.setVisibility(View.VISIBLE);
			World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300
					+ (String) shopInfoMap.get("logo"), shop_img);
			tv_shop_name.setText((String) shopInfoMap.get("title"));
			tv_store.setText("关注 " + (String) shopInfoMap.get("collects")
					+ "  出售中 " + (String) shopInfoMap.get("goodsNum"));
		} else {
			ll_shop.setVisibility(View.GONE);
		}
		List<String> sellerIcon = (List<String>) shopInfoMap.get("sellerIcon");
		// Seller icons are drawn into the marks row whether or not the shop row is visible.
		PublicMethodUtil.getInstance().showLogoLinks(this, shop_main_ll_marks,sellerIcon);
		// 分享
		shareInfoMap = (HashMap<String, Object>) result_data2.get("shareInfo");
		// 拍卖
		List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) result_data2
				.get("market");
		// The adapter is created once from the first "market" list; later binds only call
		// notifyDataSetChanged on it.
		if (adapter == null) {
			adapter = new MasterGoodsAuctionAdapter(this, list);
			gridview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The root layout is made visible only after every section has been filled.
		ll_parent.setVisibility(View.VISIBLE);
	}

	/**
	 * 链接是否属于详情页或接口所在域名
	 */
	private boolean isOwnHost(String link) {
		// Links with no host, such as relative paths or "tel:" links, count as foreign. Hosts are
		// compared case-insensitively, first with detailHost and then with the host of the API
		// base URL.
		String host = Uri.parse(link).getHost();
		if (host == null) {
			return false;
		}
		if (detailHost != null && host.equalsIgnoreCase(detailHost)) {
			return true;
		}
		String apiHost = Uri.parse(UserStatusManager.apiUrl).getHost();
		return apiHost != null && host.equalsIgnoreCase(apiHost);
	}

	/**
	 * 加载WebView
	 */

	private class MasterWebViewClient extends WebViewClient {
		/**
		 * 拦截页面内的链接：电话链接直接拨号，其余链接由本WebView加载，本站链接附加auth
		 * 
		 * @param view
		 * @param url
		 * @return
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.log("vvv", url);
			// 解码URL
			String newURL = "";
			try {
				// The decoded form is used only to detect phone links and check the host; the
				// original url string is what gets loaded. If decoding throws, newURL stays empty,
				// so it neither matches "tel:" nor counts as an own host.
				newURL = URLDecoder.decode(url, "UTF-8");
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			// Any link containing "tel:" is handed to the system dialer with ACTION_CALL instead
			// of being loaded.
			if (newURL.contains("tel:")) {
				Uri uri = Uri.parse(newURL);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				// 启动
				startActivity(intent);
			} else {
				if (!World.isNetWorkConnect(MasterDetailActivity.this)) {
					Toast.makeText(MasterDetailActivity.this,
							"网络异常，请检查网络连接！", Toast.LENGTH_SHORT).show();
				} else {
					if (newURL != null) {
						if (mDialog != null && !isFinishing()) {
							mDialog.show();
						}
						// Only pages on the detail host or the API host get the auth token
						// appended; other sites are loaded unchanged.
						if (isOwnHost(newURL)) {
							master_web.loadUrl(url + "&auth=" + mAuth);
						} else {
							master_web.loadUrl(url);
						}
					}
				}
			}
			// Returning true in every case means the WebView never navigates by itself; every load
			// above is started explicitly.
			return true;
		};

		@Override
		@JavascriptInterface
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Closes the dialog opened in shouldOverrideUrlLoading or by the request task, unless
			// the activity is finishing.
			if (mDialog != null && !isFinishing()) {
				mDialog.cancel();
				mDialog.dismiss();
			}

			// Turns image loading back on after the first page finishes, undoing the pre-KitKat
			// setting from initData.
			if (!master_web.getSettings().getLoadsImagesAutomatically()) { // 是否被设置为没有图片
				master_web.getSettings().setLoadsImagesAutomatically(true);
			}
		};

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		};

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only the error code is logged; the page stays as the default WebView error handling
			// leaves it.
			LogUtils.log("errorCode", errorCode + "");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	};

}
