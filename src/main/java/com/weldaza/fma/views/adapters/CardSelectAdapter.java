/*
 * Shows the session's credit-card payment methods as single-choice radio rows and keeps the
 * session's consumption map in step with the choice. setConfiguration pulls the cards, sorts them
 * and restores any card already in the consumption map as the selection. The row listener built in
 * the constructor moves the whole amount from the previously chosen card to the newly checked one,
 * then redraws both rows. setAmount reapplies a changed total to the current card. Each bind reads
 * the card's amount from the consumption map, so a row shows as checked exactly when the map holds
 * an amount for it.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.ConsumptionMap;
import com.weldaza.fma.util.PaymentSessionState;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.connect.utils.PaymentUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

public class CardSelectAdapter extends RecyclerView.Adapter<CardSelectAdapter.CardSelectViewHolder> {

    private PaymentConfiguration configuration;
    private ConsumptionMap consumptionMap;
    private List<PaymentMethod> cardMethods;
    private CardSelectViewHolder.RowSelectionListener rowListener;
    /**
     * Adapter index of the checked row, or -1 when none; used to redraw the old row when the
     * selection moves.
     */
    private int selectedPosition;
    /**
     * Card whose amount is currently applied in the consumption map; null when nothing is
     * selected.
     */
    private PaymentMethod selectedMethod;
    /**
     * Total to charge to the chosen card; null is treated as zero when it is applied.
     */
    private BigDecimal amount;


    public CardSelectAdapter(@NonNull PaymentSessionState session,
                             @NonNull BigDecimal total,
                             final SelectionListener listener) {
        this.amount = total;
        // Set before setConfiguration so it stays -1 unless the consumption map already holds a
        // credit card.
        selectedPosition = -1;
        setConfiguration(session);
        rowListener = new CardSelectViewHolder.RowSelectionListener() {
            @Override
            public void onRowChecked(PaymentMethod method, int position, boolean checked) {
                // Order matters: the old card's amount is removed before the new one is applied,
                // so at most one card carries the total. Example: with card A selected and a total
                // of 25.00, checking B removes A's entry, applies 25.00 to B, then redraws A's row
                // (now unchecked, since its map amount is gone) and B's row.
                if (checked) {
                    if (selectedMethod != null)
                        consumptionMap.removeAmount(selectedMethod);
                    selectedMethod = method;
                    BigDecimal amount = CardSelectAdapter.this.amount == null ? BigDecimal.ZERO : CardSelectAdapter.this.amount;
                    consumptionMap.applyPayment(selectedMethod, amount);
                    if (selectedPosition >= 0)
                        notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                } else {
                    selectedMethod = null;
                    consumptionMap.removeAmount(method);
                    notifyItemChanged(position);
                    selectedPosition = -1;
                }

                // Called after the map and rows are updated, so the outer listener sees the new
                // allocation.
                listener.onSelectionChanged(checked, method);
            }
        };

    }

    public void setConfiguration(@NonNull PaymentSessionState session) {
        consumptionMap = session.getConsumptionMap();
        configuration = session.getPaymentConfiguration();
        // Only methods of type CreditCard are listed, ordered by a comparator derived from the
        // payment configuration.
        cardMethods = PaymentUtils.filterByType(session.getPaymentMethods(), "CreditCard");
        Collections.sort(cardMethods, PaymentUtils.getCardComparator(session.getPaymentConfiguration()));
        List<PaymentMethod> selectedCards = PaymentUtils.filterByType(session.getConsumptionMap().getMethods(), "CreditCard");
        // Restores the first credit card already in the consumption map as the selection; indexOf
        // gives -1 if that card is not in the sorted list. With no such card the selection fields
        // are left as they were.
        if (!selectedCards.isEmpty()) {
            selectedPosition = cardMethods.indexOf(selectedCards.get(0));
            selectedMethod = selectedCards.get(0);
        }

    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
        // Moves the new total onto the selected card by removing and reapplying it; without a
        // selection the amount is only stored for the next check.
        if (selectedMethod != null) {
            consumptionMap.removeAmount(selectedMethod);
            consumptionMap.applyPayment(selectedMethod, amount == null ? BigDecimal.ZERO : amount);
        }
        // Redraws only the checked row; with no selection nothing is redrawn.
        if (selectedPosition >= 0)
            notifyItemChanged(selectedPosition);
    }

    @Override
    public CardSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CardSelectViewHolder(inflater.inflate(R.layout.view_select_cc_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CardSelectViewHolder holder, int position) {
        PaymentMethod creditCard = cardMethods.get(position);
        // The third argument is the acceptance status from getAcceptanceStatus, which bindRow
        // receives under the name position.
        holder.bindRow(creditCard, consumptionMap.getAmount(creditCard), PaymentUtils.getAcceptanceStatus(configuration, creditCard), rowListener);
    }

    @Override
    public int getItemCount() {
        return cardMethods.size();
    }

    public static class CardSelectViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shared by all holders and reassigned in every holder constructor.
         */
        static NumberFormat currencyFormat = PaymentUtils.getCurrencyFormat();
        RadioButton radioButton;
        TextView cardLabel, amountView;
        private final View expiredView;

        public CardSelectViewHolder(View itemView) {
            super(itemView);
            currencyFormat = PaymentUtils.getCurrencyFormat();
            radioButton = (RadioButton) itemView.findViewById(R.id.radiobutton);
            cardLabel = (TextView) itemView.findViewById(R.id.text_credit_card);
            amountView = (TextView) itemView.findViewById(R.id.text_card_amount);
            expiredView = itemView.findViewById(R.id.text_expired);
        }

        private void bindRow(
                final PaymentMethod method,
                final BigDecimal amount,
                final int position,
                final RowSelectionListener listener) {
            // Only status 0 enables the row and draws the normal icon; any other value disables
            // clicks and requests the disabled icon.
            final boolean isAvailable = position == 0;
            bindEnabled(isAvailable);
            // The row is checked when the consumption map holds an amount for this card.
            bindCheckListener(amount != null, position, method, amount, listener);
            bindCardLabel(method, isAvailable);
            expiredView.setVisibility(method.isExpired() ? View.VISIBLE : View.GONE);
        }

        private void bindEnabled(boolean enabled) {
            radioButton.setEnabled(enabled);
            itemView.setEnabled(enabled);
            // Enabled rows toggle the radio button on a row tap, which fires the check listener
            // below; disabled rows get no click handler.
            itemView.setOnClickListener(!enabled ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioButton.toggle();
                }
            });

        }

        private void bindCheckListener(
                boolean checked,
                final int position,
                final PaymentMethod method,
                final BigDecimal amount,
                final RowSelectionListener listener) {
            // The listener is cleared before setChecked so binding a recycled row does not call
            // onRowChecked and change the consumption map.
            radioButton.setOnCheckedChangeListener(null);
            radioButton.setChecked(checked);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    bindAmount(isChecked, position, amount);
                    if (listener != null) {
                        // getAdapterPosition is read at click time rather than captured, so the
                        // reported index follows later inserts or moves.
                        listener.onRowChecked(method, getAdapterPosition(), isChecked);
                    }
                }
            });
            bindAmount(checked, position, amount);
        }

        private void bindAmount(boolean checked, int position, BigDecimal amount) {
            Context context = amountView.getContext();
            // A status of 3 replaces the amount with the not-accepted message in the smaller
            // subtext size; every other status uses the header size.
            int msgId = position == 3
                    ? R.string.pos_card_not_accepted : 0;
            int size = context.getResources().getDimensionPixelSize(
                    msgId != 0 ? R.dimen.subtext_font_size : R.dimen.header_font_size);
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            if (msgId != 0) {
                amountView.setText(context.getString(msgId));
            } else if (amount != null) {
                amountView.setText(currencyFormat.format(amount));
            } else {
                amountView.setText("");
            }
            // The not-accepted message shows even on unchecked rows, while an amount shows only on
            // the checked row.
            amountView.setVisibility((checked || msgId != 0) ? View.VISIBLE : View.GONE);
        }

        private void bindCardLabel(PaymentMethod card, boolean enabled) {
            Drawable icon = PaymentUtils.getCardIcon(PaymentUtils.getCardType(card), cardLabel.getContext(), !enabled, false);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(cardLabel, icon, null, null, null);

            // The label is the pos_card_format string filled with the card's last four digits.
            String label = cardLabel.getContext().getString(R.string.pos_card_format, card.getCardLastFour());
            cardLabel.setText(label);
        }

        public interface RowSelectionListener {
            void onRowChecked(PaymentMethod creditCard, int position, boolean isChecked);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean isChecked, PaymentMethod creditCard);
    }
}
