/*
 * Deletes an issue off the main thread and passes "SUCCESS" or "ERROR" to the mandator under
 * taskId.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.settings.Configuration;

import java.io.File;

import org.apache.commons.io.FileUtils;

import pl.calvofen.R;

/**
 * Removes the issue named by the parameter: its unpacked folder and any package left beside it.
 */
public class MagazineDeleteTask extends AsyncTask<String, Void, String> {

    private Context context;
    private GindMandator gindMandator;
    private int taskId;

    public MagazineDeleteTask(Context context, GindMandator mandator, int taskId) {
        this.context = context;
        this.gindMandator = mandator;
        this.taskId = taskId;
    }

    @Override
    protected String doInBackground(String... params) {
        // The package path is this folder path with R.string.package_extension appended, so
        // "issue1" gives <magazines>/issue1 followed by that extension.
        String base = Configuration.getMagazinesDirectory(context) + File.separator + params[0];
        File folder = new File(base);
        // deleteQuietly ignores failures and missing files, so deleting an issue that is not there
        // still succeeds.
        FileUtils.deleteQuietly(folder);
        FileUtils.deleteQuietly(new File(base + context.getString(R.string.package_extension)));
        // Only the folder decides the result; a package that could not be removed does not make it
        // an error.
        return folder.exists() ? "ERROR" : "SUCCESS";
    }

    @Override
    protected void onPostExecute(String result) {
        gindMandator.postExecute(taskId, result);
    }
}
