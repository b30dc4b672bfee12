package com.dalvenor.app.Skeleton.CrashHandler;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Auxiliary class used internally by the CrashHandler, you shouldn't be bothered with it do not use it.
 * 
 */
final class CrashHandlerClosure extends Thread {

    Activity activity;

    @Override
    public void run() {

        setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {

                e.printStackTrace();

                String stackTrace = Log.getStackTraceString(e);

                Intent intent = new Intent(activity, CrashHandler.class);

                intent.putExtra("stackTrace", stackTrace);

                activity.startActivity(intent);

                System.exit(1);
            }
        });
    }
}
