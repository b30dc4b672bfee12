package com.dalvenor.app.NewsDetail;

import com.dalvenor.app.Application.MainApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

/** Requests of the admin screens, through the app's API client. */
class ServerApi {

    static void sendRequest(String path, AsyncHttpResponseHandler handler) {
        MainApplication.getApiClient().request(path, handler);
    }
}
