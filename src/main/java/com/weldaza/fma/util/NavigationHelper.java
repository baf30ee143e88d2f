/*
 * Builds every Intent with an explicit target class and every Fragment as a new instance carrying
 * an argument Bundle, all through static methods with no shared state. The string keys written
 * here must match, in name and in getter type (Parcelable, Serializable or ParcelableArrayList),
 * what the receiving screen reads, since nothing else ties them together. Methods returning an
 * Intent leave starting it to the caller; the start methods launch at once.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.views.AuthenticationActivity;
import com.weldaza.fma.views.BrowserActivity;
import com.weldaza.fma.views.EmailEntryFragment;
import com.weldaza.fma.views.InitLocationActivity;
import com.weldaza.fma.views.LoginFragment;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.POSServicesActivity;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.fma.views.TutorialActivity;
import com.weldaza.fma.views.fragments.AccountUpdateFragment;
import com.weldaza.fma.views.fragments.AppointmentDetailFragment;
import com.weldaza.fma.views.fragments.AppointmentItemsFragment;
import com.weldaza.fma.views.fragments.ClassDetailFragment;
import com.weldaza.fma.views.fragments.ClassSignupFragment;
import com.weldaza.fma.views.fragments.ConnectAccountFragment;
import com.weldaza.fma.views.fragments.MemberCardFragment;
import com.weldaza.fma.views.fragments.PerkvilleInviteFragment;
import com.weldaza.fma.views.fragments.PerkvillePerksFragment;
import com.weldaza.fma.views.fragments.PerkvilleRedeemFragment;
import com.weldaza.fma.views.fragments.PerkvilleVouchersFragment;
import com.weldaza.fma.views.fragments.PosCreditCardProfileFragment;
import com.weldaza.fma.views.fragments.ScheduleEnrollmentDetailFragment;
import com.weldaza.fma.views.fragments.ScheduleStaffInfoFragment;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Staff;

import java.util.ArrayList;

/**
 * Static helper for navigating within the app: starts activities and creates fragments together
 * with their arguments, so callers do not need to know the concrete classes or argument keys.
 */
public class NavigationHelper {

	/* Activities */
	public static void startActivity(Context fromContext, Class<?> toActivity) {
		// Sets no flags, so the started activity joins the caller's task and back stack.
		Intent intent = new Intent();
		intent.setClass(fromContext, toActivity);
		fromContext.startActivity(intent);
	}

	/**
	 * The result comes back to this activity's onActivityResult with the given requestCode.
	 */
	public static void startAuthenticationForResult(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, AuthenticationActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starting through the fragment rather than its activity routes the result to the fragment's
	 * own onActivityResult; the fragment must be attached, as setClass uses its activity as the
	 * context.
	 */
	public static void startAuthenticationForResult(Fragment fragment, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(), AuthenticationActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void startTutorial(Context fromContext) {
		Intent intent = new Intent();
		intent.setClass(fromContext, TutorialActivity.class);
		// NO_HISTORY keeps the tutorial out of the back stack once the user leaves it, and
		// NEW_TASK lets the call work from a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK);
		fromContext.startActivity(intent);
	}

	public static void startMainNavigation(Context fromContext, String tabIndex) {
		// A fresh Bundle is made here so this form never alters a caller's bundle.
		startMainNavigation(fromContext, tabIndex, new Bundle());
	}

	public static void startMainNavigation(Context fromContext, String tabIndex, Bundle bundle) {
		// The passed bundle is changed in place: "tabIndex" is written into it, replacing any
		// existing value, before it is copied into the extras.
		bundle.putString("tabIndex", tabIndex);

		Intent intent = new Intent();
		intent.setClass(fromContext, MainNavigationActivity.class);
		// CLEAR_TOP closes any activities above an existing MainNavigationActivity in the task
		// instead of piling a second copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		fromContext.startActivity(intent);
	}

	/**
	 * Only builds the intent, leaving the caller to start it or add flags; BrowserActivity must
	 * read the URL under this exact key.
	 */
	public static Intent browserIntent(Context fromContext, String url) {
		Intent intent = new Intent();
		intent.setClass(fromContext, BrowserActivity.class);
		intent.putExtra("BrowserActivity.EXTRA_URL", url);

		return intent;
	}

	public static void startInitLocation(Context fromContext) {
		Intent intent = new Intent();
		intent.setClass(fromContext, InitLocationActivity.class);
		// Same flag pair as startMainNavigation, so an InitLocationActivity already in the task
		// has everything above it closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		fromContext.startActivity(intent);
	}

    /* Fragments */

	public static Fragment defaultFragment() {
		// Passes a null tab, so the default screen is the login fragment with no tab chosen.
		return fragmentForTab((String) null);
	}

	public static Fragment fragmentForTab(@Nullable String tab) {
		// Every tab resolves to LoginFragment; the tab value is only forwarded to its newInstance.
		return LoginFragment.newInstance(tab);
	}

	public static Fragment forgotPasswordFragment() {
		return new EmailEntryFragment();
	}

	public static Fragment classDetailFragment(ClassTypeObject classData) {
		// autoBook defaults to false here.
		return classDetailFragment(classData, false);
	}

	public static Fragment classDetailFragment(ClassTypeObject classData, boolean autoBook) {
		ClassDetailFragment scheduleClassDetailFragment = new ClassDetailFragment();

		Bundle arguments = new Bundle();
		arguments.putParcelable("ScheduleClassDetail.ARGS_CLASS", classData);
		arguments.putBoolean("ScheduleClassDetail.ARGS_AUTO_BOOK", autoBook);

		scheduleClassDetailFragment.setArguments(arguments);
		return scheduleClassDetailFragment;
	}

	/**
	 * Every entry of bundle is copied into the intent extras rather than nested under a key.
	 */
	public static Intent posServicesIntent(Context context, Bundle bundle) {
		Intent intent = new Intent(context, POSServicesActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	public static Fragment staffInfoFragment(Staff staff) {
		ScheduleStaffInfoFragment fragment = new ScheduleStaffInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("ScheduleStaffInfo.ARGS_STAFF_DATA", staff);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static Fragment classSignupFragment(ClassTypeObject classData) {
		Fragment fragment = new ClassSignupFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("ScheduleClassSignupFragment.ARG_CLASS", classData);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static Fragment enrollmentDetailFragment(ClassSchedule classSchedule, boolean isAutoSignUp) {
		ScheduleEnrollmentDetailFragment fragment = new ScheduleEnrollmentDetailFragment();
		Bundle bundle = new Bundle();
		// With a null classSchedule the fragment gets an empty arguments bundle, so the
		// auto-sign-up flag is dropped as well.
		if (classSchedule != null) {
			bundle.putBoolean("ScheduleEnrollmentDetail.ARG_AUTO_SIGN_UP", isAutoSignUp);
			bundle.putParcelable("ScheduleEnrollmentDetail.ARG_ENROLLMENT", classSchedule);
		}
		fragment.setArguments(bundle);
		return fragment;

	}

	public static Fragment appointmentItemsFragment(SessionType sessionType) {
		Fragment fragment = new AppointmentItemsFragment();
		Bundle bundle = new Bundle();
		// SessionType is stored as Serializable, so the fragment must read it back with
		// getSerializable.
		bundle.putSerializable("ScheduleAppointmentItemsFragment.ARGS_SESSION_TYPE", sessionType);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static Fragment appointmentDetailFragment(ScheduleItem scheduleItem) {
		// The shorter overloads pass null for the missing items; nulls are never written, so the
		// fragment must treat absent keys as null.
		return appointmentDetailFragment(scheduleItem, null, null);
	}

	public static Fragment appointmentDetailFragment(ScheduleItem scheduleItem, Visit visitItem) {
		return appointmentDetailFragment(scheduleItem, visitItem, null);
	}

	public static Fragment appointmentDetailFragment(ScheduleItem scheduleItem, Visit visitItem, Appointment appointment) {
		Fragment fragment = new AppointmentDetailFragment();
		Bundle bundle = new Bundle();

		if (scheduleItem != null) {
			bundle.putSerializable("ScheduleAppointmentDetailFragment.ARGS_SCHEDULE_ITEM", scheduleItem);
		}

		if (visitItem != null) {
			bundle.putSerializable("ScheduleAppointmentDetailFragment.ARGS_VISIT_ITEM", visitItem);
		}

		if (appointment != null) {
			bundle.putSerializable("ScheduleAppointmentDetailFragment.ARGS_APPOINTMENT", appointment);
		}

		fragment.setArguments(bundle);

		return fragment;
	}

	public static Fragment perksFragment(ArrayList<Perk> perks) {
		Fragment fragment = new PerkvillePerksFragment();
		Bundle bundle = new Bundle();
		// Stored as a ParcelableArrayList, while inviteFragment and redeemFragment store the same
		// kind of list as a Serializable, so each fragment has to read its key with the matching
		// getter.
		bundle.putParcelableArrayList("PerkvillePerksFragment.ARGS_PERKS", perks);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static Fragment inviteFragment(ArrayList<Perk> perks) {
		Fragment fragment = new PerkvilleInviteFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("PerkvilleInviteFragment.ARGS_PERKS", perks);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Builds PerkvilleRedeemFragment, reusing the PerkvillePerksFragment key names.
	 */
	public static Fragment redeemFragment(ArrayList<Perk> perks, PKVEntity pkvEntity) {
		Fragment fragment = new PerkvilleRedeemFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("PerkvillePerksFragment.ARGS_PERKS", perks);
		// PKVEntity is stored as Serializable beside the list, and both keys must be read back
		// that way.
		bundle.putSerializable("PerkvillePerksFragment.ARGS_PKV_ENTITY", pkvEntity);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static Fragment welcomeFragment() {
		// Returns a bare instance with no arguments, as do the remaining factories below.
		return new PerkvilleVouchersFragment();
	}

    /**
     * Where missing billing info is added: the member's saved cards.
     */
    public static Fragment serviceFragment() {
        return new PosCreditCardProfileFragment();
    }

    public static Fragment listFragment() {
        // Same class as serviceFragment, but a separate new instance on each call.
        return new PosCreditCardProfileFragment();
    }

    public static Fragment detailFragment() {
        return new MemberCardFragment();
    }

	public static Fragment scheduleFragment() {
		return new AccountUpdateFragment();
	}

	public static Fragment infoFragment() {
		return new ConnectAccountFragment();
	}

	public static void startSplash(Context context) {
		// Goes through startActivity, so no flags are set and SplashActivity is stacked on the
		// caller's task.
		startActivity(context, SplashActivity.class);
	}

}
