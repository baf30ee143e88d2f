package com.galrelor.domain;

/**
 * Sign-up or account link through an outside sign-in provider: the provider and its token.
 */
public class ThirdPartyProviderSignUpModel {

    private String provider;
    private String token;

    /**
     * There are no getters, so nothing here reads these fields back.
     */
    public ThirdPartyProviderSignUpModel(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
