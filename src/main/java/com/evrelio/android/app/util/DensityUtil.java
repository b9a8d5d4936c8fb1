/*
 * Converts dp to pixels rounded to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, truncated to 5.
 */
package com.evrelio.android.app.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
