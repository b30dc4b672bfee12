/*
 * Sends HTTP requests from tasks posted to a background worker owned by a lazily created single
 * instance. Each outcome is reported through HttpResponseCallback: any status code goes to
 * onResponse with the body, an unresolved host to onNoNetwork, and other exceptions to onFailure.
 */
package ir.tapsell.tracker;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

public class HttpClient {
    public enum HttpMethod {
        GET, POST_JSON
    }

    public static String installUrl;

    private static HttpClient instance;

    private final WorkerThread worker = new WorkerThread("HttpClient");

    private HttpClient() {
        worker.start();
    }

    /**
     * Synchronized so concurrent first calls create, and start, only one worker.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Returns at once; the callbacks are called from the task on the worker, not from the caller.
     * body is read only for POST_JSON.
     */
    public void send(Context context, final String url, final Map<String, String> headers, final InstallReportRequest body,
                     final HttpMethod method, final HttpResponseCallback callback, final boolean followRedirects,
                     final Integer timeoutMillis) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Null means 15000 ms, and the same value bounds both connecting and each
                    // read.
                    int timeout = timeoutMillis != null ? timeoutMillis : 15000;
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setInstanceFollowRedirects(followRedirects);
                    if (headers != null) {
                        for (Map.Entry<String, String> h : headers.entrySet()) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    if (method == HttpMethod.POST_JSON) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.toJson().toString().getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    // Status 400 and above reads the error stream, which may be null and then
                    // gives an empty body; HTTP errors therefore reach onResponse, not onFailure.
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] chunk = new byte[4096];
                        for (int n; (n = in.read(chunk)) != -1; ) {
                            buf.write(chunk, 0, n);
                        }
                        in.close();
                    }
                    callback.onResponse(code, buf.toString("UTF-8"));
                } catch (UnknownHostException e) {
                    callback.onNoNetwork();
                } catch (Exception e) {
                    // No status is known here, so the code argument is null.
                    callback.onFailure(null, e);
                } finally {
                    // Runs on every path so the connection is always released.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
