/*
 * Pairs a mail address with a newspaper id, both fixed at construction and kept as text.
 */
package com.dalsaria.abaker.password.model;

public class ResetPasswordData {

    private String mail;
    private String newspaperId;

    public ResetPasswordData(String mail, String newspaperId) {
        this.mail = mail;
        this.newspaperId = newspaperId;
    }
}
