/*
 * Shows a form for inviting a friend by email to the rewards programme, and sends the invite.
 * onCreate reads the business id and login from the gym settings, and takes the first
 * refer-a-friend perk from the perk list passed in the arguments. onCreateView uses that perk's
 * points, or a default wording, for the earn text. It also keeps the send button disabled until
 * the email field has text. A send builds a RecommendRequest and shows a loading dialog that both
 * listeners dismiss, and onDestroy cancels any request still pending.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.network.requests.RecommendRequest;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVErrorCode;
import com.weldaza.fma.model.PKVGenericResponse;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.filters.PerkFilters;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A view for inviting friends to join in the Perkville experience, sending them a recommendation.
 */
public class PerkvilleInviteFragment extends BaseAccountFragment {

    private EditText emailField;
    private Button sendButton;
    private TextView pointsText;
    /**
     * Holds the latest send so onDestroy can cancel it; each send replaces it.
     */
    private RecommendRequest inviteRequest;

    private Perk referPerk;

    /**
     * The business id and login are read once in onCreate and passed with every invite request.
     */
    private String businessId;
    private String username;
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSession session = getApplicationInstance().getSession();

        GymSettings settings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
        // Null gym info or settings leave the id empty and the login null; otherwise the numeric
        // id becomes text, so 42 becomes "42".
        businessId = settings != null ? "" + settings.getPerkvilleBusinessID() : "";
        username = settings != null ? settings.getPerkvilleUsername() : null;
        password = settings != null ? settings.getPerkvillePassword() : null;

        Bundle args = getArguments();
        // Cleared first, so that without a matching perk the earn text falls back to the default
        // wording.
        referPerk = null;
        // A null list, as when the perks could not be read, leaves referPerk null.
        if (args != null && args.getSerializable("PerkvilleInviteFragment.ARGS_PERKS") != null) {
            ArrayList<Perk> perks = (ArrayList<Perk>)args.getSerializable("PerkvilleInviteFragment.ARGS_PERKS");
            for (Perk perk : perks) {
                // Only the first perk that passes the refer-a-friend title filter is used, even
                // when several match.
                if (PerkFilters.filterByTitleReferAFriend(perk)) {
                    referPerk = perk; // We'll just take the first one
                    break;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perkville_invite, container, false);
        emailField = view.findViewById(R.id.invite_email);
        pointsText = view.findViewById(R.id.pkv_points_to_earn);

        // Load the button
        int color = ContextCompat.getColor(getContext(), R.color.successAction);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick((Button) view);
            }
        };

        sendButton = view.findViewById(R.id.send_email);
        ButtonStyler.styleButton(sendButton, color);
        sendButton.setOnClickListener(listener);
        // Starts disabled because the field is empty when the view is built; the text watcher
        // below turns it on.
        sendButton.setEnabled(false);

        // Icon drawables
        IconDrawable envelope = new IconDrawable(getActivity(), FontAwesomeIcons.fa_envelope_o)
                .color(emailField.getTextColors().getDefaultColor())
                .sizeDp(16);
        emailField.setCompoundDrawablesWithIntrinsicBounds(envelope, null, null, null);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button is enabled whenever the field holds any text.
                sendButton.setEnabled(charSequence.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The selected gym's name goes into both texts; with a refer perk its point value comes
        // first, so a perk worth 50 points formats the earn string with 50 and the gym name.
        String gymName = getApplicationInstance().getSelectedGym().getName();
        if (referPerk != null) {
            pointsText.setText(getString(
                    R.string.pkv_invite_you_earn, referPerk.getPoints(), gymName));
        } else {
            pointsText.setText(getString(R.string.pkv_invite_you_earn_default, gymName));
        }


        return view;
    }

    private void sendInvite() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard opened by the email field before the request starts.
        imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);

        AppSession session = getApplicationInstance().getSession();
        // The sender is the client's email, or the session user's username when no client is set,
        // as BaseAccountFragment decides.
        String senderEmail = getUserEmail();
        String receiverEmail = emailField.getText().toString();
        // The site id and location id are joined with no separator, so site "12" and location "3"
        // give "123".
        String siteId = String.format(Locale.US, "%1$s%2$s", session.getContact().getSiteid(), session.getContact().getLocationid());

        // The loading dialog is dismissed at the start of both listeners, before any result or
        // error dialog appears.
        getDialogHelper().showLoadingDialog();
        inviteRequest = new RecommendRequest(
                senderEmail, receiverEmail, siteId, businessId, username, password,
                new Response.Listener<PKVGenericResponse>() {
                    @Override
                    public void onResponse(PKVGenericResponse response) {
                        getDialogHelper().dismissProgressDialog();
                        // A null reply gets the server data error. A success gets a dialog whose
                        // button returns to the previous screen and refreshes it. A failure that
                        // carries errors shows only the first error's message. Any other reply
                        // gets the generic failure text.
                        if (response != null) {
                            if (response.isSuccess()) {
                                getDialogHelper().showDialog(getString(R.string.pkv_invite_success), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ((MainNavigationActivity)getActivity()).popBackStackAndRefresh();
                                    }
                                });
                            } else if (response.isFailure() && response.getErrors() != null && response.getErrors().size() > 0) {
                                PKVErrorCode error = response.getErrors().get(0);
                                getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(error.getMessage()));
                            } else {
                                getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(getString(R.string.pkv_invite_failed)));
                            }
                        } else {
                            getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), new Throwable(getString(R.string.server_data_error)));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures arrive here instead of onResponse, and the
                        // dialog helper builds the message from the Volley error.
                        getDialogHelper().dismissProgressDialog();
                        getDialogHelper().showErrorDialog(error);
                    }
                });
        inviteRequest.enqueue();
    }

    private void handleClick(Button button) {
        // Only the send button is wired to this handler; any other id does nothing.
        switch(button.getId()) {
            case R.id.send_email:
                sendInvite();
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
        if (inviteRequest != null) {
            inviteRequest.cancel();
        }
    }
}
