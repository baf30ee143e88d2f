package com.weldaza.fma.views.adapters;

/**
 * A list adapter that can show a "loading more" row at its end while the next page loads.
 */
public interface LoadMoreAdapter {

    /**
     * True shows the loading row at the end of the list; false takes it away.
     */
    void setLoadingMore(boolean visible);
}
