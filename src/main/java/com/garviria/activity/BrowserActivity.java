/*
 * Opens a web page passed in the intent inside a WebView, with a header title and an optional
 * action button chosen by the tag extra. Every load, whether initial or followed from a link, goes
 * through appendAuth, which adds the auth token only to http or https links on the API host.
 * UrlLoadClient takes over all link navigation: links carrying otherTitle open a new instance with
 * that title, tel links start a call, community links jump to IndexActivity, and all other links
 * load in place. mDialog is shown before each load and dismissed when a page finishes.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.market.ShopOfMineActivity;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.LogUtils;
import com.garviria.utils.StringUtils2;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 浏览器,作用调转打开网页
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class BrowserActivity extends BaseActivity implements OnClickListener {
	private WebView webview;
	private String url;
	private LinearLayout back;
	private TextView title, tv_finish_shop;
	private String tag;
	private HashMap<String, Object> hash;

	@Override
	protected void initView() {
		setContentView(R.layout.liulanqi);
		back = (LinearLayout) findViewById(R.id.jg_ll_back);
		webview = (WebView) findViewById(R.id.liulanqi_webview);
		title = (TextView) findViewById(R.id.zm_tv_header);
		tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
		// Called from initView, so the image setting is in place before initData loads anything.
		intwebview();
	}

	@SuppressLint("JavascriptInterface")
	@Override
	@SuppressWarnings("unchecked")
	protected void initData() {
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		webview.setWebViewClient(new UrlLoadClient());
		String Title = getIntent().getStringExtra("title");
		tag = getIntent().getStringExtra("tag");
		// realNameComfirm replaces the back button with a finish button, which opens
		// ShopOfMineActivity, calls exitShopInfoActivity and closes this page. In this mode the
		// back key is also swallowed; see onKeyDown.
		if ("realNameComfirm".equals(tag)) {
			back.setVisibility(View.GONE);
			tv_finish_shop.setVisibility(View.VISIBLE);
			tv_finish_shop.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							ShopOfMineActivity.class);
					startActivity(intent);
					World.getInstance().exitShopInfoActivity();
					BrowserActivity.this.finish();

				}
			});
		} else if ("TagManager".equals(tag)) {
			// TagManager expects a serializable hash extra holding isShow and tagid; the button
			// shows "申请" only when isShow is "1".
			hash = (HashMap<String, Object>) getIntent().getSerializableExtra(
					"hash");
			if ("1".equals((String) hash.get("isShow"))) {
				tv_finish_shop.setVisibility(View.VISIBLE);
				tv_finish_shop.setText("申请");
			} else {
				tv_finish_shop.setVisibility(View.GONE);
			}
			tv_finish_shop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logged-in users go to RequestTagManagerActivity with the tag id, and
					// everyone else goes to LoginActivity.
					if (isLogin) {
						Intent intent = new Intent(BrowserActivity.this,
								RequestTagManagerActivity.class);
						intent.putExtra("tagid", (String) hash.get("tagid"));
						startActivity(intent);
					} else {
						Intent logintent = new Intent(BrowserActivity.this,
								LoginActivity.class);
						startActivity(logintent);
					}
				}
			});
		}
		// The title comes from the extra first and may be overwritten by otherTitle below.
		title.setText(Title);
		url = getIntent().getStringExtra("url");
		webview.setWebChromeClient(new WebChromeClient() {
		});
		if (World.isNetWorkConnect(BrowserActivity.this)) {
			if (url != null) {
				if (mDialog != null && !isFinishing()) {
					mDialog.show();
				}
				// otherTitle is read from the decoded URL, but the undecoded url is what gets
				// loaded. If decoding throws, urlString stays empty and is still passed to
				// parseQuery.
				if (url.contains("&otherTitle=")) {
					String urlString = "";
					try {
						urlString = URLDecoder.decode(url, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					HashMap<String, String> infoHashMap = StringUtils2
							.parseQuery(urlString);
					String otherTitle = infoHashMap.get("otherTitle");
					title.setText(otherTitle);
					webview.loadUrl(appendAuth(url));
				} else {
					webview.loadUrl(appendAuth(url));
				}
			}
		} else {
			Toast.makeText(BrowserActivity.this, "网络异常，请检查网络连接！", 0).show();
		}
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);

	}

	/**
	 * 仅对与接口同一主机的地址附加登录凭证
	 */
	private String appendAuth(String target) {
		// Appends with "&", so the target is expected to already carry a query string. Example: a
		// link on the API host ending in ?id=3 becomes ?id=3&auth= followed by mAuth. A link on
		// another host, or a tel or javascript URI, comes back unchanged.
		Uri uri = Uri.parse(target);
		Uri api = Uri.parse(UserStatusManager.GET_APIURL);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		// The host is compared case-insensitively with the API URL's host; a null host, as in an
		// opaque URI, never matches.
		if (host != null && host.equalsIgnoreCase(api.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https"
						.equalsIgnoreCase(scheme))) {
			return target + "&auth=" + mAuth;
		}
		return target;
	}

	/**
	 * 浏览器设置 优化
	 */
	private void intwebview() {
		// Below API 19, images start disabled and onPageFinished turns them on, so a page's text
		// loads before its images.
		if (Build.VERSION.SDK_INT >= 19) {
			webview.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webview.getSettings().setLoadsImagesAutomatically(false);
		}
	}

	// 界面事件点击响应
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		}
	}

	// 返回键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first walks the WebView history. With no history left it closes the page, except in
		// realNameComfirm mode, where the key is consumed and the page stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!"realNameComfirm".equals(tag)) {
				finish();
				return true;
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// The page name comes from the visible header, which otherTitle may have replaced.
		String fpn = title.getText().toString().trim();
		if (fpn != null) {
			mFragementPageName = fpn;
		}
        super.onResume();
    }

    @Override
    public void onPause() {
		String fpn = title.getText().toString().trim();
		if (fpn != null) {
			mFragementPageName = fpn;
		}
        super.onPause();
    }

	private class UrlLoadClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.log("vvv", url);
			String urlString = "";
			try {
				urlString = URLDecoder.decode(url, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (urlString.contains("&otherTitle=")) {
				HashMap<String, String> infoHashMap = StringUtils2
						.parseQuery(urlString);
				String otherTitle = infoHashMap.get("otherTitle");
				Intent intent = new Intent(BrowserActivity.this,
						BrowserActivity.class);
				// The new instance gets no tag, so it shows the plain back button.
				intent.putExtra("title", otherTitle);
				intent.putExtra("url", url);
				startActivity(intent);
			} else if (urlString.contains("tel:")) {// 打电话
				Uri uri = Uri.parse(urlString);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			} else if (urlString.contains("appAct=community")) {// 社区
				Intent intent = new Intent(BrowserActivity.this,
						IndexActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Community links start IndexActivity in a new task with flag "0".
				intent.putExtra("flag", "0");
				startActivity(intent);
			} else if (World.isNetWorkConnect(BrowserActivity.this)) {
				if (urlString != null) {
					if (mDialog != null && !isFinishing()) {
						mDialog.show();
					}
					// The raw url is loaded, not the decoded one, with auth appended when the host
					// matches.
					webview.loadUrl(appendAuth(url));
				}
			} else {
				Toast.makeText(BrowserActivity.this, "网络异常，请检查网络连接！", 0)
						.show();
			}
			return true;
		}

		@JavascriptInterface
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Dismisses the dialog shown before the load, unless the activity is already finishing
			// when the page completes.
			if (mDialog != null && !isFinishing()) {
				mDialog.cancel();
				mDialog.dismiss();
			}
			// Turns image loading back on after the first finished page on devices where
			// intwebview disabled it.
			if (!webview.getSettings().getLoadsImagesAutomatically()) {
				webview.getSettings().setLoadsImagesAutomatically(true);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only the error code is logged; the default handling is kept.
			LogUtils.log("errorCode", errorCode + "");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
