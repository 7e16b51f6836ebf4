// Small replacement of the ThinDownloadManager library (served by no registry): downloads each request on its own
// background thread with HttpURLConnection, retrying per its policy, and reports to the listener on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {

    private static final int TIMEOUT_MILLIS = 5_000;
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public int add(DownloadRequest request) {
        int id = NEXT_ID.getAndIncrement();
        // Each request gets its own daemon thread here, and priority only sets that thread's
        // priority; the library instead queues requests by priority for a fixed set of dispatcher
        // threads.
        Thread thread = new Thread(() -> download(id, request), "ThinDownloadManager-" + id);
        thread.setDaemon(true);
        thread.setPriority(request.priority == DownloadRequest.Priority.HIGH ? Thread.MAX_PRIORITY : Thread.NORM_PRIORITY);
        thread.start();
        return id;
    }

    private void download(int id, DownloadRequest request) {
        DownloadStatusListener listener = request.listener;
        int errorCode = -1;
        String errorMessage = "Not attempted";
        for (int attempt = 0; attempt < request.retryPolicy.getMaxAttempts(); attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                errorCode = connection.getResponseCode();
                if (errorCode != HttpURLConnection.HTTP_OK) {
                    errorMessage = "HTTP " + errorCode + " for " + request.uri;
                    continue;
                }
                File destination = new File(request.destinationUri.getPath());
                if (destination.getParentFile() != null)
                    destination.getParentFile().mkdirs();
                // whatever stands at the destination, a file or an empty folder, gives way to the download
                destination.delete();
                long total = connection.getContentLengthLong();
                long done = 0;
                int lastProgress = -1;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : -1;
                        long downloaded = done;
                        if (progress != lastProgress || total <= 0)
                            post(() -> listener.onProgress(id, total, downloaded, progress), listener);
                        lastProgress = progress;
                    }
                }
                post(() -> listener.onDownloadComplete(id), listener);
                return;
            } catch (IOException e) {
                errorCode = -1;
                errorMessage = e.toString();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }
        int code = errorCode;
        String message = errorMessage;
        post(() -> listener.onDownloadFailed(id, code, message), listener);
    }

    private void post(Runnable callback, DownloadStatusListener listener) {
        if (listener != null)
            mainHandler.post(callback);
    }
}
