package com.weldaza.fma.views.widgets.calendarview;

import java.util.Calendar;

/**
 * Observer of the day picked in a month calendar.
 */
public interface CalendarDatePick {
	/**
	 * Called once for each tap on a day, with that day's date.
	 */
	void onDatePicked(Calendar day);
}
