/*
 * Sends GET requests or JSON POST requests over HttpURLConnection and returns the response body as
 * a UTF-8 string. Each public method goes through request. That method first rewrites the host
 * through target. It binds the connection to the given Network when there is one, and uses the
 * same timeout for both connect and read.
 */
package wu.sdk.internal;

import android.net.Network;

import app.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 认证服务器的HTTP请求。有network时经该网络(蜂窝网络)连接，为null时走默认连接。
 * 失败时返回null。
 * 设置了系统属性sdk.server或环境变量SDK_SERVER(如http://127.0.0.1:8080)时，
 * 请求发往该地址，url的路径和参数不变。
 */
public class HttpUtil {

    /**
     * Headers become request properties, and no body is sent.
     */
    public static String get(String url, HashMap headers, Network network, int timeOut) {
        return request("GET", url, headers, null, network, timeOut);
    }

    public static String post(String url, HashMap params, Network network, int timeOut) {
        // params is serialised as a JSON object body. With null params the POST goes out with no
        // body.
        return request("POST", url, null, params == null ? null : new JsonObject(params).toString(), network, timeOut);
    }

    /**
     * 日志上报，在子线程中发送，不等待结果
     */
    public static void post(final String url, final HashMap body, final int timeOut) {
        // It is a daemon thread, so a pending report never keeps the process alive. The response
        // is dropped, and a null network means the default route.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                post(url, body, null, timeOut);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static URL target(String url) throws Exception {
        // The system property wins, and the environment variable is only its fallback. getFile
        // keeps the path and the query, so a url with path /v1/x?k=1 is sent to the server's
        // scheme, host and port followed by /v1/x?k=1. The given url is parsed even when it is
        // overridden, so a malformed url still fails.
        String server = System.getProperty("sdk.server", System.getenv("SDK_SERVER"));
        URL u = new URL(url);
        if (server == null || server.isEmpty()) {
            return u;
        }
        return new URL(server + u.getFile());
    }

    private static String request(String method, String url, HashMap headers, String body, Network network, int timeOut) {
        HttpURLConnection conn = null;
        try {
            URL u = target(url);
            conn = (HttpURLConnection) (network != null ? network.openConnection(u) : u.openConnection());
            // The method, timeouts and headers must be set before the body is written or the
            // status is read, because either of those opens the connection.
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeOut);
            conn.setReadTimeout(timeOut);
            if (headers != null) {
                for (Object e : headers.entrySet()) {
                    Map.Entry entry = (Map.Entry) e;
                    // String.valueOf turns a null key or a null value into the text null.
                    conn.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, including 201 or 204, counts as a failure and yields
            // null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e("HttpUtil", method + " " + url + " -> " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            // Malformed URLs, connection errors and read errors all end here as null. They are
            // logged only when Logger.debug is true.
            Logger.e("HttpUtil", method + " " + url + " -> " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
