/*
 * Supplies the extra payload that YSDK attaches to Bugly crash reports: a text message stamped
 * with the crash time, and an empty byte array as the data.
 */
package com.jallafen.ysdkh5.ysdk;

import android.util.Log;

import com.tencent.ysdk.module.bugly.BuglyListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YSDKBuglyListener implements BuglyListener {

    @Override
    public String OnCrashExtMessageNotify() {
        Log.d("JDSDK","OnCrashExtMessageNotify called");
        Date date = new Date();
        // The time is formatted with the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "new Upload extra crashing message for bugly on " + sdf.format(date);
    }

    @Override
    public byte[] OnCrashExtDataNotify() {
        return new byte[0];
    }
}
