/*
 * Shows the account-activation screen, with a large warning icon and a button that resends the
 * activation. A click asks LoginController for the username, then opens either an activation-sent
 * dialog with that email or an error dialog. On each resume, if a signed-in user exists and is
 * still unverified, the controller reloads the current user. The controller is created in onCreate
 * and the dialog helper in onCreateView, so the click path relies on the view having been created.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.util.DialogHelper;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.data.session.SessionManager;

public class ActivateAccountFragment extends BaseFragment {

    private LoginController accountPresenter;
    private DialogHelper dialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is bound to the application's session and to this fragment.
        accountPresenter = new LoginController(Application.getInstance().getSession(), this, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_activate_your_account, container, false);

        View resendActivationButton = view.findViewById(R.id.resend_activation);
        resendActivationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendActivation();
            }
        });

        TextView sendActivation = (TextView) view.findViewById(R.id.send_activation_description);
        // The icon is set as the top compound drawable of the description text, 150dp in size and
        // coloured from menuPrimaryText.
        sendActivation.setCompoundDrawablesWithIntrinsicBounds(null, new IconDrawable(getActivity(),
                FontAwesomeIcons.fa_exclamation_circle)
                .colorRes(R.color.menuPrimaryText).sizeDp(150), null, null);

        dialogHelper = new DialogHelper(getActivity());
        return view;
    }

    private void resendActivation() {
        // The result arrives through the listener, and both outcomes end in a dialog from the
        // helper created in onCreateView.
        accountPresenter.loadUsername(new LoginController.UsernameListener() {
            @Override
            public void onUsernameLoaded(String email) {
                dialogHelper.showActivationSentDialog(email);
            }

            @Override
            public void onUsernameError(Exception e) {
                dialogHelper.showErrorDialog(e);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check on the user comes first, so isVerified is only called when a user is
        // present.
        if (SessionManager.getUser() != null && !SessionManager.getUser().isVerified()) {
            accountPresenter.loadCurrentUser();
        }
    }
}
