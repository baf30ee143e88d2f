/*
 * Checks VisitFilter's rules on visits built relative to the current clock: which list a visit
 * belongs in by its end time, class or appointment by which id is set, and how a late cancel drops
 * a visit from the lists.
 */
package com.weldaza.fma.client.request.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.model.Visit;

import org.junit.Test;

import java.util.Date;

/**
 * The visit lists' rules: upcoming holds what has not ended, history what has; classes and
 * appointments go to their own lists; a late-cancelled visit is in none; check-in reminders are
 * for upcoming classes only.
 */
public class VisitFilterTest {

    /**
     * One hour in milliseconds, 3,600,000; the offsets below are fractions or multiples of it.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void upcomingUntilTheEndHistoryAfter() {
        // Started half an hour ago and ends in half an hour, so it has not ended yet.
        Visit running = visit(3001, null, -HOUR / 2, HOUR / 2);
        assertFalse(VisitFilter.isHiddenFromUpcoming(running));
        assertTrue(VisitFilter.isHiddenFromHistory(running));

        Visit ended = visit(3001, null, -2 * HOUR, -HOUR);
        assertTrue(VisitFilter.isHiddenFromUpcoming(ended));
        assertFalse(VisitFilter.isHiddenFromHistory(ended));
    }

    @Test
    public void classesAppointmentsAndLateCancels() {
        Visit klass = visit(3001, null, HOUR, 2 * HOUR);
        // Only the appointment id is set, which the filter reads as an appointment, and isExcluded
        // is true for it.
        Visit appointment = visit(null, 9101L, HOUR, 2 * HOUR);
        assertTrue(VisitFilter.isClass(klass) && !VisitFilter.isAppointment(klass));
        assertTrue(VisitFilter.isAppointment(appointment) && !VisitFilter.isClass(appointment));
        assertFalse(VisitFilter.isExcluded(klass));
        assertTrue(VisitFilter.isExcluded(appointment));

        klass.setLateCancelled(true);
        // Once late-cancelled, the class is hidden from the lists and excluded as well.
        assertTrue(VisitFilter.isHiddenFromLists(klass));
        assertTrue(VisitFilter.isExcluded(klass));
    }

    private static Visit visit(Integer classId, Long appointmentId, long startOffset, long endOffset) {
        Visit visit = new Visit();
        visit.setClassID(classId);
        visit.setAppointmentID(appointmentId);
        // Both dates come from one clock reading, so start and end stay exactly the given offsets
        // apart.
        long now = System.currentTimeMillis();
        visit.setStartDateTime(new Date(now + startOffset));
        visit.setEndDateTime(new Date(now + endOffset));
        return visit;
    }
}
