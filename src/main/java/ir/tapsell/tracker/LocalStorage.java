/*
 * Keeps string and long values in one private SharedPreferences file per name. Each put commits
 * synchronously, and getLong returns null for an absent key rather than zero.
 */
package ir.tapsell.tracker;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorage {
    private final SharedPreferences prefs;

    private LocalStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static LocalStorage open(Context context, String name) {
        // The given name is appended to the package-name prefix with no separator, so the file
        // name is the prefix and the name run together.
        return new LocalStorage(context.getSharedPreferences("ir.tapsell.tracker" + name, Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public Long getLong(String key) {
        return prefs.contains(key) ? prefs.getLong(key, 0) : null;
    }

    public void putLong(String key, Long value) {
        prefs.edit().putLong(key, value).commit();
    }
}
