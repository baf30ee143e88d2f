/*
 * Fills a detail header's four text views from one of three sources: a ClassTypeObject, a
 * ClassSchedule workshop, or a ScheduleItem with its start and end passed in. The constructor
 * finds the views once and wires a tap on the teacher line. That tap reads the Staff stored by
 * bindClassInfo through bindStaff, and the workshop bind clears it. Every overload applies the
 * same GymSettings rule for showing the teacher, in which a null settings object or a null flag
 * counts as shown. Times pass through timeRange, date and time, which join a short date with the
 * app's time format.
 */
package com.weldaza.fma.views.fragments.viewholders;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.util.DateTimeFormats;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Staff;

import java.text.DateFormat;
import java.util.Date;

/**
 * The header of the class, workshop and appointment detail screens: name, time, teacher and
 * places. Tapping the teacher opens the teacher's info.
 */
public class ClassDetailViewHolder {

    /**
     * Host fragment, used to look up strings and to reach the activity that swaps in the teacher
     * screen.
     */
    private final Fragment fragment;
    private final TextView nameView;
    private final TextView timeView;
    private final TextView staffView;
    private final TextView spotsView;
    /**
     * The teacher a tap opens. It is set through bindStaff and cleared by the workshop bind, and
     * the tap does nothing while it is null.
     */
    private Staff staff;

    public ClassDetailViewHolder(Fragment fragment, View view) {
        this.fragment = fragment;
        nameView = (TextView) view.findViewById(R.id.class_info_name);
        timeView = (TextView) view.findViewById(R.id.class_info_time);
        staffView = (TextView) view.findViewById(R.id.class_info_staff);
        spotsView = (TextView) view.findViewById(R.id.class_info_spots);
        // The listener reads the staff field when the tap happens, so it follows whatever was
        // bound last, not anything known at construction.
        staffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is cast to MainNavigationActivity, so this header only works
                // inside that activity.
                if (staff != null) {
                    ((MainNavigationActivity) ClassDetailViewHolder.this.fragment.getActivity())
                            .replaceContentFragment(NavigationHelper.staffInfoFragment(staff));
                }
            }
        });
    }

    /**
     * Name, time and (when the studio shows instructor names) teacher of a class.
     */
    public void bindClassInfo(ClassTypeObject classObject, GymSettings settings, boolean showSubsInRed) {
        nameView.setText(classObject.getName());
        // A class with time TBD shows the stored text instead of a range; otherwise a class from
        // 9:00 to 10:00 shows as "<short date> 9:00 - 10:00" via timeRange.
        timeView.setText(classObject.isClassTimeTBD()
                ? fragment.getString(R.string.enrollment_time_tbd)
                : timeRange(classObject.getStartDate(), classObject.getEndDate()));
        // Only an explicit false hides the teacher. Passing null to bindStaff hides the line and
        // also clears the tap target.
        boolean showStaff = settings == null || settings.isInstructorNameAvailable() == null
                || settings.isInstructorNameAvailable();
        bindStaff(showStaff ? classObject.getStaff() : null);
    }

    /**
     * Booked places of a class, when the studio shows them: full, cancelled or "n of m booked".
     */
    public void bindSubscriptionInfo(ClassTypeObject classObject, GymSettings settings, boolean showSubsInRed) {
        boolean showSpaces = settings == null || settings.isSpaceInClassAvailable() == null
                || settings.isSpaceInClassAvailable();
        // A capacity of zero or less leaves nothing to count, so the line is hidden just as when
        // the studio hides places.
        if (!showSpaces || classObject.getCapacity() <= 0) {
            spotsView.setVisibility(View.GONE);
            return;
        }
        spotsView.setVisibility(View.VISIBLE);
        // Cancelled is checked first, so a cancelled class that is also full shows the cancelled
        // text.
        if (classObject.isCancelled()) {
            spotsView.setText(R.string.class_cancelled);
        } else if (classObject.isFull()) {
            spotsView.setText(classObject.isWaitlistable() ? R.string.class_wait_list : R.string.class_full);
        } else {
            // For example, 12 registered with capacity 20 formats class_space_left with the
            // arguments (12, 20).
            spotsView.setText(fragment.getString(R.string.class_space_left,
                    classObject.getNumberRegistered(), classObject.getCapacity()));
        }
    }

    /**
     * The two calls touch separate views (name, time and teacher, then places), so their order
     * does not matter.
     */
    public void bind(ClassTypeObject classObject, GymSettings settings, boolean showSubsInRed) {
        bindClassInfo(classObject, settings, showSubsInRed);
        bindSubscriptionInfo(classObject, settings, showSubsInRed);
    }

    /**
     * A workshop: its name, its dates and daily time, and (when the studio shows instructor
     * names) its teacher.
     */
    public void bind(ClassSchedule workshop, GymSettings settings) {
        nameView.setText(workshop.getClassDescription() != null ? workshop.getClassDescription().getName() : "");
        // The date part needs both dates; if either is missing it is empty and the time line
        // begins with a space.
        String dates = workshop.getStartDate() != null && workshop.getEndDate() != null
                ? date(workshop.getStartDate()) + " - " + date(workshop.getEndDate())
                : "";
        // A missing start time shows TBD even when dates exist; a missing end time only drops the
        // " - end" part.
        timeView.setText(workshop.getStartTime() == null ? fragment.getString(R.string.enrollment_time_tbd)
                : dates + " " + time(workshop.getStartTime())
                + (workshop.getEndTime() != null ? " - " + time(workshop.getEndTime()) : ""));
        boolean showStaff = settings == null || settings.isInstructorNameAvailable() == null
                || settings.isInstructorNameAvailable();
        // Clearing staff makes a tap do nothing here; the name is still written to the line even
        // when the setting hides it.
        this.staff = null;
        staffView.setVisibility(showStaff && workshop.getStaff() != null ? View.VISIBLE : View.GONE);
        if (workshop.getStaff() != null) {
            staffView.setText(workshop.getStaff().getName());
        }
        spotsView.setVisibility(View.GONE);
    }

    /**
     * Appointment-style header: the times come from the arguments, not from the item, and the
     * places line is always hidden.
     */
    public void bind(ScheduleItem item, GymSettings settings, Date startTime, Date endTime) {
        nameView.setText(item.getSessionType() != null ? item.getSessionType().getName() : "");
        timeView.setText(timeRange(startTime, endTime));
        boolean showStaff = settings == null || settings.isInstructorNameAvailable() == null
                || settings.isInstructorNameAvailable();
        staffView.setVisibility(showStaff && item.getStaff() != null ? View.VISIBLE : View.GONE);
        // Writes an empty string when there is no teacher, so an earlier name does not stay in the
        // hidden view.
        staffView.setText(item.getStaff() != null ? item.getStaff().getName() : "");
        spotsView.setVisibility(View.GONE);
    }

    /**
     * Only the teacher line is toggled; a disabled view gets no click callbacks, so this blocks
     * opening the teacher's info.
     */
    public void setActionsEnabled(boolean enabled) {
        staffView.setEnabled(enabled);
    }

    private void bindStaff(Staff staff) {
        this.staff = staff;
        staffView.setVisibility(staff != null ? View.VISIBLE : View.GONE);
        if (staff != null) {
            staffView.setText(staff.getFullName());
        }
    }

    /**
     * A null start gives an empty string; the end adds only its time, not its date, to the start's
     * date.
     */
    private String timeRange(Date start, Date end) {
        if (start == null) {
            return "";
        }
        return date(start) + " " + time(start)
                + (end != null ? " - " + time(end) : "");
    }

    /** Dates and times as the lists show them: the short date and the app's time format. */
    private static String date(Date date) {
        // Built per call, so the device's current default locale is used each time.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    private static String time(Date time) {
        return DateTimeFormats.getTimeFormat().format(time);
    }
}
