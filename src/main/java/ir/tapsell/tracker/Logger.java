/*
 * Process-wide logger that passes info and error messages to Android's Log only while enabled and
 * while the set level allows them.
 */
package ir.tapsell.tracker;

import android.util.Log;

public class Logger {
    private static final Logger instance = new Logger();

    private boolean enabled = true;
    private int logLevel = Log.INFO;

    public static Logger getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void info(String tag, String msg) {
        // Android's levels rise from VERBOSE to ERROR, so the default INFO lets info through, and
        // a level of ERROR drops info but keeps errors.
        if (enabled && logLevel <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public void error(String tag, String msg) {
        if (enabled && logLevel <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }
}
