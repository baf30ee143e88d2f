/*
 * Wraps the appointment returned by an add-or-update call and judges its outcome from both the
 * base response status and the appointment's action. The first appointment message serves as raw
 * error text and as input to a pattern chain that picks a user-facing string resource.
 */
package com.weldaza.fma.model;

import com.weldaza.boxercise.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddOrUpdateAppointmentsResponse extends BaseMindBodyResponse {

    private Appointment appointment;

    public Appointment getAppointment() {
        return appointment;
    }

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    /**
     * Success needs the base status plus an action other than Failed or None, so Booked, Updated
     * or any other action text counts.
     */
    @Override
    public boolean isSuccess() {
        return super.isSuccess() && !appointment.isActionFailed()
                && !appointment.isActionNone();
    }

    public String getErrorString() {
        // only the first message is returned
        if (appointment != null && !appointment.getMessages().isEmpty()) {
            return appointment.getMessages().get(0);
        }

        return "";
    }

    @Override
    public int getHumanizedMessageResource() {
        String message = null;
        if (appointment != null && !appointment.getMessages().isEmpty()) {
            message = appointment.getMessages().get(0);
        }
        int bookingRes;
        // Patterns are checked in order and the first match wins; a message that fits none gets
        // the generic appointment error, while a missing message defers to the base class.
        if (message != null) {
            Matcher alreadyBooked = Pattern.compile("(.*) Already booked (.*)", Pattern.DOTALL).matcher(message);
            // Needs text on both sides of the phrase and, lacking DOTALL, a single line; the
            // already-booked pattern uses DOTALL, so its surrounding text may span lines.
            if (Pattern.matches("(.*) Needs payment (.*)", message)) {
                bookingRes = R.string.appointment_no_payment;
            } else if (alreadyBooked.matches()) {
                bookingRes = R.string.class_error_client_already_booked;
            } else if (Pattern.matches("AppointmentScheduleID - The AppointmentScheduleID is required.", message)) {
                bookingRes = R.string.appointment_invalid_time;
            } else if (Pattern.matches("(.*) Appointment is outside of cancelation window.", message)) {
                bookingRes = R.string.appointment_late_cancel_warning_msg;
            } else if (Pattern.matches(".*Appointment has no associated visit.*", message) || Pattern.matches(".*Consumer users may not cancel these type of appointments.*", message)) {
                bookingRes = R.string.appointment_late_cancel_no_visits;
            } else {
                bookingRes = R.string.appointment_error_default;
            }
        } else {
            bookingRes = super.getHumanizedMessageResource();
        }
        return bookingRes;
    }

    @Override
    public String toString() {
        return "AddOrUpdateAppointmentsResponse [appointment=" + appointment + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()="
                + getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()="
                + getTotalPageCount() + "]";
    }

}
