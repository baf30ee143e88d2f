/*
 * Shows a checkout-style totals breakdown inside a frame layout: subtotal, tax, discount, account
 * credit, gift card and today's total, each formatted with a currency formatter. Every constructor
 * calls init, which inflates the row layout, binds each row and its amount text, and then shows
 * only a zero total. Callers then pass the full breakdown to the public setTotals. With a payment
 * configuration, that method decides which rows are visible from which amounts are positive and
 * whether tax-inclusive pricing is on. setInfoIcon separately toggles an end icon on the total
 * label.
 */
package com.weldaza.fma.views.widgets.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.IconUtils;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.connect.utils.CatalogItemUtil;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class TotalsRowView extends FrameLayout {

    /**
     * Each row container is paired with the TextView holding its amount; setTotals flips the
     * containers between VISIBLE and GONE and fills the texts.
     */
    private LinearLayout layoutUsSubtotalTax;
    private TextView viewUsSubtotal;
    private RelativeLayout layoutUsTax;
    private TextView viewUsTax;
    private RelativeLayout layoutDiscountTax;
    private TextView viewDiscountTax;
    private RelativeLayout layoutVatTax;
    private TextView viewVatTax;
    private TextView viewTodaysTotalAmount;
    private TextView viewTodaysTotalLabel;

    private RelativeLayout layoutDiscount;
    private TextView viewDiscountAmount;

    private RelativeLayout layoutAccountCredit;
    private TextView viewAccountCreditAmount;

    private RelativeLayout layoutGiftCard;
    private TextView viewGiftCardAppliedAmount;

    public TotalsRowView(@NonNull Context context) {
        super(context);
        init();
    }

    public TotalsRowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TotalsRowView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TotalsRowView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
                         @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The layout is inflated with attachToRoot true, so its views become children of this
     * FrameLayout and findViewById on this view finds them right away. The casts expect these
     * exact view types in the layout.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_total_row, this, true);

        layoutUsSubtotalTax = (LinearLayout) findViewById(R.id.layout_us_subtotal_tax);
        viewUsSubtotal = (TextView) findViewById(R.id.view_us_subtotal_amount);
        layoutUsTax = (RelativeLayout) findViewById(R.id.layout_us_tax_row);
        viewUsTax = (TextView) findViewById(R.id.view_us_tax_amount);
        layoutDiscountTax = (RelativeLayout) findViewById(R.id.layout_discount_tax_row);
        viewDiscountTax = (TextView) findViewById(R.id.view_discount_tax_amount);
        layoutVatTax = (RelativeLayout) findViewById(R.id.layout_vat_tax_row);
        viewVatTax = (TextView) findViewById(R.id.view_vat_tax_amount);
        viewTodaysTotalAmount = (TextView) findViewById(R.id.view_todays_total_amount);
        viewTodaysTotalLabel = (TextView) findViewById(R.id.view_todays_total_label);
        layoutDiscount = (RelativeLayout) findViewById(R.id.layout_us_discount_row);
        viewDiscountAmount = (TextView) findViewById(R.id.view_us_discount_amount);
        layoutAccountCredit = (RelativeLayout) findViewById(R.id.layout_account_credit_row);
        viewAccountCreditAmount = (TextView) findViewById(R.id.view_us_account_credit_amount);
        layoutGiftCard = (RelativeLayout) findViewById(R.id.layout_gift_card_row);
        viewGiftCardAppliedAmount = (TextView) findViewById(R.id.view_us_gift_card_amount);

        // This must run after every lookup above, because setTotals writes to those fields; the
        // null configuration selects the initial, total-only state.
        setTotals(BigDecimal.ZERO, null);
    }

    public View getTodaysTotalLabel() {
        return viewTodaysTotalLabel;
    }

    /**
     * The tinted info icon goes at the end of the total label when show is true and is removed
     * otherwise; the label is enabled only while the icon is shown.
     */
    public void setInfoIcon(boolean show) {
        final Drawable infoIcon = IconUtils.getTintedResourceDrawable(getContext(),
                R.drawable.ic_mb_info_24dp_green, R.color.primaryAction);

        Drawable endDrawable = null;

        if (show) {
            endDrawable = infoIcon;
        }

        // The relative variant places the drawable at the end side, so it follows the layout
        // direction; start, top and bottom are cleared.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(viewTodaysTotalLabel, null, null,
                endDrawable, null);

        viewTodaysTotalLabel.setEnabled(show);
    }

    /**
     * The total doubles as the subtotal and every other amount is zero, so with a configuration no
     * breakdown row would appear.
     */
    private void setTotals(@NonNull BigDecimal total, @Nullable PaymentConfiguration configuration) {
        setTotals(total, total, BigDecimal.ZERO, BigDecimal.ZERO,
                BigDecimal.ZERO, BigDecimal.ZERO, configuration);
    }

    public void setTotals(@NonNull BigDecimal total,
                           @NonNull BigDecimal subtotal,
                           @NonNull BigDecimal tax,
                           @NonNull BigDecimal discount,
                           @NonNull BigDecimal accountCredit,
                           @NonNull BigDecimal giftCard,
                           @Nullable PaymentConfiguration configuration) {
        NumberFormat formatter = CatalogItemUtil.getCurrencyFormat();

        // Only strictly positive amounts count, so a zero or negative discount, for example -1.00,
        // hides its row.
        boolean hasTax = tax.compareTo(BigDecimal.ZERO) > 0;
        boolean hasDiscount = discount.compareTo(BigDecimal.ZERO) > 0;
        boolean hasAccountCredit = accountCredit.compareTo(BigDecimal.ZERO) > 0;
        boolean hasGiftCard = giftCard.compareTo(BigDecimal.ZERO) > 0;

        // Without a configuration, every breakdown row is hidden and only the total text is
        // updated.
        if (configuration != null) {
            String formattedSubtotal = formatter.format(subtotal);
            String formattedTotal = formatter.format(total);
            String formattedTax = formatter.format(tax);

            // Discount, Account Credit and Gift Card
            String formattedDiscount = getContext().getString(R.string.applied_amount_format, formatter.format(discount));
            layoutDiscount.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
            viewDiscountAmount.setText(formattedDiscount);

            String formattedAccountCredit = getContext().getString(R.string.applied_amount_format, formatter.format(accountCredit));
            layoutAccountCredit.setVisibility(hasAccountCredit ? View.VISIBLE : View.GONE);
            viewAccountCreditAmount.setText(formattedAccountCredit);

            String formattedGiftCard = getContext().getString(R.string.applied_amount_format, formatter.format(giftCard));
            layoutGiftCard.setVisibility(hasGiftCard ? View.VISIBLE : View.GONE);
            viewGiftCardAppliedAmount.setText(formattedGiftCard);

            // Only one of the following tax views will ever be visible, depending on tax configuration
            TextView viewTax;
            // Inclusive pricing writes the tax into the VAT row. Otherwise it goes to the
            // discount-tax row when a discount exists, else to the US tax row. The text is written
            // even when that row stays hidden because the tax is zero.
            if (configuration.isTaxInclusivePricing()) {
                viewTax = viewVatTax;
            } else {
                viewTax = hasDiscount ? viewDiscountTax : viewUsTax;
            }
            viewTax.setText(formattedTax);

            // The subtotal row is only visible if the subtotal differs from the total
            layoutUsSubtotalTax.setVisibility(total.compareTo(subtotal) != 0 ? View.VISIBLE : View.GONE);

            // The following will only be visible if it's a discount tax row and the config it's exclusive pricing
            layoutDiscountTax.setVisibility(hasDiscount && hasTax && !configuration.isTaxInclusivePricing() ?
                    View.VISIBLE : View.GONE);

            // The following will only be visible if there is no discount and the config is exclusive pricing
            layoutUsTax.setVisibility(!hasDiscount && hasTax && !configuration.isTaxInclusivePricing() ?
                    View.VISIBLE : View.GONE);

            // The following will only be visible if it's a VAT tax row
            layoutVatTax.setVisibility(hasTax && configuration.isTaxInclusivePricing() ?
                    View.VISIBLE : View.GONE);

            viewUsSubtotal.setText(formattedSubtotal);
            viewTodaysTotalAmount.setText(formattedTotal);
        } else {
            // Initial state
            layoutUsSubtotalTax.setVisibility(View.GONE);
            layoutVatTax.setVisibility(View.GONE);
            layoutUsTax.setVisibility(View.GONE);
            layoutDiscount.setVisibility(View.GONE);
            layoutDiscountTax.setVisibility(View.GONE);
            layoutAccountCredit.setVisibility(View.GONE);
            layoutGiftCard.setVisibility(View.GONE);
            // Amount texts from an earlier call are left as they were; hiding their rows keeps
            // them off screen.
            viewTodaysTotalAmount.setText(formatter.format(total));
        }
    }
}
