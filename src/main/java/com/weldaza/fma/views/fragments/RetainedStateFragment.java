package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.Map;

/**
 * A view-less fragment kept across activity recreation. It holds the state the content fragment
 * hands over (its presenters), with the name of the fragment class that saved it.
 */
public class RetainedStateFragment extends Fragment {

    /**
     * A content fragment whose state is kept across recreation of its activity.
     */
    public interface EnrollmentResponseListener {
        /**
         * The map returned here is what restoreState receives once the activity has been
         * recreated.
         */
        Map<String, Object> saveState();

        void restoreState(@NonNull Map<String, Object> state);
    }

    /**
     * Lets a restoring fragment check that the state was saved by the same fragment class.
     */
    private String savedFragmentName;
    private Map<String, Object> savedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields through configuration changes such as rotation. The
        // state is never put in a Bundle, so it does not survive the process being killed.
        setRetainInstance(true);
    }

    public String getSavedFragmentName() {
        return savedFragmentName;
    }

    public void setSavedFragmentName(String savedFragmentName) {
        this.savedFragmentName = savedFragmentName;
    }

    public Map<String, Object> getSavedState() {
        return savedState;
    }

    public void setSavedState(Map<String, Object> savedState) {
        this.savedState = savedState;
    }
}
