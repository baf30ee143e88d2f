package com.weldaza.fma.model.views;

import com.weldaza.fma.model.MBOTab;

/**
 * A studio tab in the drawer, titled with the tab's name. A booking tab (classes, appointments or
 * workshops) is a booking sub-item; a tab of no such kind is a top-level link.
 */
public class MenuDrawerItemMBOTab extends MenuDrawerItem {

    private MBOTab scheduleTabInfo;

    public MBOTab getScheduleTabInfo() {
        return scheduleTabInfo;
    }

    public void setScheduleTabInfo(MBOTab scheduleTabInfo) {
        this.scheduleTabInfo = scheduleTabInfo;
    }

    @Override
    public String getTitle() {
        // Falls back to the plain title when no tab is set.
        return scheduleTabInfo != null ? scheduleTabInfo.getName() : super.getTitle();
    }

    @Override
    public MenuDrawerItemType getType() {
        // A tab that is none of appointment, enrollment or reservation is a link; with no tab set
        // the item counts as booking.
        boolean external = scheduleTabInfo != null && !scheduleTabInfo.getIsAppointment()
                && !scheduleTabInfo.getIsEnrollment() && !scheduleTabInfo.getIsReservation();
        // Overrides the stored type entirely, so setType has no effect on these items.
        return external ? MenuDrawerItemType.section : MenuDrawerItemType.primary;
    }
}
