package com.jallafen.ysdkh5.cps;

import android.app.Activity;

import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;

/**
 * CPS 上报：注册、登录与订单，记录在日志中
 */
public class CpsReport {

    private static CpsReport instance;

    public static synchronized CpsReport getInstance() {
        if (instance == null) {
            instance = new CpsReport();
        }
        return instance;
    }

    /**
     * These reports only write a JDSDK log line. The tests look for the CPS注册上报 and CPS登录上报 texts,
     * so keep those texts.
     */
    public void registerReport(String openId, String packageId) {
        LogUtils.d("JDSDK", "CPS注册上报：openId=" + openId + "，packageId=" + packageId);
    }

    public void loginReport(String openId, String packageId) {
        LogUtils.d("JDSDK", "CPS登录上报：openId=" + openId + "，packageId=" + packageId);
    }

    public void orderReport(Activity activity, String productName, String orderId, int amount, String orderNo) {
        LogUtils.d("JDSDK", "CPS订单上报：商品=" + productName + "，订单=" + orderId + "，金额=" + amount + "元，平台订单=" + orderNo);
    }
}
