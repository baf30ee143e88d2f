package com.galrelor.android.views.dialog.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import java.util.concurrent.TimeUnit;

/**
 * A dialog fragment that can dismiss itself a given time after it is shown.
 *
 * @param <T> the concrete dialog class, returned by the setters for chaining
 */
public class BaseDialog<T extends BaseDialog> extends DialogFragment {

    /**
     * Prefixed with the class name so the key does not clash with state keys of subclasses.
     */
    private static final String STATE_DISMISS_DELAY = BaseDialog.class.getSimpleName() + ".SIS_DISMISS_DELAY";

    /**
     * Time from showing to dismissing, in milliseconds; 0 keeps the dialog until it is dismissed.
     */
    private long dismissDelayMillis;

    @Nullable
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Bound to the main looper so the dismissal runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // Allowing state loss, so a delayed dismissal after the state is saved does not throw
            // IllegalStateException.
            dismissAllowingStateLoss();
        }
    };

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the delay so a recreated dialog still dismisses itself. The dismiss
            // listener is not saved and must be set again.
            dismissDelayMillis = savedInstanceState.getLong(STATE_DISMISS_DELAY);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog gets its content view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dismissDelayMillis > 0) {
            // Each start posts the full delay again.
            handler.postDelayed(dismissTask, dismissDelayMillis);
        }
    }

    @Override
    public void onStop() {
        // A dialog that is not on screen counts no time; the delay starts again when it shows.
        handler.removeCallbacks(dismissTask);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_DISMISS_DELAY, dismissDelayMillis);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the dialog is already dismissed when the listener runs.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Makes the dialog dismiss itself the given time after it is shown.
     */
    public T setDismissDelay(long delay, TimeUnit unit) {
        // For example, 3 SECONDS gives 3000. The delay takes effect at the next onStart, so set it
        // before showing.
        dismissDelayMillis = unit.toMillis(delay);
        return self();
    }

    public T setDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return self();
    }
}
