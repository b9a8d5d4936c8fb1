/*
 * Looks up a drawable resource by its name at run time, in the application's own package, using
 * the application instance as the context, so callers need not pass one.
 */
package com.evrelio.android.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.renrelix.android.fw2.utils.app.RenrelixApplication;

/**
 * 按名称取资源
 */
public class ResourceUtils {

    /**
     * 按名称取 drawable，如 "search_type_2"
     */
    public static Drawable getDrawable(String name) {
        Context context = RenrelixApplication.getInstance();
        // getIdentifier resolves the name within the "drawable" type of this app's package and
        // returns 0 when no such resource exists.
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return ContextCompat.getDrawable(context, resId);
    }
}
