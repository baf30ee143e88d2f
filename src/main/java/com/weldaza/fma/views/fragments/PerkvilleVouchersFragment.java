/*
 * Lists the user's Perkville vouchers, soonest to expire first. Every resume starts a fresh
 * download using the gym's Perkville settings and the user's email. Every pause cancels and
 * forgets the pending request, so vouchersRequest holds at most one live request. Replies are
 * shown through a new PerkVoucherAdapter; failures end the progress state and show an error
 * dialog.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVGetVouchersResponse;
import com.weldaza.fma.model.enums.PKVVoucherSortOrder;
import com.weldaza.fma.network.requests.VouchersRequest;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.views.adapters.PerkVoucherAdapter;
import com.galrelor.data.session.SessionManager;

import java.util.Collections;
import java.util.List;

/**
 * Fragment that shows a list of vouchers.
 */
public class PerkvilleVouchersFragment extends RefreshableListFragment {
    /**
     * Held so onPause and the next load can cancel it; null after a pause until the next resume.
     */
    private VouchersRequest vouchersRequest;

    public PerkvilleVouchersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_perkville_vouchers, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Load the vouchers
        loadVouchers();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (vouchersRequest != null) {
            vouchersRequest.cancel();
            // Cleared after cancelling so the next loadVouchers finds no request left to cancel.
            vouchersRequest = null;
        }
    }

    /**
     * Overridden empty, so the voucher list gets no item decoration.
     */
    @Override
    public void addListDecoration(RecyclerView recyclerView) {
        // Do not add list decoration.
    }

    private void loadVouchers() {
        if (!isRefreshing()) {
            //Show progress dialog
            getDialogHelper().showLoadingDialog();
        }

        // The email comes from the client when the session has one, else from the logged-in user's
        // username.
        AppSession appSession = getApplicationInstance().getSession();

        //Get perkville settings
        GymSettings settings = appSession.getGymInfo() != null ?
                appSession.getGymInfo().getSettings() : null;

        //Perkville
        String businessId = "";
        // Same empty-string pattern as the other Perkville screens: without settings, businessId
        // is empty and username and password are null.
        if (settings != null) {
            businessId += settings.getPerkvilleBusinessID();
        }

        String username = settings != null ? settings.getPerkvilleUsername() : null;
        String password = settings != null ? settings.getPerkvillePassword() : null;

        //Email is used on the request
        String email = appSession.getClient() != null ?
            appSession.getClient().getEmail() : SessionManager.getUser().getUsername();

        // Kill any pending requests.
        if (vouchersRequest != null) {
            // If a load starts while an older request is still pending, the older one is cancelled
            // so only the newest reply is delivered.
            vouchersRequest.cancel();
        }

        if (!isRefreshing()) {
            //Show progress dialog
            getDialogHelper().showLoadingDialog();
        }

        //Create the request
        vouchersRequest =
            new VouchersRequest(businessId, email, username, password,
                new Response.Listener<PKVGetVouchersResponse>() {
                    @Override
                    public void onResponse(PKVGetVouchersResponse response) {
                        if (response != null && response.isSuccess()) {
                            List result = response.getExpanded();

                            // An empty list leaves the current adapter as it is, so vouchers from
                            // an earlier load stay visible.
                            if (result.size() > 0) {
                                //Sort the result by expiration date
                                Collections.sort(result,
                                        PKVVoucherSortOrder.EXP_DATE_ASC.getComparator());
                                // Sorted in place by expiry date, e.g. vouchers expiring in 30, 5
                                // and 12 days are shown 5, 12, 30.
                                setAdapter(
                                        new PerkVoucherAdapter(getActivity(), result));
                            }
                        }

                        //Dismiss progress dialog
                        getDialogHelper().dismissProgressDialog();
                        // Reached for every non-error reply, successful or not, so the progress
                        // state ends; an unsuccessful response shows no error.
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
        vouchersRequest.enqueue();
    }
}
