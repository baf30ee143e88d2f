/*
 * Stand-in for the support preference library's PreferenceManager (android.support.v7.preference):
 * reads the preference XML into a tree of preferences, finds them by key and tells the list of the
 * fragment when one changes.
 */
package android.support.v7.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;
import android.widget.BaseAdapter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

public class PreferenceManager {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    final PreferenceFragmentCompat fragment;
    PreferenceCategory root;
    BaseAdapter adapter;

    PreferenceManager(PreferenceFragmentCompat fragment) {
        this.fragment = fragment;
    }

    public Preference findPreference(CharSequence key) {
        return root != null ? find(root, key.toString()) : null;
    }

    private static Preference find(PreferenceCategory group, String key) {
        for (Preference preference : group.preferences) {
            if (key.equals(preference.key)) {
                return preference;
            }
            if (preference instanceof PreferenceCategory) {
                Preference found = find((PreferenceCategory) preference, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void notifyChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Reads the XML; the root element (PreferenceScreen) becomes an untitled group. */
    void inflate(Context context, int xmlResId) {
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        Deque<Preference> open = new ArrayDeque<>();
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    Preference preference = create(context, parser.getName());
                    read(context, parser, preference);
                    if (open.isEmpty()) {
                        root = (PreferenceCategory) preference;
                    } else {
                        ((PreferenceCategory) open.peek()).preferences.add(preference);
                    }
                    open.push(preference);
                } else if (type == XmlPullParser.END_TAG) {
                    open.pop();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read preference XML " + xmlResId, e);
        } finally {
            parser.close();
        }
    }

    private static Preference create(Context context, String tag) {
        String name = tag.substring(tag.lastIndexOf('.') + 1);
        if (name.equals("PreferenceScreen") || name.equals("PreferenceCategory")) {
            return new PreferenceCategory(context);
        } else if (name.equals("CheckBoxPreference") || name.startsWith("SwitchPreference")) {
            return new CheckBoxPreference(context);
        } else if (name.equals("ListPreference")) {
            return new ListPreference(context);
        }
        return new Preference(context);
    }

    private void read(Context context, XmlResourceParser attrs, Preference preference) {
        preference.preferenceManager = this;
        CharSequence key = text(context, attrs, "key");
        preference.key = key != null ? key.toString() : null;
        preference.title = text(context, attrs, "title");
        preference.summary = text(context, attrs, "summary");
        preference.enabled = attrs.getAttributeBooleanValue(ANDROID_NS, "enabled", true);
        if (preference instanceof ListPreference) {
            ((ListPreference) preference).entries = array(context, attrs, "entries");
            ((ListPreference) preference).entryValues = array(context, attrs, "entryValues");
        }
        if (preference.key != null) {
            String defaultValue;
            int resId = attrs.getAttributeResourceValue(ANDROID_NS, "defaultValue", 0);
            if (resId != 0) {
                TypedValue value = new TypedValue();
                context.getResources().getValue(resId, value, true);
                defaultValue = String.valueOf(value.coerceToString());
            } else {
                defaultValue = attrs.getAttributeValue(ANDROID_NS, "defaultValue");
            }
            preference.setDefaultValue(defaultValue);
        }
    }

    private static CharSequence text(Context context, XmlResourceParser attrs, String name) {
        int resId = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
        return resId != 0 ? context.getText(resId) : attrs.getAttributeValue(ANDROID_NS, name);
    }

    private static CharSequence[] array(Context context, XmlResourceParser attrs, String name) {
        int resId = attrs.getAttributeResourceValue(ANDROID_NS, name, 0);
        return resId != 0 ? context.getResources().getTextArray(resId) : null;
    }
}
