package com.dalsaria.abaker.gind.mandator.handlers;

import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;

/**
 * Shows the password reset's one message: the success text or the server's error.
 */
public class ResetPasswordTaskHandler extends MandatorHandler {

    public ResetPasswordTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] results) {
        activity.dismissLoadingDialog();
        Toast.makeText(activity, results[0], Toast.LENGTH_LONG).show();
    }
}
