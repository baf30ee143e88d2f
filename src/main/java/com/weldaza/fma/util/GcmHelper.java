package com.weldaza.fma.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.boxercise.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.rest.UnregisterDeviceRequest;

import java.sql.Timestamp;

import com.galrelor.android.util.log.Logger;

/**
 * Helpers for GCM client registration with the backend server.
 */
@SuppressWarnings("UnusedDeclaration")
public class GcmHelper {
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_CONFIG_NOTIFICATION_BUBBLE = "GCMHelper.CONFIG_NOTIFICATION_BUBBLE";

    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME_MS = "onServerExpirationTimeMs";

    /**
     * How long the stored registration stays valid: seven days.
     */
    private static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 60 * 60 * 24 * 7;

    private static int getAppVersion(Context context) {
        final PackageInfo packageInfo;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is not expected, so it fails hard instead of returning a
            // version.
            throw new RuntimeException("Could not get package name: %1$s", e);
        }
        return packageInfo.versionCode;
    }

    private static boolean isRegistrationExpired(Context context){
        SharedPreferences prefs = getPreferences(context);
        // If no expiry is stored, the default of -1 makes the registration count as expired.
        long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME_MS,-1);
        return System.currentTimeMillis() > expirationTime;
    }

    private static SharedPreferences getPreferences(Context context) {
        // Local settings for the app
        return context.getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
    }

    /**
     * Registers the device with the backend server when notifications are enabled
     * or the notification check is skipped.
     */
    public static void registerDevice(final Activity activity, final String gymId, boolean doSkipNotificationCheck) {
        String activityName = activity.getClass().getSimpleName();

        // Make sure the default preferences exist, so that we can read them.
        PreferenceManager.setDefaultValues(activity, R.xml.activity_settings, false);
        // Defaults are written first so the notification key reads the XML default rather than the
        // fallback false.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean notificationEnabled = prefs.getBoolean(activity.getString(R.string.preference_key_notification), false);

        Logger.debug("RegisterDevice: [ %1$s : %2$s, %3$s, notificationEnabled=%4$s ]",
                activityName,
                gymId,
                String.valueOf(doSkipNotificationCheck),
                String.valueOf(notificationEnabled));

        // Skipping the check forces registration even with notifications switched off.
        if (!notificationEnabled && !doSkipNotificationCheck) {
            // Do not register the device.
            return;
        }

        registerOnServer(activity, gymId);
    }

    public static void unregisterDevice(final Context context) {

        PreferenceManager.setDefaultValues(context, R.xml.activity_settings, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean shouldUnRegister = prefs.getBoolean(context.getString(R.string.preference_key_notification), false);
        final String regId = getRegistrationId(context);

        // Unregisters only while the preference is on and a valid, unexpired id for this app
        // version exists.
        if (!shouldUnRegister || StringUtils.isEmpty(regId)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("FitnessPref", Activity.MODE_PRIVATE);
        // Reads the gym id from a different preferences file ("FitnessPref") than the one holding
        // the registration.
        String gymId = sharedPreferences.getString("gymId", "");

        UnregisterDeviceRequest request = new UnregisterDeviceRequest(gymId, regId, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                // The listener is raw, so the response is cast. A non-Boolean response throws
                // here.
                boolean result = (Boolean) o;
                Analytics.getInstance().trackEvent("UserUnRegisteredOnGCM");
                Logger.debug("Server unregistration complete: %1$s", result);
                // Clears the id, but this stores a fresh expiry and version as well.
                // getRegistrationId then reports empty because the id is empty.
                storeRegistrationId(context, "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.debug("Server unregistration fail: %1$s", volleyError.getMessage());
            }
        });

        request.send();
    }

    /*
    * Asynchronously register the device with the back-end server.
    */
    private static void registerOnServer(Context context, final String gymId) {
        RegisterDeviceAsync rd = new RegisterDeviceAsync(context, gymId);
        rd.execute(null, null, null);
    }

    /**
     * Gets the current registration id for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration id, or empty string if the registration is not complete or the
     *         registration has expired.
     */

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            Logger.debug("Registration not found.");
            return "";
        }
        // check if app was updated; if so, it must clear registration id to
        // avoid a race condition if GCM sends a message
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // An app update or an elapsed expiry makes the stored id report as empty, which leads to
        // registering again.
        if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
            Logger.info("App version changed or registration expired.");
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the registration id, app versionCode, and expiration time in the application's
     * {@code SharedPreferences}.
     *
     * @param context
     *            application's context.
     * @param regId
     *            registration id
     */
    static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);
        Logger.debug("Saving regId on app version %1$s", appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // Store the time this registration expires, so we don't re-register with the server too soon.
        long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
        Logger.debug("Setting registration expiry time to %1$s", new Timestamp(expirationTime));
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME_MS, expirationTime);
        // apply writes asynchronously, so a read straight after still sees the new values from
        // memory.
        editor.apply();
    }

    public static void setNotificationBubble(boolean hasReceivedDeepLinkNotificationBubble) {
        SharedPreferences.Editor prefs = PreferenceManager
                .getDefaultSharedPreferences(Application.getInstance()).edit();
        prefs.putBoolean(PROPERTY_CONFIG_NOTIFICATION_BUBBLE, hasReceivedDeepLinkNotificationBubble);
        prefs.apply();
    }

    public static boolean isNotificationBubbleEnabled() {
        return PreferenceManager
                .getDefaultSharedPreferences(Application.getInstance())
                .getBoolean(PROPERTY_CONFIG_NOTIFICATION_BUBBLE, false);
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancel the notification posted under the app name id
        notificationManager.cancel(R.string.app_name);
    }

}
