/*
 * Shows services as rows grouped under their upper-cased type group, each with a name, a price, an
 * optional struck-through pre-promo price, a tax amount and optional quantity buttons. The
 * constructor builds one currency format from the session's studio settings, and bindItem reuses
 * it for every price label. Row selection is tracked by position in a SparseBooleanArray: the
 * holder's click handler toggles it, the change triggers a rebind, and bindItem copies the flag
 * onto the row layout. Quantity buttons change the Service object directly and report the change
 * through an optional OnServiceChangedListener, so the row's colours only follow the new quantity
 * once it is bound again.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.CurrencyFormatter;
import com.weldaza.fma.views.layouts.CheckableRelativeLayout;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ServiceListAdapter extends BaseSectionAdapter<Service> {

    public interface OnServiceChangedListener {
        void onServiceChanged(Service service);
    }

    /**
     * Keyed by adapter position; positions never toggled read as false, and toggling off stores
     * false instead of removing the key.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();
    private final NumberFormat priceFormat;
    private OnServiceChangedListener itemClickListener;
    private boolean showQuantityControls;

    /**
     * The section namer upper-cases each service's type group, and a null group yields an empty
     * section name.
     */
    public ServiceListAdapter(Context context, AppSession appSession, List<Service> services) {
        super(context, R.layout.collapsible_header_row, android.R.id.text1, services, new SectionNamer<Service>() {
            @Override
            public String getSectionName(Service service) {
                return service.getTypeGroup() != null ? service.getTypeGroup().toUpperCase() : "";
            }
        });

        LocationMBOSettings settings = appSession.getMboSettings();
        priceFormat = CurrencyFormatter.getCurrencyFormat(settings.getStudioLocale(), settings.getUseRegionCurrency());

    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(int viewType, View itemView) {
        return createServiceViewHolder(viewType, itemView);
    }

    @Override
    public boolean isSelectable(int position) {
        // When checkout is disabled globally, no row can be selected, whatever the base adapter
        // would allow.
        return AppSettings.disableCheckout ? false : super.isSelectable(position);
    }

    public void clearSelection() {
        selectedItems.clear();
        // Rebinds every row so bindItem can remove the selected state from any row that still
        // shows it.
        notifyDataSetChanged();
    }

    /**
     * Flips the flag for one position, e.g. unset becomes true, and true becomes false;
     * notifyItemChanged rebinds that row so its selected look follows.
     */
    public void toggleSelection(int pos) {
        boolean selected = selectedItems.get(pos, false);
        selectedItems.put(pos, !selected);
        notifyItemChanged(pos);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.services_row;
    }

    protected ServiceViewHolder createServiceViewHolder(int viewType, View itemView) {
        return new ServiceViewHolder(itemView);
    }

    @Override
    protected void bindItem(int position, RecyclerView.ViewHolder holder, int sectionPosition) {
        final Service service = getItemAt(position);

        final ServiceViewHolder viewHolder = (ServiceViewHolder) holder;
        viewHolder.nameLabel.setText(Html.fromHtml(service.getName()));

        viewHolder.quantityControls.setVisibility(showQuantityControls ? View.VISIBLE : View.GONE);

        // The online price is rounded half-even to two places, e.g. 12.345 becomes 12.34 and
        // 12.355 becomes 12.36.
        BigDecimal priceWoutTax = BigDecimal.valueOf(service.getOnlinePrice()).setScale(2, BigDecimal.ROUND_HALF_EVEN);
        // With a promo applied, the full price goes to the original-price label and the promo
        // price replaces it, so both the main label and the tax are based on the promo price.
        if (service.getAppliedPromo() != null) {
            viewHolder.originalPriceLabel.setVisibility(View.VISIBLE);
            viewHolder.originalPriceLabel.setText(priceFormat.format(priceWoutTax));
            priceWoutTax = BigDecimal.valueOf(service.getPriceWithPromo());
        }
        else {
            viewHolder.originalPriceLabel.setVisibility(View.GONE);
        }
        viewHolder.priceLabel.setText(priceFormat.format(priceWoutTax));

        // The tax rate is used as a fraction: a price of 10.00 with a rate of 0.08 shows 0.80. A
        // null or zero rate hides the label.
        BigDecimal tax =  service.getTaxRate() != null ? BigDecimal.valueOf(service.getTaxRate()) : BigDecimal.ZERO;
        if (tax.compareTo(BigDecimal.ZERO) == 0) {
            viewHolder.taxesLabel.setVisibility(View.GONE);
        }
        else {
            viewHolder.taxesLabel.setVisibility(View.VISIBLE);
            BigDecimal taxAmount = priceWoutTax.multiply(tax).setScale(2, BigDecimal.ROUND_HALF_EVEN);
            viewHolder.taxesLabel.setText(priceFormat.format(taxAmount));
        }

        // Listeners are set again on every bind because holders are recycled, so each click acts
        // on the service bound at that moment. Neither button updates the labels itself; the
        // listener has to cause a rebind.
        viewHolder.quantityUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service.setQuantity(service.getQuantity() + 1);
                viewHolder.rowLayout.setEnabled(true);
                if (itemClickListener != null) {
                    itemClickListener.onServiceChanged(service);
                }
            }
        });

        viewHolder.quantityDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrementing is clamped at zero, and the listener is still called when the
                // quantity was already zero.
                if (service.getQuantity() > 0) {
                    service.setQuantity(service.getQuantity() -1);
                }
                else {
                    service.setQuantity(0);
                }
                if (itemClickListener != null) {
                    itemClickListener.onServiceChanged(service);
                }
            }
        });

        // A positive quantity gives the row the service background and state-list colours, with
        // the original price in the cancel colour. Otherwise every label uses the normal label
        // colour scaled by 0.7 through ColorUtils.scaleAlpha.
        if (service.getQuantity() > 0) {
            viewHolder.rowLayout.setBackgroundResource(R.drawable.service_background);

            ColorStateList stateList = ContextCompat.getColorStateList(getContext(), R.color.service_label);
            viewHolder.nameLabel.setTextColor(stateList);
            viewHolder.priceLabel.setTextColor(stateList);
            viewHolder.originalPriceLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.cancelAction));
            viewHolder.taxesLabel.setTextColor(stateList);
            viewHolder.quantityLabel.setTextColor(stateList);
            viewHolder.quantityDownButton.setTextColor(stateList);
        } else {
            int color = ColorUtils.scaleAlpha(ContextCompat.getColor(getContext(), R.color.serviceLabelNormal), 0.7f);
            viewHolder.nameLabel.setTextColor(color);
            viewHolder.priceLabel.setTextColor(color);
            viewHolder.originalPriceLabel.setTextColor(color);
            viewHolder.taxesLabel.setTextColor(color);
            viewHolder.quantityLabel.setTextColor(color);
            viewHolder.quantityDownButton.setTextColor(color);
        }
        viewHolder.quantityLabel.setText(String.valueOf(service.getQuantity()));

        final boolean isItemSelected = selectedItems.get(position, false);
        viewHolder.rowLayout.setSelected(isItemSelected);
    }

    @Override
    protected CharSequence getEmptyText() {
        return null;
    }

    /**
     * Checks each index from 0 to getItemCount() - 1 against the selection flags and collects the
     * items whose flag is true.
     */
    public List<Service> getSelectedServices() {
        List<Service> selectedServices = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (selectedItems.get(i)) {
                selectedServices.add(getItemAt(i));
            }
        }
        return selectedServices;
    }

    private class ServiceViewHolder extends SelectableItemHolder {

        CheckableRelativeLayout rowLayout;
        TextView nameLabel;
        TextView priceLabel;
        TextView originalPriceLabel;
        TextView taxesLabel;
        TextView quantityLabel;
        ViewGroup quantityControls;
        Button quantityUpButton;
        Button quantityDownButton;

        public ServiceViewHolder(View itemView) {

            super(itemView);
            rowLayout = (CheckableRelativeLayout) itemView.findViewById(R.id.row_bg);
            nameLabel = (TextView) itemView.findViewById(R.id.name);
            priceLabel = (TextView) itemView.findViewById(R.id.price);
            originalPriceLabel = (TextView) itemView.findViewById(R.id.original_price);
            taxesLabel = (TextView) itemView.findViewById(R.id.taxes);
            quantityLabel = (TextView) itemView.findViewById(R.id.quantity);
            quantityControls = (ViewGroup) itemView.findViewById(R.id.quantity_control);
            quantityUpButton = (Button)itemView.findViewById(R.id.quantity_up);
            quantityDownButton = (Button)itemView.findViewById(R.id.quantity_down);

            // The flag is ORed into the existing paint flags once per holder, so recycled holders
            // keep the strike-through.
            originalPriceLabel.setPaintFlags(originalPriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        @Override
        public void onClick(View v) {

            if(listener != null && isSelectable(getAdapterPosition())) {
                // with a section offset of 1, the previous selection is cleared first
                if(sectionOffset == 1) {
                    clearSelection();
                }

                // The same layout position is used both to toggle the selection flag and to look
                // up the service passed to the listener.
                final int position = getLayoutPosition();
                toggleSelection(position);

                listener.onItemClicked(getItemAt(position));
            }
        }
    }

}
