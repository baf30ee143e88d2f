/*
 * Stand-in for the support preference library's CheckBoxPreference (android.support.v7.preference):
 * a click offers the flipped value to the change listener and stores it when accepted.
 */
package android.support.v7.preference;

import android.content.Context;

public class CheckBoxPreference extends Preference {

    public CheckBoxPreference(Context context) {
        super(context);
    }

    boolean isChecked() {
        return getSharedPreferences().getBoolean(key, false);
    }

    @Override
    void onClick() {
        boolean newValue = !isChecked();
        if (callChangeListener(newValue)) {
            getSharedPreferences().edit().putBoolean(key, newValue).apply();
            notifyChanged();
        }
    }

    @Override
    void setDefaultValue(String value) {
        if (value != null && !getSharedPreferences().contains(key)) {
            getSharedPreferences().edit().putBoolean(key, Boolean.parseBoolean(value)).apply();
        }
    }
}
