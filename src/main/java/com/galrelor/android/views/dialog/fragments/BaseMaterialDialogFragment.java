package com.galrelor.android.views.dialog.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Window;

/**
 * A dialog fragment whose content view draws the whole dialog, header included, so the window
 * gets no title of its own.
 */
public class BaseMaterialDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog gets its content view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Called once the dialog's views are created and set up. Does nothing by default.
     */
    protected void onViewsReady() {
    }
}
