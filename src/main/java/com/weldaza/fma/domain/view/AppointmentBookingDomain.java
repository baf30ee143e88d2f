/*
 * Books and cancels a single appointment for a schedule item, and reports each outcome to a
 * BookingCallback listener. startBooking only prepares a resources request and then starts the
 * inherited account checks. When those checks pass, the base class calls proceed, which sends the
 * resources request. Its response picks a resource and calls bookAppointment, which sends the
 * booking request. Cancellation sends its own request through sendCancellation, while requestVisit
 * hands the visit to a CancelVisitPresenter. The inherited loading flag is set to true before each
 * send and cleared in each response handler, except where the resources response passes straight
 * on to the booking request.
 */
package com.weldaza.fma.domain.view;

import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.client.request.AddOrUpdateAppointmentRequest;
import com.weldaza.fma.client.request.GetActiveSessionTimesRequest;
import com.weldaza.fma.client.request.GetResourcesRequest;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.model.GetResourcesResponse;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentBookingDomain extends BaseCreateAccountDomain<AddOrUpdateAppointmentsResponse,
        AppointmentBookingDomain.BookingCallback> {

    /**
     * Holds the pending session-times request, so that a newer loadSessionTimes call can cancel
     * it; both response handlers set it back to null.
     */
    private GetActiveSessionTimesRequest sessionTimesRequest;
    /**
     * Set by loadResources and sent later by proceed. It is reset to null when its response
     * arrives, so proceed cannot send it a second time.
     */
    private GetResourcesRequest resourcesRequest;
    /**
     * Created lazily by requestVisit and torn down in onStop; isLoading also counts its loading
     * state.
     */
    private CancelVisitPresenter visitRequest;
    /**
     * Shared by booking and cancellation. sendCancellation cancels whatever request is held here
     * before replacing it, while bookAppointment overwrites it without cancelling.
     */
    private AddOrUpdateAppointmentRequest addOrUpdateRequest;

    public AppointmentBookingDomain(Fragment fragment, AppSession session, BookingCallback bookingCallback) {
        super(fragment, session, bookingCallback);
    }

    /**
     * Besides the base class clearing the listener, this stops the visit presenter and drops it,
     * so the next requestVisit builds a new one.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (visitRequest != null) {
            visitRequest.onStop();
            visitRequest = null;
        }
    }

    @Override
    public boolean isLoading() {
        // True while this flow is loading or, if a visit request exists, that one is loading.
        return super.isLoading() ||
                (visitRequest != null && visitRequest.isLoading());
    }

    /**
     * The base class calls this once the account checks pass. If no prepared resources request
     * exists (startBooking was never called, or the request was already used), the flow stops with
     * a retry alert.
     */
    @Override
    protected void proceed() {

        if (resourcesRequest != null) {
            setLoading(true);
            resourcesRequest.send();
        } else {
            // Clears the loading flag that continueAfterLogin set, because no request will come
            // back to clear it.
            setLoading(false);
            if (getListener() != null) {
                AlertMessage error = new AlertMessage(Application.getInstance()
                        .getString(R.string.retry));
                getListener().onError(error);
            }
        }
    }

    /**
     * Reuses one presenter across calls and replaces its callbacks each time. The visit must have
     * a location, because its site id is read directly.
     */
    public void requestVisit(Visit visit, CancelVisitPresenter.CancelVisitCallbacks callbacks) {
        if (visitRequest == null) {
            visitRequest = new CancelVisitPresenter();
        }
        visitRequest.setCallbacks(callbacks);
        visitRequest.cancelVisit(visit.getId(), visit.getLocation().getSiteId());
    }

    public void cancelVisitBooking(Visit visitBooking, final Boolean isLateCancel) {
        sendCancellation(visitBooking, isLateCancel);
    }

    /**
     * Cancelling any pending request held in the shared field first means only this cancellation's
     * handlers can fire on it.
     */
    private void sendCancellation(final Visit visitBooking, final Boolean isLateCancel) {

        if (addOrUpdateRequest != null) {
            addOrUpdateRequest.cancel();
        }

        // Reads the email-confirmation preference, which defaults to true when the user never set
        // it.
        boolean withEmailConfirmation = PreferenceManager.getDefaultSharedPreferences(Application.getInstance())
                .getBoolean(Application.getInstance().getString(R.string.preference_key_email_confirmation), true);

        // This overload takes the appointment id and the late-cancel flag, and it is the one used
        // to cancel a booking.
        addOrUpdateRequest = new AddOrUpdateAppointmentRequest(visitBooking.getAppointmentID(), isLateCancel,withEmailConfirmation,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure passes the raw VolleyError to onCancelFailed2 and is
                        // logged as a cancellation with an error.
                        addOrUpdateRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onCancelFailed2(error);
                        }
                        Analytics.getInstance().trackEvent("(Booking) | Cancelled", "Booking Type", "Appointment", "Appointment ID", visitBooking.getAppointmentID(),"Is late cancel", isLateCancel, "Error", true);
                    }
                },
                new Response.Listener<AddOrUpdateAppointmentsResponse>() {
                    @Override
                    public void onResponse(AddOrUpdateAppointmentsResponse response) {
                        addOrUpdateRequest = null;
                        setLoading(false);
                        Map<String, String> anaParams = new HashMap<>();
                        anaParams.put("appointmentID", String.valueOf(visitBooking.getAppointmentID()));
                        anaParams.put("isLateCancel", String.valueOf(isLateCancel));
                        anaParams.put("API response Status", response.getStatus());
                        if (response.isSuccess()) {
                            if (getListener() != null) {
                                getListener().onAppointmentCancelled(response.getAppointment());
                            }
                            Analytics.getInstance().trackEvent("(Booking) | Cancelled", "Booking Type", "Appointment", "Appointment ID", visitBooking.getAppointmentID(),"Is late cancel", isLateCancel, "Error", false);
                        } else {
                            // Maps the server's humanized message id to one of three outcomes. A
                            // non-empty message becomes an alert through onCancelFailed2. An empty
                            // message sends onCancelFailed2(null). A null message means a warning
                            // was already shown, so no failure callback is made.
                            int messageResourceId = response.getHumanizedMessageResource();
                            String message = "";
                            // Uses the booking's own name unless the server's appointment carries
                            // a session type, whose name then takes its place in the message.
                            String visitName = visitBooking.getName();
                            if (response.getAppointment() != null && response.getAppointment().getSessionType() != null) {
                                visitName = response.getAppointment().getSessionType().getName();
                            }

                            switch (messageResourceId) {
                                case R.string.appointment_invalid_time:
                                case R.string.class_error_client_already_booked:
                                    message = Application.getInstance().getString(messageResourceId);
                                    break;
                                case R.string.appointment_late_cancel_no_visits:
                                    AppSession session = AppSession.getInstance(Application.getInstance());
                                    // Names the studio by the gym contact title and falls back to
                                    // the app name when the gym info or contact is missing.
                                    String studioName = session.getGymInfo() != null && session.getGymInfo().getContact() != null ? session.getGymInfo().getContact().getTitle() : Application.getInstance().getString(R.string.app_name);
                                    message = Application.getInstance().getString(R.string.appointment_late_cancel_no_visits,visitName,studioName);
                                    break;
                                // For the late-cancel warning, the listener shows the string
                                // itself and message is set to null. The failure callback and the
                                // failure event are then skipped, and only the summary event is
                                // logged.
                                case R.string.appointment_late_cancel_warning_msg:
                                    if (getListener() != null) {
                                        getListener().showMessage(messageResourceId);
                                    }
                                    message = null;
                                    break;
                                case R.string.appointment_error_default:
                                    message = Application.getInstance().getString(messageResourceId, visitName, response.getErrorString());
                                    break;
                                case R.string.appointment_no_payment:
                                    message = Application.getInstance().getString(messageResourceId, visitName);
                                    break;
                                // Any id not listed here gives an empty message, which becomes a
                                // null AlertMessage below.
                                default :
                                    message = "";
                                    break;
                            }


                            if (message != null) {
                                anaParams.put("ErrorMessage", message);
                                // An empty message sends null instead of an alert with blank text.
                                AlertMessage error = StringUtils.isEmpty(message) ? null : new AlertMessage(message);

                                if (getListener() != null) {
                                    getListener().onCancelFailed2(error);
                                }

                                Analytics.getInstance().trackEvent("(Booking) | Cancelled", "Booking Type", "Appointment", "Appointment ID", visitBooking.getAppointmentID(),"Is late cancel", isLateCancel, "Error", true);
                            }

                        }
                        // This summary event is logged for every server response, whether it
                        // succeeded, failed or was a warning.
                        Analytics.getInstance().trackEvent("AddOrUpdateAppointmentsCancel", anaParams);
                    }
                });

        setLoading(true);
        addOrUpdateRequest.send();

    }

    /**
     * Adds the booking and cancellation results to the base account-flow callbacks.
     * onCancelFailed2 may receive null, and onNoPayment receives an appointment built on the
     * device, not one returned by the server.
     */
    public interface BookingCallback extends CreateAccountCallback {

        void onNoPayment(Appointment appointment);
        void onBookingFailed(Exception error);
        void onTimesLoaded(List<Time> times);
        void onAppointmentBooked(Appointment appointment);
        void showMessage(@StringRes int messageResourceId);
        void onCancelFailed2(Exception error);
        void onAppointmentCancelled(Appointment appointment);
    }

    /**
     * Cancelling the previous request keeps an older, slower response from reporting times after a
     * newer request has been made. The window runs from the item's start to its bookable end.
     */
    public void loadSessionTimes(ScheduleItem scheduleItem) {
        if (sessionTimesRequest != null) {
            sessionTimesRequest.cancel();
        }

        Integer sessionTypeID = scheduleItem.getSessionType().getId();
        Date startDate = scheduleItem.getStartDateTime();
        Date endDate = scheduleItem.getBookableEndDateTime();

        sessionTimesRequest = new GetActiveSessionTimesRequest(
                sessionTypeID, startDate, endDate,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sessionTimesRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onBookingFailed(error);
                        }
                    }
                },
                new Response.Listener<GetActiveSessionTimesResponse>() {
                    @Override
                    public void onResponse(GetActiveSessionTimesResponse response) {
                        sessionTimesRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onTimesLoaded(response.getTimes());
                        }
                    }
                });

        setLoading(true);
        sessionTimesRequest.send();
    }

    /**
     * Reached from the resources response with the first resource id, or with null. It sends the
     * booking and reports success, no payment, or an error alert to the listener.
     */
    protected void bookAppointment(final ScheduleItem scheduleItem, Integer resourceID, final Date startDateTime, final String notes) {
        final Long staffID = scheduleItem.getStaff().getId();
        final Integer sessionTypeID = scheduleItem.getSessionType().getId();

        boolean withEmailConfirmation = PreferenceManager.getDefaultSharedPreferences(Application.getInstance())
                .getBoolean(Application.getInstance().getString(R.string.preference_key_email_confirmation), true);

        // When the schedule item has no location, the location id comes from the session contact's
        // location id.
        final Integer locationId = scheduleItem.getLocation() != null ? scheduleItem.getLocation().getId() : Integer.valueOf(AppSession.getInstance(Application.getInstance()).getContact().getLocationid());

        addOrUpdateRequest = new AddOrUpdateAppointmentRequest(
                locationId,
                staffID, resourceID,
                sessionTypeID, startDateTime,
                notes, withEmailConfirmation, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                addOrUpdateRequest = null;
                setLoading(false);
                if (getListener() != null) {
                    getListener().onError(error);
                }
                Analytics.getInstance().trackEvent("(Booking) | Booked", "Booking Type", "Appointment", "Booking status", "Failure", "Appointment Type ID", sessionTypeID, "Is waitlist", false, "Error", true);
            }
        }, new Response.Listener<AddOrUpdateAppointmentsResponse>() {
            @Override
            public void onResponse(AddOrUpdateAppointmentsResponse response) {
                addOrUpdateRequest = null;
                setLoading(false);
                Map<String, String> anaParams = new HashMap<>();
                anaParams.put("staffID", String.valueOf(staffID));
                anaParams.put("sessionTypeID", String.valueOf(sessionTypeID));
                anaParams.put("startDateTime", startDateTime.toString());
                anaParams.put("API response Status", response.getStatus());
                // The success path forwards the server's appointment and logs a successful booking
                // event.
                if (response.isSuccess()) {
                    if (getListener() != null) {
                        getListener().onAppointmentBooked(response.getAppointment());
                    }
                    Analytics.getInstance().trackEvent("(Booking) | Booked", "Booking Type", "Appointment","Booking status", "Success", "Appointment Type ID", sessionTypeID, "Is waitlist", false, "Error", false);
                } else {
                    anaParams.put("ErrorMessage", response.getMessage());
                    final int messageResourceId = response.getHumanizedMessageResource();
                    // A no-payment reply is not treated as an error. The listener gets an
                    // appointment rebuilt from the schedule item, and no failed-booking event is
                    // logged, only the summary.
                    if (messageResourceId == R.string.appointment_no_payment) {

                        if (getListener() != null) {
                            Appointment appointment = new Appointment();
                            appointment.setSessionType(scheduleItem.getSessionType());
                            appointment.setStaff(scheduleItem.getStaff());
                            appointment.setStartDateTime(startDateTime);
                            // The end time is the start plus the session type's default length in
                            // minutes, for example a 10:00 start with a length of 45 gives 10:45.
                            // Without a length, the end time is left unset.
                            if (scheduleItem.getSessionType() != null && scheduleItem.getSessionType().getDefaultTimeLength() != null) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(startDateTime);
                                cal.add(Calendar.MINUTE, scheduleItem.getSessionType().getDefaultTimeLength());
                                appointment.setEndDateTime(cal.getTime());
                            }
                            appointment.setNotes(notes);
                            appointment.setLocation(scheduleItem.getLocation());

                            if (getListener()!=null){
                                getListener().onNoPayment(appointment);
                            }
                        }
                    }  else {
                        String message="";
                        // The default error message is formatted with the session type name, or
                        // with an empty name when the response has none, and with the server's
                        // error string. Any other id is shown as its plain string.
                        if (messageResourceId == R.string.appointment_error_default) {
                            String visitName = "";
                            if (response.getAppointment() != null && response.getAppointment().getSessionType() != null) {
                                visitName = response.getAppointment().getSessionType().getName();
                            }
                            message =Application.getInstance().getString(R.string.appointment_error_default, visitName, response.getErrorString());
                        } else if (messageResourceId == R.string.appointment_invalid_time) {
                            message =Application.getInstance().getString(R.string.appointment_invalid_time);
                        } else {
                            message = Application.getInstance().getString(messageResourceId);
                        }

                        if (getListener() != null) {
                            getListener().onError(new AlertMessage(message));
                        }

                        Analytics.getInstance().trackEvent("(Booking) | Booked", "Booking Type", "Appointment","Booking status", "Failure", "Appointment Type ID", sessionTypeID, "Is waitlist", false, "Error", true);

                    }
                }
                // The summary event is logged for every server response to a booking.
                Analytics.getInstance().trackEvent("AddOrUpdateAppointments", anaParams);
            }
        });

        setLoading(true);
        addOrUpdateRequest.send();
    }

    /**
     * The order matters. loadResources must store the request before continueAfterLogin can reach
     * proceed, because proceed shows a retry alert when no request is stored.
     */
    public void startBooking(ScheduleItem scheduleItem, Date startDateTime, String notes) {
        loadResources(scheduleItem, startDateTime, notes);
        continueAfterLogin();
    }

    /**
     * Builds the resources request without sending it. The window ends at the start plus the
     * default length when one is set; for example, 60 minutes adds 3,600,000 ms. Otherwise it ends
     * at the schedule item's end.
     */
    private void loadResources(final ScheduleItem scheduleItem, final Date startDateTime, final String notes) {
        final Integer sessionTypeId = scheduleItem.getSessionType().getId();

        Date startDate = startDateTime;
        Date endDate = scheduleItem.getEndDateTime();
        if (scheduleItem.getSessionType().getDefaultTimeLength() != null) {
            endDate = new Date(startDate.getTime() + scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000);
        }

        resourcesRequest = new GetResourcesRequest(
                startDate, endDate, sessionTypeId,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        resourcesRequest = null;
                        setLoading(false);
                        if (getListener() != null) {
                            getListener().onError(error);
                        }
                    }
                },
                new Response.Listener<GetResourcesResponse>() {
                    @Override
                    public void onResponse(GetResourcesResponse response) {
                        // Loading is left true here because bookAppointment sets it again right
                        // away. The flag therefore stays set across the whole chain of requests.
                        resourcesRequest = null;
                        Integer resourceId = null;
                        // Only the first resource is used. An empty list books with a null
                        // resource id.
                        if (response.getResources().size() > 0) {
                            resourceId = response.getResources().get(0).getId();
                        }

                        bookAppointment(
                                scheduleItem,
                                resourceId,
                                startDateTime,
                                notes);
                    }
                });
    }

}
