/*
 * Shows the loading dialog on resume and loads the schedule. loadSchedule cancels any earlier
 * request, then fetches classes from today's midnight to the days-ahead limit and keeps those of
 * the tab's programs in the shared classes list. onClassesLoaded then sorts the list, hands a copy
 * to a new adapter, and ends the refresh and loading states; a subclass can override it to add
 * items first and then call this version. onPause cancels the request still in flight, and
 * onResume loads again.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.BaseSectionAdapter;
import com.weldaza.fma.views.adapters.ClassListAdapter;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.FavoriteClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Classes tab: the class schedule of the tab's programs from today over the studio's days
 * ahead, in sections by day. Tapping a class opens its details.
 */
public class ClassesFragment extends RefreshableListFragment
        implements BaseSectionAdapter.SectionListener<ClassTypeObject> {

    /**
     * Days of schedule shown, today included, where the studio's settings name none.
     */
    protected static final int SCHEDULE_DAYS = 7;

    /**
     * Set in onCreate; siteId, scheduleEnd and the adapter all read it, so they need onCreate to
     * have run.
     */
    protected AppSession session;
    /**
     * Cleared at the start of each answer and refilled. Subclasses may add to it before calling
     * onClassesLoaded.
     */
    protected final List<ClassTypeObject> classes = new ArrayList<>();
    /**
     * The request in flight, or null; both listeners clear it, and onPause and loadSchedule cancel
     * it.
     */
    protected Request<?> request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = getApplicationInstance().getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_myclasses, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closed by onClassesLoaded or onLoadError, whichever the answer reaches.
        getDialogHelper().showLoadingDialog();
        loadSchedule();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void onRefresh() {
        loadSchedule();
    }

    protected String siteId() {
        return session.getContact() != null ? session.getContact().getSiteid() : "";
    }

    /**
     * Local midnight of today, the first moment of the schedule window.
     */
    protected Calendar scheduleStart() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    protected Calendar scheduleEnd() {
        Calendar end = scheduleStart();
        GymSettings settings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
        // The studio's days-ahead count decides the end; a setting of 14 ends the window at
        // midnight 14 days after today, and no setting uses 7.
        end.add(Calendar.DAY_OF_MONTH, settings != null && settings.getClassesDaysAhead() != null
                ? settings.getClassesDaysAhead() : SCHEDULE_DAYS);
        return end;
    }

    /**
     * Loads the classes of the schedule window and shows those of the tab's programs (all, for a
     * tab that names none).
     */
    protected void loadSchedule() {
        if (request != null) {
            // Cancelling keeps an older answer from arriving after this newer one and overwriting
            // the list.
            request.cancel();
        }
        request = ApiManager.getInstance().getClassRequests().getFavoriteClasses(siteId(), null,
                scheduleStart(), scheduleEnd(), null, null, null,
                new Response.Listener<FavoriteClass[]>() {
                    @Override
                    public void onResponse(FavoriteClass[] response) {
                        request = null;
                        classes.clear();
                        MBOTab tab = getArguments() != null
                                ? (MBOTab) getArguments().getSerializable("ScheduleMainAbstract.ARG_TAB_DATA") : null;
                        // Program IDs are split on commas and compared as exact strings, with no
                        // trimming. A missing tab or empty ID list keeps every class.
                        List<String> programs = tab != null && !TextUtils.isEmpty(tab.getProgramIDs())
                                ? Arrays.asList(tab.getProgramIDs().split(",")) : null;
                        for (FavoriteClass item : response) {
                            if (programs == null || programs.contains(String.valueOf(item.getProgramId()))) {
                                classes.add(item);
                            }
                        }
                        onClassesLoaded();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        request = null;
                        onLoadError();
                    }
                });
    }

    protected void onClassesLoaded() {
        Collections.sort(classes, new Comparator<ClassTypeObject>() {
            @Override
            public int compare(ClassTypeObject a, ClassTypeObject b) {
                // Classes without a start date go last.
                if (a.getStartDate() == null || b.getStartDate() == null) {
                    // With a missing and b present, this returns 1, placing a after b; with both
                    // missing, 0; with only b missing, -1.
                    return a.getStartDate() == null ? (b.getStartDate() == null ? 0 : 1) : -1;
                }
                return a.getStartDate().compareTo(b.getStartDate());
            }
        });
        // Hands the adapter a copy, so clearing the list on the next load does not change what is
        // shown.
        ClassListAdapter adapter = new ClassListAdapter(getActivity(), new ArrayList<>(classes),
                session.getGymInfo() != null ? session.getGymInfo().getSettings() : null, false);
        adapter.setSectionListener(this);
        setAdapter(adapter);
        setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
    }

    /**
     * Clears both the refresh spinner and the loading dialog before showing the network error.
     */
    protected void onLoadError() {
        setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public boolean onSectionClicked(String section) {
        return false;
    }

    /**
     * Assumes the hosting activity is MainNavigationActivity; any other host throws
     * ClassCastException on a tap.
     */
    @Override
    public void onItemClicked(ClassTypeObject clicked) {
        ((MainNavigationActivity) getActivity())
                .replaceContentFragment(NavigationHelper.classDetailFragment(clicked));
    }
}
