package com.galrelor.android.api.sales.model.pos;

import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadataTemplate;

/**
 * A sales object described by named metadata templates ("Pricing", "ContractItem", ...).
 */
public interface ITemplatedItem {

    /**
     * Implementations here return their parsed array as is, and it is null when the response has
     * none.
     */
    ItemMetadataTemplate[] getTemplates();
}
