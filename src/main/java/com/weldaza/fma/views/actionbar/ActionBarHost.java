package com.weldaza.fma.views.actionbar;

import android.view.View;

/**
 * An activity whose action bar has a slot where the shown fragment can put its own view.
 */
public interface ActionBarHost {

    /**
     * Returns the view now in the slot, as put there by the two methods below.
     */
    View getActionBarCustomView();

    /**
     * Replaces the slot's content with the given view; null empties it.
     */
    void setActionBarCustomView(View customView);

    /**
     * Inflates the layout into the slot; 0 empties it.
     */
    void inflateActionBarCustomView(int resId);
}
