/*
 * Per-key status and byte-progress callbacks, posted by DownloadTask on the main thread.
 */
package com.evrelio.android.app.core;

public interface DownloadProgressListener
{
    void onStateChanged(final String key, final int status);
    void onProgressChanged(final String key, final long current, final long total);
}
