/*
 * Forwards info messages to Android's Log.i with the caller's tag.
 */
package com.ellabook.project.base.log;

import android.util.Log;

public class EllaLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
