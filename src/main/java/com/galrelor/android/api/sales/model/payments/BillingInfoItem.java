package com.galrelor.android.api.sales.model.payments;

/**
 * One of the member's stored billing entries as the identity service lists them; the app reads
 * nothing from it yet.
 */
public class BillingInfoItem {
}
