package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetClientModeTabResponse extends BaseMindBodyResponse {

    private List<MBOTab> mboTabs;

    public List<MBOTab> getMboTabs() {
        return mboTabs;
    }

    public void setMboTabs(List<MBOTab> mboTabs) {
        this.mboTabs = mboTabs;
    }

    /**
     * A Comparator that will compare two tab objects by their SortOrder field
     */
    public static Comparator<MBOTab> getComparatorByTabOrder() {
        // Orders tabs by ascending sort order and returns an explicit 0, 1 or -1 rather than a
        // subtraction.
        return new Comparator<MBOTab>() {

            @Override
            public int compare(MBOTab lhs, MBOTab rhs) {
                return (lhs.getSortOrder() == rhs.getSortOrder()) ? 0 : ((lhs.getSortOrder() > rhs.getSortOrder()) ? 1 : -1);
            }
        };
    }

    /**
     * Evaluates if the client mode tab object that is passed to this method is valid or not. A client mode tab is invalid if
     * any of the following is true.<br/>
     * Tab is of type: appointment, enrollment, or reservation and there is no valid program ids.
     *
     * @param tab the tab to evaluate
     * @return true if tab is valid. false otherwise.
     */
    public static boolean hasValidData(MBOTab tab) {
        // Appointment, enrollment and reservation tabs are valid only when they list at least one
        // program id; tabs of any other type are always valid.
        boolean tabIsRestrictedToProgramIDs = tab.getIsAppointment() || tab.getIsEnrollment() || tab.getIsReservation();
        boolean hasProgramIDs = tab.getProgramIDs() != null && !tab.getProgramIDs().isEmpty();
        return !tabIsRestrictedToProgramIDs || hasProgramIDs;
    }

    @Override
    public String toString() {
        return "GetClientModeTabResponse [mboTabs=" + mboTabs + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}
