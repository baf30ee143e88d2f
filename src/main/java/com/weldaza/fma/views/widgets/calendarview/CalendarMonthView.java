/*
 * Builds a month view in code: a header row whose buttons forward to a
 * CalendarMonthViewButtonsListener, over a seven-column grid that draw refills each time setMonth
 * or setCurrentDay runs. A button tap does not change the month here; only setMonth does. Each day
 * cell holds its own Calendar and hands it to every registered observer when tapped.
 */
package com.weldaza.fma.views.widgets.calendarview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month of the calendar: a title between previous and next buttons over a grid of its days,
 * weeks starting on the locale's first day. Tapping a day tells the registered observers; the
 * current day is shown in bold.
 */
public class CalendarMonthView extends LinearLayout {

	private final TextView title;
	private final GridLayout days;
	private final List<CalendarDatePick> observers = new ArrayList<CalendarDatePick>();
	private CalendarMonthViewButtonsListener buttonsListener;
	private Calendar month;
	private Calendar currentDay;

	public CalendarMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout header = new LinearLayout(context);
		Button previous = new Button(context);
		previous.setText("<");
		previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonsListener != null) {
					buttonsListener.goToPreviousMonth();
				}
			}
		});
		Button next = new Button(context);
		next.setText(">");
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonsListener != null) {
					buttonsListener.goToNextMonth();
				}
			}
		});
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		header.addView(previous);
		// Zero width with weight 1 gives the title all the width the two buttons leave.
		header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.addView(next);
		addView(header);
		days = new GridLayout(context);
		days.setColumnCount(7);
		addView(days);
	}

	public void setButtonsListener(CalendarMonthViewButtonsListener buttonsListener) {
		this.buttonsListener = buttonsListener;
	}

	public void registerCalendarDatePickObserver(CalendarDatePick observer) {
		observers.add(observer);
	}

	/**
	 * Shows the month of that date (kept as its first day).
	 */
	public void setMonth(Calendar month) {
		// Cloned so the caller's Calendar is left unchanged; getMonth returns this held instance
		// itself.
		this.month = (Calendar) month.clone();
		this.month.set(Calendar.DAY_OF_MONTH, 1);
		draw();
	}

	public Calendar getMonth() {
		return month;
	}

	public void setCurrentDay(Calendar day) {
		currentDay = day;
		draw();
	}

	private void draw() {
		// Nothing is drawn until setMonth has run, so setCurrentDay may be called first.
		if (month == null) {
			return;
		}
		title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
		days.removeAllViews();
		// Empty cells before day 1: a month that starts on a Wednesday (4) with weeks from Sunday
		// (1) gives (4 - 1 + 7) % 7 = 3, and with weeks from Monday (2) it gives 2; adding 7 keeps
		// the result from going negative.
		int blanks = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
		for (int i = 0; i < blanks; i++) {
			days.addView(new TextView(getContext()));
		}
		for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			// A fresh clone per day, so each click listener keeps its own date.
			final Calendar day = (Calendar) month.clone();
			day.set(Calendar.DAY_OF_MONTH, d);
			TextView dayView = new TextView(getContext());
			dayView.setText(String.valueOf(d));
			dayView.setGravity(Gravity.CENTER);
			// Compared by year and day of year, so the time of day of either Calendar does not
			// matter.
			if (currentDay != null && currentDay.get(Calendar.YEAR) == day.get(Calendar.YEAR)
					&& currentDay.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
				dayView.setTypeface(Typeface.DEFAULT_BOLD);
			}
			dayView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (CalendarDatePick observer : observers) {
						observer.onDatePicked(day);
					}
				}
			});
			days.addView(dayView);
		}
	}
}
