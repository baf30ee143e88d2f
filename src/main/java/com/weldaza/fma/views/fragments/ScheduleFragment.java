/*
 * Reuses MyClassesFragment's visit loading to show upcoming appointments instead of classes. It
 * keeps only visible appointments and replaces the waitlist step with a direct display of the
 * loaded visits. A click opens an appointment detail screen built from the clicked visit.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.boxercise.R;
import com.weldaza.fma.client.request.filter.VisitFilter;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.views.MainNavigationActivity;

import java.util.Iterator;
import java.util.List;

/**
 * class for loading future visits
 */
public class ScheduleFragment extends MyClassesFragment {

    @Override
    protected void filterVisits(List<Visit> visitList) {
        Iterator<Visit> iter = visitList.iterator();

        while (iter.hasNext()) {
            Visit visit = iter.next();
            // Keeps only appointments that are not hidden from upcoming lists or from lists in
            // general.
            if (!VisitFilter.isAppointment(visit) || VisitFilter.isHiddenFromUpcoming(visit)
                    || VisitFilter.isHiddenFromLists(visit)) {
                iter.remove();
            }
        }
    }

    @Override
    protected int getEmptyMessageId() {
        return R.string.appointment_main_schedule_empty;
    }

    @Override
    protected void loadData() {
        // Calls fetchVisits directly, skipping the parent's check for a pending class-details
        // request.
        fetchVisits();
    }

    @Override
    protected void loadWaitlist() {
        // fetchVisits calls this after a successful load, so it shows the visits and ends the load
        // without any waitlist request.
        showVisitList(visits);
        setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onItemClicked(Object data) {
        Visit visit = (Visit) data;

        // The detail screen receives a ScheduleItem assembled from the visit's times, staff and
        // location, with the visit's name as the session type name.
        ScheduleItem scheduleItem = new ScheduleItem();
        SessionType sessionType = new SessionType();

        sessionType.setName(visit.getName());
        scheduleItem.setStartDateTime(visit.getStartDateTime());
        scheduleItem.setEndDateTime(visit.getEndDateTime());
        scheduleItem.setSessionType(sessionType);
        scheduleItem.setStaff(visit.getStaff());
        scheduleItem.setLocation(visit.getLocation());

        ((MainNavigationActivity) getActivity()).replaceContentFragment(
                NavigationHelper.appointmentDetailFragment(scheduleItem, visit));
    }
}
