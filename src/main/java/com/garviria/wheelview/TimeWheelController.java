/*
 * Binds three WheelViews in a layout to year, month and day lists, each an ArrayWheelAdapter of
 * numbered labels. setDate must run first: it finds the wheels, fills and positions them, and only
 * then registers one listener on the year and month wheels that rebuilds the day list. Wheel
 * indexes map to a date by offset: the year index plus START_YEAR, the month index as the Calendar
 * month, and the day index plus 1.
 */
package com.garviria.wheelview;

import android.view.View;

import com.dordeno.garviria.R;
import com.garviria.wheel.adapters.ArrayWheelAdapter;
import com.garviria.wheelcity.OnWheelChangedListener;
import com.garviria.wheelcity.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Drives the year, month and day wheels (ids year, month, day) of a time dialog's view: setDate
 * turns them to a date, the day wheel follows the days of the chosen month, and getSelectedTime
 * gives the choice as "yyyy-MM-dd".
 */
public class TimeWheelController {

	public static final int START_YEAR = 1900;
	public static final int END_YEAR = 2100;

	/**
	 * The screen height in pixels (TimeWheelHelper.getTimePicker()); the wheels' text is 3% of it.
	 * 0 keeps the adapters' default size.
	 */
	public int timePicker;
	private final View view;
	private WheelView wvYear, wvMonth, wvDay;

	public TimeWheelController(View view) {
		this.view = view;
	}

	/**
	 * Shows year, month (0-based, as Calendar gives it) and day on the wheels.
	 */
	public void setDate(int year, int month, int day) {
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
		wvDay = (WheelView) view.findViewById(R.id.day);

		// The range 1900 to 2100 inclusive gives 201 items; setCurrentItem ignores a year outside
		// it and leaves the wheel on its previous index.
		wvYear.setViewAdapter(adapter(numbers(START_YEAR, END_YEAR, "年")));
		wvYear.setCurrentItem(year - START_YEAR);
		wvMonth.setViewAdapter(adapter(numbers(1, 12, "月")));
		wvMonth.setCurrentItem(month);
		// The day wheel needs its items before setCurrentItem, which ignores any index while the
		// wheel has none.
		updateDays();
		wvDay.setCurrentItem(day - 1);

		OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(monthChanged);
		wvMonth.addChangingListener(monthChanged);
	}

	/** Gives the day wheel the days of the chosen month, keeping the day where it still exists. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear() drops the fields of the current time, and day 1 stops the date from rolling into
		// the next month before the maximum is read; February 2024 gives 29.
		calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		wvDay.setViewAdapter(adapter(numbers(1, days, "日")));
		// Example: day index 30 (the 31st) becomes 27, the 28th, after a switch to February 2023.
		if (wvDay.getCurrentItem() >= days) {
			wvDay.setCurrentItem(days - 1);
		}
	}

	private ArrayWheelAdapter<String> adapter(String[] items) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(view.getContext(), items);
		if (timePicker > 0) {
			float scaledDensity = view.getResources().getDisplayMetrics().scaledDensity;
			// This turns 3% of the height from pixels into sp; 1920 px with a scaledDensity of 3
			// gives 57.6 / 3, which rounds to 19.
			adapter.setTextSize(Math.round(timePicker * 3 / 100f / scaledDensity));
		}
		return adapter;
	}

	private static String[] numbers(int from, int to, String unit) {
		String[] items = new String[to - from + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = (from + i) + unit;
		}
		return items;
	}

	/** The chosen date as "yyyy-MM-dd", or "" before setDate. */
	public String getSelectedTime() {
		if (wvYear == null) {
			return "";
		}
		return String.format(Locale.US, "%d-%02d-%02d", START_YEAR + wvYear.getCurrentItem(),
				wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
	}
}
