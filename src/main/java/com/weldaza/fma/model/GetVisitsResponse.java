/*
 * Holds a list of visits from a response and offers a comparator that orders visits by start time,
 * earliest first. Visits without a start time are placed last.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetVisitsResponse extends BaseMindBodyResponse {
    private List<Visit> visits;

    public List<Visit> getVisits() {
        return visits;
    }

    public void setVisits(List<Visit> visits) {
        this.visits = visits;
    }

    public static Comparator<Visit> getVisitComparatorByDate() {
        return new Comparator<Visit>() {

            public int compare(Visit lhs, Visit rhs) {
                int result = 0;
                // Two visits without start times compare equal, so a stable sort leaves them in
                // their original order after all the dated visits.
                if ((lhs.getStartDateTime() == null) && (rhs.getStartDateTime() == null)) {
                    result = 0;
                } else if (lhs.getStartDateTime() == null && rhs.getStartDateTime() != null) {
                    result = 1;
                } else if (lhs.getStartDateTime() != null && rhs.getStartDateTime() == null) {
                    result = -1;
                } else {
                    // There is no tie-break, so visits that start at the same moment compare
                    // equal.
                    result = lhs.getStartDateTime().compareTo(rhs.getStartDateTime());
                }
                return result;
            }
        };
    }

    @Override
    public String toString() {
        return "GetVisitsResponse [visits=" + visits + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}
