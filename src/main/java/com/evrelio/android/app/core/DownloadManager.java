/*
 * Holds the state of all downloads and runs them. infoMap holds every known DownloadInfo by key,
 * taskMap the DownloadTask for each unfinished one, and activeTasks the tasks that were started or
 * resumed and have not yet stopped. Items call the start, pause, resume, cancel and observe
 * methods, which find the task by key. Tasks run on downloadExecutor and report back on the main
 * thread, where notifyTaskChanged and notifyTaskRemoved update activeTasks, the observers and one
 * ongoing notification. When called from the main thread, database and file deletion runs on the
 * single-thread infoExecutor. loadDownloadInfos must run before lookups can find saved downloads.
 */
package com.evrelio.android.app.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;

import com.evrelio.android.app.R;
import com.evrelio.android.app.downloadui.DownloadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager
{
    
    /**
     * 正常文件存放的位置
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() .getPath() + File.separator + "Download";
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Bounds the download pool. Example: with 4 cores MAX_THREADS is 5, so a request for 3 threads
     * keeps 3 while a request for 8 becomes 5.
     */
    private static final int MAX_THREADS = CPU_COUNT + 1;
    
    Context context;
    
    /**
     * Keyed by DownloadInfo.key. A task leaves this map when it completes or is cancelled; on
     * completion its info stays in infoMap, while a cancel deletes the info too.
     */
    private Map<String, DownloadTask> taskMap;
    private Map<String, DownloadInfo> infoMap;
    /**
     * Drives hasActiveTasks and the notification: a task is added when it is started or resumed,
     * and removed when it stops, completes or is cancelled.
     */
    private List<DownloadTask> activeTasks;
    /**
     * Package-visible; DownloadTask walks this list each time a download is about to begin.
     */
    List<DownloadFacade.DownloadStartListener> startListeners;
    
    private List<DownloadManagerListener> observers;
    
    Handler mainHandler;
    ThreadPoolExecutor downloadExecutor;
    private ThreadPoolExecutor infoExecutor;
    private NotificationManager notificationManager;
    DownloadDatabase storage;
    
    DownloadManager(Context context, int maxTask)
    {
        this.context = context.getApplicationContext();
        // Concurrent: loadDownloadInfos fills them on infoExecutor while the main thread reads and
        // writes them.
        taskMap = new ConcurrentHashMap<>();
        infoMap = new ConcurrentHashMap<>();
        activeTasks = new ArrayList<>();
        startListeners = new ArrayList<>();
        observers = new ArrayList<>();
        
        mainHandler = new Handler(Looper.getMainLooper());
        // Example: maxTask 3 on a 2-core device gives MAX_THREADS 3 and 3 threads; on a 1-core
        // device MAX_THREADS is 2, so only 2 downloads run at once and the rest wait in the
        // unbounded queue.
        int threads = maxTask > MAX_THREADS ? MAX_THREADS : maxTask;
        downloadExecutor = new ThreadPoolExecutor(threads, threads, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets idle core threads exit after 10 s, so the pool keeps no threads while nothing is
        // downloading.
        downloadExecutor.allowCoreThreadTimeOut(true);
        
        // A single thread, so loads and deletions run one at a time in the order they were
        // submitted.
        infoExecutor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        infoExecutor.allowCoreThreadTimeOut(true);
        
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        storage = new DownloadDatabase(this.context);
    }
    
    /**
     * 加载全部的下载项
     */
    void loadDownloadInfos()
    {
        infoExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs off the main thread. A completed info goes only into infoMap; every other
                // info also gets a DownloadTask, so it can be started or resumed later.
                List<DownloadInfo> downloadInfos = storage.queryAll();
                for (DownloadInfo info : downloadInfos)
                {
                    infoMap.put(info.key, info);
                    if (!info.isCompleted())
                    {
                        DownloadTask task = new DownloadTask(DownloadManager.this, info);
                        taskMap.put(info.key, task);
                    }
                }
            }
        });
    }
    
    /**
     * 获取全部的下载任务
     */
    List<DownloadItem> getTasks()
    {
        List<DownloadItem> tasks = new ArrayList<>();
        for (DownloadTask task : taskMap.values())
        {
            // Each call wraps tasks in new DownloadItem objects with no listener, sorted by their
            // own order.
            DownloadItem item = new DownloadItem(this, task.getInfo(), null);
            tasks.add(item);
        }
        Collections.sort(tasks);
        return tasks;
    }
    
    /**
     * 获取下载项列表
     */
    List<DownloadInfo> getDownloadInfos()
    {
        List<DownloadInfo> infos = new ArrayList(infoMap.values());
        // DownloadInfo compares by finishTime, newest first; an unfinished info keeps finishTime 0
        // and so sorts after every finished one.
        Collections.sort(infos);
        return infos;
    }
    
    /**
     * 是否有没有下载完的任务
     */
    boolean hasActiveTasks()
    {
        // True while any task has been started or resumed and has not yet stopped, completed or
        // been cancelled.
        return activeTasks.size() > 0;
    }
    
    /**
     * 添加一个观察者
     */
    void addObserver(DownloadManagerListener listener)
    {
        // Null and duplicate listeners are ignored, so registering the same listener twice still
        // gives one callback per event.
        if (listener != null && !observers.contains(listener))
        {
            observers.add(listener);
        }
    }
    
    /**
     * 删除一个观察者
     */
    void removeObserver(DownloadManagerListener listener)
    {
        if (listener != null && observers.contains(listener))
        {
            observers.remove(listener);
        }
    }
    
    /**
     * 绑定任务状态
     */
    void bindTaskState(DownloadItem item)
    {
        final String key = item.key;
        // Three cases. With no info for the key, the listener is told status 0. With info but no
        // task (a completed download), the item copies its size and creation time and the listener
        // is told the saved status. With a live task, the item copies the same fields and the
        // listener is attached, and addListener reports the current status at once.
        if (!infoMap.containsKey(key))
        {
            if (item.listener != null)
            {
                item.listener.onStateChanged(key, 0);
            }
        } else
        {
            DownloadInfo info = infoMap.get(key);
            item.totalBytes = info.totalBytes;
            item.createTime = info.createdTime;
            if (!taskMap.containsKey(key))
            {
                if (item.listener != null)
                {
                    item.listener.onStateChanged(key, info.status);
                }
            } else
            {
                DownloadTask task = taskMap.get(key);
                task.addListener(item.listener);
            }
        }
    }
    
    /**
     * 开始一个下载任务
     */
    void startTask(DownloadItem task)
    {
        final String key = task.key;
        // A known task that is running is left as is; one that is not running is enqueued again
        // and counted as active.
        if (taskMap.containsKey(key))
        {
            DownloadTask downloadTask = taskMap.get(key);
            if (downloadTask.isRunning())
            {
                return;
            } else
            {
                downloadTask.start();
                activeTasks.add(downloadTask);
            }
        } else
        {
            // Info without a task here means the download already completed, so starting it again
            // does nothing and skips the notification update.
            if (infoMap.containsKey(key))
            {
                return;
            }
            
            // For a new key, the item's info is put into both maps before observers hear
            // onTaskAdded; only then is the item's listener attached and the task enqueued.
            DownloadInfo info = task.toInfo();
            DownloadTask downloadTask = new DownloadTask(this, info);
            
            infoMap.put(key, info);
            taskMap.put(key, downloadTask);
            notifyTaskAdded(info);
            
            downloadTask.addListener(task.listener);
            downloadTask.start();
            activeTasks.add(downloadTask);
        }
        updateNotification();
    }
    
    /**
     * 取消下载
     */
    void cancelTask(DownloadItem task)
    {
        String key = task.key;
        if (taskMap.containsKey(key))
        {
            // The info, its database row and its file are removed through deleteTask.
            DownloadTask downloadTask = taskMap.remove(task.key);
            deleteTask(downloadTask.getInfo());
            
            if (activeTasks.contains(downloadTask))
            {
                activeTasks.remove(downloadTask);
                updateNotification();
            }
        }
    }
    
    /**
     * 暂停下载
     */
    void pauseTask(DownloadItem task)
    {
        String key = task.key;
        if (taskMap.containsKey(key))
        {
            // Only sets the pause flag: a pending task turns paused at once, while a running one
            // stops after its current read and reports status 4 itself.
            DownloadTask downloadTask = taskMap.get(key);
            downloadTask.pause();
        }
    }
    
    /**
     * 继续下载
     */
    void resumeTask(DownloadItem task)
    {
        String key = task.key;
        if (taskMap.containsKey(key))
        {
            DownloadTask downloadTask = taskMap.get(key);
            // A running task is left alone. Otherwise it is queued again as pending, and
            // DownloadTask.enqueue skips a second submit if a run is still waiting in the pool.
            if (!downloadTask.isRunning())
            {
                downloadTask.enqueue();
                activeTasks.add(downloadTask);
                updateNotification();
            }
        }
    }
    
    /**
     * 删除下载
     */
    void deleteTask(final DownloadInfo info)
    {
        // containsValue scans every info and compares by object identity, since DownloadInfo keeps
        // Object.equals. So only the exact instance held in infoMap is deleted; a copy with the
        // same key is ignored.
        if (info != null && infoMap.containsValue(info))
        {
            infoMap.remove(info.key);
            // On the main thread the row and file are removed later on infoExecutor; on any other
            // thread they are removed right away on the caller's thread.
            if (isMainThread())
            {
                infoExecutor.submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        storage.delete(info);
                        File file = new File(info.filePath);
                        if (file.exists())
                        {
                            file.delete();
                        }
                    }
                });
            } else
            {
                storage.delete(info);
                File file = new File(info.filePath);
                if (file.exists())
                {
                    file.delete();
                }
            }
        }
    }
    
    /**
     * 观察任务
     */
    void observeTaskState(DownloadItem task)
    {
        // Unlike bindTaskState, info with no task reports 2 (completed) rather than the saved
        // status, and no size or time is copied to the item.
        String key = task.key;
        if (!infoMap.containsKey(key))
        {
            if (task.listener != null)
            {
                task.listener.onStateChanged(key, 0);
            }
        } else if (!taskMap.containsKey(key))
        {
            if (task.listener != null)
            {
                task.listener.onStateChanged(key, 2);
            }
        } else
        {
            DownloadTask downloadTask = taskMap.get(key);
            downloadTask.addListener(task.listener);
        }
    }
    
    /**
     * 取消观察任务
     */
    void unobserveTaskState(DownloadItem task)
    {
        String key = task.key;
        if (taskMap.containsKey(key))
        {
            DownloadTask downloadTask = taskMap.get(key);
            downloadTask.removeListener(task.listener);
        }
    }
    
    /**
     * 通知所有观察者有新任务
     */
    void notifyTaskAdded(DownloadInfo info)
    {
        for (DownloadManagerListener listener : observers)
        {
            listener.onTaskAdded(info);
        }
    }
    
    /**
     * 通知所有观察者任务改变
     */
    void notifyTaskChanged(DownloadInfo info)
    {
        // Each change asks for a notification refresh first; updateNotification merges these into
        // one run.
        updateNotification();
        for (DownloadManagerListener listener : observers)
        {
            listener.onTaskUpdated(info);
        }
    }
    
    /**
     * 通知所有观察者任务结束
     */
    void notifyTaskRemoved(boolean completed, DownloadInfo info)
    {
        String key = info.key;
        DownloadTask downloadTask = taskMap.get(key);
        
        // Removing null changes nothing when the key has no task.
        activeTasks.remove(downloadTask);
        updateNotification();
        
        // On completion the task leaves taskMap but its info stays in infoMap, which is how later
        // lookups recognise a finished download.
        if (completed)
        {
            taskMap.remove(key);
        }
        
        for (DownloadManagerListener listener : observers)
        {
            listener.onTaskRemoved(completed, info);
        }
    }
    
    private Runnable notificationUpdater = new Runnable()
    {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void run()
        {
            // Built from activeTasks on the main handler; with no active tasks left, the
            // notification is cancelled by the same id it is posted with.
            int size = activeTasks.size();
            if (size == 0)
            {
                notificationManager.cancel(10000);
            } else
            {
                Notification.Builder builder = new Notification.Builder(context);
                
                Intent backIntent = new Intent();
                backIntent.setClass(context, DownloadActivity.class);
                backIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 100
                // each time the notification is rebuilt.
                PendingIntent intent = PendingIntent.getActivity(context, 100, backIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                
                Resources resources = context.getResources();
                String title = resources.getString(R.string.download_notification_title);
                String summary = resources.getString(R.string.download_notification_summary, size);
                
                builder.setSmallIcon(R.drawable.notify_download)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentTitle(title)
                        .setContentText(summary)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(intent)
                        .setOngoing(true);
                
                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                inboxStyle.setBigContentTitle(title);
                inboxStyle.setSummaryText(summary);
                
                // Only running tasks get a line, so the count in the summary can exceed the titles
                // listed; for example, 3 active tasks with 1 still pending show 2 lines.
                for (int i = 0; i < size; i++)
                {
                    DownloadTask task = activeTasks.get(i);
                    if (task.isRunning())
                    {
                        inboxStyle.addLine(task.getInfo().title);
                    }
                }
                
                builder.setStyle(inboxStyle);
                Notification notification = builder.build();
                notificationManager.notify(10000, notification);
            }
        }
    };
    
    void updateNotification()
    {
        // Removing before posting debounces the updates: several calls within 100 ms lead to one
        // notificationUpdater run, 100 ms after the last call.
        mainHandler.removeCallbacks(notificationUpdater);
        mainHandler.postDelayed(notificationUpdater, 100L);
    }
    
    private boolean isMainThread()
    {
        // True only when the calling thread's looper is the main looper.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
