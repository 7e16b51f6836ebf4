// Small replacement of the ThinDownloadManager library (served by no registry): three tries.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {

    @Override
    public int getMaxAttempts() {
        return 3;
    }
}
