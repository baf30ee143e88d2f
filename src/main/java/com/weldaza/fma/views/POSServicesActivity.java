package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.weldaza.boxercise.R;
import com.weldaza.fma.views.fragments.BuyServicesFragment;
import com.weldaza.fma.views.fragments.PosCategoriesFragment;
import com.weldaza.fma.views.fragments.PosServicesFragment;

/**
 * Hosts the buy-services flow. Extras of the older services screen (marked with its version)
 * open BuyServicesFragment; a category, class, appointment or enrollment opens its services;
 * otherwise the categories are shown. The extras become the fragment's arguments. Its Toolbar is
 * the support action bar, with up navigation beside which BuyServicesFragment's checkout action
 * mode opens.
 */
public class POSServicesActivity extends FMAActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_services);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Missing extras count as empty, which falls through to the categories.
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            Fragment fragment;
            // Checked first, so the older screen wins even when a category, class, appointment or
            // enrollment key is also present.
            if (extras.containsKey("POSServicesActivity.EXTRA_SERVICE_ACTIVITY_VERSION")) {
                fragment = new BuyServicesFragment();
            } else if (extras.containsKey("POSServicesFragment.ARG_CATEGORY")
                    || extras.containsKey("POSServicesFragment.ARG_CLASS")
                    || extras.containsKey("POSServicesFragment.ARG_APPOINTMENT")
                    || extras.containsKey("POSServicesFragment.ARG_ENROLLMENT")) {
                fragment = new PosServicesFragment();
            } else {
                fragment = new PosCategoriesFragment();
            }
            // The whole extras bundle becomes the arguments, including keys the chosen fragment
            // does not read.
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as back: it pops the previous fragment, or closes the activity when none is
            // left.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
