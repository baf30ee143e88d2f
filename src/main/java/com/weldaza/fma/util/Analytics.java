package com.weldaza.fma.util;

import android.util.Log;

import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.Map;

/**
 * Records the screens shown and the events the app reports, with their properties and the
 * identified user, as lines in the log under the "Analytics" tag. No outside analytics service is
 * called.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    /**
     * Created lazily by getInstance; calling init again replaces it and drops any identified user.
     */
    private static Analytics instance;

    /**
     * Integer so that null can mean no user; records then carry no user field.
     */
    private Integer userId;

    /**
     * Screen views from the fragments' tracker are recorded here under the screen name.
     */
    private final Tracker tracker = new Tracker() {
        private String screenName;

        @Override
        public void a(String screenName) {
            this.screenName = screenName;
        }

        @Override
        public void a(Map<String, String> hit) {
            // The hit map's contents are ignored; each hit records the last screen name set, or
            // null if none has been set yet.
            record("Screen", screenName, null);
        }
    };

    /**
     * Synchronized together with getInstance, so two first calls cannot build two instances.
     */
    public static synchronized void init() {
        instance = new Analytics();
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Later records carry this user id until reset.
     */
    public void identify(int userId) {
        this.userId = userId;
    }

    public void reset() {
        userId = null;
    }

    /**
     * @param properties alternating names and values, for example "Error", true
     */
    public void trackEvent(String event, Object... properties) {
        // No arguments records no properties; otherwise they print as one bracketed list, so
        // "Error", true gives [Error, true].
        record("Event", event, properties.length > 0 ? Arrays.toString(properties) : null);
    }

    public void trackEvent(String event, Map<String, ?> properties) {
        // A null map records the event without properties.
        record("Event", event, properties != null ? properties.toString() : null);
    }

    private void record(String kind, String name, String properties) {
        StringBuilder line = new StringBuilder(kind).append(": ").append(name);
        if (properties != null) {
            line.append(' ').append(properties);
        }
        if (userId != null) {
            line.append(" user=").append(userId);
        }
        Log.i(TAG, line.toString());
    }
}
