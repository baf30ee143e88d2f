/*
 * Hosts a CalendarDialog inside a support DialogFragment. newInstance stores the initial year,
 * month and day in the arguments, and onCreateDialog reads them back to build the dialog with this
 * fragment as its date listener. Each picked date is then passed on to the listener kept in a
 * field.
 */
package com.weldaza.fma.views.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.weldaza.fma.views.widgets.calendarview.CalendarDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.newrelic.agent.android.background.ApplicationStateMonitor;

public class CalendarDateDialog extends DialogFragment
        implements CalendarDialog.OnDateSelectedListener {

    /**
     * The listener is kept only in this field, not in the arguments. After the fragment is
     * recreated it is null until setListener is called again, and onDateSelected then drops every
     * pick.
     */
    private CalendarDialog.OnDateSelectedListener listener;

    public static CalendarDateDialog newInstance(CalendarDialog.OnDateSelectedListener listener, int year, int monthOfYear, int dayOfMonth) {
        CalendarDateDialog fragment = new CalendarDateDialog();
        Bundle args = new Bundle();
        fragment.listener = listener;
        args.putInt("year", year);
        args.putInt("monthOfYear", monthOfYear);
        args.putInt("dayOfMonth", dayOfMonth);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int year = args.getInt("year");
        int month = args.getInt("monthOfYear");
        int day = args.getInt("dayOfMonth");
        // The month value is handed to CalendarDialog exactly as the caller stored it.
        return new CalendarDialog(getActivity(), this, year, month, day);
    }

    public void setListener(CalendarDialog.OnDateSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSelected(CalendarView view, int year, int month, int day) {
        if (listener != null) {
            listener.onDateSelected(view, year, month, day);
        }
    }

    // Report start/stop to the New Relic application state monitor
    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
