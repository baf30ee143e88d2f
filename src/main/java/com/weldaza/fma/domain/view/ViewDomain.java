package com.weldaza.fma.domain.view;

/**
 * Base of the domain objects that load and save data for a screen. The owning presenter forwards
 * its start, and cancels the outstanding requests when the screen goes away.
 */
public abstract class ViewDomain {

    /**
     * Called when the owning presenter starts. Does nothing by default.
     */
    public void start() {}

    /**
     * Cancels every request this domain still has in flight.
     */
    public abstract void cancelRequests();
}
