/*
 * Shows one appointment and lets the user book it with a chosen start time and notes, or cancel a
 * visit that already exists. Arguments supply a ScheduleItem, an optional Visit, or an Appointment
 * that is copied into a ScheduleItem. Saved state can override these. The AppointmentBookingDomain
 * presenter does the asynchronous work and reports back through the callback methods below, most
 * of which first dismiss the progress dialog. refreshViews is the single place that derives the
 * displayed start and end times and the button mode. It needs scheduleItem from onCreate and the
 * detailItems rows that onCreateView fills through initDetailList, so it only works after both
 * have run.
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
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.domain.view.AppointmentBookingDomain;
import com.weldaza.fma.domain.view.CancelVisitPresenter;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.AlarmHelper;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CalendarUtil;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.util.ShareHelper;
import com.weldaza.fma.util.UiUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.ReservationAdapter;
import com.weldaza.fma.views.fragments.viewholders.ClassDetailViewHolder;
import com.weldaza.fma.views.fragments.dialog.NotesDialogFragment;
import com.weldaza.fma.views.dialog.PickerDialogFragment;
import com.weldaza.fma.views.dialog.SelfDismissDialog;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.domain.VisitCancelStatus;
import com.galrelor.domain.apiModels.VisitCancelModel;
import com.galrelor.android.util.log.Logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements several listener interfaces so the booking presenter, the visit-cancel callbacks, the
 * retained-state mechanism and a picker dialog rebuilt after rotation can all call back into the
 * same instance.
 */
public class AppointmentDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AppointmentBookingDomain.BookingCallback, CancelVisitPresenter.CancelVisitCallbacks,
        RetainedStateFragment.EnrollmentResponseListener, PickerDialogFragment.ValuePickedListener {

    /**
     * Assigned in onCreateView, so submitBooking, refreshViews and the presenter callbacks that
     * use it rely on the view having been created first.
     */
    private AppSession sessionManager;
    /**
     * Header view holder; refreshViews rebinds it with the schedule item, gym settings and the
     * derived start and end times.
     */
    private ClassDetailViewHolder appointmentView;
    /**
     * One button serves both modes. refreshViews labels it as book/request for a new booking or as
     * cancel when a visit exists, and every click goes to submitBooking.
     */
    private Button appointmentButton;

    private ReservationAdapter detailAdapter;
    /**
     * Rows in resource order: location, start time, end time, notes. The notes row is left out for
     * an existing visit with empty notes, so the list holds three or four entries and refreshViews
     * checks the size before touching index 3.
     */
    private List<ReservationCellInfo> detailItems;

    /**
     * A non-null visit switches the screen to cancel mode: the start-time picker is disabled,
     * times come from the visit, and the button cancels instead of booking.
     */
    private Visit visit;

    /**
     * Both dialogs are cached after the first open, so later taps reuse the same instance and only
     * update its current value.
     */
    private NotesDialogFragment notesDialog;
    private PickerDialogFragment startTimeDialog;
    /**
     * Every time shown on screen and every picker entry is formatted with this short,
     * locale-dependent time format. The picker's current selection is therefore matched by
     * formatted string.
     */
    private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    /**
     * Candidate start times. When it is empty, onResume asks for them to be loaded, and once
     * loaded refreshViews takes the first entry as the default start.
     */
    private ArrayList<Time> times = new ArrayList<>();
    /**
     * Saved as epoch millis, with -1 standing for null, and restored the same way in onCreate.
     */
    private Date selectedStartTime;
    /**
     * True when the fragment was built from an Appointment argument or returns with fragment
     * result 4095 or 555. onResume then submits the booking without a tap and clears the flag.
     * onNoPayment also reads it.
     */
    private boolean fromAppointment = false;
    private String notes = "";
    /**
     * Stays null until the presenter reports the visit's status through onVisitCancelled. It is
     * saved by ordinal.
     */
    private VisitCancelStatus cancelStatus;
    /**
     * Created in onCreate only when restoreState has not already supplied one.
     */
    private AppointmentBookingDomain presenter;
    private ScheduleItem scheduleItem;
    /**
     * Prefix for all argument and saved-state keys below, keeping them distinct from keys used by
     * other fragments in the same Bundle.
     */
    private static final String TAG = "ScheduleAppointmentDetailFragment";
    private static final String ARGS_SCHEDULE_ITEM = TAG + ".ARGS_SCHEDULE_ITEM";
    private static final String ARGS_VISIT_ITEM = TAG + ".ARGS_VISIT_ITEM";
    private static final String ARGS_APPOINTMENT = TAG + ".ARGS_APPOINTMENT";
    private static final String SAVED_SCHEDULE_ITEM = TAG + ".SAVED_SCHEDULE_ITEM";
    private static final String SAVED_VISIT = TAG + ".SAVED_VISIT";
    private static final String SAVED_SCHEDULE_TIMES = TAG + ".SAVED_SCHEDULE_TIMES";
    private static final String SAVED_SELECTED_START_TIME = TAG + ".SAVED_SELECTED_START_TIME";
    private static final String SAVED_NOTES = TAG + ".SAVED_NOTES";
    private static final String SAVED_CANCEL_STATUS = TAG + ".SAVED_CANCEL_STATUS";

    /**
     * Maps the picked index back into times. The index is only valid while times matches the list
     * the picker was built from, which holds because the picker is built once from this list.
     */
    private PickerDialogFragment.ValuePickedListener startTimeListener = new PickerDialogFragment.ValuePickedListener() {
        @Override
        public void onValuePicked(NumberPicker picker, String oldVal, int selectedPos) {
            selectedStartTime = times.get(selectedPos).getDateTime();
            refreshViews();
        }
    };

    /**
     * Reached when a picker recreated after rotation reports to its target fragment. It forwards
     * to the same listener so both paths update selectedStartTime identically.
     */
    @Override
    public void onValuePicked(NumberPicker picker, String value, int index) {
        startTimeListener.onValuePicked(picker, value, index);
    }

    /**
     * Stores the edited notes on the fragment and redraws so the notes row shows them.
     * submitBooking sends these notes with the booking.
     */
    private NotesDialogFragment.NotesListener notesListener = new NotesDialogFragment.NotesListener() {
        @Override
        public void onNotesChanged(String notes) {
            AppointmentDetailFragment.this.notes = notes;
            refreshViews();
        }
    };

    /**
     * Reads the arguments first and then saved state. Any saved values overwrite what the
     * arguments produced, so a recreated fragment keeps the user's selection and notes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize parameters
        Bundle arguments = getArguments();
        // Arguments may be absent. In that case scheduleItem stays null and later steps that
        // dereference it depend on saved state supplying it.
        if (arguments != null) {
            scheduleItem = (ScheduleItem) arguments.getSerializable(ARGS_SCHEDULE_ITEM);
            visit = (Visit) arguments.getSerializable(ARGS_VISIT_ITEM);
            Appointment appointment = (Appointment) arguments.getSerializable(ARGS_APPOINTMENT);
            // Removing the appointment argument after copying means a recreated fragment will not
            // copy it again. It also will not set fromAppointment again, which would trigger
            // another automatic booking in onResume.
            fromAppointment = appointment != null;
            if (fromAppointment) {
                copyFromAppointment(appointment);
                getArguments().remove(ARGS_APPOINTMENT);
            }
        }
        // Keeps a presenter that restoreState already assigned, so in-flight work survives
        // recreation instead of being replaced by a fresh instance.
        if(presenter == null) {
            presenter = new AppointmentBookingDomain(this, getApplicationInstance().getSession(), this);
        }

        // Restore instance state
        if (savedInstanceState != null) {
            // When saved state exists, these values replace the ones derived from arguments,
            // including times built by copyFromAppointment.
            scheduleItem = savedInstanceState.getParcelable(SAVED_SCHEDULE_ITEM);
            visit = savedInstanceState.getParcelable(SAVED_VISIT);
            times = savedInstanceState.getParcelableArrayList(SAVED_SCHEDULE_TIMES);
            notes = savedInstanceState.getString(SAVED_NOTES);
            long selectedStartTimeMillis = savedInstanceState.getLong(SAVED_SELECTED_START_TIME);
            // -1 is the sentinel written by onSaveInstanceState for no selection.
            selectedStartTime = selectedStartTimeMillis == -1 ? null : new Date(selectedStartTimeMillis);
            // The -1 default covers state saved while cancelStatus was null, since
            // onSaveInstanceState writes this key only when a status exists.
            int cancelStatusVal = savedInstanceState.getInt(SAVED_CANCEL_STATUS, -1);
            if (cancelStatusVal >= 0) {
                // Ordinal lookup. For example, a saved 0 becomes values()[0]. This only
                // round-trips while the enum's declaration order stays the same.
                cancelStatus = VisitCancelStatus.values()[cancelStatusVal];
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fetched here rather than in onCreate, so every use of sessionManager happens after view
        // creation.
        sessionManager = getApplicationInstance().getSession();
        // Inflate fragment layout
        View view = inflater.inflate(R.layout.fragment_appointment_detail, container, false);
        appointmentView = new ClassDetailViewHolder(this, view);

        appointmentButton = (Button) view.findViewById(R.id.appointment_button);
        View background = view.findViewById(R.id.classDetailBackground);
        // Uses the theme's text background colour at 80% of its alpha as the backdrop behind the
        // detail list.
        background.setBackgroundDrawable(new ColorDrawable(ColorUtils.scaleAlpha(ContextCompat.getColor(getContext(), R.color.classDetailTextBackground), 0.8f)));
        appointmentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitBooking();
            }
        });
        ButtonStyler.styleButton(appointmentButton, ContextCompat.getColor(getContext(), R.color.successAction));
        GymSettings settings = sessionManager.getGymInfo() != null ? sessionManager.getGymInfo().getSettings() : null;
        // The button is hidden only when the gym explicitly disallows appointment sign-up. Missing
        // gym info, missing settings or a null flag all leave it visible.
        if (settings != null && settings.getAllowAppointmentsSignUp() != null && !settings.getAllowAppointmentsSignUp()) {
            appointmentButton.setVisibility(View.GONE);
        } else {
            appointmentButton.setVisibility(View.VISIBLE);
        }

        // Must run before any refreshViews call, because refreshViews writes into the detailItems
        // rows created here.
        initDetailList(view);

        // Assumes the host is MainNavigationActivity. The share icon lives in its custom action
        // bar view, which onPause hides again.
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.inflateActionBarCustomView(R.layout.schedule_detail_custom_navigation);
        IconTextView shareButton = (IconTextView) activity.getActionBarCustomView().findViewById(R.id.schedule_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAppointment();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Deal with arguments that were stored for permission request
        Bundle arguments = getArguments();
        // Set by onRequestPermissionsResult when calendar permission is denied. The key is removed
        // so it is handled once, and the early return skips the rest of resume, including
        // presenter.onStart.
        if (arguments != null && arguments.containsKey("CalendarHelper.ARG_SHOULD_POP_FRAGMENT")) {
            boolean shouldPop = arguments.getBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            arguments.remove("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            if (shouldPop) {
                ((MainNavigationActivity) getActivity()).resetToRoot();
            }
            return;
        }

        // onPause calls presenter.onStop, so the presenter is restarted and this fragment
        // re-registered as its listener on every resume.
        presenter.onStart();
        presenter.setListener(this);

        // Prepares the checkout-success dialog. Dismissing it clears fromAppointment and submits
        // the booking, which is how the 555 result below continues.
        final SelfDismissDialog checkoutSuccess = UiUtils.checkoutSuccessDialog(getChildFragmentManager(), "ScheduleEnrollmentDetail.CHECKOUT_SUCCESS_TAG", new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fromAppointment = false;
                submitBooking();
            }
        });

        // Display appointment info
        refreshViews();

        // A request still running from before is shown as a loading dialog; its callback will
        // dismiss it and update the screen.
        if (presenter.isLoading()) {
            getDialogHelper().showLoadingDialog();
        } else {
            // Check for returned result
            MainNavigationActivity activity = (MainNavigationActivity) getActivity();
            int result = activity.getFragmentResult();
            // Results 4095 and 555 are both consumed by resetting the activity's result to
            // RESULT_CANCELED, so a later resume does not react again. For 555, booking waits
            // until the success dialog is dismissed.
            boolean reset = result == 4095 || result == 555;
            if (reset) {
                activity.setFragmentResult(Activity.RESULT_CANCELED);
                fromAppointment = true;
                if (result == 555) {
                    checkoutSuccess.show(getChildFragmentManager(), "ScheduleEnrollmentDetail.CHECKOUT_SUCCESS_TAG");
                    return;
                }
            }

            // For example, opened with an Appointment argument: fromAppointment is true, so the
            // flag is cleared and the booking is submitted immediately.
            if (fromAppointment) {
                fromAppointment = false;
                submitBooking();
            } else if (times == null || times.size() == 0) {
                // An absent or empty list is filled either by the presenter (new booking) or
                // directly from the visit.
                loadAppointmentTimes();
            } else {
                refreshViews();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismiss any open dialogs / open background tasks
        getDialogHelper().dismissProgressDialog();
        // Stops the presenter while the fragment is not visible; onResume restarts it.
        if (presenter != null) {
            presenter.onStop();
        }
        ((MainNavigationActivity)getActivity()).hideActionBarCustomView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final MainNavigationActivity activity = (MainNavigationActivity) getActivity();

        // 47805 is the request code submitBooking passes to the authentication screen. After a
        // successful login, the drawer is refreshed and the booking is retried. Other codes are
        // ignored.
        switch (requestCode) {
            case 47805:
                if(resultCode == Activity.RESULT_OK) {
                    View parentView = getView();
                    if(parentView != null) {
                        Snackbar.make(parentView, R.string.now_you_are_logged_in, Snackbar.LENGTH_SHORT).show();
                    }
                    activity.refreshMenuDrawer();
                    submitBooking();
                }
                break;
        }
    }

    private void copyFromAppointment(Appointment appointment) {
        // Set scheduleItem info
        scheduleItem = new ScheduleItem();
        // Builds a ScheduleItem from the appointment's session type, staff, start and location so
        // the rest of the fragment only deals with ScheduleItem.
        scheduleItem.setSessionType(appointment.getSessionType());
        scheduleItem.setStaff(appointment.getStaff());
        scheduleItem.setStartDateTime(appointment.getStartDateTime());
        scheduleItem.setLocation(appointment.getLocation());
        // End time is start plus the session's default length in minutes. For example, a 45-minute
        // length adds 45 × 60 × 1000 = 2,700,000 ms. With no default length the end stays null and
        // is shown as blank.
        Date endTime = scheduleItem.getSessionType().getDefaultTimeLength() != null ?
                new Date(appointment.getStartDateTime().getTime() + (scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000)) : null;
        scheduleItem.setEndDateTime(endTime);

        // Set extra appointment info
        notes = appointment.getNotes();
        // A single time entry equal to the appointment's start makes it the selected start.
        // Because the list is not empty, onResume will not load times from the presenter.
        times = new ArrayList<Time>();
        Time appointmentTime = new Time();
        appointmentTime.setDateTime(appointment.getStartDateTime());
        times.add(appointmentTime);
    }

    private void initDetailList(View view) {
        // Initialize ListView where the details of the item are displayed
        ListView list = (ListView) view.findViewById(android.R.id.list);

        // Fill the list with info
        detailItems = new ArrayList<ReservationCellInfo>();
        // Row content is chosen by index, so the order of this string array must match the switch
        // below. Any title beyond the fourth gets the text "Error".
        String[] titles = getResources().getStringArray(R.array.appointment_detail_items);
        for (int i = 0; i < titles.length; i++) {
            ReservationCellInfo info = new ReservationCellInfo();
            info.setTitle(titles[i]);
            String text;
            switch (i) {
                case 0:
                    text = scheduleItem.getLocation().getName();
                    break;
                case 1:
                    text = scheduleItem.getStartDateTime() != null ? timeFormat.format(scheduleItem.getStartDateTime()) : "";
                    // The start-time row shows an arrow only for a new booking, matching
                    // createDialog, which opens the picker only when visit is null.
                    info.setShowArrow(visit == null);
                    break;
                case 2:
                    text = scheduleItem.getEndDateTime() != null ? timeFormat.format(scheduleItem.getEndDateTime()) : "";
                    break;
                case 3:
                    // Like the start row, the notes row shows an arrow only when no visit exists.
                    info.setShowArrow(visit == null);
                    if (TextUtils.isEmpty(notes) && visit != null) {
                        // skip an empty notes row for an existing visit
                        continue;
                    } else {
                        text = notes;
                    }
                    break;
                default:
                    text = "Error";
                    break;
            }
            info.setText(text);
            detailItems.add(info);
        }

        // Set list adapter
        detailAdapter = new ReservationAdapter(getActivity(), detailItems);
        list.setAdapter(detailAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogFragment dialog = createDialog(position);
        if (dialog != null) {
            DialogHelper.showFragmentDialog(getActivity(), dialog);
        }
    }

    /**
     * Row 1 opens the start-time picker and row 3 the notes editor; every other position yields
     * null.
     */
    private DialogFragment createDialog(int position) {
        DialogFragment dialog = null;
        switch (position) {
            case 1:
                // Select start time
                if(visit == null) {
                    // The current selection is passed as its formatted string, so the picker can
                    // highlight the matching entry.
                    String selectedTime = null;
                    if (selectedStartTime != null) {
                        selectedTime = timeFormat.format(selectedStartTime);
                    }
                    // The picker's entries are fixed when it is first built. Later opens only move
                    // the highlighted value, even if times has changed since.
                    if (startTimeDialog == null) {
                        // This local list shadows the times field and holds the formatted strings
                        // shown in the picker.
                        List<String> times = new ArrayList<String>();
                        for (Time time : this.times) {
                            times.add(timeFormat.format(time.getDateTime()));
                        }
                        startTimeDialog = PickerDialogFragment.newInstance(R.string.appointment_start_time_selector_title,
                                times, selectedTime, startTimeListener);
                        // A picker rebuilt after rotation hands the value to this fragment.
                        startTimeDialog.setTargetFragment(this, 0);
                    } else {
                        startTimeDialog.setSelectedValue(selectedTime);
                    }
                    dialog = startTimeDialog;
                }
                break;
            case 3:
                // Add notes
                if (notesDialog == null) {
                    notesDialog = NotesDialogFragment.newInstance(R.string.appointment_notes, notes, notesListener);
                }
                notesDialog.setNotes(notes);
                dialog = notesDialog;
                break;
        }
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Mirrors the restore logic in onCreate: -1 for no selected start, and the cancel status
        // key is omitted while cancelStatus is null.
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVED_SCHEDULE_ITEM, scheduleItem);
        outState.putParcelable(SAVED_VISIT, visit);
        outState.putParcelableArrayList(SAVED_SCHEDULE_TIMES, times);
        outState.putLong(SAVED_SELECTED_START_TIME, selectedStartTime != null ? selectedStartTime.getTime() : -1);
        outState.putString(SAVED_NOTES, notes);
        if (cancelStatus != null) {
            outState.putInt(SAVED_CANCEL_STATUS, cancelStatus.ordinal());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Analytics analytics;
        // 273 is the request code requestCalendarAccess uses for WRITE_CALENDAR. Other codes go to
        // the superclass.
        switch (requestCode) {
            case 273:
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    // Retries with the appointment that requestCalendarAccess stored in the
                    // arguments before asking for permission.
                    requestCalendarAccess((Appointment) getArguments().getParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT"));
                } else {

                    // On denial, this flag is stored in the arguments so the next onResume pops
                    // back to the root screen instead of refreshing.
                    Bundle arguments = getArguments();
                    if (arguments == null) {
                        arguments = new Bundle();
                        setArguments(arguments);
                    }
                    arguments.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                }
                // The boolean tracked is the grant result, so the same event records both
                // outcomes.
                analytics = Analytics.getInstance();
                analytics.trackEvent("(Permissions)", new Object[] { "Calendar permission accepted", granted });

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Picks the start and end times from four cases. No times: use the schedule item's own start
     * and end. Visit: use the visit's start and end. No user choice yet, or the same Date object
     * as the item's start: use the first loaded time. Otherwise: use the chosen time. In the last
     * two cases, the end is the start plus the default length when one exists.
     */
    private void refreshViews() {
        final GymSettings settings = AppSession.getInstance(getActivity()).getGymInfo().getSettings();
        // time display
        String startTimeStr;
        String endTimeStr;
        Date endTime = scheduleItem.getEndDateTime();
        // In this branch selectedStartTime is set to the schedule item's start, so a later call
        // with loaded times falls into the identity check below and switches to the first loaded
        // time.
        if (times.isEmpty()) {
            startTimeStr = timeFormat.format(scheduleItem.getStartDateTime());
            selectedStartTime = scheduleItem.getStartDateTime();
        } else if (visit != null) {
            selectedStartTime = times.get(0).getDateTime();
            startTimeStr = timeFormat.format(times.get(0).getDateTime());
            endTime = visit.getEndDateTime();
        } else if (selectedStartTime == null || selectedStartTime == scheduleItem.getStartDateTime()) {
            selectedStartTime = times.get(0).getDateTime();
            startTimeStr = timeFormat.format(times.get(0).getDateTime());
            if (scheduleItem.getSessionType().getDefaultTimeLength() != null) {
                endTime = new Date(times.get(0).getDateTime().getTime() + (scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000));
            }
        } else {
            // For example, if the user picked 9:30 with a 60-minute default length, the end
            // becomes 10:30. Without a default length, the schedule item's end is kept.
            startTimeStr = timeFormat.format(selectedStartTime);
            if (scheduleItem.getSessionType().getDefaultTimeLength() != null) {
                endTime = new Date(selectedStartTime.getTime() + (scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000));
            }
        }
        appointmentView.bind(scheduleItem, settings, selectedStartTime, endTime);

        // Update start date / end date in details
        detailItems.get(1).setText(startTimeStr);
        // Rows 1 and 2 always exist, because initDetailList can only leave out row 3; a null end
        // is shown as an empty string.
        endTimeStr = endTime != null ? timeFormat.format(endTime) : "";
        detailItems.get(2).setText(endTimeStr);
        // Only a four-row list has a notes row; for a visit with empty notes it was left out.
        if (detailItems.size() == 4) {
            String notesText = (notes != null && !"".equals(notes)) ? notes : "";
            detailItems.get(3).setText(notesText);
        }
        detailAdapter.notifyDataSetChanged();

        // The cancel status is requested only while unknown. Its answer arrives in
        // onVisitCancelled, which sets cancelStatus and calls back here, so the request is not
        // repeated. The button is hidden only for NON_CANCELLABLE.
        if (visit != null) {
            if (cancelStatus == null) {
                presenter.requestVisit(visit, this);
            } else {
                appointmentButton.setVisibility(cancelStatus == VisitCancelStatus.NON_CANCELLABLE ? View.GONE : View.VISIBLE);
            }
            appointmentButton.setText(R.string.appointment_cancel);
            ButtonStyler.styleButton(appointmentButton, ContextCompat.getColor(getContext(), R.color.cancelAction));
        } else {
            // When the location confirms appointments directly, the button says book; otherwise it
            // says request.
            LocationMBOSettings mboSettings = sessionManager.getMboSettings();
            if (mboSettings != null && mboSettings.getApptDirectConfirm()) {
                appointmentButton.setText(R.string.appointment_book_appointment);
            } else {
                appointmentButton.setText(R.string.appointment_request_appointment);
            }
            ButtonStyler.styleButton(appointmentButton, ContextCompat.getColor(getContext(), R.color.successAction));
        }

        // A notes dialog found among the shown dialogs, for instance one recreated by the
        // framework, is adopted and pointed at this fragment's listener so its edits still reach
        // notes.
        DialogFragment dialogFrag = DialogHelper.findDialogFragment(getActivity());
        if (dialogFrag instanceof NotesDialogFragment) {
            notesDialog = (NotesDialogFragment) dialogFrag;
            notesDialog.setListener(notesListener);
        }
    }

    protected void submitBooking() {
        // Guests are sent to authentication with code 47805, and onActivityResult calls this
        // method again after login. With a visit, the user confirms cancellation. Otherwise the
        // presenter books, with the outcome arriving in onAppointmentBooked, onNoPayment,
        // onBookingFailed, onError, onDone or onCancel.
        if (sessionManager.isGuestMode()) {
            NavigationHelper.startAuthenticationForResult(this, 47805);
        } else {
            if (visit != null) {
                showCancelDialog();
            } else {
                getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
                presenter.startBooking(scheduleItem, selectedStartTime, notes);
            }
        }
    }

    /**
     * Reached from onSuccess. It offers to resend activation; on confirm it loads the username and
     * shows either the activation-sent dialog or the error.
     */
    private void confirmCancel() {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showResendActivationDialog(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    getDialogHelper().showLoadingDialog();
                    presenter.loadUsername(new LoginController.UsernameListener() {
                        @Override
                        public void onUsernameLoaded(String username) {
                            getDialogHelper().dismissProgressDialog();
                            getDialogHelper().showActivationSentDialog(username);
                        }
                        @Override
                        public void onUsernameError(Exception error) {
                            getDialogHelper().dismissProgressDialog();
                            getDialogHelper().showErrorDialog(error);
                        }
                    });
                }
            }
        });
    }

    private void showCancelDialog() {
        final String title = Application.getInstance().getString(R.string.dialog_attention_title);
        // Late-cancel wording and flag apply only when the known status is CANCELLABLE_LATE. An
        // unknown status uses the regular confirmation and passes false to cancelVisitBooking.
        final boolean lateCancel = cancelStatus != null ?
                cancelStatus == VisitCancelStatus.CANCELLABLE_LATE : false;
        final String message = getString(lateCancel ? R.string.appointment_late_cancel_warning_msg :
                R.string.appointment_cancel_confirmation_message, scheduleItem.getSessionType().getName());
        getDialogHelper().showYesNoDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
                    presenter.cancelVisitBooking(visit, lateCancel);
                }
            }
        });
    }

    private void loadAppointmentTimes() {
        // New bookings load times asynchronously, with the result in onTimesLoaded. For a visit,
        // the only time is the visit's start, so the refresh happens immediately.
        if (visit == null) {
            getDialogHelper().showLoadingDialog();
            presenter.loadSessionTimes(scheduleItem);
        } else {
            times = new ArrayList<>();
            Time appointmentTime = new Time();
            appointmentTime.setDateTime(visit.getStartDateTime());
            times.add(appointmentTime);
            refreshViews();
        }
    }

    private void shareAppointment() {
        // Builds the share intent from the schedule item and starts it directly, then records the
        // share event.
        startActivity(ShareHelper.shareScheduleItem(getActivity(), scheduleItem));
        Analytics.getInstance().trackEvent("(Sharing) | Appointment shared");
    }

    @Override
    public void onError(Exception error) {
        // Volley failures get the generic network-error dialog; any other exception is shown
        // through showErrorDialog.
        if (error instanceof VolleyError) {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showNetworkErrorDialog();
            return;
        }
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(error);
    }

    @Override
    public void onDone() {
        // Callback outcome that clears the progress dialog and asks the user to complete missing
        // profile fields.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showMissingProfileFieldsDialog();
    }

    @Override
    public void onCancel() {
        // Callback outcome that clears the progress dialog and asks the user for missing billing
        // information.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showMissingBillingInfoDialog();
    }

    @Override
    public void onTimesLoaded(List<Time> times) {

        // One Calendar is reused for every entry, which is fine because each iteration sets its
        // time before overwriting the date fields.
        Calendar dateTime = Calendar.getInstance();
        Date startDateTime = scheduleItem.getStartDateTime();
        Calendar startDateTimeCalendar = new GregorianCalendar();
        startDateTimeCalendar.setTime(startDateTime);
        // Move each loaded time onto the day of the scheduled item
        for (Time time : times) {
            // Keeps each loaded time of day and replaces its year, month and day with the
            // scheduled item's. For example, 14:30 on any date becomes 14:30 on the item's day.
            // The passed Time objects are modified in place.
            dateTime.setTime(time.getDateTime());
            dateTime.set(Calendar.YEAR, startDateTimeCalendar.get(Calendar.YEAR));
            dateTime.set(Calendar.MONTH, startDateTimeCalendar.get(Calendar.MONTH));
            dateTime.set(Calendar.DAY_OF_MONTH, startDateTimeCalendar.get(Calendar.DAY_OF_MONTH));
            time.setDateTime(dateTime.getTime());
        }

        // Stores a copy of the list, so later changes to the caller's list do not affect times.
        // The Time objects themselves are shared.
        this.times = new ArrayList<>(times);

        refreshViews();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onBookingFailed(Exception exception) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onAppointmentCancelled(Appointment appointment) {
        getDialogHelper().dismissProgressDialog();
        CalendarUtil.CalendarEvent calendarEvent = new CalendarUtil.CalendarEvent();
        calendarEvent.setTitle(scheduleItem.getSessionType().getName());
        calendarEvent.setStart(scheduleItem.getStartDateTime());
        calendarEvent.setEnd(scheduleItem.getEndDateTime());
        List<CalendarUtil.CalendarEvent> events = new ArrayList<>();
        events.add(calendarEvent);

        // When review notifications are enabled, the review alarm scheduled at booking is
        // cancelled using the same id, location and gym name. A missing appointment id maps to 0,
        // and a missing selected gym falls back to the app name.
        if (sessionManager.isReviewNotificationEnabled()) {
            String gymName;
            if (getApplicationInstance().getSelectedGym() != null) {
                gymName = getApplicationInstance().getSelectedGym().getName();
            } else {
                gymName = getString(R.string.app_name);
            }
            int visitId = appointment.getAppointmentID() != null ? appointment.getAppointmentID().intValue() : 0;

            AlarmHelper.cancelAppointmentReview(getContext(), visitId, sessionManager.getMasterLocationId(),
                    gymName, appointment.getEndDateTime());
        }

        // With calendar permission, the matching event built from the schedule item's title, start
        // and end is removed before the success dialog. Without it, the success dialog appears
        // directly. Both paths return to the root screen on OK.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) ==
                PackageManager.PERMISSION_GRANTED) {
            CalendarUtil.removeEvents(events, getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getDialogHelper().showDialog(R.string.dialog_success_title, R.string.dialog_appointment_has_been_canceled_message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((MainNavigationActivity) getActivity()).resetToRoot();
                        }
                    });
                }
            });
        } else {
            getDialogHelper().showDialog(R.string.dialog_success_title, R.string.dialog_appointment_has_been_canceled_message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((MainNavigationActivity) getActivity()).resetToRoot();
                }
            });
        }
    }

    @Override
    public void onAppointmentBooked(final Appointment appointment) {
        getDialogHelper().dismissProgressDialog();
        final String title = getString(R.string.appointment_book_success, scheduleItem.getSessionType().getName());
        String addReminderTitle = getString(R.string.booking_add_reminder);
        SparseArray<CharSequence> buttons = DialogHelper.createButtonArray(getString(R.string.close), (CharSequence) addReminderTitle, null);
        final String dismiss = getString(R.string.dialog_success_title);
        final DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button adds a calendar reminder, possibly asking for permission
                // first, and the neutral button returns to the root screen. Any other button does
                // nothing here.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        requestCalendarAccess(appointment);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        // This is the close button
                        ((MainNavigationActivity) getActivity()).resetToRoot();
                        break;
                }
            }
        };

        // Schedules a review notification tied to the appointment's end time. A missing
        // appointment id becomes 0, and a missing selected gym falls back to the app name.
        if (sessionManager.isReviewNotificationEnabled()) {
            String gymName;
            if (getApplicationInstance().getSelectedGym() != null) {
                gymName = getApplicationInstance().getSelectedGym().getName();
            } else {
                gymName = getString(R.string.app_name);
            }
            int visitId = appointment.getAppointmentID() != null ? appointment.getAppointmentID().intValue() : 0;

            AlarmHelper.scheduleAppointmentReview(getContext(), visitId, sessionManager.getMasterLocationId(),
                    gymName, appointment.getEndDateTime());
        }

        // Passed as the last argument of showSuccessDialog; its overridden method shares the
        // appointment through the same path as the action bar share icon.
        final android.app.a_2.c_2 onShareClick = new android.app.a_2.c_2() {
            @Override
            public void a(DialogInterface dialog) {
                shareAppointment();
            }
        };

        getDialogHelper().showSuccessDialog(dismiss, title, buttons, onClick, onShareClick);
    }

    @Override
    public void onVisitCancelled(VisitCancelModel cancelStatus) {
        // The integer is used as an ordinal of VisitCancelStatus. A value outside the enum's range
        // throws. The refresh then shows or hides the cancel button.
        this.cancelStatus = VisitCancelStatus.values()[cancelStatus.isCancellable];
        refreshViews();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onCancelFailed(Exception exception) {
        // Clears the progress dialog shown for the cancel request and displays the exception's
        // error.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(exception);
    }

    @Override
    public void onCancelFailed2(Exception error) {
        // Same handling as onCancelFailed: clears the progress dialog and shows the error.
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showErrorDialog(error);
    }

    @Override
    public void showMessage(@StringRes int messageId) {
        getDialogHelper().dismissProgressDialog();

        final String title = Application.getInstance().getString(R.string.dialog_attention_title);
        // The message resource is formatted with the session type's name. Confirming always
        // cancels with the late flag set to true.
        final String message = getString(messageId, scheduleItem.getSessionType().getName());
        getDialogHelper().showYesNoDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
                    presenter.cancelVisitBooking(visit, true);
                }
            }
        });
    }

    @Override
    public void onNoPayment(Appointment appointment) {
        getDialogHelper().dismissProgressDialog();
        // Gym info or settings may be missing, and then the services tab counts as disabled.
        GymSettings settings = AppSession.getInstance(Application.getInstance()).getGymInfo() != null
                ? AppSession.getInstance(Application.getInstance()).getGymInfo().getSettings() : null;
        boolean showServicesTab = settings != null ? settings.getEnableBuyServicesTab() : false;

        // When the services tab is enabled and fromAppointment is false, the appointment is handed
        // to the services purchase screen. Otherwise the no-payment message is shown as an error.
        if (showServicesTab && !fromAppointment) {
            Bundle args = new Bundle();
            args.putParcelable("POSServicesFragment.ARG_APPOINTMENT", appointment);
            startActivity(NavigationHelper.posServicesIntent(getContext(), args));
        } else {
            String message = Application.getInstance().getString(R.string.appointment_no_payment);
            getDialogHelper().showErrorDialog(new AlertMessage(message));
        }
    }

    @Override
    public void onSuccess() {
        // Delegates to confirmCancel, which shows the resend-activation flow.
        confirmCancel();
    }

    private void requestCalendarAccess(final Appointment appointment) {
        // Without permission, the appointment is stored in the arguments so
        // onRequestPermissionsResult can retry after a grant. A rationale, when the platform asks
        // for one, is shown first, and the request with code 273 is made once it is dismissed.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // Save the appointment to potentially save to calendar after user grants permission
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
                setArguments(arguments);
            }
            arguments.putParcelable("CalendarHelper.SAVED_PERMISSION_OBJECT", appointment);

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                // Show an explanation to the user; request the permission once it is dismissed.
                String title = getString(R.string.permissions_request_title);
                String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));
                getDialogHelper().showIconDialog(title, message, FontAwesomeIcons.fa_calendar,
                        R.color.primaryAction, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                requestPermissions(new String[] {Manifest.permission.WRITE_CALENDAR},
                                        273);
                            }
                        });

            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(new String[] {Manifest.permission.WRITE_CALENDAR},
                        273);
            }
        } else {
            // With permission granted, one calendar event is added from the appointment's session
            // name, start and end. The dialog's click returns to the root screen.
            CalendarUtil.CalendarEvent calendarEvent = new CalendarUtil.CalendarEvent();
            calendarEvent.setTitle(appointment.getSessionType().getName());
            // The location joins both address lines with a comma.
            calendarEvent.setLocation(String.format("%s, %s", appointment.getLocation().getAddress(), appointment.getLocation().getAddress2()));
            calendarEvent.setStart(appointment.getStartDateTime());
            calendarEvent.setEnd(appointment.getEndDateTime());
            List<CalendarUtil.CalendarEvent> events = new ArrayList<>();
            events.add(calendarEvent);
            CalendarUtil.addEvents(events, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainNavigationActivity) getActivity()).resetToRoot();
                }
            }, getActivity());
        }
    }

    @Override
    public Map<String, Object> saveState() {
        // Stores the presenter under its runtime class's simple name. restoreState looks it up by
        // AppointmentBookingDomain's simple name, so the two keys match only while the presenter
        // is exactly that class.
        Map<String, Object> state = new HashMap<>();
        state.put(presenter.getClass().getSimpleName(), presenter);
        return state;
    }

    @Override
    public void restoreState(@NonNull Map<String, Object> state) {
        Logger.debug("Loading retained Fragment Data %1$s", state);
        // Replaces the presenter with the retained one. onCreate then skips creating a new
        // instance because presenter is already set.
        presenter = (AppointmentBookingDomain) state.get(AppointmentBookingDomain.class.getSimpleName());
    }
}
