package com.galrelor.android.api.sales.model.pos.catalog;

/**
 * A validation rule attached to a metadata entry; the app only passes these along.
 */
public class ItemMetadataRule {
}
