/*
 * Shows the gym's perks as one list: redeemable perks first in ascending point order, then
 * earnable perks in descending point order. Perks passed in the fragment arguments are shown on
 * each resume. A pull to refresh replaces them with a fresh download built from the gym's
 * Perkville settings in the session. Both paths go through showPerks, which sorts and filters the
 * shared perks list in place before building a new adapter.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVGetPerksResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.network.requests.PerksRequest;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.views.adapters.PerkListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment that shows a list of perks.
 */
public class PerkvillePerksFragment extends RefreshableListFragment {

    /**
     * Argument key for a parcelable ArrayList of perks; PerkvilleRedeemFragment defines the same
     * key string.
     */
    public static final String ARGS_PERKS = "PerkvillePerksFragment.ARGS_PERKS";

    //Persisted values
    private ArrayList<Perk> perks;

    //Perkville specifics
    private PerksRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_perkville_perks, container, false);
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARGS_PERKS)) {
            // Read on every view creation, so when the view is rebuilt, a list downloaded by a
            // refresh and held in perks is replaced by the argument list again.
            perks = args.getParcelableArrayList(ARGS_PERKS);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Load data
        if (perks != null) {
            showPerks(perks);
        }
    }

    @Override
    public void onRefresh() {
        loadPerks();
    }

    /**
     * Mutates its argument: the list is sorted descending, and perks for which
     * PerkFilters.filterValues returns true are removed from it, so the perks field itself loses
     * them. A perk that is both earn and redeem lands only in earn; one that is neither stays in
     * the list but is not shown.
     */
    private void showPerks(List<Perk> perks) {
        List<Perk> earn = new ArrayList<Perk>();
        List<Perk> redeem = new ArrayList<Perk>();
        
        // default sorted list is used to fill other lists
        Collections.sort(perks, PerkSortOrder.POINT_DESC.getComparator());
        for (Iterator<Perk> iterator = perks.iterator(); iterator.hasNext(); ) {
            Perk s = iterator.next();
            if (PerkFilters.filterValues(s)) {
                iterator.remove();
            }
            else if (s.isEarn()) {
                earn.add(s);
            } else if (s.isRedeem()) {
                redeem.add(s);
            }
        }

        // Earn keeps the descending order from the first sort while redeem is flipped, e.g. redeem
        // perks worth 100, 20 and 60 points come out of the first sort as 100, 60, 20 and are
        // shown 20, 60, 100.
        Collections.sort(redeem, PerkSortOrder.POINT_ASC.getComparator());
        PerkListAdapter perkListAdapter = new PerkListAdapter(getActivity(), null);
        perkListAdapter.addItems(redeem);
        perkListAdapter.addItems(earn);
        setAdapter(perkListAdapter);
    }

    private void loadPerks() {
        AppSession appSession = getApplicationInstance().getSession();

        //Get perkville settings
        GymSettings settings = appSession.getGymInfo() != null ?
            appSession.getGymInfo().getSettings() : null;

        // The ID is appended to an empty string so it becomes text whatever its type; without
        // settings it stays empty, username and password are null, and the request is still sent.
        String businessId = "";

        if (settings != null) {
            businessId += settings.getPerkvilleBusinessID();
        }

        String username = settings != null ? settings.getPerkvilleUsername() : null;
        String password = settings != null ? settings.getPerkvillePassword() : null;

        // The loading dialog is skipped while isRefreshing reports true, leaving the refresh
        // indicator as the only progress shown.
        if (!isRefreshing()) {
            //Show progress dialog
            getDialogHelper().showLoadingDialog();
        }

        //Make request
        request = new PerksRequest(businessId, username, password, new Response.Listener<PKVGetPerksResponse>() {
            @Override
            public void onResponse(PKVGetPerksResponse response) {
                if (response != null && response.isSuccess()) {
                    // Copied into a new ArrayList because showPerks sorts and removes in place; an
                    // unsuccessful response keeps the old perks and shows no error.
                    perks = new ArrayList<>(response.getPerks());
                    showPerks(perks);
                }

                //Dismiss progress dialog
                getDialogHelper().dismissProgressDialog();
                setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Dismiss progress dialog
                getDialogHelper().dismissProgressDialog();
                setRefreshing(false);
                getDialogHelper().showErrorDialog(error);
            }
        });

        //Enqueue request
        request.enqueue();
    }
}
