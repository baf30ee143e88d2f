package com.weldaza.fma.views;

import android.os.Bundle;

import com.weldaza.fma.views.fragments.LocationPickerFragment;

/**
 * First-run screen: hosts the studio choice, which moves on to the main screen once the chosen
 * studio has loaded.
 */
public class InitLocationActivity extends FMAActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the picker itself.
        if (savedInstanceState == null) {
            // Added by the content container's own id, since this activity inflates no layout.
            getSupportFragmentManager().beginTransaction()
                    .add(contentContainer.getId(), new LocationPickerFragment())
                    .commit();
        }
    }
}
