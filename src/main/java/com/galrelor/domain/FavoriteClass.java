package com.galrelor.domain;

/**
 * A class from the member's favorite-classes search.
 */
public class FavoriteClass extends ClassTypeObject {
}
