/*
 * Lists schedule items grouped into sections by the day they start, with each row showing a
 * start–end time range and, when allowed, the instructor's name. The base section adapter gets the
 * section namer through the constructor and calls back into getItemLayout, createItemHolder and
 * bindItem to build each row. createItemHolder hands off to newViewHolder, which a subclass can
 * override to supply its own holder. Whether the instructor appears depends on the gym settings
 * passed in at construction.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Staff;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class AppointmentAdapter extends BaseSectionAdapter<ScheduleItem> {
    private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private GymSettings settings;

    @Override
    protected RecyclerView.ViewHolder createItemHolder(int type, View view) {
        return newViewHolder(type, view);
    }

    public AppointmentAdapter(Context context, List<ScheduleItem> items, GymSettings gymSettings) {

        super(
                context,
                R.layout.collapsible_header_row,
                android.R.id.text1,
                items,
                new SectionNamer<ScheduleItem>() {
                    // Items from the same calendar day share a header because the key is the
                    // formatted day, for example "MONDAY / MARCH 04" after upper-casing, in the
                    // default locale. An item with no start time gets an empty section name.
                    private DateFormat sectionFormat = new SimpleDateFormat("EEEE / MMMM dd");
                    @Override
                    public String getSectionName(ScheduleItem item) {
                        return (item.getStartDateTime() != null) ?
                                sectionFormat.format(item.getStartDateTime()).toUpperCase() : "";
                    }
                });

        // bindItem reads this only when a non-blank staff name is present, because of the
        // short-circuit order of its condition.
        this.settings = gymSettings;
    }

    @Override
    protected int getItemLayout(int type) {
        return R.layout.appointment_bookable_items_row;
    }

    protected AppointmentViewHolder newViewHolder(int type, View view) {
        return new AppointmentViewHolder(view);
    }

    @Override
    protected void bindItem(int position, RecyclerView.ViewHolder viewHolder, int type) {
        final ScheduleItem appointment = (ScheduleItem) getItemAt(position);
        AppointmentViewHolder holder = (AppointmentViewHolder) viewHolder;

        // Like the section namer, a missing start or end time is shown as an empty string.
        String startTime = (appointment.getStartDateTime() != null) ?
                timeFormat.format(appointment.getStartDateTime()) : "";
        String endTime = (appointment.getEndDateTime() != null) ?
                timeFormat.format(appointment.getEndDateTime()) : "";
        Staff staff = appointment.getStaff();

        // The instructor is hidden when there is no staff, when the name is null or blank after
        // trimming, or when the gym settings turn instructor names off.
        if (staff == null || staff.getName() == null || "".equals(staff.getName().trim()) ||
                !settings.isInstructorNameAvailable()) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(String.format("%s - %s",startTime, endTime));
            // INVISIBLE keeps the instructor line's space in the layout, so rows look the same
            // whether or not a name is shown.
            holder.instructorView.setVisibility(View.INVISIBLE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(String.format("%s - %s",startTime, endTime));
            holder.instructorView.setVisibility(View.VISIBLE);
            // The staff name goes through Html.fromHtml, so entities and markup in the name are
            // rendered rather than shown literally.
            holder.instructorView.setText(Html.fromHtml(staff.getName()));
        }


    }

    @Override
    protected CharSequence getEmptyText() {
        return getContext().getResources().getString(R.string.no_slots_available);
    }

    /**
     * The holder maps text1 to the time range and text2 to the instructor name.
     */
    private class AppointmentViewHolder extends SelectableItemHolder {
        TextView dateView;
        TextView instructorView;

        public AppointmentViewHolder(View view) {
            super(view);
            this.dateView = (TextView) view.findViewById(android.R.id.text1);
            this.instructorView = (TextView) view.findViewById(android.R.id.text2);
        }
    }
}
