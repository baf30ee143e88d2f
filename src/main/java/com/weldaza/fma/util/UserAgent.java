/*
 * Builds the app's user agent string once from app settings, version, OS release, locale and
 * device name, and caches it in a static field.
 */
package com.weldaza.fma.util;

import android.os.Build;

import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppSettings;

import java.util.Locale;

public class UserAgent {
    public static String userAgent;
    public static final String LINE_SEPARATOR = System
            .getProperty("line.separator");

    public static String getUserAgent() {
        // Built on first call only; later changes to the inputs don't reach the cached string.
        if (userAgent == null) {

            userAgent = String.format("%s/%s (Linux; Android %s; %s; %s) Mobile Engage", AppSettings.ownerId, String.format(Locale.US, "%1$s Build %2$d", Application.versionName, Application.versionCode), Build.VERSION.RELEASE, Application.locale, getDeviceName());
        }
        return userAgent;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-sensitive: a model Acme X1 from manufacturer Acme yields just the capitalized
        // model, not Acme Acme X1.
        if (model.startsWith(manufacturer)) {
            return StringUtils.capitalize(model);
        } else {
            return StringUtils.capitalize(manufacturer) + " " + model;
        }
    }
}
