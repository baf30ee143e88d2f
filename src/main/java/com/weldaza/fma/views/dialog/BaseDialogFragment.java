package com.weldaza.fma.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldaza.boxercise.R;
import com.galrelor.android.views.ViewUtils;
import com.galrelor.android.views.dialog.fragments.BaseMaterialDialogFragment;

/**
 * A fragment used to show a Material-styled dialog. Configure its content with the setter
 * methods, then call {@link #show(FragmentManager)} to show this dialog.
 */
public class BaseDialogFragment<T extends BaseDialogFragment> extends BaseMaterialDialogFragment {

    /**
     * Every key below is built from this tag, so subclasses that reuse it share one key prefix and
     * must pick suffixes that do not clash with these.
     */
    protected static final String TAG = InputDialogFragment.class.getSimpleName();

    private static final String STATE_TAG = TAG + ".SIS_TAG";
    private static final String STATE_TITLE = TAG + ".SIS_TITLE";
    private static final String STATE_MESSAGE = TAG + ".SIS_MESSAGE";
    private static final String STATE_POSITIVE_TEXT = TAG + ".SIS_POSITIVE_BUTTON_TEXT";
    private static final String STATE_NEGATIVE_TEXT = TAG + ".SIS_NEGATIVE_BUTTON_TEXT";
    private static final String STATE_HORIZONTAL = TAG + ".SIS_HORIZONTAL_STYLE";
    private static final String STATE_CANCEL_ON_TOUCH_OUTSIDE = TAG + ".SIS_CANCEL_ON_TOUCH_OUTSIDE";
    private static final String STATE_CONTENT_VISIBILITY = TAG + ".SIS_VISIBILITY";

    /**
     * Useful for finding fragments by tag in a {@link FragmentManager}
     */
    private String tag;

    /**
     * Local copy of the title text
     */
    @Nullable
    private String titleText;

    /**
     * String resource ID representing title
     */
    @StringRes
    private int titleResId;

    /**
     * Local copy of the message text
     */
    @Nullable
    private String messageText;

    /**
     * String resource ID representing the message
     */
    @StringRes
    private int messageResId;

    /**
     * Layout resource ID for a customized view
     */
    @LayoutRes
    private int customLayoutRes;

    /**
     * Customized view
     */
    protected View customView;

    /**
     * Local copy of positive button text
     */
    @Nullable
    private String positiveText;

    /**
     * String resource ID representing positive button text
     */
    @StringRes
    private int positiveResId;

    /**
     * Local copy of negative button text
     */
    @Nullable
    private String negativeText;

    /**
     * String resource ID representing negative button text
     */
    @StringRes
    private int negativeResId;

    /**
     * Listener for positive button click
     */
    @Nullable
    private ButtonClickListener positiveListener;

    /**
     * Listener for negative button click
     */
    @Nullable
    private ButtonClickListener negativeListener;

    /**
     * Controls whether both buttons are displayed horizontally or vertically
     */
    private boolean horizontal;

    /**
     * Controls whether or not touching outside the dialog dismisses the dialog.
     */
    private boolean cancelOnTouchOutside;

    /**
     * Controls whether dismissing the dialog removes this fragment from its manager at once.
     */
    private boolean removeOnDismiss;

    /**
     * Visibility applied to the content layout when a custom view is set
     */
    protected int contentVisibility;

    /**
     * Displays the dialog's title
     */
    protected TextView titleView;

    /**
     * Displays the dialog's message
     */
    protected TextView messageView;

    /**
     * Displays the dialog's content
     */
    protected FrameLayout contentLayout;

    /**
     * Displays the dialog's positive button text
     */
    protected TextView positiveButton;

    /**
     * Displays the dialog's negative button text(if displayed)
     */
    protected TextView negativeButton;

    /**
     * Provides a reference to the object whose method is called in a {@code builder pattern chain}
     *
     * @return This object, cast to its concrete type
     */
    public T self() {
        // Unchecked cast; it holds only when T is the class actually being built, as
        // InputDialogFragment passes itself.
        return (T)this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The views looked up in onViewCreated must exist in this layout, or the fields cached
        // there stay null.
        return inflater.inflate(R.layout.fragment_dialog_material, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cache views
        messageView = view.findViewById(R.id.text_message);
        titleView = view.findViewById(R.id.text_header);
        contentLayout = view.findViewById(R.id.content);
        positiveButton = view.findViewById(R.id.button_positive);
        negativeButton = view.findViewById(R.id.button_negative);

        // Order matters: saved texts are restored first so updateTexts shows them, and buttons
        // must be laid out after their texts set visibility.
        restoreState(savedInstanceState);
        updateTexts();
        setupButtonListeners();
        setupCustomView();
        setupButtonLayout();

        // Runs after all setup, so subclasses can rely on every cached view being configured.
        onViewsReady();
    }

    /**
     * Gets this fragment's tag used for finding fragments by tag in a {@link FragmentManager}.
     *
     * @return This fragment's tag, if set
     */
    public String getDialogTag() {
        return tag;
    }

    /**
     * Sets (or clears) a string representing this fragment's tag.
     *
     * @param tag A string representing this fragment's tag, or {@code null} to clear
     * @return Reference to the object calling this method in a builder pattern chain
     */
    public T setDialogTag(String tag) {
        this.tag = tag;
        return self();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only resolved strings, flags and visibility are saved; resource IDs, listeners and the
        // custom view are not, so after recreation they are whatever the caller sets again.
        savedInstanceState.putString(STATE_TAG, tag);
        savedInstanceState.putString(STATE_TITLE, titleText);
        savedInstanceState.putString(STATE_MESSAGE, messageText);
        savedInstanceState.putString(STATE_POSITIVE_TEXT, positiveText);
        savedInstanceState.putString(STATE_NEGATIVE_TEXT, negativeText);
        savedInstanceState.putBoolean(STATE_HORIZONTAL, horizontal);
        savedInstanceState.putInt(STATE_CONTENT_VISIBILITY, contentVisibility);
        savedInstanceState.putBoolean(STATE_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside);
    }

    /**
     * Override this method to restore state in subclasses.
     *
     * @param savedInstanceState Dialog state
     */
    @CallSuper
    protected void restoreState(@Nullable Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the values set through the setters are kept as
        // they are.
        if (savedInstanceState != null) {
            tag = savedInstanceState.getString(STATE_TAG);
            titleText = savedInstanceState.getString(STATE_TITLE);
            messageText = savedInstanceState.getString(STATE_MESSAGE);
            positiveText = savedInstanceState.getString(STATE_POSITIVE_TEXT);
            negativeText = savedInstanceState.getString(STATE_NEGATIVE_TEXT);
            horizontal = savedInstanceState.getBoolean(STATE_HORIZONTAL);
            contentVisibility = savedInstanceState.getInt(STATE_CONTENT_VISIBILITY);
            cancelOnTouchOutside = savedInstanceState.getBoolean(STATE_CANCEL_ON_TOUCH_OUTSIDE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // Uses the flag as it is when the dialog is built; changing cancelOnTouchOutside
        // afterwards has no effect on this dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Enables or disables whether this dialog is canceled when touched outside the window's bounds.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    /**
     * Shows the calling dialogFragment with a DialogFragmentManager, using {@link #getDialogTag()}
     * as the tag
     *
     * @param fragmentManager  {@link FragmentManager}
     */
    public void show(FragmentManager fragmentManager){
        // With no tag set, the fragment is shown under a null tag and cannot be found by tag.
        super.show(fragmentManager, getDialogTag());
    }

    /**
     * Sets whether dismissing the dialog removes this fragment from its manager at once, so a
     * lookup by its tag right after the dismissal no longer finds it.
     *
     * @param removeOnDismiss <code>TRUE</code> to remove at once
     * @return Reference to the object calling this method in a builder pattern chain
     */
    public T setRemoveOnDismiss(boolean removeOnDismiss) {
        this.removeOnDismiss = removeOnDismiss;
        return self();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The removal that dismissing queued is run now instead of later.
        if (removeOnDismiss && getFragmentManager() != null) {
            getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Update all texts from local copies.
     */
    private void updateTexts() {
        // Title
        String title = (TextUtils.isEmpty(titleText) && titleResId!= 0)
            ? getString(titleResId)
            : titleText;
        // A null title hides the view, but an empty string keeps it visible with no text.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        // The resolved string replaces the local copy so it is the value saved on rotation, since
        // resource IDs are not saved.
        titleText = title;

        // Message
        String message = (TextUtils.isEmpty(messageText) && messageResId != 0)
            ? getString(messageResId)
            : messageText;
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        messageText = message;

        // Positive Button
        String positive = (TextUtils.isEmpty(positiveText) && positiveResId != 0)
            ? getString(positiveResId)
            : positiveText;
        // A button with no text is hidden entirely, so a dialog with only positive text shows one
        // button.
        positiveButton.setVisibility(positive == null ? View.GONE : View.VISIBLE);
        positiveButton.setText(positive);
        positiveText = positive;

        // Negative Button
        String negative = (TextUtils.isEmpty(negativeText) && negativeResId != 0)
            ? getString(negativeResId)
            : negativeText;
        negativeButton.setVisibility(negative == null ? View.GONE : View.VISIBLE);
        negativeButton.setText(negative);
        negativeText = negative;
    }

    /**
     * Setup click listeners for button views
     */
    private void setupButtonListeners() {
        // These null checks matter because setButtonClickListener and setNegativeListener call this
        // before the view exists, when the buttons are still null.
        if (positiveButton != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedButton) {
                    if (positiveListener != null) {
                        // With a listener set, the dialog stays open; the listener must dismiss it
                        // itself.
                        positiveListener.onClick(self(), clickedButton);
                    } else {
                        // With no listener, a tap simply dismisses the dialog.
                        dismiss();
                    }
                }
            });
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedButton) {
                    if (negativeListener != null) {
                        negativeListener.onClick(self(), clickedButton);
                    } else {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Sets up a customized view. Inflates the {@code customView} if it's layout is
     * declared for this dialog.
     */
    private void setupCustomView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflate the view for the layout resource
        if (customLayoutRes != 0){
            // A layout resource wins over a view passed to setCustomView, replacing it on every
            // view creation.
            customView = layoutInflater.inflate(customLayoutRes, contentLayout, false);
        }
        // contentVisibility defaults to 0, which is View.VISIBLE, so a custom view shows unless
        // told otherwise.
        contentLayout.setVisibility((customView == null) ? View.GONE : contentVisibility);

        // Adds the view only when it is not already in contentLayout, so a retained view is moved
        // from an old parent instead of added twice.
        if (customView != null && (customView.getParent() == null ||
            contentLayout != customView.getParent())){

            // Remove from previous parent
            if (customView.getParent() != null)
                ((ViewGroup) customView.getParent()).removeView(customView);

            // Show customView
            ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
            // Views without params get full width and wrap height so they fill the dialog's
            // content area.
            if (customView.getLayoutParams() == null) {
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            customView.setLayoutParams(layoutParams);
            contentLayout.addView(customView);
        }
    }

    /**
     * Sets the title with a string resource
     * @param messageResId string resource ID
     * @return Reference to the object calling this method in a builder pattern chain
     */
    public T setTitleRes(@StringRes int messageResId) {
        // Used only when no title text is set, because updateTexts prefers non-empty text over the
        // resource.
        titleResId = messageResId;
        return self();
    }

    /**
     * Sets the message with a string
     *
     * @param message String to be displayed as the message
     * @return Reference to the object calling this method in a builder pattern chain
     */
    public T setMessage(String message){
        messageText = message;
        return self();
    }

    /**
     * Sets the message with a string resource
     *
     * @param messageResId string resource ID
     * @return Reference to the object calling this method in a builder pattern chain
     */
    public T setMessageRes(@StringRes int messageResId) {
        // Used only when messageText is empty or null.
        this.messageResId = messageResId;
        return self();
    }

    /**
     * Sets the custom view with a layout resource
     * @param layoutRes layout resource ID
     * @return Reference to the object calling this method in a builder pattern chain
     */
    public T setCustomLayoutRes(@LayoutRes int layoutRes) {
        // A non-zero value makes setupCustomView inflate a fresh view each time, replacing any set
        // view.
        customLayoutRes = layoutRes;
        return self();
    }

    /**
     * Sets the custom view
     * @param view customView
     * @return Reference to the object calling this method in a builder pattern chain
     */
    protected T setCustomView(View view) {
        customView = view;
        return self();
    }

    /**
     * Sets the positive text with a string resource
     * @param positiveResId positiveText string resource ID
     * @return Reference to the object calling this method in a builder pattern chain
     */
    public T setPositiveButtonRes(@StringRes int positiveResId) {
        this.positiveResId = positiveResId;
        return self();
    }

    /**
     * Sets the negative text with a string
     * @param negative negativeText string
     * @return Reference to the object calling this method in a builder pattern chain
     */
    public T setNegativeButtonText(String negative) {
        this.negativeText = negative;
        return self();
    }

    /**
     * Sets the negative text with a string resource
     * @param negativeResId negativeText string resource ID
     * @return Reference to the object calling this method in a builder pattern chain
     */
    public T setNegativeButtonRes(@StringRes int negativeResId) {
        this.negativeResId = negativeResId;
        return self();
    }

    /**
     * Sets a listener for the negative button click
     * @param listener a {@link ButtonClickListener} to be called when {@link #negativeButton negativeButton} is tapped
     */
    public void setNegativeListener(@Nullable ButtonClickListener listener) {
        // Re-attaches click handlers at once when the view exists; before that it only stores the
        // listener.
        negativeListener = listener;
        setupButtonListeners();
    }

    /**
     * Sets a listener for the positive button click
     * @param listener a {@link ButtonClickListener} to be called when {@link #positiveButton positiveButton} is tapped
     */
    public void setButtonClickListener(@Nullable ButtonClickListener listener) {
        positiveListener = listener;
        setupButtonListeners();
    }

    /**
     * Sets horizontal layout to be displayed
     * @param horizontal Boolean value to indicate if horizontal format should be set
     *                   <code>TRUE</code> yes, horizontal; <code>FALSE</code> no, not horizontal
     * @return Reference to the object calling this method in a builder pattern chain
     */
    public T setHorizontal(boolean horizontal){
        this.horizontal = horizontal;
        return self();
    }

    /**
     * Sets up both the positive and negative buttons' layout if {@code positiveButton} is not null .
     * @return Reference to the object calling this method in a builder pattern chain
     */
    private T setupButtonLayout() {
        if (positiveButton != null) {
            // 8 dp gap between the buttons, for example 16 px on a 2x density screen.
            int paddingBetwenButtons = ViewUtils.dpToPx(getContext(),8);

            // Right align positiveButton
            RelativeLayout.LayoutParams positiveParams = new RelativeLayout.LayoutParams(
                horizontal
                    ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            // Both buttons sit under the layout's space view, with positive at the right or end
            // edge.
            positiveParams.addRule(RelativeLayout.BELOW, R.id.space);
            positiveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Start and end rules only exist from API 17, so older devices get the right-aligned
            // rule alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                positiveParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            positiveButton.setLayoutParams(positiveParams);
            positiveButton.setGravity(Gravity.END);

            // Align negativeButton
            RelativeLayout.LayoutParams negativeParams = new RelativeLayout.LayoutParams(
                horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

            // Horizontal puts negative to the left of positive on the same row; otherwise it
            // stacks under positive with the gap above.
            if(horizontal){
                negativeParams.setMargins(0, 0, paddingBetwenButtons, 0);
                negativeParams.addRule(RelativeLayout.LEFT_OF, R.id.button_positive);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    negativeParams.addRule(RelativeLayout.START_OF, R.id.button_positive);
                }
                negativeParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.button_positive);
                negativeParams.addRule(RelativeLayout.BELOW, R.id.space);
            } else {
                negativeParams.setMargins(0, paddingBetwenButtons, 0, 0);
                negativeParams.addRule(RelativeLayout.BELOW, R.id.button_positive);
            }

            negativeButton.setLayoutParams(negativeParams);
            negativeButton.setGravity(Gravity.END);
        }
        return self();
    }

    /**
     * Called instead of the default dismiss, so an implementation decides whether the dialog
     * closes.
     */
    public interface ButtonClickListener<T extends BaseDialogFragment> {
        void onClick(T dialog, View clickedButton);
    }
}
