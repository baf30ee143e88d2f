package com.galrelor.android.api.sales.model.pos.catalog;

import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of a catalog feed: either an item or a package.
 */
public class CatalogItemOrPackageContainer {

    /**
     * Usually only one of item and catalogPackage is set; the other is null.
     */
    private CatalogItem item;

    /**
     * package is a Java keyword, so the JSON key is mapped to this field by name.
     */
    @SerializedName("package")
    private CatalogPackage catalogPackage;

    public CatalogItem getItem() {
        return item;
    }

    public CatalogPackage getPackage() {
        return catalogPackage;
    }
}
