/*
 * Serves two screens through two callback interfaces: the class detail screen uses Callbacks and
 * the recurring sign-up screen uses BookingCallback. Each network action stores its request in one
 * shared field, so isProcessing reports activity. Every listener clears that field and then
 * reports to whichever callback is attached, dropping the result when none is. checkSignUpStatus
 * fills classObject, which openBuyServices and checkout later read, so it must answer first.
 * loadSchedule keeps the last good schedule for submitBookings, which books the classes falling on
 * dates that calculateDates works out.
 */
package com.weldaza.fma.domain.view;

import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.client.request.AddClientsToClassesRequest;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.client.request.GetClassSchedulesRequest;
import com.weldaza.fma.client.request.UpdateClientVisitRequest;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.model.UpdateClientVisitsResponse;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.NavigationHelper;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.ClassPaymentStatus;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.FavoriteClass;
import com.galrelor.domain.Visit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Books, cancels and checks in to classes for the class detail and recurring sign-up screens, and
 * works out the dates of a recurring booking.
 */
public class ClassBookingPresenter extends BasePresenter {

    /**
     * Results for the class detail screen.
     */
    public interface Callbacks {
        void onSignUpStatusLoaded(ClassTypeObject[] classes);

        void onClassBooked(long classId);

        void onBookClassError(Exception exception);

        void onAddedToWaitlist(long classId);

        void onAddToWaitlistError(Exception exception);

        void onVisitCancelled(boolean lateCancel);

        void onCancelVisitError(Exception exception);

        void onRemovedFromWaitlist();

        void onRemoveFromWaitlistError(Exception exception);

        void onCheckedIn(Visit visit);

        void onCheckInError(Exception exception);

        void onClassesBooked(Integer[] classIds, boolean byBooking, AddClientsToClassesResponse response);

        void onClassScheduleLoaded(ClassSchedule schedule);

        void onMissingProfileFields();

        void onMissingBillingInfo();

        void onCheckoutRequired();

        void onBuyServicesReady();
    }

    /**
     * Results for the recurring sign-up screen.
     */
    public interface BookingCallback {
        void onScheduleLoaded(ClassSchedule schedule);

        void onScheduleError(Exception error);

        void onEnrollmentComplete(Integer[] classIds, boolean isWaitList, AddClientsToClassesResponse response);

        void onError(Exception error);

        void onNetworkError(Exception error);

        void onConnectionError(Exception error);

        void onMissingProfileFields();

        void onMissingBillingInfo();

        void onCancelRequested();

        void onRefreshRequested();

        void onClassesLoaded(ClassTypeObject[] classes);

        void onVisitLoaded(Visit visit);

        void onBookingStarted();

        void onBookingFailed(Exception error);

        void onAvailabilityChanged(boolean available);

        void onItemAdded(long classId);

        void onItemRemoved(long classId);
    }

    /**
     * Host screen, used to start the browser activity and to build the LoginController.
     */
    private final Fragment fragment;
    private final AppSession session;
    /**
     * A separate presenter that answers cancel-status questions straight to its own listener. It
     * is stopped together with this one.
     */
    private final CancelVisitPresenter cancelStatusPresenter = new CancelVisitPresenter();
    private Callbacks callbacks;
    private BookingCallback bookingCallback;
    /**
     * One slot shared by every call here. Each success and error listener sets it back to null,
     * and isProcessing reads it.
     */
    private Request<?> request;
    /**
     * Set by checkSignUpStatus from the first class of its answer. openBuyServices and checkout
     * read it, so calling either before a class has loaded passes null or fails on it.
     */
    private ClassTypeObject classObject;
    /**
     * The class last given to loadSchedule, kept so reloadAvailability can ask for the same
     * schedule again.
     */
    private ClassTypeObject scheduleClass;
    /**
     * Replaced only by a successful schedule answer that carries a schedule. submitBookings
     * matches dates against its classes.
     */
    private ClassSchedule lastSchedule;

    /**
     * Constructor for the class detail screen; bookingCallback stays null, so schedule and
     * enrollment results go nowhere.
     */
    public ClassBookingPresenter(Fragment fragment, AppSession session, Callbacks callbacks) {
        this.fragment = fragment;
        this.session = session;
        this.callbacks = callbacks;
    }

    /**
     * Constructor for the recurring sign-up screen; callbacks stays null, so detail-screen results
     * are dropped.
     */
    public ClassBookingPresenter(Fragment fragment, AppSession session, BookingCallback callback) {
        this.fragment = fragment;
        this.session = session;
        this.bookingCallback = callback;
    }

    /**
     * Reattaches a screen after onStop cleared it, so results arriving later reach it again.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setCallback(BookingCallback callback) {
        this.bookingCallback = callback;
    }

    /**
     * True while a request started here has not answered yet.
     */
    public boolean isProcessing() {
        return request != null;
    }

    /**
     * Same answer as isProcessing, under the name the sign-up screen uses.
     */
    public boolean isBookingInProgress() {
        return isProcessing();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The request keeps running so its result is not lost; only the screen is let go until it
        // comes back and sets its callbacks again.
        callbacks = null;
        bookingCallback = null;
        cancelStatusPresenter.onStop();
    }

    /**
     * Falls back to the empty string when the session has no contact, and every request here is
     * sent with that value.
     */
    private String siteId() {
        return session.getContact() != null ? session.getContact().getSiteid() : "";
    }

    /**
     * Loads the class with the member's sign-up status.
     */
    public void checkSignUpStatus(int classId) {
        request = ApiManager.getInstance().getClassRequests().getClassDetails(siteId(), classId,
                new Response.Listener<FavoriteClass[]>() {
                    @Override
                    public void onResponse(FavoriteClass[] response) {
                        request = null;
                        // An empty answer leaves classObject as it was, yet the empty array is
                        // still handed to the screen.
                        if (response.length > 0) {
                            classObject = response[0];
                        }
                        if (callbacks != null) {
                            callbacks.onSignUpStatusLoaded(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        request = null;
                        if (callbacks != null) {
                            // A failed load is reported through the booking error callback, as no
                            // separate load-error callback exists.
                            callbacks.onBookClassError(error);
                        }
                    }
                });
    }

    /**
     * Books the class, or puts the member on its waitlist.
     */
    public void bookVisit(final Integer classId, final boolean inWaitlist) {
        // inWaitlist picks both the endpoint and which of the two callback pairs answers. The
        // class id is echoed back unchanged.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request = null;
                if (callbacks == null) {
                    return;
                }
                if (inWaitlist) {
                    callbacks.onAddToWaitlistError(error);
                } else {
                    callbacks.onBookClassError(error);
                }
            }
        };
        Response.Listener<Void> listener = new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                request = null;
                if (callbacks == null) {
                    return;
                }
                if (inWaitlist) {
                    callbacks.onAddedToWaitlist(classId);
                } else {
                    callbacks.onClassBooked(classId);
                }
            }
        };
        request = inWaitlist
                ? ApiManager.getInstance().getClassRequests().addClientToWaitlist(siteId(), classId, listener, errorListener)
                : ApiManager.getInstance().getClassRequests().addClientToClass(siteId(), classId, listener, errorListener);
    }

    /**
     * Cancels the member's visit; lateCancel is handed back so the screen can tell the member.
     */
    public void cancelVisit(long visitId, final boolean lateCancel) {
        // lateCancel is not sent to the server. The delete call gets only the site and visit id.
        request = ApiManager.getInstance().getClassRequests().deleteClientVisit(siteId(), visitId,
                new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        request = null;
                        if (callbacks != null) {
                            callbacks.onVisitCancelled(lateCancel);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        request = null;
                        if (callbacks != null) {
                            callbacks.onCancelVisitError(error);
                        }
                    }
                });
    }

    /**
     * Takes the member off a class waitlist.
     */
    public void removeWaitlistEntry(int waitlistEntryId) {
        request = ApiManager.getInstance().getClassRequests().deleteClientVisit(siteId(), waitlistEntryId,
                new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        request = null;
                        if (callbacks != null) {
                            callbacks.onRemovedFromWaitlist();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        request = null;
                        if (callbacks != null) {
                            callbacks.onRemoveFromWaitlistError(error);
                        }
                    }
                });
    }

    /**
     * Asks whether the visit can still be cancelled, and whether that would be a late cancel.
     */
    public void loadCancelStatus(long siteVisitId, int siteId, CancelVisitPresenter.CancelVisitCallbacks listener) {
        // Each call replaces the listener, so only the latest caller hears the answer, and it
        // bypasses Callbacks and the request field.
        cancelStatusPresenter.setCallbacks(listener);
        cancelStatusPresenter.cancelVisit(siteVisitId, siteId);
    }

    /**
     * Signs the member in to the first of the class visits.
     */
    public void checkIn(final Visit[] visits) {
        // visits must hold at least one entry; only the first is checked in and an empty array
        // throws here.
        UpdateClientVisitRequest checkIn = new UpdateClientVisitRequest(visits[0].getSiteVisitId(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        request = null;
                        if (callbacks != null) {
                            callbacks.onCheckInError(error);
                        }
                    }
                }, new Response.Listener<UpdateClientVisitsResponse>() {
                    @Override
                    public void onResponse(UpdateClientVisitsResponse response) {
                        request = null;
                        if (callbacks == null) {
                            return;
                        }
                        // Success needs both the response flag and the first returned visit being
                        // signed in. Otherwise the server message becomes the error.
                        if (response.isSuccess() && response.getVisits().get(0).getSignedIn()) {
                            // Marks the caller's own Visit object, so the screen can show it as
                            // signed in without loading it again.
                            visits[0].setSignedIn(true);
                            callbacks.onCheckedIn(visits[0]);
                        } else {
                            callbacks.onCheckInError(new Exception(response.getMessage()));
                        }
                    }
                });
        // Stored before sending so isProcessing is already true while the request is in flight.
        request = checkIn;
        checkIn.send();
    }

    /**
     * Asks for the class's payment status, then sends the member on to buy services; the status's
     * answer is not read.
     */
    public void openBuyServices() {
        // Needs classObject from an earlier checkSignUpStatus. A failure is reported as a booking
        // error.
        request = ApiManager.getInstance().getClassRequests().getClassPaymentStatus(classObject,
                new Response.Listener<ClassPaymentStatus>() {
                    @Override
                    public void onResponse(ClassPaymentStatus response) {
                        request = null;
                        if (callbacks != null) {
                            callbacks.onBuyServicesReady();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        request = null;
                        if (callbacks != null) {
                            callbacks.onBookClassError(error);
                        }
                    }
                });
    }

    /**
     * Opens the studio's online booking and payment page.
     */
    public void openOnlineBooking() {
        // Leaves the app for the browser; nothing is tracked in request and no callback fires.
        fragment.startActivity(NavigationHelper.browserIntent(fragment.getContext(), AppSettings.webPaymentUrl));
    }

    /**
     * Sends the account activation email again, for a member whose booking waits on it.
     */
    public void cancelClass(LoginController.UsernameListener listener) {
        // The result goes only to the given listener and is not tracked in request.
        new LoginController(session, fragment, null).loadUsername(listener);
    }

    /**
     * Books the class paying with the member's stored payment method.
     */
    public void checkout(CheckoutRequest.Callback callback) {
        // Reads the site id from the loaded class's location, so checkSignUpStatus must have
        // answered with a class first. It is not tracked in request.
        new CheckoutRequest(classObject.getLocation().getSiteId(), callback).execute();
    }

    /**
     * Loads the schedule the class belongs to, with its classes.
     */
    public void loadSchedule(ClassTypeObject classType) {
        // Remembered before sending, so reloadAvailability works even if this request fails.
        scheduleClass = classType;
        GetClassSchedulesRequest scheduleRequest = new GetClassSchedulesRequest(classType.getClassScheduleId(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        request = null;
                        if (bookingCallback != null) {
                            bookingCallback.onNetworkError(error);
                        }
                    }
                }, new Response.Listener<GetClassScheduleResponse>() {
                    @Override
                    public void onResponse(GetClassScheduleResponse response) {
                        request = null;
                        // A failed answer or one without a schedule leaves lastSchedule as it was.
                        if (response.isSuccess() && response.getClassSchedule() != null) {
                            lastSchedule = response.getClassSchedule();
                        }
                        if (bookingCallback == null) {
                            return;
                        }
                        if (lastSchedule != null) {
                            bookingCallback.onScheduleLoaded(lastSchedule);
                        } else {
                            bookingCallback.onError(new Exception(response.getMessage()));
                        }
                    }
                });
        request = scheduleRequest;
        scheduleRequest.send();
    }

    /**
     * Does nothing until loadSchedule has been called once.
     */
    public void reloadAvailability() {
        if (scheduleClass != null) {
            loadSchedule(scheduleClass);
        }
    }

    /**
     * Books every class of the schedule that falls on one of the dates.
     */
    public void submitBookings(AppSession account, List<Date> dates, Date startDate, Date endDate,
                               Integer programId, Integer scheduleId) {
        // Ids of the schedule classes to book, collected by date below.
        List<Integer> ids = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        Calendar wanted = Calendar.getInstance();
        // With no schedule loaded, the list stays empty and the enrollment request is still sent
        // with no class ids.
        for (ClassData classData : lastSchedule != null ? lastSchedule.getClasses() : new ArrayList<ClassData>()) {
            day.setTime(classData.getStartDateTime());
            for (Date date : dates) {
                wanted.setTime(date);
                // Matches on calendar day in the device time zone, ignoring the time. A class at
                // 18:00 matches a date at midnight of the same day, as calculateDates returns. A
                // date listed twice adds the class id twice.
                if (day.get(Calendar.YEAR) == wanted.get(Calendar.YEAR)
                        && day.get(Calendar.DAY_OF_YEAR) == wanted.get(Calendar.DAY_OF_YEAR)) {
                    ids.add(classData.getId());
                }
            }
        }
        final Integer[] classIds = ids.toArray(new Integer[ids.size()]);
        // The client id comes from the session passed in, not from the presenter's own session.
        AddClientsToClassesRequest bookRequest = new AddClientsToClassesRequest(account.getClientId(), classIds,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        request = null;
                        if (bookingCallback != null) {
                            bookingCallback.onError(error);
                        }
                    }
                }, new Response.Listener<AddClientsToClassesResponse>() {
                    @Override
                    public void onResponse(AddClientsToClassesResponse response) {
                        request = null;
                        if (bookingCallback != null) {
                            // Always reported as a plain enrollment, never a waitlist one.
                            bookingCallback.onEnrollmentComplete(classIds, false, response);
                        }
                    }
                });
        request = bookRequest;
        bookRequest.send();
    }

    /**
     * Dates of a recurring booking: each selected weekday of the schedule between the start and end
     * days (both included), in every n-th week or month counted from the start date.
     *
     * @param everyType one of the every_types entries: "week(s)" or "month(s)"
     */
    public static List<Date> calculateDates(String[] daysOfWeek, String everyAmount, boolean[] selectedDays,
                                            String everyType, ClassSchedule schedule, Date startDate, Date endDate) {
        // Result list in ascending order, each entry at local midnight.
        List<Date> dates = new ArrayList<>();
        Map<String, Integer> scheduleDays = schedule.getDaysOfWeekString();
        List<Integer> weekdays = new ArrayList<>();
        for (int i = 0; i < daysOfWeek.length; i++) {
            // selectedDays runs parallel to daysOfWeek and must be at least as long. A selected
            // name the schedule does not hold is skipped. The mapped values are compared with
            // Calendar.DAY_OF_WEEK below.
            if (selectedDays[i] && scheduleDays.containsKey(daysOfWeek[i])) {
                weekdays.add(scheduleDays.get(daysOfWeek[i]));
            }
        }
        // Non-numeric text throws NumberFormatException here. An amount of zero throws
        // ArithmeticException at the modulo below.
        int every = Integer.parseInt(everyAmount);
        // Any type not starting with "month" is treated as weekly.
        boolean monthly = everyType.startsWith("month");

        // Both ends are cut to midnight so whole days compare, and the loop and output work in
        // days.
        Calendar start = dayOf(startDate);
        Calendar end = dayOf(endDate);
        Calendar day = (Calendar) start.clone();
        // Both ends are included, and a start after the end gives an empty list.
        while (!day.after(end)) {
            int period;
            if (monthly) {
                // The month difference counted from the start month. Starting in month index 10
                // and reaching index 1 of the next year gives 12 + 1 - 10 = 3, which every = 3
                // keeps.
                period = (day.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                        + day.get(Calendar.MONTH) - start.get(Calendar.MONTH);
            } else {
                // Adding half a day before dividing rounds to the nearest day, so a clock change
                // does not lose a day. Seven days less one hour is 167 h; adding 12 h gives 179 h,
                // and 179 / 24 = 7.
                long days = (day.getTimeInMillis() - start.getTimeInMillis() + 43200000L) / 86400000L;
                // Weeks are counted from the start date, not by calendar week. Days 0 to 6 are
                // period 0 and days 7 to 13 are period 1, so every = 2 keeps periods 0, 2, 4 and
                // so on.
                period = (int) (days / 7);
            }
            if (period % every == 0 && weekdays.contains(day.get(Calendar.DAY_OF_WEEK))) {
                dates.add(day.getTime());
            }
            // Adding to DAY_OF_MONTH rolls over into the next month and year.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /**
     * Same day as the given date, at local midnight.
     */
    private static Calendar dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
