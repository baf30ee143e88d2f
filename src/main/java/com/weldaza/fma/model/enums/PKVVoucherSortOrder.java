/*
 * Defines sort orders for PKVVoucher lists. Both expiry orders first place unused vouchers ahead
 * of used ones through UNUSED_FIRST, then compare expiry dates, then titles. TITLE uses the
 * titles' own compareTo without lowercasing, unlike the other sort enums. Expiry dates and titles
 * must be non-null for the orders that read them.
 */
package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.PKVVoucher;

import java.util.Comparator;
import java.util.Date;

public enum PKVVoucherSortOrder {
    TITLE {
        @Override
        public Comparator<PKVVoucher> getComparator() {
            return new Comparator<PKVVoucher>() {
                @Override
                public int compare(PKVVoucher lhs, PKVVoucher rhs) {
                    // Vouchers are not split by usage here, so this order mixes unused and used
                    // vouchers.
                    return lhs.getPerkTitle().compareTo(rhs.getPerkTitle());
                }

            };
        }
    },
    EXP_DATE_ASC {
        @Override
        public Comparator<PKVVoucher> getComparator() {
            return new Comparator<PKVVoucher>() {
                @Override
                public int compare(PKVVoucher lhs, PKVVoucher rhs) {
                    int retval = UNUSED_FIRST.getComparator().compare(lhs, rhs);
                    if (retval == 0) {
                        // The earliest expiry comes first within the same usage status.
                        retval = lhs.getExpireDate().compareTo(rhs.getExpireDate());
                        if (retval == 0) {
                            retval = TITLE.getComparator().compare(lhs, rhs);
                        }
                    }
                    return retval;
                }

            };
        }
    },
    EXP_DATE_DESC {
        @Override
        public Comparator<PKVVoucher> getComparator() {
            return new Comparator<PKVVoucher>() {
                @Override
                public int compare(PKVVoucher lhs, PKVVoucher rhs) {
                    int retval = UNUSED_FIRST.getComparator().compare(lhs, rhs);
                    if (retval == 0) {
                        Date lhsExp = lhs.getExpireDate();
                        Date rhsExp = rhs.getExpireDate();
                        // The operands are reversed so that the latest expiry comes first within
                        // the same usage status.
                        retval = rhsExp.compareTo(lhsExp);
                        if (retval == 0) {
                            retval = TITLE.getComparator().compare(lhs, rhs);
                        }
                    }
                    return retval;
                }

            };
        }
    },
    UNUSED_FIRST {
        @Override
        public Comparator<PKVVoucher> getComparator() {
            return new Comparator<PKVVoucher>() {
                @Override
                public int compare(PKVVoucher lhs, PKVVoucher rhs) {
                    boolean lhsUnused = lhs.isUnused();
                    boolean rhsUnused = rhs.isUnused();
                    // Returning -1 when only lhs is unused places it earlier. Vouchers with the
                    // same status compare as 0, which leaves the decision to the comparators that
                    // chain onto this one.
                    if (lhsUnused && !rhsUnused) return -1;
                    if (!lhsUnused && rhsUnused) return 1;
                    return 0;
                }

            };
        }
    };

    public abstract Comparator<PKVVoucher> getComparator();
}
