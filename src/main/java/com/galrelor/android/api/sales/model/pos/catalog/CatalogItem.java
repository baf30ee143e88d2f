package com.galrelor.android.api.sales.model.pos.catalog;

import com.galrelor.android.api.sales.model.pos.ITemplatedItem;
import com.galrelor.android.api.sales.templates.SalesItemHelper;
import com.galrelor.android.util.api.model.ProgramType;

import java.math.BigDecimal;

/**
 * An item of the studio's store (a service, product or gift card) with its price, metadata
 * templates, rules and options.
 */
public class CatalogItem implements ITemplatedItem {

    /**
     * How a service's sessions are counted: a number of visits, or unlimited within a time span.
     */
    public enum SeriesType {
        Count,
        Time
    }

    private String id;
    private String name;
    private String type;
    private BigDecimal salePrice;
    private SeriesType seriesType;
    private ProgramType programType;
    /**
     * 0 when the response omits it.
     */
    private int sessionCount;
    private ItemMetadataTemplate[] templates;
    private ItemRule[] rules;
    private ItemOption[] options;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public SeriesType getSeriesType() {
        return seriesType;
    }

    public ProgramType getProgramTypeEnum() {
        return programType;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    @Override
    public ItemMetadataTemplate[] getTemplates() {
        return templates;
    }

    public ItemRule[] getRules() {
        return rules;
    }

    public ItemOption[] getOptions() {
        return options;
    }

    /**
     * True when the "Pricing" template has a discount price below the online price.
     */
    public boolean isDeal() {
        ItemMetadataTemplate pricing = SalesItemHelper.findTemplate(this, "Pricing");
        String discount = SalesItemHelper.getMetadataValue(pricing, "Discount");
        String online = SalesItemHelper.getMetadataValue(pricing, "Online");
        // Both prices must be present, and a non-numeric one throws NumberFormatException.
        // compareTo ignores scale, so "10.0" against "10.00" is no deal. Discount 20 against
        // Online 25 is a deal.
        return discount != null && online != null && new BigDecimal(discount).compareTo(new BigDecimal(online)) < 0;
    }

    /**
     * True when the "ContractItem" template marks the item as paid by autopay.
     */
    public boolean isAutoPayItem() {
        // parseBoolean is true only for "true" in any case, so anything else, including null,
        // gives false.
        return Boolean.parseBoolean(SalesItemHelper.getMetadataValue(
                SalesItemHelper.findTemplate(this, "ContractItem"), "IsAutoPayItem"));
    }
}
