/*
 * Shows a list split into SEGMENT_COUNT consecutive date segments, a month each unless a subclass
 * changes dateSegment, with a header naming the first and last segment. Each resume calls
 * setupAdapter; the subclass sets the shared calendar and passes its adapter to onSetupComplete.
 * That method stores the adapter, fills the header, shows the loading dialog and asks the adapter
 * to load. The adapter answers through onSegmentsLoaded, onSegmentsError or onSegmentSelected,
 * which end the loading and then update the list, show a network error or open a class schedule's
 * detail.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.BaseSectionAdapter;
import com.weldaza.fma.views.fragments.adapters.segments.SegmentAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A schedule list over consecutive date segments (months by default) from the date of
 * getCalendar(): the subclass sets the calendar and hands its adapter to onSetupComplete, which
 * loads the segments; tapping an item opens its detail.
 */
public abstract class BaseSegmentFragment<A extends BaseSectionAdapter<?> & SegmentAdapter>
        extends RefreshableListFragment implements SegmentAdapter.Listener {

    /**
     * Number of segments shown, the first one included.
     */
    protected static final int SEGMENT_COUNT = 6;

    /**
     * The Calendar field one segment spans.
     */
    protected int dateSegment = Calendar.MONTH;
    /**
     * The start of the first segment. Subclasses change it through getCalendar before
     * onSetupComplete reads it through getDates.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Read only in onSetupComplete, so it must be set before the adapter is handed over.
     */
    private boolean hasHeader = true;
    private TextView headerView;
    /**
     * Null until onSetupComplete, so a pull-to-refresh before setup loads nothing.
     */
    private A adapter;

    protected abstract void setupAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header sits above the list layout, which gets MATCH_PARENT in both directions so it
        // fills the rest of the screen.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        headerView = new TextView(getActivity());
        layout.addView(headerView);
        layout.addView(inflater.inflate(R.layout.fragment_profile_myclasses, layout, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the segments are set up and loaded again each time the fragment
        // returns.
        setupAdapter();
    }

    @Override
    public void onRefresh() {
        if (adapter != null) {
            adapter.loadSegments(this);
        }
    }

    protected void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    protected Calendar getCalendar() {
        return calendar;
    }

    /**
     * The start of each segment: the first from the calendar's date, the others one segment on.
     */
    protected List<Date> getDates() {
        List<Date> dates = new ArrayList<>();
        // Works on a clone so the shared calendar keeps its date. Each add starts from the
        // previous result, so a start on day 31 becomes day 30 after a 30-day month and stays on
        // day 30 from then on.
        Calendar segment = (Calendar) calendar.clone();
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            dates.add(segment.getTime());
            segment.add(dateSegment, 1);
        }
        return dates;
    }

    protected void onSetupComplete(A adapter) {
        this.adapter = adapter;
        adapter.setSegmentListener(this);
        setAdapter(adapter);
        List<Date> dates = getDates();
        DateFormat format = new SimpleDateFormat("MMMM yyyy");
        // Both ends show month and year in the default locale. The right end is the start of the
        // last segment, so six month segments give a range from the first month to the month five
        // later.
        headerView.setText(format.format(dates.get(0)) + " - " + format.format(dates.get(dates.size() - 1)));
        headerView.setVisibility(hasHeader ? View.VISIBLE : View.GONE);
        // The dialog is closed by onSegmentsLoaded or onSegmentsError.
        getDialogHelper().showLoadingDialog();
        adapter.loadSegments(this);
    }

    @Override
    public void onSegmentsLoaded() {
        setRefreshing(false);
        updateVisibility();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onSegmentsError(Exception error) {
        setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    /**
     * Opens the detail of a workshop.
     */
    @Override
    public void onSegmentSelected(Object object) {
        // Only ClassSchedule objects lead anywhere; any other selected object is ignored.
        if (object instanceof com.weldaza.fma.model.ClassSchedule) {
            ((MainNavigationActivity) getActivity()).replaceContentFragment(
                    com.weldaza.fma.util.NavigationHelper.enrollmentDetailFragment(
                            (com.weldaza.fma.model.ClassSchedule) object, false));
        }
    }
}
