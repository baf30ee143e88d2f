/*
 * Lists a customer's stored payment methods followed by one fixed add-card row. setMethods keeps
 * only gift cards, account credit, credit cards and exchange cards and sorts them by view type, so
 * gift cards come first, then account credit, then cards. The extra row at index size() is the
 * add-card row, bound with a null method. Card rows report taps to the select listener; the
 * add-card row reports taps on the row and on its info icon to the action listener.
 */
package com.weldaza.fma.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.util.IconUtils;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.connect.utils.PaymentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.PaymentViewHolder> {

    // View Types
    private static final int GIFT_CARD = 1;
    /**
     * The view type values double as sort keys in setMethods, so changing them reorders the list.
     */
    private static final int CREDIT_CARD = 3;
    private static final int ACCOUNT_CREDIT = 2;
    /**
     * Type for the trailing row that has no payment method behind it.
     */
    private static final int ADD_CARD = 4;

    private final PaymentSelectListener selectListener;
    private final PaymentActionListener actionListener;
    private ArrayList<PaymentMethod> paymentMethods;

    public PaymentMethodAdapter(PaymentConfiguration paymentConfiguration, PaymentSelectListener selectListener,
                                PaymentActionListener actionListener) {
        setMethods(paymentConfiguration.getPaymentMethods());
        this.selectListener = selectListener;
        this.actionListener = actionListener;
    }


    public void removeMethod(PaymentMethod method) {
        // The index is taken before removal so the RecyclerView is told which row went away.
        int position = paymentMethods.indexOf(method);
        paymentMethods.remove(method);
        notifyItemRemoved(position);
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Gift card and account credit share the header layout; any type other than 1, 2 or 3 gets
        // the add-card row.
        return viewType == CREDIT_CARD ? new CreditCardViewHolder(inflater.inflate(R.layout.view_available_credit_card, parent, false), selectListener) :
                viewType == GIFT_CARD ? new PaymentHeaderViewHolder(inflater.inflate(R.layout.view_simple_header_subtext, parent, false)) :
                        viewType == ACCOUNT_CREDIT ? new PaymentHeaderViewHolder(inflater.inflate(R.layout.view_simple_header_subtext, parent, false)) :
                                new AddCardViewHolder(inflater.inflate(R.layout.view_add_card_list_row, parent, false), actionListener);
    }


    @Override
    public int getItemViewType(int position) {
        // The position one past the last method is the add-card row.
        return
                position == paymentMethods.size() ? ADD_CARD :
                        getMethodType(paymentMethods.get(position));
    }

    private int getMethodType(PaymentMethod method1) {
        // Returns 0 for unsupported methods, which setMethods drops; a method matching several
        // tests takes the first, so a gift card is never typed as a credit card.
        return method1.isGiftCard() ? GIFT_CARD :
                method1.isAccount() ? ACCOUNT_CREDIT :
                        method1.isCreditCard() || method1.isExchangeCard() ? CREDIT_CARD :
                                0;
    }

    @Override
    public void onBindViewHolder(PaymentViewHolder holder, int position) {
        // Positions past the method list get null, which only the add-card holder receives.
        holder.bindMethod(position < paymentMethods.size() ? paymentMethods.get(position) : null);
    }

    @Override
    public int getItemCount() {
        // One extra for the add-card row, so an empty method list still shows it.
        return paymentMethods.size() + 1;
    }

    public void setMethods(List<PaymentMethod> methods) {
        ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
        for (PaymentMethod method : methods) {
            if (getMethodType(method) > 0) {
                paymentMethods.add(method);
            }
        }
        // Collections.sort is stable, so methods of the same type keep their input order;
        // subtraction cannot overflow since kept types are 1 to 3.
        Collections.sort(paymentMethods, new Comparator<PaymentMethod>() {
            @Override
            public int compare(PaymentMethod p1, PaymentMethod p2) {
                return getMethodType(p1) - getMethodType(p2);
            }
        });
        // A fresh filtered copy becomes the backing list; the caller's list is not modified.
        this.paymentMethods = paymentMethods;
    }

    abstract static class PaymentViewHolder extends RecyclerView.ViewHolder {

        final View rowView;

        PaymentViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
        }

        /**
         * Binds a row for the method, which is null for the add-card row, and returns the row
         * view.
         */
        abstract View bindMethod(PaymentMethod method);
    }


    private static class CreditCardViewHolder extends PaymentViewHolder {

        private final TextView numberView;
        private final ImageView iconView;
        private final View expiredView;
        private PaymentSelectListener clickListener;

        CreditCardViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.cc_number);
            iconView = (ImageView) itemView.findViewById(R.id.cc_icon);
            expiredView = itemView.findViewById(R.id.text_expired);
        }

        CreditCardViewHolder(View itemView, PaymentSelectListener clickListener) {
            this(itemView);
            this.clickListener = clickListener;
        }

        @Override
        public View bindMethod(final PaymentMethod method) {
            numberView.setText(method.getCardLastFour());
            iconView.setImageDrawable(PaymentUtils.getCardIcon(PaymentUtils.getCardType(method), iconView.getContext()));
            expiredView.setVisibility(method.isExpired() ? View.VISIBLE : View.GONE);
            // The click listener is replaced on each bind so it captures the method this recycled
            // row now shows.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onMethodSelected(method);
                    }
                }
            });
            return rowView;
        }
    }

    private static class PaymentHeaderViewHolder extends PaymentViewHolder {

        private final TextView headerView;
        private final TextView subtextView;

        PaymentHeaderViewHolder(View itemView) {
            super(itemView);
            headerView = (TextView) itemView.findViewById(R.id.header);
            subtextView = (TextView) itemView.findViewById(R.id.subtext);
        }

        @Override
        View bindMethod(PaymentMethod method) {
            // Header text is set only for gift cards and account credit; the balance subtext is
            // set for every method bound here.
            if (method.isGiftCard()) {
                headerView.setText(rowView.getContext().getString(R.string.gift_card_label_with_number, method.getExternalId()));
            } else if (method.isAccount()) {
                headerView.setText(rowView.getContext().getString(R.string.account_credit_label));
            }

            subtextView.setText(rowView.getContext().getString(R.string.balance, PaymentUtils.getCurrencyFormat().format(method.getBalance())));
            return rowView;
        }
    }

    private static class AddCardViewHolder extends PaymentViewHolder {
        private final ImageView infoIcon;
        private PaymentActionListener actionListener;

        AddCardViewHolder(View rowAddCard) {
            super(rowAddCard);
            infoIcon = (ImageView) rowAddCard.findViewById(R.id.info_icon);
            // Tinted once at construction, since the icon does not change between binds.
            infoIcon.setImageDrawable(IconUtils.getTintedResourceDrawable(rowAddCard.getContext(), R.drawable.ic_mb_info_24dp_green, R.color.primaryAction));
        }

        AddCardViewHolder(View rowAddCard, PaymentActionListener actionListener) {
            this(rowAddCard);
            this.actionListener = actionListener;
        }

        @Override
        View bindMethod(PaymentMethod method) {
            // A row tap asks to add a card, while the info icon has its own handler for the info
            // action.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onAddCard();

                    }
                }
            });
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onInfoClick();
                    }
                }
            });
            return rowView;
        }
    }

    public interface PaymentSelectListener {
        void onMethodSelected(PaymentMethod method);
    }

    public interface PaymentActionListener {
        void onAddCard();

        void onInfoClick();
    }
}
