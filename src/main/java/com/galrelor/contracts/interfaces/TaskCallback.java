package com.galrelor.contracts.interfaces;

/**
 * Called when a task completes, with its result.
 */
public interface TaskCallback<T> {

    /**
     * The interface itself sets no rule on whether result may be null.
     */
    void onTaskComplete(T result);
}
