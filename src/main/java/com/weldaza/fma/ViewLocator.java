package com.weldaza.fma;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Looks up the content view of an activity.
 */
public class ViewLocator {

    /**
     * Returns the activity's root content container; the cast assumes that view is a ViewGroup.
     */
    public ViewGroup getContentView(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }
}
