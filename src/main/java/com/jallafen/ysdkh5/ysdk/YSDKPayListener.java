/*
 * Handles YSDK payment results for one order placed from a WebView page. A successful or unknown
 * result reads the saved YSDK login record, reports the order to CPS, then sends the order number
 * and login credentials to the backend in an asynchronous GET for verification. The server reply
 * decides the toast shown and whether payError tells the page the payment failed. Cancels,
 * failures and non-zero return codes go straight to payError.
 */
package com.jallafen.ysdkh5.ysdk;

import android.app.Activity;
import android.widget.Toast;

import com.jallafen.gamesdk.common.utils_base.cache.SPUtils;
import com.jallafen.gamesdk.common.utils_base.net.HttpUtils;
import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jallafen.ysdkh5.JDCore;
import com.jallafen.ysdkh5.cps.CpsReport;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YSDKPayListener implements PayListener {

    private WebView webView;
    private Activity mActivity;
    /**
     * Order number from this SDK, used as both the order id and the extra field of the CPS report
     * and as order_no in verification.
     */
    private String jd_orderId;

    public YSDKPayListener(Activity activity, String jd_orderId, WebView webView) {
        this.webView = webView;
        this.mActivity = activity;
        this.jd_orderId = jd_orderId;
    }

    @Override
    public void OnPayNotify(PayRet payRet) {
        // ret 0 means the pay call returned and payState says how it ended. A payState other than
        // -1, 0, 1 or 2 triggers nothing.
        if(payRet.ret == 0) {
            //支付状态通知
            switch (payRet.payState) {
                case -1:
                case 0:
                    //支付成功或支付结果未知：上报订单并向服务端校验
                    LogUtils.d("JDSDK", "用户支付成功，支付金额" + payRet.realSaveNum + ";使用渠道：" + payRet.payChannel + ";发货状态：" + payRet.provideState + ";业务类型：" + payRet.extendInfo + ";建议查询余额：" + payRet.toString());
                    //登录状态保存实体
                    UserLoginRet ret = new UserLoginRet();
                    // Fills ret with the stored login of the current user. Its platform decides
                    // which token is sent to the server.
                    YSDKApi.getLoginRecord(ret);
                    String logintype ="";
                    String pay_token ="";
                    String pf= ret.pf;
                    String pfkey=ret.pf_key;

                    // QQ logins send the pay token and WeChat logins the refresh token. Any other
                    // platform leaves both pay_token and logintype as empty strings.
                    if(ePlatform.getEnum(ret.platform) == ePlatform.QQ ){
                        pay_token=ret.getPayToken();
                        logintype ="qq";
                    }else  if(ePlatform.getEnum(ret.platform) == ePlatform.WX){
                        pay_token=ret.getRefreshToken();
                        logintype ="wx";
                    }
                    String openid = ret.open_id;
                    String openkey = ret.getAccessToken();
                    // The amount is realSaveNum divided by 10, so 60 reports 6. The CPS report
                    // happens before verification starts.
                    CpsReport.getInstance().orderReport(mActivity, "元宝", jd_orderId, payRet.realSaveNum/10, jd_orderId);

                    checkPay(jd_orderId, logintype, openkey, openid, pay_token, pf, pfkey);

                    break;
                case 1:
                    LogUtils.d("JDSDK", "取消支付" + payRet.toString());
                    payError(payRet.msg);
                    break;
                case 2:
                    LogUtils.d("JDSDK", "支付失败" + payRet.toString());
                    payError(payRet.msg);
                    break;
            }
        } else {
            // With a non-zero ret, flag names the error. Every branch, including default, passes
            // the SDK message to payError.
            switch (payRet.flag) {
                case 3100:
                    LogUtils.d("JDSDK", "登陆态过期，请重新登陆："+payRet.toString());
                    payError(payRet.msg);
                    break;
                case 4001:
                    LogUtils.d("JDSDK", "YSDK 支付失败，用户取消"+payRet.toString());
                    payError(payRet.msg);
                    break;
                case 4002:
                    LogUtils.d("JDSDK", "YSDK 支付失败，参数错误"+payRet.toString());
                    payError(payRet.msg);
                    break;
                default:
                    LogUtils.d("JDSDK", "YSDK 支付异常"+payRet.toString());
                    payError(payRet.msg);
                    break;
            }
        }
    }

    /**
     * Tells the page the payment failed. The map (code 0, the description, action 3) goes to
     * JDCore, which invokes JavaScript in the WebView given at construction.
     */
    public void payError(String desc) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("code", 0);  //支付失败
        map.put("msg", desc);
        map.put("action",3);
        JDCore.getInstance().invokeJavaScript(webView, map);
    }

    public void checkPay(String orderNo, String logintype, String openkey, String openid, String pay_token, String pf, String pfkey){
        // The access token comes from shared preferences. DEBUG_TYPE comes from manifest meta-data
        // and is appended without URL encoding.
        String access_token=SPUtils.getInstance(mActivity).getString("access_token");
        String debugtype= ParameterUtils.getMetaData(mActivity, "DEBUG_TYPE");

        String url = "";

        // Each parameter is UTF-8 URL-encoded. If encoding throws, for example on a null value,
        // the stack trace is printed and url stays the empty string that is then requested.
        try {
            url="https://api.gamesdk.example/index.php?r=order/payorderforyyb&" +
                    "access_token="+ URLEncoder.encode(access_token,"utf-8")+
                    "&order_no="+URLEncoder.encode(orderNo,"utf-8")+
                    "&logintype="+URLEncoder.encode(logintype,"utf-8")+
                    "&openid="+URLEncoder.encode(openid,"utf-8")+
                    "&openkey="+URLEncoder.encode(openkey,"utf-8")+
                    "&pay_token="+URLEncoder.encode(pay_token,"utf-8")+
                    "&pf="+URLEncoder.encode(pf,"utf-8")+
                    "&pfkey="+URLEncoder.encode(pfkey,"utf-8")+
                    "&debugtype="+debugtype;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("JDSDK", "支付校验订单："+orderNo);
        // The request is asynchronous, so checkPay returns before verification ends. The callback
        // keeps the activity and WebView referenced until then.
        HttpUtils.doGetAsyn(mActivity, url, new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {
                // A null result counts as a failed request and is reported as a payment exception.
                if(result == null) {
                    payError("支付异常！");
                    return;
                }
                //支付成功后
                try {
                    JSONObject json = new JSONObject(result);
                    // Server code 1 confirms the order and only shows a toast, with no callback to
                    // the page. Any other code shows the server's message and calls payError.
                    if(json.getInt("code") == 1){
                        Toast.makeText(mActivity, "支付成功",Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(mActivity, json.getString("message"),Toast.LENGTH_LONG).show();
                        payError("支付失败！");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    payError("支付异常！");
                }

                // Logged for every non-null reply, including ones that failed to parse.
                LogUtils.d("JDSDK", "支付校验返回："+result);
            }

        });
    }

}
