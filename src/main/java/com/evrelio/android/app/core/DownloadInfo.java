package com.evrelio.android.app.core;

public class DownloadInfo implements Comparable
{
    /**
     * the id of the download info
     */
    public int id;
    
    /**
     * the key of the download info
     */
    public String key;
    
    /**
     * the url of the download file
     */
    public String url;
    
    /**
     * the title of the download info
     */
    public String title;
    
    /**
     * the total size of the download file
     */
    public long totalBytes;
    
    /**
     * the downloaded size of the file
     */
    public long currentBytes;
    
    /**
     * the downloaded file saved path
     */
    public String filePath;
    
    /**
     * the package name of the downloaded apk
     */
    public String packageName;
    
    /**
     * the status: 0 none, 1 downloading, 2 completed, 3 failed, 4 paused, 5 pending
     */
    public int status;
    
    /**
     * the tag of the download info
     */
    public String tag;

    /**
     * the creation time of the download info
     */
    public long createdTime;
    
    /**
     * the time the download completed
     */
    public long finishTime;

    @Override
    public int compareTo(Object another)
    {
        return compareByTime((DownloadInfo) another);
    }

    public DownloadInfo(){
        createdTime = System.currentTimeMillis();
    }
    
    public DownloadInfo(int downloadId, String key, String url, String title, String filepath, String packageName, String tag)
    {
        this.id = downloadId;
        this.key = key;
        this.url = url;
        this.title = title;
        this.filePath = filepath;
        this.packageName = packageName;
        this.tag = tag;

        createdTime = System.currentTimeMillis();
    }
    
    /**
     * 文件是否下载完成
     */
    public boolean isCompleted()
    {
        // Status 2 means completed; see the status codes on the field above.
        return 2 == status;
    }
    
    /**
     * 按时间比较，降序
     */
    public int compareByTime(DownloadInfo another)
    {
        int result = 0;
        if (another != null)
        {
            // Newer finishTime sorts first, and a null other item counts as equal. This keeps
            // the sign instead of casting the long difference to int, so the result cannot
            // overflow.
            long timeDiff = finishTime - another.finishTime;
            if (timeDiff != 0)
            {
                result = timeDiff > 0 ? -1 : 1;
            }
        }
        return result;
    }
}
