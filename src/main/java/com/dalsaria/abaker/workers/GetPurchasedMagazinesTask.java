/*
 * Asks the backend, off the main thread, for the names of the issues bought on the current shelf
 * and passes the array to the mandator under taskId. Every failure ends in an empty array, so the
 * receiver cannot tell an error from having no purchases.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.shelf.ShelfHolder;

import java.util.List;

/**
 * Reports the names of the issues the logged-in reader bought; none when the server can't tell.
 */
public class GetPurchasedMagazinesTask extends AsyncTask<Void, Void, String[]> {

    private static final String LOG_TAG = GetPurchasedMagazinesTask.class.getSimpleName();

    private GindMandator gindMandator;
    private int taskId;

    public GetPurchasedMagazinesTask(Context context, GindMandator mandator, int taskId) {
        this.gindMandator = mandator;
        this.taskId = taskId;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        try {
            // ShelfHolder.init must have run first; otherwise getCurrentShelf is null, and the
            // resulting NullPointerException is caught below as an empty result.
            List<String> names = ApiServicesFactory.INSTANCE.getBackendApiService()
                    .getPurchasedMagazines(ShelfHolder.INSTANCE.getCurrentShelf().getId());
            // A null list from the service would throw here and also end in the empty result.
            return names.toArray(new String[0]);
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Cannot get purchased magazines: " + e);
            return new String[0];
        }
    }

    @Override
    protected void onPostExecute(String[] names) {
        gindMandator.postExecute(taskId, names);
    }
}
