/*
 * Keeps the current login in memory as a process-wide enum singleton, and mirrors the mail and
 * refresh token into application preferences when remember-me is on.
 */
package com.dalsaria.abaker.login;

import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.prefs.ApplicationPreferences;
import com.dalsaria.abaker.prefs.PreferenceKey;
import com.onesignal.OneSignal;

public enum LoginDataHolder {

    INSTANCE;

    /**
     * Null until saved or loaded. isUserLoggedIn does not trigger loading, so it stays false until
     * getLoginData or saveLoginData runs, even with a token in preferences.
     */
    private LoginData loginData;

    public void saveLoginData(LoginData loginData, boolean rememberMeOn) {
        if (rememberMeOn) {
            ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_LOGIN, loginData.getMail());
            ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_REFRESH_TOKEN, loginData.getRefreshToken());
        } else {
            // Clears earlier remembered credentials; the new data is still held in memory below,
            // so the session works now but is not restored from preferences later.
            resetLoginData();
        }

        this.loginData = loginData;
        // Every save, remembered or not, tags the push subscription with the user id through
        // OneSignal.
        OneSignal.sendTag("user_id", loginData.getUserId());
    }

    public void loadLoginData() {
        loginData = new LoginData();

        String savedLogin = ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_LOGIN);
        loginData.setMail(savedLogin);

        String savedToken = ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_REFRESH_TOKEN);
        loginData.setRefreshToken(savedToken);
    }

    public LoginData getLoginData() {
        if (loginData == null) {
            loadLoginData();
        }
        return loginData;
    }

    public void resetLoginData() {
        loginData = null;
        ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_LOGIN, null);
        ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_REFRESH_TOKEN, null);
    }

    public boolean isUserLoggedIn() {
        return (loginData != null && loginData.getRefreshToken() != null);
    }

    public boolean rememberMeOn() {
        return ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_REFRESH_TOKEN) != null;
    }
}
