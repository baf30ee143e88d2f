/*
 * Wraps dialog creation for one Activity, filling titles, labels and icons from resources before
 * handing off to the static helpers below. Those helpers check isFinishing before building or
 * showing: showStyledDialog, showAlert, showIconDialog, buildErrorDialog, createProgressDialog and
 * the fragment helpers. Alert dialogs start from createAlertBuilder with FMAAlertDialogTheme, and
 * buildAlertBuilder adds their buttons from a SparseArray keyed by DialogInterface.BUTTON_*
 * constants. Only the progress dialog is kept, in currentDialog. Fragment dialogs are tracked by
 * tag in the support FragmentManager, with one tag for general dialogs and one for the expiration
 * picker, and each is cleared before a new one is shown.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.a_2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.error.AlertMessage;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.dialog.ConfirmDialogFragment;
import com.weldaza.fma.views.dialog.ExpirationDatePickerFragment;
import com.weldaza.fma.views.dialog.OptionDialogFragment;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.Calendar;

/**
 * Helper class to manage dialogs displayed to the user.
 * Helps avoid errors in the views associated with
 * {@link android.app.Activity#isFinishing()} state.
 * 
 */
public class DialogHelper {

	/**
	 * The expiration picker methods cast this to FragmentActivity, so they throw
	 * ClassCastException for any other activity.
	 */
	private Activity activity;
	/**
	 * Set only by showProgressDialog; error, success and alert dialogs are shown without keeping a
	 * reference.
	 */
	private Dialog currentDialog;

	public DialogHelper(Activity activity) {
		this.activity = activity;
	}

	public void showLoadingDialog() {
		showProgressDialog(R.string.progress_dialog_loading_message);
	}

	public void showProgressDialog(int messageResId) {
		// Dismissing the previous dialog first means a repeated call replaces the old dialog
		// instead of stacking on it.
		dismissProgressDialog();
		currentDialog = createProgressDialog(activity, messageResId, false);
		// createProgressDialog returns null when the activity is finishing, and then nothing is
		// shown.
		if (currentDialog != null) {
			currentDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (currentDialog != null && currentDialog.isShowing()) {
			if (!activity.isFinishing()) {
				currentDialog.dismiss();
			}
		}
	}

	/**
	 * Relies on isShowing, because currentDialog is never cleared after dismissal.
	 */
	public boolean isProgressDialogShowing() {
		return currentDialog != null && currentDialog.isShowing();
	}

	public void showErrorDialog(Throwable error) {
		showErrorDialog(activity.getString(R.string.dialog_error_title), error);
	}

	public void showErrorDialog(CharSequence title, Throwable error) {
		showErrorDialog(title, error, null, null);
	}

	public void showErrorDialog(Throwable error, DialogInterface.OnClickListener listener) {
		showErrorDialog(activity.getString(R.string.dialog_error_title), error, null, listener);
	}

	/**
	 * Nothing is shown when buildErrorDialog returns null, which it does for a finishing activity.
	 * A null values array gives a single neutral OK button.
	 */
	public void showErrorDialog(CharSequence title, Throwable error, SparseArray<CharSequence> values, DialogInterface.OnClickListener listener) {
		a_2.a_3 builder = buildErrorDialog(activity, title, error, values, listener);
		if (builder != null) {
			builder.show();
		}
	}

	public void showNetworkErrorDialog() {
		showNetworkErrorDialog(null);
	}

	public void showNetworkErrorDialog(DialogInterface.OnClickListener listener) {
		// Wrapping the text in AlertMessage sends it through the same message selection as any
		// other error.
		Throwable error = new AlertMessage(activity.getString(R.string.network_operation_error));
		a_2.a_3 builder = buildErrorDialog(activity, activity.getString(R.string.dialog_error_title), error, null, listener);
		if (builder != null) {
			builder.a(FontAwesomeIcons.fa_wifi);
			builder.show();
		}
	}

	public void showIconDialog(CharSequence title, CharSequence message, FontAwesomeIcons fontRes, @ColorRes int iconColorRes, DialogInterface.OnDismissListener doneCallback) {
		showIconDialog(activity, title, message, fontRes, iconColorRes, doneCallback);
	}

	/**
	 * Uses the success style, with the two resources as title and message.
	 */
	public void showDialog(int titleResId, int messageResId, DialogInterface.OnClickListener listener) {
		showSuccessDialog(activity.getString(titleResId), activity.getString(messageResId), listener);
	}

	/**
	 * Resolves to the overload with the default success title, so message becomes the dialog text.
	 */
	public void showDialog(CharSequence message, DialogInterface.OnClickListener listener) {
		showSuccessDialog(message, null, listener, null);
	}

	public void showSuccessDialog(CharSequence message, SparseArray<CharSequence> optionLabels, DialogInterface.OnClickListener listener, a_2.c_2 callback) {
		showSuccessDialog(activity.getString(R.string.dialog_success_title), message, optionLabels, listener, callback);
	}

	public void showSuccessDialog(CharSequence title, CharSequence message, DialogInterface.OnClickListener listener) {
		showSuccessDialog(title, message, null, listener);
	}

	public void showSuccessDialog(CharSequence title, CharSequence message, SparseArray<CharSequence> optionLabels, final DialogInterface.OnClickListener listener) {
		showSuccessDialog(title, message, optionLabels, listener, null);
	}

	/**
	 * Every success overload ends here. Null optionLabels gives one neutral OK button, and
	 * callback is handed to the builder after the style.
	 */
	public void showSuccessDialog(CharSequence title, CharSequence message, SparseArray<CharSequence> optionLabels, final DialogInterface.OnClickListener listener, a_2.c_2 callback) {
		showStyledDialog(a_2.b_2.SUCCESS_DIALOG, activity, title, message, optionLabels, listener, callback);
	}

	public void showAlertDialog(int titleId, int messageId) {
		showAlert(activity, titleId, messageId);
	}

	public void showAlertDialog(int titleId, int messageId, DialogInterface.OnDismissListener onDismissListener) {
		showAlert(activity, titleId, messageId, onDismissListener);
	}

	public void showDefaultDialog(CharSequence title, CharSequence message, DialogInterface.OnClickListener listener) {
		showDefaultDialog2(title, message, null, listener);
	}

	public void showYesNoDialog(CharSequence title, CharSequence message, final DialogInterface.OnClickListener listener) {
		// createButtonArray takes neutral, positive and negative labels in that order, so Yes
		// arrives as BUTTON_POSITIVE and No as BUTTON_NEGATIVE, with no neutral button.
		SparseArray<CharSequence> labels = DialogHelper.createButtonArray(null, activity.getString(android.R.string.yes), activity.getString(android.R.string.no));
		showDefaultDialog(title, message, labels, listener);
	}

	/**
	 * Asks whether to pay for the class with the stored payment method; the listener gets
	 * BUTTON_POSITIVE to check out.
	 */
	public void showConfirmCheckoutDialog(final DialogInterface.OnClickListener listener) {
		showYesNoDialog(activity.getString(R.string.getclasses_checkout), activity.getString(R.string.checkout_confirm_message), listener);
	}

	public void showDefaultDialog(CharSequence title, CharSequence message, SparseArray<CharSequence> optionLabels, DialogInterface.OnClickListener listener) {
		showDefaultDialog2(title, message, optionLabels, listener);
	}

	public void showDefaultDialog2(CharSequence title, CharSequence message, SparseArray<CharSequence> optionLabels, final DialogInterface.OnClickListener listener) {
		showStyledDialog(a_2.b_2.DEFAULT, activity, title, message, optionLabels, listener);
	}

	public void showExpirationDatePicker(int titleId, DatePickerDialog.OnDateSetListener listener) {
		Calendar cal = Calendar.getInstance();
		showExpirationDatePicker(titleId, cal, listener);
	}

	public void showExpirationDatePicker(int titleId, Calendar initialDate, DatePickerDialog.OnDateSetListener listener) {
		// The year offsets 0 and 15 go unchanged to ExpirationDatePickerFragment.newInstance, and
		// only the month and year fields are requested.
		int maxYear = 15;
		int minYear = 0;
		showExpirationDatePicker((FragmentActivity)activity, titleId, minYear, maxYear, initialDate,
				ExpirationDatePickerFragment.FIELD_MONTH_FLAG | ExpirationDatePickerFragment.FIELD_YEAR_FLAG, listener);
	}

	public void showExpirationDatePicker(int titleId, int minYearOffset, int maxYearOffset, Calendar initialDate, int fields, DatePickerDialog.OnDateSetListener listener) {
		showExpirationDatePicker((FragmentActivity)activity, titleId, minYearOffset, maxYearOffset, initialDate, fields, listener);
	}

	/**
	 * Returns the fragment under the dialogExpDate tag, or null when none is registered.
	 */
	public DialogFragment getExpirationDateDialog() {
		return findExpirationDateFragment((FragmentActivity)activity);
	}

	public void showMissingProfileFieldsDialog() {
		// Proceed opens the schedule fragment only inside a MainNavigationActivity; in other
		// activities the click does nothing further.
		DialogHelper.createAlertBuilder(activity)
				.a(FontAwesomeIcons.fa_user)
				.b(ContextCompat.getColor(activity, R.color.neutralAction))
				.a(R.string.dialog_error_title).setMessage(R.string.profile_missing_required_fields)
				.setPositiveButton(R.string.proceed,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (activity instanceof MainNavigationActivity) {
									((MainNavigationActivity)activity).replaceContentFragment(NavigationHelper.scheduleFragment());
								}
							}
						})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	public void showActivationSentDialog(String email) {
		// The email is formatted into send_activation_sent, and OK has no listener.
		DialogHelper.createAlertBuilder(activity)
				.a(a_2.b_2.CUSTOM_DIALOG)
				.a(FontAwesomeIcons.fa_envelope_o)
				.b(ContextCompat.getColor(activity, R.color.successAction))
				.setMessage(activity.getString(R.string.send_activation_sent, email))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Same pattern as the missing-profile dialog, but Proceed opens the service fragment.
	 */
	public void showMissingBillingInfoDialog() {
		DialogHelper.createAlertBuilder(activity)
				.a(FontAwesomeIcons.fa_credit_card)
				.b(ContextCompat.getColor(activity, R.color.neutralAction))
				.a(R.string.dialog_error_title)
				.setMessage(R.string.profile_missing_billing_info)
				.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (activity instanceof MainNavigationActivity) {
							((MainNavigationActivity)activity).replaceContentFragment(NavigationHelper.serviceFragment());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Both buttons share one listener, so it must tell allow from cancel by which: BUTTON_POSITIVE
	 * or BUTTON_NEGATIVE.
	 */
	public void showNotificationPermissionDialog(final DialogInterface.OnClickListener listener) {
		DialogHelper.createAlertBuilder(activity)
			.a(a_2.b_2.CUSTOM_DIALOG)
			.a(FontAwesomeIcons.fa_bullhorn)
			.b(ContextCompat.getColor(activity, R.color.successAction))
			.setMessage(R.string.permission_dialog_notifications)
			.setPositiveButton(R.string.permission_dialog_notifications_cta_allow, listener)
			.setNegativeButton(R.string.permission_dialog_notifications_cta_cancel, listener)
			// Don't allow the user to escape.
			.setCancelable(false)
			.show();
	}

	/**
	 * Update arrives as BUTTON_POSITIVE and "not now" as BUTTON_NEGATIVE on the same listener.
	 */
	public void showAppVersionDeprecatedDialog(final DialogInterface.OnClickListener listener) {
		DialogHelper.createAlertBuilder(activity)
			.b(ContextCompat.getColor(activity, R.color.primaryAction))
			.a(R.string.dialog_app_version_deprecated_title)
			.setMessage(R.string.dialog_app_version_deprecated_message)
			// Don't allow the user to escape.
			.setCancelable(false)
			.setPositiveButton(R.string.dialog_app_version_button_update, listener)
			.setNegativeButton(R.string.dialog_app_version_button_not_now, listener)
			.show();
	}

	/**
	 * Only the update button is set, so the listener only hears BUTTON_POSITIVE.
	 */
	public void showAppVersionObsoleteDialog(final DialogInterface.OnClickListener listener) {
		DialogHelper.createAlertBuilder(activity)
			.b(ContextCompat.getColor(activity, R.color.primaryAction))
			.a(R.string.dialog_app_version_deprecated_title)
			.setMessage(R.string.dialog_app_version_obsolete_message)
			.setPositiveButton(R.string.dialog_app_version_button_update, listener)
			// Don't allow the user to escape.
			.setCancelable(false)
			.show();
	}

	public void showApiUserDisabledDialog(final DialogInterface.OnClickListener listener) {
		// The app name is inserted into the disabled-user message.
		String message = activity.getString(R.string.dialog_api_user_disabled_message, activity.getString(R.string.app_name));
		DialogHelper.createAlertBuilder(activity)
			.b(ContextCompat.getColor(activity, R.color.primaryAction))
			.setMessage(message)
			// Don't allow the user to escape.
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, listener)
			.show();
	}

	/**
	 * Shows the dialog only while the boolean under key in the FMAPref preferences is false.
	 * Pressing OK with the box ticked stores true, and later calls skip straight to
	 * listener.onDismiss(null). Pressing OK unticked stores false, so the dialog appears again
	 * next time.
	 */
	public void showOneTimeDialog(int titleId, int messageId, final String key, final DialogInterface.OnDismissListener listener) {
		final SharedPreferences prefs = activity.getSharedPreferences("FMAPref", Activity.MODE_PRIVATE);
		boolean showDialog = !prefs.getBoolean(key, false);
		if (showDialog) {

			// Create checkbox.
			final CheckBox dontShowAgain = new CheckBox(activity);
			// The checkbox spans the width and becomes the dialog's custom view via setView.
			dontShowAgain.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));

			dontShowAgain.setGravity(Gravity.CENTER);

			dontShowAgain.setText(R.string.do_not_show_again);
			dontShowAgain.setTextColor(ContextCompat.getColor(activity, R.color.menuPrimaryText));

			a_2.a_3 builder = DialogHelper.createAlertBuilder(activity);
			builder.a(titleId)
					.setMessage(messageId)
					.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The box is read only when OK is pressed. apply writes in the
							// background, so the new value is visible to the next getBoolean
							// without blocking.
							boolean isChecked = dontShowAgain.isChecked();
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean(key, isChecked);
							editor.apply();
							// Only this OK handler and the skip branch call the listener; it is
							// not registered as a dismiss listener.
							if (listener != null) {
								listener.onDismiss(dialog);
							}
						}
					})
					.setView(dontShowAgain);

			builder.create().show();

		} else {
			if (listener != null) {
				// With no dialog there is no DialogInterface, so the listener must accept null.
				listener.onDismiss(null);
			}
		}
	}

	/**
	 * Replaces any dialog fragment under the shared dialogFragment tag.
	 */
	public static void showConfirmDialog(FragmentActivity activity, final DialogInterface.OnClickListener listener) {
		ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		dialog.setListener(listener);
		showFragmentDialog(activity, dialog);
	}

	/**
	 * cancelable is passed to the fragment through setAllowCancel before it is shown.
	 */
	public static void showOptionDialog(FragmentActivity activity, final DialogInterface.OnClickListener listener, boolean cancelable) {
		OptionDialogFragment dialog = new OptionDialogFragment();
		dialog.setAllowCancel(cancelable);
		dialog.setListener(listener);
		showFragmentDialog(activity, dialog);
	}

	/**
	 * Link and cancel share one listener and are told apart by which.
	 */
	public void showFacebookLinkDialog(final DialogInterface.OnClickListener listener) {
		DialogHelper.createAlertBuilder(activity)
				.a(a_2.b_2.CUSTOM_DIALOG)
				.a(FontAwesomeIcons.fa_facebook_square)
				.b(ContextCompat.getColor(activity, R.color.facebook))
				.setMessage(R.string.profile_link_facebook_message)
				.setPositiveButton(R.string.profile_link_facebook_link, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.show();
	}

	/**
	 * A cancel is reported as BUTTON_NEUTRAL, the same value as OK, so the listener treats
	 * cancelling like OK.
	 */
	public void showResendActivationDialog(final DialogInterface.OnClickListener listener) {
		DialogHelper.createAlertBuilder(activity)
				.a(FontAwesomeIcons.fa_ban)
				.a(a_2.b_2.WARNING_DIALOG)
				.a(R.string.dialog_attention_title)
				.setMessage(R.string.send_activation_description)
				.setPositiveButton(R.string.resend_activation_button, listener)
				.setNeutralButton(android.R.string.ok, listener)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					}
				})
				.show();
	}

	/***** Static "backend" methods to do all the work *****/

	private static a_2.a_3 buildErrorDialog(Activity context, CharSequence title, Throwable error, SparseArray<CharSequence> optionLabels, final DialogInterface.OnClickListener listener) {
		a_2.a_3 builder = null;
		// Returns null for a finishing activity; every caller checks for null before showing.
		if (!context.isFinishing()) {
			String errorMsg = null;
			// The text is chosen in order: the AlertMessage display message, then getMessage(),
			// then a resource by error type. For example, a TimeoutError with no message shows
			// network_operation_error, a ServerError shows server_data_error, and anything else
			// shows generic_error_message.
			if (error instanceof AlertMessage) {
				errorMsg = ((AlertMessage)error).getDisplayMessage();
			}
			if (errorMsg == null) {
				errorMsg = error.getMessage();
			}
			if (errorMsg == null) {
				if (error instanceof ServerError) {
					errorMsg = Application.getInstance().getString(R.string.server_data_error);
				} else if (error instanceof TimeoutError) {
					errorMsg = Application.getInstance().getString(R.string.network_operation_error);
				} else {
					errorMsg = Application.getInstance().getString(R.string.generic_error_message);
				}
			}
			builder = buildAlertBuilder(context, title, errorMsg, optionLabels, listener);
			builder.a(a_2.b_2.ERROR_DIALOG);
		}
		return builder;
	}

	/**
	 * doneCallback is attached as a dismiss listener, so it runs however the dialog closes.
	 */
	private static void showIconDialog(Activity context, CharSequence title, CharSequence message, FontAwesomeIcons fontRes, @ColorRes int iconColorRes, DialogInterface.OnDismissListener doneCallback) {
		if (!context.isFinishing()) {
			Dialog dialog = buildIconDialog(context, title, message, fontRes, iconColorRes);
			if (doneCallback != null) {
				dialog.setOnDismissListener(doneCallback);
			}
			dialog.show();
		}
	}

	private static void showStyledDialog(a_2.b_2 style, Activity context, CharSequence title, CharSequence message, SparseArray<CharSequence> optionLabels, final DialogInterface.OnClickListener listener) {
		showStyledDialog(style, context, title, message, optionLabels, listener, null);
	}

	private static void showStyledDialog(a_2.b_2 style, Activity context, CharSequence title, CharSequence message, SparseArray<CharSequence> optionLabels, final DialogInterface.OnClickListener listener, a_2.c_2 callback) {
		if (!context.isFinishing()) {
			// Buttons and title come from buildAlertBuilder before the style and callback are
			// applied; callback may be null.
			buildAlertBuilder(context, title, message, optionLabels, listener)
					.a(style)
					.a(callback)
					.show();
		}
	}

	private static void showAlert(Activity context, int titleId, int messageId) {
		if (!context.isFinishing()) {
			buildAlertBuilder(context, titleId, messageId).create().show();
		}
	}

	/**
	 * The listener goes on the created Dialog because Dialog.setOnDismissListener fires on any
	 * dismissal.
	 */
	private static void showAlert(Activity context, int titleId, int messageId, DialogInterface.OnDismissListener onDismissListener) {
		if (!context.isFinishing()) {
			Dialog dialog = buildAlertBuilder(context, titleId, messageId).create();
			if (onDismissListener != null) {
				dialog.setOnDismissListener(onDismissListener);
			}
			dialog.show();
		}
	}

	public static void showFragmentDialog(FragmentActivity activity, DialogFragment dialog) {
		showFragmentDialog(activity, dialog, FRAG_DIALOG_TAG);
	}

	/**
	 * The old fragment under the same tag is removed in its own committed transaction, which is
	 * queued ahead of the transaction that dialog.show commits.
	 */
	private static void showFragmentDialog(FragmentActivity activity, DialogFragment dialog, String tag) {
		if (!activity.isFinishing()) {
			// dismiss any old dialog and replace with new one.
			dismissDialogFragment(activity, tag);
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			dialog.show(ft, tag);
		}
	}

	/**
	 * The expiration picker uses its own dialogExpDate tag, so showing one kind of fragment dialog
	 * does not dismiss the other.
	 */
	private static final String FRAG_DIALOG_TAG = "dialogFragment";

	public static DialogFragment findDialogFragment(FragmentActivity activity) {
		// The cast assumes anything under this tag is a DialogFragment, whereas
		// findExpirationDateFragment checks with instanceof.
		DialogFragment fragment = (DialogFragment)activity.getSupportFragmentManager().findFragmentByTag(FRAG_DIALOG_TAG);
		return fragment;
	}

	private static void dismissDialogFragment(FragmentActivity activity, String tag) {
		// The transaction is committed even when no fragment was found. When one was found, it is
		// both removed and dismissed.
		FragmentTransaction prev = activity.getSupportFragmentManager().beginTransaction();
		DialogFragment fragment = (DialogFragment)activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment != null) {
			prev.remove(fragment);
			fragment.dismiss();
		}
		prev.commit();
	}

	/**
	 * Clears any earlier picker first, so repeated calls leave one picker under dialogExpDate.
	 */
	private static void showExpirationDatePicker(FragmentActivity activity, int titleId, int minYearOffset, int maxYearOffset, Calendar initialDate, int fields, DatePickerDialog.OnDateSetListener listener) {
		if (!activity.isFinishing()) {
			dismissExpirationDateFragment(activity);
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ExpirationDatePickerFragment.newInstance(titleId, minYearOffset, maxYearOffset, initialDate, listener, fields)
					.show(ft, "dialogExpDate");
		}
	}

	private static DialogFragment findExpirationDateFragment(FragmentActivity activity) {
		DialogFragment fragment = null;
		Fragment frag = activity.getSupportFragmentManager().findFragmentByTag("dialogExpDate");
		// A fragment of another type under the tag yields null.
		if (frag instanceof DialogFragment) {
			fragment = (DialogFragment)frag;
		}
		return fragment;
	}

	private static void dismissExpirationDateFragment(FragmentActivity activity) {
		FragmentTransaction prev = activity.getSupportFragmentManager().beginTransaction();
		DialogFragment fragment = findExpirationDateFragment(activity);
		if (fragment != null) {
			prev.remove(fragment);
			fragment.dismiss();
		}
		prev.commit();
	}

	/***** Collection of builder used internally *****/

	private static Dialog buildIconDialog(Context context, CharSequence title, CharSequence message, FontAwesomeIcons icon, @ColorRes int iconColorRes) {
		// The icon colour resource is resolved through ContextCompat.getColor, and the neutral OK
		// button has no listener.
		a_2.a_3 builder = createAlertBuilder(context);
		builder
				.a(icon)
				.b(ContextCompat.getColor(context, iconColorRes))
				.a(a_2.b_2.CUSTOM_DIALOG)
				.a(title)
				.setMessage(message)
				.setNeutralButton(android.R.string.ok, null);
		return builder.create();
	}

	/**
	 * Null labels and listener give a single neutral OK button that reports to no one.
	 */
	private static a_2.a_3 buildMessageBuilder(Context context, CharSequence title, CharSequence message) {
		return buildAlertBuilder(context, title, message, null, null);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static a_2.a_3 buildAlertBuilder(Context context, CharSequence title, CharSequence message, SparseArray<CharSequence> optionLabels, final DialogInterface.OnClickListener listener) {
		// Adds a button only for each key present in optionLabels, in the order negative,
		// positive, neutral. All of them share the listener, which receives the pressed button's
		// which value. A null array becomes createButtonArray(OK, null, null), a neutral OK. A
		// non-null empty array is kept as is, so the dialog gets no buttons.
		a_2.a_3 builder = DialogHelper.createAlertBuilder(context);
		builder.setMessage(message);

		if (optionLabels == null) {
			optionLabels = DialogHelper.createButtonArray(context.getString(android.R.string.ok), null, null);
		}

		CharSequence negativeLabel = optionLabels.get(DialogInterface.BUTTON_NEGATIVE);
		if (negativeLabel != null) {
			builder.setNegativeButton(negativeLabel, listener);
		}
		CharSequence positiveLabel = optionLabels.get(DialogInterface.BUTTON_POSITIVE);
		if (positiveLabel != null) {
			builder.setPositiveButton(positiveLabel, listener);
		}
		CharSequence neutralLabel = optionLabels.get(DialogInterface.BUTTON_NEUTRAL);
		if (neutralLabel != null) {
			builder.setNeutralButton(neutralLabel, listener);
		}

		// A null title skips the title call entirely.
		if (title != null) {
			builder.a(title);
		}

		return builder;
	}

	/**
	 * Resolves both resource ids with context.getString before delegating.
	 */
	private static a_2.a_3 buildAlertBuilder(Context context, int titleId, int messageId) {
		return buildMessageBuilder(context, context.getString(titleId), context.getString(messageId));
	}

	@SuppressWarnings("deprecation")
	private static Dialog createProgressDialog(final Activity activity, int messageResId, boolean cancelable) {
		// Returns null when the activity is finishing; otherwise returns an indeterminate
		// ProgressDialog with the resource message.
		ProgressDialog dialog = null;
		if (!activity.isFinishing()) {
			dialog = new ProgressDialog(activity, R.style.FMAAlertDialogTheme);
			// Panel ids are looked up by name in the android package. getIdentifier gives 0 for a
			// missing name, and each view is null-checked before it is changed.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {// On KitKat and earlier, restyle the default dialog panels.
				final Resources resources = activity.getResources();
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						final ProgressDialog dialog = (ProgressDialog)dialogInterface;
						final int dividerId = resources.getIdentifier("titleDivider", "id", "android");
						final int parentPanelId = resources.getIdentifier("parentPanel", "id", "android");
						final int contentPanelId = resources.getIdentifier("contentPanel", "id", "android");
						final int customPanelId = resources.getIdentifier("customPanel", "id", "android");
						final int topPanelId = resources.getIdentifier("topPanel", "id", "android");
						final int buttonPanelId = resources.getIdentifier("buttonPanel", "id", "android");
						final View topPanel = dialog.findViewById(topPanelId);
						final View titleDivider = dialog.findViewById(dividerId);
						final View parentPanel = dialog.findViewById(parentPanelId);
						final View contentPanel = dialog.findViewById(contentPanelId);
						final View customPanel = dialog.findViewById(customPanelId);
						final View buttonPanel = dialog.findViewById(buttonPanelId);
						if (titleDivider != null) {
							titleDivider.setVisibility(View.GONE);
						}
						if (parentPanel != null) {
							parentPanel.setPadding(0, 0, 0, 0);
							parentPanel.setBackgroundResource(R.drawable.dialog_bg);
						}
						if (topPanel != null) {
							topPanel.setPadding(0, 0, 0, 0);
							topPanel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
						}
						if (contentPanel != null) {
							contentPanel.setPadding(0, 0, 0, 0);
							contentPanel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
						}
						if (customPanel != null) {
							customPanel.setPadding(0, 0, 0, 0);
							customPanel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
						}
						if (buttonPanel != null) {
							// getDimension returns pixels as a float, which the cast truncates. A
							// 10.7 value gives padding 10 on each side, 0 on top and 20 at the
							// bottom.
							int horizontalMargin = (int)resources.getDimension(R.dimen.dialog_button_margin);
							buttonPanel.setPadding(horizontalMargin, 0, horizontalMargin, horizontalMargin * 2);
							buttonPanel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
						}
					}
				});
			}
			String message = activity.getString(messageResId);
			dialog.setMessage(message);
			dialog.setIndeterminate(true);
			// showProgressDialog always passes false, so the user cannot cancel the dialog.
			dialog.setCancelable(cancelable);
		}
		return dialog;
	}

	/**
	 * Skips null labels, so createButtonArray(null, null, null) returns an empty array.
	 */
	public static SparseArray<CharSequence> createButtonArray(CharSequence neutralLabel, CharSequence positiveLabel, CharSequence negativeLabel) {
		SparseArray<CharSequence> labels = new SparseArray<>();
		if (neutralLabel != null) {
			labels.put(DialogInterface.BUTTON_NEUTRAL, neutralLabel);
		}
		if (positiveLabel != null) {
			labels.put(DialogInterface.BUTTON_POSITIVE, positiveLabel);
		}
		if (negativeLabel != null) {
			labels.put(DialogInterface.BUTTON_NEGATIVE, negativeLabel);
		}
		return labels;
	}

	/**
	 * Every alert builder in this class is created here with FMAAlertDialogTheme.
	 */
	public static a_2.a_3 createAlertBuilder(Context context) {
		return new a_2.a_3(context, R.style.FMAAlertDialogTheme);
	}
}
