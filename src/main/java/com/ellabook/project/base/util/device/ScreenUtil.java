/*
 * Reads the display width in pixels from the context's resource display metrics.
 */
package com.ellabook.project.base.util.device;

import android.content.Context;

public class ScreenUtil {

    /** Screen width in pixels. */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
