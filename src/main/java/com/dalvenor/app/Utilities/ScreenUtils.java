package com.dalvenor.app.Utilities;

/** Screen, time and device helpers of the newer screens. */
public class ScreenUtils {

    /** The current time in seconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }
}
