/*
 * Shows a segmented schedule of multiday enrollments without a header, with its dates starting
 * from today. Each tapped enrollment is reported to analytics with its class count and id.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.views.fragments.adapters.segments.MultidayEnrollmentAdapter;

import java.util.Date;

public class MultidayEnrollmentFragment extends BaseSegmentFragment<MultidayEnrollmentAdapter> {

    @Override
    protected void setupAdapter() {
        // We don't need a header
        setHasHeader(false);
        // The shared calendar is set to the current moment before getDates() is read, so the
        // adapter's dates start from today.
        getCalendar().setTime(new Date());
        onSetupComplete(new MultidayEnrollmentAdapter(getActivity(), getDates(), dateSegment));
    }

    @Override
    public void onSegmentSelected(Object object) {
        super.onSegmentSelected(object);

        // Only ClassSchedule taps are tracked. A schedule whose class list is null reports a class
        // count of 0 instead of failing on size().
        if(object != null && object instanceof ClassSchedule) {
            final ClassSchedule c = (ClassSchedule)object;
            Analytics.getInstance().trackEvent(
                    "(Schedule) | Tapped Segment",
                    "Program type",
                    "Multiday Enrollment",
                    "Multiday class count",
                    c.getClasses() != null
                            ? c.getClasses()
                            .size()
                            : 0,
                    "Multiday enrollment ID",
                    c.getId());
        }
    }
}
