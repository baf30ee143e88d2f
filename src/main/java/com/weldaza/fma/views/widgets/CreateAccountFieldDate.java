/*
 * A tappable text view stands in for a date input. updateDialogListener must come after
 * setDialogHelper, because the click handler calls the helper. The picker opens at defaultDate. A
 * pick formats the date, shows it, writes it into the info and keeps it as the next opening date.
 */
package com.weldaza.fma.views.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.dialog.ExpirationDatePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date account field (the birth date). Tapping it opens a day/month/year picker covering the
 * last 100 years; the date is stored as "yyyy-MM-dd".
 */
public class CreateAccountFieldDate extends CreateAccountFieldView<TextView> {

    private DialogHelper dialogHelper;
    /**
     * Today until setDefaultDate or a pick replaces it.
     */
    private Calendar defaultDate = Calendar.getInstance();

    public CreateAccountFieldDate(Context context) {
        super(context);
    }

    @Override
    protected TextView createWidget(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(ContextCompat.getColor(context, R.color.menuPrimaryText));
        // 8dp converted to pixels for the screen density, for example 16 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setHint(R.string.create_account_label_birth_date);
        return textView;
    }

    @Override
    public void setWidgetValue(String value) {
        widget.setText(value);
    }

    public void setDialogHelper(DialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    /**
     * The date the picker opens at.
     */
    public void setDefaultDate(Calendar date) {
        this.defaultDate = date;
    }

    /**
     * Makes a tap open the picker; the picked date becomes the field value and the next default.
     */
    public void updateDialogListener() {
        widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day, month and year flags are combined so the picker shows all three parts.
                int fields = ExpirationDatePickerFragment.FIELD_DAY_FLAG
                        | ExpirationDatePickerFragment.FIELD_MONTH_FLAG
                        | ExpirationDatePickerFragment.FIELD_YEAR_FLAG;
                dialogHelper.showExpirationDatePicker(R.string.create_account_label_birth_date,
                        100, 0, defaultDate, fields, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // Starts from now and overwrites year, month and day; the current
                                // time of day stays but the yyyy-MM-dd format drops it.
                                Calendar date = Calendar.getInstance();
                                date.set(year, month, day);
                                defaultDate = date;
                                // Locale.US keeps the digits ASCII whatever the device locale. The
                                // picker's month is zero-based as Calendar expects, so year 1990,
                                // month 2, day 7 gives "1990-03-07".
                                String value = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                        .format(date.getTime());
                                // Both calls are needed: this TextView has no change listener, so
                                // setWidgetValue alone would not update the info.
                                setWidgetValue(value);
                                updateValue(value);
                            }
                        });
            }
        });
    }
}
