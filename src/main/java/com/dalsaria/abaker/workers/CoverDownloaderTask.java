/*
 * Downloads a cover to a temporary file beside the target and moves it into place only after the
 * download completes, then passes "SUCCESS" or "ERROR" to the mandator under taskId.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;

/**
 * Downloads an issue's cover to the given path; a half-loaded file never takes the old one's place.
 */
public class CoverDownloaderTask extends AsyncTask<Void, Void, String> {

    private static final String LOG_TAG = CoverDownloaderTask.class.getSimpleName();

    private GindMandator gindMandator;
    private int taskId;
    private String path;
    private String coverUrl;

    public CoverDownloaderTask(Context context, GindMandator mandator, int taskId, String path, String coverUrl) {
        this.gindMandator = mandator;
        this.taskId = taskId;
        this.path = path;
        this.coverUrl = coverUrl;
    }

    @Override
    protected String doInBackground(Void... params) {
        // A path of ".../cover1.jpg" downloads to ".../cover1.jpg.part".
        File part = new File(path + ".part");
        try {
            // Waits at most 5 seconds to connect and 10 seconds for each read, then fails with an
            // IOException. A malformed URL also ends up in the catch.
            FileUtils.copyURLToFile(new URL(coverUrl), part, 5000, 10000);
            // Replaces an existing cover; until this move succeeds, the old file is left
            // untouched.
            Files.move(part.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return "SUCCESS";
        } catch (IOException e) {
            Log.w(LOG_TAG, "Cannot download cover " + coverUrl + ": " + e);
            // A failed download or move removes the partial file, so the next attempt starts
            // fresh.
            part.delete();
            return "ERROR";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        gindMandator.postExecute(taskId, result);
    }
}
