/*
 * Runs one GET on a background thread. When the reply is HTTP 200 with JSON status 1, it posts two
 * messages to the handler: first the parsed payload with what set to type, then what 99 with
 * parsed home info. The type picks the parser: 3 yields a key list, 4 a tag list, and any other
 * value goes to parseTagItems with the raw text and type. Non-200 replies or other status values
 * send nothing and leave the dialog showing.
 */
package com.garviria.net;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.garviria.api.ResponseParser;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.StreamReader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 请求话题页面的线程
 */
public class TagDataThread extends Thread {
	private String url;
	private Dialog dialog;
	private Handler handler;
	private int type = 0;// 请求类型，同时作为消息的what

	public TagDataThread(Handler h, Dialog d, String url, int type) {
		this.handler = h;
		this.dialog = d;
		this.url = url;
		this.type = type;
		// Shown on the constructing thread, so build this on the UI thread. This class dismisses
		// it only when the request throws; otherwise the receiver of the Handler messages has to.
		if (dialog != null) {
			dialog.show();
		}
		LogUtils.log("TagDataThread", this.url);
	}

	@Override
	public void run() {
		super.run();
		try {
			URL url = new URL(this.url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				String result = new StreamReader().readStream(is);
				JSONObject response = new JSONObject(result);
				if (response.getInt("status") == 1) {
					Message msg = Message.obtain();
					msg.what = type;
					if (type == 3) {
						msg.obj = ResponseParser.getInstance().parseKeyList(
								response);
					} else if (type == 4) {
						msg.obj = ResponseParser.getInstance().parseTagList(
								response);
					} else {
						msg.obj = ResponseParser.getInstance().parseTagItems(
								result, type);
					}
					handler.sendMessage(msg);
					Message hMessage = Message.obtain();
					hMessage.what = 99;
					hMessage.obj = PublicMethodUtil.getInstance().parseHomeInfo(
							response);
					handler.sendMessage(hMessage);
				}

			}
		} catch (Exception e) {
			// Any network, parse or handler failure is logged and the dialog dismissed; the
			// handler then gets no message.
			LogUtils.log("////////", e.toString());
			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}

}
