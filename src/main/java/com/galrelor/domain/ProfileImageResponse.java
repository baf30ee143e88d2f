package com.galrelor.domain;

/**
 * The member's profile picture location.
 */
public class ProfileImageResponse {

    private String url;

    /**
     * Null when no url was set; nothing here supplies a default.
     */
    public String getUrl() {
        return url;
    }
}
