package com.weldaza.fma.client.request.filter;

import com.weldaza.fma.model.Visit;

import java.util.Date;

/**
 * Decides which of a client's visits the visit lists leave out. Upcoming lists hold the visits
 * that have not ended yet, history lists the ones that have; a late-cancelled visit is in no
 * list.
 */
public class VisitFilter {

    /**
     * A visit of a class: it carries a class ID.
     */
    public static boolean isClass(Visit visit) {
        // Only a positive ID counts. A null, zero or negative class ID means the visit is not a
        // class.
        return visit.getClassID() != null && visit.getClassID() > 0;
    }

    /**
     * A visit of an appointment: it carries an appointment ID.
     */
    public static boolean isAppointment(Visit visit) {
        // Same rule as for classes. A null, zero or negative appointment ID means the visit is not
        // an appointment.
        return visit.getAppointmentID() != null && visit.getAppointmentID() > 0;
    }

    /**
     * Hidden from upcoming once it has ended.
     */
    public static boolean isHiddenFromUpcoming(Visit visit) {
        return hasEnded(visit);
    }

    /**
     * Hidden from history until it has ended.
     */
    public static boolean isHiddenFromHistory(Visit visit) {
        // This is the exact complement of isHiddenFromUpcoming, so every visit that is not
        // late-cancelled is in exactly one of the two lists.
        return !hasEnded(visit);
    }

    /**
     * Late-cancelled visits are kept by the studio (they may be charged) but listed nowhere.
     */
    public static boolean isHiddenFromLists(Visit visit) {
        return Boolean.TRUE.equals(visit.getLateCancelled());
    }

    /**
     * Left out of the check-in reminders: anything but an upcoming, listed class.
     */
    public static boolean isExcluded(Visit visit) {
        // Anything that is not a class is excluded first, whether it is an appointment or a visit
        // with no IDs. The ended and late-cancel checks then apply only to classes.
        return !isClass(visit) || isHiddenFromUpcoming(visit) || isHiddenFromLists(visit);
    }

    /**
     * Ended when its end (or, without one, its start) lies before now; a visit with neither time
     * has not ended.
     */
    private static boolean hasEnded(Visit visit) {
        // The time is compared with the device clock at each call, so a visit moves from upcoming
        // to history once it ends, without a refetch.
        Date end = visit.getEndDateTime() != null ? visit.getEndDateTime() : visit.getStartDateTime();
        return end != null && end.before(new Date());
    }
}
