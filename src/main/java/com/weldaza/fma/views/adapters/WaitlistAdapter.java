/*
 * The section namer passed to the base constructor sets the day headers, getItemLayout and
 * createItemHolder supply the row, and bindItem fills it. The day and time formatters are built
 * once per adapter and reused for every row.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.util.DateTimeFormats;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The member's waitlist entries, in sections by class date: class name with the place on the
 * list, and the time (with the duration when the studio shows it).
 */
public class WaitlistAdapter extends BaseSectionAdapter<WaitlistEntry> {

    private final boolean displayDuration;
    private final DateFormat timeFormat = DateTimeFormats.getTimeFormat();

    public WaitlistAdapter(Context context, List<WaitlistEntry> entries, boolean displayDuration) {
        super(context, entries, new SectionNamer<WaitlistEntry>() {
            private DateFormat dayFormat = new SimpleDateFormat("EEEE / MMMM d");

            @Override
            public String getSectionName(WaitlistEntry entry) {
                // Once upper-cased, headers read like "FRIDAY / JUNE 7".
                return dayFormat.format(entry.getStartDateTime()).toUpperCase();
            }
        });
        this.displayDuration = displayDuration;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return android.R.layout.simple_list_item_2;
    }

    @Nullable
    @Override
    protected CharSequence getEmptyText() {
        return getContext().getString(R.string.profile_myclasses_empty_list);
    }

    @Override
    protected void bindItem(int position, RecyclerView.ViewHolder holder, int viewType) {
        // The first line shows the place in brackets, e.g. "Spin (2)" for the second entry on the
        // list.
        WaitlistEntry entry = (WaitlistEntry) getItemAt(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(android.R.id.text1)).setText(
                entry.getClassName() + " (" + entry.getPosition() + ")");
        String time = timeFormat.format(entry.getStartDateTime());
        if (displayDuration && entry.getEndDateTime() != null) {
            // Integer division drops partial minutes. For example, 9:00 to 9:45 gives 2,700,000 ms
            // / 60000 = 45, and a 45.5-minute class also shows 45.
            long minutes = (entry.getEndDateTime().getTime() - entry.getStartDateTime().getTime()) / 60000L;
            time += "  " + getContext().getString(R.string.class_duration_min, minutes);
        }
        ((TextView) view.findViewById(android.R.id.text2)).setText(time);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(int viewType, View content) {
        // Rows use the same selectable holder as the visit list.
        return new SelectableItemHolder(content);
    }
}
