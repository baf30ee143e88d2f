package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.pos.catalog.ContractItemMetadataTemplate;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Short summary above a contract's details: its name and the recurring (autopay) amount in the
 * studio's currency.
 */
public class MiniContractSummaryView extends LinearLayout {

    private final TextView nameView;
    private final TextView priceView;

    public MiniContractSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attached to this view, so the layout's views become its children and the lookups below
        // can find them.
        LayoutInflater.from(context).inflate(R.layout.mini_contract_summary, this, true);
        nameView = (TextView) findViewById(R.id.mini_contract_name);
        priceView = (TextView) findViewById(R.id.mini_contract_price);
    }

    /**
     * A missing autopay price leaves the amount empty. Where prices exclude tax, the amount is
     * marked as before tax.
     */
    public void setContractTemplate(ContractItemMetadataTemplate template, BigDecimal autopayPrice,
                                    Locale locale, PaymentConfiguration paymentConfiguration) {
        nameView.setText(template.getName());
        // The currency format follows the locale; for example, US English formats 49.5 as
        // "$49.50".
        String price = autopayPrice == null ? "" : NumberFormat.getCurrencyInstance(locale).format(autopayPrice);
        // A null configuration adds no tax note.
        if (autopayPrice != null && paymentConfiguration != null && !paymentConfiguration.isTaxInclusivePricing()) {
            price = price + " + tax";
        }
        // With no price the recurring subtext is left out as well, so it never shows on its own.
        priceView.setText(price.isEmpty() ? "" : price + " · " + getContext().getString(R.string.recurring_subtext));
    }
}
