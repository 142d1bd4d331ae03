/*
 * Shows an activity web page in a WebView and sends links carrying item, shop or share parameters
 * to native screens or share requests. initData picks the title and start URL, preferring values
 * saved in shared preferences over the Intent extras, and appends the auth token to that URL.
 * BrowserWebViewClient intercepts every navigation: links on the start page's host or the API host
 * are reloaded with the token, and other links are loaded unchanged. Share data comes from the
 * Activity shareInfo API through SimpleTask, and mHandler turns the reply into a share popup or a
 * login screen.
 */
package com.garviria.activity.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.LoginActivity;
import com.garviria.api.ResponseParser;
import com.garviria.handler.UserInfoHandler;
import com.garviria.framework.BaseActivity;
import com.garviria.task.SimpleTask;
import com.garviria.utils.LogUtils;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.StringUtils2;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 活动浏览器页面
 */
public class NewManOnlyBrowserActivity extends BaseActivity implements
        View.OnClickListener {

	/**
	 * Activity id read from shared preferences and sent with every share request.
	 */
	private String gaid;
	/**
	 * Host of the start URL; isAuthHost compares navigation targets against it.
	 */
	private String authHost;
	private WebView webview;
	private TextView title;
	private LinearLayout back;
	//分享的网络请求
	private SimpleTask mSimpleTask;
	private HashMap<String, Object> result = new HashMap<String, Object>();
	private LinearLayout ll_share; // 分享
	private LinearLayout ll_parent;

	/**
	 * Receives the parsed share info for both getShareData overloads as what == 1.
	 */
	private Handler mHandler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1 :
					result = (HashMap<String, Object>) msg.obj;
					if (result != null) {
						// 分享标题、描述、URL、缩略图
						String shareTitle = (String) result.get("shareTitle");
						String shareMessage = (String) result.get("shareMessage");
						String shareUrl = (String) result.get("shareUrl");
						String shareImage = (String) result.get("shareImage");
						// A non-empty shareUrl means sharing is supported; otherwise a toast says
						// this activity cannot be shared.
						if (!"".equals(shareUrl)) {
							View sharePopup = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
							// Sharing needs a logged-in user; otherwise the login screen opens,
							// and no share happens until the user taps share again.
							if (World.Is_login()) {
								ShareWindows shareWindows = new ShareWindows(
										NewManOnlyBrowserActivity.this,
                                        NewManOnlyBrowserActivity.this.mDialog,
										null, "normal");

								shareWindows.showShareWindow(ll_parent,
                                        sharePopup,
										shareTitle, shareMessage, shareImage,
										shareUrl);
							} else {
								Intent intent = new Intent(
										NewManOnlyBrowserActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						} else {
							Toast.makeText(NewManOnlyBrowserActivity.this,
									"该活动不支持分享哦~", Toast.LENGTH_SHORT)
									.show();
						}

					}
					break;

				default :
					break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_act_browser);
		back = (LinearLayout) this.findViewById(R.id.jg_ll_back);
		webview = (WebView) this.findViewById(R.id.liulanqi_webview);
		title = (TextView) this.findViewById(R.id.zm_tv_header);
		ll_share = (LinearLayout) this.findViewById(R.id.ll_share);
		ll_parent = (LinearLayout) this.findViewById(R.id.ll_parent);
		initWebview();// 设置信息
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void initData() {
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webview.setWebViewClient(new BrowserWebViewClient());// 加载新的webview不会调用系统浏览器

		// actType为1或2时显示分享按钮
		gaid = World.sharedPreferences.getString("gaid", "");
		String actVipUrl = World.sharedPreferences.getString("actVipUrl", "");
		String newManTitle = World.sharedPreferences.getString("newManTitle", "");
		String actType = World.sharedPreferences.getString("actType", "");
		String newTitle = this.getIntent().getStringExtra("title");
		String newUrl = this.getIntent().getStringExtra("url");
		if (!"".equals(newManTitle))
			newTitle = newManTitle;
		if (!"".equals(actVipUrl))
			newUrl = actVipUrl;
		// actType 1 or 2 shows the share button; any other value, including empty, hides it.
		if ("1".equals(actType) || "2".equals(actType))
			ll_share.setVisibility(View.VISIBLE);
		else if ("3".equals(actType))
			ll_share.setVisibility(View.GONE);
		else
			ll_share.setVisibility(View.GONE);

		title.setText(newTitle);
		webview.setWebChromeClient(new WebChromeClient());

		//进行数据请求
		if (World.isNetWorkConnect(this)) {
			// With no URL nothing is loaded and the loading dialog is not shown.
			if (newUrl != null) {
				this.mDialog.show();
				// The decoded form is used only to read the otherTitle parameter and the host; the
				// original URL is what gets loaded. For example, "...?a=1&otherTitle=Sale" sets
				// the header to "Sale".
				if (newUrl.contains("&otherTitle=")) {
					String uurl = "";
					try {
						uurl = URLDecoder.decode(newUrl, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					HashMap<String, String> map = StringUtils2.parseQuery(uurl);
					title.setText(map.get("otherTitle"));
					authHost = Uri.parse(uurl).getHost();
					webview.loadUrl(newUrl + "&auth=" + mAuth);
				} else {
					authHost = Uri.parse(newUrl).getHost();
					webview.loadUrl(newUrl + "&auth=" + mAuth);
				}
			}
		} else {
			Toast.makeText(this, "网络异常，请检查网络连接！", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		ll_share.setOnClickListener(this);
	}


	/**
	 * A URL with no host never gets the token. Host comparison ignores case and matches either the
	 * start page's host or the API host.
	 */
	private boolean isAuthHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		String apiHost = Uri.parse(UserStatusManager.apiUrl).getHost();
		return host.equalsIgnoreCase(authHost) || host.equalsIgnoreCase(apiHost);
	}

	private void initWebview() {
		// Below KitKat, images stay off during loading, and onPageFinished turns them back on
		// after the page text is ready.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//判断系统版本号
			webview.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webview.getSettings().setLoadsImagesAutomatically(false);
		}
	}

	private class BrowserWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/*******************************************
		 * 重写 WebViewClient 类的 shouldOverrideUrlLoading 方法，页面的所有超链接点击都会调用这个方法来得到点击的url
		 * 调用webview.loadUrl方法，这样新的页面就会重新加载，而不会启动系统默认浏览器
		 *******************************************/

		//webview 加载URL，数据处理
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//url的解码
			LogUtils.log("tester", "shouldOverrideUrlLoading:" + url);
			String uurl = "";
			try {
				uurl = URLDecoder.decode(url, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The tests run in order, so a link containing both "gid=" and "shopid=" opens the
			// item detail screen. The offset 4 is the length of "gid="; for "...gid=123&x=1" the
			// substring is "123&x=1" and the split yields "123".
			if (uurl.contains("gid=")) {
				String s = uurl.substring(uurl.indexOf("gid=") + 4, uurl.length());
				String gid = s.split("&")[0];
				LogUtils.log("tester", "gid:" + gid);
				Intent intent = new Intent(NewManOnlyBrowserActivity.this,
						NewManOnlySelfPlayDetailActivity.class);

				intent.putExtra("gid", gid);
				startActivity(intent);
			} else if (uurl.contains("shopid=")) {
				// The offset 7 is the length of "shopid=", so the value runs up to the next '&'.
				String s = uurl.substring(uurl.indexOf("shopid=") +7, uurl.length());
				String shopid = s.split("&")[0];
				LogUtils.log("tester", "shopid:" + shopid);
				Intent intent = new Intent(NewManOnlyBrowserActivity.this,
						ShopMainActivity.class);
				intent.putExtra("shopid", shopid);
				startActivity(intent);
			}

			//自己定制分享
			else if (uurl.contains("gidShare=")) {
				// The offset 9 is the length of "gidShare="; this link starts a share request for
				// that item instead of navigating.
				String s = uurl.substring(uurl.indexOf("gidShare=") + 9, uurl.length());
				String gid = s.split("&")[0];
				LogUtils.log("tester", "shareGid:" + gid);
				getShareData(gaid, gid);
			} else {
				if (World.isNetWorkConnect(NewManOnlyBrowserActivity.this)) {
					// If decoding throws, uurl stays empty, no special parameter matches, and the
					// link falls through to this plain-load branch.
					if (uurl != null) {
						mDialog.show();
						// The host check uses the original, undecoded URL.
						if (isAuthHost(url)) {
							webview.loadUrl(url + "&auth="+ mAuth);
						} else {
							webview.loadUrl(url);
						}
					}
				} else {
					Toast.makeText(NewManOnlyBrowserActivity.this,"网络异常，请检查网络连接！",Toast.LENGTH_SHORT).show();
				}
			}
			// Returning true stops the WebView from navigating by itself, so every page change
			// goes through the loadUrl calls above.
			return true;
		}

		/*******************************************
		 * 页面加载完成后关闭加载对话框，并恢复图片自动加载
		 *******************************************/
		@Override
		@JavascriptInterface
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The dialog is not touched once the activity is finishing.
			if (NewManOnlyBrowserActivity.this.mDialog != null
					&& !NewManOnlyBrowserActivity.this.isFinishing()) {
				NewManOnlyBrowserActivity.this.mDialog.cancel();
				NewManOnlyBrowserActivity.this.mDialog.dismiss();
			}
			// Turns image loading back on after the deferred start set in initWebview.
			boolean on = webview.getSettings().getLoadsImagesAutomatically();
			if (!on) {
				webview.getSettings().setLoadsImagesAutomatically(true);
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LogUtils.log("errorCode", errorCode + "");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_share :
				getShareData(gaid);
				break;
			case R.id.jg_ll_back : // 返回
				// The back button steps back through the WebView history first and closes the
				// screen only when no history is left.
				if (webview.canGoBack()) {
					webview.goBack(); // 后退
				} else {
					finish();
				}
				break;
			default :
				break;
		}
	}

	/**
	 * 点击返回上一页面而不是退出浏览器
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rule as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// The page name comes from the header text currently shown, which may be the otherTitle
		// value.
		String url = title.getText().toString().trim();
		if (url != null) {
			mFragementPageName = url;
		}
		// 刷新新页面
		webview.reload();
		super.onResume();
	}

	@Override
	public void onPause() {
		String url = title.getText().toString().trim();
		if (url != null)
			mFragementPageName = url;

		super.onPause();
	}

	/**
	 * The share button's request carries only the activity id; a new task replaces mSimpleTask for
	 * each request.
	 */
	private void getShareData(String gaid) {
		String url = UserStatusManager.apiUrl + "&mod=Activity&act=shareInfo";

		if (World.isNetWorkConnect(NewManOnlyBrowserActivity.this)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("auth", mAuth);
			// 获取分享数据
			map.put("gaid", gaid);

			mSimpleTask = new SimpleTask(NewManOnlyBrowserActivity.this, map, mHandler, url) {

				@Override
				protected Object parseResponse(JSONObject json) {
					return ResponseParser.getInstance().parseShareInfo(json);
				}
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();

		} else {
			Toast.makeText(NewManOnlyBrowserActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Used for gidShare links; it adds the item id so the reply describes that item.
	 */
	private void getShareData(String gaid, String gid) {
		String url = UserStatusManager.apiUrl + "&mod=Activity&act=shareInfo";
		if (World.isNetWorkConnect(NewManOnlyBrowserActivity.this)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("auth", mAuth);
			// 获取分享数据
			map.put("gaid", gaid);
			map.put("gid", gid);

			mSimpleTask = new SimpleTask(NewManOnlyBrowserActivity.this, map, mHandler, url) {

				@Override
				protected Object parseResponse(JSONObject json) {
					return ResponseParser.getInstance().parseShareInfo(json);
				}
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();

		} else {
			Toast.makeText(NewManOnlyBrowserActivity.this, "网络异常，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		}

	}
}
