/*
 * Shows an editable text field filled with the notes and returns the edited text to the listener
 * on OK. Only the title id is in the arguments; the notes and the listener are fields set by
 * newInstance or by their setters before the dialog is built. Cancel leaves the stored notes
 * unchanged.
 */
package com.weldaza.fma.views.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

/**
 * Dialog with a text field for the notes of an appointment; OK hands the text to the listener.
 */
public class NotesDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "NotesDialogFragment.ARG_TITLE";

    public interface NotesListener {
        void onNotesChanged(String notes);
    }

    private NotesListener listener;
    /**
     * The text shown when the dialog opens. OK overwrites it, so rebuilding the dialog on this
     * instance starts from the last accepted text.
     */
    private String notes;

    public static NotesDialogFragment newInstance(int title, String notes, NotesListener listener) {
        NotesDialogFragment fragment = new NotesDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        fragment.setArguments(args);
        fragment.notes = notes;
        fragment.listener = listener;
        return fragment;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setListener(NotesListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText notesView = new EditText(getActivity());
        // Null notes give an empty field.
        notesView.setText(notes);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setView(notesView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The notes are stored before the listener is told, so the field and the
                        // listener see the same text.
                        notes = notesView.getText().toString();
                        if (listener != null) {
                            listener.onNotesChanged(notes);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
