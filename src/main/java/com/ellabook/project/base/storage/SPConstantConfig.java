package com.ellabook.project.base.storage;

import android.content.Context;

import com.ellabook.project.base.HttpHomeInfo;
import com.ellabook.project.base.HttpUserInfo;
import com.google.gson.Gson;

/**
 * Stored objects (as JSON) and values read from SPSaveManager.
 */
public class SPConstantConfig {

    private static final Gson GSON = new Gson();

    /** The stored signed-in user, null when none. */
    public static HttpUserInfo getHttpUserInfo(Context context) {
        return GSON.fromJson(SPSaveManager.getInstance(context).getInfo("http_user_info"), HttpUserInfo.class);
    }

    public static void saveHttpUserInfo(Context context, HttpUserInfo userInfo) {
        SPSaveManager.getInstance(context).saveInfo("http_user_info", GSON.toJson(userInfo));
    }

    /** The cached home page info, null when none. */
    public static HttpHomeInfo getHomePageInfo(Context context) {
        return GSON.fromJson(SPSaveManager.getInstance(context).getInfo("home_page_info"), HttpHomeInfo.class);
    }

    public static String getUserLevel(Context context) {
        return SPSaveManager.getInstance(context).getInfo("user_level");
    }
}
