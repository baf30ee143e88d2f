/*
 * Works out a contract's start date from its start-type rule and the purchase date, and reads or
 * writes catalog item metadata by walking an item's templates and then their key/value entries.
 * computeContractStartDate uses advanceToDay to move forward to a given day of the month. The
 * pricing getters chain findTemplate, findMetadata and getMetadataValue; every name and key lookup
 * ignores case and returns the first match.
 */
package com.galrelor.android.api.sales.templates;

import android.support.annotation.Nullable;

import com.galrelor.android.api.sales.model.pos.ITemplatedItem;
import com.galrelor.android.api.sales.model.pos.catalog.ContractItemMetadataTemplate;
import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadata;
import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadataTemplate;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class SalesItemHelper {

    public static Date computeContractStartDate(ContractItemMetadataTemplate contract, Date purchaseDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(purchaseDate);

        int purchaseDay = calendar.get(Calendar.DAY_OF_MONTH);
        // A null or unrecognised start type leaves the purchase date unchanged. Every rule except
        // SpecificDate keeps the purchase time of day.
        String startType = contract.getStartType();

        if (startType != null) {
            switch (startType) {
                case "PurchaseDate":
                    // The purchase date itself is the start date
                    break;
                case "FirstOfTheMonth":
                    advanceToDay(calendar, 1);
                    break;
                case "FirstOrFifteenthOfTheMonth":
                    // Day 1 stays put, and days 16 onward roll to the 1st of the next month; other
                    // days move forward to the 15th. So the 10th becomes the 15th, and the 20th
                    // becomes the 1st of the following month.
                    if (purchaseDay == 1 || purchaseDay > 15) {
                        advanceToDay(calendar, 1);
                    } else {
                        advanceToDay(calendar, 15);
                    }
                    break;
                case "FirstOrSixteenthOfTheMonth":
                    if (purchaseDay == 1 || purchaseDay > 16) {
                        advanceToDay(calendar, 1);
                    } else {
                        advanceToDay(calendar, 16);
                    }
                    break;
                case "FifteenthOfTheMonth":
                    advanceToDay(calendar, 15);
                    break;
                case "FifteenthOrEndOfTheMonth":
                    if (purchaseDay <= 15) {
                        advanceToDay(calendar, 15);
                    } else {
                        // The maximum is read from the purchase month, so the 20th of a 30-day
                        // month becomes the 30th of that same month.
                        advanceToDay(calendar, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    }
                    break;
                case "LastDayOfTheMonth":
                    advanceToDay(calendar, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    break;
                case "SpecificDate": {
                    Date fixedDate = contract.getFixedStartDate();
                    // Without a fixed date, the purchase date is kept.
                    if (fixedDate != null) {
                        calendar.setTime(fixedDate);
                    }
                    break;
                }
            }
        }
        return calendar.getTime();
    }

    /**
     * Never moves backwards: a day already passed this month is taken in the next month. For
     * example, the 20th with day 15 becomes the 15th of the next month. Calendar.add clamps to a
     * shorter month, so January 31st becomes the end of February before the day is set.
     */
    public static void advanceToDay(Calendar calendar, int day) {
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);

        // If we're not already on the day
        if (curDay != day) {
            // If we're greater than the day
            if (curDay > day) {
                // Advance month
                calendar.add(Calendar.MONTH, 1);
            }

            // And set the day
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }
    }

    public static String getMetadataValue(ItemMetadataTemplate template, String search) {
        String item = null;
        if (template != null) {
            ItemMetadata md = findMetadata(template, search);
            if (md != null) {
                item = md.getValue();
            }
        }

        return item;
    }

    /**
     * Skips null entries and returns the first entry whose key matches ignoring case, or null.
     */
    public static ItemMetadata findMetadata(ItemMetadataTemplate template, String search) {
        if (template != null && search != null && template.getMetadata() != null) {
            for (ItemMetadata md : template.getMetadata()) {
                if (md != null && search.equalsIgnoreCase(md.getKey())) {
                    return md;
                }
            }
        }

        return null;
    }

    /**
     * Only updates an existing entry; a missing key is not added.
     */
    public static void setMetadataValue(ItemMetadataTemplate template, String search, String value) {
        if (template != null) {
            ItemMetadata md = findMetadata(template, search);
            if (md != null) {
                md.setValue(value);
            }
        }
    }

    public static ItemMetadataTemplate findTemplate(ITemplatedItem item, String name) {
        return item == null ? null : findTemplateByName(item.getTemplates(), name);
    }

    public static ItemMetadataTemplate findTemplateByName(ItemMetadataTemplate[] templates, String name) {
        ItemMetadataTemplate item = null;

        if (templates != null) {
            for (ItemMetadataTemplate t : templates) {
                if (t.getName().equalsIgnoreCase(name)) {
                    item = t;
                    break;
                }
            }
        }

        return item;
    }

    public static BigDecimal getOnlinePrice(ITemplatedItem item){
        // Needs a Pricing template with an Online entry holding numeric text, because the
        // BigDecimal string constructor fails on null or non-numeric input. getDiscountPrice
        // instead returns null when its entry is missing.
        return new BigDecimal(getMetadataValue(findTemplate(item, "Pricing"), "Online"));
    }

    @Nullable
    public static BigDecimal getDiscountPrice(ITemplatedItem item){
        String strBigDecimal = getMetadataValue(findTemplate(item, "Pricing"), "Discount");
        return strBigDecimal == null ? null : new BigDecimal(strBigDecimal);
    }

}
