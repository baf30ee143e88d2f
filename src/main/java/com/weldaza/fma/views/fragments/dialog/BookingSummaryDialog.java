/*
 * Shows a recurring booking's classes as a list under a title given as a string resource. Each row
 * holds one class's short date and time plus any merged messages. The title id and the classes
 * travel in the arguments bundle, while the button listener and the share callback are fields that
 * newInstance sets. All three buttons share one handler: the neutral button goes to the share
 * callback when one exists, and every other tap goes to the listener.
 */
package com.weldaza.fma.views.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.weldaza.boxercise.R;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.util.DateTimeFormats;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Lists the classes of a recurring booking, each with its date and, when it failed, why. Offers
 * adding the booked ones to the calendar (positive), sharing (neutral) or closing (negative).
 */
public class BookingSummaryDialog extends DialogFragment {

    /**
     * Not in the arguments bundle, so these exist only on the instance that newInstance built.
     */
    private DialogInterface.OnClickListener listener;
    private android.app.a_2.c_2 shareCallback;

    public static BookingSummaryDialog newInstance(int titleId, ArrayList<ClassData> classes,
                                                   DialogInterface.OnClickListener listener,
                                                   android.app.a_2.c_2 shareCallback) {
        BookingSummaryDialog dialog = new BookingSummaryDialog();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putParcelableArrayList("classes", classes);
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.shareCallback = shareCallback;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold the classes list, because its size is read straight away.
        ArrayList<ClassData> classes = getArguments().getParcelableArrayList("classes");
        String[] rows = new String[classes.size()];
        for (int i = 0; i < rows.length; i++) {
            ClassData classData = classes.get(i);
            // Each row is the short date, a space and the time, followed by each merged message on
            // its own line.
            String row = DateFormat.getDateInstance(DateFormat.SHORT).format(classData.getStartDateTime()) + " "
                    + DateTimeFormats.getTimeFormat().format(classData.getStartDateTime());
            if (classData.getMergedMessages() != null && !classData.getMergedMessages().isEmpty()) {
                row += "\n" + TextUtils.join("\n", classData.getMergedMessages());
            }
            rows[i] = row;
        }
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a share callback, the neutral tap falls through to the listener. If both
                // are null, the tap gets only the AlertDialog's default dismissal.
                if (which == DialogInterface.BUTTON_NEUTRAL && shareCallback != null) {
                    shareCallback.a(dialog);
                } else if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };
        // Passing no item listener makes the rows read-only; only the buttons act.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setItems(rows, null)
                .setPositiveButton(R.string.booking_add_reminder, buttons)
                .setNeutralButton(R.string.share, buttons)
                .setNegativeButton(R.string.close, buttons)
                .create();
    }
}
