/*
 * Handles the REFRESH_TOKEN_TASK result: a null array needs no action, while an error shows its
 * first message and logs the user out.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;

public class RefreshingTokenTaskHandler extends MandatorHandler {

    public RefreshingTokenTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] errors) {
        if (errors != null) {
            Toast.makeText(activity, errors[0], Toast.LENGTH_LONG).show();
            activity.logOut();
        }
    }
}
