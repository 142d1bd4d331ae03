/*
 * Shows a CountDownTimer's remaining time in a TextView as days, hours, minutes and seconds, and
 * passes the end of the countdown to the subclass through onCountdownFinish. The format string
 * chooses between colon-separated text and text with a unit after each part.
 */
package com.garviria.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public abstract class FormattedCountDownTimer extends CountDownTimer
{
	private TextView textView;
	/**
	 * Every formatTime call reuses this buffer and clears it first, so one instance should format
	 * on only one thread at a time.
	 */
	private StringBuffer builder;
	private String format = "simple";

	public FormattedCountDownTimer(long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		this.builder = new StringBuffer();
	}

	public void onTick(long millisUntilFinished)
	{
		if (this.textView != null)
		{
			// Milliseconds are truncated to whole seconds, so 4,999 ms left shows as 4 seconds.
			String formatted = formatTime(millisUntilFinished / 1000L);
			this.textView.setText(formatted);
		}
	}

	public void onFinish()
	{
		onCountdownFinish();
	}

	public abstract void onCountdownFinish();

	public void setTextView(TextView textView)
	{
		this.textView = textView;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	/**
	 * Only one-digit values are padded; longer strings pass through unchanged.
	 */
	private String padTwoDigits(String value)
	{
		switch (value.length())
		{
		case 1:
			return "0" + value;
		}
		return value;
	}

	public String formatTime(long totalSeconds)
	{
		if (this.builder.length() > 0)
			this.builder.delete(0, this.builder.length());
		long day = totalSeconds / 86400L;
		long hour = (totalSeconds % 86400L) / 3600L;
		long minute = (totalSeconds % 86400L % 3600L) / 60L;
		long seconds = (totalSeconds % 86400L % 3600L % 60L);
		String stringDay = String.valueOf(day);
		String stringHour = padTwoDigits(String.valueOf(hour));
		String stringMinute = padTwoDigits(String.valueOf(minute));
		String stringSeconds = padTwoDigits(String.valueOf(seconds));
		// Example: 90,061 seconds gives "1天:01:01:01" in "simple" format, and under one day the
		// day part is dropped. Any format other than "simple" or "datail" yields an empty string.
		if ("simple".equals(format))
				if (day >= 1L)
				{
					this.builder.append(stringDay).append("天:").append(stringHour).append(":").append(stringMinute).append(":").append(stringSeconds);
				}
				else
				{
					this.builder.append(stringHour).append(":").append(stringMinute).append(":").append(stringSeconds);
				}
		else if ("datail".equals(format))
		{
			if (day >= 1L)
			{
				this.builder.append(stringDay).append("天").append(stringHour).append("时").append(stringMinute).append("分").append(stringSeconds).append("秒");
			}
			else
			{
				this.builder.append(stringHour).append("时").append(stringMinute).append("分").append(stringSeconds).append("秒");
			}
		}
		return this.builder.toString();
	}
}
