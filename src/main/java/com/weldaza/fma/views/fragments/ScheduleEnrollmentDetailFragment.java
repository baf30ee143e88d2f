/*
 * Shows one workshop enrollment and signs the user up for it through EnrollmentPresenter, which
 * reports back through the EnrollmentView callbacks implemented here. The enrollment arrives as a
 * fragment argument and is copied into saved instance state. The presenter itself is handed out in
 * saveState and taken back in restoreState. onResume rebinds the view, reattaches the presenter
 * and decides whether to resubmit a sign-up: after an auto sign-up argument, after a purchase
 * result reported by the activity, or after login returns through onActivityResult. A successful
 * booking offers adding the class to the calendar or registering geofences, and a denied calendar
 * or location permission marks the screen to be popped on its next resume.
 */
package com.weldaza.fma.views.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.domain.view.EnrollmentPresenter;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.ClassDescription;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.Location;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CalendarUtil;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.util.ShareHelper;
import com.weldaza.fma.util.UiUtils;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.dialog.SelfDismissDialog;
import com.weldaza.fma.views.fragments.viewholders.ClassDetailViewHolder;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.data.session.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class ScheduleEnrollmentDetailFragment extends BaseFragment implements
        EnrollmentPresenter.EnrollmentView, RetainedStateFragment.EnrollmentResponseListener {

    private Button bookButton;
    private TextView detailText;
    private ClassDetailViewHolder detailViewHelper;

    private AppSession appSession;
    private EnrollmentPresenter enrollmentPresenter;

    /**
     * The enrollment shown and booked. It is read from the arguments in onCreate and replaced by
     * the saved copy when the fragment is recreated.
     */
    private ClassSchedule enrollment;

    /**
     * True when the sign-up was started without a tap, either from the arguments or after a
     * purchase result. It later stops a no-payment-options error from opening the buy services
     * screen again.
     */
    private boolean autoSignUp = false;

    /**
     * One-shot trigger: the next onResume that is not processing clears it and calls
     * enrollInClass.
     */
    private boolean autoSignUpPending = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Each argument is removed once read, so the auto sign-up is not triggered a second time
        // if the fragment is created again from the same arguments bundle.
        if (args != null && args.containsKey("ScheduleEnrollmentDetail.ARG_ENROLLMENT")) {
            enrollment = args.getParcelable("ScheduleEnrollmentDetail.ARG_ENROLLMENT");
            args.remove("ScheduleEnrollmentDetail.ARG_ENROLLMENT");
            autoSignUp = args.getBoolean("ScheduleEnrollmentDetail.ARG_AUTO_SIGN_UP");
            autoSignUpPending = autoSignUp;
            args.remove("ScheduleEnrollmentDetail.ARG_AUTO_SIGN_UP");
        }
        // The arguments no longer hold the enrollment after the first creation, so a recreation
        // must take it from saved state.
        if (savedInstanceState != null) {
            enrollment = savedInstanceState.getParcelable("ScheduleEnrollmentDetail.SAVED_ENROLLMENT");
        }

        appSession = getApplicationInstance().getSession();
        // A presenter already set, for example by restoreState, is kept. A new one is created only
        // when none exists.
        if (enrollmentPresenter == null) {
            enrollmentPresenter = new EnrollmentPresenter(this, appSession, this);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_schedule_enrollment_detail, container, false);
        detailViewHelper = new ClassDetailViewHolder(this, view);
        detailText = (TextView) view.findViewById(R.id.class_detail);
        bookButton = (Button) view.findViewById(R.id.class_button);

        final View detailBackground = view.findViewById(R.id.class_detail_background);
        // The detail background uses the detail text background color with its alpha scaled by
        // 0.80 through ColorUtils.scaleAlpha.
        detailBackground.setBackgroundDrawable(new ColorDrawable(ColorUtils.scaleAlpha(ContextCompat.getColor(getActivity(), R.color.classDetailTextBackground), 0.80f)));

        ((MainNavigationActivity) getActivity()).inflateActionBarCustomView(R.layout.schedule_detail_custom_navigation);
        // The share button lives in the action bar custom view inflated on the line above, so it
        // can only be looked up after that call.
        final IconTextView shareButton = (IconTextView) ((MainNavigationActivity) getActivity()).
                getActionBarCustomView().findViewById(R.id.schedule_share);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                shareSchedule();
            }
        });

        ButtonStyler.styleButton(bookButton, ContextCompat.getColor(getContext(), R.color.successAction));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Bundle args = getArguments();
        // A denied permission leaves this flag in the arguments. The screen then pops itself and
        // skips all binding and enrollment logic; the flag is removed first so it acts only once.
        if (args != null && args.containsKey("CalendarHelper.ARG_SHOULD_POP_FRAGMENT")) {
            boolean shouldPopBackStack = args.getBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            args.remove("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            if (shouldPopBackStack) {
                ((MainNavigationActivity) getActivity()).popBackStackAndRefresh();
            }
        } else {
            appSession = getApplicationInstance().getSession();

            // Restarts the presenter and points it at this view, which pairs with the onStop call
            // in onPause.
            enrollmentPresenter.onStart();
            enrollmentPresenter.setView(this);

            // The dialog is built on each resume. Its dismiss listener starts the sign-up, which
            // is how the 555 path below finally reaches enrollInClass.
            final SelfDismissDialog dialog = UiUtils.checkoutSuccessDialog(
                    getChildFragmentManager(),
                    "ScheduleEnrollmentDetail.CHECKOUT_SUCCESS_TAG",
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            enrollInClass();
                        }
                    });

            // Binding happens before any sign-up is resubmitted, so the enrollment and the button
            // state are in place first.
            bindClassDetails();
            final MainNavigationActivity mainActivity = ((MainNavigationActivity) getActivity());
            mainActivity.showActionBarCustomView();

            // While a sign-up request is still running, only the progress dialog is restored, and
            // no second request is started.
            if (enrollmentPresenter.isProcessing()) {
                getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
            } else {
                //A purchase result re-submits the sign-up; a result of 555 shows the
                // checkout success dialog first.
                final int fragmentResult = mainActivity.getFragmentResult();
                // Resetting the result to 0 keeps a later resume from acting on it again. For 4095
                // enrollInClass runs at once through autoSignUpPending; for 555 the method
                // returns, and the dialog's dismiss listener does the sign-up.
                if (fragmentResult == 4095 || fragmentResult == 555) {
                    mainActivity.setFragmentResult(0);
                    //Set a flag denoting that we need to resubmit the request to sign them up
                    autoSignUp = true;

                    if (fragmentResult == 555) {
                        dialog.show(getChildFragmentManager(), "ScheduleEnrollmentDetail.CHECKOUT_SUCCESS_TAG");
                        return;
                    }
                    autoSignUpPending = true;
                }

                // This also fires for the auto sign-up flag copied from the arguments in onCreate.
                if (autoSignUpPending) {
                    autoSignUpPending = false;
                    enrollInClass();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is dismissed and the presenter stopped. If a request is still
        // processing, the next onResume shows the dialog again.
        getDialogHelper().dismissProgressDialog();
        enrollmentPresenter.onStop();
        ((MainNavigationActivity) getActivity()).hideActionBarCustomView();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The enrollment must be saved here because onCreate removed it from the arguments after
        // the first read.
        outState.putParcelable("ScheduleEnrollmentDetail.SAVED_ENROLLMENT", enrollment);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        final MainNavigationActivity parent = (MainNavigationActivity) getActivity();
        switch (requestCode) {
            // This request code matches the one enrollInClass uses to send a guest to
            // authentication. Success refreshes the drawer and retries the sign-up right away.
            case 47806:
                if (resultCode == Activity.RESULT_OK) {
                    final View view = getView();
                    if (view != null) {
                        Snackbar.make(view,
                                R.string.now_you_are_logged_in,
                                Snackbar.LENGTH_SHORT).show();
                    }
                    parent.refreshMenuDrawer();
                    enrollInClass();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Only the first result is checked, since each request here asks for a single permission.
        // An empty result array counts as denied.
        final boolean isGranted = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            // Calendar permission, requested by addToCalendarWithPermission, which stored the
            // enrollment under the saved permission key before asking.
            case 273:
                if (isGranted) {
                    addToCalendarWithPermission((ClassSchedule)getArguments().getParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT"));
                } else {
                    // On denial the pop flag is set, so the next onResume closes this screen
                    // instead of rebinding it.
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                        setArguments(args);
                    }
                    args.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                }
                Analytics.getInstance().trackEvent("(Permissions)",
                        "Calendar permission accepted", isGranted);
                break;
            // Location permission, requested from the booking success dialog's neutral button.
            case 171:
                if (isGranted) {
                    sendGeofenceBroadcast();
                } else {
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                        setArguments(args);
                    }
                    args.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                }
                Analytics.getInstance().trackEvent("(Permissions)",
                        "Geofence permission accepted", isGranted);
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void shareSchedule() {
        // Shares the enrollment currently bound to this screen.
        Intent shareIntent = ShareHelper.shareSchedule(getActivity(), enrollment);
        startActivity(shareIntent);
        Analytics.getInstance().trackEvent("(Sharing) | WorkshopEnrollment shared");
    }

    private void bindClassDetails() {
        final GymSettings gymSettings = AppSession.getInstance(this.getActivity()).getGymInfo().getSettings();

        detailViewHelper.bind(enrollment, gymSettings);

        final ClassDescription description = enrollment.getClassDescription();

        // A null availability flag counts as unavailable, which disables every enroll action at
        // the end of binding.
        final boolean isAvailable = enrollment.getIsAvailable() != null && enrollment.getIsAvailable();

        final SpannableStringBuilder sb = new SpannableStringBuilder();

        Location location = enrollment.getLocation();
        if (location != null) {
            sb.append(Html.fromHtml(getString(R.string.class_location, location.getName()))).append("\n");
        }

        // Prerequisites are only added when a location line already precedes them. Without a
        // location they are left out even when present.
        if (sb.length() > 0 && description != null && !StringUtils.isEmpty(description.getPrereq())) {
            sb.append("\n");
            sb.append(Html.fromHtml(String.format("<b>%1$s</b>", getString(R.string.prerequisiteNotesTitle))));
            sb.append("\n");
            sb.append(Html.fromHtml(description.getPrereq()));
            sb.append("\n");
        }

        // A blank line separates earlier text from the description section. For example: location,
        // an empty line, then the description heading and body.
        if (sb.length() > 0) {
            sb.append("\n");
        }
        if (description != null && !StringUtils.isEmpty(description.getDescription())) {
            sb.append(Html.fromHtml(String.format("<b>%1$s</b>", getString(R.string.classDescriptionTitle))));
            sb.append("\n");
            sb.append(Html.fromHtml(description.getDescription()));
            // Links in the HTML description become tappable. This is set only when a description
            // is present.
            detailText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        detailText.setText(sb);

        setupBookButton(enrollment);
        // Runs after setupBookButton, which also enables the button from the same availability
        // flag, so both agree.
        setEnrollActionsEnabled(isAvailable);
    }

    private void setEnrollActionsEnabled(final boolean enabled) {
        detailViewHelper.setActionsEnabled(enabled);
        detailText.setEnabled(enabled);
        bookButton.setEnabled(enabled);
    }

    private void setupBookButton(final ClassSchedule enrollment) {
        final GymSettings gymSettings = AppSession.getInstance(getActivity()).getGymInfo().getSettings();

        // Booking takes precedence, then adding to the calendar, and the button is hidden only
        // when neither applies. For example, with sign-up not allowed and the calendar not
        // disabled, the button shows the add to calendar label. A null setting counts as false.
        final boolean allowBooking = gymSettings.isAllowWorkshopsSignUp() != null && gymSettings.isAllowWorkshopsSignUp();
        final boolean isAvailable = enrollment.getIsAvailable() != null && enrollment.getIsAvailable();
        final boolean hideCalendar = gymSettings.getDisableAddToCalendar() != null && gymSettings.getDisableAddToCalendar();

        bookButton.setEnabled(isAvailable);
        bookButton.setVisibility(View.VISIBLE);
        if (allowBooking) {
            bookButton.setText(R.string.enrollment_book_workshop);
            bookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    enrollInClass();
                }
            });
        } else if (!hideCalendar) {
            bookButton.setText(R.string.class_add_to_calendar);
            bookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    addToCalendar(enrollment);
                }
            });
        } else {
            bookButton.setVisibility(View.GONE);
        }
    }

    protected void addToCalendar(final ClassSchedule enrollment) {
        addToCalendarWithPermission(enrollment);
    }

    protected void enrollInClass() {
        // A guest must log in first. The result comes back to onActivityResult with request code
        // 47806, which calls this method again.
        if (appSession.isGuestMode()) {
            NavigationHelper.startAuthenticationForResult(this,
                    47806);
        } else {
            // The progress dialog stays up until one of the presenter callbacks below dismisses
            // it.
            getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
            enrollmentPresenter.enroll(enrollment);
        }
    }

    /**
     * Reached through onLoginRequired. It offers to resend the account activation; on confirm it
     * loads the username and shows either the activation sent dialog or the error.
     */
    private void confirmCancelEnrollment() {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showResendActivationDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getDialogHelper().showLoadingDialog();
                    enrollmentPresenter.loadUsername(new LoginController.UsernameListener() {
                        @Override
                        public void onUsernameLoaded(final String username) {
                            getDialogHelper().dismissProgressDialog();
                            getDialogHelper().showActivationSentDialog(username);
                        }

                        @Override
                        public void onUsernameError(final Exception exception) {
                            getDialogHelper().dismissProgressDialog();
                            getDialogHelper().showErrorDialog(exception);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onError(final Exception exception) {
        // Volley errors get the generic network dialog; any other exception is shown with its own
        // error dialog.
        if (exception instanceof VolleyError) {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showNetworkErrorDialog();
        } else {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showErrorDialog(exception);
        }
    }

    @Override
    public void onMissingProfileFields() {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showMissingProfileFieldsDialog();
    }

    @Override
    public void onMissingBillingInfo() {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showMissingBillingInfoDialog();
    }

    @Override
    public void onEnrollmentResult(final ClassSchedule c,
                                   final AddClientsToEnrollmentsResponse result) {
        getDialogHelper().dismissProgressDialog();
        // Analytics data is collected for both outcomes and sent once at the end.
        final Map<String, String> data = new HashMap<>();
        data.put("clientID", String.valueOf(SessionManager.getUser().getId()));
        data.put("classScheduleID", String.valueOf(c.getId()));
        data.put("API response Status", result.getStatus());
        if (result.isSuccess()) {

            // A successful booking asks the geofence registration receiver to register.
            final Intent broadcast = new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
            getActivity().sendBroadcast(broadcast);

            // The success message names the first enrollment in the response, not the c argument.
            final ClassSchedule enrollment = result.getEnrollments().get(0);
            final String message = getString(R.string.enrollment_booked_success,
                    enrollment.getClassDescription().getName());
            final String addToCalendarLabel = getString(R.string.booking_add_reminder);
            final SparseArray<CharSequence> buttonArray = DialogHelper.createButtonArray(
                    getString(R.string.close), addToCalendarLabel, null);

            // BUTTON_POSITIVE goes to the calendar, and BUTTON_NEUTRAL goes to the location
            // permission and geofence registration.
            final DialogInterface.OnClickListener successClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEUTRAL:
                            // Without fine location permission it is requested, after a rationale
                            // dialog when Android asks for one, and the answer returns with
                            // request code 171. If it is already granted, geofences are registered
                            // and this screen is closed.
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    final String title = getString(R.string.permissions_request_title);
                                    final String message = getString(R.string.permissions_request_location,
                                            getString(R.string.app_name));
                                    getDialogHelper().showIconDialog(title,
                                            message,
                                            FontAwesomeIcons.fa_location_arrow,
                                            R.color.primaryAction,
                                            new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(final DialogInterface dialog) {
                                                    requestPermissions(
                                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                            171);
                                                }
                                            });
                                } else {
                                    requestPermissions(
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            171);
                                }
                            } else {
                                sendGeofenceBroadcast();
                                ((MainNavigationActivity) getActivity()).popBackStackAndRefresh();
                            }
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            addToCalendar(enrollment);
                            break;
                        default:
                            break;
                    }
                }
            };
            // The listener passed last to showSuccessDialog calls shareSchedule.
            final android.app.a_2.c_2 onDismissListener = new android.app.a_2.c_2() {
                @Override
                public void a(final DialogInterface dialog) {
                    shareSchedule();
                }
            };
            getDialogHelper().showSuccessDialog(message, buttonArray, successClickListener, onDismissListener);
        } else {
            // A failure shows one of three messages: the no-payment-options case, a known
            // humanized message, or the merged server error messages when the resource is the
            // empty message.
            final int messageRes = result
                    .getHumanizedMessageResource();

            //If no payment options error is returned, then open buy services screen.
            if (messageRes == R.string.class_error_no_payment_options) {
                GymSettings gymSettings = null;
                // Gym info may be null here, in which case the buy services screen is never
                // opened.
                if (AppSession.getInstance(Application.getInstance()).getGymInfo() != null) {
                    gymSettings = AppSession.getInstance(Application.getInstance())
                            .getGymInfo().getSettings();
                }

                //Only take them to the buy services screen if they're not in the middle of a purchase flow, and the gym allows it. Otherwise, just show an error message.
                final boolean canBuyServices = gymSettings == null ? false : gymSettings.getEnableBuyServicesTab();
                // For example, after returning with result 4095 autoSignUp is true, so this shows
                // the error dialog even when the gym enables the buy services tab.
                if (canBuyServices && !autoSignUp) {
                    final Bundle args = new Bundle();
                    args.putParcelable("BuyServicesFragment.ARG_ENROLLMENT", c);
                    args.putInt("POSServicesActivity.EXTRA_SERVICE_ACTIVITY_VERSION", 187);
                    startActivity(NavigationHelper.posServicesIntent(getContext(), args));
                } else {
                    final String errorMessage = Application.getInstance().getString(
                            R.string.class_error_no_payment_options);
                    final AlertMessage message = new AlertMessage(errorMessage);
                    getDialogHelper().showErrorDialog(message);
                }

            } else if (messageRes != R.string.empty_message) {
                final AlertMessage message = new AlertMessage(
                        getString(messageRes));
                getDialogHelper().showErrorDialog(message);
            } else {
                final String errorMessage = getString(
                        R.string.class_signup_error_message,
                        result.getMergedErrorMessages());

                final AlertMessage message = new AlertMessage(errorMessage);
                getDialogHelper().showErrorDialog(message);
            }
            // On failure the merged error text is also recorded for analytics.
            data.put("ErrorMessage", result.getMergedErrorMessages());
        }
        // One event is sent per result, carrying client id, class schedule id, API status and, on
        // failure, the error text.
        Analytics.getInstance().trackEvent(
                "AddClientsToEnrollments", data);
    }

    @Override
    public void onLoginRequired() {
        confirmCancelEnrollment();
    }

    private void addToCalendarWithPermission(final ClassSchedule enrollment) {
        // Without calendar permission the request is parked and asked for; with it, the
        // add-to-calendar dialog opens at once.
        if (ContextCompat.checkSelfPermission(this.getActivity(),
                Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            //Save the request, and re-request it after they accept the permission
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
                setArguments(args);
            }
            // Stored before asking, so onRequestPermissionsResult can read the same enrollment
            // back under request code 273.
            args.putParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT", enrollment);
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                final String title = getString(R.string.permissions_request_title);
                final String message = getString(R.string.permissions_request_calendar,
                        getString(R.string.app_name));
                getDialogHelper().showIconDialog(title,
                        message,
                        FontAwesomeIcons.fa_calendar,
                        R.color.primaryAction,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_CALENDAR},
                                        273);
                            }
                        });
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        273);
            }
        } else {
            // Any button of the add-to-calendar dialog pops this screen and refreshes the previous
            // one.
            CalendarUtil.showAddToCalendarDialog(getActivity(), enrollment,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            ((MainNavigationActivity) getActivity()).popBackStackAndRefresh();
                        }
                    });
        }
    }
    /**
     * Used both from the success dialog when location is already granted and after the location
     * permission is granted.
     */
    private void sendGeofenceBroadcast() {
        final Intent broadcast = new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
        getActivity().sendBroadcast(broadcast);
    }

    //
    // Retained fragment state
    //

    @Override
    public Map<String, Object> saveState() {
        // The presenter is stored under its class's simple name, the same key restoreState reads
        // back.
        final Map<String, Object> data = new HashMap<>();
        data.put(enrollmentPresenter.getClass().getSimpleName(), enrollmentPresenter);
        return data;
    }

    @Override
    public void restoreState(@NonNull final Map<String, Object> data) {
        d.a.a_2.b("Loading retained Fragment Data %1$s", data);
        // Replaces the current presenter with the retained instance. onResume then calls
        // setView(this) on it, so callbacks reach this fragment.
        enrollmentPresenter = (EnrollmentPresenter) data.get(EnrollmentPresenter.class.getSimpleName());
    }

}
