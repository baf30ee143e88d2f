/*
 * Signs the current user up as a Perkville client for the gym. Perkville settings are read from
 * the session once in onCreate and kept in fields for every later send. The view shows the user's
 * email with an envelope icon and a send button. Pressing send posts an add-client request with
 * the user's email, names and location, and the reply becomes either a success dialog that goes
 * back or an error dialog; a request still pending at destroy is cancelled.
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVAddClientResponse;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.network.requests.AddClientRequest;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.weldaza.fma.session.AppSession;

public class PerkvilleSubscribeFragment extends BaseAccountFragment {

    /**
     * Display only: it is refilled from getUserEmail on each resume, and subscribe sends
     * getUserEmail rather than this field's text.
     */
    private TextView emailField;

    //Perkville specifics
    private Button sendButton;
    private AddClientRequest subscribeRequest;
    /**
     * Captured once in onCreate, so settings that change later in the session are not seen until
     * the fragment is created again.
     */
    private String businessId;
    private String username;
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSession appSession = getApplicationInstance().getSession();

        //Get perkville settings
        GymSettings settings = appSession.getGymInfo() != null ?
                appSession.getGymInfo().getSettings() : null;

        //Perkville
        businessId = "";
        // The ID is appended to an empty string so it becomes text whatever its type; without
        // settings it stays empty and username and password stay null.
        if (settings != null) {
            businessId += settings.getPerkvilleBusinessID();
        }

        username = settings != null ? settings.getPerkvilleUsername() : null;
        password = settings != null ? settings.getPerkvillePassword() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_perkville_subscribe, container, false);

        emailField = (TextView) rootView.findViewById(R.id.email);

        int btnColor = ContextCompat.getColor(getContext(), R.color.successAction);

        // One shared listener routes clicks through handleClick, which dispatches on the view ID.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick((Button)v);
            }
        };

        sendButton = (Button) rootView.findViewById(R.id.send_email);
        ButtonStyler.styleButton(sendButton, btnColor);
        sendButton.setOnClickListener(clickListener);

        //Set icon drawable
        IconDrawable drawable = new IconDrawable(getActivity(), FontAwesomeIcons.fa_envelope_o)
            .color(0xFF333333)
            .sizeDp(16);
        // The envelope icon is drawn at 16dp on the left of the email field; the other three sides
        // stay empty.
        emailField.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Overwrites anything typed in the field each time the fragment resumes.
        emailField.setText(getUserEmail());
    }

    /**
     * No loading dialog is shown here; the listeners only report the outcome. The location ID is
     * the contact's location ID alone, without the site ID that the redeem screen prepends.
     */
    private void subscribe() {
        String locationId = getApplicationInstance().getSession().getContact().getLocationid();

        //Make request
        subscribeRequest = new AddClientRequest(getUserEmail(), getUserFirstName(),
            getUserLastName(), locationId, businessId, username, password,
            new Response.Listener<PKVAddClientResponse>() {
                @Override
                public void onResponse(PKVAddClientResponse response) {
                    // A failure carrying at least one error shows the first error's server
                    // message; any other unsuccessful response, and a null one, shows the generic
                    // failed string.
                    if (response != null) {
                        if (response.isSuccess()) {
                            //Show success dialog
                            String message = getString(R.string.pkv_subscription_success);
                            getDialogHelper().showDialog(message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //This will pop the stack and go back to the menu
                                    ((MainNavigationActivity)getActivity()).popBackStackAndRefresh();
                                }
                            });
                        } else if (response.isFailure() && response.getErrors() != null &&
                            response.getErrors().size() > 0) {
                            PKVErrorCode errorCode = (PKVErrorCode) response.getErrors().get(0);
                            getDialogHelper().showErrorDialog(new Throwable(errorCode.getMessage()));
                        } else {
                            getDialogHelper().showErrorDialog(new Throwable(
                                    getString(R.string.pkv_subscription_failed)));
                        }
                    } else {
                        getDialogHelper().showErrorDialog(new Throwable(
                                getString(R.string.pkv_subscription_failed)));
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getDialogHelper().showErrorDialog(error);
            }
        });
        subscribeRequest.enqueue();
    }

    private void handleClick(Button sender) {
        // Only send_email is handled; a click on any other ID does nothing.
        switch(sender.getId()) {
            case R.id.send_email:
                subscribe();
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
        if (subscribeRequest != null) {
            subscribeRequest.cancel();
        }
    }
}
