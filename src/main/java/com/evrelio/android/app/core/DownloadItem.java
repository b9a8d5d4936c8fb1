/*
 * Holds one download task in memory, created from the Builder for a new download or from a stored
 * DownloadInfo, and turned back into a record by toInfo. Control calls are forwarded to the owning
 * DownloadManager, and both constructors register the item with it through bindTaskState.
 * setListener keeps observation in step with the listener: it unobserves before a switch and
 * observes again only for a non-null listener. Items are equal by key and are ordered by
 * createTime.
 */
package com.evrelio.android.app.core;

import android.text.TextUtils;

import java.io.File;

public class DownloadItem implements Comparable {
    int downloadId;
    String key;
    String url;
    String name;
    String path;
    String source;
    String extras;

    long createTime;
    long downloadedLength;
    long totalBytes;

    DownloadProgressListener listener;

    private DownloadManager manager;

    @Override
    public int compareTo(Object o) {
        // An argument that is not a DownloadItem throws ClassCastException; null gives 0 through
        // compareCreateTime.
        DownloadItem task = (DownloadItem) o;
        return compareCreateTime(task);
    }

    private DownloadItem(DownloadManager manager, int downloadId, String url, String name, String source,
                          String extras, DownloadProgressListener listener) {
        this.manager = manager;
        this.downloadId = downloadId;
        this.url = url;
        this.name = name;
        // Path is DOWNLOAD_DIR, the platform separator and the name: name "a.apk" gives
        // DOWNLOAD_DIR + "/a.apk" on Android.
        this.path = DownloadManager.DOWNLOAD_DIR + File.separator + name;
        this.source = source;
        // generateKey reads downloadId and name, so both must be assigned before this line.
        this.key = generateKey();
        this.extras = extras;
        this.listener = listener;

        // Registration comes last, so the manager receives an item whose fields are all set.
        this.manager.bindTaskState(this);
    }

    public DownloadItem(DownloadManager manager, DownloadInfo info, DownloadProgressListener listener) {
        this.manager = manager;
        this.downloadId = info.id;
        this.url = info.url;
        this.name = info.title;
        // A restored item keeps its stored path rather than rebuilding it, and downloadedLength
        // and totalBytes stay 0 here.
        this.path = info.filePath;
        this.source = info.packageName;
        this.key = info.key;
        this.extras = info.tag;
        this.createTime = info.createdTime;
        this.listener = listener;

        this.manager.bindTaskState(this);
    }

    // Key is the download id followed by the file name's extension, if any.
    private String generateKey() {
        // Id 12 with name "app.v2.apk" gives "12.apk", because only the last dot counts and the
        // dot is kept; name "README" gives "12".
        StringBuilder sb = new StringBuilder();
        sb.append(downloadId);
        int index = name.lastIndexOf(".");
        if (index >= 0) {
            sb.append(name.substring(index));
        }

        return sb.toString();
    }

    DownloadInfo toInfo() {
        // Only id, key, url, name, path, source and extras go into the record; createTime and the
        // byte counts are not passed.
        return new DownloadInfo(this.downloadId, this.key, this.url, this.name, this.path, this.source, this.extras);
    }

    public long getDownloadId() {
        return this.downloadId;
    }

    public long getDownloadedLength() {
        return this.downloadedLength;
    }

    public String getKey() {
        return this.key;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public String getSource() {
        return this.source;
    }

    public String getExtras() {
        return this.extras;
    }

    public int getId() {
        return this.downloadId;
    }

    public String getPackageName() {
        return this.source;
    }

    // 0 表示大小未知
    public long getTotalBytes() {
        return this.totalBytes;
    }

    public void start() {
        manager.startTask(this);
    }

    public void pause() {
        manager.pauseTask(this);
    }

    public void resume() {
        manager.resumeTask(this);
    }

    public void cancel() {
        manager.cancelTask(this);
        // The field is cleared directly, not through setListener, so no unobserve call is made
        // here.
        this.listener = null;
    }

    public void activate() {
        manager.observeTaskState(this);
    }

    public void deactivate() {
        manager.unobserveTaskState(this);
    }

    public void detachListener() {
        setListener(null);
    }

    public void setListener(DownloadProgressListener listener) {
        // Setting the same listener again does nothing; null only stops observation.
        if (this.listener != listener) {
            manager.unobserveTaskState(this);
            this.listener = listener;
            if (this.listener != null) {
                manager.observeTaskState(this);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DownloadItem other = (DownloadItem) o;
        // Equality rests on key alone, so two items with the same key are equal even if other
        // fields differ, and two null keys are equal.
        return key != null ? key.equals(other.key) : other.key == null;
    }

    public int compareCreateTime(DownloadItem other) {
        int ret = 0;
        if (other != null) {
            // Only the sign of the difference is used: createTime 100 against 250 gives -150, so
            // the result is -1. A null other gives 0.
            long cmp = this.createTime - other.createTime;
            if (cmp != 0) {
                ret = (cmp > 0) ? 1 : -1;
            }
        }

        return ret;
    }

    public static class Builder {
        private DownloadManager manager;

        private int downloadId;
        private String url;
        private String name;
        private String source;
        private String extras;

        private DownloadProgressListener listener;

        public Builder(DownloadManager manager) {
            this.manager = manager;
        }

        /**
         * Id, url and name setters are package-private, so only code in this package can set them;
         * unset, the id is 0.
         */
        Builder setDownloadId(int downloadId) {
            this.downloadId = downloadId;
            return this;
        }

        Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setExtras(String extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Aliases: the package name is stored as source and the icon URL as extras.
         */
        public Builder setPackageName(String packageName) {
            return setSource(packageName);
        }

        public Builder setIcon(String iconUrl) {
            return setExtras(iconUrl);
        }

        public DownloadItem build() {
            // Only url and name are checked, so "" or null for either throws; source and extras
            // may stay null.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("url or name can't be empty!");
            }

            return new DownloadItem(manager, downloadId, url, name, source, extras, listener);
        }
    }
}
