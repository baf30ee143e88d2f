package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetBookableItemsResponse extends BaseMindBodyResponse {

    List<ScheduleItem> scheduleItems;

    public List<ScheduleItem> getScheduleItems() {
        return scheduleItems;
    }

    public void setScheduleItems(List<ScheduleItem> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }

    /**
     * A Comparator that will compare two {@link ScheduleItem}s by their
     * {@link ScheduleItem#getStartDateTime()}. If both items have a value of
     * null in terms of their {@link ScheduleItem#getStartDateTime()}, <br/>
     * then they will be compared by {@link Staff#getComparatorByName()}
     */
    public static Comparator<ScheduleItem> getItemComparatorByDateThenStaffName() {
        // Items with equal start times, or with no start time on either side, fall back to
        // ordering by staff name.
        return getItemComparatorByDate(getItemComparatorByStaffName());
    }

    /**
     * A Comparator that will compare two {@link ScheduleItem}s by using
     * {@link ScheduleItem#getStartDateTime()}
     *
     * @param elseOptional a Comparator to use if both arguments evaluate to a result of 0 by this Comparator
     */
    public static Comparator<ScheduleItem> getItemComparatorByDate(final Comparator<ScheduleItem> elseOptional) {
        // Items without a start time sort after those that have one; elseOptional may be null, in
        // which case ties stay at 0.
        return new Comparator<ScheduleItem>() {

            public int compare(ScheduleItem lhs, ScheduleItem rhs) {
                int result = 0;
                // The fallback is used only when both start times are missing or when they are
                // equal, never to break a tie between one null and one non-null time.
                if ((lhs.getStartDateTime() == null) && (rhs.getStartDateTime() == null)) {
                    if (elseOptional != null) {
                        result = elseOptional.compare(lhs, rhs);
                    }
                } else if (lhs.getStartDateTime() == null && rhs.getStartDateTime() != null) {
                    result = 1;
                } else if (lhs.getStartDateTime() != null && rhs.getStartDateTime() == null) {
                    result = -1;
                } else {
                    result = lhs.getStartDateTime().compareTo(rhs.getStartDateTime());
                    if (result == 0 && elseOptional != null) {
                        result = elseOptional.compare(lhs, rhs);
                    }
                }
                return result;
            }
        };
    }

    /**
     * A Comparator that will compare two {@link ScheduleItem}s by using
     * {@link Staff#getComparatorByName()} with their {@link ScheduleItem#getStaff()}
     * objects.
     */
    public static Comparator<ScheduleItem> getItemComparatorByStaffName() {
        // A null item sorts after a non-null one; comparing the two items' staff values is left to
        // the staff name comparator.
        return new Comparator<ScheduleItem>() {

            public int compare(ScheduleItem lhs, ScheduleItem rhs) {
                if (lhs == null && rhs == null) {
                    return 0;
                } else if (lhs == null) {
                    return 1;
                } else if (rhs == null) {
                    return -1;
                } else {
                    return Staff.getComparatorByName().compare(lhs.getStaff(), rhs.getStaff());
                }
            }
        };
    }

    @Override
    public String toString() {
        return "GetPurchasesResponse [ScheduleItems=" + scheduleItems + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}
