/*
 * Loads settings.properties from the class path once, when the class is first used, and serves its
 * values through static getters that turn missing or empty entries into caller-supplied defaults.
 * Each typed getter goes through the one-argument getProperty, so an absent key reaches them as an
 * empty string rather than null.
 */
package com.weldaza.fma.util;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public final class AppSettings
{

    /**
     * Built eagerly during class initialization, so a read failure in the constructor surfaces on
     * the first call to any getter.
     */
    private static AppSettings instance = new AppSettings();

    private Properties properties;

    private AppSettings ()
    {
        try {
            URL url = getClass().getClassLoader().getResource("settings.properties");
            properties = new Properties();
            properties.load(url.openStream());
        } catch (IOException exception) {
            throw new RuntimeException("Cannot read from file: settings.properties", exception);
        }
    }

    public static String getProperty(String key)
    {
        // if the settings.properties file does not have the property
        // getProperty returns null so return empty string if so.
        return instance.properties.getProperty(key, "");
    }

    public static String getProperty(String key, String defaultValue)
    {
        String value = getProperty(key);
        return (value == null || value.isEmpty()) ? defaultValue : value;
    }

    public static Integer getInteger(String key, Integer defaultValue)
    {
        String value = getProperty(key);
        // A value that is present but not a whole number, such as "12.5", makes Integer.valueOf
        // throw NumberFormatException instead of returning the default.
        return (value == null || "".equals(value)) ? defaultValue
                : Integer.valueOf(value);
    }

    public static float getFloat(String key, float defaultValue)
    {
        String value = getProperty(key);
        return (value == null || "".equals(value)) ? defaultValue
                : Float.valueOf(value);
    }

    public static Boolean getBoolean(String key)
    {
        return getBoolean(key, false);
    }

    public static Boolean getBoolean(String key, Boolean defaultValue)
    {
        String value = getProperty(key);
        return (value == null || "".equals(value)) ? defaultValue : Boolean.valueOf(value);
    }

}
