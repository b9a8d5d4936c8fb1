/*
 * Reports whether external storage is mounted and how much of it is used or free, as
 * human-readable sizes. Both size methods query StatFs on the external storage root.
 */
package com.evrelio.android.app.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

/**
 * 外部存储空间
 */
public class StorageSpaceUtils {

    public static boolean isExternalStorageMounted() {
        // Compares against the MEDIA_MOUNTED constant, so mounted read-only storage counts as not
        // mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 已用空间，如 "1.2 GB"
     */
    public static String getUsedSpace(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The block size is cast to long before multiplying so large volumes do not overflow int.
        // For example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000, which is above
        // the int maximum of 2,147,483,647.
        long used = (long) stat.getBlockSize() * (stat.getBlockCount() - stat.getAvailableBlocks());
        return Formatter.formatFileSize(context, used);
    }

    /**
     * 可用空间
     */
    public static String getAvailableSpace(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long available = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        return Formatter.formatFileSize(context, available);
    }
}
