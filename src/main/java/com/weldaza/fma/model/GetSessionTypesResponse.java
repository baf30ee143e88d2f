/*
 * Holds a list of session types from a response with a comparator that orders them by program ID
 * in the ID's natural order. Types without a program ID come after those that have one.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetSessionTypesResponse extends BaseMindBodyResponse {
    private List<SessionType> sessionTypes;

    public List<SessionType> getSessionTypes() {
        return sessionTypes;
    }

    public void setSessionTypes(List<SessionType> sessionTypes) {
        this.sessionTypes = sessionTypes;
    }

    public static Comparator<SessionType> getSessionTypeComparatorByProgramID() {
        return (new Comparator<SessionType>() {

            @Override
            public int compare(SessionType lhs, SessionType rhs) {
                int result = 0;
                // The null cases are checked in a different order from the other comparators, but
                // the outcome is the same: two nulls are equal and a null goes last.
                if ((lhs.getProgramID() == null) && (rhs.getProgramID() == null)) {
                    result = 0;
                } else if (lhs.getProgramID() != null && rhs.getProgramID() == null) {
                    result = -1;
                } else if (lhs.getProgramID() == null && rhs.getProgramID() != null) {
                    result = 1;
                } else {
                    // There is no further tie-break, so session types that share a program ID
                    // compare equal and a stable sort keeps their input order.
                    result = lhs.getProgramID().compareTo(rhs.getProgramID());
                }
                return result;
            }
        });
    }

    @Override
    public String toString() {
        return "GetSessionTypesResponse [sessionTypes=" + sessionTypes + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}
