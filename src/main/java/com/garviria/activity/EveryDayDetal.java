/*
 * Shows the detail page of one article. The id passed in the intent selects the article to fetch.
 * The handler takes the parsed result map and binds its title, image, counts and collect state
 * into the list header. It also loads the article URL into the header's WebView and gives the
 * map's "list" entry to the list adapter. initView must run before initData and initListener,
 * since both use the views it finds. The shared map field holds the latest article data, and the
 * collect, share and comment buttons act on it and on id; onResume refetches when a static reload
 * flag is set.
 */
package com.garviria.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.EverydayListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.net.ActionTask;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class EveryDayDetal extends BaseActivity {
	/**
	 * Created once in initData; onResume starts it again instead of building a new one when it
	 * already exists.
	 */
	private SimpleTask mSimpleTask;
	// 上部的黑色背景，来显示收藏与浏览数和发布信息。
	private RelativeLayout jg_rl_parent;
	private ListView listView;
	private EverydayListAdapter adapter;
	/**
	 * The article id is appended at request time, so a missing intent extra gives a URL ending in
	 * "null".
	 */
	private String path = UserStatusManager.apiUrl+"&mod=Thread&act=articleDetail&id=";
	private String id = "";
	private TextView back;// 返回键
	private Button shoucang;// 收藏
	private TextView views;// 浏览数
	private TextView title;// 标题
	private TextView everyday_collects;// 收藏数
	private TextView everyday_comment;// 评论数
	private LinearLayout share;// 分享键
	private LinearLayout pinglun;// 评论
	private ImageView imageView;// 图片区域
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Collect state. "1" and "0" come from bindData; the initial "2" matches neither click branch,
	 * so collect clicks send nothing until data has been bound.
	 */
	private String tag = "2";
	/**
	 * Starts empty, so the share button does nothing until the handler has stored a non-empty
	 * result here.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();
	private WebView webView;
	private View popshare;

	@Override
	protected void initView() {
		setContentView(R.layout.everyday_detail);
		jg_rl_parent = (RelativeLayout) findViewById(R.id.jg_rl_parent2);
		listView = (ListView) findViewById(R.id.everyday_listview);
		back = (TextView) findViewById(R.id.everyday_back);
		views = (TextView) findViewById(R.id.everyday_views);
		share = (LinearLayout) findViewById(R.id.everyday_share);
		pinglun = (LinearLayout) findViewById(R.id.everyday_pinglun);
		everyday_comment = (TextView) findViewById(R.id.everyday_comment);
		View view = getLayoutInflater().inflate(R.layout.everyday_detai_head,
				null);
		webView = (WebView) view.findViewById(R.id.everyday_webview);
		title = (TextView) view.findViewById(R.id.everyday_title);
		shoucang = (Button) view.findViewById(R.id.everyday_shoucang);
		imageView = (ImageView) view.findViewById(R.id.everyday_background);
		everyday_collects = (TextView) view
				.findViewById(R.id.everyday_collects);
		// The header is added here, before the handler sets any adapter on the list.
		listView.addHeaderView(view);// 加入头布局
		// 分享框
		popshare = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
	}

	@Override
	protected void initData() {
		// Runs before the page is loaded so the image setting is in place for the first load.
		intwebview();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new DetailWebClient());
		webView.setWebChromeClient(new WebChromeClient() {
		});
		Intent intent = getIntent();
		if (intent != null) {
			id = intent.getStringExtra("id");
		}
		if (World.isNetWorkConnect(this)) {
			if (mSimpleTask == null) {
				// The dialog is shown by hand here and the task is told not to show its own;
				// DetailWebClient.onPageFinished dismisses it.
				if (mDialog != null && !isFinishing()) {
					mDialog.show();
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("auth", mAuth);
				mSimpleTask = new SimpleTask(this, params, handler, path + id) {
					@Override
					protected Object parseResponse(JSONObject result) {
						return ResponseParser.getInstance().parseArticleDetail(
								result);
					}
				};
				mSimpleTask.setShowDialog(false);
				mSimpleTask.startTask();
			}
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initListener() {
		shoucang.setOnClickListener(new View.OnClickListener() {// 收藏键
					@Override
					public void onClick(View arg0) {
						// Clicking toggles tag, changes the button image, sends an ActionTask
						// (code 20 when tag was "1", 19 when it was "0") and adjusts the stored
						// count by one.
						if (World.Is_login()) {
							String collects = (String) map.get("collects");
							int count = 0;
							if ("1".equals(tag)) {
								shoucang.setBackgroundResource(R.drawable.shoucang);
								ActionTask at = new ActionTask(
										EveryDayDetal.this, handler, 20, id);
								at.sendRequest();
								tag = "0";
								try {
									count = Integer.valueOf(collects) - 1;
									map.put("collects", count + "");
								} catch (Exception e) {
								}
							} else if ("0".equals(tag)) {
								shoucang.setBackgroundResource(R.drawable.yishoucang);
								ActionTask at = new ActionTask(
										EveryDayDetal.this, handler, 19, id);
								at.sendRequest();
								tag = "1";
								try {
									count = Integer.valueOf(collects) + 1;
									map.put("collects", count + "");
								} catch (Exception e) {
								}
							}
							// Example: collects "5" with tag "1" gives 4, stored back as "4" and
							// shown as "4". Collects "1" gives 0, and the label falls back to the
							// text "收藏". A non-numeric count or an unknown tag also leaves count
							// at 0.
							if (count == 0) {
								everyday_collects.setText("收藏");
							} else {
								everyday_collects.setText("" + count);
							}
						} else {
							Intent intent = new Intent(EveryDayDetal.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				});
		back.setOnClickListener(new View.OnClickListener() {// 返回键

					@Override
					public void onClick(View arg0) {
						EveryDayDetal.this.finish();
					}
				});
		share.setOnClickListener(new View.OnClickListener() {// 分享

					@Override
					public void onClick(View arg0) {
						// 获取shareurl，进行页面分享，注意判空操作
						if (World.Is_login()) {
							// A non-empty map means the detail request has returned, so title,
							// brief, image and shareurl can be read from it; the image name is
							// prefixed with the 200 thumbnail base.
							if (map != null && map.size() > 0) {
								ShareWindows window = new ShareWindows(
										EveryDayDetal.this, mDialog, "",
										"normal");
								window.showShareWindow(jg_rl_parent, popshare,
										(String) map.get("title"), (String) map.get("brief"),
										UserStatusManager.thumbUrl200+ (String) map.get("image"),
										(String) map.get("shareurl"));
							}
						} else {
							Intent intent = new Intent(EveryDayDetal.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				});
		pinglun.setOnClickListener(new View.OnClickListener() {// 评论

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(EveryDayDetal.this,
								EverydayPinglun.class);
						// The comment screen gets the same article id and auth used for the detail
						// request.
						intent.putExtra("id", id);
						intent.putExtra("auth", mAuth);
						startActivity(intent);
					}
				});
	}

	// 设置webview
	@SuppressLint("NewApi")
	private void intwebview() {
		// Before KitKat, automatic image loading is off while the page loads; onPageFinished
		// switches it on afterwards.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
	}

	private Handler handler = new UserInfoHandler(this) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The result replaces the whole shared map. Empty or null results are ignored. The
				// first result creates the adapter; later ones reuse it and call
				// notifyDataSetChanged.
				map = (HashMap<String, Object>) msg.obj;
				if (null != map && map.size() > 0) {
					bindData();
					list = (List<Map<String, Object>>) map.get("list");
					if (adapter == null) {
						adapter = new EverydayListAdapter(list,
								EveryDayDetal.this);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class DetailWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		};

		/**
		 * Returning true means the WebView does not navigate to clicked links and no other app is
		 * opened; only bindData's loadUrl changes the page.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 设置为true
			return true;
		}

		@JavascriptInterface
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Re-enables images that intwebview turned off on older versions.
			if (!webView.getSettings().getLoadsImagesAutomatically()) {
				webView.getSettings().setLoadsImagesAutomatically(true);
			}

			if (mDialog != null && !isFinishing()) {
				mDialog.dismiss();
			}
			// The top bar is revealed only once the article page has finished loading.
			jg_rl_parent.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			LogUtils.log("errorCode", errorCode + "");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	// 绑定数据
	private void bindData() {
		title.setText((String) map.get("title"));
		World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300+ (String) map.get("image"),
				imageView);
		// 收藏
		String collects = (String) map.get("collects");
		// A count of "0" or an empty string shows the text "收藏" in place of a number.
		if ("0".equals(collects) || "".equals(collects)) {
			everyday_collects.setText("收藏");
		} else {
			everyday_collects.setText((String) map.get("collects"));
		}
		// 浏览次数
		views.setText((String) map.get("views"));
		// 评论数
		everyday_comment.setText((String) map.get("posts"));
		// Loading this URL eventually triggers onPageFinished, which dismisses the dialog.
		String url = (String) map.get("url");
		webView.loadUrl(url);
		// 设置收藏的图片
		tag = map.get("isCollect").toString();
		// tag comes from "isCollect", which must be present or toString throws a
		// NullPointerException. Values other than "1" or "0" leave the button image unchanged.
		if (tag.equals("1")) {
			shoucang.setBackgroundResource(R.drawable.yishoucang);
		} else if (tag.equals("0")) {
			shoucang.setBackgroundResource(R.drawable.shoucang);
		}

	}

	@Override
	protected void onResume() {
		mFragementPageName = "知识贴详情";
		super.onResume();
		// The flag is static, so another screen can request a refresh that happens when this one
		// resumes.
		if (UserStatusManager.articleDetailNeedsReload == 1) {
			if (World.isNetWorkConnect(this)) {
				if (mSimpleTask == null) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("auth", mAuth);
					mSimpleTask = new SimpleTask(this, params, handler, path + id) {
						@Override
						protected Object parseResponse(JSONObject result) {
							return ResponseParser.getInstance().parseArticleDetail(
									result);
						}
					};
					mSimpleTask.setShowDialog(true);
					mSimpleTask.startTask();
				} else {
					mSimpleTask.setShowDialog(true);
					mSimpleTask.startTask();
				}
			} else {
				Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			// Cleared even when there was no network, so a failed refresh is not retried on the
			// next resume.
			UserStatusManager.articleDetailNeedsReload = 0;
		}
	}

	@Override
	protected void onPause() {
		mFragementPageName = "知识贴详情";
		super.onPause();
	}
}
