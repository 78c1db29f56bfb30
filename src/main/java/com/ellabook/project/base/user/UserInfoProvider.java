/*
 * Reads login state and reading level from the shared SPSaveManager store and keeps boolean guide
 * flags in a private preferences file; every method gets its context from ApplicationHolder.
 */
package com.ellabook.project.base.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.base.storage.SPSaveManager;

/**
 * The signed-in user's state, and one-time guide flags (SharedPreferences "ella_guide").
 */
public class UserInfoProvider {

    public static boolean isLogin() {
        // Signed in means a non-empty user_id; both null and "" count as signed out.
        return !TextUtils.isEmpty(SPSaveManager.getInstance(ApplicationHolder.getContext()).getInfo("user_id"));
    }

    /** The user's reading level, "" when unknown. */
    public static String getUserLevel() {
        return SPSaveManager.getInstance(ApplicationHolder.getContext()).getInfo("user_level");
    }

    public static boolean isGuideAvailable(String key, boolean defValue) {
        // defValue is returned for any key that was never set.
        return guides().getBoolean(key, defValue);
    }

    public static void setGuide(String key, boolean available) {
        // apply writes to disk asynchronously, but the new value is visible to isGuideAvailable at
        // once.
        guides().edit().putBoolean(key, available).apply();
    }

    private static SharedPreferences guides() {
        return ApplicationHolder.getContext().getSharedPreferences("ella_guide", Context.MODE_PRIVATE);
    }
}
