package com.weldaza.fma.config;

/**
 * Build-time customisations of the app, read from settings.properties.
 */
public final class AppConfig {

    /**
     * Shares a class with the studio's own title and website instead of the class time.
     */
    public static final boolean useCustomShareMessage = Boolean.parseBoolean(
            com.weldaza.fma.util.AppSettings.getProperty("fma.customizations.useCustomShareMessage", "false"));

    /**
     * Not instantiable; the setting is read once, when the class loads.
     */
    private AppConfig() {
    }
}
