/*
 * Hosts a web page inside the app and passes page and title bar events out to whatever receiver is
 * stored in the static creditsListener. initView finds the views, and initData then uses them: it
 * colours the bar, enables JavaScript and DOM storage, registers the bridge object and loads the
 * url. initListener wires the back and share texts to onClick. The page's JavaScript calls arrive
 * on a WebView thread and are re-posted to the main thread before the listener is called. The
 * hardware back key walks the page history before it closes the screen.
 */
package com.garviria.duiba;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.UserStatusManager;

/**
 * The gold mall: the page at extra "url" in a WebView under a title bar coloured by extras
 * "navColor" (bar) and "titleColor" (title, back and share texts), e.g. "#ffffff". The page's
 * title becomes the bar's title.
 *
 * The page talks to the app through the JavaScript object "duiba_app": login() asks for a login
 * (onLoginClick), copyCode(code) hands over a coupon code (onCopyCode), localRefresh() tells that
 * the user's credits changed (onLocalRefresh). The bar's share button shares the page shown
 * (onShareClick). All of them go to creditsListener, which CreditUtils sets.
 */
public class CreditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Every callback gets the WebView itself, so the receiver can act on the page that is shown.
	 */
	public interface CreditsListener {
		void onShareClick(WebView webView, String title, String description, String url, String img,
				Dialog shareDialog, View anchor);

		void onLoginClick(WebView webView, String url);

		void onLocalRefresh(WebView webView, String url);

		void onCopyCode(WebView webView, String code);
	}

	/**
	 * Static, so one receiver is shared by every instance of this screen. Each event reads it at
	 * the moment it happens, and nothing happens while it is null.
	 */
	public static CreditsListener creditsListener;

	private WebView mWebView;
	private TextView mTitle;
	private TextView mShare;
	private View mTitleBar;
	private View mBack;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_credit);
		mTitleBar = findViewById(R.id.credit_title_bar);
		mBack = findViewById(R.id.jg_ll_back);
		mTitle = (TextView) findViewById(R.id.zm_tv_header);
		mShare = (TextView) findViewById(R.id.credit_share);
		mWebView = (WebView) findViewById(R.id.credit_webview);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void initData() {
		String navColor = getIntent().getStringExtra("navColor");
		String titleColor = getIntent().getStringExtra("titleColor");
		if (navColor != null) {
			// Color.parseColor throws IllegalArgumentException on text it cannot parse, so an
			// extra it cannot read stops initData before the page is loaded.
			mTitleBar.setBackgroundColor(Color.parseColor(navColor));
		}
		if (titleColor != null) {
			int color = Color.parseColor(titleColor);
			mTitle.setTextColor(color);
			mShare.setTextColor(color);
			((TextView) findViewById(R.id.credit_back_text)).setTextColor(color);
		}

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// Page scripts reach this object under the name given here. Only its public methods marked
		// @JavascriptInterface can be called from the page.
		mWebView.addJavascriptInterface(new CreditJs(), "duiba_app");
		// Setting a plain WebViewClient keeps link navigation inside this WebView rather than
		// handing each link to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Runs every time the page reports a title, so the bar follows navigation within
				// the site.
				mTitle.setText(title);
			}
		});
		String url = getIntent().getStringExtra("url");
		// Without the extra nothing is loaded and the WebView stays blank.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected void initListener() {
		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.credit_share:
			if (creditsListener != null) {
				// getTitle can be null before the page has a title. The same string is then sent
				// as both title and description.
				String title = mWebView.getTitle() == null ? "" : mWebView.getTitle();
				creditsListener.onShareClick(mWebView, title, title, mWebView.getUrl(),
						UserStatusManager.defaultLogoUrl, mDialog, mShare);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first goes back one page in the WebView history. The screen closes through the
		// default handling only when there is no history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// Set before calling super, so the base class already sees this name when its onResume
		// runs.
		mFragementPageName = "金币商城页面";
		super.onResume();
	}

	@Override
	public void onPause() {
		mFragementPageName = "金币商城页面";
		super.onPause();
	}

	/** Called by the page on the WebView's JavaScript thread; the work goes to the main thread. */
	private class CreditJs {

		@JavascriptInterface
		public void login() {
			// getUrl must run on the thread that owns the WebView, which is why the JavaScript
			// thread cannot call it directly.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (creditsListener != null) {
						creditsListener.onLoginClick(mWebView, mWebView.getUrl());
					}
				}
			});
		}

		@JavascriptInterface
		public void copyCode(final String code) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (creditsListener != null) {
						creditsListener.onCopyCode(mWebView, code);
					}
				}
			});
		}

		@JavascriptInterface
		public void localRefresh() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (creditsListener != null) {
						creditsListener.onLocalRefresh(mWebView, mWebView.getUrl());
					}
				}
			});
		}
	}
}
