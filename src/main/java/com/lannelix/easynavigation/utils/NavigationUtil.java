/*
 * Converts density-independent pixels to pixels and reads the screen size in pixels, all from the
 * context's display metrics.
 */
package com.lannelix.easynavigation.utils;

import android.content.Context;

public class NavigationUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounds to the nearest pixel for positive values: at density 2.75, 24 dp gives 66.5, which
     * truncates to 66.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
