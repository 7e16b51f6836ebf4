/*
 * Holds five login values that are all set once in its constructor; with no getters or setters,
 * nothing in this class reads or changes them afterwards.
 */
package com.dalsaria.abaker.login.model;

public class FacebookLoginData {

    private String accessToken;
    private String provider;
    private int newspaperId;
    private String uuid;
    private String apnsToken;

    public FacebookLoginData(String accessToken, String provider, int newspaperId, String uuid, String apnsToken) {
        this.accessToken = accessToken;
        this.provider = provider;
        this.newspaperId = newspaperId;
        this.uuid = uuid;
        this.apnsToken = apnsToken;
    }
}
