/*
 * Stand-in for the game platform's server (api.gamesdk.example, api.gamehub.example), which can't be
 * had here: a small HTTP server on a free loopback port that keeps users, tokens and orders in
 * memory and answers the routes the app calls. The JVM's proxy settings point both hosts at it; the
 * https URLs arrive as CONNECT and are served over TLS with a certificate made at start.
 */
package com.jallafen.ysdkh5.standin;

import com.jallafen.ysdkh5.utils.JDSignUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class PlatformServer {

    /** The key JDCore signs role reports with. */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private static PlatformServer running;

    private final ServerSocket serverSocket;
    private final SSLContext tls;
    private final Map<String, String[]> users = new ConcurrentHashMap<>();    // username -> {password, gameuserkey}
    private final Map<String, String> tokens = new ConcurrentHashMap<>();     // access_token -> username
    private final Map<String, Boolean> orders = new ConcurrentHashMap<>();    // order_no -> paid

    /** Starts the stand-in once in this JVM and points the proxy settings at it. */
    public static synchronized PlatformServer start() throws Exception {
        if (running == null) {
            running = new PlatformServer();
        }
        String host = running.serverSocket.getInetAddress().getHostAddress();
        String port = String.valueOf(running.serverSocket.getLocalPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", host);
            System.setProperty(scheme + ".proxyPort", port);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(running.tls.getSocketFactory());
        return running;
    }

    private PlatformServer() throws Exception {
        tls = makeTls();
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "platform-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** A key pair and certificate for both hosts from the JDK's keytool, trusted by this run. */
    private static SSLContext makeTls() throws Exception {
        File store = File.createTempFile("platform-server", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] pass = "standin".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=api.gamesdk.example", "-ext", "SAN=dns:api.gamesdk.example,dns:api.gamehub.example",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "standin")
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private void serve(Socket socket) {
        try {
            String[] request = readHead(socket.getInputStream());
            if ("CONNECT".equals(request[0])) {
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
                secure.setUseClientMode(false);
                socket = secure;
                request = readHead(socket.getInputStream());
            }
            String query = URI.create(request[1]).getRawQuery();
            JSONObject answer = answer(query == null ? "" : query);
            byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The request line's method and target; the headers are read past, byte by byte, up to the blank line. */
    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            if (head.size() >= 4 && head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
                break;
            }
        }
        return head.toString(StandardCharsets.US_ASCII).split(" ", 3);
    }

    private JSONObject answer(String query) throws Exception {
        Map<String, String> raw = new LinkedHashMap<>();
        Map<String, String> p = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                raw.put(pair.substring(0, eq), pair.substring(eq + 1));
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject result = new JSONObject();
        switch (p.getOrDefault("r", "")) {
            case "game/setting":
                return reply(given(p, "game_id", "package_id"), "缺少游戏或渠道ID", result);
            case "user/getuserforandroid":
                boolean valid = "yingyongbao".equals(p.get("type")) ? given(p, "openid", "openkey")
                        : "oppo".equals(p.get("type")) && given(p, "ssoid", "access_token");
                return reply(valid, "账号校验失败", result);
            case "auth/Authorize": {
                String username = p.get("username");
                String[] user = users.get(username);
                if (user == null && given(p, "username", "password") && "true".equals(p.get("auto_register"))) {
                    user = new String[]{p.get("password"), UUID.randomUUID().toString()};
                    users.put(username, user);
                    result.put("is_new", 1);
                } else if (user != null && user[0].equals(p.get("password"))) {
                    result.put("is_new", 0);
                } else {
                    return reply(false, "用户名或密码错误", result);
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, username);
                return reply(true, null, result.put("access_token", token).put("gameuserkey", user[1]));
            }
            case "order/orderCreate": {
                boolean ok = tokens.containsKey(p.getOrDefault("access_token", "")) && Double.parseDouble(p.getOrDefault("Amount", "0")) > 0;
                String orderNo = "JD" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                if (ok) {
                    orders.put(orderNo, false);
                    result.put("order_no", orderNo);
                }
                return reply(ok, "创建订单失败", result);
            }
            case "order/payorderforyyb": {
                boolean ok = tokens.containsKey(p.getOrDefault("access_token", "")) && orders.containsKey(p.getOrDefault("order_no", ""));
                if (ok) {
                    orders.put(p.get("order_no"), true);
                }
                return reply(ok, "订单校验失败", result);
            }
            case "order/check": {
                Boolean paid = orders.get(p.getOrDefault("order_no", ""));
                return paid == null ? reply(false, "订单不存在", result).put("code", 2) : reply(paid, "订单未支付", result);
            }
            case "pay/upGradeGameRoles": {
                Map<String, String> signed = new HashMap<>(raw);
                signed.remove("r");
                String sign = signed.remove("sign");
                return reply(JDSignUtils.getVivoSign(signed, SIGN_KEY).equals(sign), "签名错误", result);
            }
            default:
                return null;
        }
    }

    private static boolean given(Map<String, String> p, String... names) {
        for (String name : names) {
            if (p.get(name) == null || p.get(name).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject reply(boolean ok, String failure, JSONObject result) throws Exception {
        return new JSONObject().put("code", ok ? 1 : 0).put("message", ok ? "success" : failure).put("result", result);
    }
}
