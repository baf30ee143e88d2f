/*
 * Holds one class's data from a response and answers whether a given user has a visit in it.
 * hasVisit accepts any visit whose client id matches. getVisit returns the first matching visit
 * whose late-cancel flag is explicitly false. Both give the negative result when the class data or
 * its visit list is absent.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetClassVisitsResponse extends BaseMindBodyResponse {

    private ClassData classData;

    public ClassData getClassData() {
        return classData;
    }

    public void setClassData(ClassData classData) {
        this.classData = classData;
    }

    public boolean hasVisit(String userId) {
        if (classData != null) {
            List<Visit> visits = classData.getVisits();
            if (visits != null) {
                for (Visit v : visits) {
                    // The first visit whose client id equals userId ends the search; late-cancel
                    // status is not checked here, unlike getVisit.
                    if (v.getClient().getId().equals(userId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public Visit getVisit(String userId) {
        if (classData != null) {
            List<Visit> visits = classData.getVisits();
            if (visits != null) {
                for (Visit v : visits) {
                    Client client = v.getClient();
                    if ((userId != null && client != null) && userId.equals(v.getClient().getId())) {
                        // Boolean.FALSE.equals treats a null late-cancel flag the same as true, so
                        // such a visit is passed over and the search continues.
                        if (Boolean.FALSE.equals(v.getLateCancelled())) {
                            return v;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "GetClassVisitsResponse [classData=" + classData + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + ", isSuccess()=" + isSuccess() + "]";
    }
}
