// Stand-in for the platform's legacy android.net.http.AndroidHttpClient, which left the SDK at API 23 and no registry serves: only the member the crash report calls.
package android.net.http;

import org.apache.http.HttpRequest;

public final class AndroidHttpClient {

    /** Asks the server for a gzip-compressed reply. */
    public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }
}
