/*
 * Shows a platform calendar widget in an alert dialog, opened on the given date, and keeps the
 * last day the user taps in three fields. Only the OK button passes those fields and the calendar
 * view to the OnDateSelectedListener; Cancel closes the dialog without a call.
 */
package com.weldaza.fma.views.widgets.calendarview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

/**
 * Dialog with a month calendar that reports the picked date when confirmed.
 */
public class CalendarDialog extends AlertDialog {

    public interface OnDateSelectedListener {
        void onDateSelected(CalendarView view, int year, int month, int day);
    }

    /**
     * The month is zero-based, as in Calendar, both here and in the values the widget reports, so
     * they pass straight through.
     */
    private int year;
    private int month;
    private int day;

    public CalendarDialog(Context context, final OnDateSelectedListener listener, int year, int month, int day) {
        super(context);
        this.year = year;
        this.month = month;
        this.day = day;
        final CalendarView calendarView = new CalendarView(context);
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the time of day stays the current one.
        calendar.set(year, month, day);
        calendarView.setDate(calendar.getTimeInMillis());
        calendarView.setOnDateChangeListener(new android.widget.CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(android.widget.CalendarView view, int y, int m, int d) {
                // Without a tap these keep the constructor's values, which OK then reports.
                CalendarDialog.this.year = y;
                CalendarDialog.this.month = m;
                CalendarDialog.this.day = d;
            }
        });
        setView(calendarView);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onDateSelected(calendarView, CalendarDialog.this.year, CalendarDialog.this.month,
                        CalendarDialog.this.day);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
