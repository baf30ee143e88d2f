package com.weldaza.fma.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.weldaza.boxercise.R;
import com.weldaza.fma.views.dialog.BaseDialogFragment;
import com.weldaza.fma.views.dialog.SelfDismissDialog;

import java.util.concurrent.TimeUnit;

/**
 * This is purely a convenience for now anyways..
 */
public class UiUtils {
    /**
     * Creates a view that can be used as a divider
     * @param context Any context
     * @return A view one pixel high that spans the width of its parent
     */
    public static View createDivider(Context context) {
        View divider = new View(context);
        ViewGroup.LayoutParams dividerLayoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(dividerLayoutParams);
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_5));
        return divider;
    }

    public static Spannable createSubtitleSpannable(Context context, String title, String subtitle,
                                                    int subtitleFontSize, boolean isSubtitleFontSizeInDip,
                                                    @ColorRes int subtitleFontColor) {
        int fontColor = ContextCompat.getColor(context, subtitleFontColor);
        // The subtitle span begins at the newline, so the separator is styled with the subtitle; a
        // null title gives "null" in the text but fails on length().
        Spannable spannable = new SpannableString(String.format("%s\n%s", title, subtitle));

        // Size is in dip when the flag is true and in pixels otherwise.
        spannable.setSpan(new AbsoluteSizeSpan(subtitleFontSize, isSubtitleFontSizeInDip), title.length(),
                spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(fontColor), title.length(), spannable.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public static void clearFieldError(TextInputLayout parentLayout, EditText errorEditText) {
        parentLayout.setError(null);
        // Undoes the red filter and the trailing icon that showFieldError adds.
        errorEditText.getBackground().clearColorFilter();
        errorEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public static void showFieldError(Context context, TextInputLayout parentLayout, EditText errorEditText,
                                      String message, Drawable deleteDrawable) {
        parentLayout.setError(message);
        // The filter changes the background drawable, which can be shared with other views using
        // the same drawable.
        errorEditText.getBackground().setColorFilter(
                context.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
        errorEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, deleteDrawable, null);
    }

    /**
     * Creates or retrieves an instance of {@link BaseDialogFragment} with the provide message as its body.
     * The fragment will remove itself from its parent when dismissed.
     */
    public static BaseDialogFragment getOrCreateMessageDialog(FragmentManager fm, String dialogTag,
                                                              @StringRes int message, BaseDialogFragment.ButtonClickListener listener) {

        // An existing fragment with this tag is reused, which keeps one dialog alive across
        // recreation; only its message and listener are updated.
        BaseDialogFragment dialog = (BaseDialogFragment) fm.findFragmentByTag(dialogTag);
        if (dialog == null) {
            dialog = new BaseDialogFragment().setDialogTag(dialogTag).setMessageRes(message)
                    .setRemoveOnDismiss(true)
                    .setPositiveButtonRes(android.R.string.ok)
                    .setNegativeButtonRes(android.R.string.cancel);
        } else {
            dialog.setMessageRes(message);
        }
        // Reset every time because a restored fragment does not keep a listener from before.
        dialog.setButtonClickListener(listener);
        return dialog;
    }

    /**
     * Creates or retrieves an instance for adding a credit card. The fragment will
     * remove itself from its parent when dismissed and has default click handling.
     * @param fm FragmentManager for adding this fragment. Must not be null.
     * @param dialogTag Tag used to identify the fragment. Must not be null.
     * @return an instance of {@link BaseDialogFragment} with default values set.
     */
    public static BaseDialogFragment addPaymentMethodDialog(FragmentManager fm, boolean recurring, String dialogTag) {
        BaseDialogFragment dialog = (BaseDialogFragment) fm.findFragmentByTag(dialogTag);
        // An existing dialog is returned as it is, so the recurring flag only matters when a new
        // dialog is created.
        if(dialog == null) {
            dialog = new BaseDialogFragment().setTitleRes(R.string.please_add_payment_method)
                    .setMessageRes(recurring ? R.string.add_payment_method_recurring_message : R.string.add_payment_method_message)
                    .setRemoveOnDismiss(true)
                    .setPositiveButtonRes(R.string.button_continue)
                    .setNegativeButtonRes(android.R.string.cancel)
                    .setDialogTag(dialogTag);
        }
        return dialog;
    }

    /**
     * Creates or retrieves an instance for providing instructions on the purpose of click events and then
     * signaling to the parent Activity that it should add a credit card.
     * @param fm FragmentManager for adding this fragment. Must not be null.
     * @param dialogTag Tag used to identify the fragment. Must not be null.
     * @return an instance of {@link BaseDialogFragment} with default values set.
     */
    public static BaseDialogFragment addCardInfoDialog(FragmentManager fm, String dialogTag) {
        BaseDialogFragment dialog = (BaseDialogFragment) fm.findFragmentByTag(dialogTag);
        if(dialog == null) {
            dialog = new BaseDialogFragment().setTitleRes(R.string.add_card_info_title)
                    .setMessageRes(R.string.add_card_info_message)
                    .setRemoveOnDismiss(true)
                    .setPositiveButtonRes(android.R.string.ok)
                    .setNegativeButtonText(null)
                    .setDialogTag(dialogTag);
        }
        return dialog;
    }

    /**
     * Creates or retrieves an instance for deleting a credit card. The fragment will
     * remove itself from its parent when dismissed and has default click handling. If the card is being deleted from
     * recurring billing, then the fragment will contain the correct text and a single button for to dismissing.
     * @param fm FragmentManager for adding this fragment. Must not be null.
     * @param dialogTag Tag used to identify the fragment. Must not be null.
     * @param recurring Whether or not this card is being deleted because it was used for recurring billing.
     * @param res Resources use to pull string resources used in the dialog.
     * @return an instance of {@link BaseDialogFragment} with default values set.
     */
    public static BaseDialogFragment deletePaymentMethodDialog(FragmentManager fm, String dialogTag,
                                                               boolean recurring, Resources res, BaseDialogFragment.ButtonClickListener listener) {
        BaseDialogFragment dialog = (BaseDialogFragment) fm.findFragmentByTag(dialogTag);
        if(dialog == null) {
            String message = recurring ?res.getString(R.string.delete_subscriber_card_message,
                    res.getString(R.string.app_name)) : res.getString(R.string.pos_delete_card_message);
            dialog = new BaseDialogFragment().setMessage(message)
                    .setPositiveButtonRes(recurring ? android.R.string.ok : R.string.delete_button)
                    .setDialogTag(dialogTag);
        }
        // Applied to found dialogs as well. Recurring dialogs never get a listener, cancel button
        // or remove-on-dismiss, and a found dialog keeps the message it was created with.
        if (!recurring) {
            dialog.setTitleRes(R.string.pos_delete_card_title)
                    .setRemoveOnDismiss(true).setNegativeButtonRes(android.R.string.cancel)
                    .setButtonClickListener(listener);
        }
        return dialog;
    }

    /**
     * Creates or retrieves an instance of {@link SelfDismissDialog} that will be shown until it dismisses itself
     * after 3 seconds.
     */
    public static SelfDismissDialog checkoutSuccessDialog(@NonNull FragmentManager fm, @NonNull String tag,
                                                          @Nullable DialogInterface.OnDismissListener listener) {
        SelfDismissDialog dialog = (SelfDismissDialog) fm.findFragmentByTag(tag);
        if (dialog == null) {
            dialog = new SelfDismissDialog().setMessageRes(R.string.checkout_success_message)
                    .setIcon(R.drawable.ic_mb_check_72dp_black, R.color.primaryAction)
                    .setDismissDelay(3L, TimeUnit.SECONDS);
        }
        // A null listener keeps any listener already set on a found dialog.
        if (listener != null) {
            dialog.setDismissListener(listener);
        }
        return dialog;
    }

    /**
     * Same reuse and listener rules as checkoutSuccessDialog, with the card-added text and icon.
     */
    public static SelfDismissDialog cardAddedDialog(@NonNull FragmentManager fm, @NonNull String tag,
                                                          @Nullable DialogInterface.OnDismissListener listener) {
        SelfDismissDialog dialog = (SelfDismissDialog) fm.findFragmentByTag(tag);
        if (dialog == null) {
            dialog = new SelfDismissDialog().setMessageRes(R.string.card_added_message)
                    .setIcon(R.drawable.ic_mb_generic_credit_card_green, R.color.primaryAction)
                    .setDismissDelay(3L, TimeUnit.SECONDS);
        }
        if (listener != null) {
            dialog.setDismissListener(listener);
        }
        return dialog;
    }

}
