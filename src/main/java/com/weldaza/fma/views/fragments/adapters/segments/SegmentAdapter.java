package com.weldaza.fma.views.fragments.adapters.segments;

/**
 * An adapter of a segment fragment: it loads the items of its date segments.
 */
public interface SegmentAdapter {

    /**
     * Hears the loading of the segments and the item tapped in them.
     */
    interface Listener {
        void onSegmentsLoaded();

        void onSegmentsError(Exception error);

        void onSegmentSelected(Object object);
    }

    /**
     * The listener passed here hears only this load. Taps go to the one given to
     * setSegmentListener.
     */
    void loadSegments(Listener listener);

    void setSegmentListener(Listener listener);
}
