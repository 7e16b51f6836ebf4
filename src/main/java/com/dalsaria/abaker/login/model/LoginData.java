/*
 * Holds what LoginDataParser reads from the login answer: the token pair with its expiry, and the
 * user's id, mail and parent newspaper id. Every field is a String, the expiry and the ids
 * included, so callers convert them as they need.
 */
package com.dalsaria.abaker.login.model;

public class LoginData {

    private String accessToken;
    private String refreshToken;
    /**
     * Kept as the text the server sent; nothing here parses it into a time.
     */
    private String expire;
    private String mail;
    private String userId;
    private String parentNewspaperId;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    public String getExpire() { return expire; }
    public void setExpire(String expire) { this.expire = expire; }
    public String getMail() { return mail; }
    public void setMail(String mail) { this.mail = mail; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getParentNewspaperId() { return parentNewspaperId; }
    public void setParentNewspaperId(String parentNewspaperId) { this.parentNewspaperId = parentNewspaperId; }
}
