/*
 * Stand-in for the sign-in SDK's login manager (com.facebook.login.LoginManager). The sign-in
 * service is not rebuilt: a login reports cancel to the registered callback, and logOut drops the
 * current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Reports cancel at once; the SDK opens its sign-in screen instead.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        reportCancel();
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        reportCancel();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void reportCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
