package com.weldaza.fma.views.fragments;

import android.os.Bundle;

import com.weldaza.boxercise.R;

/**
 * "My waitlists": the member's classes screen opened on its waitlist list.
 */
public class MyWaitlistFragment extends MyClassesFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the classes screen open on its waitlist entry instead of its default.
        selectedMenuId = R.id.menu_waitlists;
    }
}
