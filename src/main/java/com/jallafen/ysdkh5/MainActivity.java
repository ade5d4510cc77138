package com.jallafen.ysdkh5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jallafen.ysdkh5.entity.PayEntity;
import com.jallafen.ysdkh5.entity.RoleEntity;
import com.jallafen.ysdkh5.utils.Utils;
import com.jallafen.ysdkh5.ysdk.YSDKAntiAddictListener;
import com.jallafen.ysdkh5.ysdk.YSDKAntiRegisterWindowCloseListener;
import com.jallafen.ysdkh5.ysdk.YSDKBuglyListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the H5 game in an X5 WebView, exposes the "native" bridge and forwards activity events to
 * YSDK.
 */
public class MainActivity extends Activity {


    private WebView wvTask;
    /**
     * Ends with "?", so the query is appended directly.
     */
    private String url = "https://login.h5game.example/game/mjxw.html?";
    private String sdkType = "android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /*设置屏幕常亮*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }

    private void initView() {
        wvTask = findViewById(R.id.wv_task);
        wvTask.getSettings().setJavaScriptEnabled(true);
        //开启 DOM storage
        wvTask.getSettings().setDomStorageEnabled(true);
        //支持缩放，默认为true。是下面那个的前提。
        wvTask.getSettings().setSupportZoom(true);
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        wvTask.getSettings().setBuiltInZoomControls(true);
        //显示原生的缩放控件
        wvTask.getSettings().setDisplayZoomControls(true);
        //允许加载网络图片
        wvTask.getSettings().setBlockNetworkImage(false);
        //设置自动加载图片
        wvTask.getSettings().setLoadsImagesAutomatically(true);
        wvTask.getSettings().setDefaultTextEncodingName("utf-8");
        String jdGameId = ParameterUtils.getMetaData(this,"JDAppId");
        String packageId = ParameterUtils.getMetaData(this,"JDChannelId");
        String deviceId = Utils.getInstance().getDeviceId(this);
        LogUtils.d("JDSDK", "获取到的DeviceId："+ deviceId);
        // The ids and device id go into the query without URL-encoding.
        String gameUrl = url + "jdGameId=" + jdGameId + "&packageId=" + packageId + "&deviceId=" + deviceId+"&sdkType="+sdkType;
        LogUtils.d("JDSDK", "游戏url：" + gameUrl);
        wvTask.loadUrl(gameUrl);
        wvTask.setWebViewClient(new WebViewClient() {
            // Inside this method url is the link being opened; the field is reached through
            // MainActivity.this. A link with no host never matches and goes to the system browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //只在本WebView（带native接口）里打开游戏站点的页面，其他站点交给系统浏览器
                if (Uri.parse(MainActivity.this.url).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Always true: every link is either loaded here explicitly or handed off, never
                // left to the default handling.
                return true;
            }
        });

        addJavascriptInterface(wvTask);
        //设置buglyListener
        YSDKApi.setBuglyListener(new YSDKBuglyListener());
        //设置anti_addictListener
        YSDKApi.setAntiAddictListener(new YSDKAntiAddictListener());
        //设置防沉迷查询窗口关闭Listener
        YSDKApi.setAntiRegisterWindowCloseListener(new YSDKAntiRegisterWindowCloseListener());
    }

    /**
     * 注入接口
     * @param webView
     */
    public void addJavascriptInterface(final WebView webView) {
        // The page calls native.sendMessage with a JSON string such as {"code":3,"data":{...}}.
        webView.addJavascriptInterface(new Object(){

            @JavascriptInterface
            public void sendMessage(String str){
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Codes 1 to 5 select the action; unknown codes are only logged.
                    switch (jsonObject.getInt("code")){
                        case 1://景点平台初始化
                            JDCore.getInstance().jdInit(MainActivity.this, webView);
                            break;
                        case 2://ysdk登录
                            YsdkCore.getInstance().ysdkLogin(MainActivity.this, webView);
                            break;
                        case 3://创建订单
                            // Codes 3 and 4 need a "data" object; without it getJSONObject throws
                            // and the message is dropped after logging.
                            PayEntity payEntity = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), PayEntity.class);
                            JDCore.getInstance().createOrder(MainActivity.this, payEntity, webView);
                            break;
                        case 4://上报角色信息
                            RoleEntity roleEntity = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), RoleEntity.class);
                            YsdkCore.getInstance().submitRoleInfo(MainActivity.this, roleEntity, webView);
                            // Role info is reported to both YSDK and the platform from the same
                            // entity.
                            JDCore.getInstance().submitRoleInfo(MainActivity.this, roleEntity, webView);
                            break;
                        case 5://切换账号
                            LogUtils.d("JDSDK", "调用切换账号了");
                            YSDKApi.logout();
                            break;
                        default:
                            LogUtils.d("JDSDK", "default：" + jsonObject.toString());
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "native");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // YSDK needs results of the screens it starts, so they are forwarded here.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to YsdkCore.exit instead of super, so onKeyDown's default back handling
        // never runs for this key.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            YsdkCore.getInstance().exit(this);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
