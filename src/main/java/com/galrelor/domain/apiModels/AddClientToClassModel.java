package com.galrelor.domain.apiModels;

/**
 * Body of the calls that add the member to a class or its waitlist.
 */
public class AddClientToClassModel {

    /**
     * A long, so no narrowing happens on the way into the body.
     */
    private long classId;

    public AddClientToClassModel(long classId) {
        this.classId = classId;
    }
}
