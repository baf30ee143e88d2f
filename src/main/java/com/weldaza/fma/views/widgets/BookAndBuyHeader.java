/*
 * Shows a name and a medium date plus time line for a class, an appointment or an enrollment. Each
 * initWith method takes the name and start from its object, allowing a missing session type or
 * description, and hands them to bind. inflate must run before any initWith call, since bind
 * writes to views that stay null until then.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.galrelor.domain.ClassTypeObject;

import java.util.Date;

/**
 * Header above the services that can pay for a class, appointment or enrollment: shows its name
 * and when it starts. Its content is inflated on first use.
 */
public class BookAndBuyHeader extends LinearLayout {

    private TextView nameView;
    private TextView dateView;

    public BookAndBuyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Inflates the header's content once; later calls do nothing.
     */
    public void inflate() {
        // nameView doubles as the inflated flag, so repeated calls add the layout only once.
        if (nameView == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.book_and_buy_header, this, true);
            nameView = (TextView) findViewById(R.id.book_and_buy_name);
            dateView = (TextView) findViewById(R.id.book_and_buy_date);
        }
    }

    public void initWithClass(ClassTypeObject classType) {
        bind(classType.getName(), classType.getStartDate());
    }

    public void initWithAppointment(Appointment appointment) {
        // A missing session type passes a null name, which leaves the name view blank.
        bind(appointment.getSessionType() != null ? appointment.getSessionType().getName() : null,
                appointment.getStartDateTime());
    }

    public void initWithEnrollment(ClassSchedule enrollment) {
        bind(enrollment.getClassDescription() != null ? enrollment.getClassDescription().getName() : null,
                enrollment.getStartDate());
    }

    private void bind(String name, Date start) {
        nameView.setText(name);
        // Both formats follow the device's date and time settings, such as a 12- or 24-hour clock;
        // a null start blanks the line.
        dateView.setText(start == null ? "" : DateFormat.getMediumDateFormat(getContext()).format(start)
                + " " + DateFormat.getTimeFormat(getContext()).format(start));
    }
}
