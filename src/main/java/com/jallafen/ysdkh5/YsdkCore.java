package com.jallafen.ysdkh5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.ysdkh5.entity.PayEntity;
import com.jallafen.ysdkh5.entity.RoleEntity;
import com.jallafen.ysdkh5.ysdk.YSDKPayListener;
import com.jallafen.ysdkh5.ysdk.YSDKUserListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;

public class YsdkCore {

    private static YsdkCore instance;

    /**
     * Created on first use; synchronized so that two threads cannot build two instances.
     */
    public static synchronized YsdkCore getInstance(){
        if (instance == null){
            instance = new YsdkCore();
        }
        return instance;
    }

    /**
     * 应用宝登录：设置登录回调并弹出QQ/微信登录选择框
     * @param activity
     * @param webView
     */
    public void ysdkLogin(Activity activity, WebView webView){
        YSDKUserListener userListener = new YSDKUserListener(activity, webView);
        // Each call registers a new listener before the view opens, replacing any listener set
        // earlier.
        YSDKApi.setUserListener(userListener);
        userListener.showLoginView(activity);
    }

    /**
     * 应用宝支付，游戏币数 = 金额(分)/10
     * @param activity
     * @param entity
     * @param orderNo 平台订单号
     * @param webView
     */
    public void ysdkPay(Activity activity, PayEntity entity, String orderNo, WebView webView){
        // Integer division drops the remainder: 600 fen gives "60", and 605 also gives "60".
        String saveValue = String.valueOf(entity.getMoney() / 10);
        LogUtils.d("JDSDK", "应用宝支付，订单：" + orderNo + "，游戏币：" + saveValue);
        YSDKApi.recharge(saveValue, new YSDKPayListener(activity, orderNo, webView));
    }

    /**
     * 上报角色信息到YSDK
     * @param activity
     * @param entity
     * @param webView
     */
    public void submitRoleInfo(Activity activity, RoleEntity entity, WebView webView){
        LogUtils.d("JDSDK", "YSDK角色上报：" + entity.toString());
        // The event type is not passed on, so YSDK gets the same call for create, login, level-up
        // and rename.
        YSDKApi.reportGameRoleInfo(entity.getServerID(), entity.getServerName(), entity.getRoleID(), entity.getRoleName(), entity.getRoleLevel());
    }

    /**
     * 退出游戏确认框
     * @param activity
     */
    public void exit(final Activity activity){
        // Cancel has no listener, so it only closes the dialog. Exit finishes the activity.
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
