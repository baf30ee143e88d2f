/*
 * Defines sort orders for catalog containers, each of which wraps either an item or a package.
 * Each constant builds a new Comparator on every call. Every comparator first uses checkNull to
 * move null containers to the end, then compares by name, price or deal status. Both price orders
 * break ties alphabetically. The two-argument getComparator adds a secondary comparator that is
 * consulted only on ties.
 */
package com.weldaza.fma.model.enums;

import com.galrelor.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.galrelor.domain.pos.util.CartItemUtil;

import java.math.BigDecimal;
import java.util.Comparator;

public enum CatalogFeedItemPackageSortOrder {
    ALPHABETICALLY {
        @Override
        public Comparator<CatalogItemOrPackageContainer> getComparator() {
            return new Comparator<CatalogItemOrPackageContainer>() {
                @Override
                public int compare(CatalogItemOrPackageContainer lhs, CatalogItemOrPackageContainer rhs) {
                    int retval = checkNull(lhs, rhs);
                    // When both containers are null, checkNull gives 0 and lhs is null, so this
                    // block is skipped and 0 is returned. When exactly one is null, retval is
                    // already ±1 and the inner block is skipped. Only two non-null containers
                    // reach the field comparison.
                    if (lhs != null || retval != 0) {
                        if (retval == 0) {
                            // The name comes from the package when one is present and otherwise
                            // from the item, so each container must hold one of them with a
                            // non-null name.
                            String lhsStr = lhs.getPackage() != null ? lhs.getPackage().getName() : lhs.getItem().getName();
                            String rhsStr = rhs.getPackage() != null ? rhs.getPackage().getName() : rhs.getItem().getName();
                            // Lowercasing makes the order case-insensitive. For example, "Apple"
                            // against "banana" compares "apple" with "banana", which is negative,
                            // so Apple sorts first.
                            retval = lhsStr.toLowerCase().compareTo(rhsStr.toLowerCase());
                        }
                    }
                    return retval;
                }

            };
        }
    },
    PRICE_ASC {
        @Override
        public Comparator<CatalogItemOrPackageContainer> getComparator() {
            return new Comparator<CatalogItemOrPackageContainer>() {
                @Override
                public int compare(CatalogItemOrPackageContainer lhs, CatalogItemOrPackageContainer rhs) {
                    int retval = checkNull(lhs, rhs);
                    if (lhs != null || retval != 0) {
                        if (retval == 0) {
                            // Unlike the name lookup, the price lookup prefers the item and uses
                            // the package only when the item is null, through getSortPrice.
                            BigDecimal lhsPrice = lhs.getItem() != null ? lhs.getItem().getSalePrice() : getSortPrice(lhs.getPackage());
                            BigDecimal rhsPrice = rhs.getItem() != null ? rhs.getItem().getSalePrice() : getSortPrice(rhs.getPackage());
                            // a missing price sorts as zero
                            retval = (lhsPrice != null ? lhsPrice : BigDecimal.ZERO).compareTo(rhsPrice != null ? rhsPrice : BigDecimal.ZERO);
                            // Equal prices fall back to names. BigDecimal.compareTo ignores scale,
                            // so 10.0 and 10.00 count as a tie.
                            if (retval == 0) {
                                retval = ALPHABETICALLY.getComparator().compare(lhs, rhs);
                            }
                        }
                    }
                    return retval;
                }

            };
        }
    },
    PRICE_DESC {
        @Override
        public Comparator<CatalogItemOrPackageContainer> getComparator() {
            return new Comparator<CatalogItemOrPackageContainer>() {
                @Override
                public int compare(CatalogItemOrPackageContainer lhs, CatalogItemOrPackageContainer rhs) {
                    int retval = checkNull(lhs, rhs);
                    if (lhs != null || retval != 0) {
                        if (retval == 0) {
                            // The comparison below swaps its operands, so higher prices come
                            // first. A price of 20 sorts before 5, and missing prices, taken as
                            // zero, sort last among non-negative prices.
                            BigDecimal lhsPrice = lhs.getItem() != null ? lhs.getItem().getSalePrice() : getSortPrice(lhs.getPackage());
                            BigDecimal rhsPrice = rhs.getItem() != null ? rhs.getItem().getSalePrice() : getSortPrice(rhs.getPackage());
                            // a missing price sorts as zero
                            retval = (rhsPrice != null ? rhsPrice : BigDecimal.ZERO).compareTo(lhsPrice != null ? lhsPrice : BigDecimal.ZERO);
                            if (retval == 0) {
                                retval = ALPHABETICALLY.getComparator().compare(lhs, rhs);
                            }
                        }
                    }
                    return retval;
                }

            };
        }
    },
    DEALS_FIRST {
        @Override
        public Comparator<CatalogItemOrPackageContainer> getComparator() {
            return new Comparator<CatalogItemOrPackageContainer>() {
                @Override
                public int compare(CatalogItemOrPackageContainer lhs, CatalogItemOrPackageContainer rhs) {
                    int retval = checkNull(lhs, rhs);
                    if (lhs != null || retval != 0) {
                        if (retval == 0) {
                            // Deal status comes from the item's own flag or, for a package, from
                            // CartItemUtil.
                            boolean lhsIsDeal = lhs.getItem() != null ? lhs.getItem().isDeal() : CartItemUtil.isDeal(lhs.getPackage());
                            boolean rhsIsDeal = rhs.getItem() != null ? rhs.getItem().isDeal() : CartItemUtil.isDeal(rhs.getPackage());
                            // Returning -1 when only lhs is a deal places it earlier. Two deals or
                            // two non-deals compare as 0, and their relative order is left to the
                            // sort or to a comparator chained through getComparator(comp2).
                            if (lhsIsDeal && !rhsIsDeal) {
                                retval = -1;
                            } else if (!lhsIsDeal && rhsIsDeal) {
                                retval = 1;
                            } else {
                                retval = 0;
                            }
                        }
                    }
                    return retval;
                }

            };
        }
    };

    //returns 0 if both or neither are null, 1 if only lhs is null (nulls go last), -1 if only rhs is null
    private static int checkNull(CatalogItemOrPackageContainer lhs, CatalogItemOrPackageContainer rhs) {
        return (lhs == null && rhs == null || (lhs != null && rhs != null)) ? 0 : (lhs == null ? 1 : -1);
    }

    private static BigDecimal getSortPrice(CatalogPackage cp) {
        // Contract packages sort by their autopay price and other packages by their discount
        // price. The method is only reached when the container has no item, so the package must be
        // set.
        return cp.isContract() ? cp.getPricing().getAutopayPrice() : cp.getPricing().getDiscountPrice();
    }

    public abstract Comparator<CatalogItemOrPackageContainer> getComparator();

    /**
     * Chains two comparators. For example, DEALS_FIRST.getComparator(PRICE_ASC.getComparator())
     * puts deals first and orders each group by rising price. comp2 is called only on ties.
     */
    public Comparator<CatalogItemOrPackageContainer> getComparator(final Comparator<CatalogItemOrPackageContainer> comp2) {
        return new Comparator<CatalogItemOrPackageContainer>() {
            @Override
            public int compare(CatalogItemOrPackageContainer lhs, CatalogItemOrPackageContainer rhs) {
                int retval = getComparator().compare(lhs, rhs);
                if (retval == 0) {
                    retval = comp2.compare(lhs, rhs);
                }
                return retval;
            }

        };
    }
}
