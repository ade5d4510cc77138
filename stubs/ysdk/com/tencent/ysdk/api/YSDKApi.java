/*
 * Stand-in for Tencent YSDK's entry point (no registry serves the SDK): only the members this app
 * calls. Sign-in gives a stand-in account per platform; billing answers unpaid unless a test's own
 * call to setPaid(true) says otherwise. Callbacks arrive on the main thread, as YSDK's do.
 */
package com.tencent.ysdk.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class YSDKApi {

    private static final String TAG = "YSDK";
    private static final int FLAG_NOT_LOGGED_IN = 3100;
    private static final Map<ePlatform, String> OPEN_IDS = new EnumMap<>(ePlatform.class);

    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static AntiAddictListener antiAddictListener;
    private static AntiRegisterWindowCloseListener antiRegisterWindowCloseListener;
    private static UserLoginRet record;
    private static boolean paid;

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static synchronized void login(ePlatform platform) {
        String openId = OPEN_IDS.get(platform);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            OPEN_IDS.put(platform, openId);
        }
        record = new UserLoginRet(platform.val, openId, token(), token(), token(), "desktop_m_" + platform.name().toLowerCase(), token());
        final UserLoginRet ret = new UserLoginRet();
        ret.copyFrom(record);
        final UserListener listener = userListener;
        if (listener != null) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.OnLoginNotify(ret);
                }
            });
        }
    }

    public static synchronized void logout() {
        record = null;
    }

    /** Fills ret with the signed-in record, or flag 3100 when no one is signed in. */
    public static synchronized void getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            ret.copyFrom(new UserLoginRet());
            ret.flag = FLAG_NOT_LOGGED_IN;
            ret.msg = "未登录";
        } else {
            ret.copyFrom(record);
        }
    }

    /** Buys saveValue game coins for the signed-in account. */
    public static synchronized void recharge(String saveValue, final PayListener listener) {
        final PayRet ret = new PayRet();
        if (record == null) {
            ret.ret = 1;
            ret.flag = FLAG_NOT_LOGGED_IN;
            ret.msg = "未登录";
        } else if (paid) {
            ret.payState = 0;
            ret.realSaveNum = Integer.parseInt(saveValue);
            ret.payChannel = record.platform;
            ret.msg = "支付成功";
        } else {
            ret.payState = 1;
            ret.msg = "用户未支付";
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    /** Only a test's own call sets the stand-in's billing to paid. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void reportGameRoleInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        Log.d(TAG, "role report: server " + serverId + " " + serverName + ", role " + roleId + " " + roleName + ", level " + roleLevel);
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        antiRegisterWindowCloseListener = listener;
    }

    /** The stand-in starts no activity of its own, so no result is its. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
