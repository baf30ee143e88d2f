/*
 * Builds a date dialog from three NumberPickers for day, month and year, ordered by the device
 * locale; the fields argument can hide any of them. selectedDate is the single source of state.
 * Every picker change goes through onValueChange, which moves a copy of the date by calendar
 * arithmetic, clamps it between minDate and maxDate in setSelectedDate, and then rebuilds the
 * ranges, labels and values of all pickers in updatePickers. onCreateDialog must find the pickers
 * and set selectedDate before it calls setMinDate and setMaxDate, because both call updatePickers.
 * Pressing OK reports the year, zero-based month and day to the OnDateSetListener.
 */
package com.weldaza.fma.views.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.DialogHelper;
import com.newrelic.agent.android.background.ApplicationStateMonitor;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Displays day, month and year spinners as a DatePicker.
 */
public class ExpirationDatePickerFragment extends DialogFragment implements
        NumberPicker.OnValueChangeListener{

    /**
     * These keys hold the selected year, zero-based month and day. onSaveInstanceState writes
     * them, and onCreateDialog reads them back in preference to the default date.
     */
    private static final String SAVED_INSTANCE_YEAR = "SAVED_INSTANCE_YEAR";
    private static final String SAVED_INSTANCE_MONTH = "SAVED_INSTANCE_MONTH";
    private static final String SAVED_INSTANCE_DAY = "SAVED_INSTANCE_DAY";

    /**
     * Bit flags combined with | in the fields argument. For example, FIELD_MONTH_FLAG |
     * FIELD_YEAR_FLAG is 2 | 4 = 6 and shows only the month and year pickers.
     */
    public static int FIELD_DAY_FLAG = 1;
    public static int FIELD_MONTH_FLAG = 1 << 1;
    public static int FIELD_YEAR_FLAG = 1 << 2;

    private ViewGroup spinnerContainer;
    private NumberPicker dayPicker;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;
    /**
     * Short month names indexed by Calendar.MONTH (0 is January); updatePickers slices them to
     * label the month picker.
     */
    private String[] shortMonths = new DateFormatSymbols().getShortMonths();
    /**
     * selectedDate, minDate and maxDate are created in onCreateDialog. getYear, getMonth, getDay,
     * onSaveInstanceState and both range setters read them, so those calls need the dialog to have
     * been built first.
     */
    private Calendar selectedDate;
    private Calendar minDate;
    private Calendar maxDate;
    /**
     * The listener is held in a field rather than the arguments, so after recreation it is null
     * until setOnDateSetListener is called. Until then the OK button reports nothing.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;

    public static ExpirationDatePickerFragment newInstance(int title, int minusYears, int plusYears,
                                                           Calendar defaultCalendar,
                                                           DatePickerDialog.OnDateSetListener dateSetListener,
                                                           int fields) {
        ExpirationDatePickerFragment expirationDatePickerFragment = new ExpirationDatePickerFragment();
        Bundle args = new Bundle();
        expirationDatePickerFragment.dateSetListener = dateSetListener;
        args.putInt("title", title);
        args.putInt("fields", fields);
        args.putInt("minusYears", minusYears);
        args.putInt("plusYears", plusYears);
        // The default date travels as epoch milliseconds. onCreateDialog treats 0 as no default
        // and leaves today selected.
        args.putLong("defaultDate", defaultCalendar.getTimeInMillis());
        expirationDatePickerFragment.setArguments(args);
        return expirationDatePickerFragment;
    }

    /**
     * Displays the date spinners in an alert dialog.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = DialogHelper.createAlertBuilder((Context) getActivity());
        LayoutInflater inflater =(LayoutInflater)builder.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.expiration_date_picker, (ViewGroup) getView(), false);

        int minusYears = 0;
        int plusYears = 0;
        // Set optional title
        Bundle args = getArguments();
        // With no arguments, all three pickers show, and no title, year offsets or default date
        // are applied.
        int fields = FIELD_DAY_FLAG | FIELD_MONTH_FLAG | FIELD_YEAR_FLAG;
        long defaultDate = 0;
        if (args != null) {
            builder.setTitle(args.getInt("title"));
            fields = args.getInt("fields");
            minusYears = args.getInt("minusYears");
            plusYears = args.getInt("plusYears");
            defaultDate = args.getLong("defaultDate");
        }

        // Get date for spinners
        selectedDate = Calendar.getInstance();
        // minDate and maxDate start at today's month and day in 1900 and 2100. A saved or default
        // date set next is therefore clamped only against these wide bounds until setMinDate and
        // setMaxDate narrow them below.
        minDate = Calendar.getInstance();
        minDate.set(Calendar.YEAR, 1900);
        maxDate = Calendar.getInstance();
        maxDate.set(Calendar.YEAR, 2100);
        // Saved picker values take priority over the default date, so recreating the dialog keeps
        // the user's choice instead of resetting it.
        if (savedInstanceState != null) {
            setSelectedDate(savedInstanceState.getInt(SAVED_INSTANCE_YEAR),
                    savedInstanceState.getInt(SAVED_INSTANCE_MONTH),
                    savedInstanceState.getInt(SAVED_INSTANCE_DAY));
        } else if (defaultDate != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(defaultDate);
            setSelectedDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        // Setup spinner container
        spinnerContainer = view.findViewById(R.id.spinners);

        // Setup spinners
        monthPicker = view.findViewById(R.id.month);
        dayPicker = view.findViewById(R.id.day);
        yearPicker = view.findViewById(R.id.year);
        // The pickers are found first, because the container is then refilled with them in the
        // locale's order.
        addPickersInDateOrder();

        // When the day picker is hidden, the day is pinned to 1, so only the month and year carry
        // meaning. This happens before the range setters, so the pickers show the pinned value.
        if ((FIELD_DAY_FLAG & fields) == 0) {
            selectedDate.set(Calendar.DAY_OF_MONTH, 1);
        }

        updateVisibility(fields);
        dayPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        yearPicker.setOnValueChangedListener(this);

        // Limit the range from January 1st minusYears ago to December 31st plusYears ahead
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        Calendar lotMinDate = Calendar.getInstance();
        // The range runs from January 1 of this year minus minusYears to December 31 of this year
        // plus plusYears. For example, minusYears 0 and plusYears 10 allow this January 1 through
        // December 31 ten years on; both bounds take their time of day from now.
        lotMinDate.set(Calendar.YEAR, currentYear - minusYears);
        lotMinDate.set(Calendar.DATE, 1);
        lotMinDate.set(Calendar.MONTH, Calendar.JANUARY);
        // setMinDate runs before setMaxDate. Each one clamps selectedDate and refreshes the
        // pickers, so a default date outside the range ends up on the nearest bound.
        setMinDate(lotMinDate.getTimeInMillis());

        Calendar lotMaxDate = Calendar.getInstance();
        lotMaxDate.set(Calendar.YEAR, currentYear + plusYears);
        lotMaxDate.set(Calendar.DATE, 31);
        lotMaxDate.set(Calendar.MONTH, Calendar.DECEMBER);
        setMaxDate(lotMaxDate.getTimeInMillis());

        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    if (dateSetListener != null) {
                        // The date is read from selectedDate at click time. The view argument is
                        // null because no DatePicker exists here.
                        dateSetListener.onDateSet(null, getYear(), getMonth(), getDay());
                    }
                }
            }
        });

        // Build dialog
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save date fields
        outState.putInt(SAVED_INSTANCE_YEAR, getYear());
        outState.putInt(SAVED_INSTANCE_MONTH, getMonth());
        outState.putInt(SAVED_INSTANCE_DAY, getDay());
    }

    /**
     * Derives each picker's range and labels from selectedDate and the bounds, then sets the
     * values. It has to run after every change to selectedDate, minDate or maxDate, since the day
     * range depends on the length of the selected month.
     */
    private void updatePickers() {
        // Calendar.equals holds only for the same instant and settings. That happens when clamping
        // copied minDate's time into selectedDate. In that case the day and month wheels start at
        // the bound and wrapping is off, so they cannot go below it.
        if (selectedDate.equals(minDate)) {
            // Set boundaries to match min
            dayPicker.setMinValue(selectedDate.get(Calendar.DAY_OF_MONTH));
            dayPicker.setMaxValue(selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayPicker.setWrapSelectorWheel(false);
            // Displayed values are cleared before the range changes, so the old name array is
            // never paired with a different range. The matching array is set after the branches.
            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(selectedDate.get(Calendar.MONTH));
            // getActualMaximum(MONTH) is 11, so at the minimum only the months from the selected
            // one through December are offered.
            monthPicker.setMaxValue(selectedDate.getActualMaximum(Calendar.MONTH));
            monthPicker.setWrapSelectorWheel(false);
        } else if (selectedDate.equals(maxDate)) {
            // Set boundaries to match max
            dayPicker.setMinValue(selectedDate.getActualMinimum(Calendar.DAY_OF_MONTH));
            dayPicker.setMaxValue(selectedDate.get(Calendar.DAY_OF_MONTH));
            dayPicker.setWrapSelectorWheel(false);
            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(selectedDate.getActualMinimum(Calendar.MONTH));
            monthPicker.setMaxValue(selectedDate.get(Calendar.MONTH));
            monthPicker.setWrapSelectorWheel(false);
        } else {
            // Set boundaries to defaults
            dayPicker.setMinValue(1);
            // For example, in February of a leap year the day wheel runs from 1 to 29, and in
            // April from 1 to 30.
            dayPicker.setMaxValue(selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayPicker.setWrapSelectorWheel(true);

            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(11);
            monthPicker.setWrapSelectorWheel(true);
        }

        // Display month names in the month picker
        String[] displayedMonths = Arrays.copyOfRange(shortMonths,
                monthPicker.getMinValue(), monthPicker.getMaxValue() + 1);
        monthPicker.setDisplayedValues(displayedMonths);

        // Set boundaries to match min and max
        yearPicker.setMinValue(minDate.get(Calendar.YEAR));
        yearPicker.setMaxValue(maxDate.get(Calendar.YEAR));
        yearPicker.setWrapSelectorWheel(false);

        // The values are set last, after the ranges, so each one lies inside its picker's new
        // bounds.
        yearPicker.setValue(selectedDate.get(Calendar.YEAR));
        monthPicker.setValue(selectedDate.get(Calendar.MONTH));
        dayPicker.setValue(selectedDate.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The handler works on a copy, so selectedDate changes only through the clamping in
        // setSelectedDate.
        Calendar curr = Calendar.getInstance();
        curr.setTimeInMillis(selectedDate.getTimeInMillis());

        if (picker == dayPicker) {
            // A jump from the month's last day to 1 means the wheel wrapped forward, so one day is
            // added and the month advances; in January, 31 to 1 gives February 1. The mirror case
            // steps back one day into the previous month.
            if (oldVal == curr.getActualMaximum(Calendar.DAY_OF_MONTH) && newVal == 1) {
                curr.add(Calendar.DATE, 1);
            } else if (oldVal == 1 && newVal == curr.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                curr.add(Calendar.DATE, -1);
            } else {
                // Any other move adds the difference; for example, going from 10 to 13 adds three
                // days.
                curr.add(Calendar.DATE, newVal - oldVal);
            }
        } else if (picker == monthPicker) {
            // The same wrap detection applies to months: December to January adds one month and
            // rolls the year forward.
            if (oldVal == 11 && newVal == 0) {
                curr.add(Calendar.MONTH, 1);
            } else if (oldVal == 0 && newVal == 11) {
                curr.add(Calendar.MONTH, -1);
            } else {
                // Calendar.add keeps the day inside the new month, so March 31 moved back one
                // month becomes the last day of February.
                curr.add(Calendar.MONTH, newVal - oldVal);
            }
        } else if (picker == yearPicker) {
            // The year picker shows absolute years, so the new value is set directly. A lenient
            // Calendar turns February 29 in a non-leap year into March 1.
            curr.set(Calendar.YEAR, newVal);
        } else {
            // Only the three pickers register this listener, so any other picker is rejected.
            throw new IllegalArgumentException();
        }

        setSelectedDate(curr.get(Calendar.YEAR),
                curr.get(Calendar.MONTH), curr.get(Calendar.DATE));

        updatePickers();
    }

    /**
     * Calendar.set keeps the existing time of day. A result before minDate or after maxDate is
     * replaced by that bound's exact instant, which is what lets updatePickers detect the bound
     * with equals.
     */
    private void setSelectedDate(int year, int month, int day) {
        selectedDate.set(year, month, day);
        if (selectedDate.before(minDate)) {
            selectedDate.setTimeInMillis(minDate.getTimeInMillis());
        } else if (selectedDate.after(maxDate)) {
            selectedDate.setTimeInMillis(maxDate.getTimeInMillis());
        }
    }

    /**
     * Ignores a new minimum that falls in the same year as the current one but on a different day.
     * Otherwise it adopts the new minimum, pulls an earlier selection up to it and refreshes the
     * pickers.
     */
    public void setMinDate(long minDateTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(minDateTime);
        if (cal.get(Calendar.YEAR) == minDate.get(Calendar.YEAR) &&
                cal.get(Calendar.DAY_OF_YEAR) != minDate.get(Calendar.DAY_OF_YEAR)) {
            return;
        }

        minDate.setTimeInMillis(minDateTime);
        if (selectedDate.before(minDate)) {
            selectedDate.setTimeInMillis(minDate.getTimeInMillis());
        }
        updatePickers();
    }

    /**
     * Mirrors setMinDate for the upper bound: a later selection is pulled down to the new maximum.
     */
    public void setMaxDate(long maxDateTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(maxDateTime);
        if (cal.get(Calendar.YEAR) == maxDate.get(Calendar.YEAR) &&
                cal.get(Calendar.DAY_OF_YEAR) != maxDate.get(Calendar.DAY_OF_YEAR)) {
            return;
        }

        maxDate.setTimeInMillis(maxDateTime);
        if (selectedDate.after(maxDate)) {
            selectedDate.setTimeInMillis(maxDate.getTimeInMillis());
        }
        updatePickers();
    }

    private void updateVisibility(int fields) {
        // Hidden pickers use GONE, so they take up no room in the container.
        dayPicker.setVisibility((FIELD_DAY_FLAG & fields) == FIELD_DAY_FLAG ? View.VISIBLE : View.GONE);
        monthPicker.setVisibility((FIELD_MONTH_FLAG & fields) == FIELD_MONTH_FLAG ? View.VISIBLE : View.GONE);
        yearPicker.setVisibility((FIELD_YEAR_FLAG & fields) == FIELD_YEAR_FLAG ? View.VISIBLE : View.GONE);
    }

    public int getYear() {
        return selectedDate.get(Calendar.YEAR);
    }

    /**
     * The month is zero-based (0 is January), as in Calendar.MONTH, while getDay is 1-based.
     */
    public int getMonth() {
        return selectedDate.get(Calendar.MONTH);
    }

    public int getDay() {
        return selectedDate.get(Calendar.DAY_OF_MONTH);
    }

    private void addPickersInDateOrder() {
        spinnerContainer.removeAllViews();

        // The characters follow the user's date format order, such as day, month, year. Each of
        // the three known characters adds its picker.
        char[] dateFormat = DateFormat.getDateFormatOrder(getActivity());

        for (char aDateFormat : dateFormat) {
            switch (aDateFormat) {
                case DateFormat.DATE:
                    spinnerContainer.addView(dayPicker);
                    break;

                case DateFormat.MONTH:
                    spinnerContainer.addView(monthPicker);
                    break;

                case DateFormat.YEAR:
                    spinnerContainer.addView(yearPicker);
                    break;

                default:
                    // Any other character aborts building the dialog with an exception.
                    throw new IllegalArgumentException();
            }
        }
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        dateSetListener = onDateSetListener;
    }

    // Report start/stop to the New Relic application state monitor
    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
