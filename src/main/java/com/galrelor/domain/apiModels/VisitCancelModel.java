package com.galrelor.domain.apiModels;

/**
 * The cancel status of a visit: isCancellable is the ordinal of a VisitCancelStatus.
 */
public class VisitCancelModel {

    /**
     * Read as VisitCancelStatus.values()[isCancellable]. For example, 2 means CANCELLABLE_LATE.
     */
    public int isCancellable;
}
