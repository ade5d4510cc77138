package com.jallafen.gamesdk.common.utils_base.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具
 */
public class SPUtils {

    private static final String FILE_NAME = "jd_sdk_data";

    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on every call; all of them share one preferences file, so a value put
     * through one is read by the others.
     */
    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * @return 保存的值，没有保存过时返回 ""
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }
}
