package com.galrelor.android.api.sales.config;

import com.weldaza.fma.util.AppSettings;

/**
 * The sales API deployments; each reads its base URL (ending in '/') from settings.properties.
 */
public enum Environment {
    PRODUCTION("sales.application.api_server"),
    DEVELOPMENT("sales.application.api_server_dev");

    private final String settingsKey;

    /**
     * Looked up on each call rather than stored in the constant, so URLs follow the current
     * setting.
     */
    Environment(String settingsKey) {
        this.settingsKey = settingsKey;
    }

    public String getBaseUrl() {
        return AppSettings.getProperty(settingsKey);
    }
}
