/*
 * Shows pages of one web section in a WebView and turns each link the page tries to follow into a
 * new screen instead of loading it in place. An incoming bundle gives sign, which picks the header
 * title, and act, a suffix appended to the shared base URL, with the auth value added when the
 * base lacks it. PageWebViewClient reads the appAct marker of each link, takes the text after
 * "&act=" and relaunches this activity with a new sign, or opens thread, goods or browser screens.
 * A loading dialog shown before a load or reload is dismissed when the page finishes.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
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
import com.garviria.framework.BaseActivity;
import com.garviria.utils.LogUtils;
import com.garviria.utils.StringUtils2;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 元宝板块浏览器
 */
@SuppressLint("SetJavaScriptEnabled")
public class YuanBaoBrowserActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    private WebView webview;
    private TextView title;
    /**
     * Read from UserStatusManager.goldUrl once, when the instance is created, so later assignments
     * to that static field do not reach a screen that already exists.
     */
    private String url = UserStatusManager.goldUrl;
    private LinearLayout refresh;

    // 判断是哪个界面
    // 1,我的元宝，2，商品详情，3，我要兑换，4，元宝商城
    private int sign;
    /**
     * Besides building the URL, act is read again in shouldOverrideUrlLoading to decide whether a
     * detail link from a sign 1 screen opens.
     */
    private String act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        World.getInstance().addActivity(this);
    }

    @Override
    protected void initView() {
        // initData and initListener dereference these four fields, so they rely on initView having
        // run first.
        setContentView(R.layout.yuan_bao_browser);
        back = (LinearLayout) findViewById(R.id.jg_ll_back);
        webview = (WebView) findViewById(R.id.yuan_bao_webview);
        title = (TextView) findViewById(R.id.zm_tv_header);
        refresh = (LinearLayout) findViewById(R.id.jg_ll_refresh);
    }
    @SuppressLint("JavascriptInterface") @Override
    protected void initData() {
        refresh.setVisibility(View.VISIBLE);
        WebSettings webSettings = webview.getSettings();
        // Wide viewport together with overview mode makes the WebView zoom the page out to fit the
        // screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webview.setWebViewClient(new PageWebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
        Bundle bundle = getIntent().getExtras();
        // Without extras, sign stays 0, the title keeps its layout text and no URL is loaded; only
        // the image setting below is applied.
        if (bundle != null) {
            sign = bundle.getInt("sign");
            act = bundle.getString("act");

            // 1,我的元宝，2，商品详情，3，我要兑换,4,商城首页
            if (sign == 1) {
                // For sign 1 the title depends on act; if act holds neither marker the title is
                // left unchanged.
                if (act.contains("myGold")) {
                    title.setText("我的元宝");
                } else if (act.contains("myChange")) {
                    title.setText("兑换记录");
                }
            } else if (sign == 2) {
                title.setText("商品详情");
            } else if (sign == 3) {
                title.setText("我要兑换");
            } else if (sign == 4) {
                title.setText("元宝商城");
            }
            if (World.isNetWorkConnect(YuanBaoBrowserActivity.this)) {
                if (url != null) {
                    // The dialog is only shown while the activity is not finishing, because
                    // showing a window for a finishing activity can fail; onPageFinished dismisses
                    // it.
                    if (mDialog != null && !isFinishing()) {
                        mDialog.show();
                    }
                    // Example: base "B" and act "myGold" give "BmyGold", then "&auth=" plus mAuth
                    // is appended; the check looks only at the base URL, not at act.
                    String bbb = url + act;
                    if (url.contains("&auth=")) {
                        webview.loadUrl(bbb);
                    } else {
                        webview.loadUrl(bbb + "&auth=" + mAuth);
                    }
                }
            } else {
                Toast.makeText(YuanBaoBrowserActivity.this, "网络异常，请检查网络连接！", Toast.LENGTH_SHORT).show();
            }
        }

        intwebview();
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        refresh.setOnClickListener(this);
    }

    private void intwebview() {

        // On API 19 and above images load at once; below that, image loading starts off and
        // onPageFinished switches it on, so the text of the first page appears first.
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
            finish();
            break;
        case R.id.jg_ll_refresh:
            // Refresh reloads whatever page the WebView currently holds; the dialog shown here is
            // closed again by onPageFinished.
            if (mDialog != null && !isFinishing()) {
                mDialog.show();
            }
            if (webview != null) {
                webview.reload();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Handles navigation inside the WebView, closes the loading dialog when a page finishes and
     * logs load errors.
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.log("vvv",url);
            Intent it = new Intent(YuanBaoBrowserActivity.this, YuanBaoBrowserActivity.class);
            Bundle budle = new Bundle();
            // Branches are tested in order and the first matching marker wins. Example:
            // "x&appAct=index&act=shop" splits into "x&appAct=index" and "shop", so a new screen
            // opens with sign 4 and act "shop"; any text after a second "&act=" is dropped, since
            // only strings[1] is used.
            if (url.contains("&appAct=myGold")) {
                String[] strings = url.split("&act=");
                budle.putInt("sign", 1);
                budle.putString("act", strings[1]);
                it.putExtras(budle);
                startActivity(it);
            } else if (url.contains("&appAct=myChange")) {
                String[] strings = url.split("&act=");
                budle.putInt("sign", 1);
                budle.putString("act", strings[1]);
                it.putExtras(budle);
                startActivity(it);
            } else if (url.contains("&appAct=myInfo")) {
                String[] strings = url.split("&act=");
                budle.putInt("sign", 3);
                budle.putString("act", strings[1]);
                it.putExtras(budle);
                startActivity(it);
            } else if (url.contains("&appAct=index")) {
                String[] strings = url.split("&act=");
                budle.putInt("sign", 4);
                budle.putString("act", strings[1]);
                it.putExtras(budle);
                startActivity(it);
            } else if (url.contains("&appAct=detail")) {
                String[] strings = url.split("&act=");
                // What a detail link does depends on the current screen: from sign 3 it sets
                // commentCount to 1 and closes this screen, from sign 1 it opens a sign 2 screen
                // only when act contains "myChange", from sign 4 it always does, and from any
                // other sign it does nothing.
                if (sign == 3) {
                    UserStatusManager.commentCount = 1;
                    finish();
                } else if (sign == 1) {
                    if (act.contains("myChange")) {
                        budle.putInt("sign", 2);
                        budle.putString("act", strings[1]);
                        it.putExtras(budle);
                        startActivity(it);
                    }
                } else if (sign == 4) {
                    budle.putInt("sign", 2);
                    budle.putString("act", strings[1]);
                    it.putExtras(budle);
                    startActivity(it);
                }
            } else if (url.contains("&appAct=myGold") || url.contains("&appAct=myChange")) {
                String[] strings = url.split("&act=");
                budle.putInt("sign", 1);
                budle.putString("act", strings[1]);
                it.putExtras(budle);
                startActivity(it);
            }else if (url.contains("&appAct=myConfirm")) {
                String[] strings = url.split("&act=");
                budle.putInt("sign", 1);
                budle.putString("act", strings[1]);
                it.putExtras(budle);
                startActivity(it);
                // Finishing after the launch takes this screen off the stack, so going back skips
                // it.
                finish();
            } else if (url.contains("&appAct=ads")) {
                // The link parameters choose the target: infotype 1 opens a thread screen picked
                // by type, with types 1 and 4 both going to the normal thread screen along with
                // thread_type; infotype 2 opens goods detail by infoid; infotype 3 opens nothing.
                HashMap<String, String> paramsMap = StringUtils2.parseAdsParams(url);
                String infotype = paramsMap.get("infotype");
                String infoid = paramsMap.get("infoid");
                LogUtils.log("XXX", "infotype="+ infotype +"infoid="+infoid);
                if (infotype.equals("1")) {
                    String type = paramsMap.get("type");
                    if (type.equals("1")) {// 帖子
                        Intent intent = new Intent(YuanBaoBrowserActivity.this, NomalThreadContentActivity.class);
                        intent.putExtra("tid", infoid);
                        intent.putExtra("thread_type", type);
                        startActivity(intent);
                    } else if (type.equals("2")) {// 鉴定
                        Intent intent = new Intent(YuanBaoBrowserActivity.this, IdentifyThreadContentActivity.class);
                        intent.putExtra("tid", infoid);
                        startActivity(intent);
                    } else if (type.equals("4")) {// 帖子
                        Intent intent = new Intent(YuanBaoBrowserActivity.this, NomalThreadContentActivity.class);
                        intent.putExtra("tid", infoid);
                        intent.putExtra("thread_type", type);
                        startActivity(intent);
                    }
                } else if (infotype.equals("2")) {// 商品详情
                    Intent intent = new Intent(YuanBaoBrowserActivity.this, ShopGoodsDetailActivity.class);
                    intent.putExtra("gid", infoid);
                    startActivity(intent);
                } else if (infotype.equals("3")) {

                }
            } else if(url.contains("appAct=other")){
               //打开浏览器
                String jsonData = "";
                try {
                    // The whole link is URL-decoded as UTF-8 before its query is parsed; if
                    // decoding throws, the empty string is passed on as both the query and the url
                    // extra.
                    jsonData = URLDecoder.decode(url,"UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HashMap<String, String> paramsMap = StringUtils2.parseQuery(jsonData);
                Intent intent = new Intent(YuanBaoBrowserActivity.this,BrowserActivity.class);
                intent.putExtra("title",paramsMap.get("otherTitle"));
                intent.putExtra("url",jsonData);
                startActivity(intent);
            }
            // Returning true for every link keeps the WebView from loading it itself, so links
            // that match no branch are simply ignored.
            return true;
        }

        @Override
        @JavascriptInterface
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            /** 取消加载框* */
            if (mDialog != null && !isFinishing()) {
                // The guard keeps the dialog from being touched while the activity is finishing.
                mDialog.cancel();
                mDialog.dismiss();
            }

            // Only changes anything below API 19, where image loading began switched off; after
            // the first finished page it stays on.
            if (!webview.getSettings().getLoadsImagesAutomatically()) {
                webview.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error code is logged before the default handling runs; no message is shown to
            // the user.
            LogUtils.log("errorCode", errorCode + "");
            super.onReceivedError(view, errorCode, description, failingUrl);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen rather than stepping through WebView history; each followed link
        // opened a new activity, so the activity stack acts as the history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The page name is built from the current header title before calling super, so it is
        // already set when the superclass method runs.
        String mp = title.getText().toString();
        if (mp != null) {
            mFragementPageName = mp + "页面";
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Same as onResume, so the name matches the title shown when the screen is left.
        String mp = title.getText().toString();
        if (mp != null) {
            mFragementPageName = mp + "页面";
        }
        super.onPause();
    }
}
