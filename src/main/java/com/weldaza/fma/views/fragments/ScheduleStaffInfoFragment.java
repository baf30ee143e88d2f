/*
 * Shows the full name of the staff member passed in the arguments, in a single padded text view
 * built in code with no layout file.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelor.domain.Staff;

/**
 * Shows the teacher of a class, handed in under "ScheduleStaffInfo.ARGS_STAFF_DATA".
 */
public class ScheduleStaffInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be set; a missing staff entry shows empty text.
        Staff staff = getArguments().getParcelable("ScheduleStaffInfo.ARGS_STAFF_DATA");
        TextView view = new TextView(getActivity());
        // Converts 16 dp to pixels: at a density of 2.0 this gives 32 px, and the cast truncates
        // any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(staff != null ? staff.getFullName() : "");
        return view;
    }
}
