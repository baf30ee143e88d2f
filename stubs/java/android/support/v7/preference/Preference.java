/*
 * Stand-in for the support preference library's Preference (android.support.v7.preference; no
 * served package has it): key, title, summary, intent, enabled and visible state, its value in
 * the default SharedPreferences, and change and click listeners that fire.
 */
package android.support.v7.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Preference {

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    final Context context;
    PreferenceManager preferenceManager;
    String key;
    CharSequence title;
    CharSequence summary;
    boolean enabled = true;
    boolean visible = true;
    private Intent intent;
    private OnPreferenceChangeListener onChangeListener;
    private OnPreferenceClickListener onClickListener;

    public Preference(Context context) {
        this.context = context;
    }

    public String getKey() {
        return key;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        notifyChanged();
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
        notifyChanged();
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyChanged();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyChanged();
    }

    public SharedPreferences getSharedPreferences() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public OnPreferenceChangeListener getOnPreferenceChangeListener() {
        return onChangeListener;
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        onChangeListener = listener;
    }

    public OnPreferenceClickListener getOnPreferenceClickListener() {
        return onClickListener;
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        onClickListener = listener;
    }

    /** Asks the change listener; true means the new value is stored. */
    boolean callChangeListener(Object newValue) {
        return onChangeListener == null || onChangeListener.onPreferenceChange(this, newValue);
    }

    /**
     * A click: the preference's own action, then the click listener, then the fragment's tree
     * click; when none handles it, the intent is started.
     */
    void performClick() {
        if (!enabled) {
            return;
        }
        onClick();
        if (onClickListener != null && onClickListener.onPreferenceClick(this)) {
            return;
        }
        if (preferenceManager != null && preferenceManager.fragment.onPreferenceTreeClick(this)) {
            return;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    void onClick() {
    }

    /** Stores the XML default value while no value is stored yet. */
    void setDefaultValue(String value) {
    }

    void notifyChanged() {
        if (preferenceManager != null) {
            preferenceManager.notifyChanged();
        }
    }
}
