/*
 * Holds one location's settings as boxed fields whose setters take objects, so any of them can be
 * null, either because it was never set or because null was passed. Locale text, time zone offsets
 * and country codes stay strings exactly as given. The static getLocale turns a locale string into
 * a java.util.Locale on demand.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * Settings of the studio location that shape booking and display (locale, currency, appointment
 * options). Serializable for the stored session.
 */
public class LocationMBOSettings implements Serializable {

    /**
     * Java serialization checks this id against stored data; changing it makes previously stored
     * settings unreadable.
     */
    private static final long serialVersionUID = 5218963319473105530L;

    private Boolean autoEmail;
    private Boolean useResources;
    private Boolean useResourcesAppt;
    private String studioLocale;
    /**
     * Offsets are kept as text and not parsed here, so no format is checked.
     */
    private String timeZoneOffset;
    private String timeZoneOffsetMin;
    private String displayTimeOffset;
    private Boolean useOnlineStore;
    private Boolean useClientPhotos;
    private String studioCountryCode;
    private String locationCountryCode;
    /**
     * An Integer, not a Boolean like most neighbours; any int value, or null, is stored as given.
     */
    private Integer useRegionCurrency;
    private Boolean apptVariableEndTime;
    private Boolean apptDirectConfirm;
    private Boolean apptRequireResource;
    private Boolean apptEnableSmartBooking;
    private Boolean apptStartByBookTime;
    private Boolean showFullTrnName;
    private Boolean showLiability;
    private Boolean allowSignup;
    private Boolean useStates;
    private Boolean useClientPhotos1;
    private Boolean useOnlineStore1;
    private Boolean enableOnlineStore;
    private Boolean enableFacebookLogin;
    private Boolean subsInRed;

    /**
     * The locale of a studio locale text such as "en-US" or "en_US"; null for null or empty text.
     */
    public static Locale getLocale(String studioLocale) {
        // Checked before split because calling split on null throws NullPointerException, and ""
        // would otherwise produce a locale with an empty language.
        if (studioLocale == null || studioLocale.isEmpty()) {
            return null;
        }
        // The pattern splits on either a hyphen or an underscore, so "en-US" and "en_US" both give
        // the parts [en, US].
        String[] parts = studioLocale.split("[-_]");
        // Only the first two parts count: "zh-Hant-TW" yields language zh with country HANT and
        // drops TW, while "fr" alone gives a language-only locale. The Locale constructor
        // lowercases the language and uppercases the country, so "EN_us" gives en_US.
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public void setAutoEmail(Boolean autoEmail) {
        this.autoEmail = autoEmail;
    }

    public void setUseResources(Boolean useResources) {
        this.useResources = useResources;
    }

    public void setUseResourcesAppt(Boolean useResourcesAppt) {
        this.useResourcesAppt = useResourcesAppt;
    }

    /**
     * Returns the raw text; getLocale reads no instance field, so getLocale(getStudioLocale()) is
     * how this value becomes a Locale.
     */
    public String getStudioLocale() {
        return studioLocale;
    }

    public void setStudioLocale(String studioLocale) {
        this.studioLocale = studioLocale;
    }

    public void setTimeZoneOffset(String timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public void setTimeZoneOffsetMin(String timeZoneOffsetMin) {
        this.timeZoneOffsetMin = timeZoneOffsetMin;
    }

    public void setDisplayTimeOffset(String displayTimeOffset) {
        this.displayTimeOffset = displayTimeOffset;
    }

    public void setUseOnlineStore(Boolean useOnlineStore) {
        this.useOnlineStore = useOnlineStore;
    }

    public void setUseClientPhotos(Boolean useClientPhotos) {
        this.useClientPhotos = useClientPhotos;
    }

    public String getStudioCountryCode() {
        return studioCountryCode;
    }

    public void setStudioCountryCode(String studioCountryCode) {
        this.studioCountryCode = studioCountryCode;
    }

    public String getLocationCountryCode() {
        return locationCountryCode;
    }

    public void setLocationCountryCode(String locationCountryCode) {
        this.locationCountryCode = locationCountryCode;
    }

    /**
     * Null when never set or set to null; unboxing it to int then throws NullPointerException.
     */
    public Integer getUseRegionCurrency() {
        return useRegionCurrency;
    }

    public void setUseRegionCurrency(Integer useRegionCurrency) {
        this.useRegionCurrency = useRegionCurrency;
    }

    public void setApptVariableEndTime(Boolean apptVariableEndTime) {
        this.apptVariableEndTime = apptVariableEndTime;
    }

    public Boolean getApptDirectConfirm() {
        return apptDirectConfirm;
    }

    public void setApptDirectConfirm(Boolean apptDirectConfirm) {
        this.apptDirectConfirm = apptDirectConfirm;
    }

    public void setApptRequireResource(Boolean apptRequireResource) {
        this.apptRequireResource = apptRequireResource;
    }

    public void setApptEnableSmartBooking(Boolean apptEnableSmartBooking) {
        this.apptEnableSmartBooking = apptEnableSmartBooking;
    }

    public void setApptStartByBookTime(Boolean apptStartByBookTime) {
        this.apptStartByBookTime = apptStartByBookTime;
    }

    public void setShowFullTrnName(Boolean showFullTrnName) {
        this.showFullTrnName = showFullTrnName;
    }

    public void setShowLiability(Boolean showLiability) {
        this.showLiability = showLiability;
    }

    public void setAllowSignup(Boolean allowSignup) {
        this.allowSignup = allowSignup;
    }

    public void setUseStates(Boolean useStates) {
        this.useStates = useStates;
    }

    public void setUseClientPhotos1(Boolean useClientPhotos1) {
        this.useClientPhotos1 = useClientPhotos1;
    }

    public void setUseOnlineStore1(Boolean useOnlineStore1) {
        this.useOnlineStore1 = useOnlineStore1;
    }

    public void setEnableOnlineStore(Boolean enableOnlineStore) {
        this.enableOnlineStore = enableOnlineStore;
    }

    public void setEnableFacebookLogin(Boolean enableFacebookLogin) {
        this.enableFacebookLogin = enableFacebookLogin;
    }

    /**
     * Returns the stored Boolean, null included.
     */
    public Boolean getSubsInRed() {
        return subsInRed;
    }

    public void setSubsInRed(Boolean subsInRed) {
        this.subsInRed = subsInRed;
    }
}
