/*
 * Shows the accepted card types of a PaymentConfiguration as a centered grid of icons inside the
 * base dialog. newInstance serialises the configuration to JSON in the arguments. onCreate
 * deserialises it from saved state when there is one, else from the arguments, and
 * onSaveInstanceState writes it back so it survives recreation. onCreateView then builds the grid
 * and hands it to the base class as the custom view, so paymentConfiguration must already be
 * restored by that point.
 */
package com.weldaza.fma.views.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.templates.PaymentUtils;
import com.galrelor.android.views.ViewUtils;
import com.galrelor.connect.utils.CatalogItemUtil;

import java.util.Arrays;

public final class CreditCardTypesFragment extends BaseDialogFragment<CreditCardTypesFragment> {
    /**
     * One Bundle key serves both the arguments and the saved state, so restorePaymentConfiguration
     * reads either of them with the same lookup.
     */
    protected static final String PAYMENT_CONFIGURATION_KEY = TAG + ".ARG_PAYMENT_CONFIGURATION";
    private PaymentConfiguration paymentConfiguration;

    public static CreditCardTypesFragment newInstance(PaymentConfiguration paymentConfiguration) {
        CreditCardTypesFragment mDialog = new CreditCardTypesFragment();

        // Add arguments to our fragment
        Bundle b = new Bundle();
        b.putString(PAYMENT_CONFIGURATION_KEY, com.galrelor.android.util.JsonUtils.toJson(paymentConfiguration));
        mDialog.setArguments(b);

        return mDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins because it holds the configuration as last saved. On a first creation
        // it is null, and the arguments are used instead.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            restorePaymentConfiguration(args);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save payment configuration
        outState.putString(PAYMENT_CONFIGURATION_KEY, com.galrelor.android.util.JsonUtils.toJson(paymentConfiguration));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.setCustomView(updateTexts());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void restorePaymentConfiguration(Bundle savedInstanceState) {
        // Restore payment configuration
        String paymentConfigurationRaw = savedInstanceState.getString(PAYMENT_CONFIGURATION_KEY, null);
        paymentConfiguration = com.galrelor.android.util.JsonUtils.fromJson(paymentConfigurationRaw, PaymentConfiguration.class);
    }

    private ViewGroup updateTexts() {
        final int iconMargin = ViewUtils.dpToPx(getContext(), 4);

        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);

        // Arrays.copyOf returns a new array, so adding Exchange never changes the array held by
        // the configuration.
        String[] cardTypesAccepted = paymentConfiguration.getCreditCardRules().getCreditCardTypesAccepted();
        if (CatalogItemUtil.isExchangeEnabled()) {
            // Also offer exchange as a payment type
            cardTypesAccepted = Arrays.copyOf(cardTypesAccepted, cardTypesAccepted.length + 1);
            cardTypesAccepted[cardTypesAccepted.length - 1] = "Exchange";
        }
        // The grid has rows of three icons. For example, 7 types give (7 + 2) / 3 = 3 rows holding
        // 3, 3 and 1 icons, 6 types give 8 / 3 = 2 full rows, and no types give 0 rows and an
        // empty container.
        int numChunks = (cardTypesAccepted.length + 2) / 3;   // int ceiling division

        for (int i = 0; i < numChunks; i++) {
            LinearLayout iconGroupContainer = new LinearLayout(getContext());
            iconGroupContainer.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each row gets 4dp above and below, and each icon gets 4dp left and right, so
            // neighbouring icons end up 8dp apart.
            params.setMargins(0, iconMargin, 0, iconMargin);
            iconGroupContainer.setLayoutParams(params);
            iconGroupContainer.setGravity(Gravity.CENTER_HORIZONTAL);

            // i * 3 + j is the flat index into the type list. The bound check ends the last row
            // early when the count is not a multiple of three; with 7 types, row 2 stops after
            // index 6.
            for (int j = 0; j < 3 && i * 3 + j < cardTypesAccepted.length; j++) {
                // Add card icons based on associated card index
                Drawable cardIcon = CatalogItemUtil.getCardIcon(PaymentUtils.cardTypeId(cardTypesAccepted[i * 3 + j]), getContext(), false, true);
                ImageView cardIconView = new ImageView(getContext());
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(iconMargin, 0, iconMargin, 0);
                cardIconView.setLayoutParams(params);
                cardIconView.setImageDrawable(cardIcon);
                iconGroupContainer.addView(cardIconView);
            }

            container.addView(iconGroupContainer);
        }

        return container;
    }
}
