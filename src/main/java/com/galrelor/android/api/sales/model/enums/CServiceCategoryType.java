package com.galrelor.android.api.sales.model.enums;

/**
 * The kind of store category, which selects the catalog feed built for it.
 */
public enum CServiceCategoryType {
    /**
     * These names are sent in the category feed URL, so renaming one changes the request.
     */
    Service,
    Product,
    Package,
    Contract,
    GiftCard
}
