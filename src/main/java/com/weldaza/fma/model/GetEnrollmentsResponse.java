/*
 * Holds a list of enrollment schedules from a response and provides a comparator that sorts them
 * by start date, then by start time. Items without a date sort after dated ones. On the same date,
 * items without a time sort after those that have one.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GetEnrollmentsResponse extends BaseMindBodyResponse {

    private List<ClassSchedule> enrollments;

    public List<ClassSchedule> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(List<ClassSchedule> enrollments) {
        this.enrollments = enrollments;
    }

    /**
     * A comparator which will use only the {@link ClassSchedule#getStartDate()} and {@link ClassSchedule#getStartTime()} to
     * compare two {@link ClassSchedule} items together.
     */
    public static Comparator<ClassSchedule> getClassScheduleByDate() {
        return new Comparator<ClassSchedule>() {

            public int compare(ClassSchedule lhs, ClassSchedule rhs) {
                // The initial 1 is the result kept when neither branch of the same-date block
                // assigns one.
                int result = 1;
                Date lhsDate = lhs.getStartDate();
                Date rhsDate = rhs.getStartDate();
                Date lhsTime = lhs.getStartTime();
                Date rhsTime = rhs.getStartTime();

                if ((lhsDate == null) && (rhsDate == null)) {
                    result = 0;
                } else if (lhsDate == null && rhsDate != null) {
                    result = 1;
                } else if (lhsDate != null && rhsDate == null) {
                    result = -1;
                } else if (lhsDate.compareTo(rhsDate) == 0) {
                    // Same date with a null lhs time gives 1, or 0 if rhs also has no
                    // time. A null rhs time with a non-null lhs time gives -1.
                    if (lhsTime != null) {
                        if (rhsTime == null) {
                            result = -1;
                        } else {
                            // Times are compared only when the dates are equal; for example, 09:00
                            // against 18:00 on the same day gives a negative result, so 09:00
                            // comes first.
                            result = lhsTime.compareTo(rhsTime);
                        }
                    } else if (rhsTime == null) {
                        result = 0;
                    }
                } else {
                    // Different dates decide the order on their own, and the times are ignored.
                    result = lhsDate.compareTo(rhsDate);
                }
                return result;
            }
        };
    }

    @Override
    public String toString() {
        return "AddClientsToEnrollmentsResponse [enrollments=" + enrollments + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + ", isSuccess()=" + isSuccess() + "]";
    }
}
