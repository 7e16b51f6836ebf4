package com.dalsaria.abaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import pl.calvofen.R;
import publisher.PublisherServer;

/**
 * The host's part that Robolectric leaves out: the server stand-in, the system's download provider,
 * and the download manager's work.
 */
public final class Host {

	public static void start() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		PublisherServer.start(Uri.parse(context.getString(R.string.base_url)).getPort());
		// every device has an id of its own
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
		PackageInfo provider = new PackageInfo();
		provider.packageName = "com.android.providers.downloads";
		provider.applicationInfo = new ApplicationInfo();
		provider.applicationInfo.packageName = provider.packageName;
		shadowOf(context.getPackageManager()).installPackage(provider);
	}

	/** Fetches the URI of every request the download manager holds and has not done yet. */
	public static void playDownloads() {
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(manager);
		int found = 0;
		for (long id = 0; found < shadow.getRequestCount() && id < 10_000; id++) {
			DownloadManager.Request request = shadow.getRequest(id);
			if (request == null) {
				continue;
			}
			found++;
			ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
			if (shadowRequest.getStatus() != 0) {
				continue;
			}
			File destination = new File(shadowRequest.getDestination().getPath());
			try {
				FileUtils.copyURLToFile(new URL(shadowRequest.getUri().toString()), destination, 5000, 5000);
				shadowRequest.setTotalSize(destination.length());
				shadowRequest.setBytesSoFar(destination.length());
				shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			} catch (IOException e) {
				shadowRequest.setStatus(DownloadManager.STATUS_FAILED);
			}
		}
	}

	/** The download manager's pending request for a URL ending in url, left for the test to play. */
	public static ShadowDownloadManager.ShadowRequest request(String url) {
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (long id = 0; id < 20; id++) {
				DownloadManager.Request r = shadowOf(manager).getRequest(id);
				if (r != null && shadowOf(r).getStatus() == 0 && shadowOf(r).getUri().toString().endsWith(url))
					return shadowOf(r);
			}
			sleep();
		}
		throw new AssertionError("no request for " + url);
	}

	/** Runs the main looper and the downloads until condition holds; fails after 15 seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			playDownloads();
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Lets the tasks a test started end and their results reach its own main looper: a result that
	 * lands in the next test's looper touches windows that are gone.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}
}
