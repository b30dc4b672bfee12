/*
 * Keeps server replies as files by name in two directories. In the cache directory on external
 * storage, a file's presence or age decides a hit; the save directory in the app's files is kept
 * for offline reading. The constructor creates both. cache() swallows write errors while save()
 * throws them, and copyFromCacheToSave copies a cached file into the save directory whenever one
 * exists.
 */
package com.dalvenor.app.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Server replies kept on disk: "cache" (in &lt;external storage&gt;/dalvenor/cache, which clear cache
 * deletes; judged by age) and "save" (in the files dir, kept for offline reading).
 */
public class FileCache {
    private final File cacheDir;
    private final File saveDir;

    public FileCache(Context context) {
        cacheDir = new File(Environment.getExternalStorageDirectory(), "dalvenor/cache");
        saveDir = new File(context.getFilesDir(), "save");
        // Creates the directories if they are missing, so later reads and writes can use them
        // directly.
        cacheDir.mkdirs();
        saveDir.mkdirs();
    }

    public boolean isCached(String name, long maxAgeMs) {
        File file = new File(cacheDir, name);
        // Age is measured from the file's last write. With maxAgeMs 3600000, a file written ten
        // minutes ago counts as cached.
        return file.exists() && System.currentTimeMillis() - file.lastModified() < maxAgeMs;
    }

    public boolean isCached(String name) {
        return new File(cacheDir, name).exists();
    }

    public String getCache(String name) {
        return Utilities.readFile(new File(cacheDir, name));
    }

    public void cache(String name, String content) {
        try {
            Utilities.writeFile(new File(cacheDir, name), content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isSaved(String name) {
        return new File(saveDir, name).exists();
    }

    public String getSave(String name) {
        return Utilities.readFile(new File(saveDir, name));
    }

    public void save(String name, String content) throws IOException {
        Utilities.writeFile(new File(saveDir, name), content);
    }

    public void copyFromCacheToSave(String name) {
        // Uses the presence-only check, so a cached file of any age is copied.
        if (isCached(name)) {
            try {
                save(name, getCache(name));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
