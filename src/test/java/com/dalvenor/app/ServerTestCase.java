package com.dalvenor.app;

import android.content.SharedPreferences;

import com.dalvenor.app.common.AppConfig;
import com.dalvenor.server.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** A test against the in-process replacement server, with the app pointed at it and past its intro. */
public abstract class ServerTestCase {

    protected NewsServer server;
    protected SharedPreferences prefs;

    @Before
    public void pointAtServer() throws Exception {
        server = NewsServer.start(0);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PREFS, 0);
        prefs.edit().putString(AppConfig.SERVER_KEY, server.root()).putBoolean("appStarted", true).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
