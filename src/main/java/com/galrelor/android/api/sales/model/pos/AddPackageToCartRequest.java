package com.galrelor.android.api.sales.model.pos;

import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;

/**
 * Body of putting a package (e.g. a contract with its accepted terms) into the cart.
 */
public class AddPackageToCartRequest {

    /**
     * The whole package is sent, so its contract template carries the accepted terms and the
     * chosen dates.
     */
    private CatalogPackage catalogPackage;

    public void setCatalogPackage(CatalogPackage catalogPackage) {
        this.catalogPackage = catalogPackage;
    }
}
