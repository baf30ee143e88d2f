/*
 * Shows one class's details and turns the class's sign-up status and the gym settings into a main
 * action button and an optional second button for booking, waitlisting, cancelling, check-in,
 * checkout or adding to the calendar. onResume asks ClassBookingPresenter for the current sign-up
 * status. onSignUpStatusLoaded merges the reply into classObject and calls refreshDetails, which
 * rebuilds the text and the buttons through updateButtonState. Button clicks start presenter
 * requests, and most of their callbacks dismiss the progress dialog and check the status again.
 * The autoBook and bookingInProgress flags carry a booking across a login or checkout round trip,
 * the arguments Bundle holds pending calendar data across a permission request, and
 * saveState/restoreState keep the presenter across recreation.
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
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.domain.view.CancelVisitPresenter;
import com.weldaza.fma.domain.view.CheckoutRequest;
import com.weldaza.fma.domain.view.ClassBookingPresenter;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GymLiveEdit;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.AlarmHelper;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CalendarUtil;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.util.ShareHelper;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.util.UiUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.dialog.SelfDismissDialog;
import com.weldaza.fma.views.fragments.viewholders.ClassDetailViewHolder;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Enrollment;
import com.galrelor.domain.Visit;
import com.galrelor.domain.VisitCancelStatus;
import com.galrelor.domain.apiModels.VisitCancelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the details of a specific class.
 */
public class ClassDetailFragment extends BaseFragment implements android.app.a_2.c_2, ClassBookingPresenter.Callbacks,
        CancelVisitPresenter.CancelVisitCallbacks, RetainedStateFragment.EnrollmentResponseListener {

    //region Constants
    private static final String ARGS_CLASS = "ScheduleClassDetail.ARGS_CLASS";
    /**
     * onCreate reads this flag once and then removes it from the arguments, so a later recreation
     * of the fragment, which gets the same arguments back, does not book again.
     */
    private static final String ARGS_AUTO_BOOK = "ScheduleClassDetail.ARGS_AUTO_BOOK";
    private static final String SAVED_INSTANCE_CLASS_OBJECT = "ScheduleClassDetail.SAVED_INSTANCE_CLASS_OBJECT";
    /**
     * Public so the dialog can be found by this tag in the child fragment manager. onResume uses
     * it both to build the checkout success dialog and to show it.
     */
    public static final String CHECKOUT_SUCCESS_TAG = "ScheduleEnrollmentDetail.CHECKOUT_SUCCESS_TAG";
    //endregion

    //region Properties
    private TextView classDetailText;
    private Button classButton;
    private Button bookMultipleButton;
    private ClassBookingPresenter bookingPresenter;
    private ClassTypeObject classObject;
    private AppSession sessionManager;
    /**
     * Set to true just before a booking button sends a logged-out user to log in. While it is
     * true, checkSignUpStatus still asks the server for the status even when mobile sign-up is
     * off. onCreate and a successful login result set it back to false.
     */
    private boolean bookingInProgress;
    /**
     * When true, the next onSignUpStatusLoaded clears it and clicks classButton once. It is set
     * from the arguments, after a login result, and after a return flagged 4095 or 555 in
     * onResume.
     */
    private boolean autoBook = false;
    /**
     * Stays null until the presenter's cancel-status reply arrives. While it is null, each
     * booked-state pass of updateButtonState asks for it again. For status 16 it decides whether a
     * cancel counts as late.
     */
    private VisitCancelStatus cancelStatus;
    /**
     * Binds the class info and subscription sections and enables or disables their actions. It is
     * created in onCreateView, so every refresh must run after the view exists.
     */
    private ClassDetailViewHolder detailViewHolder;
    //endregion

    //region android.app.Fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // unpack args
        Bundle args = getArguments();
        // Arguments can be absent. In that case classObject stays unset until onCreateView
        // restores it from saved state or a sign-up status reply supplies it.
        if (args != null) {
            if(args.containsKey(ARGS_CLASS)) {
                classObject = args.getParcelable(ARGS_CLASS);
            }
            // Reads the flag before the key is removed. A missing key gives false.
            autoBook = args.getBoolean(ARGS_AUTO_BOOK, false);
            if (args.containsKey(ARGS_AUTO_BOOK)) {
                args.remove(ARGS_AUTO_BOOK);
            }
        }

        // A presenter may already have been restored through restoreState, so only a missing one is
        // created here.
        if(bookingPresenter == null) {
            bookingPresenter = new ClassBookingPresenter(this,
                    getApplicationInstance().getSession(), this);
        }

        // A fresh fragment never starts with a booking pending. Only a login result or
        // onSignUpStatusLoaded sets this flag back to true.
        bookingInProgress = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_class_detail, container, false);

        // The saved copy replaces the one from the arguments, because it may hold status, waitlist
        // or visit updates merged in by earlier callbacks.
        if (savedInstanceState != null) {
            classObject = savedInstanceState.getParcelable(SAVED_INSTANCE_CLASS_OBJECT);
        }

        classButton = (Button) view.findViewById(R.id.class_button);
        bookMultipleButton = (Button) view.findViewById(R.id.book_multiple);
        classDetailText = (TextView) view.findViewById(R.id.class_detail);
        detailViewHolder = new ClassDetailViewHolder(this, view);
        // Both buttons get their colours here. updateButtonState styles them again for each
        // status.
        ButtonStyler.styleButton(classButton,
                ContextCompat.getColor(getActivity(), R.color.successAction));
        ButtonStyler.styleButton(bookMultipleButton,
                ContextCompat.getColor(getActivity(), R.color.neutralAction));

        // The text background colour is drawn with its alpha scaled by a factor of 0.8, so the
        // content behind it shows through.
        int backgroundColor = ColorUtils.scaleAlpha(
                ContextCompat.getColor(getActivity(), R.color.classDetailTextBackground), 0.8f);
        View textBackgroundView = view.findViewById(R.id.classDetailBackground);
        textBackgroundView.setBackgroundDrawable(new ColorDrawable(backgroundColor));

        // The cast assumes the host activity is a MainNavigationActivity, and any other host
        // throws ClassCastException. The share icon lives in that activity's custom action bar
        // view.
        MainNavigationActivity parentActivity = (MainNavigationActivity) getActivity();
        parentActivity.inflateActionBarCustomView(R.layout.schedule_detail_custom_navigation);
        IconTextView shareButton =
                (IconTextView) parentActivity.getActionBarCustomView()
                        .findViewById(R.id.schedule_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls a with a null dialog, which runs the same share path the interface
                // callback uses: it builds a share intent for classObject and logs the event.
                a((DialogInterface) null);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // retrieve app session
        sessionManager = getApplicationInstance().getSession();

        // check arguments for flag to pop this fragment
        Bundle args = getArguments();
        // The pop flag is set when calendar permission is denied. The permission result arrives
        // before this resume, so the flag is read here and removed so it acts only once. Either
        // way the method returns early without restarting the presenter or checking status.
        if (args != null && args.containsKey("CalendarHelper.ARG_SHOULD_POP_FRAGMENT")) {
            boolean shouldPopFragment = args.getBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            args.remove("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");

            // pop the fragment if flag is true
            if (shouldPopFragment) {
                ((MainNavigationActivity) getActivity()).popBackStackAndRefresh();
            }

            return;
        }

        // Restarts the presenter that onPause stopped and attaches this fragment again as its
        // callbacks target, before any new request is made below.
        bookingPresenter.onStart();
        bookingPresenter.setCallbacks(this);

        // The dialog is built on every resume. Its dismiss listener checks sign-up status again,
        // and that is how a return from checkout reaches the auto-book click.
        final SelfDismissDialog checkoutDialog = UiUtils.checkoutSuccessDialog(
                getChildFragmentManager(), CHECKOUT_SUCCESS_TAG,
                new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        checkSignUpStatus(classObject);
                    }
                });

        refreshDetails();
        MainNavigationActivity mainNavigationActivity = (MainNavigationActivity) getActivity();
        mainNavigationActivity.showActionBarCustomView();
        // If a request is still running, for example on a presenter kept through restoreState
        // during recreation, only the progress dialog is shown again. Its callback will refresh
        // the screen, so no second status check is started.
        if (bookingPresenter.isProcessing()) {
            //show loading message
            getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
        } else {
            // For example, a result of 4095 resets the flag to 0, sets autoBook and falls through
            // to checkSignUpStatus, whose reply then clicks the button. A result of 555 instead
            // shows the success dialog and returns, and the status check waits until that dialog
            // is dismissed.
            int result = mainNavigationActivity.getFragmentResult();

            // 4095: returned from login, 555: returned from a successful checkout
            if (result == 4095 || result == 555) {
                // reset result flag
                mainNavigationActivity.setFragmentResult(0);
                // Both kinds of return mean the user was in the middle of booking. Setting this
                // flag makes the next status reply press the main button again without a tap.
                autoBook = true;

                if (result == 555) {
                    //Show the checkout success dialog
                    checkoutDialog.show(getChildFragmentManager(), CHECKOUT_SUCCESS_TAG);
                    return;
                }
            }
            checkSignUpStatus(classObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the presenter so that its callbacks do not reach this fragment while it is paused.
        // onResume starts it again.
        if (bookingPresenter != null) {
            bookingPresenter.onStop();
        }
        // A progress dialog left open by a request still running would otherwise stay on screen.
        // onResume shows it again if the presenter is still processing.
        getDialogHelper().dismissProgressDialog();
        ((MainNavigationActivity) getActivity()).hideActionBarCustomView();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // Only the class object is saved. The presenter is kept separately through saveState.
        outstate.putParcelable(SAVED_INSTANCE_CLASS_OBJECT, classObject);
    }

    /**
     * Any cancelled result is ignored, so the booking flags stay as they were and no auto-book
     * happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // in the event of a cancel do nothing
        if (resultCode == Activity.RESULT_CANCELED) return;

        MainNavigationActivity mainNavigationActivity = (MainNavigationActivity) getActivity();
        // The three request codes come from bookClass, the Live Edit button in updateButtonState
        // and bookRecurringClasses. All three are handled the same way.
        switch (requestCode) {
            // login requests started from this screen
            case 47802:
            case 47803:
            case 47804:
                // This result arrives before onResume. The autoBook flag set here is therefore
                // seen by the status check that onResume starts, which then presses the main
                // button.
                if (resultCode == Activity.RESULT_OK) {
                    View v = getView();
                    if (v != null) {
                        // getView can be null if the view is already torn down, so the Snackbar is
                        // shown only when a view exists.
                        Snackbar.make(v, R.string.now_you_are_logged_in, Snackbar.LENGTH_SHORT).show();
                    }

                    // refresh menu drawer items
                    mainNavigationActivity.refreshMenuDrawer();

                    // reset booking flag
                    bookingInProgress = false;

                    // set auto-book flag
                    autoBook = true;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Read location access, continue with geofence registration
            case 171:
                // An empty result array, as when the request is interrupted, counts as a denial.
                boolean access = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if(access) {
                    startGeofenceRegistration();
                }
                break;

            // Write calendar access
            case 273:
                boolean calendarAccess =
                        (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

                if (calendarAccess) {
                    // The list was stored in the arguments by addClassesToCalendar before the
                    // request, so the arguments exist here. Passing false keeps this screen open
                    // after the classes are added.
                    final Bundle args = getArguments();
                    ArrayList<ClassTypeObject> sharedObject =
                            args.getParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT");
                    addClassesToCalendar(sharedObject, false);
                } else {
                    // On denial, the pop flag is written to the arguments, creating them if
                    // needed. The onResume that follows the permission result reads it and leaves
                    // this screen.
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                        setArguments(args);
                    }
                    args.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                }
                // The event is logged for both outcomes, with the boolean showing whether access
                // was granted.
                Analytics.getInstance().trackEvent("(Permissions)",
                        new Object[]{"Calendar permission accepted", calendarAccess});
                break;

            default:
                // Request codes this fragment does not own go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //endregion

    //region ClassDetailFragment
    private void refreshDetails() {
        // Gym settings may be null. showSubsInRed is false when the MBO settings are missing.
        GymSettings settings = AppSession.getInstance(getActivity()).getGymInfo().getSettings();
        LocationMBOSettings mboSettings = AppSession.getInstance(getActivity()).getMboSettings();
        // classObject is used right away here, so it must be set before any refresh.
        boolean isCanceled = classObject.isCancelled();
        boolean showSubsInRed = (mboSettings != null && mboSettings.getSubsInRed());

        // Sections are added in a fixed order: a cancelled notice, the location (not in guest
        // mode), the prerequisite notes, a blank line, and then the description header and body.
        SpannableStringBuilder classDescription = new SpannableStringBuilder();

        if (isCanceled) {
            // Show canceled message at the top of the description text
            classDescription.append(getString(R.string.class_has_been_canceled)).append("\n");
        }

        // Add location section if we're not in guest mode
        if(!getApplicationInstance().getSession().isGuestMode()) {
            // The location string resource is passed through Html.fromHtml, so any markup in it is
            // shown as formatted text.
            classDescription.append(Html.fromHtml(getString(R.string.class_location, classObject.getLocation().getName()))).append("\n");

        }

        // If there's already text and there are prereqs notes...
        if (classDescription.length() > 0 && !StringUtils.isEmpty(classObject.getPrerequisiteNotes())) {
            // Add a blank line
            classDescription.append("\n");

            // Add prerequisite notes header
            String sectionTitleMarkup = String.format("<b>%1$s</b>", getString(R.string.prerequisiteNotesTitle));
            // Section titles are wrapped in bold tags and converted with Html.fromHtml, so they
            // render as styled spans in the builder.
            classDescription.append(Html.fromHtml(sectionTitleMarkup));
            classDescription.append("\n");

            // Add prerequisite notes content
            classDescription.append(Html.fromHtml(classObject.getPrerequisiteNotes()));
            // Prerequisite notes are added only when the builder already has text. For example, a
            // guest user viewing a class that is not cancelled has an empty builder at that point,
            // so the notes section is skipped.
            classDescription.append("\n");
        }

        // if there's any text above, add a newline on
        if (classDescription.length() > 0) {
            // Puts a blank line between any earlier sections and the description header. With no
            // earlier text, the header starts on the first line.
            classDescription.append("\n");
        }

        // Add description header
        String sectionTitleMarkup = String.format("<b>%1$s</b>", getString(R.string.classDescriptionTitle));
        // The description header is always present, even when there are no earlier sections.
        classDescription.append(Html.fromHtml(sectionTitleMarkup));
        classDescription.append("\n");

        // Add description content
        classDescription.append(Html.fromHtml(classObject.getDescription()));

        // Enable link clicking, and add all the text to the view
        classDetailText.setMovementMethod(LinkMovementMethod.getInstance());
        // The movement method set just above makes links in the HTML description respond to taps.
        classDetailText.setText(classDescription);

        // Both sections get the same settings and red-subscription flag, so they render the same
        // way.
        detailViewHolder.bindClassInfo(classObject, settings, showSubsInRed);
        detailViewHolder.bindSubscriptionInfo(classObject, settings, showSubsInRed);
        updateButtonState(classObject);

        // This runs after updateButtonState, so disabling here overrides any setEnabled(true) that
        // the status branch made. A cancelled or full class therefore always ends up with disabled
        // actions.
        boolean isFull = classObject != null && classObject.isFull();
        setButtonsEnabled((!isCanceled && !isFull));
    }

    private void setButtonsEnabled(boolean enabled) {
        // Enables or disables the view holder's actions, the detail text and both buttons
        // together, so they stay in the same state.
        detailViewHolder.setActionsEnabled(enabled);
        classDetailText.setEnabled(enabled);
        classButton.setEnabled(enabled);
        bookMultipleButton.setEnabled(enabled);
    }

    private void updateButtonState(final ClassTypeObject object) {
        // Default visibility is reset on every call, so a second button shown for an earlier
        // status does not stay visible after the status changes.
        classButton.setVisibility(View.VISIBLE);
        bookMultipleButton.setVisibility(View.GONE);

        if (object == null) {
            return;
        }
        // Enrollment objects follow the workshop sign-up setting. Every other class follows the
        // mobile sign-up setting.
        final boolean isEnrollment = (object instanceof Enrollment);
        final GymSettings settings =
                AppSession.getInstance(getActivity()).getGymInfo().getSettings();
        final boolean enableLiveEdit = (settings != null && settings.getEnableLiveEdit());
        // The Boolean settings can be null, and null counts as false, as do missing settings.
        final boolean allowMobileSignup =
                settings != null && settings.isAllowMobileSignup() != null && settings.isAllowMobileSignup();
        final boolean allowWorkshopsSignup =
                settings != null && settings.isAllowWorkshopsSignUp() != null && settings.isAllowWorkshopsSignUp();

        // When sign-up isn't allowed for this kind of class, use status 11 (add to calendar only)
        int status = (isEnrollment && !allowWorkshopsSignup) || (!isEnrollment && !allowMobileSignup)
                ? 11 : object.getStatus().getId();

        // For example, an Enrollment while workshop sign-up is off gets status 11 and lands in the
        // add-to-calendar branch, whatever status the server reported.
        switch (status) {
            // sign-up states
            case 1:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
            case 18:
            case 20:
                classButton.setText(R.string.class_signup_button);
                ButtonStyler.styleButton(classButton,
                        ContextCompat.getColor(getContext(), R.color.successAction));

                // With Live Edit on, the button is relabelled from the Live Edit settings. A
                // logged-in tap asks the presenter for buy services, and onBuyServicesReady then
                // opens Live Edit or online booking.
                if (enableLiveEdit) {
                    // book through Live Edit
                    final GymLiveEdit liveEdit = sessionManager.getGymInfo().getLiveEdit();
                    classButton.setText(liveEdit.getButtonName());
                    classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A logged-out user is sent to log in with 47803. bookingInProgress is
                            // set first, so the status check after login still runs.
                            if (!SessionManager.isLoggedIn()) {
                                bookingInProgress = true;
                                NavigationHelper.startAuthenticationForResult(ClassDetailFragment.this,
                                        47803);
                            } else {
                                getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
                                bookingPresenter.openBuyServices();
                            }
                        }
                    });
                } else {
                    // The recurring-booking button is offered only when settings exist, recurring
                    // reservations are on and the status is not 18. It stays hidden for Enrollment
                    // objects.
                    if (settings != null) {
                        // book via alternative flow if needed
                        if (settings.isRecurringReservations() && status != 18) {
                            ButtonStyler.styleButton(bookMultipleButton, ContextCompat.getColor(getContext(), R.color.neutralAction));
                            bookMultipleButton.setText(R.string.class_signup_book_recurring_classes);
                            bookMultipleButton.setVisibility(isEnrollment ? View.GONE : View.VISIBLE);
                            bookMultipleButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    bookRecurringClasses();
                                }
                            });
                        }
                    }
                    // The click hands over the object captured for this pass, but bookClass
                    // decides what to do from classObject's status.
                    classButton.setEnabled(true);
                    classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bookClass(object);

                        }
                    });
                }
                break;
            // booked states
            case 2:
            case 12:
            case 14:
            case 16:
                // The cancel status is requested only while it is null. Its reply arrives in
                // onVisitCancelled(VisitCancelModel), which refreshes again, and because the field
                // is then set this branch does not ask a second time. The request uses the first
                // visit's site visit ID.
                if (cancelStatus == null) {
                    getDialogHelper().showLoadingDialog();
                    bookingPresenter.loadCancelStatus(
                            classObject.getVisits()[0].getSiteVisitId(),
                            classObject.getLocation().getSiteId(),
                            this);
                }

                classButton.setText(R.string.class_cancel_button);
                classButton.setEnabled(true);
                ButtonStyler.styleButton(classButton,
                        ContextCompat.getColor(getContext(), R.color.cancelAction));

                // The status is copied to a final local so the click listener can read the value
                // chosen above.
                final int finalStatus = status;
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no visits nothing happens on tap. Status 12 shows a message that
                        // cancelling is not allowed, with the gym phone number added first when
                        // one is set.
                        if (object.getVisits().length > 0) {
                            if (object.getStatus().getId() == 12) {
                                String call =
                                        sessionManager.getGymInfo().getContact().getPhone();
                                String lateMessage = (call != null && !call.isEmpty())
                                        ? getString(R.string.class_cancel_not_allowed_call_us, call) + "\n"
                                        : "";
                                lateMessage += getString(R.string.class_cancel_not_allowed);

                                AlertMessage alert = new AlertMessage(lateMessage);
                                getDialogHelper().showErrorDialog(alert);

                            } else {
                                Visit visit = object.getVisits()[0];
                                // For example, status 16 with cancelStatus CANCELLABLE_LATE gives
                                // a late cancel. Status 16 while cancelStatus is still null falls
                                // back to finalStatus == 14 and gives false. Status 14 always
                                // gives true.
                                confirmCancelVisit(visit.getSiteVisitId(),
                                        (object.getStatus().getId() == 16
                                                && cancelStatus != null)
                                                ? cancelStatus == VisitCancelStatus.CANCELLABLE_LATE
                                                : finalStatus == 14);
                            }
                        }
                    }
                });

                // Classes whose time is TBD have no start time to compare, so they never get the
                // check-in button.
                if (!object.isClassTimeTBD()) {
                    // Uses 10 minutes when the setting is missing. For example, a setting of 15
                    // gives 900000 ms, and a class starting in 10 minutes (600000 ms) counts as
                    // ready. A start time already in the past gives a negative difference, which
                    // also counts.
                    int minutesTillReadyForAlarm = (settings != null && settings.getSelfCheckinAlarmMin() != null) ?
                            settings.getSelfCheckinAlarmMin() : 10;
                    boolean alarmReady = (classObject.getStartDate().getTime() -
                            System.currentTimeMillis()) < (minutesTillReadyForAlarm * 60 * 1000);

                    // Get the first visit to see if the user has been checked in
                    Visit visit = classObject.getVisits()[0];

                    // Check-in is offered only when geofencing is on, the class is inside the
                    // alarm window, the status is not 16 and the first visit is not yet signed in.
                    if (sessionManager.isGeofenceEnabled()
                            && alarmReady
                            && status != 16
                            && !visit.isSignedIn()) {
                        // Show "Check Me In" secondary action
                        bookMultipleButton.setText(R.string.class_check_me_in_button);
                        ButtonStyler.styleButton(bookMultipleButton,
                                ContextCompat.getColor(getContext(), R.color.successAction));
                        bookMultipleButton.setVisibility(View.VISIBLE);
                        bookMultipleButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkIn();
                            }
                        });
                    }
                }

                break;
            // full
            case 5:
            case 19:
                // The full states leave the button visible but disabled, so it shows the full
                // label without acting on taps.
                classButton.setText(R.string.class_signup_button_full);
                classButton.setEnabled(false);
                break;
            // waitlist available
            case 6:
            case 17:
                // The waitlist button uses the same bookClass path as sign-up. bookClass then
                // books with the waitlist flag for status 6.
                classButton.setText(R.string.class_waitlist_button);
                classButton.setEnabled(true);
                ButtonStyler.styleButton(classButton,
                        ContextCompat.getColor(getContext(), R.color.successAction));
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bookClass(object);
                    }
                });
                break;
            // add to calendar only
            case 9:
            case 11:
                // A null setting counts as not disabled. INVISIBLE hides the button but keeps its
                // space in the layout.
                final boolean calendarDisabled = settings != null
                        && settings.getDisableAddToCalendar() != null
                        && settings.getDisableAddToCalendar();
                if (calendarDisabled) {
                    classButton.setVisibility(View.INVISIBLE);
                } else {
                    // Passes classObject rather than the object parameter. addClassToCalendar asks
                    // to leave the screen once the calendar entry is added.
                    classButton.setText(R.string.class_add_to_calendar);
                    classButton.setVisibility(View.VISIBLE);
                    ButtonStyler.styleButton(classButton,
                            ContextCompat.getColor(getContext(), R.color.successAction));
                    classButton.setEnabled(true);
                    classButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addClassToCalendar(classObject);
                        }
                    });
                }
                break;
            // on the waitlist
            case 13:
                // Tapping asks for confirmation first, and then removes the entry by the waitlist
                // ID held on classObject.
                classButton.setText(R.string.class_cancel_waitlist_button);
                classButton.setEnabled(true);
                ButtonStyler.styleButton(classButton,
                        ContextCompat.getColor(getContext(), R.color.cancelAction));
                classButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRemoveFromWaitlist();
                    }
                });
                break;
            default:
                // Any status not listed hides the main button but keeps its space in the layout.
                classButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the Live Edit screen that allows users to select one or more classes to book.
     */
    protected void openLiveEdit() {
        // Passes the class ID, the class type ID and the client ID so the Live Edit browser can
        // open with this class selected, and then replaces this screen with it.
        GymLiveEdit liveEdit = sessionManager.getGymInfo().getLiveEdit();
        BaseFragment fragment = LiveEditBrowserFragment.newInstance(liveEdit,
                classObject.getId(), classObject.getClassTypeId(), sessionManager.getClientId());
        ((MainNavigationActivity)getActivity()).replaceContentFragment(fragment);

    }

    /**
     * Add class to calendar
     */
    protected void addClassToCalendar(ClassTypeObject classTypeObject) {
        // Wraps the single class in a list for the shared calendar path. Passing true closes this
        // screen once the entry is added.
        ArrayList<ClassTypeObject> sharedObject = new ArrayList<>();
        sharedObject.add(classTypeObject);
        addClassesToCalendar(sharedObject, true);
    }

    /**
     * Book class based on its sign-up status.
     */
    protected void bookClass(ClassTypeObject object) {
        // A logged-out user goes to login with 47802. After a successful login, onActivityResult
        // sets autoBook, which repeats this tap.
        if (!SessionManager.isLoggedIn()) {
            bookingInProgress = true;
            NavigationHelper.startAuthenticationForResult(this,
                    47802);
        } else {
            GymSettings settings =
                    AppSession.getInstance(getActivity()).getGymInfo().getSettings();
            // check status
            switch (classObject.getStatus().getId()) {
                case 1:
                    bookVisit(object.getId(), false);
                    break;
                case 3:
                    AlertMessage alert = new AlertMessage(getString(R.string.class_error_client_already_booked));
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), alert);
                    break;
                case 4:
                    AlertMessage alert3 = new AlertMessage(getString(R.string.class_error_outside_schedule_window));
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), alert3);
                    break;
                case 6:
                    bookVisit(object.getId(), true);
                    break;
                case 7:
                    AlertMessage alert2 = new AlertMessage(getString(R.string.class_error_client_already_in_waitlist));
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), alert2);
                    break;
                case 8:
                case 17:
                    // Only when the buy services tab is on and checkout is not turned off app-wide
                    // does this leave the progress dialog open for the presenter.
                    // onBuyServicesReady then opens POS services for statuses 8 and 17. Otherwise
                    // the no-payment error is shown.
                    if (settings.getEnableBuyServicesTab() && !AppSettings.disableCheckout) {
                        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
                        bookingPresenter.openBuyServices();
                        break;
                    }
                    AlertMessage alert6 = new AlertMessage(getString(R.string.class_error_no_payment_options));
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), alert6);
                    break;
                case 10:
                    AlertMessage alert4 = new AlertMessage(getString(R.string.class_error_client_dont_meet_prereqs));
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), alert4);
                    break;
                default:
                    AlertMessage alert5 = new AlertMessage(getString(R.string.action_call_to_sign_up));
                    getDialogHelper().showErrorDialog(getString(R.string.dialog_error_title), alert5);

            }
        }
    }

    /**
     * Book class flow for booking multiple classes under the same type.
     */
    protected void bookRecurringClasses() {
        // Login uses 47804. Once logged in, this screen is replaced with the class sign-up screen
        // built for classObject.
        if (!SessionManager.isLoggedIn()) {
            bookingInProgress = true;
            NavigationHelper.startAuthenticationForResult(this,
                    47804);
        } else {
            MainNavigationActivity mainNavigationActivity = (MainNavigationActivity) getActivity();
            mainNavigationActivity.replaceContentFragment(NavigationHelper.classSignupFragment(classObject));
        }
    }

    /**
     * Asks the user to confirm checkout, then runs it via ClassBookingPresenter.
     */
    private void confirmCheckout() {
        // Closes any progress dialog a previous request left open before asking. Only the positive
        // button starts checkout.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showConfirmCheckoutDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
                    // Each checkout outcome closes the progress dialog and shows either the server
                    // message or the error.
                    bookingPresenter.checkout(new CheckoutRequest.Callback() {
                        @Override
                        public void onSuccess(String message) {
                            getDialogHelper().dismissProgressDialog();
                            getDialogHelper().showDialog(message, null);
                        }

                        @Override
                        public void onError(Exception exception) {
                            getDialogHelper().dismissProgressDialog();
                            getDialogHelper().showErrorDialog(exception);
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the POS services screen for the given class.
     */
    private void openPosServices(ClassTypeObject object) {
        Bundle arguments = new Bundle();
        // A null object leaves the Bundle empty, so the POS screen opens without a class.
        if (object != null) {
            arguments.putParcelable("POSServicesFragment.ARG_CLASS", object);
        }
        // POS services open as a separate activity, so this fragment pauses and later resumes
        // through onResume.
        startActivity(NavigationHelper.posServicesIntent(getContext(), arguments));
    }

    protected void confirmRemoveFromWaitlist() {
        // The warning names the class. Only the positive button goes on to remove the entry.
        String message = getString(R.string.class_remove_waitlist_warning_msg,
                classObject.getName());
        String title = getString(R.string.dialog_attention_title);
        getDialogHelper().showYesNoDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The waitlist ID is read from classObject when the button is tapped, not
                        // when the dialog is built.
                        removeWaitlistEntry(classObject.getWaitlistID());
                        break;
                }
            }
        });
    }

    protected void removeWaitlistEntry(int waitlistEntryId) {
        // The result arrives in onRemovedFromWaitlist or onRemoveFromWaitlistError, and both close
        // this progress dialog.
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
        bookingPresenter.removeWaitlistEntry(waitlistEntryId);
    }

    /**
     * Asks for confirmation, warning about a late cancel when needed
     */
    protected void confirmCancelVisit(final long visitId, final boolean lateCancel) {
        // A late cancel gets its own warning text. The same flag is passed on to the presenter
        // when the user confirms.
        String message = lateCancel ? getString(R.string.class_late_cancel_warning_msg, classObject.getName())
                : getString(R.string.class_cancel_warning_msg, classObject.getName());
        String title = getString(R.string.dialog_attention_title);
        getDialogHelper().showYesNoDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        cancelVisit(visitId, lateCancel);
                        break;
                }
            }
        });
    }

    /**
     * Initiate canceling clients visit via ClassBookingPresenter
     */
    protected void cancelVisit(long visitId, final boolean lateCancel) {
        // The request starts before the progress dialog is shown. Its result arrives in
        // onVisitCancelled(boolean) or onCancelVisitError.
        bookingPresenter.cancelVisit(visitId, lateCancel);
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
    }

    protected void bookVisit(Integer classId, boolean inWaitlist) {
        // When inWaitlist is true the presenter adds the client to the waitlist, reported through
        // onAddedToWaitlist. Otherwise the class is booked and the result comes back through
        // onClassBooked.
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
        bookingPresenter.bookVisit(classId, inWaitlist);
    }

    /**
     * Check if the selected class is available for signup.
     */
    protected void checkSignUpStatus(ClassTypeObject object) {
        // get gym settings
        GymSettings settings =
                AppSession.getInstance(getActivity()).getGymInfo().getSettings();

        // check if mobile signup is allowed
        boolean allowMobileSignup = (settings.isAllowMobileSignup() != null && settings.isAllowMobileSignup());

        // if mobile sign up is allowed or if we want to book automatically
        if (allowMobileSignup || bookingInProgress) {
            // When mobile sign-up is off and no booking is pending, nothing is requested. No
            // progress dialog appears, onSignUpStatusLoaded does not run, and a pending autoBook
            // stays set.
            getDialogHelper().showProgressDialog(R.string.progress_dialog_checking_sign_up_message);
            bookingPresenter.checkSignUpStatus(object.getId());
        }
    }
    //endregion

    //region Callbacks
    @Override
    public void onBookClassError(Exception exception) {
        // Log to analytics
        Map<String, String> params = new HashMap<>();
        // The class ID, waitlist flag and error message are logged before the user sees the error.
        params.put("classID", String.valueOf(classObject.getId()));
        params.put("isWaitList", String.valueOf(classObject.isWaitlistable()));
        params.put("ErrorMessage", exception.getMessage());
        Analytics.getInstance().trackEvent("CrossRegionalAddClientsToClasses", params);

        // Volley errors get the generic network dialog. Any other exception is shown with its own
        // content.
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
    public void onCancelVisitError(Exception exception) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onRemovedFromWaitlist() {
        Map<String, String> params = new HashMap<>();
        // The IDs are read before they are reset to zero below, so the analytics event reports the
        // entry that was removed.
        int classId = classObject.getId();
        int waitlistId = classObject.getWaitlistID();
        params.put("classID", String.valueOf(classId));
        params.put("waitlistEntryID", String.valueOf(waitlistId));

        getDialogHelper().dismissProgressDialog();
        // Clears the waitlist data locally so the refresh right after shows the class as no longer
        // waitlisted, before the status check that follows the dialog.
        classObject.setWaitlistID(0);
        classObject.setWaitlistPosition(0);
        refreshDetails();

        final String removedMsg = getString(R.string.dialog_has_been_removed_waitlist_message,
                classObject.getName());
        getDialogHelper().showDialog(removedMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The status is checked again only after the user closes the removal dialog.
                checkSignUpStatus(classObject);
            }
        });
        Analytics.getInstance().trackEvent("RemoveWaitlist", params);
    }

    @Override
    public void onRemoveFromWaitlistError(Exception e) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onVisitCancelled(boolean lateCancel) {
        getDialogHelper().dismissProgressDialog();

        // set up for analytics
        Map<String, String> params = new HashMap<>();
        params.put("classID", String.valueOf(classObject.getId()));
        params.put("lateCancel", String.valueOf(lateCancel));

        // The list holds only this class and is what the calendar helper uses to find entries to
        // remove.
        List<ClassTypeObject> sharedObject = new ArrayList<>();
        sharedObject.add(classObject);

        Analytics.getInstance().trackEvent("RemoveClientsFromClasses", params);

        // The success dialog is deferred: with calendar permission it runs after the calendar
        // entries are removed, and without it, it runs at once. Closing it checks sign-up status
        // again.
        DialogInterface.OnClickListener successListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = getString(R.string.dialog_success_title);
                String message = getString(R.string.dialog_class_has_been_canceled_message, classObject.getName());

                getDialogHelper().showSuccessDialog(title, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkSignUpStatus(classObject);
                    }
                });
            }
        };

        int hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            // Calendar entries are removed only when write permission is already granted. No
            // permission is asked for on cancel.
            CalendarUtil.removeFromCalendar(getActivity(), sharedObject, successListener);
        } else {
            // Without calendar permission the listener is called directly with a null dialog and
            // button 0. The status is checked right away here, and again when the success dialog
            // is closed.
            successListener.onClick(null, 0);
            checkSignUpStatus(classObject);
        }

        // Cancels the review alarm using the same class ID, location and end date that
        // onClassBooked used to schedule it.
        if (sessionManager.isReviewNotificationEnabled()) {
            String studioName = getApplicationInstance().getSelectedGym() != null
                    ? getApplicationInstance().getSelectedGym().getName() : getString(R.string.app_name);

            AlarmHelper.cancelClassReview(getContext(), classObject.getId(),
                    sessionManager.getMasterLocationId(), studioName, classObject.getEndDate());
        }

    }

    @Override
    public void onClassesBooked(Integer[] classIds, boolean byBooking, AddClientsToClassesResponse response) { }

    @Override
    public void onClassBooked(long klassId) {
        // The callback can arrive after the fragment has left its activity. Returning early avoids
        // resource and dialog calls that need an attached fragment.
        if (isDetached() || !isAdded()) {
            return;
        }

        getDialogHelper().dismissProgressDialog();

        // set up for analytics
        Map<String, String> params = new HashMap<>();
        params.put("classID", String.valueOf(klassId));

        final ArrayList<ClassTypeObject> sharedObject = new ArrayList<>();
        sharedObject.add(classObject);

        String addReminder = getString(R.string.booking_add_reminder);
        // Sets up the dialog buttons: a close label, an add-reminder label and a null third entry.
        // The listener below acts only on the positive and neutral buttons.
        SparseArray<CharSequence> buttons = DialogHelper.createButtonArray(
                getString(R.string.close),
                addReminder,
                null
        );

        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Adds the booked class to the calendar and stays on this screen, because
                    // shouldPopFragment is false.
                    case DialogInterface.BUTTON_POSITIVE:
                        addClassesToCalendar(sharedObject, false);
                        break;
                    // Geofence registration needs fine location. Without it, permission is
                    // requested with code 171, and onRequestPermissionsResult then starts
                    // registration if it is granted.
                    case DialogInterface.BUTTON_NEUTRAL:
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {

                            // If the user has denied before, a rationale dialog is shown first and
                            // the permission request is sent only after it is dismissed.
                            if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // if the user has previously denied permission, show a rationale for the request
                                String title = getString(R.string.permissions_request_title);
                                String message = getString(R.string.permissions_request_location, getString(R.string.app_name));
                                getDialogHelper().showIconDialog(title, message, FontAwesomeIcons.fa_location_arrow, R.color.primaryAction,
                                        new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // after the dialog is dismissed, request permission
                                                requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                                                        171);
                                            }
                                        });
                            } else {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        171);
                            }
                        } else {
                            startGeofenceRegistration();
                        }
                        break;
                }
            }
        };

        // show success dialog
        String message = getString(R.string.dialog_now_you_registered_message, classObject.getName());
        // The status check starts before the success dialog, so the button changes to the booked
        // state while the dialog is showing.
        checkSignUpStatus(classObject);
        getDialogHelper().showSuccessDialog(message, buttons, l, this);

        // schedule a class review notification, if enabled
        if (sessionManager.isReviewNotificationEnabled()) {
            String studioName = getApplicationInstance().getSelectedGym() != null
                    ? getApplicationInstance().getSelectedGym().getName() : getString(R.string.app_name);

            AlarmHelper.scheduleClassReview(getContext(), classObject.getId(),
                    sessionManager.getMasterLocationId(), studioName, classObject.getEndDate());
        }


        // The analytics event is sent last, after the dialog and alarm work.
        Analytics.getInstance().trackEvent("CrossRegionalAddClientsToClasses", params);
    }

    @Override
    public void onAddedToWaitlist(long classId) {
        getDialogHelper().dismissProgressDialog();

        // set up for analytics
        Map<String, String> params = new HashMap<>();
        params.put("classID", String.valueOf(classId));

        // The message names the class. The status check then updates the button to the waitlisted
        // state.
        final String message = getString(R.string.dialog_client_added_to_wait_list_message, classObject.getName());
        checkSignUpStatus(classObject);
        // The casts pick the CharSequence and OnClickListener overload of showDialog for a dialog
        // with no click handling.
        getDialogHelper().showDialog((CharSequence) message, (DialogInterface.OnClickListener) null);

        Analytics.getInstance().trackEvent("CrossRegionalWaitlistClientsToClasses", params);
    }

    @Override
    public void onAddToWaitlistError(Exception e) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onSignUpStatusLoaded(ClassTypeObject[] object) {
        getDialogHelper().dismissProgressDialog();

        // An empty reply counts as a server data error, and classObject keeps its earlier state.
        if (object.length > 0) {
            if (classObject != null) {
                // Merging into the existing object keeps the same instance that listeners and
                // saved state refer to. The reply object is used directly only when nothing is
                // loaded yet.
                classObject.updateClassObject(object[0]);
            } else {
                classObject = object[0];
            }

            refreshDetails();

            // check if auto-book is needed
            if (autoBook) {
                // mark booking in progress and reset the auto-book flag
                bookingInProgress = true;
                // autoBook is cleared before the click, so the click and any later status reply
                // cannot book a second time. bookingInProgress keeps the status check running
                // after a login round trip.
                autoBook = false;

                // click the button
                classButton.performClick();
            }

        } else {
            AlertMessage alert = new AlertMessage(getString(R.string.server_data_error));
            getDialogHelper().showErrorDialog(alert);
        }
    }

    /**
     * Builds a share intent from the session and classObject, starts it from the host activity and
     * logs a sharing event. The share icon in the action bar calls it with a null dialog.
     */
    @Override
    public void a(DialogInterface dialog) {
        Intent intent = ShareHelper.shareClass(getActivity(), sessionManager, classObject);
        getActivity().startActivity(intent);

        Analytics.getInstance().trackEvent("(Sharing) | Class shared", new Object[0]);
    }

    @Override
    public void onClassScheduleLoaded(ClassSchedule object) {
    }

    @Override
    public void onCheckoutRequired() {
        // The presenter reports that checkout is needed, so the user is asked to confirm before
        // checkout runs.
        confirmCheckout();
    }
    //endregion

    //region Check-in
    private void checkIn() {
        // Sends every visit of the class. The reply arrives in onCheckedIn or onCheckInError.
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
        bookingPresenter.checkIn(classObject.getVisits());
    }

    @Override
    public void onCheckedIn(Visit visit) {
        // The visits are replaced with just the returned visit. If that visit is signed in, the
        // refresh hides the check-in button, because updateButtonState reads visit index 0.
        classObject.setVisits(new Visit[] {visit});
        refreshDetails();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onCheckInError(Exception exception) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }
    //endregion

    @Override
    public void onBuyServicesReady() {
        // Statuses 1, 6, 18 and 20 go on to booking: Live Edit when enabled, otherwise the
        // presenter's online booking, with the progress dialog left open. Statuses 8 and 17 open
        // POS services. Any other status only closes the progress dialog.
        switch (classObject.getStatus().getId()) {
            case 1:
            case 6:
            case 18:
            case 20:
                GymSettings settings = AppSession.getInstance(getActivity()).getGymInfo().getSettings();
                if (settings.getEnableLiveEdit()) {
                    openLiveEdit();
                } else {
                    bookingPresenter.openOnlineBooking();
                }
                break;
            case 8:
            case 17:
                getDialogHelper().dismissProgressDialog();
                openPosServices(classObject);
                break;
            default:
                getDialogHelper().dismissProgressDialog();
                break;
        }
    }

    //region::Add to Calendar Permission Helpers
    private void addClassesToCalendar(final ArrayList<ClassTypeObject> sharedObject,
                                      final boolean shouldPopFragment) {
        // With calendar permission the classes are added straight away. Without it the list is
        // stored and permission is requested with 273, and onRequestPermissionsResult finishes the
        // add.
        int hasPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CALENDAR);

        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // The arguments Bundle holds the list across the permission request and is created if
            // the fragment had none.
            Bundle args = getArguments();

            if (args == null) {
                args = new Bundle();
                setArguments(args);
            }
            // keep the classes so they can be added once permission is granted
            args.putParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT", sharedObject);

            // check if we need to show the rationale
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                String title = getString(R.string.permissions_request_title);
                String message = getString(R.string.permissions_request_calendar,
                        getString(R.string.app_name));
                getDialogHelper().showIconDialog(title, message, FontAwesomeIcons.fa_calendar,
                        R.color.primaryAction, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_CALENDAR},
                                        273);
                            }
                        });
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
                        273);
            }
        } else {
            // The pop happens only when the calendar helper calls back and shouldPopFragment is
            // true, as it is for the add-to-calendar button.
            CalendarUtil.addToCalendar(getActivity(), sharedObject, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (shouldPopFragment) {
                        ((MainNavigationActivity) getActivity()).popBackStackAndRefresh();
                    }

                }
            });
        }
    }

    private void startGeofenceRegistration() {
        // Only sends the registration broadcast. GeofenceRegistrationReceiver does the actual
        // registration.
        Intent intent = new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
        getActivity().sendBroadcast(intent);
    }
    //endregion

    //region Cancel status
    @Override
    public void onVisitCancelled(VisitCancelModel visitCancelModel) {
        // isCancellable is used as an index into the enum's declared constants: 0 gives the first
        // constant, and a value outside the range throws ArrayIndexOutOfBoundsException.
        cancelStatus = VisitCancelStatus.values()[visitCancelModel.isCancellable];
        // The refresh runs updateButtonState again. With cancelStatus now set, a booked state does
        // not request it again, and status 16 can choose the late-cancel warning.
        refreshDetails();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onCancelFailed(Exception exception) {
        // Closes the loading dialog opened before the cancel-status request and shows the error.
        // cancelStatus stays null, so the next refresh in a booked state asks again.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(exception);
    }
    //endregion

    //region Presenter storage
    @Override
    public Map<String, Object> saveState() {
        // Hands the live presenter out to be kept across recreation, keyed by simple class name so
        // restoreState can find it again.
        HashMap<String, Object> presenters = new HashMap<>();
        // Only the booking presenter is stored, so the map has one entry.
        presenters.put(bookingPresenter.getClass().getSimpleName(), bookingPresenter);
        return presenters;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> objectMap) {
        // Restores the presenter saved by saveState(), keyed by its simple class name; this runs before
        // onCreate, so the null check there keeps the restored presenter and its in-flight request
        // instead of creating a fresh one.
        bookingPresenter = (ClassBookingPresenter) objectMap
                .get(ClassBookingPresenter.class.getSimpleName());
    }
    //endregion
}
