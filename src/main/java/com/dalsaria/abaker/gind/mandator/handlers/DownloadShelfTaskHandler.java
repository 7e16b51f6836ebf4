package com.dalsaria.abaker.gind.mandator.handlers;

import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.settings.Configuration;

import java.io.File;

import pl.calvofen.R;

/**
 * The shelf's JSON was downloaded into the cache (or not): the shelf is read from there.
 */
public class DownloadShelfTaskHandler extends MandatorHandler {

    public DownloadShelfTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] results) {
        if (!"SUCCESS".equals(results[0])) {
            Toast.makeText(activity, R.string.shelf_downloading_error, Toast.LENGTH_LONG).show();
        }
        activity.readShelf(Configuration.getCacheDirectory(activity) + File.separator + activity.getString(R.string.shelf));
    }
}
