/*
 * Builds the app's settings screen from a preference XML resource, filling in summaries, intents,
 * visibility and enabled state from the session, app settings and Play Services availability.
 * onCreatePreferences does all setup and ends by wrapping the tracked preferences, so the fragment
 * first logs an analytics event for each click or change and then forwards it to whatever listener
 * the preference already had. The notification sound preference bypasses default handling:
 * onPreferenceTreeClick opens the system ringtone picker, and onActivityResult stores the picked
 * URI in shared preferences and refreshes the summary. A stored empty string means silence, while
 * a missing value means the system default is shown.
 */
package com.weldaza.fma.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.util.ArrayMap;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;

import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppSettings;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.session.AppSession;
import com.weldaza.fma.util.Analytics;
import com.weldaza.fma.util.GcmHelper;
import com.weldaza.fma.util.NavigationHelper;
import com.weldaza.fma.util.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.User;

import java.util.Locale;

/**
 * Serves as the click and change listener for every preference hooked by hookPreferenceListeners,
 * on top of the separate anonymous listeners set during setup.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * String resource ids of the preference keys whose listeners get wrapped; a key with no
     * matching preference in the loaded hierarchy, such as a removed FAQ or feedback entry, is
     * skipped.
     */
    @StringRes
    public static final int[] preferenceKeys = {R.string.preference_key_faq,
            R.string.preference_key_privacy, R.string.preference_key_feedback,
            R.string.preference_key_calendar_reminder, R.string.preference_key_language,
            R.string.preference_key_email_confirmation, R.string.preference_key_geofence};

    /**
     * Both maps hold, per key, the listener the preference had before wrapping; null is stored
     * when it had none, and the forwarding methods treat null as no listener.
     */
    private ArrayMap<String, Preference.OnPreferenceClickListener> clickListeners = new ArrayMap<>();
    private ArrayMap<String, Preference.OnPreferenceChangeListener> changeListeners = new ArrayMap<>();

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        ((Application) getActivity().getApplication()).loadLanguage();
        addPreferencesFromResource(R.xml.activity_settings);

        Preference chooseRingtonePref = findPreference(getString(R.string.preference_key_notification_sound));
        // Null (never chosen) and empty (silent chosen) are kept apart: only null falls back to
        // the system default sound.
        String valueFromPrefs = chooseRingtonePref.getSharedPreferences().getString(getString(R.string.preference_key_notification_sound), null);
        if (valueFromPrefs == null) {
            //  If we don't have a value, show the system default sound in the label
            Ringtone notifySound = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_NOTIFICATION_URI);

            // If no default notification sound resolves, the default ringtone is used; if that is
            // null too, updateSummary shows the no-sound text.
            if (notifySound == null) {
                notifySound = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_RINGTONE_URI);
            }

            updateSummary(chooseRingtonePref, notifySound);
        } else {
            updateSummaryFromUri(chooseRingtonePref, valueFromPrefs);
        }

        Resources res = getResources();
        int googlePlayServicesValid = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        CheckBoxPreference notifications = (CheckBoxPreference) findPreference(getString(R.string.preference_key_notification));
        // Without usable Play Services the notification checkbox cannot be toggled, so its change
        // listener below never runs.
        if (googlePlayServicesValid != ConnectionResult.SUCCESS) {
            notifications.setEnabled(false);
        }

        Preference versionPref = findPreference(getString(R.string.preference_key_version));
        versionPref.setSummary(buildVersionString());

        Preference studioPrivacyPref = findPreference(getString(R.string.preference_key_studio_policy));
        Intent studioPolicyIntent = buildStudioPolicyIntent();
        // A null intent means no gym info or contact is available, and the entry stays visible but
        // disabled rather than removed.
        if (studioPolicyIntent != null) {
            studioPrivacyPref.setTitle(getString(R.string.preference_studio_privacy_policy, getString(R.string.app_name)));
            studioPrivacyPref.setIntent(studioPolicyIntent);
            studioPrivacyPref.setEnabled(true);
        } else {
            studioPrivacyPref.setEnabled(false);
        }

        // This listener is not wrapped, because the notification key is not in preferenceKeys;
        // returning true lets the new checkbox value persist. With no signed-in user the device is
        // registered with an empty string as the username.
        notifications.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                boolean notifyEnabled = (Boolean.TRUE.equals(o));
                if (notifyEnabled) {
                    User user = SessionManager.getUser();
                    String username = user != null ? String.valueOf(user.getId()) : "";
                    GcmHelper.registerDevice(getActivity(), username, true);
                } else {
                    GcmHelper.unregisterDevice(getActivity());
                }
                return true;
            }
        });

        PreferenceCategory supportCategory = (PreferenceCategory) findPreference(getString(R.string.preference_key_support_category));
        Preference faqPref = findPreference(getString(R.string.preference_key_faq));

        // The FAQ entry is removed entirely when no FAQ URL is configured, so
        // hookPreferenceListeners will not find it.
        if (!StringUtils.isEmpty(AppSettings.faqUrl)) {
            faqPref.setIntent(NavigationHelper.browserIntent(getActivity(), AppSettings.faqUrl));
        } else {
            supportCategory.removePreference(faqPref);
        }

        Preference privacyPref = findPreference(getString(R.string.preference_key_privacy));
        privacyPref.setIntent(NavigationHelper.browserIntent(getActivity(), AppSettings.mbLoginTosUrl));

        Preference supportPref = findPreference(getString(R.string.preference_key_support));
        // Wrapped in a chooser titled with the app name, so the user picks the app that opens the
        // support URL.
        supportPref.setIntent(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.mbServiceCloudUrl)), getString(R.string.app_name)));

        Preference feedbackPref = findPreference(getString(R.string.preference_key_feedback));
        Intent intentFeedback = buildFeedbackIntent();
        if (intentFeedback != null) {
            feedbackPref.setEnabled(true);
            feedbackPref.setIntent(intentFeedback);
        } else {
            supportCategory.removePreference(feedbackPref);
        }

        ListPreference uiLocalePref = (ListPreference) findPreference(getString(R.string.preference_key_language));
        // Set before hookPreferenceListeners runs, so the wrapper captures it: a language change
        // is logged first, then the language is stored and the app restarts.
        uiLocalePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String language = (String) o;
                Application.getInstance().setLanguage(language);
                restartApp();
                return true;
            }
        });
        // Only the displayed entries are replaced. Index 0 always reads as none, and each later
        // item is formatted from its minute string, so an array of "0", "5" and "15" shows none,
        // then the minute text for 5 and for 15; the first array item itself is never shown.
        ListPreference calendarRemindersPref = (ListPreference) findPreference(getString(R.string.preference_key_calendar_reminder));
        String[] reminderMinutes = res.getStringArray(R.array.settings_calendar_reminder);
        String[] reminderValues = new String[reminderMinutes.length];
        reminderValues[0] = res.getString(R.string.preference_calendar_reminder_none);

        for (int i = 1; i < reminderMinutes.length; i++) {
            reminderValues[i] = res.getString(R.string.preference_calendar_reminder_min, reminderMinutes[i]);
        }
        calendarRemindersPref.setEntries(reminderValues);

        Preference geofence = findPreference(getString(R.string.preference_key_geofence));
        AppSession session = ((FMAActionBarActivity) getContext()).getAppController().getSession();
        // With no session the geofence entry keeps the visibility it was given in the XML.
        if (session != null) {
            geofence.setVisible(session.isGpsSignInAllowed());
        }

        // Must stay last, since the wrappers capture the listeners that exist at this point; a
        // listener set after it would replace the wrapper and skip the logging.
        hookPreferenceListeners();
    }

    // Wraps the listeners of tracked preferences so that each change and click is logged first
    private void hookPreferenceListeners() {
        for (int preferenceKey : preferenceKeys) {
            Preference preference = getPreferenceManager().findPreference(getString(preferenceKey));
            if (preference != null) {
                // The key string is the map key, matching preference.getKey() as looked up later
                // in the forwarding methods.
                clickListeners.put(getString(preferenceKey), preference.getOnPreferenceClickListener());
                changeListeners.put(getString(preferenceKey), preference.getOnPreferenceChangeListener());

                preference.setOnPreferenceClickListener(this);
                preference.setOnPreferenceChangeListener(this);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Logs only four of the tracked keys; for others, such as FAQ, it just forwards.
        if (getString(R.string.preference_key_calendar_reminder).equals(preference.getKey())) {
            Analytics.getInstance().trackEvent("(Settings) | Calendar reminder", "New Value", newValue);
        } else if (getString(R.string.preference_key_language).equals(preference.getKey())) {
            Analytics.getInstance().trackEvent("(Settings) | Language", "New Value", newValue);
        } else if (getString(R.string.preference_key_email_confirmation).equals(preference.getKey())) {
            Analytics.getInstance().trackEvent("(Settings) | Email confirmations", "New Value", newValue);
        } else if (getString(R.string.preference_key_geofence).equals(preference.getKey())) {
            Analytics.getInstance().trackEvent("(Settings) | Self sign-in", "New Value", newValue);
        }

        Preference.OnPreferenceChangeListener listener = changeListeners.get(preference.getKey());
        // With no original listener it returns true so the new value is saved; otherwise the
        // original listener's result decides whether the change is kept.
        return listener == null || listener.onPreferenceChange(preference, newValue);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the FAQ, privacy and feedback clicks are logged.
        if (getString(R.string.preference_key_faq).equals(preference.getKey())) {
            Analytics.getInstance().trackEvent("(Settings) | FAQ");
        } else if (getString(R.string.preference_key_privacy).equals(preference.getKey())) {
            Analytics.getInstance().trackEvent("(Settings) | Privacy policy");
        } else if (getString(R.string.preference_key_feedback).equals(preference.getKey())) {
            Analytics.getInstance().trackEvent("(Settings) | Feedback");
        }

        Preference.OnPreferenceClickListener listener = clickListeners.get(preference.getKey());
        // Returning false when there is no original listener lets the preference go on to its own
        // click handling, so the intent set during setup still launches.
        return listener != null && listener.onPreferenceClick(preference);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        boolean handled = false;
        // The picker offers both a default item and a silent item, and the default item maps to
        // the system default notification URI.
        if (preference.getKey().equals(getString(R.string.preference_key_notification_sound))) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

            Preference notificationSoundPref = findPreference(getString(R.string.preference_key_notification_sound));
            String valueFromPrefs = notificationSoundPref.getSharedPreferences().getString(getString(R.string.preference_key_notification_sound), null);

            // If the settings already has a value, set the default value of the intent
            // to that setting.  Otherwise, set the default to the notification sound.
            if (valueFromPrefs != null) {
                // An empty value means no sound was chosen, so no existing ringtone is preselected
                if (valueFromPrefs.length() == 0) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                } else {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(valueFromPrefs));
                }
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            }

            // The same request code is checked in onActivityResult to recognise the picker's
            // reply.
            startActivityForResult(intent, 1337);
            handled = true;
        } else {
            handled = super.onPreferenceTreeClick(preference);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handle the response from the ringtone picker.  If the user selected OK, then we will update the summary and backing store for the
        // setting.  If the user cancelled the picker, no action is required.
        if (requestCode == 1337 && data != null) {
            // A null picked URI, which the silent choice produces, is stored as an empty string,
            // keeping it distinct from the null that means never chosen.
            Uri ringToneUri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String ringtoneString = ringToneUri != null ? ringToneUri.toString() : "";

            Preference notificationSound = findPreference(getString(R.string.preference_key_notification_sound));
            SharedPreferences.Editor editor = notificationSound.getSharedPreferences().edit();
            editor.putString(getString(R.string.preference_key_notification_sound), ringtoneString);
            // commit writes synchronously, so the stored value is in place before the summary is
            // refreshed from it.
            editor.commit();
            updateSummaryFromUri(notificationSound, ringtoneString);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateSummaryFromUri(Preference pref, @Nullable String uriString) {
        // Null or empty yields no ringtone, which updateSummary turns into the no-sound text.
        Ringtone ringtone = !TextUtils.isEmpty(uriString) ? RingtoneManager.getRingtone(getActivity(), Uri.parse(uriString)) : null;
        updateSummary(pref, ringtone);
    }

    private void updateSummary(Preference pref, @Nullable Ringtone ringtone) {
        // Shows the ringtone's own title, or the no-sound string when there is no ringtone.
        String summary = ringtone != null ? ringtone.getTitle(getActivity()) : getString(R.string.preference_notification_no_sound);
        pref.setSummary(summary);
    }

    @Nullable
    private Intent buildStudioPolicyIntent() {
        GymInfo gymInfo = Application.getInstance().getSession().getGymInfo();
        Intent policyIntent = null;
        if ((gymInfo != null) && (gymInfo.getContact() != null)) {
            // The gym's website is preferred; when it is empty, a URL built from the contact's
            // site id is used instead.
            String privacyPolicyUrl = !StringUtils.isEmpty(gymInfo.getContact().getWebsite()) ? gymInfo.getContact().getWebsite() :
                    String.format(Locale.US, "https://clients.galrelor.com/ws.asp?studioid=%1$s", gymInfo.getContact().getSiteid());
            Intent policyBrowserIntent = NavigationHelper.browserIntent(getActivity(), privacyPolicyUrl);
            policyIntent = policyBrowserIntent;
        }
        return policyIntent;
    }

    private Intent buildFeedbackIntent() {
        Intent chooseIntent = null;
        GymInfo gymInfo = Application.getInstance().getSession().getGymInfo();
        GymSettings gymSettings = (gymInfo != null) ? gymInfo.getSettings() : null;
        // Both a missing settings object and an empty or null feedback address leave emailAddress
        // null, and no feedback intent is built.
        String emailAddress = (gymSettings != null && !"".equals(gymSettings.getFeedbackEmail())) ? gymSettings.getFeedbackEmail() : null;
        if (emailAddress != null) {
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links,
            // with the subject prefilled.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.preference_feedback_subject));
            chooseIntent = Intent.createChooser(intent, getString(R.string.preference_feedback));
        }
        return chooseIntent;
    }

    private void restartApp() {
        // Restarts through the main navigation with no extra argument, so the new language applies
        // across screens.
        NavigationHelper.startMainNavigation(getActivity(), null);
    }

    private String buildVersionString() {
        // Combines name and build code, e.g. a name "X" with code 12 gives "X (12)"; Locale.US
        // keeps the digits Western whatever the chosen UI language.
        return String.format(Locale.US, "%1$s (%2$d)", Application.versionName, Application.versionCode);
    }
}
