package com.dalsaria.abaker.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;

import java.io.File;

/**
 * Downloads url into destination/fileName through the system download manager, sends the progress
 * (percent, bytes) to its mandator's updateProgress, and then "SUCCESS" with the file's path, or
 * "ERROR", to its postExecute under the task id.
 */
public class DownloaderTask extends AsyncTask<String, Long, String[]> {

	private static final String LOG_TAG = DownloaderTask.class.getSimpleName();
	private static final long POLL_INTERVAL = 500;

	private Context context;
	private volatile GindMandator mandator;
	private int taskId;
	private String url;
	private String fileName;
	private String title;
	private String description;
	private String destination;
	private int visibility;

	public DownloaderTask(Context context, GindMandator mandator, int taskId, String url, String fileName, String title, String description, String destination, int visibility) {
		this.context = context.getApplicationContext();
		this.mandator = mandator;
		this.taskId = taskId;
		this.url = url;
		this.fileName = fileName;
		this.title = title;
		this.description = description;
		this.destination = destination;
		this.visibility = visibility;
	}

	/**
	 * Whether this task's file is downloading, by this task or by one that a thumb built earlier started.
	 */
	public boolean isDownloading() {
		return DownloadsInProgress.INSTANCE.isBeingDownloaded(fileName);
	}

	void setMandator(GindMandator mandator) {
		this.mandator = mandator;
	}

	@Override
	protected void onPreExecute() {
		DownloadsInProgress.INSTANCE.add(fileName, this);
	}

	@Override
	protected String[] doInBackground(String... params) {
		File target = new File(destination, fileName);
		// Downloaded beside the target and moved into its place on success, so a failure keeps
		// the earlier file and nobody takes a half-written one for the target.
		File part = new File(destination, fileName + ".part");
		target.getParentFile().mkdirs();
		// The download manager does not overwrite: it would pick another name.
		part.delete();
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
					.setTitle(title)
					.setDescription(description)
					.setNotificationVisibility(visibility)
					.setDestinationUri(Uri.fromFile(part));
			long id = manager.enqueue(request);
			while (true) {
				Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
				try {
					if (!cursor.moveToFirst()) {
						return new String[]{"ERROR"};
					}
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					long bytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					if (total > 0) {
						publishProgress(bytes * 100 / total, bytes);
					}
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						return part.renameTo(target) ? new String[]{"SUCCESS", target.getAbsolutePath()} : new String[]{"ERROR"};
					} else if (status == DownloadManager.STATUS_FAILED) {
						return new String[]{"ERROR"};
					}
				} finally {
					cursor.close();
				}
				Thread.sleep(POLL_INTERVAL);
			}
		} catch (InterruptedException | RuntimeException e) {
			Log.e(LOG_TAG, "Download of " + url + " failed: " + e);
			return new String[]{"ERROR"};
		}
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		mandator.updateProgress(taskId, progress);
	}

	@Override
	protected void onPostExecute(String[] results) {
		DownloadsInProgress.INSTANCE.remove(fileName);
		mandator.postExecute(taskId, results);
	}
}
