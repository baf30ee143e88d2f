package com.galrelor.domain;

import java.util.Calendar;

/**
 * A bookable appointment type (session type) with the times each staff member is free for it.
 */
public class AppointmentType {

    private int id;
    private StaffAvailability[] staffAvailability;

    /**
     * A staff member and the time ranges in which they can be booked.
     */
    public static class StaffAvailability {
        private Staff staff;
        private TimeRange[] times;
    }

    public int getId() {
        return id;
    }

    /**
     * The first listed staff member free at the given time, or null when none is.
     */
    public Staff getFirstAvailableStaffForTime(Calendar time) {
        if (staffAvailability != null) {
            // Staff are tried in list order, then each one's ranges. Null arrays are skipped.
            for (StaffAvailability availability : staffAvailability) {
                if (availability.times != null) {
                    for (TimeRange range : availability.times) {
                        if (range.contains(time)) {
                            return availability.staff;
                        }
                    }
                }
            }
        }
        return null;
    }
}
