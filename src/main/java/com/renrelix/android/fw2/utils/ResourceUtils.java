/*
 * Looks up strings and resource ids through the application instance's resources and package name.
 */
package com.renrelix.android.fw2.utils;

import com.renrelix.android.fw2.utils.app.RenrelixApplication;

/**
 * 资源获取工具类
 */
public class ResourceUtils {

    public static String getString(int resId) {
        return RenrelixApplication.getInstance().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return RenrelixApplication.getInstance().getString(resId, formatArgs);
    }

    public static int getStringId(String strName) {
        return getResourceId(strName, "string");
    }

    /**
     * 根据名称和类型获取资源 Id
     */
    private static int getResourceId(String strName, String idType) {
        // getIdentifier returns 0 when no resource of that name and type exists, for example an
        // unknown string name.
        return RenrelixApplication.getInstance().getResources().getIdentifier(strName, idType, RenrelixApplication.getInstance().getPackageName());
    }
}
