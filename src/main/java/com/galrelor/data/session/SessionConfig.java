package com.galrelor.data.session;

import com.galrelor.android.api.sales.oauth.AbstractOAuthProvider;
import com.weldaza.fma.util.AppSettings;

/**
 * The app's OAuth client for the sales API: the same client id and secret as the identity API,
 * from settings.properties.
 */
public class SessionConfig extends AbstractOAuthProvider {

    @Override
    public String getClientId() {
        // The key must match the entry in settings.properties. It is looked up on each call, not
        // cached here.
        return AppSettings.getProperty("connect.application.client_id");
    }

    @Override
    public String getClientSecret() {
        // The secret is read from the same settings file as the client id.
        return AppSettings.getProperty("connect.application.client_secret");
    }
}
