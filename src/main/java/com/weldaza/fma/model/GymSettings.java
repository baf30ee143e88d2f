/*
 * Stores a studio's app configuration as a flat serializable bean that holds values and does no
 * work of its own. Each Boolean and Integer option has a setter taking a primitive, which
 * autoboxing wraps. Such a field is therefore null only until its first set and can never be reset
 * to null. The enum, array, list and string options take objects and can be set to null at any
 * time. Getters return the stored values or references directly, with no defaults applied.
 */
package com.weldaza.fma.model;

import com.google.zxing.BarcodeFormat;
import com.weldaza.fma.model.enums.CatalogFeedItemPackageSortOrder;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.enums.GetServicesSortOrder;

import java.io.Serializable;
import java.util.List;

/**
 * The studio's app settings from the gym info. Flags and numbers the server did not send stay
 * null; barcode type, sort orders and default screen start at the parser's fallbacks.
 */
public class GymSettings implements Serializable {

    /**
     * Java serialization checks this id against stored data. Deserialization does not run field
     * initializers, so an option added later reads back as null from an older stored object, even
     * one declared with a start value like barcodeType.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Three states in practice: null before setInstructorNameAvailable runs, then true or false.
     */
    private Boolean instructorNameAvailable;
    private Boolean spaceInClassAvailable;
    private Boolean classDurationAvailable;
    private Boolean allowMobileSignup;
    private Boolean recurringReservations;
    private Boolean androidEnabled;
    /**
     * Starts at the ZXing CODE_39 format; setBarcodeType stores whatever it gets, null included.
     */
    private BarcodeFormat barcodeType = BarcodeFormat.CODE_39;
    /**
     * This and getServicesSortOrder both start at PRICE_ASC, each of its own enum type.
     */
    private CatalogFeedItemPackageSortOrder catalogFeedItemPackageSortOrder = CatalogFeedItemPackageSortOrder.PRICE_ASC;
    private GetServicesSortOrder getServicesSortOrder = GetServicesSortOrder.PRICE_ASC;
    /**
     * Category ids are kept as strings; the getter hands out this same array, so writing into it
     * changes these settings too.
     */
    private String[] serviceCategoriesIdsFilter;
    /**
     * Held as boxed Integer values; the stored list is returned, not a copy, so callers share it.
     */
    private List<Integer> mboTabsBlacklist;
    /**
     * Stored as given; no address format is checked.
     */
    private String feedbackEmail;
    private Boolean enableWorkshops;
    private Boolean enableAppointments;
    private Boolean enableClasses;
    private Boolean enableMyInfoAppointments;
    private Boolean groupAppointmentsPrograms;
    private Boolean sortAppointmentsByDate;
    private Boolean enableBuyServicesTab;
    private Boolean enableWhatshotTab;
    /**
     * No range is checked: 0 or a negative count is stored as given.
     */
    private Integer appointmentsDescriptionLines;
    private Boolean forceWebPayments;
    private Boolean showWorkshopsInClassesTab;
    private Boolean hideUserPhoto;
    private Boolean hideIdCard;
    private Boolean allowEditProfile;
    private Boolean hideMyWaitlists;
    private Boolean hideMyPurchases;
    private Boolean hideMyAccount;
    private Boolean hideMyAttendance;
    private Boolean enableCreateAccount;
    private Boolean allowWorkshopsSignUp;
    private Integer perkvilleBusinessID;
    private String perkvilleUsername;
    private String perkvillePassword;
    private Boolean hideMyProfile;
    private Boolean sendLocationIDOnCheckout;
    private Boolean disableCCPayments;
    private Boolean showQuickPicker;
    private Boolean hideMap;
    /**
     * Like the other Integer options, any int is accepted; setAppointmentsDaysAhead(0) leaves 0
     * here, which a caller has to tell apart from null, meaning never set.
     */
    private Integer appointmentsDaysAhead;
    private Boolean useSSLPinning;
    private Boolean hideWaitlistConfirmInfo;
    private Boolean hideLogin;
    private Boolean hideFacebookLogin;
    private Boolean allowAppointmentsSignUp;
    private Boolean disableMBOTabsClasses;
    private Boolean disableMBOTabsAppointments;
    private Boolean disableMBOTabsWorkshops;
    /**
     * Same rules as appointmentsDaysAhead: null until set, then any int including 0 or negatives.
     */
    private Integer classesDaysAhead;
    private Boolean disableMBOTabsManagement;
    private Boolean enableLiveEdit;
    private Boolean hideScheduleFilter;
    /**
     * Starts at schedule; setDefaultScreen(null) replaces it with null.
     */
    private DefaultScreenEnum defaultScreen = DefaultScreenEnum.schedule;
    private Boolean hideCanceledClasses;
    private Boolean hideClassRoomInformation;
    private Boolean disableForgotPassword;
    private Boolean hideAppointmentLength;
    private Boolean disableGPSSignIn;
    /**
     * Neither self check-in number is range checked, so zero and negative values pass through
     * unchanged.
     */
    private Integer selfCheckinAlarmMin;
    private Integer selfCheckinRadius;
    private Boolean hideMembershipProfileInfo;
    private Boolean disableAddToCalendar;
    private Boolean showClassTypeInDetail;
    private Boolean disableReviewsTab;

    /**
     * Returns the boxed field itself; a caller that writes if
     * (settings.isInstructorNameAvailable()) unboxes it and throws NullPointerException when the
     * setter never ran.
     */
    public Boolean isInstructorNameAvailable() {
        return instructorNameAvailable;
    }

    /**
     * Taking a primitive means the wrapped value is never null, so this option cannot go back to
     * the unset state once written.
     */
    public void setInstructorNameAvailable(boolean instructorNameAvailable) {
        this.instructorNameAvailable = instructorNameAvailable;
    }

    /**
     * Boolean getters here use both is and get prefixes; both kinds return the raw field with no
     * default applied.
     */
    public Boolean isSpaceInClassAvailable() {
        return spaceInClassAvailable;
    }

    public void setSpaceInClassAvailable(boolean spaceInClassAvailable) {
        this.spaceInClassAvailable = spaceInClassAvailable;
    }

    public Boolean isClassDurationAvailable() {
        return classDurationAvailable;
    }

    public void setClassDurationAvailable(boolean classDurationAvailable) {
        this.classDurationAvailable = classDurationAvailable;
    }

    public Boolean isAllowMobileSignup() {
        return allowMobileSignup;
    }

    public void setAllowMobileSignup(boolean allowMobileSignup) {
        this.allowMobileSignup = allowMobileSignup;
    }

    public Boolean isRecurringReservations() {
        return recurringReservations;
    }

    public void setRecurringReservations(boolean recurringReservations) {
        this.recurringReservations = recurringReservations;
    }

    public void setAndroidEnabled(boolean androidEnabled) {
        this.androidEnabled = androidEnabled;
    }

    /**
     * May return null if setBarcodeType(null) was called, despite the CODE_39 start value.
     */
    public BarcodeFormat getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(BarcodeFormat barcodeType) {
        this.barcodeType = barcodeType;
    }

    /**
     * Takes the enum object, so unlike the flag setters it can store null.
     */
    public void setCatalogFeedItemPackageSortOrder(CatalogFeedItemPackageSortOrder catalogFeedItemPackageSortOrder) {
        this.catalogFeedItemPackageSortOrder = catalogFeedItemPackageSortOrder;
    }

    /**
     * Returns PRICE_ASC unless the setter stored another value.
     */
    public GetServicesSortOrder getGetServicesSortOrder() {
        return getServicesSortOrder;
    }

    public void setGetServicesSortOrder(GetServicesSortOrder getServicesSortOrder) {
        this.getServicesSortOrder = getServicesSortOrder;
    }

    /**
     * Returns the stored array, or null when never set; an empty array stays empty and is distinct
     * from null.
     */
    public String[] getServiceCategoriesIdsFilter() {
        return serviceCategoriesIdsFilter;
    }

    /**
     * Stores the caller's array reference, so later writes to that array by the caller show up
     * here.
     */
    public void setServiceCategoriesIdsFilter(String[] serviceCategoriesIdsFilter) {
        this.serviceCategoriesIdsFilter = serviceCategoriesIdsFilter;
    }

    /**
     * Null until setMboTabsBlacklist runs; an empty list and null stay distinct values.
     */
    public List<Integer> getMboTabsBlacklist() {
        return mboTabsBlacklist;
    }

    /**
     * Stores the list reference as given; a null list is accepted.
     */
    public void setMboTabsBlacklist(List<Integer> mboTabsBlacklist) {
        this.mboTabsBlacklist = mboTabsBlacklist;
    }

    /**
     * Returns exactly what was set, possibly null or an empty string.
     */
    public String getFeedbackEmail() {
        return feedbackEmail;
    }

    public void setFeedbackEmail(String feedbackEmail) {
        this.feedbackEmail = feedbackEmail;
    }

    /**
     * Boolean.TRUE.equals(getEnableWorkshops()) gives false for both null and false without
     * unboxing.
     */
    public Boolean getEnableWorkshops() {
        return enableWorkshops;
    }

    public void setEnableWorkshops(boolean enableWorkshops) {
        this.enableWorkshops = enableWorkshops;
    }

    public Boolean getEnableAppointments() {
        return enableAppointments;
    }

    public void setEnableAppointments(boolean enableAppointments) {
        this.enableAppointments = enableAppointments;
    }

    /**
     * Unlike the flag getters of MBOTab, no null-to-false default is applied here.
     */
    public Boolean getEnableClasses() {
        return enableClasses;
    }

    public void setEnableClasses(boolean enableClasses) {
        this.enableClasses = enableClasses;
    }

    public Boolean getEnableMyInfoAppointments() {
        return enableMyInfoAppointments;
    }

    public void setEnableMyInfoAppointments(boolean enableMyInfoAppointments) {
        this.enableMyInfoAppointments = enableMyInfoAppointments;
    }

    public void setGroupAppointmentsPrograms(boolean groupAppointmentsPrograms) {
        this.groupAppointmentsPrograms = groupAppointmentsPrograms;
    }

    public void setSortAppointmentsByDate(boolean sortAppointmentsByDate) {
        this.sortAppointmentsByDate = sortAppointmentsByDate;
    }

    public Boolean getEnableBuyServicesTab() {
        return enableBuyServicesTab;
    }

    public void setEnableBuyServicesTab(boolean enableBuyServicesTab) {
        this.enableBuyServicesTab = enableBuyServicesTab;
    }

    public Boolean getEnableWhatshotTab() {
        return enableWhatshotTab;
    }

    public void setEnableWhatshotTab(boolean enableWhatshotTab) {
        this.enableWhatshotTab = enableWhatshotTab;
    }

    public Integer getAppointmentsDescriptionLines() {
        return appointmentsDescriptionLines;
    }

    /**
     * Autoboxing goes through Integer.valueOf, which caches only -128 to 127; two boxed 200s can
     * be different objects, so compare these Integer values with equals, not ==.
     */
    public void setAppointmentsDescriptionLines(int appointmentsDescriptionLines) {
        this.appointmentsDescriptionLines = appointmentsDescriptionLines;
    }

    public void setForceWebPayments(boolean forceWebPayments) {
        this.forceWebPayments = forceWebPayments;
    }

    public Boolean getShowWorkshopsInClassesTab() {
        return showWorkshopsInClassesTab;
    }

    public void setShowWorkshopsInClassesTab(boolean showWorkshopsInClassesTab) {
        this.showWorkshopsInClassesTab = showWorkshopsInClassesTab;
    }

    /**
     * For the hide flags, null and false differ only in whether the setter ran; a caller deciding
     * visibility has to choose how null is treated.
     */
    public Boolean getHideUserPhoto() {
        return hideUserPhoto;
    }

    public void setHideUserPhoto(boolean hideUserPhoto) {
        this.hideUserPhoto = hideUserPhoto;
    }

    public Boolean getHideIdCard() {
        return hideIdCard;
    }

    public void setHideIdCard(boolean hideIdCard) {
        this.hideIdCard = hideIdCard;
    }

    public Boolean getAllowEditProfile() {
        return allowEditProfile;
    }

    public void setAllowEditProfile(boolean allowEditProfile) {
        this.allowEditProfile = allowEditProfile;
    }

    public Boolean getHideMyWaitlists() {
        return hideMyWaitlists;
    }

    public void setHideMyWaitlists(boolean hideMyWaitlists) {
        this.hideMyWaitlists = hideMyWaitlists;
    }

    public Boolean getHideMyPurchases() {
        return hideMyPurchases;
    }

    public void setHideMyPurchases(boolean hideMyPurchases) {
        this.hideMyPurchases = hideMyPurchases;
    }

    public Boolean getHideMyAccount() {
        return hideMyAccount;
    }

    public void setHideMyAccount(boolean hideMyAccount) {
        this.hideMyAccount = hideMyAccount;
    }

    public Boolean getHideMyAttendance() {
        return hideMyAttendance;
    }

    public void setHideMyAttendance(boolean hideMyAttendance) {
        this.hideMyAttendance = hideMyAttendance;
    }

    public Boolean getEnableCreateAccount() {
        return enableCreateAccount;
    }

    public void setEnableCreateAccount(boolean enableCreateAccount) {
        this.enableCreateAccount = enableCreateAccount;
    }

    /**
     * Returns a Boolean object despite the is prefix, so it can be null like the get-named
     * getters.
     */
    public Boolean isAllowWorkshopsSignUp() {
        return allowWorkshopsSignUp;
    }

    public void setAllowWorkshopsSignUp(boolean allowWorkshopsSignUp) {
        this.allowWorkshopsSignUp = allowWorkshopsSignUp;
    }

    /**
     * Null until its setter runs; 0 is stored as 0 and is not treated as missing.
     */
    public Integer getPerkvilleBusinessID() {
        return perkvilleBusinessID;
    }

    public void setPerkvilleBusinessID(int perkvilleBusinessID) {
        this.perkvilleBusinessID = perkvilleBusinessID;
    }

    public String getPerkvilleUsername() {
        return perkvilleUsername;
    }

    public void setPerkvilleUsername(String perkvilleUsername) {
        this.perkvilleUsername = perkvilleUsername;
    }

    public String getPerkvillePassword() {
        return perkvillePassword;
    }

    public void setPerkvillePassword(String perkvillePassword) {
        this.perkvillePassword = perkvillePassword;
    }

    public Boolean getHideMyProfile() {
        return hideMyProfile;
    }

    public void setHideMyProfile(boolean hideMyProfile) {
        this.hideMyProfile = hideMyProfile;
    }

    public void setSendLocationIDOnCheckout(boolean sendLocationIDOnCheckout) {
        this.sendLocationIDOnCheckout = sendLocationIDOnCheckout;
    }

    public void setDisableCCPayments(boolean disableCCPayments) {
        this.disableCCPayments = disableCCPayments;
    }

    public Boolean getShowQuickPicker() {
        return showQuickPicker;
    }

    public void setShowQuickPicker(boolean showQuickPicker) {
        this.showQuickPicker = showQuickPicker;
    }

    public void setHideMap(boolean hideMap) {
        this.hideMap = hideMap;
    }

    public Integer getAppointmentsDaysAhead() {
        return appointmentsDaysAhead;
    }

    /**
     * Boxed once here; a later call replaces the Integer object rather than changing it.
     */
    public void setAppointmentsDaysAhead(int appointmentsDaysAhead) {
        this.appointmentsDaysAhead = appointmentsDaysAhead;
    }

    public void setUseSSLPinning(boolean useSSLPinning) {
        this.useSSLPinning = useSSLPinning;
    }

    public Boolean getHideWaitlistConfirmInfo() {
        return hideWaitlistConfirmInfo;
    }

    public void setHideWaitlistConfirmInfo(boolean hideWaitlistConfirmInfo) {
        this.hideWaitlistConfirmInfo = hideWaitlistConfirmInfo;
    }

    public Boolean getHideLogin() {
        return hideLogin;
    }

    /**
     * Stored independently of hideFacebookLogin; setting one leaves the other unchanged, null
     * included.
     */
    public void setHideLogin(boolean hideLogin) {
        this.hideLogin = hideLogin;
    }

    public Boolean getHideFacebookLogin() {
        return hideFacebookLogin;
    }

    public void setHideFacebookLogin(boolean hideFacebookLogin) {
        this.hideFacebookLogin = hideFacebookLogin;
    }

    public Boolean getAllowAppointmentsSignUp() {
        return allowAppointmentsSignUp;
    }

    public void setAllowAppointmentsSignUp(boolean allowAppointmentsSignUp) {
        this.allowAppointmentsSignUp = allowAppointmentsSignUp;
    }

    /**
     * No setter here touches any other field, so the four disableMBOTabs flags and
     * mboTabsBlacklist are independent values.
     */
    public Boolean getDisableMBOTabsClasses() {
        return disableMBOTabsClasses;
    }

    public void setDisableMBOTabsClasses(boolean disableMBOTabsClasses) {
        this.disableMBOTabsClasses = disableMBOTabsClasses;
    }

    public Boolean getDisableMBOTabsAppointments() {
        return disableMBOTabsAppointments;
    }

    public void setDisableMBOTabsAppointments(boolean disableMBOTabsAppointments) {
        this.disableMBOTabsAppointments = disableMBOTabsAppointments;
    }

    public Boolean getDisableMBOTabsWorkshops() {
        return disableMBOTabsWorkshops;
    }

    public void setDisableMBOTabsWorkshops(boolean disableMBOTabsWorkshops) {
        this.disableMBOTabsWorkshops = disableMBOTabsWorkshops;
    }

    public Integer getClassesDaysAhead() {
        return classesDaysAhead;
    }

    public void setClassesDaysAhead(int classesDaysAhead) {
        this.classesDaysAhead = classesDaysAhead;
    }

    public Boolean getDisableMBOTabsManagement() {
        return disableMBOTabsManagement;
    }

    public void setDisableMBOTabsManagement(boolean disableMBOTabsManagement) {
        this.disableMBOTabsManagement = disableMBOTabsManagement;
    }

    /**
     * This class keeps only the flag; it holds no reference to booking page data.
     */
    public Boolean getEnableLiveEdit() {
        return enableLiveEdit;
    }

    public void setEnableLiveEdit(boolean enableLiveEdit) {
        this.enableLiveEdit = enableLiveEdit;
    }

    public void setHideScheduleFilter(boolean hideScheduleFilter) {
        this.hideScheduleFilter = hideScheduleFilter;
    }

    /**
     * Can be null after setDefaultScreen(null), so a switch on the result would throw
     * NullPointerException.
     */
    public DefaultScreenEnum getDefaultScreen() {
        return defaultScreen;
    }

    public void setDefaultScreen(DefaultScreenEnum defaultScreen) {
        this.defaultScreen = defaultScreen;
    }

    public void setHideCanceledClasses(boolean hideCanceledClasses) {
        this.hideCanceledClasses = hideCanceledClasses;
    }

    public void setHideClassRoomInformation(boolean hideClassRoomInformation) {
        this.hideClassRoomInformation = hideClassRoomInformation;
    }

    public Boolean getDisableForgotPassword() {
        return disableForgotPassword;
    }

    public void setDisableForgotPassword(boolean disableForgotPassword) {
        this.disableForgotPassword = disableForgotPassword;
    }

    public void setHideAppointmentLength(boolean hideAppointmentLength) {
        this.hideAppointmentLength = hideAppointmentLength;
    }

    public Boolean getDisableGPSSignIn() {
        return disableGPSSignIn;
    }

    public void setDisableGPSSignIn(boolean disableGPSSignIn) {
        this.disableGPSSignIn = disableGPSSignIn;
    }

    /**
     * Returns null until set; the stored int is never clamped.
     */
    public Integer getSelfCheckinAlarmMin() {
        return selfCheckinAlarmMin;
    }

    public void setSelfCheckinAlarmMin(int selfCheckinAlarmMin) {
        this.selfCheckinAlarmMin = selfCheckinAlarmMin;
    }

    public Integer getSelfCheckinRadius() {
        return selfCheckinRadius;
    }

    public void setSelfCheckinRadius(int selfCheckinRadius) {
        this.selfCheckinRadius = selfCheckinRadius;
    }

    public Boolean getHideMembershipProfileInfo() {
        return hideMembershipProfileInfo;
    }

    public void setHideMembershipProfileInfo(boolean hideMembershipProfileInfo) {
        this.hideMembershipProfileInfo = hideMembershipProfileInfo;
    }

    public Boolean getDisableAddToCalendar() {
        return disableAddToCalendar;
    }

    public void setDisableAddToCalendar(boolean disableAddToCalendar) {
        this.disableAddToCalendar = disableAddToCalendar;
    }

    public void setShowClassTypeInDetail(boolean showClassTypeInDetail) {
        this.showClassTypeInDetail = showClassTypeInDetail;
    }

    /**
     * A new option added after this one keeps the same shape only if it pairs a boxed field with a
     * primitive setter, so unset stays distinguishable from false.
     */
    public Boolean getDisableReviewsTab() {
        return disableReviewsTab;
    }

    public void setDisableReviewsTab(boolean disableReviewsTab) {
        this.disableReviewsTab = disableReviewsTab;
    }
}
