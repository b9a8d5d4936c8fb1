/*
 * Thin helpers around the package manager and external storage. They check whether an app is
 * installed, read the package name out of an APK file on disk, and build the external storage root
 * path.
 */
package com.evrelio.android.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.renrelix.android.fw2.utils.PackageUtils;

import java.io.File;

/**
 * 安装包与存储路径工具类
 */
public class StorageUtils {

    /**
     * 应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Delegates the check to the framework utility.
        return PackageUtils.isPackageInstalled(context, packageName);
    }

    /**
     * 解析安装包文件的包名，解析不出时返回null
     */
    public static String getArchivePackageName(Context context, String apkPath) {
        // Flags 0 ask for only the basic package info. The result is null when the file cannot be
        // parsed as a package.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * 外部存储根目录，以分隔符结尾
     */
    public static String getExternalStoragePath() {
        // The separator is appended so callers can concatenate a file name directly onto the
        // result.
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }
}
