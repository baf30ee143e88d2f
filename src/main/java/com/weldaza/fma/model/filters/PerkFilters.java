package com.weldaza.fma.model.filters;

import com.weldaza.fma.model.Perk;

import java.util.Locale;

/**
 * Predicates over perks used by the rewards screens.
 */
public class PerkFilters {

    /**
     * Must stay lowercase, since it is matched against the lowercased title.
     */
    private static final String REFER_A_FRIEND = "refer a friend";

    /**
     * True for perks the app cannot act on (those earned by connecting a social account); the
     * screens drop them.
     */
    public static boolean filterValues(Perk perk) {
        return perk.isCanConnect();
    }

    /**
     * True for the perk earned by inviting a friend, found by its title.
     */
    public static boolean filterByTitleReferAFriend(Perk perk) {
        // Locale.US keeps lowercasing independent of the device language; the match is a
        // substring, so longer titles containing the phrase also match.
        return perk.getTitle() != null && perk.getTitle().toLowerCase(Locale.US).contains(REFER_A_FRIEND);
    }
}
