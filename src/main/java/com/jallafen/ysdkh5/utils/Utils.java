package com.jallafen.ysdkh5.utils;

import android.content.Context;
import android.provider.Settings;

public class Utils {

    private static Utils instance;

    /**
     * One shared instance, built on first use under the class lock.
     */
    public static synchronized Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    /**
     * 设备ID：Settings.Secure 的 ANDROID_ID
     */
    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
