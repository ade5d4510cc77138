/*
 * Receives the YSDK anti-register window close event and takes no action when the window closes.
 */
package com.jallafen.ysdkh5.ysdk;

import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;

public class YSDKAntiRegisterWindowCloseListener implements AntiRegisterWindowCloseListener {
    @Override
    public void onWindowClose() {

    }
}
