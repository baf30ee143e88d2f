package com.weldaza.fma.views.widgets.calendarview;

import android.content.Context;

/**
 * The month calendar a date is picked from.
 */
public class CalendarView extends android.widget.CalendarView {

    /**
     * Adds nothing to the platform widget; CalendarDialog reports this type.
     */
    public CalendarView(Context context) {
        super(context);
    }
}
