/*
 * Reads configuration keys once, when this class is first initialized, through the property reader
 * of the same name in the util package, and exposes them as static fields. Strings, booleans, a
 * float, an int and comma-separated lists each use the matching getter, and some calls pass a
 * second argument as a default. Because every value is set by a static initializer, a property
 * changed after first use is not seen here.
 */
package com.weldaza.fma.config;

public class AppSettings {

    /**
     * Unlike every other field here, ownerId is not final, so code elsewhere can reassign it at
     * runtime.
     */
    public static String ownerId = com.weldaza.fma.util.AppSettings.getProperty("fma.customizations.ownerId");

    public static final String webPaymentUrl = com.weldaza.fma.util.AppSettings.getProperty("mbo.application.web_payment");
    public static final String logoutUrl = com.weldaza.fma.util.AppSettings.getProperty("mbo.application.web_logout");
    public static final String apiServerUrl = com.weldaza.fma.util.AppSettings.getProperty("pkv.application.api_server");
    /**
     * The explicit null default means a caller must handle a missing FAQ address.
     */
    public static final String faqUrl = com.weldaza.fma.util.AppSettings.getProperty("fma.settings.faq", null);
    /**
     * The second argument is a fallback address for when the key gives no value.
     */
    public static final String mbLoginTosUrl = com.weldaza.fma.util.AppSettings.getProperty("fma.settings.mb_login_tos",
            "http://privacy-policy.truste.com/certified-policy/mobile/app/en/vendorapp.example/index.html");
    public static final String mbServiceCloudUrl = com.weldaza.fma.util.AppSettings.getProperty("fma.settings.mb_service_cloud", "https://www.vendor.example/faq/brandedapp/Android/");

    public static final String flurryKey = com.weldaza.fma.util.AppSettings.getProperty("fma.flurry_key");
    public static final String gcmProjectId = com.weldaza.fma.util.AppSettings.getProperty("fma.gcm_project_id");

    /**
     * These boolean reads pass no default, so the reader's own default decides unset keys.
     */
    public static final boolean hideCalendarAddress = com.weldaza.fma.util.AppSettings.getBoolean("fma.customizations.hideCalendarAddress");
    public static final boolean showUnavailableEnrollments = com.weldaza.fma.util.AppSettings.getBoolean("fma.customizations.showUnavailableEnrollments");
    public static final boolean disableCheckout = com.weldaza.fma.util.AppSettings.getBoolean("fma.customizations.disableCheckout");
    public static final boolean disablePhoneFormatting = com.weldaza.fma.util.AppSettings.getBoolean("fma.customizations.disablePhoneFormatting");
    public static final boolean showSessionTypeNameInSchedule = com.weldaza.fma.util.AppSettings.getBoolean("fma.customizations.showSessionTypeNameInSchedule");

    public static final boolean disableCoppaAgeRestriction = com.weldaza.fma.util.AppSettings.getBoolean("fma.customizations.disableCOPPAAgeRestriction");
    public static final boolean homeLocationRequired = com.weldaza.fma.util.AppSettings.getBoolean("fma.customizations.homeLocationRequired");

    /**
     * The 0.9f default applies when the key is absent.
     */
    public static final float scheduleTimeBoxDarkening = com.weldaza.fma.util.AppSettings.getFloat("fma.customizations.scheduleTimeBoxDarkening", 0.9f);

    /**
     * The 30 default applies when the key is absent.
     */
    public static final int maxItemsInQuickPicker = com.weldaza.fma.util.AppSettings.getInteger("fma.customizations.maxItemsInQuickPicker", 30);
    public static final boolean useCustomShareMessage = com.weldaza.fma.util.AppSettings.getBoolean("fma.customizations.useCustomShareMessage");

    /**
     * Splitting an empty property gives a one-element array holding "", not an empty array, so
     * callers see one blank ID.
     */
    public static final String[] excludeProgramIds = com.weldaza.fma.util.AppSettings.getProperty("fma.customizations.excludeProgramIDs").split(",");
    public static final String[] excludeProgramIdsOnEnrollmentTab = com.weldaza.fma.util.AppSettings.getProperty("fma.customizations.excludeProgramIDsOnEnrollmentTab").split(",");
    /**
     * The property is lowercased before the split, so each filter entry is lower case.
     */
    public static final String[] buyServicesFilter = com.weldaza.fma.util.AppSettings.getProperty("fma.customizations.buyServicesFilter").toLowerCase().split(",");
}
