/*
 * Lists catalog items and packages for sale in a sectioned RecyclerView, with names, prices in the
 * studio's currency format and deal, autopay and series labels. The constructor gives every entry
 * the same upper-cased section name and builds the price formatter from the session's location
 * settings. bindItem splits on whether the container holds an item or a package, and each branch
 * sets every label's visibility so recycled rows carry nothing over. Row taps pass the container
 * to the base adapter's listener only when the position is selectable and checkout is not
 * disabled.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.CurrencyFormatter;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.galrelor.android.util.api.model.ProgramType;
import com.galrelor.domain.pos.util.CartItemUtil;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

public class CatalogItemAdapter extends BaseSectionAdapter<CatalogItemOrPackageContainer> {

    /**
     * Built once per adapter from the studio locale and the region-currency setting.
     */
    private final NumberFormat priceFormat;

    public CatalogItemAdapter(Context context, AppSession session, List<CatalogItemOrPackageContainer> items) {
        super(context, R.layout.pos_header_row, android.R.id.text1, items, new SectionNamer<CatalogItemOrPackageContainer>() {
            @Override
            public String getSectionName(CatalogItemOrPackageContainer item) {
                // Ignores the item, so every row gets the same section name.
                return context.getString(R.string.pos_select_pass).toUpperCase();
            }
        });
        LocationMBOSettings settings = session.getMboSettings();
        priceFormat = CurrencyFormatter.getCurrencyFormat(
                settings.getStudioLocale(),
                settings.getUseRegionCurrency());
    }

    @Override
    public boolean isSelectable(int position) {
        // The global disableCheckout flag overrides the base rule and makes every row
        // unselectable.
        return !AppSettings.disableCheckout && super.isSelectable(position);
    }


    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.catalog_item_row;
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(int viewType, View itemView) {
        return createCatalogHolder(viewType, itemView);
    }

    /**
     * Separate factory so a subclass can return its own holder; bindItem casts to
     * CatalogViewHolder, so any replacement must extend it.
     */
    protected CatalogViewHolder createCatalogHolder(int viewType, View itemView) {
        return new CatalogViewHolder(itemView);
    }

    @Override
    protected void bindItem(int position, RecyclerView.ViewHolder holder, int viewType) {
        CatalogItemOrPackageContainer item = getItemAt(position);

        CatalogViewHolder catalogViewHolder = (CatalogViewHolder) holder;

        if (item.getItem() != null) {

            CatalogItem catalogItem = item.getItem();
            catalogViewHolder.nameView.setText(Html.fromHtml(catalogItem.getName()));
            // Rounded half-even to two places, e.g. 12.345 becomes 12.34 and 12.355 becomes 12.36.
            BigDecimal price = catalogItem.getSalePrice().setScale(2, BigDecimal.ROUND_HALF_EVEN);

            // Deal Label
            if (catalogItem.isDeal())
                catalogViewHolder.dealLabel.setVisibility(View.VISIBLE);
            else
                catalogViewHolder.dealLabel.setVisibility(View.GONE);
            //Autopay Label (always hidden for items)
            catalogViewHolder.autopayLabel.setVisibility(View.GONE);

            // Price
            if (price.compareTo(BigDecimal.ZERO) > 0) {
                // Only prices above zero are formatted; zero or below shows the free string
                // instead.
                catalogViewHolder.priceView.setText(priceFormat.format(price));
            } else {
                catalogViewHolder.priceView.setText(R.string.pos_free);
            }

            // Series Count
            CatalogItem.SeriesType seriesType = catalogItem.getSeriesType();
            ProgramType type = catalogItem.getProgramTypeEnum();
            // Series counts show only for class and enrollment programs: Time series read as
            // unlimited, Count series as a plural of the session count, and other series types
            // hide the label.
            if (type == ProgramType.CLASS || type == ProgramType.ENROLLMENT) {
                switch (seriesType) {
                    case Time:
                        catalogViewHolder.seriesCountView.setVisibility(View.VISIBLE);
                        catalogViewHolder.seriesCountView.setText(R.string.pos_unlimited_series);
                        break;
                    case Count:
                        catalogViewHolder.seriesCountView.setVisibility(View.VISIBLE);
                        int count = catalogItem.getSessionCount();
                        // The count is passed both to pick the plural form and as the format
                        // argument, so 1 and 10 select different strings.
                        String countDesc = getContext().getResources().getQuantityString(
                                R.plurals.plural_pos_series_classes, count, count);
                        catalogViewHolder.seriesCountView.setText(countDesc);
                        break;
                    default:
                        catalogViewHolder.seriesCountView.setVisibility(View.GONE);
                        break;
                }
            } else {
                catalogViewHolder.seriesCountView.setVisibility(View.GONE);
            }
        } else {
            // isPackage
            CatalogPackage catPackage = item.getPackage();
            catalogViewHolder.nameView.setText(catPackage.getName());

            BigDecimal priceToUse;
            // Contract packages show the autopay price as returned, without rounding; others show
            // the discount price rounded half-even to two places.
            if (catPackage.isContract())
                priceToUse = catPackage.getPricing().getAutopayPrice();
            else
                priceToUse = catPackage.getPricing().getDiscountPrice()
                        .setScale(2, BigDecimal.ROUND_HALF_EVEN);


            // Price
            if (priceToUse.compareTo(BigDecimal.ZERO) > 0) {
                catalogViewHolder.priceView.setText(priceFormat.format(priceToUse));
            } else {
                catalogViewHolder.priceView.setText(R.string.pos_free);
            }
            // Autopay
            if (catPackage.isContract())
                catalogViewHolder.autopayLabel.setVisibility(View.VISIBLE);
            else
                catalogViewHolder.autopayLabel.setVisibility(View.GONE);
            // Deal
            if (CartItemUtil.isDeal(catPackage))
                catalogViewHolder.dealLabel.setVisibility(View.VISIBLE);
            else
                catalogViewHolder.dealLabel.setVisibility(View.GONE);

            // Series counts never apply to packages.
            catalogViewHolder.seriesCountView.setVisibility(View.GONE);
        }
    }

    @Override
    protected CharSequence getEmptyText() {
        return getContext().getString(R.string.pos_empty_category);
    }

    @Override
    protected void bindFooter(int position, RecyclerView.ViewHolder holder) {
        super.bindFooter(position, holder);
        // Replaces the height left by the base footer bind with fabHeightWithMargin; requestLayout
        // makes the new height take effect.
        holder.itemView.getLayoutParams().height = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.fabHeightWithMargin);
        holder.itemView.requestLayout();
    }

    private class CatalogViewHolder extends SelectableItemHolder {

        RelativeLayout rowBackground;
        TextView nameView, seriesCountView, dealLabel, autopayLabel, priceView;

        CatalogViewHolder(View itemView) {
            super(itemView);
            rowBackground = (RelativeLayout) itemView.findViewById(R.id.row_bg);
            nameView = (TextView) itemView.findViewById(R.id.name);
            seriesCountView = (TextView) itemView.findViewById(R.id.series_count);
            dealLabel = (TextView) itemView.findViewById(R.id.deal_label);
            autopayLabel = (TextView) itemView.findViewById(R.id.autopay_label);
            priceView = (TextView) itemView.findViewById(R.id.price);
        }

        @Override
        public void onClick(View v) {
            // Selectability is checked at the adapter position, but the item is fetched by layout
            // position.
            if (listener != null && isSelectable(getAdapterPosition())) {
                CatalogItemOrPackageContainer item = getItemAt(getLayoutPosition());
                listener.onItemClicked(item);
            }
        }
    }
}
