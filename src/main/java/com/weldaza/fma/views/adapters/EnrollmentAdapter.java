/*
 * Shows class schedules as rows of a sectioned RecyclerView adapter by filling in
 * BaseSectionAdapter's hooks for item layout, holder creation, binding and empty text. A row is
 * enabled only when its schedule reports it is available. bindItem formats the date range, time
 * span, instructor and days of week into the holder's text views. Each holder reads the session's
 * gym settings when it is built to decide whether the trainer line is visible.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.util.DateTimeFormats;
import com.weldaza.fma.util.StringUtils;

import java.text.DateFormat;
import java.util.List;
import java.util.Set;

public class EnrollmentAdapter extends BaseSectionAdapter<ClassSchedule> {
    private final DateFormat dateTimeFormat = DateTimeFormats.getTimeFormat();
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    public EnrollmentAdapter(Context context, List<ClassSchedule> classSchedules) {
        super(context, classSchedules, null);
    }

    @Override
    public boolean isSelectable(int index) {
        ClassSchedule classSchedule = (ClassSchedule) getItemAt(index);
        // A null availability counts as not selectable, the same as false.
        return Boolean.TRUE.equals(classSchedule.getIsAvailable());
    }

    @Override
    protected int getItemLayout(int section) {
        return R.layout.enrollment_row;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(int layout, View rowView) {
        return newEnrollmentViewHolder(layout, rowView);
    }

    /**
     * createItemHolder delegates to this factory, so a subclass can override it to return its own
     * holder type.
     */
    protected EnrollmentViewHolder newEnrollmentViewHolder(int layout, View rowView) {
        return new EnrollmentViewHolder(rowView);
    }

    @Override
    protected void bindItem(int position, RecyclerView.ViewHolder holder, int sectionPosition) {
        final ClassSchedule classSchedule = (ClassSchedule) getItemAt(position);
        EnrollmentViewHolder enrollmentViewHolder = (EnrollmentViewHolder) holder;
        // Disabled rows follow isSelectable, so unavailable classes look inactive.
        enrollmentViewHolder.rowView.setEnabled(isSelectable(position));

        // A missing start time shows the "time TBD" string, and a missing end time shows empty
        // text. With neither time set, the row reads "<TBD text> - ".
        String timeStart = classSchedule.getStartTime() != null ?
                dateTimeFormat.format(classSchedule.getStartTime()) : getContext().getString(R.string.enrollment_time_tbd);
        String timeEnd = classSchedule.getEndTime() != null ?
                dateTimeFormat.format(classSchedule.getEndTime()) : "";
        // Both start and end dates are formatted without a null check, using the locale's short
        // date style.
        String formatedDateRange = String.format("%s - %s", dateFormat.format(classSchedule.getStartDate()), dateFormat.format(classSchedule.getEndDate()));
        String formatedTime = String.format("%s - %s", timeStart, timeEnd);
        enrollmentViewHolder.nameText.setText(classSchedule.getClassDescription().getName());
        enrollmentViewHolder.dateRangeText.setText(formatedDateRange);
        enrollmentViewHolder.timeText.setText(formatedTime);
        Staff staff = classSchedule.getStaff();
        // Staff names may carry HTML markup or entities; fromHtml parses them and toString keeps
        // only the plain text.
        String instructorName = staff != null ? Html.fromHtml(staff.getName()).toString() : "";
        enrollmentViewHolder.trainerText.setText(instructorName);
        String[] daysOfWeek = new String[]{};
        Set<String> daysOfTheWeekKeys = classSchedule.getDaysOfWeekString().keySet();
        // Copies the day keys into an array in the key set's iteration order, which decides the
        // order the days are shown in.
        daysOfWeek = daysOfTheWeekKeys.toArray(daysOfWeek);
        // For example, keys "Mon" and "Wed" produce "Mon - Wed".
        enrollmentViewHolder.daysText.setText(StringUtils.join(daysOfWeek, " - "));
    }


    @Override
    protected CharSequence getEmptyText() {
        return null;
    }


    public class EnrollmentViewHolder extends BaseSectionAdapter<ClassSchedule>.SelectableItemHolder {
        TextView nameText;
        TextView trainerText;
        TextView dateRangeText;
        TextView timeText;
        TextView daysText;

        View rowView;

        public EnrollmentViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.enrollment_name);
            trainerText = (TextView) itemView.findViewById(R.id.enrollment_trainer);
            dateRangeText = (TextView) itemView.findViewById(R.id.enrollment_date_range);
            timeText = (TextView) itemView.findViewById(R.id.enrollment_time);
            daysText = (TextView) itemView.findViewById(R.id.enrollment_days_of_week);
            rowView = itemView.findViewById(R.id.class_row);
            // Gym settings are read once per holder, so a change in settings affects only holders
            // created after it.
            GymSettings gymSettings = Application.getInstance().getSession().getGymSettings();
            // Configure Trainer
            boolean showTrainer = gymSettings != null && gymSettings.isInstructorNameAvailable();
            if (showTrainer) {
                trainerText.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the trainer line's space, so the row layout
                // does not shift when names are turned off.
                trainerText.setVisibility(View.INVISIBLE);
            }
        }
    }

}
