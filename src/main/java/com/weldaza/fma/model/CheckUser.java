/*
 * Holds a user-check result parsed with Gson: whether access is enabled, a message, the studio
 * name and the state of the running app version. Gson fills the snake_case JSON keys through
 * SerializedName, and the isVersion helpers classify versionState without regard to case.
 */
package com.weldaza.fma.model;

import com.google.gson.annotations.SerializedName;

public class CheckUser {

    private static final String VERSION_ACTIVE = "active";
    private static final String VERSION_DEPRECATED = "deprecated";
    private static final String VERSION_OBSOLETE = "obsolete";

    private boolean enabled;
    private String message;
    @SerializedName("studio_name")
    private String studioName;
    @SerializedName("version_state")
    private String versionState; //active, deprecated, obsolete

    /**
     * Empty constructor that lets Gson create an instance before it fills the fields.
     */
    public CheckUser() {

    }

    public CheckUser(boolean enabled, String message, String studioName, String versionState) {
        this.enabled = enabled;
        this.message = message;
        this.studioName = studioName;
        this.versionState = versionState;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStudioName() {
        return studioName;
    }

    public void setStudioName(String studioName) {
        this.studioName = studioName;
    }

    public String getVersionState() {
        return versionState;
    }

    public void setVersionState(String versionState) {
        this.versionState = versionState;
    }

    /**
     * Case-insensitive, so "Active" or "ACTIVE" also counts; a null or unknown state makes all
     * three version checks false.
     */
    public boolean isVersionActive() {
        return VERSION_ACTIVE.equalsIgnoreCase(versionState);
    }

    public boolean isVersionDeprecated() {
        return VERSION_DEPRECATED.equalsIgnoreCase(versionState);
    }

    public boolean isVersionObsolete() {
        return VERSION_OBSOLETE.equalsIgnoreCase(versionState);
    }

    @Override
    public String toString() {
        return "CheckUser{" +
                "enabled=" + enabled +
                ", message='" + message + '\'' +
                ", studioName='" + studioName + '\'' +
                ", versionState='" + versionState + '\'' +
                '}';
    }
}
