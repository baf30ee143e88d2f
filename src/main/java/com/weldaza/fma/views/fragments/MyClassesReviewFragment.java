/*
 * Shows the client's attended visits from the last six months, newest first, once both the visit
 * schedule and the user's ratings have finished loading. pendingRequests is set to 2 before both
 * loads start. A successful visit response counts down once, and so does each outcome of
 * loadRatings; whichever brings the count to zero builds the adapter. If the fragment was opened
 * with a review event and the dialog has not yet been shown, the matching ended visit gets a
 * rate-and-review dialog once, tracked through saved state.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.client.request.GetClientScheduleRequest;
import com.weldaza.fma.client.request.filter.VisitFilter;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReviewEvent;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.views.adapters.MyAttendanceAdapter;
import com.weldaza.fma.views.dialog.RateReviewDialog;
import com.galrelor.android.util.JsonUtils;
import com.galrelor.connect.utils.ApiEndpoints;
import com.galrelor.contracts.interfaces.TaskCallback;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.data.cache.DataCache;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.Rating;
import com.galrelor.android.util.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This fragment loads {@link Visit} objects for display in a list of attended visits.
 */
public class MyClassesReviewFragment extends VerifiedGatedFragment {

    /**
     * Counts the loads still outstanding before the list can be shown. It is reset to 2 at the
     * start of every load round.
     */
    private AtomicInteger pendingRequests;
    private GetClientScheduleRequest visitsRequest;
    private List<Visit> visits = new ArrayList<>();
    private AppSession dataManager;

    private static final String REVIEW_DISPLAY_STATE = "reviewDialogDisplayedState";
    private ReviewEvent reviewEvent;
    /**
     * Becomes true when the review dialog is dismissed, and it is saved so a recreated fragment
     * does not reopen the dialog.
     */
    private boolean reviewDialogShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingRequests = new AtomicInteger();
        dataManager = getApplicationInstance().getSession();

        if (savedInstanceState != null) {
            reviewDialogShown = savedInstanceState.getBoolean(REVIEW_DISPLAY_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_profile_myclasses, container, false);
        Bundle bundle = getArguments();
        // The event JSON is parsed only while the dialog has not been shown; otherwise reviewEvent
        // stays null and showVisits skips the dialog.
        if (bundle != null && !reviewDialogShown) {
            String reviewEventJson = bundle.getString("ReviewEvent");
            reviewEvent = JsonUtils.fromJson(reviewEventJson, ReviewEvent.class);
        }
        return result;
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.profile_myclasses_empty_list;
    }

    @Override
    protected void onVerificationRequired() {
        // The count is set before either load starts because loadRatings may count down at once.
        // That leaves 1, and the visit response later brings it to 0.
        pendingRequests.set(2);

        loadVisitsFromServer();
        // false here lets cached ratings be reused unless they have expired; a manual refresh
        // passes true instead.
        loadRatings(false);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    protected void loadData() {
        pendingRequests.set(2);

        loadVisitsFromServer();
        loadRatings(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (visitsRequest != null) {
            visitsRequest.cancel();
            visitsRequest = null;
        }

        // With no signed-in user, id 0 is used to build the endpoint.
        long userId = SessionManager.getUser() != null ? SessionManager.getUser().getId() : 0;
        String userEndpoint = ApiEndpoints.getUserEndpoint(userId);

        // Cancels queued API requests registered under the user's endpoint.
        ApiManager.getInstance().cancelRequests(userEndpoint);

        setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(REVIEW_DISPLAY_STATE, reviewDialogShown);
        super.onSaveInstanceState(outState);
    }

    /**
     * Load visits from the server
     */
    private void loadVisitsFromServer() {
        if (visitsRequest != null) {
            visitsRequest.cancel();
        }

        // With no client, only the refresh indicator is cleared and the count is not decremented,
        // so showVisits is not reached in this round.
        if (!dataManager.hasClient()) {
            setRefreshing(false);
        } else {
            if (!isRefreshing()) {
                getDialogHelper().showLoadingDialog();
            }
            // The window runs from six calendar months ago up to now.
            Calendar sixMonthsAgo = new GregorianCalendar();
            sixMonthsAgo.add(Calendar.MONTH, -6);
            Date now = Calendar.getInstance().getTime();

            visitsRequest = new GetClientScheduleRequest(sixMonthsAgo.getTime(), now,
                    new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    visitsRequest = null;
                    getDialogHelper().dismissProgressDialog();
                    getDialogHelper().showNetworkErrorDialog();
                    setRefreshing(false);
                }
            }, new Response.Listener<GetVisitsResponse>() {
                @Override
                public void onResponse(GetVisitsResponse response) {
                    visitsRequest = null;
                    if (response.isSuccess()) {
                        visits.clear();
                        List<Visit> visitsList = response.getVisits();
                        filterVisits(visitsList);
                        visits.addAll(visitsList);
                        Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());
                        // Reversing the comparator's date order puts the newest visits first.
                        Collections.reverse(visits);

                        // Only the load that brings the count to zero shows the list. For example,
                        // if ratings have already finished and 1 remains, this decrement reaches
                        // 0.
                        if (pendingRequests.decrementAndGet() == 0) {
                            showVisits();
                        }
                    }
                    // Indicators are cleared here whether or not the ratings are still pending.
                    getDialogHelper().dismissProgressDialog();
                    setRefreshing(false);
                }
            });

            visitsRequest.send();
        }
    }

    private void showVisits() {
        boolean displayStaffNames = dataManager.getGymInfo() != null &&
                dataManager.getGymInfo().getSettings().isInstructorNameAvailable();
        // Ratings and reviews in the list are enabled exactly when the reviews tab flag is off.
        boolean enableRatingsAndReview = !dataManager.isReviewsTabEnabled();
        // Both loads finish asynchronously, so the fragment may no longer be attached by the time
        // this runs.
        if (getActivity() != null) {
            setAdapter(new MyAttendanceAdapter(getActivity(), visits, displayStaffNames,
                    enableRatingsAndReview));

            if (reviewEvent != null && !reviewDialogShown) {
                showReviewDialog();
            }
        }
    }

    private void showReviewDialog() {
        ReviewEvent.ReviewEventType type = reviewEvent.getType();
        int id = reviewEvent.getEventId();
        Visit visit = null;
        if (type == ReviewEvent.ReviewEventType.CLASS) {
            visit = findClassVisit(id);
        } else if (type == ReviewEvent.ReviewEventType.APPOINTMENT) {
            visit = findAppointmentVisit(id);
        }

        // The dialog opens only for a found visit with a non-zero id whose end time has already
        // passed.
        boolean hasId = visit != null && visit.getId() != 0;
        boolean hasEnded = visit != null && visit.getEndDateTime() != null &&
                visit.getEndDateTime().getTime() < System.currentTimeMillis();

        if (hasId && hasEnded) {
            DataCache dataCache = DataCache.getInstance();
            // The dialog is given the cached rating for this visit's id, if any.
            RateReviewDialog dialog = RateReviewDialog.newInstance(visit, dataCache.getRating(visit
                    .getId()), new TaskCallback<Rating>() {
                @Override
                public void onTaskComplete(Rating response) {
                    // refresh the adapter, if attached
                    if (getAdapter() != null) {
                        getAdapter().notifyDataSetChanged();
                    }
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Marking the dialog as shown only on dismiss means it can appear again if the
                    // fragment is recreated while it is still open.
                    reviewDialogShown = true;
                }
            }, true);
            dialog.show(getActivity().getSupportFragmentManager(), "RateReviewDialog");

            Analytics.getInstance().trackEvent("(My Attendance) | Rate and review tapped");
        }
    }

    private Visit findAppointmentVisit(int appointmentId) {
        Visit visit = null;
        for (Visit singleVisit : visits) {
            // The null check keeps the Integer from being unboxed when it is null; after that the
            // comparison is numeric.
            if (singleVisit.getAppointmentID() != null &&
                    singleVisit.getAppointmentID() == appointmentId) {
                visit = singleVisit;
                break;
            }
        }
        return visit;
    }

    private Visit findClassVisit(int classId) {
        Visit visit = null;
        for (Visit singleVisit : visits) {
            if (singleVisit.getClassID() != null && singleVisit.getClassID() == classId) {
                visit = singleVisit;
                break;
            }
        }
        return visit;
    }

    protected void loadRatings(boolean forceRefresh) {
        // Ratings are fetched only when the reviews tab is enabled and the call is either forced
        // or the cache has expired. Otherwise the count goes down immediately.
        if (dataManager.isReviewsTabEnabled() && (forceRefresh ||
                DataCache.getInstance().isRatingsExpired())) {
            ApiManager.getInstance().getRatingApi().getCurrentUserRatings(new Response.Listener<Rating[]>() {
                @Override
                public void onResponse(Rating[] response) {
                    DataCache.getInstance().cacheRatings(response);

                    if (pendingRequests.decrementAndGet() == 0) {
                        showVisits();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.log(error, "Get all ratings failed");
                    // A failed ratings load still counts down, so the visit list is still shown.
                    if (pendingRequests.decrementAndGet() == 0) {
                        showVisits();
                    }
                }
            });
        } else {
            if (pendingRequests.decrementAndGet() == 0) {
                showVisits();
            }
        }
    }

    protected void filterVisits(List<Visit> visitList) {
        Iterator<Visit> iter = visitList.iterator();

        while (iter.hasNext()) {
            Visit visit = iter.next();
            // Removes, in place, every visit hidden from history or from lists.
            if (VisitFilter.isHiddenFromHistory(visit) || VisitFilter.isHiddenFromLists(visit)) {
                iter.remove();
            }
        }
    }

}
