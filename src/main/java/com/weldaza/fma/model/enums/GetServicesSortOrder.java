/*
 * Defines sort orders for Service lists. Every order starts with TYPE_GROUP_ASC, so services of
 * the same type group stay together and those without a group come last. Within a group, services
 * are compared by lowercased name or by online price, with price ties broken by name. Services
 * must be non-null, and the names and online prices read by an order must be non-null too.
 */
package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.Service;

import java.util.Comparator;

public enum GetServicesSortOrder {
    ALPHABETICALLY {
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    // Even the alphabetical order groups by type group first, and compares names
                    // only within one group.
                    int retval = TYPE_GROUP_ASC.getComparator().compare(lhs, rhs);
                    if (retval == 0) {
                        retval = lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                    }
                    return retval;
                }

            };
        }
    },
    PRICE_ASC {
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    int retval = TYPE_GROUP_ASC.getComparator().compare(lhs, rhs);
                    if (retval == 0) {
                        // Ties go to ALPHABETICALLY, which repeats the type group comparison
                        // (already equal here) and then compares names.
                        retval = lhs.getOnlinePrice().compareTo(rhs.getOnlinePrice());
                        if (retval == 0) {
                            retval = ALPHABETICALLY.getComparator().compare(lhs, rhs);
                        }
                    }
                    return retval;
                }

            };
        }
    },
    PRICE_DESC {
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    int retval = TYPE_GROUP_ASC.getComparator().compare(lhs, rhs);
                    if (retval == 0) {
                        // The operands are swapped so that the higher online price sorts first
                        // within a type group.
                        retval = rhs.getOnlinePrice().compareTo(lhs.getOnlinePrice());
                        if (retval == 0) {
                            retval = ALPHABETICALLY.getComparator().compare(lhs, rhs);
                        }
                    }
                    return retval;
                }

            };
        }
    },
    TYPE_GROUP_ASC {
        @Override
        public Comparator<Service> getComparator() {
            return new Comparator<Service>() {
                @Override
                public int compare(Service lhs, Service rhs) {
                    // Services without a type group are placed after those with one.
                    if (lhs.getTypeGroup() == null || rhs.getTypeGroup() == null) {
                        // This is reached when at least one group is null. The references are
                        // equal only when both are null, which counts as a tie. For example, a
                        // null lhs against a grouped rhs returns 1, so lhs moves after it.
                        if (lhs.getTypeGroup() == rhs.getTypeGroup()) {
                            return 0;
                        }
                        return lhs.getTypeGroup() == null ? 1 : -1;
                    }
                    // With both groups present, their own natural compareTo decides the order.
                    return lhs.getTypeGroup().compareTo(rhs.getTypeGroup());
                }

            };
        }
    };

    public abstract Comparator<Service> getComparator();
}
