package com.ellabook.project.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values of the app ("user_id", "session_key", "user_level", ...) in the SharedPreferences
 * file "ella_sp".
 */
public class SPSaveManager {

    private final SharedPreferences sp;

    private SPSaveManager(Context context) {
        sp = context.getSharedPreferences("ella_sp", Context.MODE_PRIVATE);
    }

    /** Android keeps one SharedPreferences per file, so a new manager each time reads the same data. */
    public static SPSaveManager getInstance(Context context) {
        return new SPSaveManager(context);
    }

    /** The value of key, "" when absent. */
    public String getInfo(String key) {
        return sp.getString(key, "");
    }

    public void saveInfo(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
