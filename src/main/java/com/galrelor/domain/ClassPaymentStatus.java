package com.galrelor.domain;

/**
 * Whether the member has paid for a class (the answer of the class payment status call); the app
 * reads nothing from it yet.
 */
public class ClassPaymentStatus {
}
