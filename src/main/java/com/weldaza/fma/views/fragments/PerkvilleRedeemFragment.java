/*
 * Lets the user pick one redeemable perk and spend points on it through Perkville. Perks and the
 * Perkville entity come from the fragment arguments; on each resume only redeem perks are listed,
 * cheapest first. The redeem button turns on after an item is clicked. Pressing it opens a confirm
 * dialog, whose positive button sends the redeem request for the dialog's perk. A success message
 * then leads back to the welcome screen, failures show an error dialog, and a request still
 * pending at destroy is cancelled.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.model.PKVRedeemPointsResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.network.requests.RedeemPointsRequest;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.BaseSectionAdapter;
import com.weldaza.fma.views.adapters.PerkListAdapter;
import com.weldaza.fma.views.dialog.RedeemConfirmDialog;
import com.galrelor.data.session.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PerkvilleRedeemFragment extends RefreshableListFragment implements BaseSectionAdapter.SectionListener,
        DialogInterface.OnClickListener {

    public static final String ARGS_PERKS = "PerkvillePerksFragment.ARGS_PERKS";
    /**
     * Parcelable PKVEntity handed to the confirm dialog; both this key and the perks key must be
     * present, or neither field is set and no list is shown.
     */
    public static final String ARGS_PKV_ENTITY = "PerkvillePerksFragment.ARGS_PKV_ENTITY";

    //Persisted values
    private ArrayList<Perk> perks;
    private PKVEntity pkvEntity;

    //Perkville specifics
    private Button redeemButton;
    private RedeemPointsRequest redeemRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_perkville_redeem, container, false);

        redeemButton = (Button) rootView.findViewById(R.id.pkv_redeem_points);

        Bundle args = getArguments();
        if (args != null && args.containsKey(ARGS_PERKS) && args.containsKey(ARGS_PKV_ENTITY)) {
            perks = args.getParcelableArrayList(ARGS_PERKS);
            pkvEntity = args.getParcelable(ARGS_PKV_ENTITY);
        }

        int btnColor = ContextCompat.getColor(getContext(), R.color.successAction);
        ButtonStyler.styleButton(redeemButton, btnColor);
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Perk perk = ((PerkListAdapter)getAdapter()).getSelectedPerk();
                if (perk != null) {
                    confirmRedeem(perk);
                }
            }
        });

        // Disabled until onItemClicked reports a selection; the null check in the click handler
        // still covers a click when the adapter has no selected perk.
        redeemButton.setEnabled(false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (perks != null) {
            showRedeemablePerks(perks);
        }
    }

    /**
     * Builds a separate list, so unlike the perks screen the passed list is neither sorted nor
     * changed, and no PerkFilters check is applied.
     */
    private void showRedeemablePerks(List<Perk> perks) {
        List<Perk> redeem = new ArrayList<>();
        //Extract only the "redeem" perks
        for (Perk perk : perks) {
            if (perk.isRedeem()) {
                redeem.add(perk);
            }
        }
        // Ascending by points, e.g. perks costing 300, 50 and 120 are shown 50, 120, 300.
        Collections.sort(redeem, PerkSortOrder.POINT_ASC.getComparator());
        PerkListAdapter perkListAdapter = new PerkListAdapter(getActivity(), null);
        perkListAdapter.addItems(redeem);
        // Registering this fragment routes item clicks to onItemClicked, which enables the redeem
        // button.
        perkListAdapter.setSectionListener(this);
        setAdapter(perkListAdapter);
    }

    /**
     * Called from the confirm dialog's positive button; the loading dialog shown first is
     * dismissed by either listener.
     */
    private void redeemPerk(Perk selectedPerk) {
        //Show progress dialog
        getDialogHelper().showLoadingDialog();

        // The session supplies the Perkville settings, the email (the client's email, else the
        // logged-in user's username) and the site and location IDs.
        AppSession appSession = getApplicationInstance().getSession();

        //Get perkville settings
        GymSettings settings = appSession.getGymInfo() != null ?
            appSession.getGymInfo().getSettings() : null;

        //Data
        String email = appSession.getClient() != null ?
            appSession.getClient().getEmail() : SessionManager.getUser().getUsername();
        // The site ID is followed directly by the location ID with no separator, e.g. site 12 and
        // location 3 give 123; Locale.US keeps the formatting fixed across device locales.
        String locationId = String.format(Locale.US, "%1$s%2$s", appSession.getContact().getSiteid(),
            appSession.getContact().getLocationid());
        String perkId = String.valueOf(selectedPerk.getId());

        //Perkville
        String businessId = "";
        // Same pattern as the other Perkville screens: the ID is appended to an empty string, and
        // without settings it stays empty while username and password are null.
        if (settings != null) {
            businessId += settings.getPerkvilleBusinessID();
        }

        String username = settings != null ? settings.getPerkvilleUsername() : null;
        String password = settings != null ? settings.getPerkvillePassword() : null;

        //Make request
        redeemRequest = new RedeemPointsRequest(email, perkId, locationId, businessId, username,
            password, new Response.Listener<PKVRedeemPointsResponse>() {
                @Override
                public void onResponse(PKVRedeemPointsResponse response) {
                    getDialogHelper().dismissProgressDialog();

                    // A null response is reported as a server data error; a non-null one branches
                    // on isSuccess.
                    if (response != null) {
                        if (response.isSuccess()) {
                            //Show dialog, return to menu
                            String message = getString(R.string.pkv_voucher_created);
                            getDialogHelper().showDialog(message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainNavigationActivity mainActivity =
                                        (MainNavigationActivity) getActivity();
                                    // Pops the back stack with a refresh, then swaps the content
                                    // for the welcome fragment; the cast expects the host to be
                                    // MainNavigationActivity.
                                    mainActivity.popBackStackAndRefresh();
                                    mainActivity.replaceContentFragment(NavigationHelper.welcomeFragment());
                                }
                            });
                        } else {
                            // Show the errors
                            PKVErrorCode errorCode = (PKVErrorCode) response.getErrors().get(0);
                            // Only the first error is shown; a not-enough-points code has its
                            // server message replaced by the app's own string.
                            String errorMessage = errorCode.getMessage();

                            if (errorCode.getCodeType() == PKVErrorCode.PKVErrorCodes.PKVNotEnoughPointsError) {
                                errorMessage = getString(R.string.pkv_voucher_message_not_enough);
                            }
                            getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title),
                                new Throwable(errorMessage));
                        }
                    } else {
                        //Show error
                        getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title),
                            new Throwable(getString(R.string.server_data_error)));
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getDialogHelper().dismissProgressDialog();
                // Volley failures go straight to the error dialog; the request is not retried
                // here.
                getDialogHelper().showErrorDialog(error);
            }
        });
        redeemRequest.enqueue();
    }

    @Override
    public void onItemClicked(Object item) {
        // Any item click enables the button; nothing here disables it again until the view is
        // recreated.
        redeemButton.setEnabled(true);
    }

    @Override
    public boolean onSectionClicked(String id) {
        return false;
    }

    private void confirmRedeem(final Perk perk) {
        // The dialog gets the title resource, the entity, the chosen perk and this fragment as its
        // button listener, so its buttons land in onClick below.
        RedeemConfirmDialog dialog =
                RedeemConfirmDialog.newInstance(R.string.pkv_redeem_points, pkvEntity, perk, this);
        // The recreated dialog finds this fragment again as its listener.
        dialog.setTargetFragment(this, 0);
        getDialogHelper().showFragmentDialog(getActivity(), dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button redeems the dialog's perk; any other button just closes the
        // dialog.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The perk is read back from the dialog fragment currently shown, since this
                // fragment keeps no field for it, so it is the one the user confirmed.
                redeemPerk(((RedeemConfirmDialog) DialogHelper.findDialogFragment(getActivity())).getPerk());
                break;
            default:
                break;
        }
    }

    /**
     * A send still pending when the screen goes is cancelled, so its reply does not reach a
     * detached fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (redeemRequest != null) {
            redeemRequest.cancel();
        }
    }
}
