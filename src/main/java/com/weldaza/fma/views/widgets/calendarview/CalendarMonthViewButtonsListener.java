package com.weldaza.fma.views.widgets.calendarview;

/**
 * Hears the previous and next month buttons of a CalendarMonthView.
 */
interface CalendarMonthViewButtonsListener {
	/**
	 * Neither call changes the shown month; the listener has to do that.
	 */
	void goToPreviousMonth();

	void goToNextMonth();
}
