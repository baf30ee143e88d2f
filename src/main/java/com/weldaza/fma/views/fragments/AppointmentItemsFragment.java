/*
 * Lists the bookable times of one appointment type, from now until a number of days ahead, and
 * opens the booking screen for a tapped time. The type comes from the fragment arguments. Each
 * resume shows the loading dialog and calls onRefresh, which sends one GetBookableItemsRequest;
 * its answer builds an AppointmentAdapter from the times and the studio settings. The request
 * field is set while a request is in flight, cleared by either callback and cancelled by onPause,
 * so that Volley delivers no answer to a paused fragment.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.client.request.GetBookableItemsRequest;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.AppointmentAdapter;
import com.weldaza.fma.views.adapters.BaseSectionAdapter;

import java.util.Calendar;

/**
 * The bookable times of one appointment type over the coming days, by day. Tapping one opens the
 * booking screen.
 */
public class AppointmentItemsFragment extends RefreshableListFragment
        implements BaseSectionAdapter.SectionListener<ScheduleItem> {

    /**
     * Days of availability shown, today included, where the studio's settings name none.
     */
    private static final int DAYS = 7;

    /**
     * The request in flight, or null once it has answered, failed or been cancelled.
     */
    private GetBookableItemsRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_myclasses, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialogHelper().showLoadingDialog();
        onRefresh();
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
        // The arguments must hold the session type under this key, because its ID is what the
        // request asks for.
        SessionType sessionType = (SessionType) getArguments().getSerializable("ScheduleAppointmentItemsFragment.ARGS_SESSION_TYPE");
        // The window starts at the current time of day, not at midnight, and the end keeps that
        // same time.
        Calendar start = Calendar.getInstance();
        Calendar end = (Calendar) start.clone();
        AppSession session = getApplicationInstance().getSession();
        GymSettings settings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
        // Calendar.add rolls over months and years. With 7 days ahead, a start on the 28th of a
        // 30-day month ends on the 5th of the next month. The studio's appointmentsDaysAhead
        // replaces DAYS when it is set.
        end.add(Calendar.DAY_OF_MONTH, settings != null && settings.getAppointmentsDaysAhead() != null
                ? settings.getAppointmentsDaysAhead() : DAYS);
        request = new GetBookableItemsRequest(sessionType.getId(), start.getTime(), end.getTime(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Cleared first so a later onPause does not cancel a request that has
                        // already answered.
                        request = null;
                        setRefreshing(false);
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showNetworkErrorDialog();
                    }
                }, new Response.Listener<GetBookableItemsResponse>() {
                    @Override
                    public void onResponse(GetBookableItemsResponse response) {
                        request = null;
                        // The settings read in onRefresh are handed on unchanged, and they are
                        // null when the gym info or its settings are missing.
                        AppointmentAdapter adapter = new AppointmentAdapter(getActivity(), response.getScheduleItems(),
                                settings);
                        // Taps on items come back through onItemClicked.
                        adapter.setSectionListener(AppointmentItemsFragment.this);
                        setAdapter(adapter);
                        setRefreshing(false);
                        getDialogHelper().dismissProgressDialog();
                    }
                });
        request.send();
    }

    @Override
    public boolean onSectionClicked(String section) {
        return false;
    }

    @Override
    public void onItemClicked(ScheduleItem clicked) {
        ((MainNavigationActivity) getActivity())
                .replaceContentFragment(NavigationHelper.appointmentDetailFragment(clicked));
    }
}
