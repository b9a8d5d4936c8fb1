/*
 * Keeps one process-wide helper, bound to the application context, for downloaded files: it sorts
 * names by extension, resolves paths under the shared Downloads directory and launches a view
 * intent for a finished file. Extension lookup feeds isApk, isAudio and shouldScan. openFile turns
 * a path into a FileProvider content URI on Android N and later, or a file URI before that, and
 * always sends the package-archive MIME type.
 */
package com.evrelio.android.app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class ApkFileManager {
    private static ApkFileManager instance;
    private Context context;

    private ApkFileManager(Context context) {
        this.context = context;
    }

    public static ApkFileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkFileManager.class) {
                // The application context is stored so that the singleton does not hold the
                // caller's activity. Once the instance exists, later calls ignore their argument.
                instance = new ApkFileManager(context.getApplicationContext());
            }
        }

        return instance;
    }

    public String getFileExtension(String fileName) {
        int index = fileName.lastIndexOf(".");
        String ext;
        // A name with no dot, or one ending in a dot, gives "unknown": "song.MP3" gives "mp3",
        // while "README" and "file." give "unknown". The dot is searched in the whole string, so
        // "dir.v2/file" gives "v2/file". Lower-casing lets isApk and isAudio compare with
        // lower-case literals.
        if (index == -1 || index == fileName.length() - 1) {
            ext = "unknown";
        } else {
            ext = fileName.substring(index + 1).toLowerCase();
        }

        return ext;
    }

    public boolean isApk(String fileExt) {
        return "apk".equals(fileExt);
    }

    public boolean isAudio(String fileExt) {
        return "mp3".equals(fileExt) || "flac".equals(fileExt) ||
                "aac".equals(fileExt) || "amr".equals(fileExt) ||
                "wav".equals(fileExt) || "ogg".equals(fileExt);
    }

    /**
     * 下载项在下载目录（DownloadManager.DOWNLOAD_DIR）中的路径：key 为下载id加文件扩展名
     */
    public String getEntryPath(String key) {
        // Joins key onto the shared external Downloads directory without checking that the file
        // exists: key "12.apk" becomes that directory plus "/12.apk".
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), key).getPath();
    }

    public boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * 媒体文件（音频）需要通知媒体库扫描，安装包不需要
     */
    public boolean shouldScan(String path) {
        // Given a full path, the extension is whatever follows the last dot in the path.
        return isAudio(getFileExtension(path));
    }

    public void openDownloaded(String url, String filePath) {
        openFile(filePath);
    }

    public void openFile(String filePath) {
        // An empty path or a missing file makes this a no-op.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            Intent installIntent = new Intent();
            installIntent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Started from the application context, so a new task is needed here too.
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                // getUriForFile needs a FileProvider declared under this exact authority whose
                // paths cover the file; otherwise it throws.
                Uri apkUri = FileProvider.getUriForFile(context, "com.evrelio.android.app.fileprovider", new File(filePath));
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                installIntent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // If no app handles the intent, startActivity throws ActivityNotFoundException.
            context.startActivity(installIntent);
        }
    }
}
