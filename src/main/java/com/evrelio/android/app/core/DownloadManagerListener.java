package com.evrelio.android.app.core;

/**
 * Manager-level events delivered to all observers; onTaskRemoved's completed is false for a
 * paused or failed task.
 */
public interface DownloadManagerListener
{
    void onTaskAdded(final DownloadInfo info);
    void onTaskUpdated(final DownloadInfo info);
    void onTaskRemoved(final boolean completed, final DownloadInfo info);
}
