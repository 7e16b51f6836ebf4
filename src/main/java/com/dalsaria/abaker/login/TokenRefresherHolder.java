/*
 * Keeps at most one running TokenRefresher: init builds and starts one only when none exists, and
 * stop ends it and clears the slot.
 */
package com.dalsaria.abaker.login;

import com.dalsaria.abaker.client.GindMandator;

public enum TokenRefresherHolder {

    INSTANCE;

    private TokenRefresher tokenRefresher;

    public void init(GindMandator gindMandator) {
        // A repeated init while one is running is ignored, along with its mandator.
        if (tokenRefresher == null) {
            tokenRefresher = new TokenRefresher(gindMandator);
            tokenRefresher.execute();
        }
    }

    public void stop() {
        if (tokenRefresher != null) {
            tokenRefresher.stop();
            tokenRefresher = null;
        }
    }
}
