package com.evrelio.android.app.core;

/**
 * Manager-level events delivered to all observers; onTaskRemoved's canceled is true only for
 * completed tasks.
 */
public interface DownloadManagerListener
{
    void onTaskAdded(final DownloadInfo info);
    void onTaskUpdated(final DownloadInfo info);
    void onTaskRemoved(final boolean canceled, final DownloadInfo info);
}
