/*
 * Shows the reward web page in a WebView and turns its in-page links into native actions. initData
 * picks the address (a non-empty "url" extra replaces the default), adds the api version and, for
 * the app's own hosts only, the saved auth token, then loads it. YuanBaoWebViewClient dispatches
 * each link on its appAct marker to another screen, the credits page, the market-score request or
 * the sign-in request. Many of these paths set mIsRefresh, which onResume consumes to reload the
 * page once when the user comes back. initView must run before initData and initListener, which
 * use the views it looks up.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.utils.CalendarPopup;
import com.garviria.utils.CreditUtils;
import com.garviria.utils.LogUtils;
import com.garviria.utils.MarketUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.StringUtils2;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class YuanBaoIndexActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title;

	private LinearLayout back;

	private LinearLayout refresh;

	private WebView webview;

	private TextView common_icon;//签到按钮

	/**
	 * Holds the bare address; session parameters are added only at load time by
	 * appendSessionParams.
	 */
	private String url = UserStatusManager.goldUrl + "myGold&appAct=myGold";// 我的元宝网页地址
	/**
	 * Set when the user leaves for a screen or action that may change the page. onResume reloads
	 * once and clears it. It starts true when the activity was opened with a "url" extra.
	 */
	private boolean mIsRefresh = false;
	/**
	 * Either the "url" extra or the skipurl returned by a successful sign-in. onResume reloads it
	 * with "type=tip" emptied.
	 */
	private String skipurl = "";
	/**
	 * Anchor view handed to CalendarPopup when the sign record is shown.
	 */
	private LinearLayout ll_parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.yuan_bao_browser);
		back = (LinearLayout) findViewById(R.id.jg_ll_back);
		webview = (WebView) findViewById(R.id.yuan_bao_webview);
		title = (TextView) findViewById(R.id.zm_tv_header);
		refresh = (LinearLayout) findViewById(R.id.jg_ll_refresh);
		common_icon = (TextView) findViewById(R.id.common_icon);
		ll_parent=(LinearLayout) findViewById(R.id.ll_parent);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("JavascriptInterface")
	@Override
	protected void initData() {
		common_icon.setBackgroundResource(R.drawable.sign_calendar);
		Intent intent = getIntent();

		if (intent != null) {
			skipurl = intent.getStringExtra("url");
			String t = intent.getStringExtra("title");
			// A missing or empty extra keeps the default page and leaves mIsRefresh false.
			if(skipurl!=null&&!"".equals(skipurl))
			{
				url=skipurl;
				mIsRefresh = true;
			}
			if(t!=null&&!"".equals(t))
			{
				title.setText(t);
			}else
			{
				title.setText("我的元宝");
			}
		}
		// The header's refresh area acts as the sign-calendar button: its click requests the sign
		// record instead of reloading the page.
		refresh.setVisibility(View.VISIBLE);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webview.setWebChromeClient(new WebChromeClient());
		// This client returns true for every link, so links clicked in the page never load here;
		// they are handled natively or dropped.
		webview.setWebViewClient(new YuanBaoWebViewClient());
		// Offline, only a toast appears and nothing loads, though the WebView is still set up
		// below.
		if (World.isNetWorkConnect(this)) {
			if (url != null) {
				// The dialog is dismissed again in onPageFinished.
				if(mDialog!=null&&!isFinishing())
				{
					mDialog.show();
				}
				LogUtils.log("indexpath", url);
				// Example: if goldUrl's host is an app host, the default page loads goldUrl +
				// "myGold&appAct=myGold&auth=<saved auth>&api_version=<version>".
				webview.loadUrl(appendSessionParams(url));
			}
		} else {
			Toast.makeText(this, "网络异常，请检查网络连接！", Toast.LENGTH_SHORT).show();
		}

		// Image-loading settings are applied after loadUrl has been called.
		intwebview();
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
	}

	/**
	 * Both parameters are joined with '&', so the target must already carry a query string. The
	 * auth token is added only when isAppHost accepts the target; other hosts get only
	 * api_version. If no token is saved, auth is left empty.
	 */
	private String appendSessionParams(String target) {
		String version = "&api_version=" + World.getInstance().getVersion();
		if (isAppHost(target)) {
			return target + "&auth=" + World.sharedPreferences.getString("auth", "") + version;
		}
		return target + version;
	}

	/**
	 * Compares the target's host, ignoring case, with the hosts of goldUrl and apiUrl. It returns
	 * false for a null target, for a target with no host such as a relative path, or when both
	 * base urls are null.
	 */
	private boolean isAppHost(String target) {
		if (target == null) {
			return false;
		}
		String host = Uri.parse(target).getHost();
		if (host == null) {
			return false;
		}
		String goldHost = UserStatusManager.goldUrl == null ? null : Uri.parse(UserStatusManager.goldUrl).getHost();
		String apiHost = UserStatusManager.apiUrl == null ? null : Uri.parse(UserStatusManager.apiUrl).getHost();
		return host.equalsIgnoreCase(goldHost) || host.equalsIgnoreCase(apiHost);
	}

	@SuppressLint("NewApi")
	private void intwebview() {

		// Before KitKat, images are held back until onPageFinished turns loading on again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webview.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webview.getSettings().setLoadsImagesAutomatically(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;

		case R.id.jg_ll_refresh:
			// requestNet appends mAuth to this url, which is why the url ends with an empty auth=
			// parameter.
			String str = UserStatusManager.apiUrl + "&mod=UCenter&act=newSignRecord&auth=";
			requestNet("signRecord",str);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back always finishes with a slide-out animation and consumes the key, so the WebView's
		// own history is never walked back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 结束Activity&从堆栈中移除
			this.finish();
			overridePendingTransition(0, R.anim.slide_left_out);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
    @Override
    protected void onResume() {
    	String title_str = title.getText().toString();
        if(title_str!=null){
         // The page name is built from the visible title before the superclass call, so pages
         // opened with different titles get different names.
         mFragementPageName=title_str+"页面";
        }
        super.onResume();
        // The first resume follows initData's own load and only raises count from 0 to 1. Every
        // later resume checks mIsRefresh.
        if(count>=1)
        {
	        if(mIsRefresh)
	        {
	        	if(webview!=null)
	        	{
		        	// Example: "...&type=tip&x=1" is loaded as "...&type=&x=1". Any other page is
		        	// simply reloaded.
		        	if(skipurl!=null&&skipurl.contains("type=tip"))
		        	{
		        		webview.loadUrl(appendSessionParams(skipurl.replace("type=tip", "type=")));
		        	}else
		        	{
		        		webview.reload();
		        	}
	        	}
	        	// The flag is cleared even when the WebView is null, so each set flag yields at
	        	// most one reload.
	        	mIsRefresh = false;
	        }
        }else
        {
        	count++;
        }

    }

    private int count=0;
    @Override
    protected void onPause() {
        String title_str = title.getText().toString();
        if(title_str!=null){
         mFragementPageName=title_str+"页面";
        }
        super.onPause();
    }
	/**
	 * Picks the first matching branch, using plain substring tests, so order matters. A link that
	 * holds both "&appAct=myChange" and another marker takes the myChange branch.
	 */
	private class YuanBaoWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.log("url", url);
			Intent intent = new Intent(YuanBaoIndexActivity.this,YuanBaoBrowserActivity.class);
			Bundle bundle = new Bundle();
			
			if (url.contains("&appAct=myChange")) {
				bundle.putInt("sign", 1);
				// Example: for "...&appAct=myChange&x=1" the act extra becomes "myChange&x=1",
				// which is everything after the first "&appAct=".
				bundle.putString("act",url.split("&appAct=")[1]);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (url.contains("&appAct=index")) {
				CreditUtils.openCredits(YuanBaoIndexActivity.this);
			} else if (url.contains("appAct=other")) {
				//作为其它的处理
				String u = "";
				try {
					// If decoding fails, u stays empty and parseQuery receives an empty string.
					u = URLDecoder.decode(url, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				HashMap<String, String> query = StringUtils2.parseQuery(u);
				Intent intent4 = new Intent(YuanBaoIndexActivity.this,YuanBaoIndexActivity.class);
				intent4.putExtra("title", query.get("otherTitle"));
				intent4.putExtra("url", u);
				// The new instance gets a non-empty url extra, so it starts with mIsRefresh set. A
				// missing otherTitle gives it the default title.
				startActivity(intent4);
				
			}else if(url.contains("appAct=community")){
				Intent intent5 = new Intent(YuanBaoIndexActivity.this,IndexActivity.class);
				// The index screen is started in a new task.
				intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent5.putExtra("flag","0");
				startActivity(intent5);
			}
			
			else if(url.contains("appAct=myinvitation")){
				Intent intent6 = new Intent(YuanBaoIndexActivity.this,MyInviteActivity.class);
				startActivity(intent6);
				mIsRefresh = true;
				
			}else if (url.contains("appAct=market")) {
				String url14 = UserStatusManager.apiUrl+ "&mod=Common&act=marketScore"+"&auth="+mAuth ;
				// The reply comes back through mHandler as message 1.
				PublicMethodUtil.getInstance().requestUrl(YuanBaoIndexActivity.this, mHandler, url14,true);
			}
			else if(url.contains("appAct=article"))
			{
				e.a(YuanBaoIndexActivity.this, "yuanbao_sign_article", "元宝页签到完点击文章");
				mIsRefresh = true;
		         //获取文章Id和title
				String u = "";
				try {
					u = URLDecoder.decode(url, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
		         HashMap<String, String> query = StringUtils2.parseQuery(u);
		         Intent intent2 = new Intent(YuanBaoIndexActivity.this,EveryDayDetal.class);
		         intent2.putExtra("id",query.get("articleId"));
		         intent2.putExtra("title",query.get("articleTitle"));
		         startActivity(intent2);
			}else if(url.contains("appAct=personSet")){
				Intent intent7 = new Intent(YuanBaoIndexActivity.this,PersonInfoActivity.class);
				startActivity(intent7);
				mIsRefresh = true;
			}else if(url.contains("appAct=bind")){
				Intent intent8 = new Intent(YuanBaoIndexActivity.this,NumberBindActivity.class);
				startActivity(intent8);
				mIsRefresh = true;
			}
			else if(url.contains("appAct=sign"))
			{
				// Sign-in requests made while isIntervalPassed(1000) is false are dropped, which
				// guards against rapid repeated taps.
				if(PublicMethodUtil.getInstance().isIntervalPassed(1000))
				{
					String str = UserStatusManager.apiUrl + "&mod=UCenter&act=signIn&auth=";
					requestNet("sign",str);
				}
			}
			// Returning true for every link, unmatched ones included, keeps the WebView from
			// loading any of them.
			return true;
		}

		@JavascriptInterface
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Both cancel and dismiss run, and they are skipped once the activity is finishing.
			if (mDialog != null&&!isFinishing()) {
				mDialog.cancel();
				mDialog.dismiss();
			}
			// Turns image loading back on after intwebview held it back on older devices.
			if (!webview.getSettings().getLoadsImagesAutomatically()) {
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
	 * Handles the market-score reply. Case 1 expects msg.obj to be a HashMap with an Integer
	 * "status" and a String "msg".
	 */
	private Handler mHandler=new UserInfoHandler(this)
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			//如果启动应用商店
				case 1:
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					int status = (Integer) map.get("status");
					String msgname = (String) map.get("msg");
					// Status 1 opens this app's store page and marks the page for a reload on
					// return. Any other status toasts the server's message.
					if (status == 1) {
						MarketUtils.openMarket(getPackageName(),"",YuanBaoIndexActivity.this);
						mIsRefresh = true;
					} else {
						Toast.makeText(YuanBaoIndexActivity.this, msgname,0).show();
					}
					break;

				default:
					break;
			}
		}
	};
	
	
	/**
	 * 请求网络
	 */
	private void requestNet(final String searchType,String url) {
		//显示进度框
		if(mDialog!=null&&!isFinishing())
		{
			mDialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Callers end the url with "auth=" and mAuth is appended here. The params are empty, so
		// all query data travels in the url. searchType decides how a status-1 reply is used:
		// "sign" loads the returned skipurl, and "signRecord" shows the calendar.
		client.get(url+mAuth, params, new AsyncResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				LogUtils.log("path", url);
				LogUtils.log("statusCode", statusCode + "");
				LogUtils.log("responseBody", new String(responseBody));

				// The dialog is dismissed before parsing, so it closes even when the reply is
				// malformed.
				if(mDialog!=null&&!isFinishing())
				{
					mDialog.dismiss();
				}

				try {
					JSONObject json = new JSONObject(new String(responseBody));
					// A bad body, a missing field or a failed cast lands in the catch, which only
					// logs the error.
					int status = json.getInt("status");
					String content = json.getString("msg");
					if (status == 1) {

						if("sign".equals(searchType)){
                            mIsRefresh = true;
							json.getString("gold").trim();
							// The skipurl is kept so onResume can reload it later with "type=tip"
							// emptied.
							skipurl = json.getString("skipurl").trim();
							webview.loadUrl(appendSessionParams(skipurl));

						}else if("signRecord".equals(searchType))
						{
							JSONObject jsonObject=(JSONObject) ResponseParser.getInstance().extractValue(json, "JSONObject", "content");
							// A missing or empty content object ends the request without showing
							// the popup.
							if(jsonObject == null || jsonObject.length() <= 0){
								return;
							}
							String monthDays=(String) ResponseParser.getInstance().extractValue(jsonObject, "String", "monthDays");
							String allDays=(String) ResponseParser.getInstance().extractValue(jsonObject, "String", "allDays");
							String today=(String) ResponseParser.getInstance().extractValue(jsonObject, "String", "today");
							JSONArray jsonArray=(JSONArray) ResponseParser.getInstance().extractValue(jsonObject, "JSONArray", "signRecord");
							int[] days=new int[jsonArray.length()];
							if(jsonArray != null && jsonArray.length() > 0){
								// Each record fills the matching slot. Example: signRecord
								// [{"day":3},{"day":7}] gives days = {3, 7}.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2=jsonArray.getJSONObject(i);
									days[i]=(Integer) ResponseParser.getInstance().extractValue(jsonObject2, "int", "day");
								}
							}
							// The counts go to the popup as the strings the server sent.
							CalendarPopup.showCalendar(YuanBaoIndexActivity.this, ll_parent, monthDays, allDays, today, days);
						}
					} else {
						// For any status other than 1, the server's msg text is shown as the
						// toast.
						Toast.makeText(YuanBaoIndexActivity.this, content, 0).show();
					}
				} catch (Exception e) {
					LogUtils.log("/////", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(mDialog!=null&&!isFinishing())
				{
					mDialog.dismiss();
				}
				// On failure only the dialog and a toast are touched, so mIsRefresh and skipurl
				// keep their values.
				Toast.makeText(YuanBaoIndexActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
