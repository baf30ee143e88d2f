/*
 * Stand-in for the support preference library's PreferenceCategory (android.support.v7.preference):
 * a titled group of preferences. The XML's PreferenceScreen is read as an untitled group too.
 */
package android.support.v7.preference;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PreferenceCategory extends Preference {

    final List<Preference> preferences = new ArrayList<>();

    public PreferenceCategory(Context context) {
        super(context);
    }

    public boolean removePreference(Preference preference) {
        boolean removed = preferences.remove(preference);
        notifyChanged();
        return removed;
    }
}
