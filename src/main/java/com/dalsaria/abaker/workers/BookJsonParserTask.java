/*
 * Off the main thread, it reads the book file, rejects a book without pages, stamps the rest with
 * the magazine's name and the trial flag, and stores the outcome in JsonBookHolder. onPostExecute
 * then passes "SUCCESS" or "ERROR" to the mandator under taskId on the main thread, so whoever
 * reads the holder after that result finds it already set.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.magazine.JsonBookHolder;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.model.Magazine;
import com.dalsaria.abaker.settings.Configuration;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

import pl.calvofen.R;

/**
 * Parses the book.json of the unzipped issue folder given as the parameter into JsonBookHolder;
 * the holder is emptied when the book can't be read.
 */
public class BookJsonParserTask extends AsyncTask<String, Void, String> {

    private static final String LOG_TAG = BookJsonParserTask.class.getSimpleName();

    private Context context;
    private Magazine magazine;
    private GindMandator gindMandator;
    private int taskId;
    private boolean isTrial;

    public BookJsonParserTask(Context context, Magazine magazine, GindMandator mandator, int taskId, boolean isTrial) {
        this.context = context;
        this.magazine = magazine;
        this.gindMandator = mandator;
        this.taskId = taskId;
        this.isTrial = isTrial;
    }

    @Override
    protected String doInBackground(String... params) {
        // The file name comes from R.string.book, inside the folder params[0] under the magazines
        // directory; params[0] "issue1" gives <magazines>/issue1/<book name>.
        File bookFile = new File(Configuration.getMagazinesDirectory(context) + File.separator + params[0], context.getString(R.string.book));
        BookJson book = null;
        try {
            book = new Gson().fromJson(FileUtils.readFileToString(bookFile, StandardCharsets.UTF_8), BookJson.class);
            // Gson returns null for an empty file. A book without contents is also treated as
            // unreadable, because the reader opens its first page straight away.
            if (book == null || book.getContents() == null || book.getContents().isEmpty()) {
                book = null;
            } else {
                // MagazineActivity rebuilds the issue's base path from this name and the trial
                // flag, so both must be set.
                book.setMagazineName(magazine.getName());
                book.setTrial(isTrial);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Cannot parse " + bookFile + ": " + e);
        }
        // Always written, so a failure also clears a book left from an earlier run.
        JsonBookHolder.INSTANCE.setBookJson(book);
        return book != null ? "SUCCESS" : "ERROR";
    }

    @Override
    protected void onPostExecute(String result) {
        gindMandator.postExecute(taskId, result);
    }
}
