/*
 * Lets a signed-in user book a repeating series of one class: a list of five reservation rows sets
 * the repeat interval, weekdays, start date and end date, and shows the resulting number of
 * bookings. onCreate reads the class from the fragment arguments or restores the saved choices,
 * and creates a ClassBookingPresenter that reports back through the BookingCallback and enrollment
 * methods. Tapping a row opens a dialog whose listener writes the new value into the fields,
 * rewrites that row's text and recounts the dates via ClassBookingPresenter.calculateDates.
 * onResume asks the presenter for the class schedule, and onScheduleLoaded fills in the weekday
 * choices; the book button then submits the computed dates. onEnrollmentComplete shows a booking
 * summary, which can add the classes to the device calendar through a WRITE_CALENDAR permission
 * flow that parks its data in the arguments bundle, or share the class.
 */
package com.weldaza.fma.views.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.domain.view.ClassBookingPresenter;
import com.weldaza.fma.domain.view.LoginController;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.geofence.GeofenceRegistrationReceiver;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.AlarmHelper;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.CalendarUtil;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DateTimeFormats;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.ShareHelper;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.adapters.ReservationAdapter;
import com.weldaza.fma.views.fragments.viewholders.ClassDetailViewHolder;
import com.weldaza.fma.views.fragments.dialog.BookingSummaryDialog;
import com.weldaza.fma.views.dialog.CalendarDateDialog;
import com.weldaza.fma.views.fragments.dialog.DayPickerDialog;
import com.weldaza.fma.views.fragments.dialog.EveryDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.galrelor.connect.utils.ClassConverter;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Visit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the presenter's booking callback and as its enrollment listener; most presenter
 * callbacks end by dismissing the progress dialog shown before the request started.
 */
public class ClassSignupFragment extends BaseFragment implements AdapterView.OnItemClickListener, ClassBookingPresenter.BookingCallback, RetainedStateFragment.EnrollmentResponseListener {
    /**
     * Request code passed to requestPermissions for WRITE_CALENDAR and matched again in
     * onRequestPermissionsResult to route the answer.
     */
    private static final int CALENDAR_PERMISSION_REQUEST = 273;
    /**
     * Class being booked, read from the arguments; its start date seeds the default dates and the
     * preselected weekday, and after a successful booking it is updated in place.
     */
    private ClassTypeObject classType;

    private ClassDetailViewHolder classDetailPresenter;

    private Button bookClass;
    private ReservationAdapter reservationAdapter;
    /**
     * Rows are kept in a fixed order: 0 repeat interval, 1 weekdays, 2 start date, 3 end date, 4
     * total count; the listeners and updateScheduleCount reach them by these indexes.
     */
    private List<ReservationCellInfo> reservationCells;
    private Date startDate;
    private Date endDate;
    /**
     * Holds 2 or 3, the date row that opened the shared calendar dialog; calendarListener uses it
     * to decide which date to set, and it is saved so routing still works after recreation.
     */
    private int datePickerIndex;
    private String everyAmount;
    private String everyType;
    /**
     * daysOfWeek and selectedDays are parallel: selectedDays[i] says whether daysOfWeek[i] is
     * chosen, so both must have the same length and order.
     */
    private String[] daysOfWeek;
    private boolean[] selectedDays;
    /**
     * Null until the presenter delivers the schedule or it is restored; while null the total row
     * is not recomputed.
     */
    private ClassSchedule classSchedule;
    /**
     * True on a fresh start so onResume fetches the schedule; false once it has been restored or
     * loaded.
     */
    private boolean shouldLoadSchedule;
    /**
     * Built on the first tap of their row and reused on later taps, so they are created with the
     * values current at that first tap.
     */
    private DialogFragment everyDialog;
    private DialogFragment dayPickerDialog;
    private ListView reservationList;
    /**
     * Short weekday name in the default locale, such as "Mon", used for the single default day.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
    /**
     * Full weekday, short month and day of month, such as "Monday Mar/4", shown in the start and
     * end date rows.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMM/d", Locale.getDefault());
    private ClassBookingPresenter signupPresenter;
    /**
     * Session read for the review-notification setting, the master location id and sharing.
     */
    private AppSession account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is dereferenced directly, so the fragment must be created with arguments.
        Bundle args = getArguments();
        classType = args.getParcelable("ScheduleClassSignupFragment.ARG_CLASS");
        shouldLoadSchedule = true;

        if (savedInstanceState == null) {
            if (classType != null) {
                // Both dates start on the class's own day, so a fresh booking covers exactly one
                // date until the user widens the range; new Date objects keep later edits off the
                // class's date.
                startDate = new Date(classType.getStartDate().getTime());
                endDate = new Date(classType.getStartDate().getTime());
            }
        } else {
            // Rebuild every value written in onSaveInstanceState; the schedule is restored too, so
            // no reload is needed.
            long startDateTime = savedInstanceState.getLong(SAVED_START_DATE);
            long endDateTime = savedInstanceState.getLong(SAVED_END_DATE);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(startDateTime);
            startDate = cal.getTime();
            cal.setTimeInMillis(endDateTime);
            endDate = cal.getTime();
            datePickerIndex = savedInstanceState.getInt(SAVED_DATE_PICKER_INDEX);
            everyAmount = savedInstanceState.getString(SAVED_EVERY_AMOUNT_VALUE);
            everyType = savedInstanceState.getString(SAVED_EVERY_TYPE_VALUE);
            daysOfWeek = savedInstanceState.getStringArray(SAVED_DAYS_OF_WEEK);
            selectedDays = savedInstanceState.getBooleanArray(SAVED_SELECTED_DAYS_OF_WEEK);
            classSchedule = savedInstanceState.getParcelable(SAVED_CLASS_SCHEDULE);

            shouldLoadSchedule = false;
        }

        // The null check keeps a presenter that is already set, for example one put back through
        // restoreState.
        if (signupPresenter == null) {
            signupPresenter = new ClassBookingPresenter(this, getApplicationInstance().getSession(), this);
        }
        account = getApplicationInstance().getSession();
        // A dialog still on screen after recreation no longer points at this fragment's listeners,
        // so they are attached again to let its result reach this instance.
        if (savedInstanceState != null) {
            final DialogFragment dialogFragment = DialogHelper.findDialogFragment(getActivity());
            if (dialogFragment != null) {
                attachDialogListener(dialogFragment);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_class_signup, container, false);
        classDetailPresenter = new ClassDetailViewHolder(this, view);
        // The detail background uses the classDetailTextBackground colour with its alpha scaled by
        // 0.8.
        view.findViewById(R.id.classDetailBackground).setBackgroundDrawable(new ColorDrawable(
                ColorUtils.scaleAlpha(ContextCompat.getColor(getContext(), R.color.classDetailTextBackground), 0.8f)));
        bookClass = (Button) view.findViewById(R.id.class_reservation_recurring);
        reservationList = (ListView) view.findViewById(R.id.class_reservation_list);
        // Rows must exist before binding; when no weekday choice was restored this reads the class
        // start date for the default day.
        setUpReservationRows();
        bookClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the loaded schedule's class description id as the program id passed to the
                // booking.
                bookClasses(classSchedule.getClassDescription().getId());
            }
        });
        ButtonStyler.styleButton(bookClass, ContextCompat.getColor(getContext(), R.color.successAction));
        bindClassDetails();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        // The flag is set by the calendar-permission flow when access was refused without a
        // rationale; it is removed once read, so only one resume pops the screen.
        if (bundle != null && bundle.containsKey("CalendarHelper.ARG_SHOULD_POP_FRAGMENT")) {
            boolean shouldPop = bundle.getBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            bundle.remove("CalendarHelper.ARG_SHOULD_POP_FRAGMENT");
            if (shouldPop) {
                ((MainNavigationActivity) getActivity()).popBackStackAndRefresh();
            }
        } else {
            // Restart the presenter and register this fragment as its callback before asking about
            // booking state.
            signupPresenter.onStart();
            signupPresenter.setCallback(this);
            updateScheduleCount();

            // A booking still running, for example across a rotation, gets its progress dialog
            // back instead of new work being started.
            if (signupPresenter.isBookingInProgress()) {
                getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
            } else {
                MainNavigationActivity activity = (MainNavigationActivity) getActivity();
                // An activity result of 4095 replays the book button on this resume and is reset
                // to 0 so the replay happens only once.
                if (activity.getFragmentResult() == 4095) {
                    activity.setFragmentResult(0);
                    bookClass.performClick();
                } else if (shouldLoadSchedule) {
                    loadClassSchedule();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CALENDAR_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                boolean permissionGranted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                // On grant, retry the calendar insert with the classes that addToCalendar stored
                // in the arguments.
                if (permissionGranted) {
                    addToCalendar(getArguments().getParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT"));
                } else {
                    // Refused but still askable: explain why, then ask again when the explanation
                    // dialog is dismissed.
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_CALENDAR)) {
                        String title = getString(R.string.permissions_request_title);
                        String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));
                        getDialogHelper().showIconDialog(title, message,
                                FontAwesomeIcons.fa_calendar, R.color.primaryAction,
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(final DialogInterface dialog) {
                                        requestPermissions(new String[]{android.Manifest.permission.WRITE_CALENDAR},
                                                CALENDAR_PERMISSION_REQUEST);
                                    }
                                });
                    } else {
                        // Refused with no rationale: mark the fragment so the next onResume pops
                        // it; arguments are created if the fragment has none.
                        Bundle bundle = getArguments();
                        if (bundle == null) {
                            bundle = new Bundle();
                            setArguments(bundle);
                        }
                        bundle.putBoolean("CalendarHelper.ARG_SHOULD_POP_FRAGMENT", true);
                    }
                }

                // Logged for both outcomes, with the grant result as the value.
                Analytics.getInstance().trackEvent("(Permissions)", "Calendar permission accepted", permissionGranted);

                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Both dates must be set here; they are stored as epoch milliseconds and rebuilt through a
        // Calendar in onCreate.
        out.putLong(SAVED_START_DATE, startDate.getTime());
        out.putLong(SAVED_END_DATE, endDate.getTime());
        out.putInt(SAVED_DATE_PICKER_INDEX, datePickerIndex);
        out.putString(SAVED_EVERY_AMOUNT_VALUE, everyAmount);
        out.putString(SAVED_EVERY_TYPE_VALUE, everyType);
        out.putStringArray(SAVED_DAYS_OF_WEEK, daysOfWeek);
        out.putBooleanArray(SAVED_SELECTED_DAYS_OF_WEEK, selectedDays);
        out.putParcelable(SAVED_CLASS_SCHEDULE, classSchedule);
    }

    /**
     * Bundle keys for the saved state; each is written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String SAVED_START_DATE = "SAVED_START_DATE";
    private static final String SAVED_END_DATE = "SAVED_END_DATE";
    private static final String SAVED_DATE_PICKER_INDEX = "SAVED_DATE_PICKER_INDEX";
    private static final String SAVED_EVERY_AMOUNT_VALUE = "SAVED_EVERY_AMOUNT_VALUE";
    private static final String SAVED_EVERY_TYPE_VALUE = "SAVED_EVERY_TYPE_VALUE";
    private static final String SAVED_DAYS_OF_WEEK = "SAVED_DAYS_OF_WEEK";
    private static final String SAVED_SELECTED_DAYS_OF_WEEK = "SAVED_SELECTED_DAYS_OF_WEEK";
    private static final String SAVED_CLASS_SCHEDULE = "SAVED_CLASS_SCHEDULE";


    /**
     * Builds one row model per entry in reservation_items, picks each row's text by its index, and
     * installs the adapter with this fragment as the click listener.
     */
    private void setUpReservationRows() {
        Resources resources = getResources();
        String[] everyTypes = resources.getStringArray(R.array.every_types);
        String[] everyAmounts = resources.getStringArray(R.array.every_amount);

        // With no restored choice, offer a single weekday, the class's own start day, and select
        // it.
        if (daysOfWeek == null || selectedDays == null) {
            daysOfWeek = new String[]{dayFormat.format(classType.getStartDate())};
            selectedDays = new boolean[]{true};
        }

        // Missing interval values fall back to the first entries of the every_amount and
        // every_type arrays.
        if (everyAmount == null) {
            everyAmount = everyAmounts[0];
        }

        if (everyType == null) {
            everyType = everyTypes[0];
        }

        reservationCells = new ArrayList<>();
        String[] reservationItems = getResources().getStringArray(R.array.reservation_items);
        for (int i = 0; i < reservationItems.length; i++) {
            final ReservationCellInfo cellInfo = new ReservationCellInfo();
            cellInfo.setTitle(reservationItems[i]);
            String text;
            boolean showArrow;

            switch (i) {
                case 0:
                    text = getString(R.string.reservation_weeks_row, everyAmount, everyType);
                    showArrow = true;
                    break;
                case 1:
                    // Collect only the chosen day names, then trim the array to the count; for
                    // days {Mon, Wed, Fri} with choices {true, false, true} the row reads "Mon -
                    // Fri".
                    String[] selected = new String[daysOfWeek.length];
                    int count = 0;
                    for (int x = 0; x < daysOfWeek.length; x++) {
                        if (selectedDays[x]) {
                            selected[count] = daysOfWeek[x];
                            count++;
                        }
                    }
                    String[] dayList = new String[count];
                    System.arraycopy(selected, 0, dayList, 0, dayList.length);
                    text = StringUtils.join(dayList, " - ");
                    showArrow = true;
                    break;
                case 2:
                    text = String.format("(%s)", dateFormat.format(startDate));
                    showArrow = true;
                    break;
                case 3:
                    text = String.format("(%s)", dateFormat.format(endDate));
                    showArrow = true;
                    break;
                case 4:
                    // Starts at one booking, matching the default one-day range, until
                    // updateScheduleCount replaces it.
                    text = "1";
                    showArrow = false;
                    break;
                default:
                    // Any entry past the fifth shows this placeholder.
                    text = "Error";
                    showArrow = false;
                    break;
            }
            cellInfo.setText(text);
            cellInfo.setShowArrow(showArrow);
            reservationCells.add(cellInfo);
        }
        reservationAdapter = new ReservationAdapter(getActivity(), reservationCells);
        reservationList.setAdapter(reservationAdapter);
        reservationList.setOnItemClickListener(this);
    }

    private void bindClassDetails() {
        GymSettings gymSettings = AppSession.getInstance(getActivity()).getGymInfo().getSettings();
        LocationMBOSettings mboSettings = AppSession.getInstance(getActivity()).getMboSettings();
        boolean subsInRed = false;
        // Without MBO settings subsInRed stays false.
        if (mboSettings != null) {
            subsInRed = mboSettings.getSubsInRed();
        }
        classDetailPresenter.bind(classType, gymSettings, subsInRed);
    }

    protected void attachDialogListener(DialogFragment dialog) {
        // Matches a restored dialog by type to the listener it needs; other dialog types are left
        // as they are.
        if (dialog instanceof CalendarDateDialog) {
            ((CalendarDateDialog) dialog).setListener(calendarListener);
        } else if (dialog instanceof EveryDialog) {
            ((EveryDialog) dialog).setListener(amountListener);
        } else if (dialog instanceof DayPickerDialog) {
            ((DayPickerDialog) dialog).setListener(daysListener);
        }
    }

    /**
     * Maps a tapped row to its dialog; the total row and unknown positions give null, so
     * onItemClick shows nothing for them.
     */
    protected DialogFragment createDialog(int position) {

        DialogFragment dialog = null;
        switch (position) {
            case 0: // Weeks
                // The interval and weekday dialogs are cached and reused, while each date tap
                // builds a new calendar dialog.
                if (everyDialog == null) {
                    everyDialog = EveryDialog.newInstance(R.string.class_signup_make_this_reservation_every,
                            everyAmount, everyType, amountListener);
                }

                dialog = everyDialog;
                break;
            case 1: // Days of week
                if (dayPickerDialog == null) {
                    dayPickerDialog = DayPickerDialog.newInstance(R.string.class_signup_select_day,
                            daysOfWeek, selectedDays, daysListener);
                }
                dialog = dayPickerDialog;
                break;
            case 2: // From date
                // Opens the calendar on the current start date; Calendar.MONTH is zero-based and
                // is passed on unchanged.
                Calendar startCalendar = new GregorianCalendar();
                startCalendar.setTime(startDate);
                int startYear = startCalendar.get(Calendar.YEAR);
                int startMonth = startCalendar.get(Calendar.MONTH);
                int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                // Records which date the shared calendarListener must update when a day is picked.
                datePickerIndex = 2;
                dialog = CalendarDateDialog.newInstance(calendarListener, startYear, startMonth, startDay);
                break;
            case 3: // To date
                Calendar endCalendar = new GregorianCalendar();
                endCalendar.setTime(endDate);
                int endYear = endCalendar.get(Calendar.YEAR);
                int endMonth = endCalendar.get(Calendar.MONTH);
                int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                // Same as the start case, but opens on the end date and routes the pick to the end
                // row.
                datePickerIndex = 3;
                dialog = CalendarDateDialog.newInstance(calendarListener, endYear, endMonth, endDay);
                break;
            case 4: // Total reservations
                break;
        }

        return dialog;
    }

    /**
     * Accepts a date by comparing year first and then day of year against the class start, so the
     * time of day plays no part; with a class on day 60 of 2024, day 59 of 2024 is refused and day
     * 1 of 2025 is accepted.
     */
    private void onStartDateSelected(int dayOfMonth, int monthOfYear, int year) {
        Calendar date = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(classType.getStartDate());
        int dateInYear = date.get(Calendar.DAY_OF_YEAR);
        int desiredYear = date.get(Calendar.YEAR);
        int dayOfYear = startDate.get(Calendar.DAY_OF_YEAR);
        int startYear = startDate.get(Calendar.YEAR);
        if ((startYear < desiredYear) || (startYear == desiredYear && dayOfYear <= dateInYear)) {
            this.startDate = date.getTime();
            // A start after the current end pulls the end to the same day, so the range never
            // turns backwards.
            if (this.startDate.after(endDate)) {
                onEndDateSelected(dayOfMonth, monthOfYear, year);
            }

            String text = String.format("(%s)", dateFormat.format(this.startDate));
            // Row 2 is the start date row; updating its text and recounting must come before
            // notifyDataSetChanged so the redraw shows both.
            ReservationCellInfo cellInfo = reservationCells.get(2);
            cellInfo.setText(text);
            updateScheduleCount();
            reservationAdapter.notifyDataSetChanged();
        } else {
            AlertMessage message = new AlertMessage(getString(R.string.class_signup_date_start_before_class));
            getDialogHelper().showErrorDialog(message);
        }
    }

    /**
     * Checks the chosen day against the class's start date in the same year-then-day-of-year way
     * as onStartDateSelected before storing it as the end date.
     */
    private void onEndDateSelected(int dayOfMonth, int monthOfYear, int year) {
        Calendar date = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(classType.getStartDate());
        int dateInYear = date.get(Calendar.DAY_OF_YEAR);
        int desiredYear = date.get(Calendar.YEAR);
        int dayOfYear = startDate.get(Calendar.DAY_OF_YEAR);
        int startYear = startDate.get(Calendar.YEAR);
        if ((startYear < desiredYear) || (startYear == desiredYear && dayOfYear <= dateInYear)) {
            endDate = date.getTime();
            String text = String.format("(%s)", dateFormat.format(endDate));
            ReservationCellInfo cellInfo = reservationCells.get(3);
            cellInfo.setText(text);
            updateScheduleCount();
            reservationAdapter.notifyDataSetChanged();
        } else {
            AlertMessage message = new AlertMessage(getString(R.string.class_signup_date_end_before_start));
            getDialogHelper().showErrorDialog(message);
        }
    }

    /**
     * Writes the number of dates the current choices produce into row 4; callers that need the
     * list redrawn call notifyDataSetChanged after it.
     */
    private void updateScheduleCount() {
        if (classSchedule != null) {
            List<Date> dates = ClassBookingPresenter.calculateDates(daysOfWeek, everyAmount, selectedDays, everyType, classSchedule, startDate, endDate);
            ReservationCellInfo cellInfo = reservationCells.get(4);
            cellInfo.setText("" + dates.size());
        }
    }

    /**
     * Stores the chosen interval, rewrites row 0 and recounts the dates.
     */
    private EveryDialog.EveryListener amountListener = new EveryDialog.EveryListener() {
        @Override
        public void onEveryChanged(String type, String amount) {
            everyAmount = amount;
            everyType = type;
            String repeats = getString(R.string.reservation_weeks_row, everyAmount, everyType);
            ReservationCellInfo weeksCellInfo = reservationCells.get(0);
            weeksCellInfo.setText(repeats);
            updateScheduleCount();
            reservationAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Builds the row text the same way as row 1 in setUpReservationRows; only the selections are
     * stored, so they must follow the order of daysOfWeek.
     */
    private DayPickerDialog.DayPickerListener daysListener = new DayPickerDialog.DayPickerListener() {
        @Override
        public void onDaysSelected(String[] days, boolean[] selections) {
            String[] selected = new String[days.length];
            int count = 0;
            for (int i = 0; i < days.length; i++) {
                if (selections[i]) {
                    selected[count] = days[i];
                    count++;
                }
            }

            String[] dayList = new String[count];
            System.arraycopy(selected, 0, dayList, 0, dayList.length);
            selectedDays = selections;
            reservationCells.get(1).setText(StringUtils.join(dayList, " - "));
            updateScheduleCount();
            reservationAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Sends the picked date to the start or end handler according to datePickerIndex; any other
     * index is ignored.
     */
    private CalendarDialog.OnDateSelectedListener calendarListener = new CalendarDialog.OnDateSelectedListener() {
        @Override
        public void onDateSelected(CalendarView view, int year, int month, int dayOfMonth) {
            if (datePickerIndex == 2) {
                onStartDateSelected(dayOfMonth, month, year);
            } else if (datePickerIndex == 3) {
                onEndDateSelected(dayOfMonth, month, year);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // The progress dialog is dropped and the presenter stopped while paused; onResume shows
        // the dialog again if a booking is still running.
        getDialogHelper().dismissProgressDialog();
        signupPresenter.onStop();
    }

    /**
     * Computes the dates from the current choices and submits them with the schedule id; the
     * progress dialog stays up until a presenter callback dismisses it.
     */
    protected void bookClasses(Integer programId) {
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);

        List<Date> dates = ClassBookingPresenter.calculateDates(daysOfWeek, everyAmount, selectedDays, everyType, classSchedule, startDate, endDate);
        signupPresenter.submitBookings(getApplicationInstance().getSession(), dates, startDate, endDate, programId, classSchedule.getId());
    }

    /**
     * The presenter answers through onScheduleLoaded, which also dismisses the progress dialog.
     */
    protected void loadClassSchedule() {
        getDialogHelper().showProgressDialog(R.string.progress_dialog_processing_message);
        signupPresenter.loadSchedule(classType);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows that yield a dialog open anything.
        DialogFragment dialog = createDialog(position);
        if (dialog != null) {
            DialogHelper.showFragmentDialog(getActivity(), dialog);
        }
    }

    @Override
    public void onError(Exception error) {
        // Volley errors get the generic network dialog; other errors are shown with their own
        // message.
        if (error instanceof VolleyError) {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showNetworkErrorDialog();
        } else {
            getDialogHelper().dismissProgressDialog();
            getDialogHelper().showErrorDialog(error);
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
    public void onNetworkError(Exception error) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onClassesLoaded(ClassTypeObject[] classes) {
    }

    @Override
    public void onConnectionError(Exception error) {
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showNetworkErrorDialog();
    }

    @Override
    public void onBookingStarted() {
    }

    @Override
    public void onBookingFailed(Exception error) {

    }

    @Override
    public void onAvailabilityChanged(boolean available) {

    }

    @Override
    public void onEnrollmentComplete(Integer[] classIds, boolean isWaitList, AddClientsToClassesResponse response) {
        // Builds analytics data, and on success uses the earliest booked class for the visit, the
        // review alarm and the geofence broadcast before showing the summary for every returned
        // class.
        getDialogHelper().dismissProgressDialog();
        Map<String, String> atcData = new HashMap<>();
        atcData.put("clientID", String.valueOf(SessionManager.getUser().getId()));
        atcData.put("classIDs", TextUtils.join(",", classIds));
        atcData.put("isWaitList", String.valueOf(false));
        atcData.put("API response Status", response.getStatus());

        // A copy of the response list, so sorting it leaves the response untouched.
        final ArrayList<ClassData> classDatas = new ArrayList<>(response.getClasses());
        if (response.isSuccess()) {
            // Sorted by date so index 0 is the earliest booked class; this step reads that
            // element, so a successful response is expected to hold at least one class.
            Collections.sort(classDatas, GetClassesResponse.getClassDataComparatorByDate());
            ClassData classData = classDatas.get(0);

            final Visit visit = new Visit();
            visit.setId(classData.getId());
            visit.setClassName(classData.getClassDescription().getName());
            visit.setStartTimeString(DateTimeFormats.formatTime(classData.getStartDateTime()));
            visit.setEndTimeString(DateTimeFormats.formatDate(classData.getEndDateTime()));

            // Set up Review notification
            if (account.isReviewNotificationEnabled()) {
                String gymName = getString(R.string.app_name);
                // The review alarm uses the selected gym's name, falling back to the app name when
                // no gym is selected.
                if (getApplicationInstance().getSelectedGym() != null) {
                    gymName = getApplicationInstance().getSelectedGym().getName();
                }
                AlarmHelper.scheduleClassReview(getContext(), classData.getId(), account.getMasterLocationId(), gymName, classData.getEndDateTime());
            }

            Visit[] visits = new Visit[1];
            visits[0] = visit;
            // Marks the class as booked with this one visit and status id 2 so other screens show
            // the new state.
            classType.setVisits(visits);
            classType.getStatus().setId(2);
            // Classes with a capacity of zero or less keep their registered count unchanged.
            if (classType.getCapacity() > 0) {
                classType.setNumberRegistered(classType.getNumberRegistered() + 1);
            }

            // The geofence registration broadcast is sent only when fine location is granted.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(GeofenceRegistrationReceiver.ACTION_GEOFENCE_REGISTER);
                getActivity().sendBroadcast(intent);
            }
        } else {
            // On failure the merged error text is added to the analytics data instead.
            atcData.put("ErrorMessage", response.getMergedErrorMessages());
        }

        // The positive button adds the classes to the calendar; neutral, negative and any other
        // button pop back and refresh.
        BookingSummaryDialog dialog = BookingSummaryDialog.newInstance(R.string.booking_summary, classDatas, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ArrayList<ClassData> filteredClasses = new ArrayList<>();
                        for (ClassData classData : classDatas) {
                            // Classes carrying any message are left out, so only those with none
                            // reach the calendar.
                            if (classData.getMergedMessages() == null || classData.getMergedMessages().size() == 0) {
                                filteredClasses.add(classData);
                            }
                        }
                        addToCalendar(filteredClasses);
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        ((MainNavigationActivity) getActivity()).popBackStackAndRefresh();
                        break;
                }
            }
        }, new android.app.a_2.c_2() {
            @Override
            public void a(final DialogInterface dialog) {
                // Opens the share flow for this class.
                shareClass();
            }
        });
        DialogHelper.showFragmentDialog(getActivity(), dialog);
        // Sent after the summary is shown, for failed as well as successful bookings.
        Analytics.getInstance().trackEvent("AddClientsToClasses", atcData);
    }

    @Override
    public void onItemRemoved(long classId) {

    }

    @Override
    public void onItemAdded(long classId) {

    }

    @Override
    public void onScheduleLoaded(ClassSchedule schedule) {
        // Replaces the weekday choices with the schedule's day keys, in the key set's iteration
        // order, and clears every selection.
        classSchedule = schedule;
        //Initialize days of week selection
        daysOfWeek = new String[0];
        selectedDays = new boolean[daysOfWeek.length];

        // Store the days of week options

        daysOfWeek = new String[0];
        Set<String> daySet = schedule.getDaysOfWeekString().keySet();
        daysOfWeek = new String[daySet.size()];
        selectedDays = new boolean[daysOfWeek.length];
        daysOfWeek = daySet.toArray(daysOfWeek);

        for (int i = 0; i < daysOfWeek.length; i++) {
            // %ta gives the short weekday name in the default locale, such as "Mon"; the matching
            // option, compared ignoring case, is preselected.
            if (String.format("%ta", classType.getStartDate()).equalsIgnoreCase(daysOfWeek[i])) {
                selectedDays[i] = true;
            }
        }

        // Marks the schedule as known so later resumes do not fetch it again, then shows the new
        // total and closes the progress dialog.
        shouldLoadSchedule = false;
        updateScheduleCount();
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onVisitLoaded(Visit visit) {
    }

    @Override
    public void onScheduleError(Exception error) {
    }

    @Override
    public void onCancelRequested() {
        confirmCancel();
    }

    @Override
    public void onRefreshRequested() {
        // Asks the presenter to reload availability.
        signupPresenter.reloadAvailability();
    }

    private void confirmCancel() {
        // On the positive button, shows a loading dialog and calls cancelClass; the listener
        // closes it and shows either the returned email or the error.
        getDialogHelper().showResendActivationDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resend
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getDialogHelper().showLoadingDialog();
                    signupPresenter.cancelClass(new LoginController.UsernameListener() {
                        @Override
                        public void onUsernameLoaded(String email) {
                            getDialogHelper().dismissProgressDialog();
                            getDialogHelper().showActivationSentDialog(email);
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

    private void shareClass() {
        // Starts the share intent built from the session and class, then logs the share.
        getActivity().startActivity(ShareHelper.shareClass(getActivity(), account, classType));
        Analytics.getInstance().trackEvent("(Sharing) | Class shared");
    }

    private void addToCalendar(ArrayList<ClassData> classDatas) {
        // Without calendar access, the classes are stored in the arguments so
        // onRequestPermissionsResult can retry once access is granted.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_CALENDAR) !=
                PackageManager.PERMISSION_GRANTED) {
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
                setArguments(arguments);
            }
            arguments.putParcelableArrayList("CalendarHelper.SAVED_PERMISSION_OBJECT", classDatas);
            // If the system suggests a rationale, the request waits until the explanation dialog
            // is dismissed; otherwise it is made at once.
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_CALENDAR)) {
                String title = getString(R.string.permissions_request_title);
                String message = getString(R.string.permissions_request_calendar, getString(R.string.app_name));
                getDialogHelper().showIconDialog(title, message,
                        FontAwesomeIcons.fa_calendar, R.color.primaryAction,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                requestPermissions(new String[]{android.Manifest.permission.WRITE_CALENDAR},
                                        CALENDAR_PERMISSION_REQUEST);

                            }
                        });
            } else {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_CALENDAR},
                        CALENDAR_PERMISSION_REQUEST);
            }
        } else {
            // With access, each booked class is converted and added; when the resulting dialog is
            // clicked the screen pops back and refreshes.
            ArrayList<ClassTypeObject> classes = new ArrayList<>();
            for (int i = 0; i < classDatas.size(); i++) {
                classes.add(ClassConverter.toClassTypeObject(classDatas.get(i)));
            }
            CalendarUtil.addToCalendar(getActivity(), classes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainNavigationActivity) getActivity()).popBackStackAndRefresh();
                }
            });
        }
    }

    @Override
    public Map<String, Object> saveState() {
        // Hands the presenter out keyed by its runtime class's simple name so a running booking
        // can outlive recreation.
        Map<String, Object> innerState = new HashMap<String, Object>();
        innerState.put(signupPresenter.getClass().getSimpleName(), signupPresenter);
        return innerState;
    }

    @Override
    public void restoreState(@NonNull final Map<String, Object> savedState) {
        // Reads the presenter back by ClassBookingPresenter's simple name, which matches
        // saveState's key when the presenter is exactly that class; onCreate then keeps it instead
        // of creating a new one.
        signupPresenter = (ClassBookingPresenter) savedState.get(ClassBookingPresenter.class.getSimpleName());
    }
}
