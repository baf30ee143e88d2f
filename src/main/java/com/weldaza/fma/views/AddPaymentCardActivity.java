/*
 * Collects a card number and an expiry month and year, checks the number locally, then sends both
 * to SalesApi.addCreditCardPayment for the session's site. The payment configuration arrives as
 * JSON in the starting intent and supplies the list of accepted card type names.
 * CardNumberFormatter formats the number field as it is typed, and the picker callback fills in
 * the expiry Date. A failed check sets an error on the number field, while a failed call shows an
 * error dialog and leaves the screen open for another try.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.content.Intent;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.util.CalendarUtil;
import com.weldaza.fma.util.CardNumberFormatter;
import com.weldaza.fma.util.DialogHelper;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.ConnectCreditCardPaymentAddRequest;
import com.galrelor.android.api.sales.templates.PaymentUtils;
import com.galrelor.android.util.JsonUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Enters a new card and stores it as a payment method. A number that fails the check digit or is
 * of a type the studio does not accept is refused before any call; the expiry is picked as month
 * and year. RESULT_OK once stored.
 */
public class AddPaymentCardActivity extends FMAActionBarActivity {

    private static final String EXTRA_CONFIGURATION = "AddPaymentCardActivity.EXTRA_CONFIGURATION";
    private static final String EXTRA_RECURRING = "AddPaymentCardActivity.EXTRA_RECURRING";

    private PaymentConfiguration configuration;
    private EditText numberView;
    private EditText expiryView;
    /** The last day of the month picked as the card's expiry, or null. */
    private Date expiry;
    private DialogHelper dialogHelper;

    /**
     * The configuration travels as a JSON string, which onCreate reads back into a
     * PaymentConfiguration with JsonUtils.fromJson.
     */
    public static Intent createIntent(Activity activity, PaymentConfiguration configuration, boolean recurring) {
        Intent intent = new Intent(activity, AddPaymentCardActivity.class);
        intent.putExtra(EXTRA_CONFIGURATION, JsonUtils.toJson(configuration));
        intent.putExtra(EXTRA_RECURRING, recurring);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment_card);
        dialogHelper = new DialogHelper(this);
        configuration = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_CONFIGURATION), PaymentConfiguration.class);
        setTitle(R.string.add_card_info_title);
        numberView = (EditText) findViewById(R.id.add_card_number);
        numberView.addTextChangedListener(new CardNumberFormatter(numberView));
        expiryView = (EditText) findViewById(R.id.add_card_expiry);
        expiryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.showExpirationDatePicker(R.string.add_card_expiry_title, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar date = Calendar.getInstance();
                        CalendarUtil.clearTimeFields(date);
                        // The day is set to 1 before asking for the month's length, so the
                        // calendar's current day cannot push the date into the next month; the
                        // picker's month is 0-based.
                        date.set(year, month, 1);
                        // Moves to the month's last day: month 1 (February) gives 29 in a leap
                        // year and 28 otherwise.
                        date.set(Calendar.DAY_OF_MONTH, date.getActualMaximum(Calendar.DAY_OF_MONTH));
                        expiry = date.getTime();
                        // Shows the 1-based month and a two-digit year, so month 1 of a year
                        // ending in 31 reads 02/31.
                        expiryView.setText(String.format(Locale.US, "%02d/%02d", month + 1, year % 100));
                    }
                });
            }
        });
        findViewById(R.id.add_card_button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Removes every whitespace character, so a number typed as four groups of four becomes the
        // 16 plain digits that the checks and the request use.
        String number = numberView.getText().toString().replaceAll("\\s", "");
        String typeName = PaymentUtils.detectCardTypeName(number, false);
        // With no configuration or no card rules the list is null, and any detected type passes
        // the acceptance check.
        String[] accepted = configuration != null && configuration.getCreditCardRules() != null
                ? configuration.getCreditCardRules().getCreditCardTypesAccepted() : null;
        // The number is refused for any of three reasons: a failed check digit, a detected type of
        // 0, or a type name that is missing from a non-null accepted list, where names are
        // compared by exact string equality.
        if (!PaymentUtils.isLuhnValid(number) || PaymentUtils.detectCardType(number, false) == 0
                || (accepted != null && !Arrays.asList(accepted).contains(typeName))) {
            numberView.setError(getString(R.string.pos_card_not_accepted));
            return;
        }
        dialogHelper.showLoadingDialog();
        // The unformatted number and the picked expiry go to the site held by the application
        // session.
        SalesApi.addCreditCardPayment(Application.getInstance().getSession().getSiteId(),
                new ConnectCreditCardPaymentAddRequest(number, expiry),
                new Response.Listener<PaymentMethod>() {
                    @Override
                    public void onResponse(PaymentMethod response) {
                        dialogHelper.dismissProgressDialog();
                        Toast.makeText(AddPaymentCardActivity.this, R.string.card_added_message, Toast.LENGTH_SHORT).show();
                        // Only a stored card sets RESULT_OK; any other exit leaves the default
                        // RESULT_CANCELED.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogHelper.dismissProgressDialog();
                        dialogHelper.showErrorDialog(error);
                    }
                });
    }
}
