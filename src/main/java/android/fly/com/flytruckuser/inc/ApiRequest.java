/*
 * Sends form requests on a new thread for each call, then hands the reply text to a public method
 * of the owner, found by name through reflection. Callers put three routing entries next to their
 * parameters: the two base addresses and the script path; every other entry becomes a URL-encoded
 * parameter. The callback runs on the request thread, so owners that touch views post to the main
 * thread, as UpdateApp does.
 */
package android.fly.com.flytruckuser.inc;

import android.content.ContentValues;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Requests to the API host off the main thread: MainUrl + ScriptPath, else LessUrl + ScriptPath, with the
 * other entries as parameters; the reply text ("" when neither answers) goes to the owner's method of the
 * given name, called with (the request, the reply).
 */
public class ApiRequest {

    /** When set (e.g. http://127.0.0.1:8080), replaces the scheme and host of every address on the API host. */
    public static final String HOST_PROPERTY = "flytruckuser.api";

    /**
     * Receives the callbacks; its class must declare a public method taking (ContentValues,
     * String) under the callback's name.
     */
    private final Object owner;

    public ApiRequest(Object owner) {
        this.owner = owner;
    }

    public static String hostUrl(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        return host == null || host.isEmpty() ? url : url.replaceFirst("^[a-z]+://[^/]+", host);
    }

    public void get(ContentValues requestDataDic, String callName) {
        request(requestDataDic, callName, false);
    }

    public void post(ContentValues requestDataDic, String callName) {
        request(requestDataDic, callName, true);
    }

    private void request(final ContentValues requestDataDic, final String callName, final boolean post) {
        new Thread(new Runnable() {
            public void run() {
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, Object> entry : requestDataDic.valueSet()) {
                    String key = entry.getKey();
                    // Routing entries are left out of the parameters; the rest appear in the order
                    // ContentValues yields them, which is not guaranteed to be insertion order.
                    if (key.equals("MainUrl") || key.equals("LessUrl") || key.equals("ScriptPath")) continue;
                    if (query.length() > 0) query.append('&');
                    // Keys and values are URL-encoded as UTF-8, with a space becoming +; for
                    // example Page=2 and Key=a b give Page=2&Key=a+b.
                    query.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
                }
                String scriptPath = requestDataDic.getAsString("ScriptPath");
                String returnText = send(requestDataDic.getAsString("MainUrl") + scriptPath, query.toString(), post);
                // The backup address is tried only when the main one fails with an exception or
                // with a status other than 200.
                if (returnText == null) {
                    returnText = send(requestDataDic.getAsString("LessUrl") + scriptPath, query.toString(), post);
                }
                // The callback always runs, with "" when both addresses fail, so owners treat an
                // empty reply as a network failure.
                call(callName, requestDataDic, returnText == null ? "" : returnText);
            }
        }, "ApiRequest").start();
    }

    private static String send(String url, String query, boolean post) {
        HttpURLConnection connection = null;
        try {
            // GET puts the query after ? only when there is one; POST keeps the address bare and
            // writes the query as the body.
            connection = (HttpURLConnection) new URL(hostUrl(url) + (post || query.isEmpty() ? "" : "?" + query)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status but 200, including other 2xx codes, counts as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
                // The whole body is buffered and decoded as UTF-8, whatever charset the reply
                // declares.
                return reply.toString("UTF-8");
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void call(String callName, ContentValues requestDataDic, String returnText) {
        Method method;
        try {
            // getMethod finds only public methods, inherited ones included; with no match the
            // reply is dropped silently.
            method = owner.getClass().getMethod(callName, ContentValues.class, String.class);
        } catch (NoSuchMethodException e) {
            return;
        }
        try {
            method.invoke(owner, requestDataDic, returnText);
        } catch (Exception e) {
            // Exceptions thrown by the callback arrive wrapped in InvocationTargetException; they
            // are printed and not rethrown, so the request thread ends quietly.
            System.out.println("ApiRequest " + callName + ": " + e);
        }
    }
}
