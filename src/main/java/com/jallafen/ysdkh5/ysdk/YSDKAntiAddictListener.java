/*
 * Receives YSDK anti-addiction time-limit and login-limit notifications and ignores both, so
 * neither callback triggers any game action.
 */
package com.jallafen.ysdkh5.ysdk;

import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

public class YSDKAntiAddictListener implements AntiAddictListener {
    @Override
    public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {

    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {

    }
}
