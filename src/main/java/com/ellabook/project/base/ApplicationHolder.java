package com.ellabook.project.base;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. The Application sets it
 * at start.
 */
public class ApplicationHolder {

    private static Context context;

    public static void setContext(Context context) {
        ApplicationHolder.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
