package com.dalsaria.abaker.gind.mandator.handlers;

import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;

import pl.calvofen.R;

/**
 * Tells the reader when the system download manager, which downloads the issues, is disabled.
 */
public class CheckDownloaderManagerTaskHandler extends MandatorHandler {

    public CheckDownloaderManagerTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] results) {
        if (!Boolean.valueOf(results[0])) {
            Toast.makeText(activity, R.string.download_manager_disabled, Toast.LENGTH_LONG).show();
        }
    }
}
