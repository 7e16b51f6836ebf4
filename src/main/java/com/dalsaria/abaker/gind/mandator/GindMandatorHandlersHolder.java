package com.dalsaria.abaker.gind.mandator;

import android.util.Log;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.gind.mandator.handlers.CheckDownloaderManagerTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.CheckInternetTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.DownloadShelfTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.GCMRegistrationTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.GetPurchasedMagazinesTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.LoginTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.MandatorHandler;
import com.dalsaria.abaker.gind.mandator.handlers.RefreshingTokenOnStartTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.RefreshingTokenTaskHandler;
import com.dalsaria.abaker.gind.mandator.handlers.ResetPasswordTaskHandler;

import java.util.HashMap;

/**
 * Routes a finished task's results to the handler registered under its numeric task id. The ids
 * must match the ones the tasks pass to postExecute: LoginTask and FacebookLoginTask send 4,
 * RefreshTokenOnStartTask sends 8.
 */
public class GindMandatorHandlersHolder {

    private static final String LOG_TAG = GindMandatorHandlersHolder.class.getSimpleName();

    private HashMap<Integer, MandatorHandler> handlers = new HashMap<>();

    /**
     * Id 3 has no handler, so results sent under it are only logged.
     */
    public GindMandatorHandlersHolder(GindActivity activity) {
        handlers.put(1, new GCMRegistrationTaskHandler(activity));
        handlers.put(9, new RefreshingTokenTaskHandler(activity));
        handlers.put(7, new CheckDownloaderManagerTaskHandler(activity));
        handlers.put(2, new CheckInternetTaskHandler(activity));
        handlers.put(8, new RefreshingTokenOnStartTaskHandler(activity));
        handlers.put(6, new ResetPasswordTaskHandler(activity));
        handlers.put(0, new DownloadShelfTaskHandler(activity));
        handlers.put(4, new LoginTaskHandler(activity));
        handlers.put(5, new GetPurchasedMagazinesTaskHandler(activity));
    }

    /**
     * An unregistered id is logged as a warning and the results are dropped; nothing is thrown.
     */
    public void handleResults(int taskId, String[] results) {
        MandatorHandler handler = handlers.get(taskId);
        if (handler != null) {
            handler.handleResults(results);
        } else {
            Log.w(LOG_TAG, "Cannot handle results for taskId " + taskId);
        }
    }
}
