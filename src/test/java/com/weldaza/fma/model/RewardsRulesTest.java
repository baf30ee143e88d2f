/*
 * Checks the perk filters and the perk and voucher comparators on objects built in memory, with no
 * network. Perks go through two filter predicates and are sorted by points in both directions;
 * vouchers are sorted by expiry, with status and title deciding the rest.
 */
package com.weldaza.fma.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.model.enums.PKVVoucherSortOrder;
import com.weldaza.fma.model.enums.PerkSortOrder;
import com.weldaza.fma.model.filters.PerkFilters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the rewards screens rest on: which perks are dropped, the cheapest redeemable perk
 * first, the refer-a-friend perk by its title, and vouchers unused first then by expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsRulesTest {

    private static Perk perk(String title, String type, int points, boolean canConnect) {
        Perk perk = new Perk();
        perk.setTitle(title);
        perk.setType(type);
        perk.setPoints(points);
        perk.setCanConnect(canConnect);
        return perk;
    }

    private static PKVVoucher voucher(String title, String status, long expireDay) {
        PKVVoucher voucher = new PKVVoucher();
        voucher.setPerkTitle(title);
        voucher.setVoucherStatus(status);
        // expireDay counts whole days from the epoch: day 10 is 864,000,000 ms.
        voucher.setExpireDate(new Date(expireDay * 86400000L));
        return voucher;
    }

    @Test
    public void perksAreFilteredAndSortedByPoints() {
        Perk shake = perk("Free shake", "REDEEM", 100, false);
        Perk gloves = perk("Gloves", "REDEEM", 800, false);
        Perk like = perk("Like us", "EARN", 20, true);
        Perk refer = perk("Refer a Friend", "EARN", 50, false);

        // filterValues accepts the connectable EARN perk and rejects the refer-a-friend one; the
        // title filter picks out only the latter.
        assertTrue(PerkFilters.filterValues(like));
        assertFalse(PerkFilters.filterValues(refer));
        assertTrue(PerkFilters.filterByTitleReferAFriend(refer));
        assertFalse(PerkFilters.filterByTitleReferAFriend(shake));

        List<Perk> perks = new ArrayList<>(Arrays.asList(gloves, refer, shake));
        // Ascending by points gives 50, 100, 800: refer, shake, gloves.
        Collections.sort(perks, PerkSortOrder.POINT_ASC.getComparator());
        assertEquals(Arrays.asList(refer, shake, gloves), perks);
        Collections.sort(perks, PerkSortOrder.POINT_DESC.getComparator());
        assertEquals(Arrays.asList(gloves, shake, refer), perks);
    }

    @Test
    public void vouchersSortUnusedFirstThenByExpiryThenTitle() {
        PKVVoucher usedEarly = voucher("Shake", "USED", 1);
        PKVVoucher unusedLate = voucher("Class", "UNUSED", 30);
        PKVVoucher unusedEarlyB = voucher("B", "UNUSED", 10);
        PKVVoucher unusedEarlyA = voucher("A", "UNUSED", 10);
        List<PKVVoucher> vouchers = new ArrayList<>(Arrays.asList(usedEarly, unusedLate, unusedEarlyB, unusedEarlyA));

        Collections.sort(vouchers, PKVVoucherSortOrder.EXP_DATE_ASC.getComparator());
        // Unused vouchers come first by expiry, day 10 before day 30, the day-10 tie falls to
        // title A before B, and the used voucher is last despite expiring on day 1.
        assertEquals(Arrays.asList(unusedEarlyA, unusedEarlyB, unusedLate, usedEarly), vouchers);

        Collections.sort(vouchers, PKVVoucherSortOrder.EXP_DATE_DESC.getComparator());
        // Reversing the expiry order puts day 30 first, but the used voucher stays last and the
        // title tie still runs A before B.
        assertEquals(Arrays.asList(unusedLate, unusedEarlyA, unusedEarlyB, usedEarly), vouchers);
    }
}
