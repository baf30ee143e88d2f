/*
 * Loads the client's upcoming classes for the next three months, then their waitlist entries, and
 * shows either the class list or the waitlist depending on selectedMenuId. The steps are chained:
 * fetchVisits filters and date-sorts the visits, then loadWaitlist fetches the entries and merges
 * position-zero entries into the visits. Only after that does it build the adapter and clear the
 * refresh and progress indicators. Each outstanding request is held in a field, so a new load
 * cancels the previous one and onPause cancels all three. Clicking an item fetches class details
 * and opens the class detail screen.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.client.request.GetClientScheduleRequest;
import com.weldaza.fma.client.api.request.GetWaitlistEntriesRequest;
import com.weldaza.fma.client.request.filter.VisitFilter;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.BaseSectionAdapter;
import com.weldaza.fma.views.adapters.VisitListAdapter;
import com.weldaza.fma.views.adapters.WaitlistAdapter;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.data.session.request.JsonRequest;
import com.galrelor.domain.FavoriteClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * This fragment loads {@link Visit} objects for display in a list of upcoming visits and
 * waitlist entries.
 */
public class MyClassesFragment extends VerifiedGatedFragment implements
        BaseSectionAdapter.SectionListener {

    /**
     * Set to menu_classes in onCreate and possibly restored from saved state. loadWaitlist shows
     * the waitlist only for menu_waitlists, and onItemClicked treats any value other than
     * menu_classes as a waitlist click.
     */
    protected int selectedMenuId;

    private AppSession dataManager;

    /**
     * Each request field is non-null while its request is in flight, and each callback sets it
     * back to null.
     */
    private GetClientScheduleRequest visitsRequest;
    private JsonRequest<FavoriteClass[]> favoriteClassesRequest;
    private GetWaitlistEntriesRequest waitlistRequest;
    /**
     * The gym id is captured in onCreate and saved with the lists, so restored data is only reused
     * for the same gym.
     */
    private String studioId;

    /**
     * This list is shared with subclasses such as ScheduleFragment. It is replaced outright, not
     * refilled, when restored from saved state.
     */
    protected ArrayList<Visit> visits = new ArrayList<>();
    private ArrayList<WaitlistEntry> waitlistEntries = new ArrayList<>();

    private static final String SAVED_LIST = "ProfileMyClassesFragment.SAVED_LIST";
    private static final String SAVED_WAITLIST_LIST =
            "ProfileMyClassesFragment.SAVED_WAITLIST_LIST";
    private static final String SAVED_MENU_ID = "ProfileMyClassesFragment.SAVED_MENU_ID";
    private static final String SAVED_STUDIO_ID = "ProfileMyClassesFragment.SAVED_STUDIO_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = getApplicationInstance().getSession();
        studioId = dataManager.getGymId();
        selectedMenuId = R.id.menu_classes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_profile_myclasses, container, false);
        // Saved lists are reused only when they were saved for the session's current gym;
        // otherwise the fresh empty lists stay.
        if (savedInstanceState != null && savedInstanceState.getString(SAVED_STUDIO_ID, "")
                .equals(dataManager.getGymId())) {
            visits = savedInstanceState.getParcelableArrayList(SAVED_LIST);
            waitlistEntries = savedInstanceState.getParcelableArrayList(SAVED_WAITLIST_LIST);
            selectedMenuId = savedInstanceState.getInt(SAVED_MENU_ID);
        }

        Bundle args = getArguments();
        if (args != null) {
            // A visit passed under this key opens its class details once. Removing the key stops a
            // recreated view from opening it again.
            Visit visit = args.getParcelable("AlarmReceiver.EXTRA_VISIT_CHECK_IN");
            if (visit != null) {
                args.remove("AlarmReceiver.EXTRA_VISIT_CHECK_IN");
                openVisit(visit);
            }
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(SAVED_LIST, visits);
        outState.putParcelableArrayList(SAVED_WAITLIST_LIST, waitlistEntries);
        outState.putInt(SAVED_MENU_ID, selectedMenuId);
        outState.putString(SAVED_STUDIO_ID, studioId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onVerificationRequired() {
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling and clearing all three requests keeps their callbacks from updating a paused
        // fragment and lets the next load start fresh.
        if (favoriteClassesRequest != null) {
            favoriteClassesRequest.cancel();
            favoriteClassesRequest = null;
        }
        if (visitsRequest != null) {
            visitsRequest.cancel();
            visitsRequest = null;
        }
        if (waitlistRequest != null) {
            waitlistRequest.cancel();
            waitlistRequest = null;
        }
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    protected void loadData() {
        // A pending class-details request blocks loading, so a refresh while details are loading
        // does nothing.
        if (favoriteClassesRequest == null) {
            fetchVisits();
        }
    }

    /**
     * Requests upcoming visits from the server
     */
    protected void fetchVisits() {
        if (visitsRequest != null) {
            visitsRequest.cancel();
        }
        // Without a client there is nothing to request, so an empty list is shown and both loading
        // indicators are cleared.
        if (!dataManager.hasClient()) {
            getDialogHelper().dismissProgressDialog();
            setRefreshing(false);
            showVisitList(Collections.<Visit>emptyList());
        } else {
            // The blocking dialog appears only when no refresh indicator is already active.
            if (!isRefreshing()) {
                getDialogHelper().showLoadingDialog();
            }
            Date now = Calendar.getInstance().getTime();
            // The request window runs from now to the same time three calendar months later.
            Calendar threeMonthsFromNow = new GregorianCalendar();
            threeMonthsFromNow.add(Calendar.MONTH, 3);

            visitsRequest = new GetClientScheduleRequest(now, threeMonthsFromNow.getTime(),
                    new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    visitsRequest = null;
                    showVisitList(Collections.<Visit>emptyList());
                    getDialogHelper().dismissProgressDialog();
                    getDialogHelper().showNetworkErrorDialog();
                    setRefreshing(false);
                }
            }, new Response.Listener<GetVisitsResponse>() {
                @Override
                public void onResponse(GetVisitsResponse response) {
                    visitsRequest = null;

                    // On success the shared list is refilled in place: cleared, filtered, added
                    // and sorted by date. The return leaves indicator cleanup to loadWaitlist. An
                    // unsuccessful response shows an empty list without an error dialog.
                    if (response.isSuccess()) {
                        visits.clear();
                        List<Visit> visitsList = response.getVisits();
                        // filterVisits is overridable; ScheduleFragment keeps appointments here
                        // instead of classes.
                        filterVisits(visitsList);
                        visits.addAll(visitsList);
                        Collections.sort(visits, GetVisitsResponse.getVisitComparatorByDate());

                        loadWaitlist();
                        return;
                    }
                    showVisitList(Collections.<Visit>emptyList());
                    getDialogHelper().dismissProgressDialog();
                    setRefreshing(false);
                }
            });
            visitsRequest.send();
        }
    }

    /**
     * Removes, in place, every visit that is not a class or is hidden from upcoming lists. The
     * list passed in must support Iterator.remove.
     */
    protected void filterVisits(List<Visit> visitList) {
        Iterator<Visit> iter = visitList.iterator();

        while (iter.hasNext()) {
            Visit visit = iter.next();
            if (!VisitFilter.isClass(visit) || VisitFilter.isHiddenFromUpcoming(visit)) {
                iter.remove();
            }
        }
    }

    protected void showVisitList(List<Visit> visits) {
        // Both flags are false when no gym info is loaded.
        boolean displayStaffNames = dataManager.getGymInfo() != null &&
                dataManager.getGymInfo().getSettings().isInstructorNameAvailable();
        boolean inactivateWaitlistConfirm = dataManager.getGymInfo() != null &&
                dataManager.getGymInfo().getSettings().getHideWaitlistConfirmInfo();
        // A new adapter is built each time a list is shown, so display updates go through these
        // show methods.
        VisitListAdapter adapter = new VisitListAdapter(getActivity(),
                visits, displayStaffNames, inactivateWaitlistConfirm);
        adapter.setSectionListener(this);
        setAdapter(adapter);
    }

    private void showWaitlist(List<WaitlistEntry> waitlistEntries) {
        boolean displayDuration = false;
        if (dataManager.getGymInfo() != null) {
            displayDuration = dataManager.getGymInfo().getSettings().isClassDurationAvailable();
        }
        WaitlistAdapter adapter = new WaitlistAdapter(getActivity(), waitlistEntries,
                displayDuration);
        adapter.setSectionListener(this);
        setAdapter(adapter);
    }

    /**
     * Displays a specific class's description and staff information.
     *
     * @param classId  class ID
     */
    private void showClassDetails(Integer classId) {

        // A new detail load cancels any older one, so only the latest request's callbacks run.
        if (favoriteClassesRequest != null) {
            favoriteClassesRequest.cancel();
        }
        if (!isRefreshing()) {
            getDialogHelper().showLoadingDialog();
        }

        // The site id falls back to an empty string when no contact is loaded.
        String siteID = (dataManager.getContact() != null) ? dataManager.getContact().getSiteid() : "";

        favoriteClassesRequest = ApiManager.getInstance()
                .getClassRequests().getClassDetails( siteID , classId, new Response.Listener<FavoriteClass[]>() {
            @Override
            public void onResponse(FavoriteClass[] response) {
                favoriteClassesRequest = null;
                getDialogHelper().dismissProgressDialog();
                // Only the first returned class is opened; an empty array shows a server-data
                // error instead.
                if (response.length > 0) {
                    ((MainNavigationActivity) getActivity())
                            .replaceContentFragment(NavigationHelper.classDetailFragment(response[0]));
                } else {
                    AlertMessage alertMessage = new AlertMessage(getString(R.string.server_data_error));
                    getDialogHelper().showErrorDialog(alertMessage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                favoriteClassesRequest = null;
                getDialogHelper().dismissProgressDialog();
                getDialogHelper().showNetworkErrorDialog();
            }
        });
    }

    protected void loadWaitlist() {
        if (waitlistRequest != null) {
            waitlistRequest.cancel();
        }
        // With no client id, no request is made and the field is simply cleared.
        if (dataManager.getClientId() != null) {
            String clientId = dataManager.getClientId();
            waitlistRequest = new GetWaitlistEntriesRequest(clientId,
                    new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the waitlist tab is left unchanged; the classes tab shows the
                    // visits already loaded.
                    if (selectedMenuId != R.id.menu_waitlists) {
                        showVisitList(visits);
                    }
                    setRefreshing(false);
                    getDialogHelper().dismissProgressDialog();
                    waitlistRequest = null;
                }
            }, new Response.Listener<GetWaitlistEntriesResponse>() {
                @Override
                public void onResponse(GetWaitlistEntriesResponse response) {
                    // The entries are refilled in place and pruned by linkWaitlistToVisits before
                    // either view is built.
                    waitlistEntries.clear();
                    waitlistEntries.addAll(response.getWaitlistEntries());
                    linkWaitlistToVisits();

                    if (selectedMenuId == R.id.menu_waitlists) {
                        showWaitlist(waitlistEntries);
                        setRefreshing(false);
                    } else {
                        showVisitList(visits);
                        setRefreshing(false);
                    }
                    getDialogHelper().dismissProgressDialog();
                    waitlistRequest = null;
                }
            });
            waitlistRequest.send();
        } else {
            waitlistRequest = null;
        }
    }

    /**
     * Links waitlist entries to their corresponding visits and copies their confirmed status.
     */
    private synchronized void linkWaitlistToVisits() {
        // If either list is null or empty, both are left untouched.
        if (visits == null || visits.isEmpty() ||
                waitlistEntries == null || waitlistEntries.isEmpty()) {
            return;
        }

        Iterator<WaitlistEntry> removeIterator = waitlistEntries.iterator();
        while (removeIterator.hasNext()) {
            WaitlistEntry waitlistEntry = removeIterator.next();
            // Example: entries at positions 0 and 3, where the position-0 entry's class id matches
            // a visit. The position-0 entry is removed and that visit takes its confirmed flag,
            // while the position-3 entry stays on the waitlist. Only the first matching visit is
            // updated.
            if (waitlistEntry.getPosition() == 0) {
                // waitlist entry already part of visits
                // remove it from the waitlist
                removeIterator.remove();

                // add waitlist entry's confirmed status to it's corresponding visit
                for (int visitIndex = 0; visitIndex < visits.size(); visitIndex++) {
                    Visit visit = visits.get(visitIndex);
                    // Visits with a null class id never match.
                    if (visit.getClassID() != null && visit.getClassID().equals(waitlistEntry.getClassID())) {
                        visit.setConfirmed(waitlistEntry.getConfirmed());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onItemClicked(Object data) {
        // The cast must match the adapter that is shown, so this branch mirrors the selectedMenuId
        // check in loadWaitlist.
        if (selectedMenuId == R.id.menu_classes) {
            Visit visit = (Visit) data;
            openVisit(visit);
        } else {
            WaitlistEntry waitlistEntry = (WaitlistEntry) data;
            openWaitlistEntry(waitlistEntry);
        }
    }

    @Override
    public boolean onSectionClicked(String headerName) {
        // Returning false leaves section-header taps unhandled.
        return false;
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.profile_myclasses_empty_list;
    }

    private void openVisit(Visit visit) {
        // Both visits and waitlist entries open the same class detail screen, keyed by class id.
        showClassDetails(visit.getClassID());
    }

    private void openWaitlistEntry(WaitlistEntry waitlistEntry) {
        showClassDetails(waitlistEntry.getClassID());
    }
}
