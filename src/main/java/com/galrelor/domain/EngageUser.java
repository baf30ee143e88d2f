package com.galrelor.domain;

/**
 * A member known only to the studio's site: the site login's access token and the password, sent
 * to convert the account to the identity service.
 */
public class EngageUser {

    private String token;
    private String password;

    public EngageUser(Token token, String password) {
        // Only the access token string is kept. token must not be null.
        this.token = token.getAccessToken();
        this.password = password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
