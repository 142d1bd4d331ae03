/*
 * Shows a full-screen popup with one month's sign-in calendar. The year and month are parsed from
 * text, and the month's length and starting weekday size a grid. An inline adapter fills the grid
 * with day numbers and marks the days found in signDay. getDaysInMonth and isCommonYear supply the
 * month length, and getWeekdayIndex turns the formatted weekday abbreviation into a column offset.
 */
package com.garviria.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordeno.garviria.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarPopup {
	/**
	 * 显示签到日历
	 * @param mActivity 上下文
	 * @param fragment 弹窗依附的父布局
	 * @param month_sign 本月签到的显示文字
	 * @param all_sign 总共签到的显示文字
	 * @param month 要显示的年月，格式为 年-月
	 * @param signDay  这个月已签到的日期
	 */
	public static void showCalendar(final Context mActivity, final ViewGroup fragment, 
			String month_sign, String all_sign, String month, @NonNull final int[] signDay) {
		//加载布局
		View decorView = View.inflate(mActivity, R.layout.popupwindow_calender, null);
        // -1 for width and height is MATCH_PARENT, so the popup covers the whole window it is
        // shown over.
        final PopupWindow popupWindow = new PopupWindow(decorView, -1, -1);
        ColorDrawable dw = new ColorDrawable(mActivity.getResources().getColor(R.color.translucent_background_dd));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(fragment, Gravity.CENTER, 0, 0);
        //日历单元格布局参数
        final AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(DensityUtil.dip2px(mActivity, 40.0F), DensityUtil.dip2px(mActivity, 40.0F));
        ImageView iv_close = (ImageView) decorView.findViewById(R.id.iv_close);
        TextView tv_month_sign = (TextView) decorView.findViewById(R.id.tv_month_sign);
        TextView tv_all_sign = (TextView) decorView.findViewById(R.id.tv_all_sign);
        tv_month_sign.setText(month_sign);
        tv_all_sign.setText(all_sign);
        // month must be two numbers joined by '-', year first; a missing part or a non-number
        // throws here.
        String[] split = month.split("-");
        int year = Integer.parseInt(split[0]);
        int mon = Integer.parseInt(split[1]);
        //这个月的天数
        final int monthCount = getDaysInMonth(year, mon);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence mon-1. The first day is formatted with pattern "E"
        // in the default locale to get its weekday abbreviation.
        calendar.set(year, mon-1, 1);
        String week = new SimpleDateFormat("E").format(calendar.getTime());
        final int weekNum= getWeekdayIndex(week);
        GridView mGridView = (GridView) decorView.findViewById(R.id.gl_date);
        mGridView.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tvContent = new TextView(mActivity);
				tvContent.setLayoutParams(mLayoutParams);
				tvContent.setGravity(Gravity.CENTER);
				tvContent.setTextColor(mActivity.getResources().getColor(R.color.text9191));
				// Cells before weekNum stay blank. For example, with weekNum 3, position 3 shows
				// day 1 and position 33 shows day 31.
				int thisDay = position - weekNum+1;
				if(position < weekNum) tvContent.setText("");
				else tvContent.setText(thisDay + "");
				for (int i = 0; i < signDay.length; i++) {
					if(signDay[i] == thisDay) tvContent.setBackgroundResource(R.drawable.calendar_signdate);
				}
				return tvContent;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				// One blank cell per leading weekday, plus one cell per day of the month.
				return monthCount+weekNum;
			}
		});
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
	}
	/**
	 * Maps the Chinese weekday characters to Monday through Saturday as 1 to 6 and Sunday as 0;
	 * text containing none of them also yields 0.
	 */
	public static int getWeekdayIndex(final String whichday) {
		int id = 0;
		if (whichday.contains("一")) {
			id = 1;
		} else if (whichday.contains("二")) {
			id = 2;
		} else if (whichday.contains("三")) {
			id = 3;
		} else if (whichday.contains("四")) {
			id = 4;
		} else if (whichday.contains("五")) {
			id = 5;
		} else if (whichday.contains("六")) {
			id = 6;
		} else if (whichday.contains("日")) {
			id = 0;
		}
		return id;
	}
	public static int getDaysInMonth(final int year, final int month) {
		int count = 0;
		// Any month outside 1 to 12 falls through the switch and yields 0.
		switch (month) {
		case 1:	case 3:	case 5:	case 7:	case 8:	case 10: case 12: count = 31; break;
		case 4:	case 6:	case 9:	case 11: count = 30; break;
		case 2: count = isCommonYear(year) ? 28 : 29; break;
		}
		return count;
	}
	// 平年返回true，闰年返回false
	public static boolean isCommonYear(final int year) {
		// Leap years are divisible by 4 but not by 100, or are divisible by 400: 2000 gives false,
		// 1900 gives true and 2004 gives false.
		return (year%4 != 0 || year%100 == 0) && year%400 != 0;
	}
}
