/*
 * Stand-in for the support preference library's ListPreference (android.support.v7.preference):
 * a click shows the entries to pick from; the picked entry value is offered to the change listener
 * and stored when accepted.
 */
package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Arrays;

public class ListPreference extends Preference {

    CharSequence[] entries;
    CharSequence[] entryValues;

    public ListPreference(Context context) {
        super(context);
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    @Override
    void onClick() {
        String value = getSharedPreferences().getString(key, null);
        int checked = value != null ? Arrays.asList(entryValues).indexOf(value) : -1;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(entries, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String newValue = entryValues[which].toString();
                        if (callChangeListener(newValue)) {
                            getSharedPreferences().edit().putString(key, newValue).apply();
                            notifyChanged();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    void setDefaultValue(String value) {
        if (value != null && !getSharedPreferences().contains(key)) {
            getSharedPreferences().edit().putString(key, value).apply();
        }
    }
}
