package com.jallafen.ysdkh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.jallafen.gamesdk.common.utils_base.cache.SPUtils;
import com.jallafen.ysdkh5.standin.PageStandIn;
import com.jallafen.ysdkh5.standin.PlatformServer;
import com.jallafen.ysdkh5.ysdk.YSDKBuglyListener;
import com.jallafen.ysdkh5.ysdk.YSDKUserListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Money 600 is in fen; the paid test expects it to be logged as 60 game coins.
     */
    private static final String ORDER = "{\"code\":3,\"data\":{\"serverName\":\"一区\",\"money\":600,\"gorder\":\"cp1\","
            + "\"roleName\":\"剑客\",\"productDesc\":\"60元宝\",\"notifyUrl\":\"http://cp.example/notify\",\"extension\":\"e\"}}";

    private PageStandIn page;

    @Before
    public void setUp() throws Exception {
        // Each test starts signed out with recharges unpaid. start(false) prints nothing.
        YSDKApi.logout();
        YSDKApi.setPaid(false);
        page = PageStandIn.start(false);
    }

    @After
    public void tearDown() {
        // Reset so that a paid flag set by one test does not reach the next.
        YSDKApi.setPaid(false);
    }

    /** The page's newest message, which must have come since the last look. */
    private JSONObject assertPage(int code, int action, String msg) throws Exception {
        assertFalse("no message reached the page", page.callbacks.isEmpty());
        JSONObject last = new JSONObject(page.lastCallback());
        // Clearing here means the next call sees only messages that arrive after this check.
        page.callbacks.clear();
        assertEquals(code, last.getInt("code"));
        assertEquals(action, last.getInt("action"));
        // A null msg skips the text check.
        if (msg != null) {
            assertEquals(msg, last.getString("msg"));
        }
        return last;
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JDSDK")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the rest of the newest line with this prefix, or null if there is none.
     */
    private String loggedAfter(String prefix) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JDSDK")) {
            if (item.msg.startsWith(prefix)) {
                found = item.msg.substring(prefix.length());
            }
        }
        return found;
    }

    /** Points the scheme's proxy at a port where nothing answers. */
    private static void closeProxy(String scheme) throws Exception {
        // The port is bound and then freed, so nothing listens there and connections through the
        // proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(scheme + ".proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    private void signIn(String button) throws Exception {
        // Code 2 opens the login dialog, and play then presses its qq or wx button.
        page.send("{\"code\":2}");
        page.play(button);
    }

    @Test
    public void startLoadsGameUrlAndRegistersBridge() {
        String deviceId = Settings.Secure.getString(page.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals("https://login.h5game.example/game/mjxw.html?jdGameId=1001&packageId=2001&deviceId=" + deviceId
                + "&sdkType=android", page.web.getLastLoadedUrl());
        assertNotNull(page.web.getJavascriptInterface("native"));

        android.webkit.WebView view = (android.webkit.WebView) ((WebView) page.activity.findViewById(R.id.wv_task)).getView();
        // A link to another host goes out as an ACTION_VIEW intent and leaves the game page
        // loaded. A link on the game host is loaded in place.
        page.web.getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/pay.html");
        assertEquals(Intent.ACTION_VIEW, shadowOf(page.activity).getNextStartedActivity().getAction());
        assertTrue(page.web.getLastLoadedUrl().startsWith("https://login.h5game.example/game/mjxw.html?"));
        page.web.getWebViewClient().shouldOverrideUrlLoading(view, "https://login.h5game.example/game/next.html");
        assertEquals("https://login.h5game.example/game/next.html", page.web.getLastLoadedUrl());
    }

    @Test
    public void initAnswersByServerAndMetaData() throws Exception {
        page.send("{\"code\":1}");
        assertPage(1, 1, "初始化成功！");

        Bundle metaData = shadowOf(page.activity.getPackageManager())
                .getInternalMutablePackageInfo(page.activity.getPackageName()).applicationInfo.metaData;
        // An empty JDChannelId is expected to give 初始化失败, not 参数错误.
        metaData.putString("JDChannelId", "");
        page.send("{\"code\":1}");
        assertPage(0, 1, "初始化失败");

        closeProxy("http");
        page.send("{\"code\":1}");
        assertPage(0, 1, "初始化失败");

        // With the server unreachable, a missing JDAppId still gives 参数错误, so that check comes
        // before any request.
        metaData.remove("JDAppId");
        page.send("{\"code\":1}");
        assertPage(0, 1, "参数错误！");
    }

    @Test
    public void signInRegistersThenLogsIn() throws Exception {
        closeProxy("http");     // the tokens go over https only
        // the one test that signs in through WeChat, so its account is new here
        signIn("wx");
        JSONObject signedIn = assertPage(1, 2, "登录成功！");
        assertEquals(signedIn.getString("access_token"), SPUtils.getInstance(page.activity).getString("access_token"));
        assertTrue(signedIn.getString("gameuserkey").length() > 0);
        assertTrue(logged("CPS注册上报"));

        signIn("wx");
        assertPage(1, 2, "登录成功！");
        assertTrue(logged("CPS登录上报"));

        // With https closed as well, the sign-in fails with code 0.
        closeProxy("https");
        signIn("wx");
        assertPage(0, 2, null);
    }

    @Test
    public void ysdkFailureFlagTellsPageLoginFailed() throws Exception {
        UserLoginRet ret = new UserLoginRet();
        // Flag 1002 is not a success. The page is expected to get code 0 and a 登录失败 toast.
        ret.flag = 1002;
        new YSDKUserListener(page.activity, (WebView) page.activity.findViewById(R.id.wv_task)).OnLoginNotify(ret);
        page.settle();
        assertPage(0, 2, null);
        assertEquals("登录失败", page.toasts.get(0));
    }

    @Test
    public void orderBeforeSignInFails() throws Exception {
        page.send(ORDER);
        assertPage(0, 3, "创建订单失败！");
    }

    @Test
    public void unpaidOrderTellsPageCodeZero() throws Exception {
        signIn("qq");
        page.send(ORDER);
        assertPage(0, 3, null);
    }

    @Test
    public void paidOrderPassesServerCheck() throws Exception {
        signIn("qq");
        // With paid set, the recharge succeeds; the 60 in the log is 600 fen divided by 10.
        YSDKApi.setPaid(true);
        page.send(ORDER);
        assertTrue(page.toasts.contains("支付成功"));
        assertTrue(logged("用户支付成功，支付金额60"));

        // Reads the platform order number from the log line, then runs the server check directly.
        String orderNo = loggedAfter("支付校验订单：");
        JDCore.getInstance().fxCheckPay(page.activity, orderNo, (WebView) page.activity.findViewById(R.id.wv_task));
        page.settle();
        assertPage(1, 3, "支付成功！");
    }

    @Test
    public void roleReportsAreSignedAndAccepted() throws Exception {
        signIn("qq");
        String[] routes = {"create", "login", "levelup", "rename"};
        for (int event = 1; event <= 4; event++) {
            // Cleared on each round so that loggedAfter finds only this event's URL and reply.
            ShadowLog.clear();
            page.send("{\"code\":4,\"data\":{\"event\":" + event + ",\"roleID\":\"r1\",\"serverID\":\"s1\","
                    + "\"serverName\":\"一区\",\"roleName\":\"剑客\",\"roleLevel\":\"" + event + "\"}}");
            assertTrue(loggedAfter("角色信息上报url：").contains("&route=" + routes[event - 1] + "&"));
            assertEquals(1, new JSONObject(loggedAfter("角色信息服务器回调：")).getInt("code"));
        }

        // A level changed after signing must be refused, so the server answers code 0.
        String tampered = loggedAfter("角色信息上报url：").replace("player_level=4", "player_level=99");
        HttpURLConnection conn = (HttpURLConnection) new URL(tampered).openConnection();
        try (InputStream in = conn.getInputStream()) {
            assertEquals(0, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("code"));
        }
    }

    @Test
    public void switchAccountClearsYsdkRecord() throws Exception {
        signIn("qq");
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        assertNotNull(ret.open_id);
        // Code 5 switches account and is expected to clear the YSDK login record.
        page.send("{\"code\":5}");
        YSDKApi.getLoginRecord(ret);
        assertNull(ret.open_id);
    }

    @Test
    public void backAsksThenFinishes() throws Exception {
        // Back asks first. "no" leaves the activity running; "yes" finishes it.
        page.play("back");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.play("no");
        assertFalse(page.activity.isFinishing());
        page.play("back");
        page.play("yes");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void oppoCheckSignsIn() throws Exception {
        // With https closed, the check cannot reach the server and fails.
        closeProxy("https");
        JDCore.getInstance().checkLogin(page.activity, "ssoid7", "oppo-token", "ad1", 3, (WebView) page.activity.findViewById(R.id.wv_task));
        page.settle();
        assertPage(0, 2, "登录失败");

        // Points both proxies back at PlatformServer.
        PlatformServer.start();
        closeProxy("http");     // the password goes over https only, and not into the log
        JDCore.getInstance().checkLogin(page.activity, "ssoid7", "oppo-token", "ad1", 3, (WebView) page.activity.findViewById(R.id.wv_task));
        page.settle();
        assertPage(1, 2, "登录成功！");
        assertEquals("ssoid7", SPUtils.getInstance(page.activity).getString("userName"));
        assertFalse(logged("oppogame"));
    }

    @Test
    public void buglyCrashTimeIsTwentyFourHour() {
        TimeZone saved = TimeZone.getDefault();
        // The current hour in UTC. Example: utcHour 4 gives (15 - 4 + 36) % 24 - 12 = 11, so
        // GMT+11:00, where it is 15 o'clock. The +36 keeps the remainder non-negative, and the
        // offset stays in -12..+11.
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // a zone where it is now 15 o'clock, which a 12-hour clock would print as 03
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - utcHour + 36) % 24 - 12)));
        try {
            assertTrue(new YSDKBuglyListener().OnCrashExtMessageNotify().contains(" 15:"));
        } finally {
            // Restores the default zone so that later tests are not run in the shifted one.
            TimeZone.setDefault(saved);
        }
    }
}
