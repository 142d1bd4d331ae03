/*
 * Hosts a WebView for the zero-price draw pages: it loads the URL and title passed in the Intent,
 * adds the auth token only for the app's own hosts, and sends every in-page navigation through
 * YuanBuyWebClient. That client turns special act= links into native actions: opening the address
 * editor, reloading, or fetching share info through getShareData. getShareData sends gid and auth
 * to the zeroShareInfo API with mHandler as the receiver, and mHandler opens a share window or the
 * login screen. The isCallback field carries the callback flag from the clicked link to the
 * handler, and the page is reloaded on every resume.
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
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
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
 * 0元夺宝
 */
public class Act0YuanBuyActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout back;//返回
    private WebView webview; //浏览器控件
    private TextView mTitle;//标题
    private LinearLayout ll_share;//分享
    private LinearLayout ll_parent;//布局
    private TextView tv_finish_shop;//我的参与
    private SimpleTask mSimpleTask;//获取商品分享详情
    /**
     * Holds the callback value cut from the last zeroShare link; the handler reads it to pick the
     * share mode and resets it to "0" when a logged-in share window opens.
     */
    private String isCallback = "0";//是否回调 1表示回调
    private String gaid;//抽奖活动id
    private HashMap<String, Object> result = new HashMap<>();
    /**
     * Receives the share-info request started by getShareData; a what of 1 is expected to carry a
     * HashMap of gid and share fields in obj, and any other what is ignored.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    result = (HashMap<String, Object>) msg.obj;
                    if (result != null) {
                        String gid = (String) result.get("gid");
                        String shareTitle = (String) result.get("shareTitle");
                        String shareMessage = (String) result.get("shareMessage");
                        String shareUrl = (String) result.get("shareUrl");
                        String shareImage = (String) result.get("shareImage");
                        // An empty shareUrl means the draw can't be shared, so only a toast is
                        // shown; otherwise login is checked before any window opens.
                        if (!"".equals(shareUrl)) {
                            View sharePopView = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
                            if (World.Is_login()) {
                                // Both branches open the same window and differ only in the mode
                                // string: "0YuanBuyCallback" when the link had callback=1,
                                // "normal" for any other value, such as an empty one.
                                if ("1".equals(isCallback)) {//isCallback=1  回调
                                    isCallback = "0";
                                    new ShareWindows(
                                            Act0YuanBuyActivity.this,
                                            mDialog,
                                            gid,
                                            "0YuanBuyCallback").showShareWindow(ll_parent, sharePopView, shareTitle, shareMessage, shareImage, shareUrl);
                                } else {//isCallback=0 没有回调
                                    isCallback = "0";
                                    new ShareWindows(
                                            Act0YuanBuyActivity.this,
                                            mDialog,
                                            gid,
                                            "normal").showShareWindow(ll_parent, sharePopView, shareTitle, shareMessage, shareImage, shareUrl);
                                }
                            } else {
                                // A logged-out user goes to login and isCallback keeps its value,
                                // so a later share message still sees the flag from this link.
                                Intent intent = new Intent(Act0YuanBuyActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(Act0YuanBuyActivity.this, "该活动不支持分享哦~", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                default:
                    break;
            }

        }

    };


    @Override
    protected void initView() {
        setContentView(R.layout.activity_act_browser);
        back = (LinearLayout) findViewById(R.id.jg_ll_back);
        webview = (WebView) findViewById(R.id.liulanqi_webview);
        mTitle = (TextView) findViewById(R.id.zm_tv_header);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        // Runs after findViewById because initWebview needs webview already bound.
        initWebview();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initData() {
        WebSettings settings = webview.getSettings();
        // JavaScript is on for the H5 pages; wide viewport with overview mode fits a desktop-width
        // page to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Set before the first loadUrl so that load's onPageFinished dismisses the dialog shown
        // below.
        webview.setWebViewClient(new YuanBuyWebClient());
        String title = getIntent().getStringExtra("title");// 获得标题
        String adurl = getIntent().getStringExtra("url");// 获得链接地址
        ll_share.setVisibility(View.GONE);
        tv_finish_shop.setTextColor(getResources().getColor(R.color.text666));
        tv_finish_shop.setText("我的参与");
        mTitle.setText(title);

        webview.setWebChromeClient(new WebChromeClient());
        if (World.isNetWorkConnect(this)) {
            if (adurl != null) {
                mDialog.show();
                //act=zeroGoodsList 0元夺宝抢购列表
                if (adurl.contains("act=zeroGoodsList")) {
                    tv_finish_shop.setVisibility(View.VISIBLE);//我的参与
                } else {
                    tv_finish_shop.setVisibility(View.GONE);//我的参与
                }

                // The whole URL is decoded before parsing, so an encoded otherTitle becomes
                // readable. The URL as given is the one that gets loaded.
                if (adurl.contains("&otherTitle=")) {//地址带otherTitle时用它作标题
                    String mre = "";
                    try {
                        mre = URLDecoder.decode(adurl, "UTF-8");//对编码路径进行解码
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HashMap<String, String> params = StringUtils2.parseQuery(mre);
                    // Overrides the Intent title set above; it can still be replaced later by the
                    // page's own title through onReceivedTitle.
                    mTitle.setText(params.get("otherTitle"));
                    webview.loadUrl(withAuth(adurl));
                } else {
                    webview.loadUrl(withAuth(adurl));//拼接auth
                }
            }
        } else {
            Toast.makeText(this, "网络异常，请检查网络连接！", Toast.LENGTH_SHORT).show();
        }

        // Replaces the plain WebChromeClient set earlier, so every received page title overwrites
        // mTitle, including one taken from the Intent or otherTitle.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitle.setText(title);
                super.onReceivedTitle(view, title);
            }
        });
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
    }

    /**
     * 本站地址拼接auth，其他地址原样返回
     */
    private String withAuth(String url) {
        if (isOwnHost(url)) {
            // Adds the token as one more query parameter, e.g. a same-host "...&act=zeroGoodsList"
            // becomes "...&act=zeroGoodsList&auth=" followed by mAuth; a URL on any other host is
            // returned as is.
            return url + "&auth=" + mAuth;
        }
        return url;
    }

    private boolean isOwnHost(String url) {
        if (url == null) {
            return false;
        }
        // Compares only host names, case-insensitively, against the hosts of H5_URL and API_URL; a
        // URL with no parsable host, like a relative path, gets no token.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        String h5Host = Uri.parse(UserStatusManager.H5_URL).getHost();
        String apiHost = Uri.parse(UserStatusManager.API_URL).getHost();
        return host.equalsIgnoreCase(h5Host) || host.equalsIgnoreCase(apiHost);
    }

    /**
     * 初始化WebView
     */
    private void initWebview() {
        // Below API 19 images start off and onPageFinished turns them on, so text is laid out
        // before images load; from 19 on they load from the start.
        if (Build.VERSION.SDK_INT >= 19) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webview.getSettings().setLoadsImagesAutomatically(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                // The header back button and the hardware back key both step back through WebView
                // history first and close the activity only when no history is left.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    this.finish();
                }
                break;
            case R.id.tv_finish_shop://我的参与 加载
                if (World.isNetWorkConnect(this)) {
                    mDialog.show();
                    // Built directly on H5_URL with the token appended, since this address is
                    // always on the app's own H5 host.
                    String url = UserStatusManager.H5_URL + "&mod=Activity&act=zeroUserJoinList" + "&auth=" + mAuth;
                    webview.loadUrl(url);
                } else {
                    Toast.makeText(this, "网络异常，请检查网络连接！", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the key only when there is page history; otherwise the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {

        // Stores the visible title in mFragementPageName on resume and again on pause.
        String title = mTitle.getText().toString().trim();
        if (title != null) {
            mFragementPageName = title;
        }
        // Reloads on every resume, so returning from the address editor, login or share screens
        // shows the page's current state.
        webview.reload();

        super.onResume();
    }

    @Override
    public void onPause() {

        String title = mTitle.getText().toString().trim();
        if (title != null) {
            mFragementPageName = title;
        }
        super.onPause();
    }

    /**
     * 内部类WebViewClient
     */
    private class YuanBuyWebClient extends WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returns true for every URL, so the WebView never follows a link by itself: special act=
         * links become native actions and any other link is loaded again here through withAuth,
         * which adds the token on the app's hosts. Matching runs on the decoded URL, but the
         * original url is what gets loaded.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.log("webdebug", "shouldOverrideUrlLoading:" + url);
            String mre = "";
            try {
                mre = URLDecoder.decode(url, "UTF-8");//对编码路径进行解码
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Opens the address editor in add mode without loading anything; the reload in
            // onResume later refreshes the page.
            if (mre.contains("act=setAddress")) {//设置收货地址
                Intent intent = new Intent(Act0YuanBuyActivity.this, ReceiveLocationEditActivity.class);
                intent.putExtra("type", "add");
                startActivity(intent);
            } else if (mre.contains("act=zeroShare")) {//分享
                // Takes everything after gid= up to the next &, e.g. decoded
                // "...act=zeroShare&gid=12&callback=1" gives gidStr "12&callback=1" and gid "12".
                String gidStr = mre.substring(mre.indexOf("gid=") + 4, mre.length());//截取gid
                //  gidStr:1&callback=1
                String[] gids = gidStr.split("&");
                String gid = gids[0];
                LogUtils.log("webdebug", "gid:" + gid);
                LogUtils.log("webdebug", "gidStr:" + gidStr);
                if (mre.contains("callback=")) {//截取回调标记
                    // Same cut for the flag: from the example above callbackStr is "1" and
                    // isCallback becomes "1"; without callback= in the link, isCallback keeps its
                    // previous value.
                    String callbackStr = mre.substring(mre.indexOf("callback=") + 9, mre.length());//截取isCallback
                    //callbackStr:1 或者 callback 回调空或者不传
                    String[] callbacks = callbackStr.split("&");
                    isCallback = callbacks[0];
                    LogUtils.log("webdebug", "callbackStr:" + callbackStr);
                }
                getShareData(gid);//根据gid获取分享信息

            } else if (mre.contains("act=refresh")) {//刷新
                webview.reload();
            } else {
                if (World.isNetWorkConnect(Act0YuanBuyActivity.this)) {
                    if (mre != null) {
                        // Shows the loading dialog, which onPageFinished cancels when the new page
                        // finishes loading.
                        mDialog.show();
                        webview.loadUrl(withAuth(url));
                    }
                } else {
                    Toast.makeText(Act0YuanBuyActivity.this, "网络异常，请检查网络连接！", Toast.LENGTH_SHORT).show();
                }
            }


            return true;
        }

        @Override
        @JavascriptInterface
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The check keeps dialog calls off an activity that is already finishing.
            if (mDialog != null && !isFinishing()) {
                mDialog.cancel();
                mDialog.dismiss();
            }
            // Shows "my entries" only while the current page is the zero-price list, e.g. after
            // going back to it from zeroUserJoinList.
            if (url.contains("act=zeroGoodsList")) {
                tv_finish_shop.setVisibility(View.VISIBLE);//我的参与
            } else {
                tv_finish_shop.setVisibility(View.GONE);//我的参与
            }
            if (!webview.getSettings().getLoadsImagesAutomatically()) {
                webview.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.log("errorCode",errorCode+"");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


    //获取商品分享信息 0元购分享
    private void getShareData(String gid) {
        String mInterface = UserStatusManager.API_URL + "&mod=Activity&act=zeroShareInfo";
        if (World.isNetWorkConnect(this)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("auth", mAuth);
            params.put("gid", gid);
            // mHandler is handed to the task, and parseResponse passes the JSON reply to
            // parseGoodsShareInfo; the handler's case 1 reads the result as a HashMap.
            mSimpleTask = new SimpleTask(this, params, mHandler, mInterface) {
                @Override
                protected Object parseResponse(JSONObject result) {
                    return ResponseParser.getInstance().parseGoodsShareInfo(result);
                }
            };
            mSimpleTask.setShowDialog(false);//不显示加载框
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }


}
