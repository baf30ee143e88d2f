package com.galrelor.domain;

/**
 * A workshop (enrollment): a class series booked as a whole.
 */
public class Enrollment extends ClassTypeObject {
}
