/*
 * Gives the app one process-wide entry point to downloads: a lazily built singleton that owns a
 * DownloadManager with up to three download threads. It forwards requests, observer changes, task
 * lists and deletions to that manager. Callers run startDownloads so that saved downloads are
 * loaded from storage before getTasks or getDownloadInfos can return them. The facade's own
 * observer, registered at construction, watches completed removals and asks the media scanner to
 * index the finished file when ApkFileManager reports its entry path as missing.
 */
package com.evrelio.android.app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrelio.android.app.downloadui.DownloadActivity;

import java.util.List;

import junit.framework.Assert;

public class DownloadFacade
{
    /**
     * volatile so that the double-checked build in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile DownloadFacade instance;
    
    private Context context;
    private DownloadManager manager;
    
    private DownloadFacade(Context context)
    {
        this.context = context;
        // Three is the requested task count; DownloadManager lowers it to the CPU count plus one
        // when that is smaller.
        this.manager = new DownloadManager(context, 3);
        // Registered before the instance is published, so the media-scan listener hears every
        // removal.
        this.manager.addObserver(listener);
    }

    /**
     * 开始加载下载项
     */
    public void startDownloads()
    {
        this.manager.loadDownloadInfos();
    }
    
    public static DownloadFacade getInstance(Context context)
    {
        // Checked again under the lock, so two threads arriving at the same time build one
        // instance.
        if (instance == null)
        {
            synchronized (DownloadFacade.class)
            {
                if (instance == null)
                {
                    // Only the application context is kept, so the singleton holds no Activity;
                    // the context passed to later calls is ignored once the instance exists.
                    Context applicationContext = context.getApplicationContext();
                    instance = new DownloadFacade(applicationContext);
                }
            }
        }
        return instance;
    }
    
    /**
     * 跳到下载管理页
     */
    public static void openDownloadPage(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, DownloadActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * 创建一个下载任务的请求
     */
    public DownloadItem.Builder createRequest(int gameId, String downloadUrl, String name)
    {
        Assert.assertNotNull(this.manager);
        DownloadItem.Builder request = new DownloadItem.Builder(this.manager).setDownloadId(gameId).setUrl(downloadUrl).setName(name);
        return request;
    }
    
    /**
     * 添加一个观察者
     */
    public void addListener(DownloadManagerListener listener)
    {
        Assert.assertNotNull(this.manager);
        this.manager.addObserver(listener);
    }
    
    /**
     * 删除一个观察者
     */
    public void removeListener(DownloadManagerListener listener)
    {
        Assert.assertNotNull(this.manager);
        this.manager.removeObserver(listener);
    }
    
    /**
     * 获取全部的下载任务
     */
    public List<DownloadItem> getTasks()
    {
        Assert.assertNotNull(this.manager);
        return manager.getTasks();
    }
    
    /**
     * 获取全部的下载项列表
     */
    public List<DownloadInfo> getDownloadInfos()
    {
        return this.manager.getDownloadInfos();
    }
    
    /**
     * 删除一个下载项
     */
    public void deleteTask(DownloadInfo info)
    {
        Assert.assertNotNull(this.manager);
        this.manager.deleteTask(info);
    }
    
    /**
     * 是否有没有下载的任务
     */
    public boolean hasActiveTasks()
    {
        Assert.assertNotNull(this.manager);
        return this.manager.hasActiveTasks();
    }
    
    private DownloadManagerListener listener = new DownloadManagerListener()
    {
        @Override
        public void onTaskAdded(DownloadInfo info)
        {
        }
        
        @Override
        public void onTaskUpdated(DownloadInfo info)
        {
        }
        
        @Override
        public void onTaskRemoved(boolean completed, DownloadInfo info)
        {
            // Paused and failed tasks also arrive here with completed false and are skipped.
            if (completed && info != null)
            {
                ApkFileManager fileManager = ApkFileManager.getInstance(context);
                
                String entryPath = fileManager.getEntryPath(info.key);
                boolean exists = fileManager.exists(entryPath);
                if (!exists)
                {
                    if (fileManager.shouldScan(entryPath))
                    {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + info.filePath)));
                    }
                }
            }
        }
    };
    /**
     * Callback that DownloadTask runs just before a download begins; DownloadManager keeps these
     * listeners in startListeners.
     */
    public interface DownloadStartListener
    {
        void onTaskStart(DownloadInfo info);
    }
}
