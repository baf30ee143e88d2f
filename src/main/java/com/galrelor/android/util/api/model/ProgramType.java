package com.galrelor.android.util.api.model;

/**
 * The kind of schedule a catalog item books.
 */
public enum ProgramType {
    /**
     * Without SerializedName, Gson maps each constant by its exact name.
     */
    CLASS,
    ENROLLMENT
}
