/*
 * Turns a gym settings JSON object into a GymSettings model. Numeric flags become booleans,
 * strings are mapped onto enum or barcode constants, comma lists are split, and the stored
 * Perkville username and password are decrypted. Every key is checked on its own with isNull, so a
 * missing or null key leaves the model's default, and the keys can be read in any order.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.enums.CatalogFeedItemPackageSortOrder;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.weldaza.fma.util.Crypto;
import com.weldaza.fma.util.StringUtils;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GymSettingsParser implements JsonObjectParser {
	
	private static GymSettingsParser instance = new GymSettingsParser();
	
	@Override
	public Object parse(JSONObject jo) {
		return parseGymSettings(jo);
	}
	
	public static GymSettingsParser getInstance() {
		return instance;
	}
	
	/**
	 * Returns null for null input; otherwise returns a GymSettings holding only the keys the
	 * server sent.
	 */
	public GymSettings parseGymSettings(JSONObject jo) {
	
		GymSettings gymSettings = null;
		
		if(jo != null) {
			gymSettings = new GymSettings();
			
			if(!jo.isNull("instructor_name")) {
				// Each flag is true only when optInt gives a value above zero: 1 or "1" gives
				// true, while 0, -1 or a non-numeric string such as "yes" (read as 0) gives false.
				gymSettings.setInstructorNameAvailable(jo.optInt("instructor_name") > 0? true : false);
			}
			if(!jo.isNull("spaces_available")) {
				gymSettings.setSpaceInClassAvailable(jo.optInt("spaces_available") > 0? true : false);
			}
			// The key is matched exactly as spelled, so it must stay identical to the server's key
			// for the flag to be read.
			if(!jo.isNull("class_lenght")) {
				gymSettings.setClassDurationAvailable(jo.optInt("class_lenght") > 0? true : false);
			}
			if(!jo.isNull("allow_mobile_signup")) {
				gymSettings.setAllowMobileSignup(jo.optInt("allow_mobile_signup") > 0? true : false);
			}
			if(!jo.isNull("recurring_reservation")) {
				gymSettings.setRecurringReservations(jo.optInt("recurring_reservation") > 0? true : false);
			}
			if(!jo.isNull("android_enabled")) {
				gymSettings.setAndroidEnabled(jo.optInt("android_enabled") > 0? true : false);
			}
			if(!jo.isNull("barcode_type")) {
				String barcodeType = jo.optString("barcode_type");
				// The initial CODE_39 covers any unrecognised value, and the match is
				// case-sensitive, so "EAN13" or "qr" both end up as CODE_39.
				BarcodeFormat barcodeFormat = BarcodeFormat.CODE_39;
				if ("code39".equals(barcodeType)) {
					barcodeFormat = BarcodeFormat.CODE_39;
				} else if ("code128".equals(barcodeType)) {
					barcodeFormat = BarcodeFormat.CODE_128;
				} else if ("ean8".equals(barcodeType)) {
					barcodeFormat = BarcodeFormat.EAN_8;
				} else if ("ean13".equals(barcodeType)) {
					barcodeFormat = BarcodeFormat.EAN_13;
				}
				gymSettings.setBarcodeType(barcodeFormat);
			}
			if(!jo.isNull("get_services_sort_order")) {
				String getServiceSortOrder = jo.optString("get_services_sort_order");
				// One key drives two enums, and they always change together; an unknown value
				// leaves both at PRICE_ASC.
				GetServicesSortOrder getServicesSortOrder = GetServicesSortOrder.PRICE_ASC;
				CatalogFeedItemPackageSortOrder catalogFeedItemPackageSortOrder = CatalogFeedItemPackageSortOrder.PRICE_ASC;
				
				if ("alphabetically".equals(getServiceSortOrder)) {
					getServicesSortOrder = GetServicesSortOrder.ALPHABETICALLY;
					catalogFeedItemPackageSortOrder = CatalogFeedItemPackageSortOrder.ALPHABETICALLY;
				} else if ("price_asc".equals(getServiceSortOrder)) {
					getServicesSortOrder = GetServicesSortOrder.PRICE_ASC;
					catalogFeedItemPackageSortOrder = CatalogFeedItemPackageSortOrder.PRICE_ASC;
				} else if ("price_desc".equals(getServiceSortOrder)) {
					getServicesSortOrder = GetServicesSortOrder.PRICE_DESC;
					catalogFeedItemPackageSortOrder = CatalogFeedItemPackageSortOrder.PRICE_DESC;
				}
				
				gymSettings.setCatalogFeedItemPackageSortOrder(catalogFeedItemPackageSortOrder);
				gymSettings.setGetServicesSortOrder(getServicesSortOrder);
			}
			if(!jo.isNull("service_categories_ids_filter")) {
				String serviceCategoryID = jo.optString("service_categories_ids_filter");
				// An empty string leaves the filter unset. Otherwise "3,7,12" splits into three
				// IDs, with no trimming, so "3, 7" yields " 7" with its space.
				if(serviceCategoryID.length() > 0) {
					gymSettings.setServiceCategoriesIdsFilter(serviceCategoryID.split(","));
				}
			}
			if(!jo.isNull("mbo_tabs_blacklist")) {
				// The value is split on commas and each non-empty piece is converted to an int.
				String[] tabs = jo.optString("mbo_tabs_blacklist").split(",");
				List<Integer> tabsInt = new ArrayList<Integer>();
				for (String tab : tabs) {
					// Empty pieces are skipped, so "1,,4" gives [1, 4] and an empty string still
					// stores an empty list. A piece that is not a decimal integer, such as " 4"
					// with its space, makes Integer.valueOf throw NumberFormatException, which
					// this method does not catch.
					if (!tab.isEmpty()) {
						int tabInt = Integer.valueOf(tab);
						tabsInt.add(Integer.valueOf(tabInt));
					}
				}
				gymSettings.setMboTabsBlacklist(tabsInt);
			}
			if(!jo.isNull("feedback_email")) {
				gymSettings.setFeedbackEmail(jo.optString("feedback_email"));
			}
			if(!jo.isNull("enable_workshops")) {
				gymSettings.setEnableWorkshops(jo.optInt("enable_workshops") > 0? true : false);
			}
			if(!jo.isNull("enable_appointments")) {
				gymSettings.setEnableAppointments(jo.optInt("enable_appointments") > 0? true : false);
			}
			if(!jo.isNull("enable_classes")) {
				gymSettings.setEnableClasses(jo.optInt("enable_classes") > 0? true : false);
			}
			if(!jo.isNull("enable_my_info_appointments")) {
				gymSettings.setEnableMyInfoAppointments(jo.optInt("enable_my_info_appointments") > 0? true : false);
			}
			if(!jo.isNull("group_appointments_programs")) {
				gymSettings.setGroupAppointmentsPrograms(jo.optInt("group_appointments_programs") > 0? true : false);
			}
			if(!jo.isNull("sort_appointments_by_date")) {
				gymSettings.setSortAppointmentsByDate(jo.optInt("sort_appointments_by_date") > 0? true : false);
			}
			if(!jo.isNull("enable_buy_services_tab")) {
				gymSettings.setEnableBuyServicesTab(jo.optInt("enable_buy_services_tab") > 0? true : false);
			}
			if(!jo.isNull("enable_whatshot_tab")) {
				gymSettings.setEnableWhatshotTab(jo.optInt("enable_whatshot_tab") > 0? true : false);
			}
			if(!jo.isNull("appointments_description_lines")) {
				// Count values such as this one, the days-ahead limits, the self-check-in values
				// and the business ID are stored as raw ints, with 0 for a non-numeric value.
				gymSettings.setAppointmentsDescriptionLines(jo.optInt("appointments_description_lines"));
			}
			if(!jo.isNull("force_web_payments")) {
				gymSettings.setForceWebPayments(jo.optInt("force_web_payments") > 0? true : false);
			}
			if(!jo.isNull("show_workshops_in_classes_tab")) {
				gymSettings.setShowWorkshopsInClassesTab(jo.optInt("show_workshops_in_classes_tab") > 0? true : false);
			}
			if(!jo.isNull("hide_user_photo")) {
				gymSettings.setHideUserPhoto(jo.optInt("hide_user_photo") > 0? true : false);
			}
			if(!jo.isNull("hide_id_card")) {
				gymSettings.setHideIdCard(jo.optInt("hide_id_card") > 0? true : false);
			}
			if(!jo.isNull("allow_edit_profile")) {
				gymSettings.setAllowEditProfile(jo.optInt("allow_edit_profile") > 0? true : false);
			}
			if(!jo.isNull("hide_my_waitlists")) {
				gymSettings.setHideMyWaitlists(jo.optInt("hide_my_waitlists") > 0? true : false);
			}
			if(!jo.isNull("hide_my_purchases")) {
				gymSettings.setHideMyPurchases(jo.optInt("hide_my_purchases") > 0? true : false);
			}
			if(!jo.isNull("hide_my_account")) {
				gymSettings.setHideMyAccount(jo.optInt("hide_my_account") > 0? true : false);
			}
			if(!jo.isNull("hide_my_attendance")) {
				gymSettings.setHideMyAttendance(jo.optInt("hide_my_attendance") > 0? true : false);
			}
			if(!jo.isNull("enable_create_account")) {
				gymSettings.setEnableCreateAccount(jo.optInt("enable_create_account") > 0? true : false);
			}
			if(!jo.isNull("allow_workshops_sign_up")) {
				gymSettings.setAllowWorkshopsSignUp(jo.optInt("allow_workshops_sign_up") > 0? true : false);
			}
			if(!jo.isNull("perkville_business_id")) {
				gymSettings.setPerkvilleBusinessID(jo.optInt("perkville_business_id"));
			}
			if(!jo.isNull("perkville_username")) {
				String perkvilleUsername = jo.optString("perkville_username");
				
		    	// A value that StringUtils.isEmpty reports as empty is stored as an empty string
		    	// and never reaches Crypto. Any other value is Base64-decoded and decrypted with
		    	// the constant passed as the second argument.
		    	if(StringUtils.isEmpty(perkvilleUsername)) {
		    		perkvilleUsername = "";
		    	}
		    	else {
		    		perkvilleUsername = Crypto.decodeBase64AndDecrypt(perkvilleUsername, "c24iFHVpS9MavKhgxREfveKurD9lo8Yhr2GvmOJxpLFk");
		    	}
		    	
				gymSettings.setPerkvilleUsername(perkvilleUsername);
			}
			if(!jo.isNull("perkville_password")) {
				String perkvillePassword = jo.optString("perkville_password");
	
				if(StringUtils.isEmpty(perkvillePassword)) {
					perkvillePassword = "";
		    	}
		    	else {
		    		// The password uses the same Crypto call and the same constant as the
		    		// username, so a change to one must be matched in the other.
		    		perkvillePassword = Crypto.decodeBase64AndDecrypt(perkvillePassword, "c24iFHVpS9MavKhgxREfveKurD9lo8Yhr2GvmOJxpLFk");
		    	}
				
				gymSettings.setPerkvillePassword(perkvillePassword);
			}
			if(!jo.isNull("hide_my_profile")) {
				gymSettings.setHideMyProfile(jo.optInt("hide_my_profile") > 0? true : false);
			}
			if(!jo.isNull("send_location_id_on_checkout")) {
				gymSettings.setSendLocationIDOnCheckout(jo.optInt("send_location_id_on_checkout") > 0? true : false);
			}
			if(!jo.isNull("disable_cc_payments")) {
				gymSettings.setDisableCCPayments(jo.optInt("disable_cc_payments") > 0? true : false);
			}
			if(!jo.isNull("show_quick_picker")) {
				gymSettings.setShowQuickPicker(jo.optInt("show_quick_picker") > 0? true : false);
			}
			if(!jo.isNull("hide_map")) {
				gymSettings.setHideMap(jo.optInt("hide_map") > 0? true : false);
			}
			if(!jo.isNull("appointments_days_ahead")) {
				gymSettings.setAppointmentsDaysAhead(jo.optInt("appointments_days_ahead"));
			}
			if(!jo.isNull("use_ssl_pinning")) {
				gymSettings.setUseSSLPinning(jo.optInt("use_ssl_pinning") > 0? true : false);
			}
			if(!jo.isNull("hide_waitlist_confirm_info")) {
				gymSettings.setHideWaitlistConfirmInfo(jo.optInt("hide_waitlist_confirm_info") > 0? true : false);
			}
			if(!jo.isNull("hide_login")) {
				gymSettings.setHideLogin(jo.optInt("hide_login") > 0? true : false);
			}
			if(!jo.isNull("hide_facebook_login")) {
				gymSettings.setHideFacebookLogin(jo.optInt("hide_facebook_login") > 0? true : false);
			}
			if(!jo.isNull("allow_appointment_signup")) {
				gymSettings.setAllowAppointmentsSignUp(jo.optInt("allow_appointment_signup") > 0? true : false);
			}
			if(!jo.isNull("disable_mbo_tabs_classes")) {
				gymSettings.setDisableMBOTabsClasses(jo.optInt("disable_mbo_tabs_classes") > 0? true : false);
			}
			if(!jo.isNull("disable_mbo_tabs_appointments")) {
				gymSettings.setDisableMBOTabsAppointments(jo.optInt("disable_mbo_tabs_appointments") > 0? true : false);
			}
			if(!jo.isNull("disable_mbo_tabs_workshops")) {
				gymSettings.setDisableMBOTabsWorkshops(jo.optInt("disable_mbo_tabs_workshops") > 0 ? true : false);
			}
			if(!jo.isNull("classes_days_ahead")) {
				gymSettings.setClassesDaysAhead(jo.optInt("classes_days_ahead"));
			}
			if(!jo.isNull("disable_mbo_tab_management")) {
				gymSettings.setDisableMBOTabsManagement(jo.optInt("disable_mbo_tab_management") > 0 ? true : false);
			}
			if(!jo.isNull("enable_live_edit")) {
				gymSettings.setEnableLiveEdit(jo.optInt("enable_live_edit") > 0? true : false);
			}
			if(!jo.isNull("hide_schedule_filter")) {
				gymSettings.setHideScheduleFilter(jo.optInt("hide_schedule_filter") > 0? true : false);
			}
			if(!jo.isNull("default_screen")) {
				String defaultScreenStr = jo.optString("default_screen");
				// Any value other than the four names checked below, "schedule" included, falls
				// back to DefaultScreenEnum.schedule, and the match is case-sensitive.
				DefaultScreenEnum defaultScreen = DefaultScreenEnum.schedule;
				if ("promos".equals(defaultScreenStr)) {
					defaultScreen = DefaultScreenEnum.promos;
				} else if ("contact".equals(defaultScreenStr)) {
					defaultScreen = DefaultScreenEnum.contact;
				} else if ("member_card".equals(defaultScreenStr)) {
					defaultScreen = DefaultScreenEnum.member_card;
				} else if ("buy_services".equals(defaultScreenStr)) {
					defaultScreen = DefaultScreenEnum.buy_services;
				}
				gymSettings.setDefaultScreen(defaultScreen);
			}
			if(!jo.isNull("hide_canceled_classes")) {
				gymSettings.setHideCanceledClasses(jo.optInt("hide_canceled_classes") > 0? true : false);
			}
			if(!jo.isNull("hide_class_room_information")) {
				gymSettings.setHideClassRoomInformation(jo.optInt("hide_class_room_information") > 0 ? true : false);
			}
			if(!jo.isNull("disable_forgot_password")) {
				gymSettings.setDisableForgotPassword(jo.optInt("disable_forgot_password") > 0? true : false);
			}
			if(!jo.isNull("hide_appointment_length")) {
				gymSettings.setHideAppointmentLength(jo.optInt("hide_appointment_length") > 0 ? true : false);
			}
			if(!jo.isNull("disable_gps_signin")) {
				gymSettings.setDisableGPSSignIn(jo.optInt("disable_gps_signin") > 0 ? true : false);
			}
			if(!jo.isNull("self_checkin_alarm_min")) {
				gymSettings.setSelfCheckinAlarmMin(jo.optInt("self_checkin_alarm_min"));
			}
			if(!jo.isNull("self_checkin_radius")) {
				gymSettings.setSelfCheckinRadius(jo.optInt("self_checkin_radius"));
			}
			if(!jo.isNull("hide_membership_profile_info")) {
				gymSettings.setHideMembershipProfileInfo(jo.optInt("hide_membership_profile_info") > 0 ? true : false);
			}
			if(!jo.isNull("disable_add_to_calendar")) {
				gymSettings.setDisableAddToCalendar(jo.optInt("disable_add_to_calendar") > 0 ? true : false);
			}
			if(!jo.isNull("show_class_type_in_detail")) {
				gymSettings.setShowClassTypeInDetail(jo.optInt("show_class_type_in_detail") > 0 ? true : false);
			}
			if(!jo.isNull("disable_reviews_tab")) {
				gymSettings.setDisableReviewsTab(jo.optInt("disable_reviews_tab") > 0 ? true : false);
			}
			
		}
		
		return gymSettings;
	}
	
}
