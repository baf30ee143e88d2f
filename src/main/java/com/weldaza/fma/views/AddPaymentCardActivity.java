package com.weldaza.fma.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.util.CardNumberFormatter;
import com.weldaza.fma.util.DialogHelper;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.ConnectCreditCardPaymentAddRequest;
import com.galrelor.android.api.sales.templates.PaymentUtils;
import com.galrelor.android.util.JsonUtils;

import java.util.Arrays;

/**
 * Enters a new card and stores it as a payment method. A number that fails the check digit or is
 * of a type the studio does not accept is refused before any call. RESULT_OK once stored.
 */
public class AddPaymentCardActivity extends FMAActionBarActivity {

    private static final String EXTRA_CONFIGURATION = "AddPaymentCardActivity.EXTRA_CONFIGURATION";
    private static final String EXTRA_RECURRING = "AddPaymentCardActivity.EXTRA_RECURRING";

    private PaymentConfiguration configuration;
    private EditText numberView;
    private EditText expiryView;
    private DialogHelper dialogHelper;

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
        findViewById(R.id.add_card_button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String number = numberView.getText().toString().replaceAll("\\s", "");
        String typeName = PaymentUtils.detectCardTypeName(number, false);
        String[] accepted = configuration != null && configuration.getCreditCardRules() != null
                ? configuration.getCreditCardRules().getCreditCardTypesAccepted() : null;
        if (!PaymentUtils.isLuhnValid(number) || PaymentUtils.detectCardType(number, false) == 0
                || (accepted != null && !Arrays.asList(accepted).contains(typeName))) {
            numberView.setError(getString(R.string.pos_card_not_accepted));
            return;
        }
        dialogHelper.showLoadingDialog();
        SalesApi.addCreditCardPayment(Application.getInstance().getSession().getSiteId(),
                new ConnectCreditCardPaymentAddRequest(number, expiryView.getText().toString()),
                new Response.Listener<PaymentMethod>() {
                    @Override
                    public void onResponse(PaymentMethod response) {
                        dialogHelper.dismissProgressDialog();
                        Toast.makeText(AddPaymentCardActivity.this, R.string.card_added_message, Toast.LENGTH_SHORT).show();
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
