/*
 * Names the shared-preference keys in one place. getKeyName returns the stored string, so changing
 * one orphans values already saved.
 */
package com.dalsaria.abaker.prefs;

public enum PreferenceKey {

    USER_LOGIN("user_login"),
    USER_REFRESH_TOKEN("user_refresh_token"),
    GCM_REGISTRATION_ID("gcm_registration_id");

    private final String keyName;

    PreferenceKey(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyName() {
        return keyName;
    }
}
