/*
 * Stores the push registration id REGISTRATION_TASK delivers, so GCMRegistrationHelper skips
 * registration next time.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import com.dalsaria.abaker.gind.GCMRegistrationHelper;
import com.dalsaria.abaker.gind.GindActivity;

/**
 * Keeps the push registration id; a failed registration sends none.
 */
public class GCMRegistrationTaskHandler extends MandatorHandler {

    public GCMRegistrationTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] results) {
        // A failed registration arrives as a single null; nothing is stored, and the next register
        // call tries again.
        if (results[0] != null) {
            GCMRegistrationHelper.INSTANCE.storeRegistrationId(results[0]);
        }
    }
}
