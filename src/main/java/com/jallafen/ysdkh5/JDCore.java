package com.jallafen.ysdkh5;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.jallafen.gamesdk.common.utils_base.cache.SPUtils;
import com.jallafen.gamesdk.common.utils_base.net.HttpUtils;
import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jallafen.gamesdk.common.utils_base.utils.T;
import com.jallafen.ysdkh5.entity.PayEntity;
import com.jallafen.ysdkh5.entity.RoleEntity;
import com.jallafen.ysdkh5.utils.JDSignUtils;
import com.jallafen.ysdkh5.utils.Utils;
import com.tencent.smtt.sdk.WebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the H5 page and the game platform server: every request here answers the page through
 * invokeJavaScript with "code" (1 ok, 0 failed), "msg" and "action" (1 init, 2 login, 3 order or
 * payment).
 */
public class JDCore {

    private static JDCore instance;

    /**
     * Lazily creates one shared instance; synchronized so two threads cannot each build their own.
     */
    public static synchronized JDCore getInstance(){
        if (instance == null){
            instance = new JDCore();
        }
        return instance;
    }

    /**
     * 景点平台初始化功能
     * @param activity
     * @param webView
     */
    public void jdInit(final Activity activity, final WebView webView){
        // Both ids come from manifest meta-data, so a build without these keys fails init before
        // any request.
        String game_id = ParameterUtils.getMetaData(activity,"JDAppId");   //游戏在景点平台登记的ID
        String package_id = ParameterUtils.getMetaData(activity,"JDChannelId"); //游戏在景点平台登记的渠道ID
        // Both ids are required; if either is missing no request is sent and the page gets
        // "参数错误！".
        if (game_id != null && package_id != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("game_id", game_id);
            params.put("package_id", package_id);
            // idfa and identif both carry the same device id.
            params.put("idfa", Utils.getInstance().getDeviceId(activity));
            params.put("identif", Utils.getInstance().getDeviceId(activity));
            String url = "http://api.gamesdk.example/index.php?r=game/setting" + HttpUtils.paramsConvertUrl(params);
            LogUtils.d("JDSDK", "初始化url：" + url);
            // The page hears back only from inside this callback, always with action 1.
            HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    try {
                        // A null result is treated like a failed init, so the page is never left
                        // waiting.
                        if (result == null){
                            Map<String,Object> map = new HashMap<>();
                            map.put("code", 0);
                            map.put("action", 1);
                            map.put("msg", "初始化失败");
                            JDCore.getInstance().invokeJavaScript(webView, map);
                            return;
                        }
                        JSONObject object = new JSONObject(result);
                        // Only code 1 counts as success; any other code, or a body without "code",
                        // is reported as failure.
                        if (object.getInt("code") == 1) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("code",1);
                            map.put("action", 1);
                            map.put("msg", "初始化成功！");
                            JDCore.getInstance().invokeJavaScript(webView, map);
                        } else {
                            Map<String, Object> map = new HashMap<>();
                            map.put("code", 0);
                            map.put("action", 1);
                            map.put("msg", "初始化失败");
                            JDCore.getInstance().invokeJavaScript(webView, map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Map<String,Object> map = new HashMap<>();
                        map.put("code", 0);
                        map.put("msg", "初始化失败");
                        map.put("action", 1);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }
                }
            });
        }else{
            Map<String, Object> map = new HashMap<>();
            map.put("code", 0);
            map.put("action", 1);
            map.put("msg", "参数错误！");
            JDCore.getInstance().invokeJavaScript(webView, map);
        }
    }

    /**
     * 景点平台校验接口
     * @param mActivity
     * @param ssoid
     * @param accessToken
     * @param adId
     * @param channel
     * @param webView
     */
    public void checkLogin(final Activity mActivity, final String ssoid, String accessToken, final String adId, final int channel, final WebView webView){
        String game_id = ParameterUtils.getMetaData(mActivity, "JDAppId");
        String url = null;
        try {
            // If any value fails to encode (for example a null argument), url stays null and the
            // request below goes out with a null url.
            url = "https://api.gamesdk.example/index.php?r=user/getuserforandroid"+
            "&type="+ "oppo"+
            "&access_token="+ URLEncoder.encode(accessToken,"utf-8") +
            "&ssoid="+ URLEncoder.encode(ssoid,"utf-8") +
            "&game_id="+ URLEncoder.encode(game_id,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 不输出 access_token
        Log.e("JDSDK", "url:" + (url == null ? null : url.substring(0, url.indexOf("&access_token="))));

        // Every outcome reaches the page with action 2, either here or from fxLogin.
        HttpUtils.doGetAsyn(mActivity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                Log.d("JDSDK", "result：" + result);
                try {
                    // A null or non-JSON result throws here and ends in the catch below as "登录失败".
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 1){
                        // The account name is the ssoid and the password is derived from it: ssoid
                        // "123" gives "jd123oppogame", so the same ssoid always maps to the same
                        // platform account.
                        String user_name = ssoid;
                        String pwd = "jd"+user_name+"oppogame";    //注册时固定使用这个组合
                        //保存用户名
                        SPUtils.getInstance(mActivity).put("userName",user_name);
                        // userName is saved before the platform login, so it is stored even if
                        // fxLogin then fails.
                        JDCore.this.fxLogin(mActivity, user_name,pwd,String.valueOf(channel),adId, webView);
                    }else {
                        Log.d("JDSDK", "校验错误：" + object.getString("message"));
                        Map<String,Object> map = new HashMap<>();
                        map.put("code", 0);
                        map.put("msg", object.getString("message"));
                        map.put("action", 2);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String,Object> map = new HashMap<>();
                    map.put("code", 0);
                    map.put("msg", "登录失败");
                    map.put("action", 2);
                    JDCore.getInstance().invokeJavaScript(webView, map);
                }
            }
        });
    }

    /**
     * 景点平台登陆
     * @param activity
     * @param user_name
     * @param pwd
     * @param channel
     * @param adId
     * @param webView
     */
    private void fxLogin(final Activity activity, String user_name, String pwd, String channel, String adId, final WebView webView){
        // Signs in to the platform with auto_register=true, so an unknown user_name is created
        // rather than rejected.
        String game_id = ParameterUtils.getMetaData(activity,"JDAppId");
        String package_id = ParameterUtils.getMetaData(activity,"JDChannelId");
        String url = null;
        try {
            // Every value except imei is URL-encoded; if one fails, url stays null.
            url = "https://api.gamesdk.example/index.php?r=auth/Authorize"+
                    "&username="+ URLEncoder.encode(user_name,"utf-8")+
                    "&password="+ URLEncoder.encode(pwd, "utf-8") +
                    "&game_id="+ URLEncoder.encode(game_id,"utf-8")+
                    "&package_id="+ URLEncoder.encode(package_id,"utf-8")+
                    "&auto_register=true&channel_type=oppo"+
                    "&channel="+ URLEncoder.encode(channel,"utf-8")+
                    "&adId="+ URLEncoder.encode(adId,"utf-8")+
                    "&imei="+Utils.getInstance().getDeviceId(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The password is masked before logging; the rest of the url, including the device id, is
        // logged as is.
        LogUtils.d("JDSDK", "登录请求" + (url == null ? null : url.replaceAll("&password=[^&]*", "&password=***")));
        HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                LogUtils.d("JDSDK", "登录请求结果"+result);
                try {
                    if (result == null){
                        Map<String,Object> map = new HashMap<>();
                        map.put("code", 0);
                        map.put("msg", "登录失败");
                        map.put("action", 2);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                        return;
                    }
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 1){
                        // Both fields must be present under "result"; if either is missing the
                        // lookup throws and the page gets "登录失败".
                        String access_token = object.getJSONObject("result").getString("access_token");
                        String gameUserKey = object.getJSONObject("result").getString("gameuserkey");
                        //保存access_token
                        SPUtils.getInstance(activity).put("access_token",access_token);

                        // access_token is stored before the page is told, so createOrder,
                        // fxCheckPay and submitRoleInfo, which read it back, see the new token.
                        Map<String,Object> map = new HashMap<>();
                        map.put("code", 1);
                        map.put("msg", "登录成功！");
                        map.put("action", 2);
                        map.put("access_token", access_token);
                        map.put("gameuserkey", gameUserKey);
                        JDCore.getInstance().invokeJavaScript(webView, map);

                    }else {
                        // The server's message is shown only as a toast; the page always gets the
                        // fixed "登录失败".
                        T.showShort(activity, object.getString("message"));
                        Map<String,Object> map = new HashMap<>();
                        map.put("code", 0);
                        map.put("msg", "登录失败");
                        map.put("action", 2);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String,Object> map = new HashMap<>();
                    map.put("code", 0);
                    map.put("msg", "登录失败");
                    map.put("action", 2);
                    JDCore.getInstance().invokeJavaScript(webView, map);
                }
            }
        });
    }

    /**
     * 创建订单
     * @param activity
     * @param entity
     * @param webView
     */
    public void createOrder(final Activity activity, final PayEntity entity, final WebView webView){
        // Uses the access_token stored by the last successful fxLogin.
        String access_token = SPUtils.getInstance(activity).getString("access_token");
        String game_id = ParameterUtils.getMetaData(activity, "JDAppId");
        String package_id = ParameterUtils.getMetaData(activity, "JDChannelId");

        Map<String,Object> params = new HashMap<>();
        try {
            // Fields are added in order; if one throws, it and every field after it are left out,
            // but the request is still sent.
            params.put("Server", URLEncoder.encode(entity.getServerName(), "utf-8"));
            // getMoney is in fen and Amount is in yuan: 650 becomes 6.5.
            double money = entity.getMoney()/100.0;
            LogUtils.d("JDSDK", "cp传入的支付支付金额：" + money + "元");
            params.put("Amount", money);
            params.put("Code",URLEncoder.encode(entity.getGorder(),"utf-8"));   //cp方传入的订单号
            params.put("Player",URLEncoder.encode(entity.getRoleName(), "utf-8"));  //角色名称
            params.put("Description",URLEncoder.encode(entity.getProductDesc(),"utf-8"));   //商品描述
            params.put("NotifyUrl",URLEncoder.encode(entity.getNotifyUrl(), "utf-8"));  //服务发货地址
            params.put("Name",URLEncoder.encode(entity.getRoleName(), "utf-8"));    //角色名称传入
            params.put("access_token",URLEncoder.encode(access_token, "utf-8"));    //access_token
            params.put("game_id", URLEncoder.encode(game_id,"utf-8"));  //游戏ID
            params.put("package_id",URLEncoder.encode(package_id, "utf-8"));  //渠道ID
            params.put("EXT",URLEncoder.encode(entity.getExtension(), "utf-8"));        //扩展字段传入

        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://api.gamesdk.example/index.php?r=order/orderCreate"+ HttpUtils.paramsConvertUrl(params);
        LogUtils.d("JDSDK", "创建订单url：" + url);
        HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // On a null result only a toast is shown; the page gets no callback.
                if (result == null){
                    T.show(activity,"创建订单服失败!", Toast.LENGTH_LONG);
                    return;
                }
                LogUtils.d("JDSDK", "创建订单服务器返回：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the page is not called here; payment continues in YsdkCore with
                    // the platform's order_no.
                    if (jsonObject.getInt("code") == 1){
                        // 平台返回的订单号
                        String orderNo = jsonObject.getJSONObject("result").getString("order_no");
                        YsdkCore.getInstance().ysdkPay(activity,entity,orderNo, webView);
                    }else {
                        Map<String,Object> map = new HashMap<>();
                        map.put("code", 0);
                        map.put("msg", "创建订单失败！");
                        map.put("action", 3);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Map<String,Object> map = new HashMap<>();
                    map.put("code", 0);
                    map.put("msg", "创建订单失败！");
                    map.put("action", 3);
                    JDCore.getInstance().invokeJavaScript(webView, map);
                }
            }
        });
    }

    /**
     * 检查订单支付结果
     * @param activity
     * @param orderNo
     * @param webView
     */
    public void fxCheckPay(final Activity activity, String orderNo, final WebView webView){
        // Asks the platform whether the order is paid; values go to paramsConvertUrl without
        // URL-encoding here.
        String access_token = SPUtils.getInstance(activity).getString("access_token");
        String game_id = ParameterUtils.getMetaData(activity, "JDAppId");
        String package_id = ParameterUtils.getMetaData(activity, "JDChannelId");

        Map<String,Object> params = new HashMap<>();
        params.put("order_no", orderNo);
        params.put("access_token",access_token);
        params.put("game_id",game_id);
        params.put("package_id", package_id);
        String url = "http://api.gamesdk.example/index.php?r=order/check"+ HttpUtils.paramsConvertUrl(params);
        LogUtils.d("fxCheckPay: " + url);
        HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                LogUtils.d(  "onRequestComplete: " + result);
                if (result == null){
                    T.show(activity, "检查订单异常!", Toast.LENGTH_LONG);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // Code 0 is reported as a cancelled payment, 1 as paid, and any other code
                    // passes the server's message to the page.
                    if (object.getInt("code") == 0){
                        Map<String,Object> map = new HashMap<>();
                        map.put("code", 0);
                        map.put("msg", "取消支付！");
                        map.put("action",3);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }else if (object.getInt("code") == 1){
                        Map<String,Object> map = new HashMap<>();
                        map.put("code", 1);
                        map.put("msg", "支付成功！");
                        map.put("action",3);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }else{
                        LogUtils.d("JDSDK", "支付失败:" + object.getString("message"));
                        Map<String,Object> map = new HashMap<>();
                        map.put("code", 0);
                        map.put("msg", object.getString("message"));
                        map.put("action",3);
                        JDCore.getInstance().invokeJavaScript(webView, map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Map<String,Object> map = new HashMap<>();
                    map.put("code", 0);
                    map.put("msg", "检查订单异常!");
                    map.put("action", 3);
                    JDCore.getInstance().invokeJavaScript(webView, map);
                }
            }
        });
    }

    /**
     * 提交玩家角色信息
     * @param activity
     * @param entity
     * @param view
     */
    public void submitRoleInfo(final Activity activity, RoleEntity entity, WebView view){
        // Events 1 to 4 select the report route; any other event leaves route empty and the report
        // is still sent.
        String route = "";
        switch (entity.getEvent()){
            case 1: //角色创建上报
                LogUtils.d("JDSDK", "角色创建信息上报参数：" + entity.toString());
                route = "create";
                break;
            case 2: //角色登录上报
                LogUtils.d("JDSDK", "角色信息登录上报参数：" + entity.toString());
                route = "login";
                break;
            case 3: //角色升级上报
                LogUtils.d("JDSDK", "角色信息升级上报参数：" + entity.toString());
                route = "levelup";
                break;
            case 4: //角色信息修改上报
                LogUtils.d("JDSDK", "角色信息修改上报参数：" + entity.toString());
                route = "rename";
                break;
            default:
                break;
        }
        String access_token = SPUtils.getInstance(activity).getString("access_token");
        HashMap<String,String> params = new HashMap<>();
        try {
            // Values are URL-encoded before signing, so the sign covers the encoded strings.
            params.put("access_token",URLEncoder.encode(access_token, "utf-8"));
            params.put("route",URLEncoder.encode(route, "utf-8"));
            params.put("player_id",URLEncoder.encode(entity.getRoleID(), "utf-8"));
            params.put("server_id",URLEncoder.encode(entity.getServerID(), "utf-8"));
            params.put("server_name",URLEncoder.encode(entity.getServerName(), "utf-8"));
            params.put("player_name",URLEncoder.encode(entity.getRoleName(), "utf-8"));
            params.put("player_level",URLEncoder.encode(entity.getRoleLevel(), "utf-8"));
            params.put("device_id", URLEncoder.encode(Utils.getInstance().getDeviceId(activity),"utf-8"));
            // The sign is computed over the eight fields before "sign" itself is added; adding it
            // first would change the signed input.
            String sign = JDSignUtils.getVivoSign(params,"YOUR_SIGN_KEY");
            LogUtils.d("JDSDK", "上报签名："+ sign);
            params.put("sign",sign);

            String url = "http://api.gamesdk.example/index.php?r=pay/upGradeGameRoles"+ HttpUtils.paramsConvertUrlStr(params);
            LogUtils.d("JDSDK", "角色信息上报url：" + url);
            // The server reply is only logged; the page gets no callback for role reports.
            HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    LogUtils.d("JDSDK", "角色信息服务器回调：" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * WebView调用JS函数
     * @param webView
     * @param map
     */
    public void invokeJavaScript(final WebView webView, Map map){
        // Builds the JSON on the calling thread, then runs it on the view's thread through post,
        // since the HTTP callbacks call this too.
        JSONObject jsonObject = new JSONObject(map);
        LogUtils.d("JDSDK", "返回给JS的数据：" + jsonObject);
        final String json = jsonObject.toString();
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The page must define a global nativeCallback; the JSON is inlined as an object
                // literal argument.
                webView.loadUrl("javascript:nativeCallback("+ json +")");
            }
        });
    }

}
