/*
 * Static helpers for a point-of-sale cart: they read and write values in a catalog item's named
 * metadata templates, parse prices from metadata text, check gift card location rules and layout
 * options, build cart items and an appointment search definition, and classify packages and
 * catalog feed entries. Most lookups go through getTemplateFromPurchaseItem and then
 * getValueFromTemplate, so a missing template or key ends as null before parsing. The methods keep
 * no state of their own, but the setters change the given catalog item's metadata objects in
 * place.
 */
package com.galrelor.domain.pos.util;

import android.support.annotation.NonNull;
import android.text.Html;

import com.weldaza.fma.config.AppState;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.FeedUpdate;
import com.galrelor.android.api.sales.model.pos.GiftCardImageSize;
import com.galrelor.android.api.sales.model.pos.cart.Cart;
import com.galrelor.android.api.sales.model.pos.cart.CartItem;
import com.galrelor.android.api.sales.model.pos.catalog.AppointmentSearchDefinition;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogFeedResponse;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer;
import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadata;
import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadataRule;
import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadataTemplate;
import com.galrelor.android.api.sales.model.pos.catalog.ItemOption;
import com.galrelor.android.api.sales.model.pos.catalog.ItemOptionItem;
import com.galrelor.android.api.sales.model.pos.catalog.ItemRule;
import com.galrelor.android.api.sales.model.pos.packages.CartPackage;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.galrelor.connect.utils.time.DateFormatter;
import com.galrelor.data.cache.ApiManager;
import com.galrelor.domain.AppointmentType;
import com.galrelor.domain.Location;
import com.galrelor.domain.TimeRange;
import com.galrelor.domain.dataModels.GiftCardViewModel;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CartItemUtil {
    /**
     * Returns the value of the first metadata entry whose key matches case-insensitively, or null
     * when the template is null or no key matches.
     */
    public static String getValueFromTemplate(ItemMetadataTemplate template, String metadataKey) {
		String result = null;
		if (template != null) {
			for (ItemMetadata im : template.getMetadata()) {
				if (im.getKey().equalsIgnoreCase(metadataKey)) {
					result = im.getValue();
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Changes the matching entry in place; when the template is null or no key matches, nothing is
	 * written.
	 */
	public static void setValueFromTemplate(ItemMetadataTemplate template, String metadataKey, String newValue) {
		if (template != null) {
			for (ItemMetadata im : template.getMetadata()) {
				if (im.getKey().equalsIgnoreCase(metadataKey)) {
					im.setValue(newValue);
					break;
				}
			}
		}
	}

	public static ItemMetadataRule[] getMetadataRulesFromTemplate(ItemMetadataTemplate template, String metadataKey) {
		ItemMetadataRule[] result = null;
		if (template != null) {
			for (ItemMetadata im : template.getMetadata()) {
				if (im.getKey().equalsIgnoreCase(metadataKey)) {
					result = im.getRules();
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The first template whose name matches case-insensitively wins; a null item gives null, which
	 * the getters below pass on as a missing value.
	 */
	public static ItemMetadataTemplate getTemplateFromPurchaseItem(CatalogItem item, String metadataType) {
		ItemMetadataTemplate result = null;
		if (item != null) {
			for (ItemMetadataTemplate template : item.getTemplates()) {
				if (template.getName().equalsIgnoreCase(metadataType)) {
					result = template;
					break;
				}
			}
		}
		return result;
	}

	public static BigDecimal getItemOnlinePrice(CatalogItem item) {
		ItemMetadataTemplate template = getTemplateFromPurchaseItem(item, "Pricing");
		return parseMetadataBigDecimal(getValueFromTemplate(template, "Online"));
	}

	public static BigDecimal getItemRetailPrice(CatalogItem item) {
		ItemMetadataTemplate template = getTemplateFromPurchaseItem(item, "Pricing");
		return parseMetadataBigDecimal(getValueFromTemplate(template, "Retail"));
	}

	/**
	 * Unlike the online and retail getters, this returns null rather than zero when there is no
	 * Discount entry, so getCartItemInfo can tell "no discount" apart from a price of zero.
	 */
	public static BigDecimal getItemDiscountPrice(CatalogItem item) {
		ItemMetadataTemplate template = getTemplateFromPurchaseItem(item, "Pricing");
		String discountPriceValue = getValueFromTemplate(template, "Discount");
		return discountPriceValue == null ? null : parseMetadataBigDecimal(discountPriceValue);
	}

	public static BigDecimal getGiftCardCreditAmount(CatalogItem item) {
        ItemMetadataTemplate template = getTemplateFromPurchaseItem(item, "GiftCard");
        return parseMetadataBigDecimal(getValueFromTemplate(template, "Credit"));
	}

	/**
	 * <p>Takes a string representation of a number and returns it as a BigDecimal</p>
	 * <p>Some Locales use a comma as a decimal separator instead of a period</p>
	 * <p>A value containing a comma is parsed with the French format, anything else with
	 * the US format</p>
	 *
	 * @param elementValue a string representation of a number
	 * @return bigdecimal representation, or zero if the value cannot be parsed
	 */
	public static BigDecimal parseMetadataBigDecimal(String elementValue) {
		//typical formatting for France and many other locales, comma instead of period
		//for decimal separator
		boolean isUsingLocaleWithComma = false;

		// The choice of format rests only on whether a comma appears: "12,50" goes to the French
		// format and gives 12.5, "12.50" goes to the US format and also gives 12.5.
		if (elementValue != null && elementValue.contains(",")) {
			isUsingLocaleWithComma = true;
		}

		if (elementValue == null) {
			return BigDecimal.ZERO;
		}

		try {
			NumberFormat numberFormat;
			if (isUsingLocaleWithComma) {
				numberFormat = DecimalFormat.getInstance(Locale.FRANCE);
				Number theNum = numberFormat.parse(elementValue);
				// NumberFormat.parse reads the longest leading number and ignores the rest, so
				// text such as "abc" throws ParseException and yields zero, while "5 EUR" yields
				// 5.
				return BigDecimal.valueOf(theNum.doubleValue());
			} else {
				numberFormat = DecimalFormat.getInstance(Locale.US);
				Number theNum = numberFormat.parse(elementValue);
				return BigDecimal.valueOf(theNum.doubleValue());
			}
		} catch (ParseException ex) {
			return BigDecimal.ZERO;
		}
	}

	/**
	 * A gift card with no LocationRestrictions rule is treated as not sold anywhere.
	 */
	public static boolean isGiftCardSoldAtLocation(CatalogItem giftCard, int locationId) {
		ItemRule rule = null;
		for (ItemRule r : giftCard.getRules()) {
			if (r.getRule().equalsIgnoreCase("LocationRestrictions")) {
				rule = r;
				break;
			}
		}

		if (rule != null) {
			//a single value of "98" means the gift card is sold at every location
			if (rule.getValues().length == 1 && rule.getValues()[0].trim().equalsIgnoreCase("98")) {
				return true;
			} else {
				for (String value : rule.getValues()) {
					// Integer.parseInt throws NumberFormatException when a value is not a whole
					// number, so every listed value must be numeric unless the single-value case
					// above matches first.
					if (locationId == Integer.parseInt(value)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns true as soon as any item in the array passes the same location check used by
	 * isGiftCardSoldAtLocation; the item's type is not examined, and an empty array gives false.
	 */
	public static boolean doesLocationHaveGiftCards(CatalogItem[] allItems, int locationId) {
		for (CatalogItem item : allItems) {
			ItemRule rule = null;
			for (ItemRule r : item.getRules()) {
				if (r.getRule().equalsIgnoreCase("LocationRestrictions")) {
					rule = r;
					break;
				}
			}

			if (rule != null) {
				//a single value of "98" means the gift card is sold at every location
				if (rule.getValues().length == 1 && rule.getValues()[0].trim().equalsIgnoreCase("98")) {
					return true;
				} else {
					for (String value : rule.getValues()) {
						if (locationId == Integer.parseInt(value)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	public static boolean isGiftCardAmountEditable(CatalogItem giftCard) {
		ItemMetadataTemplate template = CartItemUtil.getTemplateFromPurchaseItem(giftCard, "GiftCard");
		String editableTemplateValue = CartItemUtil.getValueFromTemplate(template, "CreditEditable");
		// Boolean.parseBoolean is case-insensitive, so "TRUE" counts as editable and any other
		// text, such as "yes", does not.
		return editableTemplateValue != null && Boolean.parseBoolean(editableTemplateValue);
	}

	/**
	 * Checks if the item is a custom gift card by determining if the gift card has a negative price
	 * and that credit is editable
	 * @param giftCard the gift card to check
	 * @return true if the gift card is a custom gift card
	 */
    public static boolean isCustomGiftCard(CatalogItem giftCard) {
        BigDecimal giftCardPrice = getItemOnlinePrice(giftCard);

        if (giftCardPrice == null) {
            giftCardPrice = BigDecimal.ZERO;
        }

        // Example: an Online price of "-1" parses to -1, which is below zero, so a card with
        // CreditEditable "true" counts as custom.
        boolean isMinus1PriceGiftCard = giftCardPrice.compareTo(BigDecimal.ZERO) < 0;

        return isMinus1PriceGiftCard && isGiftCardAmountEditable(giftCard);
    }

	public static List<String> getGiftCardImageUrls(CartItem giftCartItem, GiftCardImageSize size) {
		final List<String> IMAGE_URLS_EMPTY = new ArrayList<>();
		String keyName;
		// A null size throws NullPointerException here; every size other than SMALL and MEDIUM
		// uses the plain key.
		switch (size) {
			case SMALL:
				keyName = "ImageUrlSmall";
				break;
			case MEDIUM:
				keyName = "ImageUrlMedium";
				break;
			default:
				keyName = "ImageUrl";
		}
		ItemOption[] options = giftCartItem.getItem().getOptions();
		if (options != null) {
			for (ItemOption opt : options) {
				if (opt.getMetadataType().equalsIgnoreCase("GiftCardLayoutId")) {
					if (opt.getItems() != null) {
						List<String> result = new ArrayList<>();
						for (ItemOptionItem oi : opt.getItems()) {
							// Option items without the chosen key are skipped, so this list can be
							// shorter than the one from getGiftCardImageNames and its positions
							// may not line up with it.
							if (oi.getProperties().containsKey(keyName)) {
								result.add(oi.getProperties().get(keyName));
							}
						}
						return result;
					} else {
						return IMAGE_URLS_EMPTY;
					}
				}
			}
		}
		return IMAGE_URLS_EMPTY;
	}

	/**
	 * Reads the same GiftCardLayoutId option as getGiftCardImageUrls but takes every item's name,
	 * so its positions match the option items one to one.
	 */
	public static List<String> getGiftCardImageNames(CartItem giftCartItem) {
		final List<String> IMAGE_URLS_EMPTY = new ArrayList<>();
		ItemOption[] options = giftCartItem.getItem().getOptions();
		if (options != null) {
			for (ItemOption opt : options) {
				if (opt.getMetadataType().equalsIgnoreCase("GiftCardLayoutId")) {
					if (opt.getItems() != null) {
						List<String> result = new ArrayList<>();
						for (ItemOptionItem oi : opt.getItems()) {
							result.add(oi.getName());
						}
						return result;
					} else {
						return IMAGE_URLS_EMPTY;
					}
				}
			}
		}
		return IMAGE_URLS_EMPTY;
	}

	public static int getGiftCardImageValue(CartItem giftCartItem, int position) {
		ItemOption[] options = giftCartItem.getItem().getOptions();
		if (options != null) {
			for (ItemOption opt : options) {
				if (opt.getMetadataType().equalsIgnoreCase("GiftCardLayoutId")) {
					if (opt.getItems() != null) {
						// The position must be a valid index into the option items, or
						// ArrayIndexOutOfBoundsException is thrown; a value that is not a whole
						// number throws NumberFormatException.
						return Integer.parseInt(opt.getItems()[position].getValue());
					} else {
						return -1;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Writes the form values into the GiftCardLayout template of model.item's catalog item in
	 * place and returns that same cart item; keys not handled below keep their old values.
	 */
	public static CartItem setGiftCardData(GiftCardViewModel model) {
		ItemMetadataTemplate template = CartItemUtil.getTemplateFromPurchaseItem(model.item.getItem(), "GiftCardLayout");
		if (template == null) {
			return null;
		}
		for (ItemMetadata data : template.getMetadata()) {
			final String key = data.getKey();
			if (key.equalsIgnoreCase("GiftCardMessage")) {
				data.setValue(qq(model.personalMessage, ""));
				continue;
			}

			if (key.equalsIgnoreCase("RecipientEmail")) {
				data.setValue(qq(model.emailAddress, ""));
				continue;
			}
			if (key.equalsIgnoreCase("RecipientFullName")) {
				data.setValue(qq(model.fullName, ""));
				continue;
			}

			if (key.equalsIgnoreCase("RecipientName")) {
				String fullName = qq(model.fullName, "");
				String[] nameSplit = fullName.split(" ");
				// Example: "Alexandria Smith" becomes "Alexandria", and a first word longer than
				// 20 characters is cut to 20; an empty name splits to one empty string, so the
				// value is empty.
				String trimmed = nameSplit[0];
				trimmed = trimmed.substring(0, trimmed.length() > 20 ? 20 : trimmed.length());
				data.setValue(trimmed);
				continue;
			}

			if (key.equalsIgnoreCase("Title")) {
				data.setValue(qq(model.subject, ""));
				continue;
			}

			if (key.equalsIgnoreCase("SenderName")) {
				String fullName = qq(ApiManager.getCurrentUser().getFullName(), "");
				String trimmed = fullName;
				// Unlike RecipientName, the sender's full name is kept whole when it has 20
				// characters or fewer, and only a longer name is reduced to its first word, capped
				// at 20.
				if (trimmed.length() > 20) {
					String[] nameSplit = fullName.split(" ");
					trimmed = nameSplit[0];
					trimmed = trimmed.substring(0, trimmed.length() > 20 ? 20 : trimmed.length());
				}
				data.setValue(trimmed);
				continue;
			}

			if (key.equalsIgnoreCase("DeliveryDate")) {
				data.setValue(qq(DateFormatter.API_FORMAT.format(model.date), ""));
				continue;
			}

			if (key.equalsIgnoreCase("GiftCardLayoutId")) {
				// When no layout was chosen the value falls back to "1".
				data.setValue(qq(model.giftCardLayoutId, "1"));
				continue;
			}

		}
		return model.item;
	}

	// Returns the object's string form, or the default when it is null.
	public static String qq(Object obj, String defaultVal) {
		return obj != null ? obj.toString() : defaultVal;
	}

	/**
	 * Returns null for null input; otherwise each catalog item gets its own new CartItem in the
	 * same order.
	 */
	public static CartItem[] createCartItems(CatalogItem[] items) {
		if (items == null) {
			return null;
		}

		CartItem[] cartItems = new CartItem[items.length];
		for (int index = 0; index < items.length; index++) {
			cartItems[index] = new CartItem();
			cartItems[index].setItem(items[index]);
		}
		return cartItems;
	}

	public static CartItem[] createCartItems(ArrayList<CatalogItem> items) {
		if (items == null) {
			return null;
		}

		CartItem[] cartItems = new CartItem[items.size()];
		for (int index = 0; index < items.size(); index++) {
			cartItems[index] = new CartItem();
			cartItems[index].setItem(items.get(index));
		}
		return cartItems;
	}

	public static CartItem createCartItem(CatalogItem item) {
		CartItem cartItem = new CartItem();
		cartItem.setItem(item);
		return cartItem;
	}

	/**
	 * Null in gives null out; each slot holds the purchase item of the feed update at the same
	 * index.
	 */
	public static CatalogItem[] getPurchasableItems(FeedUpdate[] feedUpdates) {
		if (feedUpdates == null) {
			return null;
		}

		CatalogItem[] purchasableItems = new CatalogItem[feedUpdates.length];
		for (int index = 0; index < feedUpdates.length; index++) {
			purchasableItems[index] = feedUpdates[index].getPurchaseItem();
		}
		return purchasableItems;
	}

	public static void setGiftCardCreditAmount(CatalogItem giftCard, double amount, Locale locale) {
		ItemMetadataTemplate template = CartItemUtil.getTemplateFromPurchaseItem(giftCard, "GiftCard");
		// The amount is written with two decimals in the given locale, e.g. 25.5 with
		// Locale.FRANCE becomes "25,50", which parseMetadataBigDecimal reads back through its
		// comma branch as 25.5.
		CartItemUtil.setValueFromTemplate(template, "Credit", String.format(locale, "%.2f", amount));
	}

	public static CatalogItem[] getGiftCardCartItems(CatalogItem[] items) {
		List<CatalogItem> giftCardItems = new ArrayList<>();
		if (items != null && items.length > 0) {
			for (CatalogItem item : items) {
				// The type is matched case-insensitively here, while doesPackageHaveGiftCards
				// requires the exact text "GiftCard".
				if (item.getType().equalsIgnoreCase("GiftCard")) {
					giftCardItems.add(item);
				}
			}
		}
		return giftCardItems.toArray(new CatalogItem[giftCardItems.size()]);
	}

	public static AppointmentSearchDefinition buildSearchDefinition(AppointmentType appointmentType,
																	TimeRange timeRange,
																	Location location) {
		AppointmentSearchDefinition searchDefinition = new AppointmentSearchDefinition();
		searchDefinition.setStart(DateFormatter.API_FORMAT.format(timeRange.getStartAsCalendar()));
		searchDefinition.setEnd(DateFormatter.API_FORMAT.format(timeRange.getEndAsCalendar()));
		// The staff member is the one appointmentType reports as first available at the range
		// start.
		searchDefinition.setStaffId(appointmentType.getFirstAvailableStaffForTime(
                timeRange.getStartAsCalendar()).getId());
		searchDefinition.setLocationId(location.getSiteLocationId());
		searchDefinition.setSessionTypeId(appointmentType.getId());
		return searchDefinition;
	}

	/**
	 * giftCardCredit must not be null, since it is compared before anything else is read.
	 */
	public static CartItemInfo getCartItemInfo(CatalogItem cartItem, BigDecimal giftCardCredit) {
		CartItemInfo item = new CartItemInfo();
		item.originalPrice = BigDecimal.ZERO;
		item.discountPrice = null;
		item.isDiscounted = false;
		item.isDiscountedFromGc = false;
		item.name = Html.fromHtml(cartItem.getName().trim()).toString();

		// With no positive credit, or a sale price of exactly zero, prices come from the Pricing
		// metadata and the discount is null when none is set.
		if (giftCardCredit.compareTo(BigDecimal.ZERO) <= 0 || cartItem.getSalePrice().compareTo(BigDecimal.ZERO) == 0) {
			item.originalPrice = CartItemUtil.getItemOnlinePrice(cartItem);
			item.discountPrice = CartItemUtil.getItemDiscountPrice(cartItem);
		} else {
			if (giftCardCredit.compareTo(BigDecimal.ZERO) > 0) {
				item.originalPrice = cartItem.getSalePrice();
				// Example: sale price 25 and credit 10 give a discount price of 15; a credit of 30
				// would give -5, which is raised to 0.
				item.discountPrice = item.originalPrice.subtract(giftCardCredit).max(BigDecimal.ZERO);
				item.isDiscountedFromGc = item.discountPrice.compareTo(item.originalPrice) < 0;
			}
		}
		if (item.discountPrice != null) {
			item.hasDiscountPrice = true;
			// Both branches meet here: isDiscounted is true only when a discount price exists and
			// is strictly below the original price.
			item.isDiscounted = item.discountPrice.compareTo(item.originalPrice) < 0;
		} else {
			item.hasDiscountPrice = false;
			item.isDiscounted = false;
		}
		return item;
	}

	/**
	 * Result of getCartItemInfo; hasDiscountPrice says whether discountPrice is set, and
	 * isDiscountedFromGc is set only when the gift card credit lowered the sale price.
	 */
	public static class CartItemInfo {
		public BigDecimal originalPrice;
		public BigDecimal discountPrice;
		public boolean isDiscounted;
		public boolean hasDiscountPrice;
		public boolean isDiscountedFromGc;
		public String name;
	}

	/**
	 * Helper for determining if a package has gift cards.
	 *
	 * @param cp the CatalogPackage to be checked
	 * @return false if CatalogPackage is null or has no gift cards
	 */
	public static boolean doesPackageHaveGiftCards(CatalogPackage cp) {
		// The match is case-sensitive, and getType() may be null because it is the argument of
		// equals.
		boolean packageHasGiftCard = false;
		if (cp != null) {
			for (CatalogItem item : cp.getItems()) {
				if ("GiftCard".equals(item.getType())) {
					packageHasGiftCard = true;
					break;
				}
			}
		}
		return packageHasGiftCard;
	}

	/**
	 * Returns if the card is a subscriber card.
	 *
	 * @param card payment method to check
	 */
	public static boolean isSubscriberCard(@NonNull PaymentMethod card) {
		String sourceType = card.getValueFromSecurePaymentTemplate("SourceType");
		return "Subscriber".equals(sourceType);
	}

	/**
	 * Returns if the package is a contract with an intro offer.
	 *
	 * @param cp the CatalogPackage to be checked
	 */
	public static boolean isDeal(CatalogPackage cp) {
		boolean isDeal = false;
		if (cp != null && cp.isContract()) {
			// A contract counts as a deal unless its intro offer type is exactly "None"; a null
			// type therefore also counts.
			if(!"None".equals(cp.getContractTemplate().getIntroOfferType())) {
				isDeal = true;
			}
		}
		return isDeal;
	}

	/**
	 * Returns if the cart has non auto pay items that belong to the given package.
	 *
	 * @param cart the cart to check
	 * @param cp   the cart package to find
	 */
	public static boolean hasOneTimeItems(Cart cart, CartPackage cp) {
		CartItem[] cartItems = cart.getItems();
		boolean hasOtherItem = false;

		for (CartItem cartItem : cartItems) {
			// A cart item belongs to the package when its id appears in the package's list of cart
			// item ids; the break leaves only the inner loop, which does not change the result.
			for (String packageItems : cp.getCartItems()) {
				if (packageItems.equals(cartItem.getId())) {
					CatalogItem item = cartItem.getItem();
					if (!item.isAutoPayItem()) {
						hasOtherItem = true;
						break;
					}
				}
			}
		}

		return hasOtherItem;
	}

	/**
	 * Returns if the package has non auto pay items.
	 *
	 * @param cp the catalog package
	 */
	public static boolean hasOneTimeItems(CatalogPackage cp) {
		boolean hasOtherItem = false;
		// Packages that are not contracts always give false, even when they hold items that are
		// not auto-pay.
		if(cp != null && cp.isContract()) {
			for (CatalogItem catalogItem : cp.getItems()) {
				if (!catalogItem.isAutoPayItem()) {
					hasOtherItem = true;
					break;
				}
			}
		}
		return hasOtherItem;
	}

	public static List<CatalogItem> getCatalogItemsFromCatalogFeedResponse(final CatalogFeedResponse catalogFeedResponse) {
		List<CatalogItem> catalogItems = new ArrayList<>();
        if (catalogFeedResponse != null) {
            for (CatalogItemOrPackageContainer itemOrPackage : catalogFeedResponse.getItems()) {
                // Entries that hold only a package are dropped, so the list can be shorter than
                // the feed.
                if (itemOrPackage.getItem() != null) {
                    catalogItems.add(itemOrPackage.getItem());
                }
            }
        }
		return catalogItems;
	}

	public static List<CatalogItemOrPackageContainer> getListFromCatalogFeedResponse(final CatalogFeedResponse catalogFeedResponse) {
		List<CatalogItemOrPackageContainer> catalog = new ArrayList<>();
        if (catalogFeedResponse != null) {
            for (CatalogItemOrPackageContainer itemOrPackage : catalogFeedResponse.getItems()) {
                // When AppState.offline is set every entry is kept; otherwise an entry is kept
                // unless it is a package with a contract template whose start type is something
                // other than "PurchaseDate".
                if (AppState.offline ||
                        (!((itemOrPackage.getPackage() != null)
                                && (itemOrPackage.getPackage().getContractTemplate() != null)) ||
                                "PurchaseDate".equals(itemOrPackage.getPackage().getContractTemplate().getStartType()))) {
                    catalog.add(itemOrPackage);
                }
            }
        }
		return catalog;
	}


}
