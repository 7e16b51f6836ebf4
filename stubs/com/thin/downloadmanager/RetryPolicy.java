// Small replacement of the ThinDownloadManager library (served by no registry): how often to try a download.
package com.thin.downloadmanager;

public interface RetryPolicy {

    int getMaxAttempts();
}
