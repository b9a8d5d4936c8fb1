/*
 * Downloads one file over HTTP on the manager's pool and reports on it. enqueue marks the task
 * pending and submits it. run checks the pause flag, opens the connection, resumes from
 * info.currentBytes with a Range header when the size is known, and writes through a
 * RandomAccessFile until the stream ends or a pause is requested. Status and byte counts are
 * written into the shared DownloadInfo and handed to the main thread through two coalescing
 * runnables, which tell the task's listeners and the manager. Listener changes, status writes and
 * notifiers share one lock on the class object, common to every task. After completion the task
 * drops its listeners, manager and info.
 */
package com.evrelio.android.app.core;

import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask implements Runnable
{
    /**
     * Set by pause and cleared by enqueue; run checks it before connecting and before each read.
     */
    private boolean paused;
    /** Set while a run waits in the pool, so enqueueing again (after a pause) submits no second run. */
    private volatile boolean queued;
    
    private DownloadManager manager;
    private DownloadInfo info;
    private List<DownloadProgressListener> listeners;
    
    public DownloadTask(DownloadManager dm, DownloadInfo di)
    {
        manager = dm;
        info = di;
        listeners = new ArrayList<>();
    }
    
    DownloadInfo getInfo()
    {
        return info;
    }
    
    void addListener(DownloadProgressListener listener)
    {
        // The lock is the class object, so every task shares it with setStatus and both notifiers.
        synchronized (DownloadTask.class)
        {
            if (listener != null && !this.listeners.contains(listener))
            {
                // A new listener hears the current status before it joins, so it needs no separate
                // query.
                listener.onStateChanged(info.key, info.status);
                this.listeners.add(listener);
            }
        }
    }
    
    void removeListener(DownloadProgressListener listener)
    {
        synchronized (DownloadTask.class)
        {
            if (listener != null && this.listeners.contains(listener))
            {
                this.listeners.remove(listener);
            }
        }
    }
    
    boolean isRunning()
    {
        // Only status 1 counts as running; a pending task (5) does not, so enqueue and startTask
        // can act on it again.
        return 1 == info.status;
    }
    
    void start()
    {
        this.enqueue();
    }
    
    void pause()
    {
        // A download already in progress sees the flag at its next loop check and saves status 4
        // itself; one not yet started sees it in prepareDownload.
        this.paused = true;
        // 等待中的任务直接标记为暂停
        if (info.status == 5)
        {
            this.setStatus(4, false);
        }
    }
    
    void enqueue()
    {
        if (!this.isRunning())
        {
            this.setStatus(5, false);
            this.paused = false;
            // Example: a pause followed by a resume while the run still waits in the pool only
            // sets paused back to false, and the waiting run then downloads normally.
            if (!queued)
            {
                queued = true;
                manager.downloadExecutor.submit(this);
            }
        }
    }
    
    private void release()
    {
        listeners.clear();
        // a notifier run already under way when the worker posted the last one has told it all
        manager.mainHandler.removeCallbacks(stateNotifier);
        // After release this task cannot be enqueued or notified again, because every path reads
        // manager or info.
        manager = null;
        info = null;
    }
    
    private void setStatus(final int status, boolean needSave)
    {
        // Under the notifiers' lock: a notifier reads a status only once it is saved and posted,
        // so it never releases the task while the worker still saves it, nor tells it half-way.
        synchronized (DownloadTask.class)
        {
            info.status = status;
            // On completion the package name is read from the saved archive before the notifier
            // can report the status.
            if (status == 2)
            {
                info.packageName = StorageUtils.getArchivePackageName(EvrelioApplication.getInstance(), info.filePath);
            }
            if (needSave)
            {
                // Only run's final statuses 2, 3 and 4 pass true; prepareDownload saves through
                // its own insert or update.
                manager.storage.update(info);
            }
            
            manager.mainHandler.removeCallbacks(stateNotifier);
            // Posting replaces a notifier that is still waiting, so quick changes such as 5 then 1
            // can reach listeners as the last status only.
            manager.mainHandler.post(stateNotifier);
        }
    }
    
    private void updateProgress(final long current, final long total)
    {
        info.currentBytes = current;
        // The notifier reads the latest values when it runs, so many updates within one frame
        // reach listeners as one call.
        info.totalBytes = total;
        
        manager.mainHandler.removeCallbacks(progressNotifier);
        manager.mainHandler.post(progressNotifier);
    }
    
    private Runnable stateNotifier = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (DownloadTask.class)
            {
                // A copy: a listener may leave the list as it is told (a finished row of the download manager)
                for (DownloadProgressListener listener : new ArrayList<>(listeners))
                {
                    listener.onStateChanged(info.key, info.status);
                }
                
                // Statuses 0 and 5 reach only this task's own listeners, not the manager.
                switch (info.status)
                {
                    case 1: // 下载中
                        manager.notifyTaskChanged(info);
                        break;
					case 4: // 暂停
                    case 3: // 失败
                        manager.notifyTaskRemoved(false, info);
                        break;
                    case 2: // 完成
                        manager.notifyTaskRemoved(true, info);
                        // Once release() runs, info and manager are null; the worker has saved
                        // status 2 and posts nothing more.
                        release();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    
    private Runnable progressNotifier = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (DownloadTask.class)
            {
                // Walks the live list under the same lock that guards listener changes.
                for (DownloadProgressListener listener : listeners)
                {
                    listener.onProgressChanged(info.key, info.currentBytes, info.totalBytes);
                }
            }
        }
    };
    
    /**
     * 准备下载该文件，返回是否开始下载
     */
    private boolean prepareDownload()
    {
        boolean isDownloading = false;
        // A pause that arrived while the task was queued: the info is stored as paused, inserted
        // on its first save and updated afterwards, and no connection is made.
        if (paused)
        {
            setStatus(4, false);
            if (!manager.storage.exists(info))
            {
                manager.storage.insert(info);
            } else
            {
                manager.storage.update(info);
            }
        } else
        {
            isDownloading = true;
            // Status 1 and the saved byte counts go out before connecting, so listeners show the
            // resume point at once.
            setStatus(1, false);
            updateProgress(info.currentBytes, info.totalBytes);
            if (manager.startListeners != null)
            {
                for (DownloadFacade.DownloadStartListener listener : manager.startListeners)
                {
                    listener.onTaskStart(info);
                }
            }
            // The row is inserted only once; on later runs it stays as it is until run saves a
            // final status.
            if (!manager.storage.exists(info))
            {
                manager.storage.insert(info);
            }
        }
        return isDownloading;
    }
    
    @Override
    public void run()
    {
        // Cleared first, so a later enqueue after this run stops can submit a new run.
        queued = false;
        if (prepareDownload())
        {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            RandomAccessFile accessFile = null;
            long currentBytes = info.currentBytes;
            long totalBytes = info.totalBytes;
            try
            {
                connection = (HttpURLConnection) new URL(info.url).openConnection();
                connection.setAllowUserInteraction(true);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");
                
                // Example: a download saved at 4000 of 10000 bytes asks for bytes=4000-10000; a
                // fresh one with current 0 takes its size from Content-Length instead, and an
                // unknown length of -1 fails the check below.
                if (currentBytes != 0 && totalBytes > 0)
                {
                    connection.setRequestProperty("Range", "bytes=" + currentBytes + "-" + totalBytes);
                } else
                {
                    totalBytes = connection.getContentLength();
                }
                
                int responseCode = connection.getResponseCode();
                // A size of zero or less, or any answer other than 200 or 206, ends as failed
                // status 3, which is saved.
                if (totalBytes > 0 && (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL))
                {
                    inputStream = connection.getInputStream();
                    accessFile = new RandomAccessFile(new File(info.filePath), "rw");
                    // Writing starts at the saved offset so that resumed bytes add to the partial
                    // file; a 200 answer ignored the Range and sends the whole file from byte 0.
                    if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        currentBytes = 0;
                    }
                    accessFile.seek(currentBytes);
                    
                    int downloadBytes = 0;
                    byte[] buffer = new byte[20480];
                    // The flag is checked before each read, so a pause takes effect once the
                    // current read of up to 20480 bytes finishes.
                    while (!paused)
                    {
                        downloadBytes = inputStream.read(buffer);
                        if (downloadBytes == -1)
                        {
                            break;
                        }
                        accessFile.write(buffer, 0, downloadBytes);
                        currentBytes += downloadBytes;
                        updateProgress(currentBytes, totalBytes);
                    }
                    connection.disconnect();
                    
                    // updateProgress has already put the bytes written into info.currentBytes, and
                    // they are saved with status 4, so the next run resumes from there.
                    if (paused)
                    {
                        setStatus(4, true);
                    } else
                    {
                        info.finishTime = System.currentTimeMillis();
                        setStatus(2, true);
                    }
                } else
                {
                    setStatus(3, true);
                }
            } catch (Exception e)
            {
                // Any exception, including a connect or read timeout after 5000 ms, is saved as
                // failed.
                setStatus(3, true);
            } finally
            {
                // Close errors are swallowed so that the connection below is still disconnected.
                try
                {
                    if (accessFile != null)
                    {
                        accessFile.close();
                    }
                    if (inputStream != null)
                    {
                        inputStream.close();
                    }
                } catch (IOException e)
                {
                }
                
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
        }
    }
}
