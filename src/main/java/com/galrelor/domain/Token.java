package com.galrelor.domain;

import com.galrelor.android.util.api.auth.oauth.BaseToken;

/**
 * The session token, marked as either an access (guest or studio) token or a signed-in user's
 * token.
 */
public class Token extends BaseToken {

    /**
     * A token this close to its expiration is refreshed before use.
     */
    private static final long REFRESH_MARGIN_MILLIS = 60 * 1000L;

    public enum TokenState {
        Access,
        User
    }

    /**
     * Null until setState is called.
     */
    private TokenState state;

    public TokenState getState() {
        return state;
    }

    public void setState(TokenState state) {
        this.state = state;
    }

    /**
     * True when the token was never stamped or expires within the next minute.
     */
    public boolean needsRefresh() {
        // Compares epoch milliseconds. For example, a token expiring at 100000 needs refresh from
        // 40000 on.
        return getExpiration() == null
                || System.currentTimeMillis() >= getExpiration() - REFRESH_MARGIN_MILLIS;
    }
}
