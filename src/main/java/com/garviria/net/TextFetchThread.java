/*
 * Abstract worker that GETs a URL and hands the whole body text to onResponse, which subclasses
 * implement. onResponse runs on the thread executing run(), so UI work has to go through
 * getHandler(). Only HTTP 200 reaches onResponse; other codes and all exceptions end the thread
 * silently.
 */
package com.garviria.net;

import android.os.Handler;

import com.garviria.utils.LogUtils;
import com.garviria.utils.StreamReader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 可以获取网络上任何返回类型为纯字符串的接口信息
 */
public abstract class TextFetchThread extends Thread {
	
	/**
	 * URL RESTFul地址
	 */
	protected String url;
	
	/**
	 * 网络请求的超时值，默认为5000毫秒
	 */
	protected int timeout;

	/**
	 * 用于与UI线程沟通的Handler
	 */
	protected Handler handler;
	
	/**
	 * 请求返回的文本
	 */
	private String responseText;
	
	public TextFetchThread(Handler handler, String url) {
		this.handler = handler;
		this.url = url;
		// Connect timeout only, in milliseconds; subclasses may change it before start(), and no
		// read timeout is set.
		timeout = 5000;
	}
	
	@Override
	public void run() {
		super.run();
		try {
			URL mURL = new URL(url);
			LogUtils.log("http_url", url);
			HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
			conn.setConnectTimeout(timeout);
			conn.setRequestMethod("GET");
			if(conn.getResponseCode() == 200) {
				InputStream iStream = conn.getInputStream();
				responseText = new StreamReader().readStream(iStream);
				onResponse(responseText);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 获取与UI线程沟通的Handler
	 * @return
	 */
	protected Handler getHandler() {
		return this.handler;
	}
	
	/**
	 * 当接受到服务器返回的数据后作出的响应
	 * @param responseText
	 */
	abstract public void onResponse(String responseText);
}
