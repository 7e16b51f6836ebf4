/*
 * Dispatches the string results of background tasks to per-task handlers, keyed by integer task
 * id. The constructor builds one handler per id, each holding the same GindActivity. handleResults
 * looks the id up and forwards the array unchanged, null included, since handlers such as
 * LoginTaskHandler read a null array as success. Each handler is created once, so any state it
 * keeps, like the first-result flag in CheckInternetTaskHandler, lasts as long as this holder
 * does.
 */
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
import com.dalsaria.abaker.utils.TaskContstants;

import java.util.HashMap;

/**
 * Routes a finished task's results to the handler registered under its numeric task id. The ids
 * must match the ones the tasks pass to postExecute: LoginTask and FacebookLoginTask send
 * LOGIN_TASK, RefreshTokenOnStartTask sends REFRESH_TOKEN_ON_START_TASK.
 */
public class GindMandatorHandlersHolder {

    private static final String LOG_TAG = GindMandatorHandlersHolder.class.getSimpleName();

    /**
     * One entry per task id; if two TaskContstants ids shared a value, the later put in the
     * constructor would replace the earlier handler.
     */
    private HashMap<Integer, MandatorHandler> handlers = new HashMap<>();

    /**
     * BOOK_JSON_PARSE_TASK has no handler, so results sent under it are only logged.
     */
    public GindMandatorHandlersHolder(GindActivity activity) {
        handlers.put(TaskContstants.REGISTRATION_TASK, new GCMRegistrationTaskHandler(activity));
        handlers.put(TaskContstants.REFRESH_TOKEN_TASK, new RefreshingTokenTaskHandler(activity));
        handlers.put(TaskContstants.CHECK_DOWNLOADER_MANAGER_TASK, new CheckDownloaderManagerTaskHandler(activity));
        handlers.put(TaskContstants.CHECK_INTERNET_TASK, new CheckInternetTaskHandler(activity));
        handlers.put(TaskContstants.REFRESH_TOKEN_ON_START_TASK, new RefreshingTokenOnStartTaskHandler(activity));
        handlers.put(TaskContstants.RESET_PASSWORD_TASK, new ResetPasswordTaskHandler(activity));
        handlers.put(TaskContstants.DOWNLOAD_SHELF_FILE, new DownloadShelfTaskHandler(activity));
        handlers.put(TaskContstants.LOGIN_TASK, new LoginTaskHandler(activity));
        handlers.put(TaskContstants.GET_PURCHASED_MAGAZINES_TASK, new GetPurchasedMagazinesTaskHandler(activity));
    }

    /**
     * The int id is boxed for the map lookup. An id with no entry yields null, and its results are
     * dropped after a warning, so the reporting task gets no feedback.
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
