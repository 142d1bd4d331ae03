/*
 * Opens a points-mall web page. openCredits asks the server for the page URL with the stored auth
 * token. When its handler gets what == 1, it starts CreditActivity with that URL and fixed nav
 * colors. It then installs a static listener on CreditActivity that handles share, login, refresh
 * and coupon-copy events from the page.
 */
package com.garviria.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.LoginActivity;
import com.garviria.api.ResponseParser;
import com.garviria.duiba.CreditActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;

import java.util.HashMap;

import org.json.JSONObject;

public class CreditUtils {
	public static void openCredits(final Context context) {		
		UserInfoHandler handler = new UserInfoHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				// Calls the base handler first, then acts only on what == 1, treating msg.obj as
				// the URL string.
				super.handleMessage(msg);
				if(msg.what == 1){
					String url = (String) msg.obj;
					Intent intent = new Intent(context, CreditActivity.class);
					intent.putExtra("navColor", "#ffffff");
					intent.putExtra("titleColor", "#000000");
					intent.putExtra("url", url);
					context.startActivity(intent);
					// Set right after startActivity. Because the listener is a static field, each
					// call replaces the previous listener, and it stays reachable after this
					// handler.
					CreditActivity.creditsListener = new CreditActivity.CreditsListener(){
						@Override
						public void onShareClick(final WebView webView ,String title, String description, String url,
								String img, final Dialog shareDialog, View anchor) {
							//分享
				            View parentView = View.inflate(webView.getContext(), R.layout.popupwindow_share, null); 
				            if(World.Is_login()){
				            	// Casts the WebView's context to Activity, so the page is expected
				            	// to be hosted directly in an Activity.
				            	ShareWindows shareWindow = new ShareWindows((Activity) webView.getContext(), shareDialog, null, "normal");
					            shareWindow.showShareWindow(anchor, parentView, url, "下载示例应用，领取多多福利哦~", description, title);
				            }else{
				            	Intent intent = new Intent(webView.getContext(),LoginActivity.class);
				    			webView.getContext().startActivity(intent);
				            }
						}
						@Override
						public void onLoginClick(WebView webView,String url) {
							//登录
	
							new AlertDialog.Builder(webView.getContext())
							.setTitle("跳转登录")
							.setMessage("跳转到登录页面？")
							.setPositiveButton("是", null)
							.setNegativeButton("否", null)
							.show();
						}
	
						@Override
						public void onLocalRefresh(WebView webView,String url) {
							//刷新
						}
	
						@Override
						public void onCopyCode(final WebView webView, final String code) {
							//复制代码
							AbstractDialogFactory dialogFactory = new AbstractDialogFactory() {
								@Override
								protected void onConfirm() {
									copyToClipboard(webView.getContext(), code);
								}
								@Override
								protected void onCancel() {
								}
							};
							// Confirming copies the code through copyToClipboard; cancelling
							// leaves the clipboard unchanged.
							dialogFactory.createTypeSetDialog(webView.getContext(), "复制券码", "券码为：" + code);
						}
						
					};
				}
			}
		};
		// Without a network connection no request is made, and only a toast is shown.
		if (World.isNetWorkConnect(context)) {
			String url = UserStatusManager.apiUrl + "&mod=UCenter&act=getGoldIndex";
			HashMap<String, Object> prama = new HashMap<String, Object>();
			prama.put("auth", World.sharedPreferences.getString("auth", ""));
			// The task's result comes from parseDuibaUrl on the JSON reply. setShowDialog is
			// called before createRequest, so the setting is in place before the request starts.
			SimpleTask task = new SimpleTask(context, prama, handler, url) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().parseDuibaUrl(response);
				}
			};
			task.setShowDialog(true);
			task.createRequest();
		} else {
			Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		}

	}

	 @SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, String content) {
	        // 复制  
	        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	        // Trims leading and trailing whitespace before copying, then confirms with a toast.
	        clipboardManager.setText(content.trim());
	        ToastUtil.showToast(context, "复制成功");
	 }

}
