package com.galrelor.domain;

/**
 * Whether a booked visit can be cancelled; the declaration order is the number the server sends
 * as VisitCancelModel.isCancellable.
 */
public enum VisitCancelStatus {
    /**
     * Don't reorder these constants or insert new ones above existing ones, because each ordinal
     * must match the number the server sends.
     */
    NON_CANCELLABLE,
    CANCELLABLE,
    CANCELLABLE_LATE
}
