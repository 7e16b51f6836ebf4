/*
 * Single-instance access to app-wide settings; the base URL is read from resources on each call
 * rather than cached.
 */
package com.dalsaria.abaker.prefs;

import com.dalsaria.abaker.ABakerApp;

import pl.calvofen.R;

public enum ApplicationConfiguration {

    INSTANCE;

    /**
     * The publisher's server, from R.string.base_url.
     */
    public String getBaseURL() {
        return ABakerApp.getContext().getString(R.string.base_url);
    }
}
