/*
 * Feeds visits to BaseSectionAdapter, which groups them under headers named by the section namer
 * passed to the constructor; bindItem fills each row. The time line is chosen from the visit's
 * flag and dates and may then be wrapped in a waitlist confirmation text. The staff line appears
 * only when the screen asks for it and a name exists.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.util.DateTimeFormats;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Lists booked visits by day: name, time, staff (when shown) and location. A visit that came off
 * the waitlist also tells whether it is confirmed, unless the studio hides that.
 */
public class VisitListAdapter extends BaseSectionAdapter<Visit> {

    private final boolean showStaffName;
    private final boolean hideWaitlistConfirm;
    private final DateFormat timeFormat = DateTimeFormats.getTimeFormat();

    public VisitListAdapter(Context context, List<Visit> visits, boolean showStaffName, boolean hideWaitlistConfirm) {
        super(context, R.layout.collapsible_header_row, android.R.id.text1, visits, new SectionNamer<Visit>() {
            // Once upper-cased below, headers read like "MONDAY / MARCH 4". A visit with no start
            // falls under an empty header.
            private DateFormat dayFormat = new SimpleDateFormat("EEEE / MMMM d");

            @Override
            public String getSectionName(Visit item) {
                return item.getStartDateTime() != null ? dayFormat.format(item.getStartDateTime()).toUpperCase() : "";
            }
        });
        this.showStaffName = showStaffName;
        this.hideWaitlistConfirm = hideWaitlistConfirm;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.profile_myattendance_row;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(int viewType, View itemView) {
        return new SelectableItemHolder(itemView);
    }

    @Override
    protected void bindItem(int position, RecyclerView.ViewHolder holder, int viewType) {
        Visit visit = getItemAt(position);
        View itemView = holder.itemView;

        ((TextView) itemView.findViewById(R.id.visit_name)).setText(Html.fromHtml(visit.getName()));

        String time;
        // TBD wins over any dates. With only a start the row shows one time; with both dates it
        // shows the range as "start - end".
        if (visit.isVisitTimeTBD() || visit.getStartDateTime() == null) {
            time = getContext().getString(R.string.enrollment_time_tbd);
        } else if (visit.getEndDateTime() == null) {
            time = timeFormat.format(visit.getStartDateTime());
        } else {
            time = String.format("%s - %s", timeFormat.format(visit.getStartDateTime()), timeFormat.format(visit.getEndDateTime()));
        }
        // A null confirmation means the visit has no waitlist state. Otherwise the whole time
        // string is passed as the format argument of the confirmed or unconfirmed text.
        if (!hideWaitlistConfirm && visit.getConfirmed() != null) {
            time = getContext().getString(visit.getConfirmed() ? R.string.visit_waitlist_confirmed
                    : R.string.visit_waitlist_unconfirmed, time);
        }
        ((TextView) itemView.findViewById(R.id.visit_time)).setText(time);

        TextView staffView = (TextView) itemView.findViewById(R.id.visit_staff);
        // Recycled rows may carry an earlier visit's staff, so the view is set visible or gone on
        // every bind.
        if (showStaffName && visit.getStaff() != null && !TextUtils.isEmpty(visit.getStaff().getName())) {
            staffView.setVisibility(View.VISIBLE);
            staffView.setText(visit.getStaff().getName());
        } else {
            staffView.setVisibility(View.GONE);
        }

        ((TextView) itemView.findViewById(R.id.visit_location)).setText(
                visit.getLocation() != null ? visit.getLocation().getName() : null);
    }

    /**
     * Gives no empty-list text, where WaitlistAdapter supplies one.
     */
    @Override
    protected CharSequence getEmptyText() {
        return null;
    }
}
