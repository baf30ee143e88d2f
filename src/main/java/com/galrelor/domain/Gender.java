package com.galrelor.domain;

import com.weldaza.boxercise.R;

/**
 * The genders offered on account creation, with the value the API takes and the label shown.
 */
public enum Gender {
    /**
     * The first argument is the exact value the API takes, so it keeps this casing.
     */
    MALE("Male", R.string.gender_male),
    FEMALE("Female", R.string.gender_female);

    private final String apiString;
    private final int displayResource;

    /**
     * displayResource is a string resource id, resolved to the label when shown.
     */
    Gender(String apiString, int displayResource) {
        this.apiString = apiString;
        this.displayResource = displayResource;
    }

    public String getApiString() {
        return apiString;
    }

    public int getDisplayResource() {
        return displayResource;
    }
}
