/*
 * Shows a web page in a WebView under a header with back and share buttons. initData reads the
 * title, URL and shareType from the launching Intent, sets up the WebView and starts the first
 * load. PageViewClient then catches every navigation and does one of four things: dials a number,
 * opens another instance of this activity, starts a chat or the login screen, or reloads in place.
 * URLs on the app's own hosts get the auth token appended through withAuth. The loading indicator
 * is ll_pb when the title is "红包记录" and mDialog otherwise; it is shown before each load and hidden
 * in onPageFinished.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.LogUtils;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.StringUtils2;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.net.URLDecoder;
import java.util.HashMap;

/**获取网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class LiuLanQiActivity extends BaseActivity implements View.OnClickListener{
	private TextView title;
	private LinearLayout back;
	private WebView webview;
	private LinearLayout ll_parent;
	private String url;
	private String titleString = "";
	private RelativeLayout jg_ll_share;//分享
	private LinearLayout ll_pb;
	private View popshare;
	/**
	 * -1 means no share mode; onClick only shares for 1 or 2.
	 */
	private int shareType = -1;

	@Override
	protected void initView() {
		this.setContentView(R.layout.liulanqi);
		back = (LinearLayout) findViewById(R.id.jg_ll_back);
		webview = (WebView) findViewById(R.id.liulanqi_webview);
		title = (TextView) findViewById(R.id.zm_tv_header);
		jg_ll_share = (RelativeLayout) findViewById(R.id.jg_ll_share);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		popshare = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
		ll_pb = (LinearLayout) findViewById(R.id.ll_pb);
		// Image auto-loading is set here, and onPageFinished switches it back on, so on systems
		// below SDK 19 images wait until the first page's text has loaded.
		intwebview();
	}
	@SuppressLint("JavascriptInterface")
	@Override
	protected void initData() {
		WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);  
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
		webview.setWebViewClient(new PageViewClient());
		Intent intent = getIntent();
		if(intent != null){
			titleString = intent.getStringExtra("title");
			url = intent.getStringExtra("url");
			shareType = intent.getIntExtra("shareType", -1);
			title.setText(titleString);
			// Only the red-packet record page shows the share button, and the same title picks
			// ll_pb instead of mDialog as the loading indicator.
			if(titleString.equals("红包记录")){
				jg_ll_share.setVisibility(View.VISIBLE);
			}
		}
		
		webview.setWebChromeClient(new WebChromeClient() {  
            });
		
		if(World.isNetWorkConnect(this)){
			if(url!=null){
				if(titleString.equals("红包记录")){
					ll_pb.setVisibility(View.VISIBLE);
				}else{
					if (!isFinishing()&&mDialog!=null){
						mDialog.show();
					}
				}
				// When the URL carries an otherTitle parameter, the header shows that value
				// instead of the Intent title. The URL is decoded first so parseQuery reads plain
				// text; for example "a?x=1&otherTitle=News" sets the header to "News". The
				// undecoded URL is what gets loaded.
				if(url.contains("&otherTitle=")){
					String url_ = "";
					try {
						url_ = URLDecoder.decode(url,"UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					 HashMap<String, String> map = StringUtils2.parseQuery(url_);
					 title.setText(map.get("otherTitle"));
					webview.loadUrl(withAuth(url));
				}else{
					webview.loadUrl(withAuth(url));
				}
			}
		}else{
			Toast.makeText(this,"网络异常，请检查网络连接！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		jg_ll_share.setOnClickListener(this);
	}
	
	@Override
	public void onResume(){
		// Stores the header text as the page name before super.onResume, so BaseActivity sees the
		// title currently on screen, including one taken from otherTitle.
		String title1 = title.getText().toString().trim();
		if(title1 != null){
			this.mFragementPageName = title1;
		}
		super.onResume();
	}
	
	@Override
	public void onPause(){
		String title1 = title.getText().toString().trim();
		if(title1 != null){
			this.mFragementPageName = title1;
		}
		super.onPause();
	}
	
	private class PageViewClient extends WebViewClient{
	       @Override
	       public void onPageStarted(WebView view, String url, Bitmap favicon) {
	           super.onPageStarted(view, url, favicon);
	           
	       }
	       @Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	    // Decoding only affects matching and logging; if it throws, the raw url is used for
    	    // the checks.
    	    String URL = "";   
    	    
    		try {
    			URL = URLDecoder.decode(url,"UTF-8");
    			LogUtils.log("url", URL);
    		} catch (Exception e) {
    			e.printStackTrace();
    			URL = url;
    		}
    		// Builds the call Uri from everything after the first four characters of the decoded
    		// URL, so "tel:12345" becomes "tel:12345". ACTION_CALL dials directly rather than
    		// opening the dialer.
    		if (URL.contains("tel:")) {// 电话
    			Uri uri = Uri.parse("tel:" + URL.substring(4, URL.length()));
    			Intent intent = new Intent(Intent.ACTION_CALL, uri);
    			startActivity(intent);
    		} else if(URL.contains("&mod=Packet&act=packetRecord")){
    			Intent intent = new Intent(LiuLanQiActivity.this, LiuLanQiActivity.class);
    			intent.putExtra("title", "红包记录");
    			intent.putExtra("url", url);
    			startActivity(intent);
    			
    		}else if(URL.contains("online&uid=130")){
    			if(isLogin){
    				try{
    					String friendId = "";
    					friendId = World.sharedPreferences.getString("uid", "");
    					ChatLauncher.launchChat(LiuLanQiActivity.this,"130", friendId);
    				}catch(Exception e){
    					LogUtils.log("LiuLanQiActivity", e.toString());
    				}
    			}else{
    				Intent intent = new Intent(LiuLanQiActivity.this,LoginActivity.class);
    				startActivity(intent);
    			}
    			
           	 }else if(URL.contains("&otherTitle=")){
           		 HashMap<String, String> map = StringUtils2.parseQuery(URL);
    			 Intent intent = new Intent(LiuLanQiActivity.this, LiuLanQiActivity.class);
    			 intent.putExtra("title", map.get("otherTitle"));
    			 intent.putExtra("url", URL);
    			 startActivity(intent);
    			 
           	 }else{
    			// Any other link loads in place, with the same indicator and network rules as
    			// initData.
    			if(World.isNetWorkConnect(LiuLanQiActivity.this)){
    				if(URL != null){
    					if(titleString.equals("红包记录")){
    						ll_pb.setVisibility(View.VISIBLE);
    					}else{
    						if (!isFinishing()&&mDialog!=null){
    	    					mDialog.show();
    	    				} 
    					}
    					webview.loadUrl(withAuth(url));
    				}
    			}else{
    				Toast.makeText(LiuLanQiActivity.this,"网络异常，请检查网络连接！", Toast.LENGTH_SHORT).show();
    			}
    		}
    		// Always returns true, so the WebView never follows a link on its own; every
    		// navigation goes through the branches above.
    		return true;
    	}
	       @Override
	       @JavascriptInterface
	       public void onPageFinished(WebView view, String url) {
	           super.onPageFinished(view, url);
	           
	           if(titleString.equals("红包记录")){
	        	   ll_pb.setVisibility(View.GONE);
				}else{
					if (!isFinishing()&&mDialog!=null){
						mDialog.cancel();
						mDialog.dismiss();
    				}
				}
	           
	           // Re-enables images that intwebview turned off on older systems, then leaves the
	           // setting on for later pages.
	           if(!webview.getSettings().getLoadsImagesAutomatically()) {
	        	   webview.getSettings().setLoadsImagesAutomatically(true); 
	           }
		   }
	       
	       @Override
	       public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtils.log("errorCode", errorCode + "");
	    	  super.onReceivedError(view, errorCode, description, failingUrl);
	       }
	   }
	private String withAuth(String target) {
		String host = Uri.parse(target).getHost();
		if (host != null && (sameHost(host, UserStatusManager.homeUrl) || sameHost(host, UserStatusManager.apiUrl))) {
			return target + "&auth=" + mAuth;
		}
		return target;
	}

	private boolean sameHost(String host, String base) {
		// A null base never matches, so an unset homeUrl or apiUrl just skips that comparison.
		return base != null && host.equalsIgnoreCase(Uri.parse(base).getHost());
	}

	/*
	 *根据系统版本设置图片是否自动加载
	 * 
	 * */
	private void intwebview() {

		if (Build.VERSION.SDK_INT >= 19) {
			webview.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webview.getSettings().setLoadsImagesAutomatically(false);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.jg_ll_back:
			finish();
			break;
		case R.id.jg_ll_share://分享
			if(isLogin){
				// Both share types use the same link and text; shareType picks only the type
				// string given to ShareWindows, and any other value shares nothing.
				String shareURL = UserStatusManager.homeUrl + "&mod=Thread&act=download&to=articleDetail"; 
				if(shareType == 1){
					new ShareWindows(this,mDialog,UserStatusManager.redBagShareId,"thread_red_bag").showShareWindow(ll_parent,popshare,"云山珍宝", "下载云山珍宝APP,抢百万红包大礼", UserStatusManager.defaultLogoUrl, shareURL);
				}else if(shareType == 2){
					new ShareWindows(this,mDialog,UserStatusManager.redBagShareId,"red_bag").showShareWindow(ll_parent,popshare,"云山珍宝", "下载云山珍宝APP,抢百万红包大礼", UserStatusManager.defaultLogoUrl, shareURL);
				}
			}else{
				Intent intent = new Intent(LiuLanQiActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back first walks the WebView history and closes the screen only when no history is left.
		// Returning true consumes the key in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {//表示按返回键 时的操作  
            webview.goBack();  //后退  
            }else if(keyCode == KeyEvent.KEYCODE_BACK){
            	finish();
            }
		else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		//刷新当前页
		if (UserStatusManager.browserNeedsReload == 1) {
			if (!isFinishing()&&mDialog!=null){
				mDialog.cancel();
    			mDialog.dismiss();
			} 
			webview.reload();
			UserStatusManager.browserNeedsReload = 0;
		}
	}
	
}
