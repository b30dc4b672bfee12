/*
 * Receives the outcome of an HttpClient request: a status with body, no network, or a failure.
 */
package ir.tapsell.tracker;

public interface HttpResponseCallback {
    void onResponse(int code, String responseString);

    void onNoNetwork();

    void onFailure(Integer code, Throwable reason);
}
