/*
 * Wraps the app's default SharedPreferences as a singleton keyed by PreferenceKey, offering
 * boolean and string reads and writes. The preferences and one shared Editor are obtained once, on
 * first use of the enum, so ABakerApp's context must be ready by then.
 */
package com.dalsaria.abaker.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalsaria.abaker.ABakerApp;

public enum ApplicationPreferences {

    INSTANCE;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private ApplicationPreferences() {
        Context context = ABakerApp.getContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
    }

    public boolean getBoolean(PreferenceKey preferenceKey) {
        // A key never written reads as false.
        return sharedPreferences.getBoolean(preferenceKey.getKeyName(), false);
    }

    public void putBoolean(PreferenceKey preferenceKey, boolean value) {
        editor.putBoolean(preferenceKey.getKeyName(), value);
        // commit writes synchronously, so the caller waits until the value is stored.
        editor.commit();
    }

    public String getString(PreferenceKey preferenceKey) {
        // A key never written reads as null.
        return sharedPreferences.getString(preferenceKey.getKeyName(), null);
    }

    public void putString(PreferenceKey preferenceKey, String value) {
        editor.putString(preferenceKey.getKeyName(), value);
        editor.commit();
    }

}
