package com.dalsaria.abaker.unzipper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.settings.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

/**
 * Unpacks the package at params[0] into the magazines directory under the name params[1], then
 * removes the package, and reports "SUCCESS" or "ERROR" to its task id. A PDF edition is no
 * package: its file already lies where it is read, so only its presence is checked.
 */
public class UnzipperTask extends AsyncTask<String, Void, String> {

	private static final String LOG_TAG = UnzipperTask.class.getSimpleName();

	private Context context;
	private GindMandator mandator;
	private int taskId;
	private boolean isPdf;

	public UnzipperTask(Context context, GindMandator mandator, int taskId, boolean isPdf) {
		this.context = context.getApplicationContext();
		this.mandator = mandator;
		this.taskId = taskId;
		this.isPdf = isPdf;
	}

	@Override
	protected String doInBackground(String... params) {
		File pack = new File(params[0]);
		if (isPdf) {
			return pack.isFile() ? "SUCCESS" : "ERROR";
		}
		File folder = new File(Configuration.getMagazinesDirectory(context), params[1]);
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(pack))) {
			ZipEntry entry;
			int count = 0;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					FileUtils.copyToFile(zip, file);
				}
				count++;
			}
			if (count == 0) {
				throw new IOException("empty package");
			}
			pack.delete();
			return "SUCCESS";
		} catch (IOException e) {
			Log.e(LOG_TAG, "Cannot unzip " + pack + ": " + e);
			FileUtils.deleteQuietly(folder);
			return "ERROR";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		mandator.postExecute(taskId, result);
	}
}
