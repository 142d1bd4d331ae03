/*
 * Drives auction countdowns. fetchCurrentTime asks the server for its clock and posts the reply to
 * a Handler as MSG_CURRENT_TIME, and startTicker posts MSG_TICK once per second. updateCountdown
 * turns a "yyyy-MM-dd HH:mm:ss" due time and a millisecond clock into hour, minute and second
 * text, while startCountdown lets a CountDownTimer drive a single TextView. Both countdown paths
 * split the remaining time the same way and fold whole days into the hour figure.
 */
package com.garviria.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garviria.asynchttp.AsyncHttpHelper;
import com.garviria.asynchttp.AsyncResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionTimeUtils
{
	/**
	 * Message.what codes posted to the caller's Handler; receivers compare against these to tell a
	 * tick from a server-time reply.
	 */
	public static int MSG_TICK = 10;
	public static int MSG_CURRENT_TIME = 11;

	public static void fetchCurrentTime(Context context, final Handler handler)
	{
		// When offline no request is made, and the handler never receives MSG_CURRENT_TIME.
		if (World.isNetWorkConnect(context))
		{
			String url = UserStatusManager.apiUrl + "&mod=Auction&act=currentTime";
			AsyncHttpHelper client = new AsyncHttpHelper();
			client.get(url, new AsyncResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					try
					{
						JSONObject responseObj = new JSONObject(new String(responseBody));
						Message msg = Message.obtain();
						msg.what = AuctionTimeUtils.MSG_CURRENT_TIME;
						// msg.obj carries the server's "currentTime" value as a String; a reply
						// that is not JSON or lacks the key only prints a stack trace and sends
						// nothing.
						msg.obj = responseObj.getString("currentTime");
						handler.sendMessage(msg);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				// A failed request sends no message.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
				}
			});
		}
	}

	/**
	 * Ticks start one second after the call and repeat every second on the Timer's own thread; the
	 * Handler delivers them on its own looper. The returned Timer keeps running until the caller
	 * cancels it.
	 */
	public static Timer startTicker(final Handler handler)
	{
		Timer timer = new Timer();
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				Message msg = Message.obtain();
				msg.what = AuctionTimeUtils.MSG_TICK;
				handler.sendMessage(msg);
			}
		};
		timer.schedule(task, 1000L, 1000L);
		return timer;
	}

	/**
	 * currentTime is in epoch milliseconds, and the due time is parsed in the device's default
	 * time zone. At or past the due time, the finished layout replaces the countdown.
	 */
	public static void updateCountdown(String dueTimePlain, long currentTime, LinearLayout countdownLayout, LinearLayout finishedLayout, TextView hourView, TextView minuteView, TextView secondView)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try
		{
			date = sdf.parse(dueTimePlain);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		long remaining = date.getTime() - currentTime;
		if (remaining <= 0L)
		{
			// 8 and 0 are View.GONE and View.VISIBLE.
			countdownLayout.setVisibility(8);
			finishedLayout.setVisibility(0);
		}
		else
		{
			countdownLayout.setVisibility(0);
			finishedLayout.setVisibility(8);
			// Example: 90,061,000 ms left gives days 1, hours 1, minutes 1 and seconds 1; after
			// the day is folded in, the views show 25, 01, 01.
			long days = remaining / 86400000L;
			long hours = (remaining - 86400000L * days) / 3600000L;
			long minutes = (remaining - 86400000L * days - 3600000L * hours) / 60000L;
			long seconds = (remaining - 86400000L * days - 3600000L * hours - 60000L * minutes) / 1000L;
			// whole days are shown as extra hours
			if (days >= 1.0D)
				hours += 24L * days;
			// Only values under 10 get a leading zero, so hours above 99 show all their digits.
			String hh = hours < 10L ? "0" + hours : hours + "";
			String mm = minutes < 10L ? "0" + minutes : minutes + "";
			String ss = seconds < 10L ? "0" + seconds : seconds + "";
			hourView.setText(hh);
			minuteView.setText(mm);
			secondView.setText(ss);
		}
	}

	/**
	 * Returns the timer already started so the caller can cancel it; with no time left,
	 * CountDownTimer calls onFinish at once and the view shows the ended text.
	 */
	public static CountDownTimer startCountdown(String dueTimePlain, long currentTime, final TextView textView)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try
		{
			date = sdf.parse(dueTimePlain);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		long remaining = date.getTime() - currentTime;
		CountDownTimer timer = new CountDownTimer(remaining, 1000L)
		{
			public void onTick(long remainingTime)
			{
				long days = remainingTime / 86400000L;
				long hours = (remainingTime - 86400000L * days) / 3600000L;
				long minutes = (remainingTime - 86400000L * days - 3600000L * hours) / 60000L;
				long seconds = (remainingTime - 86400000L * days - 3600000L * hours - 60000L * minutes) / 1000L;
				if (days >= 1.0D)
					hours += days * 24L;
				String hh = hours < 10L ? "0" + hours : hours + "";
				String mm = minutes < 10L ? "0" + minutes : minutes + "";
				String ss = seconds < 10L ? "0" + seconds : seconds + "";
				textView.setText("距结束  " + hh + ":" + mm + ":" + ss);
			}

			public void onFinish()
			{
				textView.setText("拍卖已结束");
			}
		};
		timer.start();
		return timer;
	}
}
