/*
 * Shows short or long toasts through one lazily created Toast on the application context, so each
 * new message replaces the text of the toast on screen rather than queueing another. Failures
 * while formatting or showing are printed, not thrown.
 */
package com.renrelix.android.fw2.utils;

import android.widget.Toast;

import com.renrelix.android.fw2.utils.app.RenrelixApplication;

public class ToastUtils {

    private static Toast toast;

    private static Toast getToast() {
        if (toast == null) {
            toast = Toast.makeText(RenrelixApplication.getInstance(), "", Toast.LENGTH_SHORT);
        }
        return toast;
    }

    /**
     * 短时间对话提示条
     */
    public static void showShort(int resId, Object... formatArgs) {
        formatAndShow(Toast.LENGTH_SHORT, resId, formatArgs);
    }

    /**
     * 长时间对话提示条
     */
    public static void showLong(CharSequence message) {
        showToast(Toast.LENGTH_LONG, message);
    }

    /* 参数格式化 */
    private static void formatAndShow(int duration, int resId, Object... formatArgs) {
        try {
            // Context.getString applies the format arguments, and a missing resource id throws
            // here and is printed.
            showToast(duration, ResourceUtils.getString(resId, formatArgs));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showToast(int duration, CharSequence message) {
        try {
            Toast sharedToast = getToast();
            if (CommonUtils.isNotNull(sharedToast)) {
                sharedToast.setText(message);
                sharedToast.setDuration(duration);
                sharedToast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
