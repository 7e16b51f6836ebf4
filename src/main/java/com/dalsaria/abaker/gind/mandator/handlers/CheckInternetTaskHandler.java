/*
 * Reacts to the internet check. Offline, it warns the user, closes the loading dialog, calls
 * downloadShelf(false) and reads the shelf from the cache directory. Online, it either starts a
 * token refresh or downloads the shelf.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import android.util.Log;
import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.RefreshTokenOnStartTask;
import com.dalsaria.abaker.settings.Configuration;

import java.io.File;

import pl.calvofen.R;

public class CheckInternetTaskHandler extends MandatorHandler {
    private static final String LOG_TAG = CheckInternetTaskHandler.class.getSimpleName();
    /**
     * True until the first online result; only that first result may start
     * RefreshTokenOnStartTask, and offline results leave it set.
     */
    private boolean freshCreated = true;

    public CheckInternetTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] results) {
        // Boolean.valueOf is true only for the text "true", ignoring case; any other first entry
        // counts as offline.
        boolean hasInternetAccess = Boolean.valueOf(results[0]);
        Log.d(LOG_TAG, "Testing internet connection finished with status: " + hasInternetAccess);

        if (!hasInternetAccess) {
            Toast.makeText(activity, R.string.no_internet_app_in_offline, Toast.LENGTH_LONG).show();
            activity.dismissLoadingDialog();

            activity.downloadShelf(false);
            final String cacheShelfPath = Configuration.getCacheDirectory(activity) + File.separator + activity.getString(R.string.shelf);
            activity.readShelf(cacheShelfPath);
        } else {
            if (LoginDataHolder.INSTANCE.isUserLoggedIn() && freshCreated) {
                RefreshTokenOnStartTask refreshTokenOnStartTask = new RefreshTokenOnStartTask(activity);
                refreshTokenOnStartTask.execute();
            } else {
                activity.downloadShelf(true);
            }
            freshCreated = false;
        }
    }

}
