/*
 * Holds the fields of a mail-and-password login request; the constructor fills every field and
 * fixes provider to "android", and no accessors are shown.
 */
package com.dalsaria.abaker.login.model;

public class SimpleLoginData {

    private String mail;
    private String password;
    private String provider;
    private boolean rememberMe;
    private String uuid;
    private String newspaperId;
    private String apnsToken;

    public SimpleLoginData(String mail, String password, boolean rememberMe, String uuid, String newspaperId, String apnsToken) {
        this.mail = mail;
        this.password = password;
        this.rememberMe = rememberMe;
        this.uuid = uuid;
        this.provider = "android";
        this.newspaperId = newspaperId;
        this.apnsToken = apnsToken;
    }

}
