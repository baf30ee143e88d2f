/*
 * Lists the appointment types of the programs named by the tab argument and opens the free times
 * of a tapped type. Each resume shows the loading dialog and calls onRefresh, which sends one
 * GetSessionTypesRequest. Its answer builds a SessionTypeAdapter and closes the dialog, while an
 * error closes it and shows a network error. The request field links these steps: it is set while
 * a request is in flight, cleared by either callback, and cancelled by onPause so that Volley
 * delivers no answer to a paused fragment.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.client.request.mbo.GetSessionTypesRequest;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.BaseSectionAdapter;
import com.weldaza.fma.views.adapters.SessionTypeAdapter;

/**
 * The Appointments tab: the appointment types of the tab's programs, by program. Tapping one
 * lists its free times.
 */
public class AppointmentFragment extends RefreshableListFragment
        implements BaseSectionAdapter.SectionListener<SessionType> {

    /**
     * Lines of a type's description shown in the list, where the studio's settings name none.
     */
    private static final int DESCRIPTION_LINES = 2;

    /**
     * The request in flight, or null once it has answered, failed or been cancelled.
     */
    private GetSessionTypesRequest request;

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
        // With no arguments or no stored tab, null program IDs are sent.
        MBOTab tab = getArguments() != null
                ? (MBOTab) getArguments().getSerializable("ScheduleMainAbstract.ARG_TAB_DATA") : null;
        request = new GetSessionTypesRequest(tab != null ? tab.getProgramIDs() : null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Cleared first so a later onPause does not cancel a request that has
                        // already answered.
                        request = null;
                        setRefreshing(false);
                        // Both the pull-to-refresh spinner and the loading dialog of onResume are
                        // ended here, since either may have started this load.
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showNetworkErrorDialog();
                    }
                }, new Response.Listener<GetSessionTypesResponse>() {
                    @Override
                    public void onResponse(GetSessionTypesResponse response) {
                        request = null;
                        AppSession session = getApplicationInstance().getSession();
                        GymSettings settings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
                        // The studio's appointmentsDescriptionLines is used when set. Missing gym
                        // info, settings or value falls back to DESCRIPTION_LINES, so a setting of
                        // 4 shows four lines and no setting shows two.
                        SessionTypeAdapter adapter = new SessionTypeAdapter(getActivity(), response.getSessionTypes(),
                                settings != null && settings.getAppointmentsDescriptionLines() != null
                                        ? settings.getAppointmentsDescriptionLines() : DESCRIPTION_LINES);
                        // Taps on items come back to this fragment through onItemClicked.
                        adapter.setSectionListener(AppointmentFragment.this);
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
    public void onItemClicked(SessionType clicked) {
        ((MainNavigationActivity) getActivity())
                .replaceContentFragment(NavigationHelper.appointmentItemsFragment(clicked));
    }
}
