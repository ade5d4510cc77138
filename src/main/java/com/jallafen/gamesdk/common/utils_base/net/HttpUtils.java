package com.jallafen.gamesdk.common.utils_base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络请求工具：子线程里发 GET 请求，在主线程回调结果
 */
public class HttpUtils {

    private static final int TIMEOUT = 10000;

    public interface CallBack {
        /**
         * @param result 返回的内容，请求失败时为 null
         */
        void onRequestComplete(String result);
    }

    /**
     * The request runs on a new thread because Android forbids network calls on the main thread.
     * The callback is posted to the main looper, so it may touch views.
     */
    public static void doGetAsyn(Context context, final String urlStr, final CallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = doGet(urlStr);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onRequestComplete(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static String doGet(String urlStr) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200 gives null, the same as a network error.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 拼接参数，得到 "&k=v&k2=v2"，接在 "?r=路由" 之后；不再编码，调用方自己编码
     */
    public static String paramsConvertUrl(Map<String, ?> params) {
        // Pairs follow the map's iteration order and a null value is written as "null". An empty
        // map gives "". Example: {a=1, b=2} gives "&a=1&b=2".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            sb.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    public static String paramsConvertUrlStr(Map<String, String> params) {
        return paramsConvertUrl(params);
    }
}
