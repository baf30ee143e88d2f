/*
 * Lists the enrollments between the first given date and one date segment past the last one,
 * sorted by start date. The constructor fixes that window, and each loadSegments call fetches it
 * with one GetEnrollmentsRequest, refills the adapter and reports to the listener passed in. Item
 * taps go to a separate listener set through setSegmentListener, and section taps are declined.
 */
package com.weldaza.fma.views.fragments.adapters.segments;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.client.request.GetEnrollmentsRequest;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.views.adapters.BaseSectionAdapter;
import com.weldaza.fma.views.adapters.EnrollmentAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The workshops (multi-day enrollments) running in a run of date segments, by start date.
 */
public class MultidayEnrollmentAdapter extends EnrollmentAdapter implements SegmentAdapter,
        BaseSectionAdapter.SectionListener<ClassSchedule> {

    private final Date start;
    private final Date end;
    private SegmentAdapter.Listener segmentListener;
    private GetEnrollmentsRequest request;

    /**
     * dates must hold at least one entry, and dateSegment is a Calendar field constant. For
     * example, with Calendar.DAY_OF_MONTH and a last date at the start of some day, end is the
     * start of the next day, so the last segment is covered in full.
     */
    public MultidayEnrollmentAdapter(Context context, List<Date> dates, int dateSegment) {
        super(context, new ArrayList<ClassSchedule>());
        start = dates.get(0);
        Calendar last = Calendar.getInstance();
        last.setTime(dates.get(dates.size() - 1));
        last.add(dateSegment, 1);
        end = last.getTime();
        setSectionListener(this);
    }

    @Override
    public void setSegmentListener(SegmentAdapter.Listener listener) {
        segmentListener = listener;
    }

    @Override
    public void loadSegments(final SegmentAdapter.Listener listener) {
        // Only the newest request may refill the adapter, so an earlier one still running is
        // cancelled.
        if (request != null) {
            request.cancel();
        }
        request = new GetEnrollmentsRequest(start, end, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request = null;
                listener.onSegmentsError(error);
            }
        }, new Response.Listener<GetEnrollmentsResponse>() {
            @Override
            public void onResponse(GetEnrollmentsResponse response) {
                request = null;
                // Copied before sorting so the response's list keeps its order. Sorting is
                // ascending by start date, and every start date must be non-null for compareTo.
                List<ClassSchedule> workshops = new ArrayList<>(response.getEnrollments());
                Collections.sort(workshops, new Comparator<ClassSchedule>() {
                    @Override
                    public int compare(ClassSchedule a, ClassSchedule b) {
                        return a.getStartDate().compareTo(b.getStartDate());
                    }
                });
                // Sections are cleared before the new items are added, and the view is told to
                // redraw before the listener hears of success.
                clearSections();
                addItems(workshops);
                notifyDataSetChanged();
                listener.onSegmentsLoaded();
            }
        });
        request.send();
    }

    @Override
    public boolean onSectionClicked(String section) {
        // Returns false for every section tap.
        return false;
    }

    @Override
    public void onItemClicked(ClassSchedule clicked) {
        // Taps that arrive before a segment listener is set are ignored.
        if (segmentListener != null) {
            segmentListener.onSegmentSelected(clicked);
        }
    }
}
