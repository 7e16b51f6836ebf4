package com.dalsaria.abaker.gind.mandator.handlers;

import com.dalsaria.abaker.gind.GindActivity;

/**
 * Handles the results one task id sends to GindActivity.
 */
public abstract class MandatorHandler {

    protected GindActivity activity;

    public MandatorHandler(GindActivity activity) {
        this.activity = activity;
    }

    public abstract void handleResults(String[] results);
}
