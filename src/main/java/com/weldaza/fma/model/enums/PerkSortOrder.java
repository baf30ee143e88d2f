/*
 * Orders perks by point value, lowest first or highest first. Each constant builds its own
 * comparator when asked, so a caller picks an order and hands that comparator to a sort.
 */
package com.weldaza.fma.model.enums;

import com.weldaza.fma.model.Perk;

import java.util.Comparator;

/**
 * Sort orders for perks by their point value.
 */
public enum PerkSortOrder {
    POINT_ASC {
        @Override
        public Comparator<Perk> getComparator() {
            return new Comparator<Perk>() {
                @Override
                public int compare(Perk lhs, Perk rhs) {
                    // Integer.compare is used instead of subtraction, so it cannot overflow. Equal
                    // points give 0, so a stable sort keeps those perks in their input order.
                    return Integer.compare(lhs.getPoints(), rhs.getPoints());
                }
            };
        }
    },
    POINT_DESC {
        @Override
        public Comparator<Perk> getComparator() {
            return new Comparator<Perk>() {
                @Override
                public int compare(Perk lhs, Perk rhs) {
                    // The arguments are swapped, so perks worth 10 and 50 come out as 50 then 10.
                    return Integer.compare(rhs.getPoints(), lhs.getPoints());
                }
            };
        }
    };

    public abstract Comparator<Perk> getComparator();
}
