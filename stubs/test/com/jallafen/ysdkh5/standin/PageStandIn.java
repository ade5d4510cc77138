/*
 * Stand-in for the game's page, run under Robolectric as the app's host: it starts MainActivity on a
 * device with an ANDROID_ID, with the platform server stand-in behind the proxy settings, and plays
 * the page's part from a file (-Dpage=FILE): a JSON line goes to the `native` bridge's sendMessage,
 * `qq` or `wx` presses that login button, `back` presses Back, `yes` or `no` answers the exit dialog.
 * After each line it lets the app's work finish and prints each nativeCallback, Toast, dialog and
 * JDSDK log line. The tests drive the app through the same class.
 */
package com.jallafen.ysdkh5.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallafen.ysdkh5.MainActivity;
import com.jallafen.ysdkh5.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageStandIn {

    public MainActivity activity;
    public ShadowWebView web;
    /** Each nativeCallback(...) argument the page has received, in order. */
    public final List<String> callbacks = new ArrayList<>();
    public final List<String> toasts = new ArrayList<>();
    private boolean echo;
    private String lastUrl;
    private int dialogsSeen, logsSeen;

    /** Starts the app as a device would, with the platform server stand-in behind the proxy settings. */
    public static PageStandIn start(boolean echo) throws Exception {
        byte[] id = new byte[8];
        new SecureRandom().nextBytes(id);
        StringBuilder androidId = new StringBuilder();
        for (byte b : id) {
            androidId.append(String.format("%02x", b));
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId.toString());
        PlatformServer.start();
        PageStandIn page = new PageStandIn();
        page.echo = echo;
        page.activity = Robolectric.setupActivity(MainActivity.class);
        page.web = shadowOf((android.webkit.WebView) ((WebView) page.activity.findViewById(R.id.wv_task)).getView());
        page.print("游戏URL：" + page.web.getLastLoadedUrl());
        page.settle();
        return page;
    }

    /** The page's script: native.sendMessage(json). */
    public void send(String json) throws Exception {
        Object bridge = web.getJavascriptInterface("native");
        Method sendMessage = bridge.getClass().getMethod("sendMessage", String.class);
        sendMessage.setAccessible(true);
        sendMessage.invoke(bridge, json);
        settle();
    }

    /** One line of the page's part. */
    public void play(String line) throws Exception {
        print("> " + line);
        switch (line) {
            case "qq":
            case "wx":
                ShadowDialog.getLatestDialog().findViewById(line.equals("qq") ? R.id.qq_login_button : R.id.wx_login_button).performClick();
                break;
            case "back":
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            case "yes":
            case "no":
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(line.equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            default:
                send(line);
                return;
        }
        settle();
    }

    /** Runs the main thread's due work, one task at a time, until it and every HTTP request are done. */
    public void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 20000;
        // a request thread that has just started shows no frames yet: done only after three quiet looks
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline; ) {
            observe();
            if (!looper.isIdle()) {
                looper.runOneTask();
                quiet = 0;
            } else {
                quiet = httpInFlight() ? 0 : quiet + 1;
                Thread.sleep(10);
            }
        }
        if (activity.isFinishing()) {
            print("活动已结束");
        }
    }

    /** The last message the page received. */
    public String lastCallback() {
        return callbacks.isEmpty() ? null : callbacks.get(callbacks.size() - 1);
    }

    private void observe() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JDSDK");
        for (; logsSeen < logs.size(); logsSeen++) {
            print("  日志：" + logs.get(logsSeen).msg);
        }
        if (ShadowToast.shownToastCount() > toasts.size()) {
            toasts.add(ShadowToast.getTextOfLatestToast());
            print("Toast：" + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            StringBuilder texts = new StringBuilder();
            collectTexts(dialogs.get(dialogsSeen).getWindow().getDecorView(), texts);
            print("对话框：" + texts);
        }
        String url = web.getLastLoadedUrl();
        // each callback is a new String, so a repeated message is still seen
        if (url != lastUrl && url != null && url.startsWith("javascript:nativeCallback(")) {
            callbacks.add(url.substring("javascript:nativeCallback(".length(), url.length() - 1));
            print("页面收到：" + url.substring("javascript:".length()));
        }
        lastUrl = url;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.append(texts.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static boolean httpInFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.jallafen.gamesdk.common.utils_base.net.HttpUtils")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void print(String line) {
        if (echo) {
            System.out.println(line);
        }
    }

    @Test
    public void play() throws Exception {
        PageStandIn page = start(true);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("page", "stubs/test/com/jallafen/ysdkh5/standin/example-page.txt")))) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                page.play(line.trim());
            }
        }
    }
}
