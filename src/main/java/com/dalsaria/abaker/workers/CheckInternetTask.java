/*
 * Checks connectivity off the main thread and passes the answer to the mandator under taskId, as
 * the text "true" or "false".
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.dalsaria.abaker.client.GindMandator;

/**
 * Reports "true" or "false" to its task id: whether the device has a connected network.
 */
public class CheckInternetTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private GindMandator gindMandator;
    private int taskId;

    public CheckInternetTask(Context context, GindMandator mandator, int taskId) {
        // Keeps the application context, so a pending task does not hold an activity.
        this.context = context.getApplicationContext();
        this.gindMandator = mandator;
        this.taskId = taskId;
    }

    @Override
    protected String doInBackground(Void... params) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, as in airplane mode, the result is "false". "true" only means a
        // link is up; it does not mean the server can be reached.
        return String.valueOf(network != null && network.isConnected());
    }

    @Override
    protected void onPostExecute(String result) {
        gindMandator.postExecute(taskId, result);
    }
}
