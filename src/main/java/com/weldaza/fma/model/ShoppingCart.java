package com.weldaza.fma.model;

/**
 * The shopping cart a checkout returns; the app reads none of its fields.
 */
public class ShoppingCart {
}
